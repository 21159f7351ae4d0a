/*
 * One contributor row, used as the element type of each side's topUid list in
 * PKCurrentResultModel. All six fields are strings with a getter and a setter, level and vip_level
 * included.
 */
package com.calrovel.live.model.pk;

/** A top contributor (apron) to one side of a PK; shell is what they gave. */
public class PKApronModel {
    private String uid;
    private String nickname;
    private String avatar;
    private String level;
    private String vip_level;
    /**
     * The amount given is a string, so it has to be parsed before any sum or comparison.
     */
    private String shell;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getVip_level() { return vip_level; }
    public void setVip_level(String vip_level) { this.vip_level = vip_level; }
    public String getShell() { return shell; }
    public void setShell(String shell) { this.shell = shell; }
}
