package com.calrovel.live.model;

/** One withdrawal request: amount in yuan, its time and its state. */
public class WithdrawalsModel {
    private String amount;
    private String time;
    private String status;

    public String getAmount() { return amount; }
    public String getTime() { return time; }
    public String getStatus() { return status; }
}
