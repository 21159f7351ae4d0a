/*
 * Shows a privacy page bundled in the app's assets inside a WebView, with a back image that closes
 * the hosting activity. The view is built in onCreateView, which wires the click listener and
 * loads the page before returning. Each lifecycle override wraps its superclass call in NBS
 * session hooks keyed by the class name, so the library can time that phase.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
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

public class UserPrivateFragment extends BaseFragment {
    public NBSTraceUnit traceUnit;
    private ImageView backButton;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle state) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.UserPrivateFragment",
                container);
        View view = layoutInflater.inflate(R.layout.fragment_user_private, container, false);
        // The id checked in onClick must match this view's id, or tapping the image does nothing
        // beyond the base handling.
        backButton = (ImageView)view.findViewById(R.id.iv_user_agreement_back);
        webView = (WebView)view.findViewById(R.id.webView);
        // The fragment itself is the listener, so taps arrive in the onClick override below.
        backButton.setOnClickListener(this);
        // Must run after webView is assigned above, since loadPrivacyPage uses the field directly.
        loadPrivacyPage();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.UserPrivateFragment");
        return view;
    }

    private void loadPrivacyPage(){
        String fileAddress = "file:////android_asset/privateuser.html";
        webView.loadUrl(fileAddress);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        // Only the back image is handled here; any other view id reaches just the superclass
        // handler.
        if (v.getId() == R.id.iv_user_agreement_back) {
            // Finishes the whole activity rather than popping this fragment, so the user leaves
            // the screen that hosts it.
            getActivity().finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle state) {
        // Tracing starts before super.onCreate so the superclass work falls inside the traced
        // span.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(state);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The current visibility is reported before the superclass pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.UserPrivateFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.UserPrivateFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.UserPrivateFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.UserPrivateFragment");
    }
}
