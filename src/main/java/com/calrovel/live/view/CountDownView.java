/*
 * TextView countdown driven by a CountDownTimer. start() always resets first, so at most one timer
 * runs per view. Each tick writes the remaining whole seconds, and the finish callback writes
 * "0s", clears the timer and notifies the listener. The duration is fixed at construction.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts down whole seconds ("3s", "2s", ...) and reports the end to its listener.
 */
public class CountDownView extends TextView {
    private final int seconds;
    private CountDownTimer timer;
    private OnCountDownFinishListener listener;

    public CountDownView(Context context, AttributeSet attrs) {
        // Views inflated from layouts count down from 3 seconds.
        this(context, attrs, 3);
    }

    /**
     * Subclasses pass their own duration here.
     */
    protected CountDownView(Context context, AttributeSet attrs, int seconds) {
        super(context, attrs);
        this.seconds = seconds;
    }

    public void start() {
        // reset() cancels any running timer, so calling start twice restarts rather than running
        // two counts.
        reset();
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Milliseconds are rounded up to whole seconds. For example, 2995 ms shows "3s"
                // and 1001 ms shows "2s", so the label never drops early.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText("0s");
                // The field is cleared before the listener runs, so a listener that calls start()
                // again is not undone.
                timer = null;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }.start();
    }

    /** Stops a running count without reporting it. */
    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The label is restored to the full duration, for example "3s".
        setText(seconds + "s");
    }

    public void setAddCountDownListener(OnCountDownFinishListener listener) {
        this.listener = listener;
    }

    public interface OnCountDownFinishListener {
        void onFinish();
    }
}
