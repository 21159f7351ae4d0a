package com.calrovel.live.model;

import java.util.List;

/** What starting a live returns for the new room. */
public class StartLiveModel {
    private String xanchor;
    private String vip_level;
    private String star;
    private List<String> steamurl;

    public String getXanchor() { return xanchor; }
    public String getVip_level() { return vip_level; }
    public String getStar() { return star; }
    public List<String> getSteamurl() { return steamurl; }
}
