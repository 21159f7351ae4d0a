/*
 * An anchor's uid, nickname and weixin_num, all read-only strings.
 */
package com.calrovel.live.model;

public class FamilyAnchorNewaccessModel {
    private String uid;
    private String nickname;
    private String weixin_num;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getWeixin_num() { return weixin_num; }
}
