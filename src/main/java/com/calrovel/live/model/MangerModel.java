package com.calrovel.live.model;

/** A user in a manager, blacklist or search list; join_time in seconds. */
public class MangerModel {
    private String uid;
    private String nickname;
    private String avatar;
    private String join_time;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public String getJoin_time() { return join_time; }
}
