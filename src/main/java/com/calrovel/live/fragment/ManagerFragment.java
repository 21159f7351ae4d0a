/*
 * Shows one of three paged member lists, chosen by the position argument: positions 1 and 2 load
 * through requestList, and position 3 loads through requestManage. Each request's callback posts
 * the raw reply to fragmentHandler with what 261 and the request's status in arg1, and doHandler
 * parses that reply and fills managerList. The refresh and load-more callbacks, the search button
 * and the adapter's onClickImage all share pageIndex and loadingMore. Those two fields decide
 * which page is asked for and whether a reply replaces or extends the list. After onDestroyView
 * nulls managerList, later replies and delayed callbacks return early.
 */
package com.calrovel.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.ManagerAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, loading and adapter listener: initList hands it to the recycler and
 * adapter, and initViews hands it to the search button, clear button and box.
 */
public class ManagerFragment extends BaseFragment implements View.OnClickListener, XRecyclerView.LoadingListener, AdapterCallBack {
    private final static String POSITION_KEY = "position";
    XRecyclerView recyclerView;
    private View rootView;
    private int position; // 1.黑名单管理 2.禁言管理 3.管理员管理
    /**
     * Sent only by requestList, never by requestManage; it is an empty string when the argument is
     * missing.
     */
    private String fragmentData;
    private ManagerAdapter adapter;
    /**
     * Created in initList and shared with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged; null after onDestroyView.
     */
    private List<MangerModel> managerList;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView tipsView;
    /**
     * Page counter of this instance; onCreateView, onRefresh and every request that replaces the
     * list (search, add, remove and their reloads) put it back to 1.
     */
    private int pageIndex = 1;
    private boolean loadingMore = false;
    /**
     * Follows the box text, so clearing the box also clears the keyword for the next search.
     */
    private volatile String keyword;

    /**
     * Both values go into the arguments bundle, where onCreate reads them back.
     */
    public static ManagerFragment newInstance(int pos, String fragmentData) {
        ManagerFragment fragment = new ManagerFragment();

        Bundle args = new Bundle();
        args.putInt(POSITION_KEY, pos);
        args.putString("fragmentData", fragmentData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing position reads as 0, which matches none of 1 to 3, so onCreateView
            // requests nothing and initViews leaves the default hint.
            position = args.getInt(POSITION_KEY, 0);
            fragmentData = args.getString("fragmentData", "");
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.ManagerFragment", container);
        rootView = inflater.inflate(R.layout.fragment_list_manager, container, false);
        // recyclerView must be bound before initList, which sets its layout manager, loading
        // listener and adapter.
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerview);
        // 初始化控件
        initList();
        initViews(rootView);
        // 请求第一页列表
        pageIndex = 1;
        // Status 3 with an empty search text is the plain page load that onRefresh, onLoadMore,
        // doHandler and onClickImage also send.
        if (position == 1 || position == 2) {
            requestList(pageIndex, position, 3, "");
        }
        if (position == 3) {
            requestManage(pageIndex, 3, "");
        }
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.ManagerFragment");
        return view;
    }

