/*
 * Shows a bottom-anchored dialog offering a video or audio link-mic and reports the choice through
 * a LinkmicSelectListener set by the caller. onCreate applies a translucent no-title style, and
 * onCreateView resets the tip and video button to the idle state. onStart stretches the dialog
 * window to full width at the bottom of the screen. A video click calls onSelect(0) and switches
 * the dialog to a disabled in-progress state; an audio click calls onSelect(1) without changing
 * the view.
 */
package com.calrovel.live.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;

public class LinkMicSelectFragmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the user's choice: type 0 comes from the video button, 1 from the audio button.
     */
    public interface LinkmicSelectListener {
        void onSelect(int type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // This must run in onCreate, before the dialog is created, for the style to take effect.
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calrovel.live.fragment.LinkMicSelectFragmentDialog", container);
        View view = inflater.inflate(R.layout.fragment_dialog_linkmic_select, container, false);
        videoButton = view.findViewById(R.id.iv_video_linkmic);
        audioButton = view.findViewById(R.id.iv_audio_linkmic);
        tipView = view.findViewById(R.id.tvLinkTip);

        // Each view creation starts from the idle state, so a recreated view re-enables the video
        // button even after an earlier click disabled it.
        tipView.setText("点击按钮向主播发起连麦");
        videoButton.setImageResource(R.drawable.btn_link_mic);
        videoButton.setEnabled(true);
        bindClickListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calrovel.live.fragment.LinkMicSelectFragmentDialog");
        return view;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.LinkMicSelectFragmentDialog");
        super.onStart();
        // The dialog exists by onStart, so its window can be positioned here: BOTTOM gravity plus
        // MATCH_PARENT width makes it a full-width bottom panel.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.LinkMicSelectFragmentDialog");
    }

    private void bindClickListeners() {
        // rootView gets the listener only when it is set, and its clicks fall to the default case
        // and do nothing.
        if (rootView != null) {
            rootView.setOnClickListener(this);
        }
        videoButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        switch (v.getId()) {
            case R.id.iv_video_linkmic:
                // Without a listener nothing happens; the UI switches to the linking state only
                // after onSelect(0) has been delivered.
                if (linkMicListener != null) {
                    linkMicListener.onSelect(0);
                    tipView.setText("正在连麦中…");
                    videoButton.setImageResource(R.drawable.linking_mic);
                    // Disabling the button stops repeat requests while the tip shows the
                    // in-progress text.
                    videoButton.setEnabled(false);
                }
                break;
            case R.id.iv_audio_linkmic:
                if (linkMicListener != null) {
                    linkMicListener.onSelect(1);
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Must be called before the user taps a button, because clicks made earlier are ignored.
     */
    public void setListener(LinkmicSelectListener listener) {
        this.linkMicListener = listener;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.LinkMicSelectFragmentDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calrovel.live.fragment.LinkMicSelectFragmentDialog");
    }

    private LinkmicSelectListener linkMicListener;
    View rootView;
    ImageView videoButton;
    ImageView audioButton;
    TextView tipView;
    public NBSTraceUnit traceUnit;
}
