/*
 * Shows the exclusive-identity rules page, with a title bar whose back button closes the hosting
 * activity. onCreateView inflates the layout, caches the bar views and registers this fragment as
 * the back button's click listener. onClick lets BaseFragment handle the click first, then
 * finishes the activity when the id is the back button. The lifecycle overrides follow the same
 * pattern of wrapping each super call in NBS tracing calls.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;

/**
 * Des: 尊享身份规则
 */
public class NobGainRuleFragment extends BaseFragment{

    ImageView backButton;
    TextView titleView;
    RelativeLayout barLayout;
    public NBSTraceUnit nbsTraceUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.NobGainRuleFragment",
                container);
        View v = inflater.inflate(R.layout.fragment_nob_gain_rule, container, false);
        backButton = (ImageView) v.findViewById(R.id.btn_back);
        titleView = (TextView) v.findViewById(R.id.title);
        barLayout = (RelativeLayout) v.findViewById(R.id.layout_bar);
        // Back-button clicks are routed to onClick below; no other view in this layout is given a
        // listener here.
        backButton.setOnClickListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.NobGainRuleFragment");
        return v;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The base class handles the click first, and only then is the back id checked.
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_back:
                // Finishing the host activity closes the whole page, not just this fragment.
                getActivity().finish();
                break;
            default:
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so it also covers the base class setup.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // Visibility at pause time is passed along, so the session records whether the page was on
        // screen.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // The resume begin and end calls bracket super.onResume, so the tracing measures the
        // framework's resume work.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.NobGainRuleFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.NobGainRuleFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.NobGainRuleFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.NobGainRuleFragment");
    }
}
