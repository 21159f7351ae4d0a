/*
 * Holds one banner's image, link and title, with getters only; Parcelable rests on Java
 * serialization, so the whole object is written as one serialized value.
 */
package com.galmeto.base.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A banner: its image and the page (href) it opens. Parcelled through its Serializable form. */
public class BannerModel implements Serializable, Parcelable {
    private String img;
    private String href;
    private String title;

    public String getImg() { return img; }
    public String getHref() { return href; }
    public String getTitle() { return title; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All three strings go into the stream; flags and describeContents carry nothing here.
        dest.writeSerializable(this);
    }

    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            // Reading gives a new BannerModel, not the instance that was written.
            return (BannerModel) in.readSerializable();
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };
}
