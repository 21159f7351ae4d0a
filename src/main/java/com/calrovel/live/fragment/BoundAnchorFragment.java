/*
 * Lists the anchors bound to the current user's guild in a pull-to-refresh XRecyclerView, and
 * removes one after a confirmation dialog. Network callbacks do not touch views; they post
 * messages to fragmentHandler and doHandler acts on them. Message 1 carries a list response, 2 and
 * 3 report a removal's outcome, and 4 reports a failed list request. Paging follows the server:
 * each successful response stores its npi as the next page, and -1 stops further load-more
 * requests. The item click stores the chosen row's index in removePosition, which case 2 later
 * uses to drop that row.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.BoundAnchorAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.BoundAnchorModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BoundAnchorFragment extends BaseFragment implements XRecyclerView.LoadingListener{
    public NBSTraceUnit _nbs_trace;

    XRecyclerView  recyclerView;
    ImageView emptyView;

    /**
     * Next page to request. It is set from the response's npi and reset to 1 on refresh; -1 means
     * there are no more pages.
     */
    private int page = 1;
    private boolean isLoadingMore = false;
    private BoundAnchorAdapter adapter;
    private List<BoundAnchorModel> dataList;
    /**
     * dataList index of the row awaiting removal; it is written in the dialog's onOK and read when
     * message 2 arrives.
     */
    private int removePosition;
    private CommDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.BoundAnchorFragment", container);
        View view = inflater.inflate(R.layout.fragment_bound_anchor, container, false);


        recyclerView = (XRecyclerView) view.findViewById(R.id.rv_bound_anchor);
        emptyView = (ImageView) view.findViewById(R.id.iv_bound_anchor_bg);
        initRecyclerView();
        // The first load runs with isLoadingMore false, so its response replaces the list the way
        // a refresh does.
        loadAnchors(1);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.BoundAnchorFragment");
        return view;
    }


    private void loadAnchors(int page) {

        // Requests the given page for the current user. The raw response string is handed to
        // doHandler as msg.obj of message 1 instead of being parsed here.
        HttpAction.getInstance().getBoundAnchorList(AppConfig.BOUND_ANCHOR_LIST, UserInfoManager.INSTANCE.getUserIdtoString(), page, "", 1, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // A null response or a missing handler produces no message at all.
                if(response != null && fragmentHandler != null) {
                    fragmentHandler.obtainMessage(1, response).sendToTarget();
                }
            }

            // A transport failure sends message 4, which ends the current loading state.
            @Override
            public void onFailure(Map<String, ?> parms) {
                super.onFailure(parms);
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(4).sendToTarget();
                }
            }

        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            // list response received
            case 1:
                try {
                    // Parsing happens on the handler's thread. A NullPointerException raised
                    // anywhere in this case is caught and printed, for example from addAll when
                    // data is null.
                    CommonListResult<BoundAnchorModel> listResult = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<BoundAnchorModel>>(){}.getType());

                    if (listResult != null && HttpFunction.isSuccess(listResult.code)) {
                        // On refresh the old rows are cleared only now, once new data has arrived,
                        // so the previous list stays visible during the request. On load-more the
                        // new page is appended.
                        if (!isLoadingMore) {
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                            adapter.notifyDataSetChanged();
                        }

                        // Example: a response to page 1 with npi 2 makes the next load-more ask
                        // for page 2; npi -1 makes onLoadMore stop without a request.
                        page = listResult.npi;
                        dataList.addAll(listResult.data);
                        // The empty-state check runs on the combined list, so the image shows only
                        // when no rows remain after appending.
                        if (dataList.size() == 0) {
                            Toast.makeText(getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else if (isLoadingMore) {
                        recyclerView.loadMoreComplete();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            // removal succeeded
            case 2:
                ToastUtils.show(getContext(),"移除成功");
                // The row is removed only when the server's success message arrives, using the
                // index saved when the dialog was confirmed.
                dataList.remove(removePosition);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (dataList.size() == 0){
                    ToastUtils.show(getContext(),"暂无数据");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            // removal failed
            case 3:
                ToastUtils.show(getContext(),"移除失败，请稍后再试");
                break;
            // list request failed
            case 4:
                // Stops whichever indicator isLoadingMore marks as active and leaves the list
                // unchanged.
                if (!isLoadingMore) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                ToastUtils.show(getContext(),"加载失败，请稍后再试");
                break;
        }
    }


    private void initRecyclerView(){
        dataList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(this);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        // The adapter is built over the same dataList instance, so list changes show after
        // notifyDataSetChanged.
        adapter = new BoundAnchorAdapter(getContext(), R.layout.gift_deduct_item, dataList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                dialog = new CommDialog();
                dialog.CommDialog(getActivity(), "提示", "是否将该主播移除公会", false,R.color.color_ff7800, "确认", "取消", new CommDialog.Callback() {
                    @Override
                    public void onOK() {
                        // Click positions run one ahead of dataList indices, so position 1 is
                        // index 0; the same offset is stored for the later removal.
                        removePosition = position - 1;
                        removeAnchor(dataList.get(position-1).getUid());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void removeAnchor(String uid) {
        HttpAction.getInstance().removeBoundAnchor(AppConfig.BOUND_ANCHOR_REMOVE, UserInfoManager.INSTANCE.getUserIdtoString(), uid, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if(response != null) {
                    try {
                        // Success is decided by the response's "code" field equalling the string
                        // "200". Unparsable JSON and any other code both post message 3, while a
                        // null response posts nothing.
                        if (NBSJSONObjectInstrumentation.init(response).optString("code").equals("200")) {
                            if (fragmentHandler != null) {
                                fragmentHandler.obtainMessage(2).sendToTarget();
                            }
                        } else {
                            if (fragmentHandler != null) {
                                fragmentHandler.obtainMessage(3).sendToTarget();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (fragmentHandler != null) {
                            fragmentHandler.obtainMessage(3).sendToTarget();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Map<String, ?> parms) {
                super.onFailure(parms);
                // A transport failure is reported the same way as a rejected removal.
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(3).sendToTarget();
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter and the list, then removes any queued message 261 from
        // fragmentHandler.
        if (adapter != null) {
            adapter = null;
        }
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        if (fragmentHandler != null) {
            fragmentHandler.removeMessages(261);
        }
    }


    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = false;
                // Refresh restarts at page 1 after a one-second delay. The list is cleared in case
                // 1 of doHandler, not here.
                page = 1;
                loadAnchors(page);
            }
        }, 1000L);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                // When the last response returned npi -1, no request is made and the load-more
                // indicator is stopped directly.
                if (page!=-1){
                    loadAnchors(page);
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        }, 1000L);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing calls bracket each super lifecycle call so that step is timed between start
        // and end.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.BoundAnchorFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.BoundAnchorFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.BoundAnchorFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.BoundAnchorFragment");
    }
}
