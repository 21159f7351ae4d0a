/*
 * Holds the signed-in account's identity, credentials, profile basics and role flags, with getters
 * and setters for most fields so callers can update the account in place; uid has only a getter,
 * and utype has only a setter and is read back only through toString.
 */
package com.galmeto.base.bean.user;

/**
 * The logged-in account: uid, the API token, the IM signature (sig), profile basics and the
 * account's roles. auth is set locally once identity authentication is known to be done.
 */
public class LoginModel {
    private String uid;
    /**
     * token and sig have setters, so new values can be stored on the same object without building
     * another.
     */
    private String token;
    private String sig;
    private String utype;
    private String nickname;
    private String avatar;
    private String sex;
    private String age;
    /**
     * level is a String here, unlike the int level of the room models, so it must be parsed before
     * comparing.
     */
    private String level;
    private boolean ismanager;
    private boolean isagent;
    private boolean havesendgrab;
    private boolean auth;

    public String getUid() { return uid; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getSig() { return sig; }
    public void setSig(String sig) { this.sig = sig; }
    public void setUtype(String utype) { this.utype = utype; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    /**
     * ismanager() and getIsmanager() return the same field; either name may be used.
     */
    public boolean ismanager() { return ismanager; }
    public boolean getIsmanager() { return ismanager; }
    public void setIsmanager(boolean ismanager) { this.ismanager = ismanager; }
    public boolean isIsagent() { return isagent; }
    public void setIsagent(boolean isagent) { this.isagent = isagent; }
    public boolean isHavesendgrab() { return havesendgrab; }
    public void setHavesendgrab(boolean havesendgrab) { this.havesendgrab = havesendgrab; }
    public boolean isAuth() { return auth; }
    public void setAuth(boolean auth) { this.auth = auth; }

    /** The account without its token and signature, for logs. */
    @Override
    public String toString() {
        // Also leaves out avatar, sex, age and havesendgrab; unset uid, level and utype print as
        // null.
        return "LoginModel{uid=" + uid + ", nickname='" + nickname + "', level=" + level + ", utype=" + utype
                + ", ismanager=" + ismanager + ", isagent=" + isagent + ", auth=" + auth + '}';
    }
}
