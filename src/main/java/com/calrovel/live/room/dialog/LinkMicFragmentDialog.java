/*
 * Shows a bottom-aligned, undimmed dialog with a single video link-mic button. Tapping it shows an
 * in-progress tip, swaps the icon and disables the button so it works only once, then calls the
 * listener set through setOnStartLinkMicListener, if one is set.
 */
package com.calrovel.live.room.dialog;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.galmeto.base.dialog.lifecycledialog.BaseDialogFragment;
import com.galmeto.base.dialog.lifecycledialog.gravity.GravityEnum;

public class LinkMicFragmentDialog extends BaseDialogFragment {
    ImageView ivVideoLinkmic;
    TextView tvLinkTip;
    private OnStartLinkMicListener linkMicListener;

    @Override
    public void onStart() {
        super.onStart();
        // Gravity is applied on every start, so the panel stays at the bottom after being shown
        // again.
        applyGravityStyle(GravityEnum.Bottom);
        applyCancelable(true);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0f;
        window.setAttributes(wlp);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.fragment_dialog_linkmic_select;
    }

    @Override
    public void init() {
        ivVideoLinkmic = getView().findViewById(R.id.iv_video_linkmic);
        tvLinkTip = getView().findViewById(R.id.tvLinkTip);

        ivVideoLinkmic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                tvLinkTip.setText("正在连麦中…");
                ivVideoLinkmic.setImageResource(R.drawable.linking_mic);
                // Disabling prevents a second tap from requesting the link again while it is in
                // progress.
                ivVideoLinkmic.setEnabled(false);
                if (null != linkMicListener)
                    linkMicListener.startLinkMic();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Without a listener the button still changes its look, but no link is started.
     */
    public void setOnStartLinkMicListener(OnStartLinkMicListener linkMicListener) {
        this.linkMicListener = linkMicListener;
    }

    public interface OnStartLinkMicListener {
        void startLinkMic();
    }
}
