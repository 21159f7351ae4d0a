package com.calrovel.live.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Countdown while a PK request waits for an answer: 60 seconds, like the PK matching timer.
 */
public class PKCountDownView extends CountDownView {

    public PKCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs, 60);
    }
}
