/*
 * Shows one gift in a horizontal track of two text views, the sender and gift name beside an "xN"
 * count. showGift may run on any thread: it records the model and counts a pending show under the
 * object lock, then posts the view work to the UI thread. That work slides the track in if it is
 * hidden, bounces the count and rearms a single hide timer. The timer clears current only when no
 * show is still queued, so isShowing and isSameGift stay true while a combo is in flight; reset
 * clears it at once.
 */
package com.calrovel.live.giftanim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.base.bean.GiftAnimationModel;

/**
 * Gift track: "sender gift" and the combo count "xN". A new gift slides in from the left; a
 * combo of the same gift updates the count with a bounce. The track clears three seconds after
 * its last gift.
 */
public class GiftTrackAnimLayout extends LinearLayout implements IGiftView {
    private static final long SHOW_MILLIS = 3000;
    private final TextView infoText;
    private final TextView countText;
    private volatile GiftAnimationModel current;
    /**
     * Number of showGift calls whose posted block has not run yet; it is read and written only
     * under this object's lock.
     */
    private int pendingShows;
    private final Runnable hide = () -> {
        synchronized (this) {
            // A show posted after this timer fell due wins here: leaving current set lets
            // isSameGift still match the combo that show belongs to.
            if (pendingShows > 0) {
                return;
            }
            current = null;
        }
        setVisibility(INVISIBLE);
    };

    public GiftTrackAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // This is 8 dp in pixels; at density 2.0 pad is 16, which gives a corner radius of 48 and
        // vertical padding of 8.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x66000000);
        bg.setCornerRadius(pad * 3);
        infoText = new TextView(context);
        infoText.setTextColor(Color.WHITE);
        infoText.setBackground(bg);
        infoText.setPadding(pad, pad / 2, pad, pad / 2);
        countText = new TextView(context);
        countText.setTextColor(0xFFFFD800);
        countText.setTextSize(22);
        countText.setPadding(pad, 0, 0, 0);
        addView(infoText);
        addView(countText);
        setVisibility(INVISIBLE);
    }

    @Override
    public boolean isShowing() {
        return current != null;
    }

    @Override
    public boolean isSameGift(GiftAnimationModel model) {
        GiftAnimationModel shown = current;
        // String.valueOf turns null into "null", so two missing uids or names compare equal
        // instead of throwing.
        return shown != null && String.valueOf(shown.getUid()).equals(String.valueOf(model.getUid()))
                && String.valueOf(shown.getName()).equals(String.valueOf(model.getName()));
    }

    @Override
    public void showGift(final GiftAnimationModel model) {
        synchronized (this) {
            current = model;
            // The count goes up before the post, so a hide that runs in between sees a queued show
            // and keeps current.
            pendingShows++;
        }
        post(() -> {
            synchronized (this) {
                pendingShows--;
            }
            // Cancels the earlier timer so the three seconds count from this gift, not from the
            // first one of the combo.
            removeCallbacks(hide);
            // The slide-in plays only when the track is hidden; a combo on a visible track just
            // bounces the count.
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
                // Starts one screen width to the left and slides to its place in 300 ms.
                ObjectAnimator.ofFloat(this, "translationX", -getResources().getDisplayMetrics().widthPixels, 0)
                        .setDuration(300).start();
            }
            infoText.setText(model.getUserName() + " " + model.getName());
            countText.setText("x" + model.getGiftCount());
            ObjectAnimator.ofPropertyValuesHolder(countText, PropertyValuesHolder.ofFloat("scaleX", 1.6f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.6f, 1f)).setDuration(300).start();
            postDelayed(hide, SHOW_MILLIS);
        });
    }

    @Override
    public void reset() {
        current = null;
        post(() -> {
            removeCallbacks(hide);
            setVisibility(INVISIBLE);
        });
    }
}
