/*
 * Holds the editable profile: nickname, avatar and its review status, sex, age, signature and
 * level, read through getters only.
 */
package com.galmeto.base.bean.user;

/** The editable profile: avatarstatus 0 when the avatar is approved, else under review. */
public class MultInfoModel {
    private String nickname;
    private String avatar;
    /**
     * An int, unlike the string fields around it; any non-zero value counts as under review.
     */
    private int avatarstatus;
    private String sex;
    private String age;
    private String sign;
    private String level;

    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public int getAvatarstatus() { return avatarstatus; }
    public String getSex() { return sex; }
    public String getAge() { return age; }
    public String getSign() { return sign; }
    public String getLevel() { return level; }
}
