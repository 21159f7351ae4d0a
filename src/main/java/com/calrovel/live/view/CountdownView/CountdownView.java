/*
 * Red packet countdown that survives list recycling. start() records an absolute end time on the
 * monotonic clock and runs a one-second CountDownTimer that formats mm:ss. Detaching cancels the
 * timer and marks it paused, and reattaching restarts it with the time still left. On finish, the
 * shared CountdownTime.callback runs.
 */
package com.calrovel.live.view.CountdownView;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left on a red packet as mm:ss and runs CountdownTime.callback when it ends.
 */
public class CountdownView extends TextView {
    private CountDownTimer timer;
    private long endAt;
    /**
     * This is kept only so a resumed count passes the same packet id back into start().
     */
    private String currentPacketId;
    private boolean paused;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Restarts the count for a row; rows are rebound, so any earlier count is dropped. */
    public void start(Long seconds, String packetId) {
        if (timer != null) {
            timer.cancel();
        }
        currentPacketId = packetId;
        paused = false;
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the end
        // time stays valid while the view is detached.
        endAt = SystemClock.elapsedRealtime() + seconds * 1000L;
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Milliseconds are rounded up to seconds. For example, 65000 ms gives 65, which
                // shows "01:05".
                long left = (millisUntilFinished + 999) / 1000;
                // Locale.US keeps ASCII digits whatever the device language is.
                setText(String.format(Locale.US, "%02d:%02d", left / 60, left % 60));
            }

            @Override
            public void onFinish() {
                setText("00:00");
                timer = null;
                if (CountdownTime.callback != null) {
                    CountdownTime.callback.run();
                }
            }
        }.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (paused) {
            // The remaining time is clamped at zero. For example, if the count had 10 s left and
            // the view comes back 4 s later, start(6) runs. If it comes back after the end,
            // start(0) finishes right away and runs the callback.
            long left = Math.max(0L, endAt - SystemClock.elapsedRealtime());
            start((left + 999) / 1000, currentPacketId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            // paused is set only when a timer was still running, so a count that already finished
            // is not restarted on reattach.
            paused = true;
        }
        super.onDetachedFromWindow();
    }
}
