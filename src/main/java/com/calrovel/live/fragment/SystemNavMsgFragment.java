/*
 * Shows a paged, pull-to-refresh list of navigation entries fetched from AppConfig.systemNavUrl,
 * and opens a tapped entry's link in WebActivity. onCreateView sets up the list and requests page
 * 1. The HTTP callback forwards the raw JSON to the base class's handler as message 261, and
 * doHandler parses it and either replaces or extends navList, depending on loadingMore. Pull-down
 * and pull-up gestures wait one second, then reset to page 1 or advance the page and request
 * again. navList is shared by the adapter, the click handler and the delayed tasks; it becomes
 * null after onDestroyView, and the delayed tasks check for that.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.SystemNavAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.SystemNavModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonListResult;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SystemNavMsgFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    XRecyclerView recyclerView;
    public NBSTraceUnit traceUnit;

    /**
     * Backing list handed to the adapter, so it is changed in place and each change is followed by
     * notifyDataSetChanged; it is null after onDestroyView.
     */
    private ArrayList<SystemNavModel> navList;
    private SystemNavAdapter adapter;
    private View rootView;
    /**
     * The last page asked for; each new view starts again from page 1.
     */
    private int page = 1;
    //是否是加载更多状态
    private boolean loadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.SystemNavMsgFragment", container);
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerview);
        initRecyclerView();
        page = 1;
        loadData(page);
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.SystemNavMsgFragment");
        return view;
    }

    /**
     * Creates a fresh list for each new view, so the adapter, the click handler and doHandler all
     * work on this one instance. The fragment itself receives the refresh and load-more gestures.
     */
    private void initRecyclerView() {
        navList = new ArrayList<>();
        //线性排列
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadingListener(this);
        adapter = new SystemNavAdapter(getContext(), R.layout.item_system_nav, navList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                openNavPage(navList.get(position - 1));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Wraps the entry's link and title in a WebTransportModel and passes it as a Serializable
     * extra under the key msgBanner. An entry with an empty link opens nothing.
     */
    private void openNavPage(SystemNavModel navModel) {
        WebTransportModel msgBanner = new WebTransportModel();
        msgBanner.url = navModel.getHref();
        msgBanner.title = navModel.getTitle();

        if (!msgBanner.url.isEmpty()) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("msgBanner", msgBanner);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Sends the page number together with the current user id and token. Only a successful
     * response is acted on, and it is not parsed here: its text goes out as the obj of message
     * 261. Delivery is skipped when fragmentHandler is null.
     */
    private void loadData(int page) {
        HttpAction.getInstance().requestPage(AppConfig.systemNavUrl, page,
                UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(),
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (fragmentHandler != null) {
                            fragmentHandler.obtainMessage(261, result).sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        // 261 is the code that loadData posts. A result with a success code replaces navList when
        // loadingMore is false, as on the first load or a refresh, and is appended when
        // loadingMore is true, as after a load-more gesture. Any other code leaves the list
        // untouched.
        if (msg.what == 261) {
            try {
                Type basBeanType = new TypeToken<CommonListResult<SystemNavModel>>() {
                }.getType();
                CommonListResult commonListResult = (CommonListResult) JsonUtil.getInstance().fromJson(msg.obj.toString(), basBeanType);
                if (commonListResult != null && HttpFunction.isSuccess(commonListResult.code)) {
                    if (loadingMore == false) {
                        navList.clear();
                        navList.addAll(commonListResult.data);
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    } else {
                        navList.addAll(commonListResult.data);
                        recyclerView.loadMoreComplete();
                        adapter.notifyDataSetChanged();
                    }
                }

            } catch (NullPointerException e) {
                // A null navList after onDestroyView, or null data, throws here, and the exception
                // is only printed. In the refresh branch the list may already be cleared when
                // addAll throws.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the list marks the view as gone; the delayed refresh and load-more tasks return
        // early when they find it null.
        if (navList != null) {
            navList = null;
        }
    }

    @Override
    public void onRefresh() {
        // new Handler() binds to the calling thread's looper. After one second the task empties
        // the list, resets to page 1 and reloads with loadingMore false, so the response replaces
        // the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (navList == null) {
                    return;
                }
                loadingMore = false;
                navList.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadData(page);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // After one second the task advances the page, for example from 2 to 3, and requests it
        // with loadingMore true so doHandler appends. The footer's loading state ends right away,
        // and again when the response reaches doHandler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (navList == null) {
                    return;
                }
                page++;
                loadingMore = true;
                loadData(page);
                recyclerView.loadMoreComplete();
                adapter.notifyDataSetChanged();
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
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.SystemNavMsgFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.SystemNavMsgFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.SystemNavMsgFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.SystemNavMsgFragment");
    }
}
