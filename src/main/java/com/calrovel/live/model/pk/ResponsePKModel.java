/*
 * The reply to a RequestPKModel, filled through setters. Only uid, respType, message, pkEndTime
 * and accelerateUrl can be read back; rid, nickname, cover and type can be set but not read.
 */
package com.calrovel.live.model.pk;

/** The answer to a PK invitation: respType "accept" or "refuse", a message, and when the PK ends. */
public class ResponsePKModel {
    private String uid;
    private String rid;
    private String nickname;
    private String cover;
    private String type;
    /**
     * Nothing here limits respType to the two values the class comment names.
     */
    private String respType;
    private String message;
    /**
     * The end time is a string, so any timing code has to parse it first.
     */
    private String pkEndTime;
    private String accelerateUrl;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public void setRid(String rid) { this.rid = rid; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setCover(String cover) { this.cover = cover; }
    public void setType(String type) { this.type = type; }
    public String getRespType() { return respType; }
    public void setRespType(String respType) { this.respType = respType; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getPkEndTime() { return pkEndTime; }
    public void setPkEndTime(String pkEndTime) { this.pkEndTime = pkEndTime; }
    public String getAccelerateUrl() { return accelerateUrl; }
    public void setAccelerateUrl(String accelerateUrl) { this.accelerateUrl = accelerateUrl; }
}
