/*
 * An anchor bound to the user: uid, nickname and a percentage kept as a string.
 */
package com.calrovel.live.model;

public class BoundAnchorModel {
    private String uid;
    private String nickname;
    private String percentage;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getPercentage() { return percentage; }
}
