package com.galmeto.base.bean;

/**
 * The user's balances (coins, shells, cash in yuan), VIP level, the daily-reward red dot (1 = on)
 * and whether the user is a public agent.
 */
public class MyCapitalModel {
    private String coin;
    private String shell;
    private String cash;
    private String todayCash;
    private String cashout;
    private int vip_level;
    private int redpointStatus;
    private boolean pub_agent;

    public String getCoin() { return coin; }
    public String getShell() { return shell; }
    public String getCash() { return cash; }
    public String getTodayCash() { return todayCash; }
    public String getCashout() { return cashout; }
    public int getVip_level() { return vip_level; }
    public int getRedpointStatus() { return redpointStatus; }
    public boolean isPub_agent() { return pub_agent; }
}
