/*
 * Holds the remaining coin count as a String, read through its getter.
 */
package com.galmeto.base.bean;

public class MyCoinNum {
    private String coin_ramin;

    public String getCoin_ramin() { return coin_ramin; }
}
