/*
 * Lists the user's past withdrawals in a paged XRecyclerView that supports pull-to-refresh and
 * load-more. requestRecords fetches one page and posts the raw reply as message 261. doHandler
 * parses it, replaces or extends records depending on loadingMore, and stores the next page index
 * from result.npi in page. onRefresh and onLoadMore wait one second and then request page 1 or the
 * stored page. The adapter is built over the same records list, so adding to it and calling
 * notifyDataSetChanged updates the screen.
 */
package com.calrovel.live.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.WithdrawalsAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.WithdrawalsModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;

/**
 * Registers itself as the list's loading listener, so XRecyclerView calls onRefresh and onLoadMore
 * on pull and on scroll to the end.
 */
public class WithdrawalsRecordFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    RelativeLayout barLayout;

    XRecyclerView recyclerView;

    TextView titleView;

    ImageView backButton;

    public NBSTraceUnit traceUnit;

    /**
     * This backing list is shared with the adapter. It is null after onDestroyView, and doHandler
     * and onRefresh check for that before doing any work.
     */
    private ArrayList<WithdrawalsModel> records;
    private WithdrawalsAdapter adapter;
    /**
     * Tells doHandler whether a reply belongs to a refresh, which replaces the rows and calls
     * refreshComplete, or to a load-more, which appends them and calls loadMoreComplete.
     */
    private boolean loadingMore = false;
    /**
     * The page to request next. It starts at 1 and is overwritten by result.npi after each
     * successful reply, so onLoadMore asks for whatever page the server named.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calrovel.live.fragment.WithdrawalsRecordFragment", container);
        View view = inflater.inflate(R.layout.fragment_withdrawals_record, container, false);
        backButton = (ImageView) view.findViewById(R.id.btn_back);
        titleView = (TextView) view.findViewById(R.id.title);
        barLayout = (RelativeLayout) view.findViewById(R.id.layout_bar);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        // The list must exist before initViews because the adapter is built over it. Page 1 is
        // then requested immediately.
        records = new ArrayList<>();
        initViews();
        requestRecords(page);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calrovel.live.fragment.WithdrawalsRecordFragment");
        return view;
    }

    private void initViews() {
        // On API 21 and above the title bar gets a top margin of App.statusBarHeight. The new
        // LayoutParams replace any margins that came from the layout file.
        if (Build.VERSION.SDK_INT >= 21) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, App.statusBarHeight, 0, 0);
            barLayout.setLayoutParams(params);
        }
        backButton.setOnClickListener(this);
        adapter = new WithdrawalsAdapter(getContext(),
                R.layout.item_withdrawals, records);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadingListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                CommonListResult<WithdrawalsModel> result = (CommonListResult<WithdrawalsModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(),
                        new TypeToken<CommonListResult<WithdrawalsModel>>() {
                        }.getType());
                // A null list means the view was destroyed after the request went out, so the
                // parsed reply is dropped.
                if (records == null) {
                    break;
                }
                if (HttpFunction.isSuccess(result.code)) {
                    // A refresh clears the old rows before adding the new page, while a load-more
                    // appends the page. Either way, the matching completion call ends the list's
                    // loading state.
                    if (!loadingMore) {
                        records.clear();
                        recyclerView.refreshComplete();
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    // For example, if the reply to page 1 carries npi 2, the next load-more
                    // requests page 2.
                    this.page = result.npi;
                    records.addAll(result.data);
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure the loading state is still ended so the list does not stay in its
                    // spinner state. records and page stay as they were.
                    if (!loadingMore) {
                        recyclerView.refreshComplete();
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    ToastUtils.show(getContext(), result.message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The parameter shadows the field, and callers pass the field's current value. A null reply,
     * or a null fragmentHandler, means nothing is posted.
     */
    private void requestRecords(int page) {
        HttpAction.getInstance().getWithdrawalsRecord(AppConfig.WITHDRAW_RECORD_URL, UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(), page, new HttpBusinessCallback() {
                    @Override
                    public void onResult(String mResultData) {
                        super.onResult(mResultData);
                        if (mResultData != null && fragmentHandler != null) {
                            fragmentHandler.obtainMessage(261, mResultData).sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes doHandler and the delayed refresh runnable skip their work
        // when they arrive after the view is gone.
        if(records!=null){
            records = null;
        }
    }

    @Override
    public void onRefresh() {
        // The one-second delay runs on a Handler tied to the calling thread's looper. The list is
        // emptied and page is reset to 1 before the first page is requested again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (records == null) {
                    return;
                }
                loadingMore = false;
                records.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                requestRecords(page);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // loadingMore is set before the page check, so a reply is appended. When page is -1 the
        // method only ends the load-more state and sends no request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                // a page index of -1 means there are no more pages
                if (page != -1) {
                    requestRecords(page);
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        }, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // As in the other lifecycle overrides, the tracing marker comes before the superclass
        // call; resume and start place super between a begin marker and an end marker.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.WithdrawalsRecordFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calrovel.live.fragment.WithdrawalsRecordFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.WithdrawalsRecordFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.WithdrawalsRecordFragment");
    }
}
