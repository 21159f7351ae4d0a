/*
 * Holds the viewer on one seat as a mutable bean, so a seat entry can be built field by field. The
 * class can set nickname and cover but has no getters for them.
 */
package com.calrovel.live.model.linkmic;

/** A viewer on one of the anchor's link-mic seats (micNum 1 or 2), with the streams to play. */
public class LinkMicModel {
    private String uid;
    private String nickname;
    private String cover;
    /**
     * Nothing here checks that the seat number is 1 or 2.
     */
    private int micNum;
    private String pushUrl;
    private String accelerateUrl;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setCover(String cover) { this.cover = cover; }
    public int getMicNum() { return micNum; }
    public void setMicNum(int micNum) { this.micNum = micNum; }
    public String getPushUrl() { return pushUrl; }
    public void setPushUrl(String pushUrl) { this.pushUrl = pushUrl; }
    public String getAccelerateUrl() { return accelerateUrl; }
    public void setAccelerateUrl(String accelerateUrl) { this.accelerateUrl = accelerateUrl; }
}
