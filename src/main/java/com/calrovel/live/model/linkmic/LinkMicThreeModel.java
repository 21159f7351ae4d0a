/*
 * Serializable holder for a third party's id and two URL strings, set and read through plain
 * accessors with no checks.
 */
package com.calrovel.live.model.linkmic;

import java.io.Serializable;

/**
 * 第三方用户集合
 */

public class LinkMicThreeModel implements Serializable {
    private String tUid;//第三方用户连麦用户的ID

    private String tSteamUrl;//第三方用户推流链接

    private String tAccelerateUrl;//第三方用户加速拉流URL


    /**
     * Accessor names keep the field's lowercase t prefix, so they read gettUid rather than
     * getTUid.
     */
    public String gettUid() {
        return tUid;
    }

    public void settUid(String tUid) {
        this.tUid = tUid;
    }

    public String gettSteamUrl() {
        return tSteamUrl;
    }

    public void settSteamUrl(String tSteamUrl) {
        this.tSteamUrl = tSteamUrl;
    }

    public String gettAccelerateUrl() {
        return tAccelerateUrl;
    }

    public void settAccelerateUrl(String tAccelerateUrl) {
        this.tAccelerateUrl = tAccelerateUrl;
    }
}
