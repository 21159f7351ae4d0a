package com.calrovel.live.model;

/** An anchor's live time (timeSpan, seconds) in the family data query. */
public class FamilyAnchorLiveModel {
    private String uid;
    private String nickname;
    private String timeSpan;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getTimeSpan() { return timeSpan; }
}
