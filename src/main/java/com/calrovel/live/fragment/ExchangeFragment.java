/*
 * Shows the user's shell balance and a list of shell-to-coin exchange options, and performs an
 * exchange when the list adapter calls back. Replies from HttpAction arrive in a network callback
 * and are posted to fragmentHandler as message 261 (option list) or 265 (exchange result), so
 * doHandler parses and applies them on the handler's thread. The list is requested once from
 * initViews during onCreateView. Each exchange runs adapter, then onExchange, then exchange, then
 * message 265, which updates the balance text, App.cash and the cached user info. Lifecycle
 * overrides wrap the base calls with tracing hooks.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.Shell2coinListAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.Shell2CoinsModel;
import com.calrovel.live.model.Shell2coinListModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's CallBack so that a row's exchange action reaches this fragment through
 * onExchange.
 */
public class ExchangeFragment extends BaseFragment implements Shell2coinListAdapter.CallBack {
    ImageView backButton;
    TextView titleView;
    TextView shellText;
    RelativeLayout barLayout;
    ListView listView;
    public NBSTraceUnit traceUnit;

    /**
     * Holds the options shown in listView: it starts empty in onCreateView, is replaced by the
     * parsed reply in doHandler, and is cleared and set to null in onDestroyView.
     */
    private List<Shell2coinListModel> models;

    private Shell2coinListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.ExchangeFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_exchange, container, false);
        backButton = (ImageView) view.findViewById(R.id.btn_back);
        titleView = (TextView) view.findViewById(R.id.title);
        shellText = (TextView) view.findViewById(R.id.strShell);
        barLayout = (RelativeLayout) view.findViewById(R.id.layout_bar);
        listView = (ListView) view.findViewById(R.id.listView);
        // Created before initViews so that models is non-null before the list reply arrives.
        models = new ArrayList<>();

        // Must run after the findViewById calls, because initViews writes to shellText and
        // backButton.
        initViews();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.ExchangeFragment");
        return view;
    }

    private void initViews() {
        // Fills the balance from the cached user info when the view is created; after that only a
        // successful exchange reply refreshes this text.
        shellText.setText(String.format(getString(R.string.shell_Pearl), UserInfoManager.INSTANCE.getUserInfo().getShell()));
        // The fragment itself is the listener, and onClick tells buttons apart by view id.
        backButton.setOnClickListener(this);
        loadExchangeList();
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                // Message 261 carries the raw list JSON, and the TypeToken keeps the generic
                // element type so that Gson builds Shell2coinListModel items.
                CommonListResult<Shell2coinListModel> listResult = (CommonListResult<Shell2coinListModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(),
                        new TypeToken<CommonListResult<Shell2coinListModel>>() {
                        }.getType());
                if (listResult != null) {
                    if (HttpFunction.isSuccess(listResult.code)) {
                        models = listResult.data;
                        // A new adapter is built on each successful reply and replaces whatever
                        // listView showed before.
                        adapter = new Shell2coinListAdapter(getContext(), R.layout.item_shell2coins, models, this);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // On a failure code the server's message is shown and the current list
                        // stays as it was.
                        ToastUtils.show(getContext(), listResult.message);
                    }
                }
                break;
            case 265:
                CommonParseModel<Shell2CoinsModel> parseModel = (CommonParseModel<Shell2CoinsModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(),
                        new TypeToken<CommonParseModel<Shell2CoinsModel>>() {
                        }.getType());
                if (parseModel != null) {
                    if (HttpFunction.isSuccess(parseModel.code)) {
                        // The new balances come from the server, so local values are overwritten
                        // rather than computed; for example, a reply with shell 40 shows 40
                        // whatever was displayed before.
                        App.cash = String.valueOf(parseModel.data.getCash());
                        shellText.setText(String.format(getString(R.string.shell_Pearl), parseModel.data.getShell()));
                        ToastUtils.show(getContext(), getString(R.string.tips_seccessful_exchange));
                        // Keeps the cached user info in step, so that initViews shows the new
                        // shell count the next time the view is created.
                        UserInfoManager.INSTANCE.getUserInfo().setCoin(parseModel.data.getCoin());
                        UserInfoManager.INSTANCE.getUserInfo().setShell(parseModel.data.getShell());
                    } else {
                        ToastUtils.show(getContext(), parseModel.message);
                    }
                }
                break;
        }
    }

    private void loadExchangeList() {
        // The callback does not touch views. It posts the raw response as message 261, and a null
        // response or a missing handler drops the reply without notice.
        HttpAction.getInstance().getShell2coinList(AppConfig.SHELL2COIN_LIST_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (response != null) {
                    if (fragmentHandler != null) {
                        fragmentHandler.obtainMessage(261, response).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Sends the chosen shell amount as a string, and the reply is routed back as message 265.
     */
    public void exchange(String shell) {
        HttpAction.getInstance().exchangeShell2Coins(AppConfig.SHELL2COINS_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), shell, new HttpBusinessCallback() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (response != null) {
                    if (fragmentHandler != null) {
                        fragmentHandler.obtainMessage(265, response).sendToTarget();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        // Only the back button is handled, and it finishes the whole host activity rather than
        // just this fragment.
        if (v.getId() == R.id.btn_back) {
            getActivity().finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the list when the view is destroyed; onCreateView makes a new empty one, so a
        // recreated view shows nothing until the next reply.
        if (models != null) {
            models.clear();
            models = null;
        }
    }

    /**
     * Called by the adapter when a row's exchange action is used, and forwards the amount
     * unchanged.
     */
    @Override
    public void onExchange(String shell) {
        exchange(shell);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing hooks bracket each lifecycle super call so that the time between the begin and
        // end calls is recorded.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.ExchangeFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.ExchangeFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.ExchangeFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.ExchangeFragment");
    }
}
