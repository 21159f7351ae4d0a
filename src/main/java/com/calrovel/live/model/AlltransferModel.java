/*
 * A transfer message: the sender's uid, nickname, avatar and level, plus a ContentsBean holding
 * the room's LiveModel and a show_msg text. Every field has a setter, so the model can be built in
 * code as well as read from a reply.
 */
package com.calrovel.live.model;

import com.galmeto.base.bean.live.LiveModel;

public class AlltransferModel {
    private String uid;
    private String nickname;
    private String avatar;
    private String level;
    private ContentsBean contents;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public ContentsBean getContents() { return contents; }
    public void setContents(ContentsBean contents) { this.contents = contents; }

    /**
     * Here show_msg is plain text, while AlltransferModel2 reads the same key as an object; pick
     * the class that matches the reply's shape.
     */
    public static class ContentsBean {
        private LiveModel living;
        private String show_msg;

        public LiveModel getLiving() { return living; }
        public void setLiving(LiveModel living) { this.living = living; }
        public String getShow_msg() { return show_msg; }
        public void setShow_msg(String show_msg) { this.show_msg = show_msg; }
    }
}
