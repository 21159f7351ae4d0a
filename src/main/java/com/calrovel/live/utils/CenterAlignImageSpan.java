/*
 * Draws an image span so that its vertical middle sits on the middle of the surrounding text
 * instead of resting on the baseline. getSize reports the drawable's bounds width as the span's
 * advance. When it is given metrics, it also widens the line's ascent and descent so that a tall
 * image is not clipped. draw then moves the canvas to the same centre, computed from the paint's
 * font metrics. Both methods read the drawable's bounds, so the bounds must be set before layout.
 */
package com.calrovel.live.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on its line's text.
 */
public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt font = paint.getFontMetricsInt();
            // Ascent is negative and descent is positive relative to the baseline, so their mean
            // is the text's middle: ascent -30 with descent 10 gives centre -10.
            int centre = (font.ascent + font.descent) / 2;
            // With centre -10, a 40px-high image needs -30 above the baseline. min keeps the
            // font's own ascent when the image is smaller. top is set to the same value so that
            // the line reserves that room.
            fm.ascent = fm.top = Math.min(font.ascent, centre - bounds.height() / 2);
            fm.descent = fm.bottom = Math.max(font.descent, centre + bounds.height() / 2);
        }
        // The advance is bounds.right, which equals the image width when the bounds start at x 0.
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt font = paint.getFontMetricsInt();
        // y is the baseline. Shifting it by the text centre and then up by half the image height
        // puts the image's middle on the text's middle, matching getSize.
        int transY = y + (font.ascent + font.descent) / 2 - drawable.getBounds().height() / 2;
        // save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
