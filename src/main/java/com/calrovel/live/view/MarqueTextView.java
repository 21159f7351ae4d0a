/*
 * TextView that scrolls its single line as a marquee forever. Because it reports itself as always
 * focused, scrolling does not depend on real focus.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line text that scrolls as a marquee without needing focus.
 */
public class MarqueTextView extends TextView {

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats without end.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // TextView runs a marquee only while focused, so this constant true keeps it scrolling.
        return true;
    }
}
