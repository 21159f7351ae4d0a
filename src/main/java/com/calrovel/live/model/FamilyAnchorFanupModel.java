/*
 * An anchor's uid, nickname and count of new fans, the count kept as a string.
 */
package com.calrovel.live.model;

public class FamilyAnchorFanupModel {
    private String uid;
    private String nickname;
    private String newfans;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getNewfans() { return newfans; }
}
