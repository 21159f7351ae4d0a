/*
 * Parcelable is built on Serializable: writeToParcel writes the whole object through Java
 * serialization, and CREATOR reads it back, so both Bundle and Intent paths carry the same form.
 * Numbers such as cid and price are held as Strings; GiftAnimationModel turns them into ints with
 * Integer.parseInt, which throws NumberFormatException on a non-integer or null value.
 */
package com.galmeto.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A gift of the catalogue. viplimit is the VIP level needed to send it; charge_assign the percent of
 * its price credited to the anchor. Parcelled through its Serializable form.
 */
public class GiftModel implements Serializable, Parcelable {
    private String id;
    private String cid;
    private String name;
    private String img;
    private String svga;
    /**
     * Parsed with Integer.parseInt by GiftAnimationModel, so it must hold a plain integer string.
     */
    private String price;
    private String comment;
    private String multi_click;
    private boolean is_luck;
    /**
     * Read-only: it has a getter but no setter, unlike most fields.
     */
    private int viplimit;
    private String charge_assign;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getSvga() { return svga; }
    public void setSvga(String svga) { this.svga = svga; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public String getMulti_click() { return multi_click; }
    public void setMulti_click(String multi_click) { this.multi_click = multi_click; }
    public boolean getIs_luck() { return is_luck; }
    public void setIs_luck(boolean is_luck) { this.is_luck = is_luck; }
    public int getViplimit() { return viplimit; }
    public String getCharge_assign() { return charge_assign; }
    public void setCharge_assign(String charge_assign) { this.charge_assign = charge_assign; }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One writeSerializable covers every field, so adding a field needs no change here.
        dest.writeSerializable(this);
    }

    public static final Creator<GiftModel> CREATOR = new Creator<GiftModel>() {
        @Override
        public GiftModel createFromParcel(Parcel in) {
            // Reads back a new object from what writeToParcel wrote; the cast holds because that
            // method always writes a GiftModel.
            return (GiftModel) in.readSerializable();
        }

        @Override
        public GiftModel[] newArray(int size) {
            // Required by Parcelable for array creation; the slots start null.
            return new GiftModel[size];
        }
    };
}
