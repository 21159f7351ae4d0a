/*
 * TextView badge whose setLevel shows the given level string as is, without formatting or lookup.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Badge showing a user's level.
 */
public class RankLevelView extends TextView {

    public RankLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(String level) {
        setText(level);
    }
}
