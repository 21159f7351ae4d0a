/*
 * Shows a sign-in success panel that scales in from its center, with the coin reward in its text,
 * and adds the reward to the cached user's coin balance. The confirm button runs the reverse
 * scale-out and hides the panel. setGone hides it at once, without any animation.
 */
package com.calrovel.live.room.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.galmeto.base.helper.UserInfoManager;

/**
 * 签到
 */

public class SignView extends RelativeLayout implements View.OnClickListener {

    protected Context context;
    private LinearLayout llSignSucc;
    private ScaleAnimation scaleAnimation;
    private TextView tvSignSuccInfo;
    private Button tvSignSuccComfirm;

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Added before the children are looked up; the lookups search the inflated view, so either
        // order works.
        View view = View.inflate(getContext(), R.layout.sign_succ_layout, null);
        addView(view);
        tvSignSuccInfo = view.findViewById(R.id.tv_sign_succ_info);
        tvSignSuccComfirm = view.findViewById(R.id.tv_sign_succ_comfirm);
        llSignSucc = view.findViewById(R.id.ll_sign_succ);
        tvSignSuccComfirm.setOnClickListener(this);
    }

    /**
     * 签到成功
     */
    public void signSucc(String coinNumber) {
        // The panel animation starts before the balance update, so the panel shows even if the
        // balance strings fail to parse.
        loadSignAnim(coinNumber);
        String realCoinNum = UserInfoManager.INSTANCE.getUserInfo().getCoin();
        long cn = 0;
        try {
            // For a balance of "120" and a reward of "10", the stored coin becomes "130".
            cn = Long.parseLong(realCoinNum) + Long.parseLong(coinNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // If either string is not a whole number, cn stays 0, so the stored coin is then set to
        // "0".
        UserInfoManager.INSTANCE.getUserInfo().setCoin(String.valueOf(cn));
    }

    /**
     * 加载签到成功动画
     */
    private void loadSignAnim(String coinNumber) {
        llSignSucc.setVisibility(VISIBLE);
        tvSignSuccInfo.setText(String.format("获得%s金币", coinNumber));
        // Pivots at 0.5 relative to itself, so the panel grows from its center, from zero to full
        // size.
        scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        llSignSucc.startAnimation(scaleAnimation);
    }

    /**
     * 关闭签到成功动画
     */
    private void cancelSignAnim() {
        scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        llSignSucc.startAnimation(scaleAnimation);
        // Visibility becomes GONE right after the 500 ms shrink is started, not when it ends.
        llSignSucc.setVisibility(GONE);
    }

    public void setGone() {
        if (llSignSucc.getVisibility() == VISIBLE) {
            llSignSucc.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        cancelSignAnim();
        NBSActionInstrumentation.onClickEventExit();
    }
}
