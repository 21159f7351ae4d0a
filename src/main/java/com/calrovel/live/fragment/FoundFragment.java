/*
 * Shows a one-shot list of FoundModel items fetched for the logged-in user, with a back button
 * that closes the host activity. onCreateView binds the views, then setupViews creates foundList
 * and hands that same list to FoundAdapter, and then loadFoundList requests the data. The network
 * callback appends into foundList and posts message 261 to fragmentHandler, whose doHandler
 * refreshes the adapter. Because the adapter and the callback share one list instance, setupViews
 * must run before loadFoundList, and onDestroyView drops the list so that late responses are
 * ignored. The lifecycle overrides wrap the superclass calls in tracing begin and end calls.
 */
package com.calrovel.live.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.FoundAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.FoundModel;
import com.calrovel.live.model.base.CommonListResult;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class FoundFragment extends BaseFragment {

    ImageView backButton;
    TextView titleView;
    LinearLayout layoutBar;
    XRecyclerView recyclerView;
    public NBSTraceUnit traceUnit;

    private List<FoundModel> foundList;
    private FoundAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.FoundFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_found, container, false);
        backButton = (ImageView) view.findViewById(R.id.btn_back);
        titleView = (TextView) view.findViewById(R.id.title);
        layoutBar = (LinearLayout) view.findViewById(R.id.layout_bar);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        // setupViews runs first so that foundList and the adapter exist before any response can
        // arrive; the callback skips its work while foundList is null.
        setupViews();
        loadFoundList();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.FoundFragment");
        return view;
    }


    /**
     * Requests the list with the current user id and token. The result is not returned; it is
     * appended to foundList and signalled through the handler.
     */
    private void loadFoundList() {
        HttpAction.getInstance().getFoundList(AppConfig.URL_FOUND_LIST, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {

            @Override
            public void onSuccess(String jsonString) {
                super.onSuccess(jsonString);
                CommonListResult<FoundModel> resultModel = (CommonListResult<FoundModel>) JsonUtil.getInstance().fromJson(jsonString, new TypeToken<CommonListResult<FoundModel>>() {
                }.getType());
                // All three checks must pass: a null parse, a non-success code or a list already
                // released by onDestroyView each leave the list unchanged and send no refresh
                // message.
                if (resultModel != null && foundList != null && HttpFunction.isSuccessCode(resultModel.code)) {
                    // Appends rather than replaces, so each successful call adds to whatever the
                    // list already holds.
                    foundList.addAll(resultModel.data);
                    if (fragmentHandler != null) {
                        // 通知列表刷新
                        fragmentHandler.obtainMessage(261).sendToTarget();
                    }
                }

            }
        });
    }

    private void setupViews() {
        // From Lollipop the layout extends under the status bar and the bar takes the font_b
        // colour; on KitKat only the translucent status flag is set on the window's attributes
        // object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.font_b));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = getActivity().getWindow().getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
        }

        foundList = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Pull refresh and load more are both off, so the list is filled only by the single
        // request made from onCreateView.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);

        backButton.setOnClickListener(this);

        // The adapter holds the same foundList instance, so items appended later appear once
        // notifyDataSetChanged is called.
        adapter = new FoundAdapter(getContext(), R.layout.item_found, foundList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.FoundFragment");
        super.onResume();
        // Redraws the list each time the fragment returns to the foreground; adapter is null only
        // before setupViews has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.FoundFragment");
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            // Matches the message posted by loadFoundList after new items were appended.
            case 261:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing and nulling the list means any response that arrives after the view is gone
        // fails the foundList check in loadFoundList and is discarded.
        if (foundList != null) {
            foundList.clear();
            foundList = null;
        }
    }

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
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.FoundFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.FoundFragment");
    }

}
