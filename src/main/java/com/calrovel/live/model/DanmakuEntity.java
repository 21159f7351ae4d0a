/*
 * One danmaku with its sender fields. An instance is filled field by field through setters, all at
 * once from a user model by Danmaku, or copied from another entity.
 */
package com.calrovel.live.model;

import com.galmeto.base.bean.user.UserInfoModel;

/** One danmaku; type 0 is a room barrage, 1 a site-wide broadcast. */
public class DanmakuEntity {
    private String userId;
    private String nickName;
    private String headPic;
    private String level;
    /**
     * msg is public as well as having accessors, so it can also be written directly.
     */
    public String msg;
    private int type;
    private String danmuType;
    private String agentId;

    public DanmakuEntity() {
    }

    /**
     * Copies all eight fields one by one; each is a String or an int, so the copy shares only
     * immutable values with the original.
     */
    public DanmakuEntity(DanmakuEntity other) {
        userId = other.userId;
        nickName = other.nickName;
        headPic = other.headPic;
        level = other.level;
        msg = other.msg;
        type = other.type;
        danmuType = other.danmuType;
        agentId = other.agentId;
    }

    /** Fills this entity with the sender and the text, and returns it. */
    public DanmakuEntity Danmaku(UserInfoModel user, String msg, int type) {
        // String.valueOf turns the numeric id into text, so uid 1024 becomes "1024".
        userId = String.valueOf(user.getUid());
        nickName = user.getNickname();
        headPic = user.getAvatar();
        level = user.getLevel();
        this.msg = msg;
        // danmuType and agentId are left as they were; set them through their setters when they
        // are needed.
        this.type = type;
        return this;
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getHeadPic() { return headPic; }
    public void setHeadPic(String headPic) { this.headPic = headPic; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getDanmuType() { return danmuType; }
    public void setDanmuType(String danmuType) { this.danmuType = danmuType; }
    public String getAgentId() { return agentId; }
    public void setAgentId(String agentId) { this.agentId = agentId; }
}
