package com.calrovel.live.model;

/** A contributor on an anchor's guardian board; ouid is the contributor's profile id. */
public class GuardianModel {
    private String uid;
    private String ouid;
    private String nickname;
    private String avatar;
    private String level;
    private String amount;

    public String getUid() { return uid; }
    public String getOuid() { return ouid; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public String getLevel() { return level; }
    public String getAmount() { return amount; }
}
