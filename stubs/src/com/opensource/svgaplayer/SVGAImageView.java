// Stand-in for SVGAPlayer's SVGAImageView: no renderer; a started animation finishes at once and reports onFinished() to its callback.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private final Runnable finish = () -> {
        if (callback != null) {
            callback.onFinished();
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Starts the animation; with no frames to show it ends on the next main-loop turn. */
    public void startAnimation() {
        main.removeCallbacks(finish);
        main.post(finish);
    }

    /** Stops the animation, clearing the drawable when clear is true. */
    public void stopAnimation(boolean clear) {
        main.removeCallbacks(finish);
        if (clear) {
            setImageDrawable(null);
        }
    }

    /** Stops the animation and keeps the drawable. */
    public void stopAnimation() {
        stopAnimation(false);
    }
}
