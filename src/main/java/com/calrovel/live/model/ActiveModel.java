/*
 * A single url string, with a getter and no setter.
 */
package com.calrovel.live.model;

public class ActiveModel {
    private String url;

    public String getUrl() { return url; }
}
