/*
 * Plain holder with one setter, setNoWords, so the room can change the muted state locally while
 * every other field keeps the value it was filled with.
 */
package com.galmeto.base.bean;

/** What entering a room tells the viewer about the room and about the viewer in it. */
public class EntenModel {
    /**
     * A String, unlike the int counters below.
     */
    private String accumulate_points;
    private int vipLevel;
    private boolean followed;
    private boolean noWords;
    private boolean blacklist;
    private boolean firstRecharge;
    private boolean ismanager;
    private boolean isnewviplabel;
    private boolean liveManage;
    private boolean my_agent;
    private boolean newAgent;
    private boolean potential;
    private boolean is_viceAgent;
    private boolean onPKing;
    private int pk_ptime;
    /**
     * The getter for this field has the same name as the field, which Java allows.
     */
    private int redPackageNum;

    public String getAccumulate_points() { return accumulate_points; }
    public int getVipLevel() { return vipLevel; }
    public boolean isFollowed() { return followed; }
    public boolean isNoWords() { return noWords; }
    /**
     * The only mutator; the muted flag can change during the stay in the room.
     */
    public void setNoWords(boolean noWords) { this.noWords = noWords; }
    public boolean isBlacklist() { return blacklist; }
    public boolean isFirstRecharge() { return firstRecharge; }
    public boolean isIsmanager() { return ismanager; }
    public boolean isIsnewviplabel() { return isnewviplabel; }
    public boolean isLiveManage() { return liveManage; }
    public boolean isMy_agent() { return my_agent; }
    public boolean isNewAgent() { return newAgent; }
    public boolean isPotential() { return potential; }
    public boolean is_viceAgent() { return is_viceAgent; }
    public boolean isOnPKing() { return onPKing; }
    public int getPk_ptime() { return pk_ptime; }
    public int getRedPackageNum() { return redPackageNum; }
}
