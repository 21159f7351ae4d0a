package com.galmeto.base.bean;

/** The user's VIP state after returning from a web page (e.g. a purchase). */
public class AftrtHtmlModel {
    private String vip_level;
    private boolean isnewviplabel;
    private boolean firstRecharge;

    public String getVip_level() { return vip_level; }
    public boolean getIsnewviplabel() { return isnewviplabel; }
    public boolean getFirstRecharge() { return firstRecharge; }
}
