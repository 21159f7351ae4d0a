/*
 * Shows the user's earnings and offers withdraw and exchange actions. Every onResume requests
 * capital data again; the callback posts the raw JSON as message 261 to the inherited
 * fragmentHandler. doHandler parses it into CommonParseModel<MyCapitalModel>, fills the balance
 * texts and stores cash in App.cash. It keeps the pub-agent flag and copies coin and shell into
 * the cached user info. Clicks arrive in onClick, where the confirm action depends on the flag
 * from the last response.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.galmeto.base.bean.MyCapitalModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

public class MyProfitFragment extends BaseFragment {

    ImageView ivBack;
    TextView tvTitle;
    RelativeLayout layoutBar;
    TextView tvShell;
    TextView tvCoinsToday;
    TextView tvCoins;
    Button btnConfirm;
    Button btnExchange;

    public NBSTraceUnit _nbs_trace;
    /**
     * False until a successful response sets it, so confirm taps before that open the withdrawal
     * screen.
     */
    private boolean isPubAgent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.MyProfitFragment",container);
        View view = inflater.inflate(R.layout.fragment_profit, container, false);

        // Views are bound first because initView attaches listeners and layout params to them.
        this.ivBack = (ImageView) view.findViewById(R.id.btn_back);
        this.tvTitle = (TextView) view.findViewById(R.id.title);
        this.layoutBar = (RelativeLayout) view.findViewById(R.id.layout_bar);
        this.tvShell = (TextView) view.findViewById(R.id.strShell);
        this.tvCoinsToday = (TextView) view.findViewById(R.id.strCoins_today);
        this.tvCoins = (TextView) view.findViewById(R.id.strCoins);
        this.btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        this.btnExchange = (Button) view.findViewById(R.id.btnExchange);

        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.MyProfitFragment");
        return view;
    }

    private void initView(View view) {
        // The fragment itself is the listener, so these clicks reach the onClick override below.
        ivBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnExchange.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= 21) {
            // New params replace the bar's existing ones, keeping only full width and wrap height
            // plus a top margin of App.statusBarHeight, so the bar sits below the status bar.
            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p1.setMargins(0, App.statusBarHeight, 0, 0);
            layoutBar.setLayoutParams(p1);
        }
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        if (msg.what == 261) {
            // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
            // MyCapitalModel for the data field.
            CommonParseModel<MyCapitalModel> parseModel = (CommonParseModel<MyCapitalModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<MyCapitalModel>>() {
            }.getType());
            // The response can arrive after the fragment is detached; isAdded guards the getString
            // and getContext calls below.
            if (parseModel != null && isAdded()) {
                if (HttpFunction.isSuccess(parseModel.code)) {
                    // App.cash is application-wide state, stored as text.
                    App.cash = String.valueOf(parseModel.data.getCash());
                    isPubAgent = parseModel.data.isPub_agent();
                    tvShell.setText(Utility.formatCoins(parseModel.data.getShell()));
                    // getTodayCash and getCashout must hold whole-number text for Long.parseLong;
                    // the shell_rmb format receives the parsed long.
                    tvCoinsToday.setText(String.format(getString(R.string.shell_rmb),Long.parseLong(parseModel.data.getTodayCash())));
                    tvCoins.setText(String.format(getString(R.string.shell_rmb), Long.parseLong(parseModel.data.getCashout())));
                    // The cached user is updated only if one is loaded, keeping coin and shell in
                    // step with this response.
                    if (UserInfoManager.INSTANCE.getUserInfo()!=null) {
                        UserInfoManager.INSTANCE.getUserInfo().setCoin(parseModel.data.getCoin());
                        UserInfoManager.INSTANCE.getUserInfo().setShell(parseModel.data.getShell());
                    }

                } else {
                    // A non-success code shows the server's message as a toast and leaves the
                    // texts unchanged.
                    ToastUtils.show(getContext(), parseModel.message);
                }
            }

        }
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        Intent i = null;
        switch (v.getId()) {
            case R.id.btnConfirm:
                // Uses the flag from the most recent successful response.
                if (isPubAgent){
                    CommDialog dialog = new CommDialog();
                    // Both dialog buttons only close it, so this branch never opens the withdrawal
                    // screen.
                    dialog.CommDialog(getActivity(), "提示", "您所在公会为对公公会，您的直播收入将在每月1号自动结算至公会对公账户，具体结算情况和结算方式请联系公会长了解", false, R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                        @Override
                        public void onCancel() {
                            dialog.cancelDialog();
                        }

                        @Override
                        public void onOK() {
                            dialog.cancelDialog();
                        }
                    });
                }else {
                    i = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                    // The target screen is chosen by the name passed under the FRAGMENTNAME extra.
                    i.putExtra("FRAGMENTNAME", "WithdrawalsFragment");
                    startActivity(i);
                }
                break;
            case R.id.btnExchange:
                i = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                i.putExtra("FRAGMENTNAME", "ExchangeFragment");
                startActivity(i);
                break;
            case R.id.btn_back:
                // Finishes the whole host activity.
                getActivity().finish();
                break;
        }
        // Pairs with the enter call at the top; every case falls through to it.
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.MyProfitFragment");
        super.onResume();
        // Reloading on every resume refreshes the balances when the user returns, for example
        // after a withdrawal or exchange screen closes.
        loadCapital();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.MyProfitFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Same request pattern as the level screen: the response is only forwarded to the handler, and
     * parsing happens in doHandler.
     */
    private void loadCapital(){
        HttpAction.getInstance().getMyCapital(AppConfig.MY_CAPITAL_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // With no handler, the response is dropped and the previous values stay on screen.
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(261, s).sendToTarget();

                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The current visibility is reported before the superclass pause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.MyProfitFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.MyProfitFragment");
    }
}
