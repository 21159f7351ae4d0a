/*
 * Custom View that draws a ring of fixed stroke width. A translucent full circle is the track, and
 * over it a coloured arc grows with progress. setMax and setProgress store their value and
 * invalidate, so onDraw recomputes the arc from the current pair.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.calrovel.live.R;

/**
 * Ring that fills clockwise from the top in proportion to progress / max.
 */
public class CircleProgressBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int ringColor;
    private int max = 100;
    private int progress;

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp converted to pixels, so the ring keeps the same physical thickness on
        // any screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ringColor = ContextCompat.getColor(context, R.color.color_FE214D);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke because a stroke is centred on the path. Without
        // the inset, the outer half of the ring would be clipped at the view's edges.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        // When max is zero or negative the coloured arc is skipped, which also keeps the division
        // below from dividing by zero.
        if (max > 0) {
            paint.setColor(ringColor);
            // The arc starts at -90 degrees (the top) and sweeps clockwise. Progress is clamped to
            // max, so for example 25 of 100 gives 90 degrees, and 150 of 100 still draws a full
            // 360.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
        }
    }
}
