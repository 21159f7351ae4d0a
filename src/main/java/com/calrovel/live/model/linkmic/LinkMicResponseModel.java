/*
 * Serializable holder for a link-mic reply: the user's id, two URL strings and a nested
 * LinkMicThreeModel for a third party, each reached through a plain getter and setter with no
 * checks.
 */
package com.calrovel.live.model.linkmic;

import java.io.Serializable;

/**
 * 连麦响应 相关信息
 */
public class LinkMicResponseModel implements Serializable {

    private String uid;//连麦用户的UId

    private String steamUrl;//推流URL

    private String accelerateUrl;//加速拉流URL

    private LinkMicThreeModel threeModel; //第三者连麦信息

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSteamUrl() {
        return steamUrl;
    }

    public void setSteamUrl(String steamUrl) {
        this.steamUrl = steamUrl;
    }

    public String getAccelerateUrl() {
        return accelerateUrl;
    }

    public void setAccelerateUrl(String accelerateUrl) {
        this.accelerateUrl = accelerateUrl;
    }

    /**
     * Returns null until setThreeModel is called; serializing this model also serializes the
     * nested one.
     */
    public LinkMicThreeModel getThreeModel() {
        return threeModel;
    }

    public void setThreeModel(LinkMicThreeModel threeModel) {
        this.threeModel = threeModel;
    }
}
