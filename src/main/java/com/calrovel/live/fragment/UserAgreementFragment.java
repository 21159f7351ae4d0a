/*
 * Shows the user agreement as an HTML page bundled in the app's assets, with a back button that
 * finishes the hosting activity. The page loads once per created view, and the lifecycle overrides
 * only add tracing around the default behaviour.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;

public class UserAgreementFragment extends BaseFragment {
    public NBSTraceUnit traceUnit;
    private ImageView backButton;
    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.UserAgreementFragment", container);
        View view = inflater.inflate(R.layout.fragment_user_agreement, container, false);
        backButton = view.findViewById(R.id.iv_user_agreement_back);
        webView = view.findViewById(R.id.webView);
        backButton.setOnClickListener(this);
        // Loads straight away in onCreateView. The WebView keeps its default settings, so
        // JavaScript in the page stays disabled.
        loadAgreement();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.UserAgreementFragment");
        return view;
    }

    /**
     * The android_asset path points into the APK's assets folder, so lanprotocol.html is read from
     * the app package, not from the network.
     */
    private void loadAgreement(){
        webView.loadUrl("file:////android_asset/lanprotocol.html");
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        super.onClick(view);
        // Only the back icon has this fragment as its listener, and a tap on it closes the whole
        // activity rather than popping the fragment.
        if (view.getId() == R.id.iv_user_agreement_back) {
            getActivity().finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Tracing wraps the default onCreate: the begin call runs before super and the end call after
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.UserAgreementFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.UserAgreementFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.UserAgreementFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.UserAgreementFragment");
    }
}
