/*
 * A uid with the shell and gain values of a gift deduction, all strings.
 */
package com.calrovel.live.model;

public class GiftDeductModel {
    private String uid;
    private String shell;
    private String gain;

    public String getUid() { return uid; }
    public String getShell() { return shell; }
    public String getGain() { return gain; }
}
