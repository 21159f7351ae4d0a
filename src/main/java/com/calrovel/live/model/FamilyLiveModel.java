package com.calrovel.live.model;

import com.galmeto.base.bean.live.LiveModel;

import java.util.List;

/** The family's star level and its anchors' rooms. */
public class FamilyLiveModel {
    private String level;
    private List<LiveModel> liveList;

    public String getLevel() { return level; }
    public List<LiveModel> getLiveList() { return liveList; }
}
