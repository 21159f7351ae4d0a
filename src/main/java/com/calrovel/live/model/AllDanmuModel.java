/*
 * The sender of a danmaku message (uid, nickname, avatar and level), its contents text and two
 * more strings, agent_id and shell, all read through getters only.
 */
package com.calrovel.live.model;

public class AllDanmuModel {
    private String uid;
    private String nickname;
    private String avatar;
    private String level;
    private String contents;
    private String agent_id;
    private String shell;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public String getLevel() { return level; }
    public String getContents() { return contents; }
    public String getAgent_id() { return agent_id; }
    public String getShell() { return shell; }
}
