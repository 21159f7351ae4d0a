/*
 * A read-only pair of a title and an href, both strings.
 */
package com.calrovel.live.model;

public class SystemNavModel {
    private String title;
    private String href;

    public String getTitle() { return title; }
    public String getHref() { return href; }
}
