/*
 * ImageView that remembers an auto-play flag and starts or stops its drawable when that drawable
 * is Animatable, including after a new resource is loaded.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for a webp drawable; an animated one plays while auto-play is on.
 */
public class SimpleWebpView extends ImageView {
    private boolean autoPlay;

    public SimpleWebpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadWebpResource(int resId) {
        setImageResource(resId);
        // The stored flag is applied again, so a newly loaded animated drawable follows the
        // current auto-play setting.
        setAutoPlay(autoPlay);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        Drawable drawable = getDrawable();
        // Drawables that are not animated are left untouched, and only the flag is stored.
        if (drawable instanceof Animatable) {
            if (autoPlay) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }
    }
}
