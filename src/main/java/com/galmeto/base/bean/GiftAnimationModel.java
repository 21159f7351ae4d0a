package com.galmeto.base.bean;

import com.galmeto.base.bean.user.UserInfoModel;

/**
 * A sent gift as the room IM message carries it and the animations play it: who sent it (uid,
 * userName, avatar) to whom (otherUserId, otherName), the gift, giftAmount sent this time and the
 * running combo giftCount, the animation track, and the server's send result (data).
 */
public class GiftAnimationModel {
    public int uid;
    private String userName;
    private String avatar;
    private String otherUserId;
    public String otherName;
    private String id;
    public String name;
    private String img;
    private String svga;
    public int cid;
    private int price;
    private String charge_assign;
    public boolean is_luck;
    private int giftAmount;
    private int giftCount;
    private int track;
    public DataBean data;

    /** Fills this model for a gift the given user just sent, and returns it. */
    public GiftAnimationModel makeGiftAnimationModel(DataBean data, GiftModel gift, String otherName, String otherUserId,
                                                     UserInfoModel sender, String count, int comboCount, int track) {
        this.data = data;
        uid = sender.getUid();
        userName = sender.getNickname();
        avatar = sender.getAvatar();
        this.otherUserId = otherUserId;
        this.otherName = otherName;
        id = gift.getId();
        name = gift.getName();
        img = gift.getImg();
        svga = gift.getSvga();
        cid = Integer.parseInt(gift.getCid());
        price = Integer.parseInt(gift.getPrice());
        charge_assign = gift.getCharge_assign();
        is_luck = gift.getIs_luck();
        giftAmount = Integer.parseInt(count);
        giftCount = comboCount;
        this.track = track;
        return this;
    }

    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getUserName() { return userName; }
    public String getAvatar() { return avatar; }
    public String getOtherUserId() { return otherUserId; }
    public String getId() { return id; }
    public String getName() { return name; }
    public String getImg() { return img; }
    public String getSvga() { return svga; }
    public int getCid() { return cid; }
    public int getPrice() { return price; }
    public String getCharge_assign() { return charge_assign; }
    public int getGiftAmount() { return giftAmount; }
    public int getGiftCount() { return giftCount; }
    public int getTrack() { return track; }

    /** The send result: the luck multiple won (mutil, empty if none) and the coins left. */
    public static class DataBean {
        private String mutil;
        private String remainCoins;

        public String getMutil() { return mutil; }
        public String getRemainCoins() { return remainCoins; }
    }
}
