/*
 * Wraps one on/off flag, read through isSwitchs and never set.
 */
package com.calrovel.live.model;

public class Switch {
    private boolean switchs;

    public boolean isSwitchs() { return switchs; }
}
