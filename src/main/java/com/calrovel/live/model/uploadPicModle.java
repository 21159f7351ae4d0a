package com.calrovel.live.model;

/** The uploaded avatar and its review state (0 approved, else under review). */
public class uploadPicModle {
    private String avatar;
    private int avatarstatus;

    public String getAvatar() { return avatar; }
    public int getAvatarstatus() { return avatarstatus; }
}
