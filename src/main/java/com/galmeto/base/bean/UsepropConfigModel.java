package com.galmeto.base.bean;

/** Prop prices in coins (barrage, broadcast, transfer) and the coins left after a purchase. */
public class UsepropConfigModel {
    public String barrage;
    public String broadcast;
    public String transfer;
    public String remainCoins;
}
