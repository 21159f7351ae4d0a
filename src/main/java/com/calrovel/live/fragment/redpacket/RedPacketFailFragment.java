/*
 * Shows the dialog for a red packet that could not be opened, built from a layout with a close
 * icon and a record link. The red packet id comes in through the arguments bundle set by
 * newInstance and is read back in onCreate, so the framework keeps it when it recreates the
 * fragment. Tapping the record link opens the record dialog for the same id on top of this one,
 * while the close icon dismisses this dialog. Each lifecycle method is wrapped in NBS
 * instrumentation calls that open and close a trace or session around the framework work.
 */
package com.calrovel.live.fragment.redpacket;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;

public class RedPacketFailFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string.
     */
    private static final String RED_ID_KEY = "red_id";
    ImageView closeButton;
    TextView recordButton;
    private String redId;

    public RedPacketFailFragment() {
    }

    /**
     * Use this instead of the empty constructor so redId is set; a null id is stored as is and
     * later passed on to the record dialog.
     */
    public static RedPacketFailFragment newInstance(String redId) {
        RedPacketFailFragment fragment = new RedPacketFailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(RED_ID_KEY, redId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Applies the translucent, title-less style; setStyle has to run before the dialog is
        // created to take effect.
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
        Bundle bundle = getArguments();
        // Without arguments, as when the fragment is built through the bare constructor, redId
        // stays null.
        if (bundle != null) {
            redId = bundle.getString(RED_ID_KEY);
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.redpacket.RedPacketFailFragment", container);
        View view = inflater.inflate(R.layout.fragment_red_packet_fail, container, false);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        recordButton = (TextView) view.findViewById(R.id.iv_packet_record);
        closeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.redpacket.RedPacketFailFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.iv_close) {//关闭弹框
            dismiss();
        } else if (id == R.id.iv_packet_record) {
            // This dialog is not dismissed, so the record list opens above it and closing the list
            // returns here.
            RedPacketGetRecordFragment redPacketGetRecordFragment =
                    RedPacketGetRecordFragment.newInstance(redId);
            redPacketGetRecordFragment.show(getFragmentManager(), "dialog");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.redpacket.RedPacketFailFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.redpacket.RedPacketFailFragment");
    }



    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.redpacket.RedPacketFailFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.redpacket.RedPacketFailFragment");
    }
}
