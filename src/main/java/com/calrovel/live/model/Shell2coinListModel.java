package com.calrovel.live.model;

/** One exchange option: this many shells for this many coins. */
public class Shell2coinListModel {
    private String shell;
    private String coin;

    public String getShell() { return shell; }
    public String getCoin() { return coin; }
}
