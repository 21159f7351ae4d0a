package com.calrovel.live.model;

/** An app offered on the discover page; type is set locally: 0 installed, 1 downloaded, 2 neither. */
public class FoundModel {
    private String aid;
    private String title;
    private String desctxt;
    private String icon;
    private String linkurl;
    private String packagename;
    private int type;

    public String getAid() { return aid; }
    public String getTitle() { return title; }
    public String getDesctxt() { return desctxt; }
    public String getIcon() { return icon; }
    public String getLinkurl() { return linkurl; }
    public String getPackagename() { return packagename; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
