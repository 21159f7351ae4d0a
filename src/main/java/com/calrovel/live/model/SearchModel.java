/*
 * One user row in search results. Only follow has a setter, so the list can flip the follow state
 * of a row in place after a follow call.
 */
package com.calrovel.live.model;

import com.galmeto.base.bean.live.LiveModel;

/** A user found by search; avroom is the user's room while live. */
public class SearchModel {
    private String uid;
    private String nickname;
    private String avatar;
    private String level;
    private boolean follow;
    private LiveModel avroom;

    public String getUid() { return uid; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    /**
     * Here level is a string, unlike the int level in ranking rows.
     */
    public String getLevel() { return level; }
    public boolean isFollow() { return follow; }
    public void setFollow(boolean follow) { this.follow = follow; }
    public LiveModel getAvroom() { return avroom; }
}
