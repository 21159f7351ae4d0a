package com.calrovel.live.model;

/** Balances after exchanging shells for coins. */
public class Shell2CoinsModel {
    private String cash;
    private String shell;
    private String coin;

    public String getCash() { return cash; }
    public String getShell() { return shell; }
    public String getCoin() { return coin; }
}
