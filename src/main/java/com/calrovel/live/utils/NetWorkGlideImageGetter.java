package com.calrovel.live.utils;

import android.content.Context;
import android.widget.TextView;

import java.util.Collections;

/**
 * GlideImageGeter for text whose images all come from their sources.
 */
public class NetWorkGlideImageGetter extends GlideImageGeter {

    public NetWorkGlideImageGetter(Context context, TextView textView) {
        super(context, textView, Collections.<String>emptyList());
    }
}
