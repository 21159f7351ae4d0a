package com.calrovel.live.model.pk;

/** An anchor that can be challenged to a PK. */
public class PKListModel {
    private String uid;
    private String nickname;
    private String avatar;
    private int level;
    private String star;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public int getLevel() { return level; }
    public String getStar() { return star; }
}
