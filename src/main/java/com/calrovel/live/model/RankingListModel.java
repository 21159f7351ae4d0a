package com.calrovel.live.model;

/** A row of a ranking: numval is the score, diff_numval the gap to the row above. */
public class RankingListModel {
    private String uid;
    private String nickname;
    private String avatar;
    private int level;
    private String star;
    private String familyname;
    private String numval;
    private String diff_numval;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public int getLevel() { return level; }
    public String getStar() { return star; }
    public String getFamilyname() { return familyname; }
    public String getNumval() { return numval; }
    public String getDiff_numval() { return diff_numval; }
}
