/*
 * Builds a centred image span from a drawable resource or a bitmap. The drawable first gets its
 * intrinsic size as bounds, because the size and position math in CenterAlignImageSpan reads those
 * bounds.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.DynamicDrawableSpan;

/**
 * A badge (drawable resource or bitmap) drawn centred on its line.
 */
public class CustomImageSpan extends CenterAlignImageSpan {
    /**
     * The alignment is handed to ImageSpan, but the inherited getSize and draw compute their own
     * vertical position.
     */
    public static final int ALIGNMENT = DynamicDrawableSpan.ALIGN_BASELINE;
    public static final int ALIGN_DEFAULT = ALIGNMENT;

    public CustomImageSpan(Context context, int resId, int verticalAlignment) {
        super(bounded(ContextCompat.getDrawable(context, resId)), verticalAlignment);
    }

    public CustomImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(bounded(new BitmapDrawable(context.getResources(), bitmap)), verticalAlignment);
    }

    /**
     * Static because it runs on the argument before super receives it. Bounds start at 0,0 so that
     * bounds.right equals the intrinsic width.
     */
    private static Drawable bounded(Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
