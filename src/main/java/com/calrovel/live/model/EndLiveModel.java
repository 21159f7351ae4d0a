package com.calrovel.live.model;

import com.galmeto.base.bean.live.LiveModel;

import java.io.Serializable;

/** Summary of a finished live: the room record, this live's and today's gain, today's seconds live. */
public class EndLiveModel implements Serializable {
    private LiveModel record;
    private String currentLiveGain;
    private String todayGain;
    private String todayTimeSpan;

    public LiveModel getRecord() { return record; }
    public String getCurrentLiveGain() { return currentLiveGain; }
    public String getTodayGain() { return todayGain; }
    public String getTodayTimeSpan() { return todayTimeSpan; }
}
