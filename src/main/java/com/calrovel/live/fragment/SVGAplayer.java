/*
 * Plays queued VIP entrance animations one at a time in a single view. A call to enqueue starts
 * playback only when nothing is playing. Each finished or failed animation then pulls the next
 * message until the queue is empty. A generation counter lets stop make pending parse callbacks
 * ignore their results.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Plays VIP entrance effects one after another. Each queued message is the room's VIP-entrance JSON whose
 * "msg" holds the vipLevel; level n plays asset svga/vip_enter_n.svga.
 */
public class SVGAplayer extends Fragment {
    private final LinkedList<String> queue = new LinkedList<>();
    private SVGAImageView imageView;
    private boolean playing;
    /**
     * Captured per play and compared in callbacks; stop increments it so callbacks from before the
     * stop do nothing.
     */
    private int generation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new SVGAImageView(getContext());
        imageView.setVisibility(View.GONE);
        return imageView;
    }

    public void enqueue(String message) {
        queue.add(message);
        if (!playing) {
            playNext();
        }
    }

    private void playNext() {
        String message = queue.poll();
        // Playing ends when the queue is empty, the view is not yet created, or the fragment is
        // detached. A later enqueue then starts playback again.
        playing = message != null && imageView != null && isAdded();
        if (!playing) return;
        String level;
        try {
            // The "msg" value is itself a JSON string, so it is parsed twice:
            // {"msg":"{\"vipLevel\":\"2\"}"} yields "2" and the asset "svga/vip_enter_2.svga". A
            // message that fails to parse is skipped by moving straight to the next one.
            level = new JSONObject(new JSONObject(message).optString("msg")).optString("vipLevel");
        } catch (Exception e) {
            playNext();
            return;
        }
        final int token = generation;
        new SVGAParser(getContext()).parse("svga/vip_enter_" + level + ".svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity entity) {
                if (token != generation) return;
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(new SVGADrawable(entity));
                imageView.setCallback(new SVGACallback() {
                    @Override
                    public void onStep(int frame, double percentage) {
                    }

                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onFinished() {
                        imageView.setVisibility(View.GONE);
                        // Chaining from onFinished is what keeps the queue moving; without it only
                        // the first animation would play.
                        playNext();
                    }

                    @Override
                    public void onRepeat() {
                    }
                });
                imageView.startAnimation();
            }

            @Override
            public void onError() {
                if (token != generation) return;
                playNext();
            }
        });
    }

    public void stop() {
        queue.clear();
        playing = false;
        // Bumping the counter makes in-flight onComplete and onError calls return early, so
        // nothing reappears after a stop.
        generation++;
        if (imageView != null) {
            imageView.stopAnimation(true);
            imageView.setVisibility(View.GONE);
        }
    }
}
