/*
 * Carries a PK invitation as a mutable bean that is filled through setters. uid names the inviting
 * anchor and rid names its room. steamUrl has a setter but no getter, so accelerateUrl is the only
 * stream address that can be read back.
 */
package com.calrovel.live.model.pk;

/** A PK invitation from an anchor (uid, room rid) of the given type, with the stream the other side plays. */
public class RequestPKModel {
    private String uid;
    private String rid;
    private String nickname;
    private String cover;
    private String level;
    /**
     * type is stored exactly as given and is not checked against any set of values.
     */
    private String type;
    private String steamUrl;
    private String accelerateUrl;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getRid() { return rid; }
    public void setRid(String rid) { this.rid = rid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setSteamUrl(String steamUrl) { this.steamUrl = steamUrl; }
    public String getAccelerateUrl() { return accelerateUrl; }
    public void setAccelerateUrl(String accelerateUrl) { this.accelerateUrl = accelerateUrl; }
}