    /**
     * 初始化控件
     */
    private void initList() {
        managerList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh and load-more events come back to onRefresh and onLoadMore.
        recyclerView.setLoadingListener(this);
        adapter = new ManagerAdapter(getContext(), R.layout.item_nowords_manager, managerList, this);
        recyclerView.setAdapter(adapter);
        // Item clicks and long clicks do nothing here; the adapter also got this fragment as its
        // AdapterCallBack, whose onClickImage is handled below.
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSearch:
                // Searching restarts at page 1: positions 1 and 2 send status 4 and position 3
                // sends status 1, each with keyword, which is still null if the box text has never
                // changed.
                pageIndex = 1;
                if (position == 1 || position == 2) {
                    requestList(pageIndex, position, 4, keyword);
                }
                if (position == 3) {
                    requestManage(pageIndex, 1, keyword);
                }
                break;
            // 清空输入框
            case R.id.btnClear:
                // Emptying the box runs afterTextChanged, which sets keyword to "" and hides the
                // clear button.
                searchEdit.setText("");
                break;
            case R.id.edit:
                searchEdit.setCursorVisible(true);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 关闭软键盘
     */
    private void hideKeyboard() {
        // Needs searchEdit already bound by initViews, since its window token picks the window
        // whose keyboard is hidden.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * 初始化控件
     *
     * @param view 根布局
     */
    private void initViews(View view) {
        searchEdit = (EditText) view.findViewById(R.id.edit);
        clearButton = (ImageView) view.findViewById(R.id.btnClear);
        Button searchButton = (Button) view.findViewById(R.id.btnSearch);
        tipsView = (TextView) view.findViewById(R.id.strTips);
        // 1.黑名单管理 2.禁言管理
        if (position == 1) {
            searchEdit.setHint(R.string.manager_input_relieve_blacklist);
        } else if (position == 2) {
            searchEdit.setHint(R.string.manager_input_relieve_nospeek);
        } else if (position == 3) {
            tipsView.setText(R.string.manager_input_tips);
            searchEdit.setHint(R.string.manager_input_addId);
            searchButton.setText(R.string.manager_btn_add_manager);
        }
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /**
         * 监听输入框变化
         */
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change, even one that empties the box, shows the button here;
                // afterTextChanged runs next and hides it again when the text is empty.
                clearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "ab" sets keyword to "ab"; deleting both characters sets it to "", not
                // null.
                if (s.length() > 0) {
                    keyword = s.toString();
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    keyword = "";
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // Replaces the empty listener set above, since a view holds one click listener, so search
        // clicks reach onClick.
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        // 261 is the what value both request callbacks post; arg1 holds the status that was sent.
        if (msg.what == 261) {
            // After onDestroyView the list is null, so replies arriving later are dropped.
            if (managerList == null) {
                return;
            }
            final String rsp = msg.obj.toString();
            // Replies to status 1 or 2 calls are read first as a plain CommonModel. If
            // HttpFunction.isSuccess(result.code) is false, result.message is toasted and handling stops;
            // otherwise the first page is requested again with status 3.
            if (msg.arg1 == 1 || msg.arg1 == 2) {
                CommonModel result = (CommonModel) JsonUtil.getInstance().fromJson(rsp, new TypeToken<CommonModel>() {
                }.getType());
                if (result != null) {
                    if (!HttpFunction.isSuccess(result.code)) {
                        ToastUtils.show(getContext(), result.message);
                        return;
                    } else {
                        pageIndex = 1;
                        if (position == 1 || position == 2) {
                            requestList(pageIndex, position, 3, "");
                        }
                        if (position == 3) {
                            requestManage(pageIndex, 3, "");
                        }
                    }
                }
            }
            // A reply not stopped above, including a successful status 1 or 2 reply, is read again
            // as a list result, and the list changes only when that parse gives a success code.
            CommonListResult<MangerModel> result = (CommonListResult<MangerModel>) JsonUtil.getInstance().fromJson(rsp, new TypeToken<CommonListResult<MangerModel>>() {
            }.getType());
            if (result != null) {
                if (HttpFunction.isSuccess(result.code)) {
                    if (searchEdit != null) {
                        // Clearing the box also resets keyword through the text watcher, so a
                        // later search without typing sends "".
                        searchEdit.setText("");
                    }
                    // loadingMore picks replace or append. onRefresh sets it false and onLoadMore
                    // sets it true, and an appended reply sets it back to false, so later
                    // replies replace the list.
                    if (!loadingMore) {
                        // The adapter holds this same list, so it is refilled in place rather than
                        // replaced.
                        managerList.clear();
                        managerList.addAll(result.data);
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    } else {
                        managerList.addAll(result.data);
                        // If an appended page's reply is not a success, this stays true and the
                        // next successful reply appends too.
                        loadingMore = false;
                        recyclerView.loadMoreComplete();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 按状态请求黑名单或禁言名单接口
     *
     * @param indexPage 页码
     */
    public void requestList(int indexPage, int type, final int status, String searchText) {
        // The position goes out as the type, together with fragmentData, the user id and the
        // token; status is final so the callback can copy it into arg1.
        HttpAction.getInstance().requestRoomOperation(AppConfig.ROOM_OPERATION_URL, indexPage, fragmentData, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), type, status, searchText, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String rsp) {
                super.onSuccess(rsp);
                // The reply is posted with what 261 and arg1 set to status, the fields doHandler
                // checks; with no handler it is dropped.
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(261, status, 0, rsp).sendToTarget();
                }
            }
        });
    }


    /**
     * 按状态请求管理员接口
     *
     * @param indexPage 页码
     */
    public void requestManage(int indexPage, final int status, String searchText) {
        // Sends no fragmentData or type, and passes the page index after the search text.
        HttpAction.getInstance().requestSetLiveManager(AppConfig.LIVE_MANAGER_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), status, searchText, indexPage, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String rsp) {
                super.onSuccess(rsp);
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(261, status, 0, rsp).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks in doHandler, onRefresh and onLoadMore test for this.
        if (managerList != null) {
            managerList = null;
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onRefresh() {
        // new Handler() binds to the calling thread's looper, so the body runs on that thread one
        // second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (managerList == null) {
                    return;
                }
                // The list is emptied and refreshComplete is called at once, before the reply; the
                // reply then refills the list and calls refreshComplete again.
                loadingMore = false;
                managerList.clear();
                pageIndex = 1;
                if (position == 1 || position == 2) {
                    requestList(pageIndex, position, 3, "");
                }
                if (position == 3) {
                    requestManage(pageIndex, 3, "");
                }
                recyclerView.refreshComplete();
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (managerList == null) {
                    return;
                }
                // Pages count up from the last value: two load-more events after page 1 ask for
                // pages 2 and 3, and the next refresh or search goes back to 1. Status 3 with an
                // empty search text is always sent, so later pages ignore the keyword.
                ++pageIndex;
                loadingMore = true;
                if (position == 1 || position == 2) {
                    requestList(pageIndex, position, 3, "");
                }
                if (position == 3) {
                    requestManage(pageIndex, 3, "");
                }
                // Called without waiting for the reply; the appended reply calls loadMoreComplete
                // again.
                recyclerView.loadMoreComplete();
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onClickImage(String id) {
        // The id goes out with status 2, then page 1 is requested with status 3; a successful
        // status 2 reply makes doHandler request page 1 once more, so the list can be reloaded
        // twice.
        pageIndex = 1;
        if (position == 1 || position == 2) {
            requestList(pageIndex, position, 2, id);
            requestList(pageIndex, position, 3, "");
        }
        if (position == 3) {
            requestManage(pageIndex, 2, id);
            requestManage(pageIndex, 3, "");
        }
    }

    @Override
    public void onPause() {
        // Tracing hooks wrap each lifecycle call, with begin and end calls around super where both
        // exist.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.ManagerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.ManagerFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.ManagerFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.ManagerFragment");
    }
}
