/*
 * Shows the current user's blacklist in a pull-to-refresh XRecyclerView and lets entries be
 * removed. loadBlackList sends an (inx, seq) cursor. On success it replaces both fields with the
 * values the server returns, appends the received items to dataList (which BlackAdapter shares),
 * and posts message 261 so doHandler stops whichever indicator isLoadingMore selects. Refresh
 * clears the list and resets inx, while load-more reuses the last stored cursor. A tap reported by
 * the adapter through onClickImage carries a uid tag; removeBlackUser sends it to the server
 * before dropping the matching row locally.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.BlackAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.BlackListModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class BlackListMgrFragmnet extends BaseFragment  implements XRecyclerView.LoadingListener,AdapterCallBack {
    public NBSTraceUnit _nbs_trace;

    private  boolean isLoadingMore = false;
    private BlackAdapter adapter;
    private List<BlackListModel.ListBean> dataList;

    /**
     * Page cursor sent with each list request. The first load uses 1, a pull-to-refresh resets it
     * to 0, and every successful response overwrites it with the server's inx.
     */
    private  int inx =1;
    /**
     * Second cursor value, first set to the Unix time in seconds when the fragment is constructed.
     * It is replaced by the server's seq after each successful load, and refresh does not reset
     * it.
     */
    private  long seq = System.currentTimeMillis() / 1000L;
    View rootView;
    XRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.BlackListMgrFragmnet", container);
        rootView = inflater.inflate(R.layout.fragment_black_list, container,false);
         recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerview);
         initRecyclerView();

        // The first load runs while isLoadingMore is still false, so its completion goes through
        // the refresh branch.
        loadBlackList(inx,seq);
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.BlackListMgrFragmnet");
        return view;
    }

    private void initRecyclerView() {

        dataList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(this);
        adapter = new BlackAdapter(getContext(), R.layout.item_black_manager, dataList, this);
        recyclerView.setAdapter(adapter);

    }
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {

            // black list page loaded
            case 261:

                // The flag set by the last onRefresh or onLoadMore decides which XRecyclerView
                // indicator is stopped, refresh or load-more.
                if (!isLoadingMore) {
                    adapter.notifyDataSetChanged();
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private  void loadBlackList(int inx,long seq){
        HttpAction.getInstance().getBlackList(AppConfig.BLACK_LIST, inx, seq, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(final String response) {
                        super.onSuccess(response);
                        // The response can arrive after the fragment is detached, when getActivity
                        // returns null, so the whole update is skipped in that case.
                        if (BlackListMgrFragmnet.this.isAdded()) {
                            // dataList and the adapter are changed inside, so the work is moved
                            // onto the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {



                                    DebugLogs.log("response" + response);
                                    // The response is parsed twice: first untyped, only to check
                                    // the status code, then with a TypeToken so that data is read
                                    // as a BlackListModel.
                                    CommonParseModel parseModel = JsonUtil.getInstance().fromJson(response, CommonParseModel.class);

                                    if (parseModel != null && HttpFunction.isSuccess(parseModel.code)) {

                                        CommonParseModel<BlackListModel> blackListModelCommonParseModel = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<BlackListModel>>(){}.getType());
                                        // Storing the server's cursor here is what lets the next
                                        // onLoadMore continue after the last received item.
                                        BlackListMgrFragmnet.this.inx =  blackListModelCommonParseModel.data.getInx();
                                        BlackListMgrFragmnet.this.seq =  blackListModelCommonParseModel.data.getSeq();
                                        BlackListMgrFragmnet.this.dataList.addAll(blackListModelCommonParseModel.data.getList());
                                        // Message 261 is handled by doHandler, which notifies the
                                        // adapter and stops the active indicator.
                                        fragmentHandler.obtainMessage(261).sendToTarget();
                                    }else {
                                        // On a failed or unparsable status the list is left as it
                                        // is; only the active indicator is stopped.
                                        if (!isLoadingMore) {
                                            adapter.notifyDataSetChanged();
                                            recyclerView.refreshComplete();
                                        } else {

                                            recyclerView.loadMoreComplete();
                                            adapter.notifyDataSetChanged();
                                        }

                                    }
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Asks the server to take uid off the blacklist with the "cancel" operation. The local list
     * changes only after a success code, and nothing is shown otherwise.
     */
    private  void removeBlackUser(final  int uid){

        HttpAction.getInstance().operateBlackList(AppConfig.BLACK_LIST_OPERATE, uid, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(),"cancel",new HttpBusinessCallback() {

                    @Override
                    public void onSuccess(final String s) {
                        super.onSuccess(s);
                        if (BlackListMgrFragmnet.this.isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonParseModel<String> commonParseModel = JsonUtil.getInstance().fromJson(s, new TypeToken<CommonParseModel<String>>() {
                                    }.getType());

                                    if (commonParseModel != null && HttpFunction.isSuccess(commonParseModel.code)) {


                                        for (int i=0; i<dataList.size(); i++){

                                            // List uids are strings, so the int is converted
                                            // before comparing; for example, 1024 matches "1024".
                                            if( dataList.get(i).getUid().equals(String.valueOf(uid))){
                                                dataList.remove(i);
                                            }
                                        }
                                        if (adapter!=null) {
                                            adapter.notifyDataSetChanged();
                                        }

                                        ToastUtils.show(getActivity(),getString(R.string.success));
                                    }



                                }
                            });
                        }
                    }
                }
        );

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the shared list when the view is torn down; initRecyclerView creates a new list
        // on the next onCreateView.
        if (dataList!=null){
            dataList.clear();
        }
    }


    @Override
    public void onRefresh() {
        // The reload starts one second after the pull, on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                isLoadingMore = false;
                // The list is cleared before the request, and the adapter is notified only when
                // the response is handled.
                dataList.clear();
                inx = 0;
                loadBlackList(inx, seq);

            }
        }, 1000L);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set before the request so the response's completion stops the load-more
                // indicator instead of the refresh one.
                isLoadingMore = true;

                loadBlackList(inx,seq);
            }
        }, 1000L);
    }

    @Override
    public void onClickImage(String viewTag) {


        // The tag must be a decimal integer string such as "1024". Anything else, including null,
        // makes Integer.valueOf throw NumberFormatException.
        removeBlackUser(Integer.valueOf(viewTag).intValue());
    }
    /**
     * The tracing calls bracket super.onCreate so the step is timed between start and end. The
     * other lifecycle overrides wrap their super calls the same way.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.BlackListMgrFragmnet");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.BlackListMgrFragmnet");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.BlackListMgrFragmnet");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.BlackListMgrFragmnet");
    }
}
