/*
 * Holds one share path string, which can be read but not set.
 */
package com.calrovel.live.model;

public class shareuser {
    private String share_path;

    public String getShare_path() { return share_path; }
}
