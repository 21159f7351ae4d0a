package com.galmeto.base.bean;

/** A viewer shown in the room's online list. */
public class MemberModel {
    private String uid;
    private String avatar;
    private String vip_level;
    private boolean ismanager;

    public String getUid() { return uid; }
    public String getAvatar() { return avatar; }
    public String getVip_level() { return vip_level; }
    public boolean isIsmanager() { return ismanager; }
}
