/*
 * An image with a link and a title, all read-only strings.
 */
package com.calrovel.live.model;

public class BootModel {
    private String img;
    private String href;
    private String title;

    public String getImg() { return img; }
    public String getHref() { return href; }
    public String getTitle() { return title; }
}
