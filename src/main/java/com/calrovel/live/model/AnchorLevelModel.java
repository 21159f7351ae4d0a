/*
 * An anchor's level, current points and the points needed for the next level, all as strings.
 */
package com.calrovel.live.model;

public class AnchorLevelModel {
    private String level;
    private String my_points;
    private String next_need_points;

    public String getLevel() { return level; }
    public String getMy_points() { return my_points; }
    public String getNext_need_points() { return next_need_points; }
}
