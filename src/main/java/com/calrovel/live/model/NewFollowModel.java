package com.calrovel.live.model;

/** A user offered for following; choice is the local tick. */
public class NewFollowModel {
    private String uid;
    private String nickname;
    private String avatar;
    private boolean choice;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public boolean isChoice() { return choice; }
    public void setChoice(boolean choice) { this.choice = choice; }
}
