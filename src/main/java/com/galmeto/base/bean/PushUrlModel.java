package com.galmeto.base.bean;

/** A stream's push address and the address to play it from. */
public class PushUrlModel {
    public String pushUrl;
    public String playUrl;
}
