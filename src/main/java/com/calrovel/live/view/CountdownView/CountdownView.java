package com.calrovel.live.view.CountdownView;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left on a red packet as mm:ss and runs CountdownTime.callback when it ends.
 */
public class CountdownView extends TextView {
    private CountDownTimer timer;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Restarts the count for a row; rows are rebound, so any earlier count is dropped. */
    public void start(Long seconds, String packetId) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long left = (millisUntilFinished + 999) / 1000;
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
}
