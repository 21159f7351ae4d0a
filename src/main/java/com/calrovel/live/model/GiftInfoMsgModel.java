/*
 * One gift-feed line: sender, receiver, gift name and count, plus multiple and price. Every field
 * has a setter so the line can be assembled in code, and all fields except type are strings.
 */
package com.calrovel.live.model;

/** A line of the gift feed; type 1 big gift, 2 lucky gift, 0 a gift in this room. */
public class GiftInfoMsgModel {
    private String senderName;
    private String receiveName;
    private String giftName;
    private String giftCount;
    private String cid;
    private String multiple;
    private String price;
    /**
     * An unset type stays 0, so a line built without setType reads as a gift in this room.
     */
    private int type;

    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public String getReceiveName() { return receiveName; }
    public void setReceiveName(String receiveName) { this.receiveName = receiveName; }
    public String getGiftName() { return giftName; }
    public void setGiftName(String giftName) { this.giftName = giftName; }
    public String getGiftCount() { return giftCount; }
    public void setGiftCount(String giftCount) { this.giftCount = giftCount; }
    /**
     * cid can be set but has no getter, so nothing reads it back through this class.
     */
    public void setCid(String cid) { this.cid = cid; }
    public String getMultiple() { return multiple; }
    public void setMultiple(String multiple) { this.multiple = multiple; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
