/*
 * A room viewer's uid, nickname, avatar, level and VIP level as strings, plus a manager flag whose
 * getter is named isIsmanager after the field ismanager.
 */
package com.calrovel.live.model;

/** A viewer in a room's member list. */
public class MamberModel {
    private String uid;
    private String nickname;
    private String avatar;
    private String level;
    private String vip_level;
    private boolean ismanager;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public String getLevel() { return level; }
    public String getVip_level() { return vip_level; }
    public boolean isIsmanager() { return ismanager; }
}
