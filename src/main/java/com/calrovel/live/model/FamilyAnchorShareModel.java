/*
 * An anchor's uid, nickname and share times, kept as a string.
 */
package com.calrovel.live.model;

public class FamilyAnchorShareModel {
    private String uid;
    private String nickname;
    private String times;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getTimes() { return times; }
}
