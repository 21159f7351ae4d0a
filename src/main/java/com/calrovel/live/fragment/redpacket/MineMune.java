/*
 * Pairs a text label with an integer count in public, mutable fields.
 */
package com.calrovel.live.fragment.redpacket;

public class MineMune {
    public String text;
    public int count;

    public MineMune(String text, int count) {
        this.text = text;
        this.count = count;
    }
}
