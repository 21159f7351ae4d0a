/*
 * Holds one live room: the ids of its audio-video and chat rooms, title and cover, the anchor
 * (HostBean) and place (LbsBean), levels, counts, follow and show flags, password, play URLs and
 * the pk peer's uid and avatar. Setters let callers change a room they hold before handing it on.
 * Parcelable rests on Java serialization: writeToParcel puts the whole object graph into the
 * parcel and CREATOR reads it back.
 */
package com.galmeto.base.bean.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A live room as the lists and the room screens pass it around; steamurl holds the play URLs
 * (index 1 is the one played). Parcelled through its Serializable form.
 */
public class LiveModel implements Serializable, Parcelable {
    private String rid;
    private String avRoomId;
    private String chatRoomId;
    private String title;
    private String cover;
    private HostBean host;
    private LbsBean lbs;
    private String distance;
    private String family;
    /**
     * level is an int, while vip_level and anchor_level are strings that must be parsed before
     * comparing them as numbers.
     */
    private int level;
    private String vip_level;
    private String anchor_level;
    private String star;
    private String xanchor;
    private long watchCount;
    private int admireCount;
    private boolean follow;
    private boolean show;
    private String pre;
    private String room_password;
    /**
     * Serialization writes this list too, so the list object must itself be serializable, as an
     * ArrayList is; any other List implementation would make writeToParcel throw.
     */
    private List<String> steamurl;
    private String pk_uid;
    private String pk_uid_avatar;

    public String getRid() { return rid; }
    public String getAvRoomId() { return avRoomId; }
    public void setAvRoomId(String avRoomId) { this.avRoomId = avRoomId; }
    public String getChatRoomId() { return chatRoomId; }
    public void setChatRoomId(String chatRoomId) { this.chatRoomId = chatRoomId; }
    public void setTitle(String title) { this.title = title; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public HostBean getHost() { return host; }
    public void setHost(HostBean host) { this.host = host; }
    public LbsBean getLbs() { return lbs; }
    public String getDistance() { return distance; }
    public String getFamily() { return family; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public void setVip_level(String vip_level) { this.vip_level = vip_level; }
    public String getAnchor_level() { return anchor_level; }
    public void setStar(String star) { this.star = star; }
    public void setXanchor(String xanchor) { this.xanchor = xanchor; }
    public long getWatchCount() { return watchCount; }
    public void setWatchCount(long watchCount) { this.watchCount = watchCount; }
    public void setAdmireCount(int admireCount) { this.admireCount = admireCount; }
    public void setFollow(boolean follow) { this.follow = follow; }
    public void setShow(boolean show) { this.show = show; }
    public void setPre(String pre) { this.pre = pre; }
    public String getRoom_password() { return room_password; }
    public void setRoom_password(String room_password) { this.room_password = room_password; }
    public List<String> getSteamurl() { return steamurl; }
    public void setSteamurl(List<String> steamurl) { this.steamurl = steamurl; }
    public String getPk_uid() { return pk_uid; }
    public String getPk_uid_avatar() { return pk_uid_avatar; }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One stream carries this object, its HostBean, its LbsBean and the string list; flags are
        // not used.
        dest.writeSerializable(this);
    }

    public static final Creator<LiveModel> CREATOR = new Creator<LiveModel>() {
        @Override
        public LiveModel createFromParcel(Parcel in) {
            // The object read back is a fresh copy, so changes made by the receiver do not reach
            // the sender's instance.
            return (LiveModel) in.readSerializable();
        }

        @Override
        public LiveModel[] newArray(int size) {
            // Only allocates the array; its slots stay null until the parcel reader fills them.
            return new LiveModel[size];
        }
    };

    /** The anchor of the room. */
    public static class HostBean implements Serializable {
        private String uid;
        private String username;
        private String avatar;

        public String getUid() { return uid; }
        public void setUid(String uid) { this.uid = uid; }
        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
    }

    /**
     * Both nested beans implement Serializable because the room serializes them with itself;
     * without it, a room holding a host or lbs could not be parcelled.
     */
    public static class LbsBean implements Serializable {
        private String address;

        public String getAddress() { return address; }
    }
}
