/*
 * Animated variant of the progress ring. Each setProgress cancels any running animation and
 * animates from the currently drawn value to the new one over 800 ms, pushing every frame through
 * the parent's setProgress.
 */
package com.calrovel.live.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Percentage ring (0-100) that animates to each new value; release() stops the animation.
 */
public class CustomCircleProgressBar extends CircleProgressBarView {
    private ValueAnimator animator;

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setProgress(int progress) {
        release();
        // The animation starts from the value currently on screen, so an interrupted animation
        // continues smoothly instead of jumping.
        animator = ValueAnimator.ofInt(getProgress(), progress).setDuration(800);
        // super.setProgress bypasses this override. Calling the override here would start a new
        // animator on every frame.
        animator.addUpdateListener(a -> super.setProgress((int) a.getAnimatedValue()));
        animator.start();
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
