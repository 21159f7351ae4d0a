/*
 * A user's nickname, avatar and sign, as read-only strings.
 */
package com.calrovel.live.model;

public class CpncernModel {
    private String nickname;
    private String avatar;
    private String sign;

    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public String getSign() { return sign; }
}
