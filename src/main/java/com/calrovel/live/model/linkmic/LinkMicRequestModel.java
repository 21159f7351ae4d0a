/*
 * Carries one link-mic request as a plain bean whose setters let it be filled field by field
 * before it is shown or passed on. The class can set sex but has no getter for it.
 */
package com.calrovel.live.model.linkmic;

/** A viewer's request to link mic: who asks, and the stream it pushes (steamUrl) and plays from (accelerateUrl). */
public class LinkMicRequestModel {
    private String uid;
    private String nickname;
    private String cover;
    private String level;
    private String sex;
    /**
     * steamUrl keeps this spelling in both its getter and its setter.
     */
    private String steamUrl;
    /**
     * This URL is kept apart from steamUrl, so the pushed stream and the played stream can differ.
     */
    private String accelerateUrl;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public void setSex(String sex) { this.sex = sex; }
    public String getSteamUrl() { return steamUrl; }
    public void setSteamUrl(String steamUrl) { this.steamUrl = steamUrl; }
    public String getAccelerateUrl() { return accelerateUrl; }
    public void setAccelerateUrl(String accelerateUrl) { this.accelerateUrl = accelerateUrl; }
}
