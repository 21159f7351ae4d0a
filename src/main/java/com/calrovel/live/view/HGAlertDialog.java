/*
 * A themed modal Dialog that inflates a caller-chosen layout holding exit and relogin image
 * buttons. Each click reports to a Callback and then dismisses the dialog. onCreate sets the
 * content and caches its root view. onStart animates that view in, onTouchEvent tests outside taps
 * against it, and the exit-animation listener posts dismissal on it. A HandleViewEvent set before
 * the first show receives that root view once it exists, so callers can fill in the layout.
 */
package com.calrovel.live.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;

/**
 * 生放下线提示框
 */
public class HGAlertDialog extends Dialog {
    /**
     * Root content view, null until onCreate runs; every other member that touches it depends on
     * that order.
     */
    private View contentView;
    private Callback callback;
    private int layoutId;
    private AnimationSet enterAnimation;
    private AnimationSet exitAnimation;
    /**
     * Copies of the flags also passed to the base class, read by onTouchEvent to decide whether an
     * outside tap dismisses.
     */
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    private HandleViewEvent viewEventHandler;

    public HGAlertDialog(Context context, int layoutId, boolean cancelable,
                         boolean canceledOnTouchOutside, Callback callback)
    {
        super(context, R.style.alert_dialog);
        this.callback = callback;
        this.layoutId = layoutId;
        this.cancelable = cancelable;
        setCancelable(cancelable);
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.setCanceledOnTouchOutside(canceledOnTouchOutside);

        enterAnimation = (AnimationSet)AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        exitAnimation = (AnimationSet)AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);

        // When the exit animation ends, dismissal is posted to the content view's message queue
        // instead of being called inside the animation callback.
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        HGAlertDialog.this.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog routes here only the touches that no view consumed. A release outside the content
        // root closes the dialog when both flags are set, and returning true consumes every event
        // either way.
        if (canceledOnTouchOutside && cancelable &&
                event.getAction() == MotionEvent.ACTION_UP) {
            if (!isInsideHitRect(contentView, event)) {
                dismiss();
            }
        }
        return true;
    }


    /**
     * Inclusive bounds test of the event's x and y against the view's hit rectangle, which is
     * expressed in its parent's coordinates.
     */
    private boolean isInsideHitRect(View view, MotionEvent event) {
        Rect hitRect = new Rect();
        view.getHitRect(hitRect);
        return event.getX() >= hitRect.left && event.getX() <= hitRect.right &&
                event.getY() >= hitRect.top && event.getY() <= hitRect.bottom;
    }

    private boolean isInsideScreenBounds(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int startx = location[0];
        int starty = location[1];
        return !(event.getX() < startx) && !(event.getX() > (startx + view.getWidth())) &&
                !(event.getY() < starty) && !(event.getY() > (starty + view.getHeight()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(layoutId);

        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The handler is only called here, so it must be set before the dialog is first created.
        if (this.viewEventHandler != null) {
            viewEventHandler.onContentReady(contentView);
        }
        // The layout must contain btnExit and btnRelogin views; if either is missing, setting its
        // listener throws.
        ImageView exit = (ImageView)contentView.findViewById(R.id.btnExit);
        ImageView relogin = (ImageView)contentView.findViewById(R.id.btnRelogin);

        // 退出
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The callback runs before dismissal; with a null callback the button just closes
                // the dialog.
                if (callback != null) {
                    callback.onExit();
                }
                HGAlertDialog.this.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 重连
        relogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (callback != null) {
                    callback.onRelogin();
                }
                HGAlertDialog.this.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setViewEventHandler(HandleViewEvent viewEventHandler) {
        this.viewEventHandler = viewEventHandler;
    }

    @Override
    protected void onStart() {
        // Runs after onCreate, so contentView is set, and the enter animation plays on every
        // start.
        contentView.startAnimation(enterAnimation);
    }

    public interface Callback {
        // 退出
        public void onExit();

        // 重连
        public void onRelogin();
    }

    public interface HandleViewEvent {
        public void onContentReady(View contentView);
    }
}
