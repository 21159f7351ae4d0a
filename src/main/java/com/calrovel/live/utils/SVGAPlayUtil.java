/*
 * Plays SVGA animations into a caller-supplied SVGAImageView through one process-wide instance.
 * That instance holds a lazily built SVGAParser and the view currently in use. Each play variant
 * creates the parser if it is missing, records the view, clears the view's animation and parses
 * the source asynchronously. The completion handler then builds an SVGADrawable, starts it and
 * attaches a callback. The shared svgaCallback forwards frame steps to the optional SSVAGCallback,
 * stops playback at the first repeat and hides the view on finish. stop() ends playback and drops
 * both the view and the parser, so the next play call rebuilds the parser from its own context.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;

public class SVGAPlayUtil {

    /**
     * Progress listener: onStart fires once a parse has completed and the animation has started,
     * and onStep relays every frame; after the animation finishes it receives frame 1000 with
     * percentage 0.
     */
    public interface SSVAGCallback {
        void onStart();

        void onStep(int frame, double percentage);
    }

    public interface SSvgaCallback {

        void onStart();

        void onFinished();

        void onPause();
    }

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static SVGAPlayUtil instance;

    /**
     * Built on the first play from that call's context and set back to null by stop(); every later
     * play reuses it until then.
     */
    private SVGAParser svgaParser;
    /**
     * The view from the most recent play call. Completion handlers read this field instead of
     * their own argument, so a later play redirects a pending result to the newer view, and stop()
     * makes it be dropped.
     */
    private SVGAImageView svgaImageView;

    /**
     * Stays set across plays; svgaCallback reads it, and so do the completion handlers of play and
     * playWithDynamicEntity.
     */
    private SSVAGCallback progressCallback;

    public void setProgressCallback(SSVAGCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check keeps two
     * threads that both passed the outer check from each building an instance.
     */
    public static SVGAPlayUtil getInstance() {
        if (instance == null) {
            synchronized (SVGAPlayUtil.class) {
                if (instance == null) {
                    instance = new SVGAPlayUtil();
                }
            }
        }
        return instance;
    }

    private SVGAPlayUtil() {
    }

    /**
     * Works like play, but binds dynamicEntity to the drawable so its replacements are drawn into
     * the animation. Exceptions thrown synchronously by parse are caught here. Unlike play, it
     * does not make the view visible.
     */
    private void playWithDynamicEntity(Context context, SVGAImageView svgaImageView, String name, SVGADynamicEntity dynamicEntity) {
        if (svgaParser == null) {
            svgaParser = new SVGAParser(context);
        }
        this.svgaImageView = svgaImageView;
        this.svgaImageView.clearAnimation();
        try {
            svgaParser.parse(name, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    // A null view means stop() ran before parsing finished, so the parsed result
                    // is discarded.
                    if (SVGAPlayUtil.this.svgaImageView == null) {
                        return;
                    }
                    SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                    SVGAPlayUtil.this.svgaImageView.setImageDrawable(drawable);
                    SVGAPlayUtil.this.svgaImageView.startAnimation();
                    // Attaching svgaCallback ties frame progress, repeat and finish handling to
                    // this class's fields and to progressCallback.
                    SVGAPlayUtil.this.svgaImageView.setCallback(svgaCallback);
                    if (progressCallback != null){
                        progressCallback.onStart();
                    }
                }

                @Override
                public void onError() {
                    DebugLogs.error("---SVGA--onError>");
                }
            });
        } catch (Exception e) {
            System.out.print(true);
        }
    }

    /**
     * Plays the animation at path, makes the view visible and reports the start through
     * progressCallback; parse errors are ignored.
     */
    public void play(Context context, SVGAImageView svgaImageView, String path) {
        if (svgaParser == null) {
            svgaParser = new SVGAParser(context);
        }
        this.svgaImageView = svgaImageView;
        this.svgaImageView.clearAnimation();
        svgaParser.parse(path, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                if (SVGAPlayUtil.this.svgaImageView == null) {
                    return;
                }
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                SVGAPlayUtil.this.svgaImageView.setVisibility(View.VISIBLE);
                SVGAPlayUtil.this.svgaImageView.setImageDrawable(drawable);
                SVGAPlayUtil.this.svgaImageView.startAnimation();
                SVGAPlayUtil.this.svgaImageView.setCallback(svgaCallback);
                if (progressCallback != null){
                    progressCallback.onStart();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Attaches the caller's SVGACallback in place of svgaCallback. progressCallback therefore gets
     * no start or steps, and this class does not stop the view on repeat or hide it on finish.
     */
    public void playWithCallback(Context context, SVGAImageView svgaImageView, String path, final SVGACallback callback) {
        if (svgaParser == null) {
            svgaParser = new SVGAParser(context);
        }
        this.svgaImageView = svgaImageView;
        this.svgaImageView.clearAnimation();
        svgaParser.parse(path, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                if (SVGAPlayUtil.this.svgaImageView == null) {
                    return;
                }
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                SVGAPlayUtil.this.svgaImageView.setVisibility(View.VISIBLE);
                SVGAPlayUtil.this.svgaImageView.setImageDrawable(drawable);
                SVGAPlayUtil.this.svgaImageView.startAnimation();
                SVGAPlayUtil.this.svgaImageView.setCallback(callback);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Does nothing unless a view is held. Also dropping the parser makes the next play create a
     * new one from its own context.
     */
    public void stop() {
        if (svgaImageView != null) {
            svgaImageView.stopAnimation(true);
            svgaImageView = null;
            svgaParser = null;
        }
    }

    /**
     * Parses name as a URL and fills the dynamic text slots "ID" and "name" with the given strings
     * before starting. IDColor and nameColor are hex digits without the leading '#', so "FF0000"
     * is passed to Color.parseColor as "#FF0000".
     */
    public void playWithTexts(Context context, SVGAImageView svgaImageView, String name, final String ID, final String nName, final String IDColor, final String nameColor) {
        URL url = null;

        try {
            url = new URL(name);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (svgaParser == null) {
            svgaParser = new SVGAParser(context);
        }
        this.svgaImageView = svgaImageView;
        this.svgaImageView.clearAnimation();
        svgaParser.parse(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                if (SVGAPlayUtil.this.svgaImageView == null) {
                    return;
                }
                SVGADynamicEntity entity = new SVGADynamicEntity();
                final SVGADrawable drawable = new SVGADrawable(videoItem, entity);
                TextPaint textPaint = new TextPaint();
                // Sizes are in raw pixels: 20 for the ID text and 22 for the name text.
                textPaint.setTextSize(20);
                textPaint.setColor(Color.parseColor("#" + IDColor));
                textPaint.setFakeBoldText(true);

                TextPaint textPaint2 = new TextPaint();
                textPaint2.setTextSize(22);
                textPaint2.setColor(Color.parseColor("#" + nameColor));
                textPaint2.setFakeBoldText(true);
                // The last argument is the image key in the SVGA file whose slot receives this
                // text.
                entity.setDynamicText(ID, textPaint, "ID");
                entity.setDynamicText(nName, textPaint2, "name");
                SVGAPlayUtil.this.svgaImageView.setVisibility(View.VISIBLE);
                SVGAPlayUtil.this.svgaImageView.setImageDrawable(drawable);
                SVGAPlayUtil.this.svgaImageView.startAnimation();
                SVGAPlayUtil.this.svgaImageView.setCallback(svgaCallback);
            }

            @Override
            public void onError() {
            }
        });

    }

    /**
     * Shared by play, playWithDynamicEntity and playWithTexts. It reads the fields when each event
     * arrives, so it always acts on the current view and progress listener.
     */
    private SVGACallback svgaCallback = new SVGACallback() {
        @Override
        public void onStep(int frame, double percentage) {
            if (progressCallback != null) {
                progressCallback.onStep(frame, percentage);
            }
        }

        @Override
        public void onRepeat() {
            if (SVGAPlayUtil.this.svgaImageView != null) {
                SVGAPlayUtil.this.svgaImageView.stopAnimation();
            }
        }

        @Override
        public void onFinished() {
            if (SVGAPlayUtil.this.svgaImageView != null) {
                SVGAPlayUtil.this.svgaImageView.clearAnimation();
                SVGAPlayUtil.this.svgaImageView.setVisibility(View.GONE);
            }
            if (progressCallback != null) {
                progressCallback.onStep(1000, 0);
            }
        }

        @Override
        public void onPause() {

        }
    };
}
