/*
 * Plays big-gift scenes one by one from a FIFO queue. The first enqueued gift starts playback.
 * Each scene's AnimatorSet end listener removes the head and starts the next, or hides the layout
 * when the queue is empty. All scenes share the view references from the latest playBigGiftAnim
 * call, and clearAnim cancels through the running field that the listener checks.
 */
package com.calrovel.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovel.live.application.App;
import com.calrovel.live.utils.SVGAPlayUtil;
import com.galmeto.base.bean.GiftAnimationModel;
import com.galmeto.base.bean.GiftModel;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen scene for big gifts, one at a time in arrival order: the gift's SVGA plays and a
 * line naming sender, room and gift slides in, stays three seconds and slides out.
 */
public class NewSceneAnimation {
    private final Context context;
    /**
     * The head of the list is always the scene currently playing. It is removed only when its
     * animation ends.
     */
    private final List<GiftAnimationModel> queue = new ArrayList<>();
    private String hostName;
    private SVGAImageView svgaView;
    private TextView contentText;
    private RelativeLayout sceneLayout;
    /**
     * This is the set whose end listener is allowed to advance the queue, and it is null when
     * nothing plays.
     */
    private AnimatorSet running;

    public NewSceneAnimation(Context context) {
        this.context = context;
    }

    public void playBigGiftAnim(String hostName, SVGAImageView svgaView, TextView contentText, GiftAnimationModel model,
                                RelativeLayout sceneLayout, Context context) {
        // Every call overwrites the shared views and host name, so queued scenes play in the views
        // passed most recently.
        this.hostName = hostName;
        this.svgaView = svgaView;
        this.contentText = contentText;
        this.sceneLayout = sceneLayout;
        queue.add(model);
        // Only a queue that was empty starts playback. Later gifts wait for the current scene's
        // end listener.
        if (queue.size() == 1) {
            playNext();
        }
    }

    private void playNext() {
        GiftAnimationModel model = queue.get(0);
        sceneLayout.setVisibility(View.VISIBLE);
        contentText.setText(model.getUserName() + "在" + hostName + "的房间送出一个" + model.getName());
        // The gift list is searched by name for the first entry with a non-empty SVGA. If none
        // matches, only the text line animates.
        for (GiftModel gift : App.giftModels) {
            if (TextUtils.equals(gift.getName(), model.getName()) && !TextUtils.isEmpty(gift.getSvga())) {
                SVGAPlayUtil.getInstance().play(context, svgaView, gift.getSvga());
                break;
            }
        }
        float width = context.getResources().getDisplayMetrics().widthPixels;
        // The text enters from the right screen edge in 500 ms. The 3000 ms start delay on the
        // exit holds it, then it leaves to the left in 500 ms, about 4 s per scene.
        ObjectAnimator in = ObjectAnimator.ofFloat(contentText, "translationX", width, 0).setDuration(500);
        ObjectAnimator out = ObjectAnimator.ofFloat(contentText, "translationX", 0, -width).setDuration(500);
        out.setStartDelay(3000);
        final AnimatorSet set = new AnimatorSet();
        set.playSequentially(in, out);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() also fires onAnimationEnd. clearAnim nulls running first, so a
                // cancelled set returns here without touching the cleared queue.
                if (running != set) {
                    return;
                }
                running = null;
                queue.remove(0);
                if (queue.isEmpty()) {
                    sceneLayout.setVisibility(View.GONE);
                } else {
                    playNext();
                }
            }
        });
        running = set;
        set.start();
    }

    /** Drops the queue and hides the scene. */
    public void clearAnim() {
        // The queue is cleared before cancelling, so nothing is left to play when the cancel
        // callback fires.
        queue.clear();
        if (running != null) {
            AnimatorSet set = running;
            running = null;
            set.cancel();
        }
        if (sceneLayout != null) {
            sceneLayout.setVisibility(View.GONE);
        }
    }
}
