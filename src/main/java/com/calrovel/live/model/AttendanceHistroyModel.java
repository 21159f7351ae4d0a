/*
 * One check-in record: a date string, an int count and the list of coin amounts as strings.
 */
package com.calrovel.live.model;

import java.util.List;

public class AttendanceHistroyModel {
    private String date;
    private int num;
    private List<String> coin_list;

    public String getDate() { return date; }
    public int getNum() { return num; }
    public List<String> getCoin_list() { return coin_list; }
}
