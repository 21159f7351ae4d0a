package com.galmeto.im.call;

/** Receives a group's notification text. */
public interface GetGropInfoCallback {
    void getGrioInfo(String notification);
}
