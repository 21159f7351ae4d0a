/*
 * Shows a full-screen page with a back button and a recharge button. onCreateView first styles the
 * status bar according to the API level, then inflates the layout, looks up the views and
 * registers this fragment as the click listener for both buttons. onClick either finishes the host
 * activity or opens a web page for recharging, passing the current user id in the URL. Each
 * lifecycle method brackets its superclass call with tracing session calls, so the order of calls
 * in each one matters.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.WebTransportModel;
import com.galmeto.base.helper.UserInfoManager;

/**
 * 我的潜力股页面
 */

public class PotentialStocks extends BaseFragment{

    RelativeLayout barLayout;
    TextView titleView;
    ImageView rechargeView, backButton;
    public NBSTraceUnit traceUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.PotentialStocks",
                container);
        // On Lollipop and above, content is laid out behind the status bar and the bar is painted
        // black. On API 19 and 20 only the translucent status flag is available, so it is OR-ed
        // into the existing window flags to keep any flags already set.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){//5.0及以上
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(),R.color.black));
        }else if (Build.VERSION.SDK_INT >= 19){
            WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }

        // The layout is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_potential_stocks, container, false);

        rechargeView = (ImageView) view.findViewById(R.id.tvToRecharge);
        backButton = (ImageView) view.findViewById(R.id.btn_back);
        titleView = (TextView) view.findViewById(R.id.title);
        barLayout = (RelativeLayout) view.findViewById(R.id.layout_bar);

        // This call must come after the findViewById lookups, because it dereferences rechargeView
        // and backButton.
        setListeners();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.PotentialStocks");
        return view;
    }

    /**
     * Passing this compiles only because BaseFragment implements View.OnClickListener, so both
     * clicks end up in the onClick override below.
     */
    private void setListeners() {
      rechargeView.setOnClickListener(this);
      backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The base class handling runs for every click before the id switch below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
            case R.id.tvToRecharge:
                // The model is handed to WebActivity as a Serializable extra under the key
                // "msgBanner", so the receiving side must read that same key. For example, a base
                // URL followed by a user id of 42 gives base + "?uid=42".
                WebTransportModel model = new WebTransportModel();
                // The uid is appended as the only query parameter, so AppConfig.rechargeUrl must not already
                // carry a query string.
                model.url = AppConfig.rechargeUrl + "?uid="+ UserInfoManager.INSTANCE.getUserIdtoString();
                model.title = "充值";
                model.agentId = "";
                if (!model.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        // Every case ends with break, so this exit call is always reached and stays paired with
        // the enter call above.
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing is started before super.onCreate so that the superclass work falls inside the
        // traced span.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.PotentialStocks");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.PotentialStocks");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.PotentialStocks");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.PotentialStocks");
    }
}
