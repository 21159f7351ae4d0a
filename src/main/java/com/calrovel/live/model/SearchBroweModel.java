package com.calrovel.live.model;

import com.galmeto.base.bean.live.LiveModel;

/** A recently browsed anchor; status 1 while live in livedata. */
public class SearchBroweModel {
    private int status;
    private LiveModel livedata;

    public int getStatus() { return status; }
    public LiveModel getLivedata() { return livedata; }
}
