/*
 * Describes a user as shown on a room's user card: display id, nickname, avatar, sex, levels,
 * star, counts and type, plus booleans for manager status, following and muting. Only type,
 * liveManage and myconcern have setters, so only they can be changed on an object already held.
 */
package com.galmeto.base.bean.live;

/**
 * A user's card as seen from a room: profile, counts, and the viewer's relation to the user
 * (myconcern: followed; liveManage: room manager; noWords_*: muted site-wide or in this room).
 */
public class UinfoModel {
    private String showId;
    private String nickname;
    private String avatar;
    private String sex;
    /**
     * level is an int, but vip_level, anchor_level and the fans, concern and give counts are
     * strings and must be parsed before any numeric use.
     */
    private int level;
    private String vip_level;
    private String anchor_level;
    private String star;
    private String fans;
    private String concern;
    private String give;
    private String type;
    /**
     * Unlike liveManage, ismanager has no setter, so only the room-manager flag can be changed
     * locally.
     */
    private boolean ismanager;
    private boolean liveManage;
    private boolean myconcern;
    private boolean noWords_all;
    private boolean noWords_live;

    public String getShowId() { return showId; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public String getSex() { return sex; }
    public int getLevel() { return level; }
    public String getVip_level() { return vip_level; }
    public String getAnchor_level() { return anchor_level; }
    public String getStar() { return star; }
    public String getFans() { return fans; }
    public String getConcern() { return concern; }
    public String getGive() { return give; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isIsmanager() { return ismanager; }
    public boolean isLiveManage() { return liveManage; }
    public void setLiveManage(boolean liveManage) { this.liveManage = liveManage; }
    public boolean isMyconcern() { return myconcern; }
    public void setMyconcern(boolean myconcern) { this.myconcern = myconcern; }
    public boolean isNoWords_all() { return noWords_all; }
    public boolean isNoWords_live() { return noWords_live; }
}
