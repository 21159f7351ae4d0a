/*
 * Has the same sender fields as AlltransferModel, but read-only, with contents.show_msg parsed
 * into AllWorldModel.ContentsBean.
 */
package com.calrovel.live.model;

import com.galmeto.base.bean.live.LiveModel;

/** A transfer message whose contents.show_msg is an object rather than text. */
public class AlltransferModel2 {
    private String uid;
    private String nickname;
    private String avatar;
    private String level;
    private ContentsBean contents;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public String getLevel() { return level; }
    public ContentsBean getContents() { return contents; }

    /**
     * Pairs the room's LiveModel with the structured show_msg; it has no setters, unlike its
     * counterpart in AlltransferModel.
     */
    public static class ContentsBean {
        private LiveModel living;
        private AllWorldModel.ContentsBean show_msg;

        public LiveModel getLiving() { return living; }
        public AllWorldModel.ContentsBean getShow_msg() { return show_msg; }
    }
}
