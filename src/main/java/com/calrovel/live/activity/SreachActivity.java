/*
 * Runs a search screen for users and live rooms. Typing a keyword and pressing the keyboard search
 * action sends a paged user search. Every network reply is posted as a numbered message to
 * commonHandler, and doHandler then updates the lists and views: search pages, search failures,
 * recommendations, browse records and room-entry answers. The searchResults list backs the main
 * adapter and is filled either by recommendations or by search pages; keyword, pageIndex and
 * isLoadingMoreData decide which page is asked for and whether it replaces or appends. Stored
 * history keywords and browsed user ids fill two horizontal strips, and the browsed ids are sent
 * to the server on each resume to fetch their live data. Picking a row either opens a user page or
 * asks the server to enter a live room, with a password dialog first for locked rooms.
 */
package com.calrovel.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.SearchAdapter;
import com.calrovel.live.adapter.SearchBrowseAdapter;
import com.calrovel.live.adapter.SearchHistoryAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.DeblockingFragmentDialog;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.model.SearchBroweModel;
import com.calrovel.live.model.SearchModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.room.ViewerLiveActivity;
import com.calrovel.live.utils.SearchUtils;
import com.calrovel.live.utils.TCUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.HitemDecoration;
import com.calrovel.live.view.LoadingDialog;
import com.calrovel.live.view.SpaceItemDecoration;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered as the XRecyclerView loading listener, so reaching the bottom of the result list
 * calls onLoadMore; it is also the click listener for the back, clear and two strip-clear buttons,
 * all routed through onClick.
 */
public class SreachActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    private static final int ENTER_TYPE = 4;

    XRecyclerView resultList;

    EditText searchEdit;
    TextView clearButton;
    ImageView backButton;
    private SearchAdapter searchAdapter;

    private SearchBrowseAdapter browseAdapter;
    private SearchHistoryAdapter historyAdapter;

    private ArrayList<SearchModel> searchResults;
    /**
     * Current query. afterTextChanged keeps it equal to the raw edit text and sets it to null when
     * the field empties; loadSearchPage refuses to send a request while it is null or empty.
     */
    private volatile String keyword;
    private Context context;


    private TextView tipText;
    //分页起始索引
    private static int pageIndex = 1;
    /**
     * True only while a load-more page is pending: case 265 then appends instead of replacing, and
     * case 266 rolls pageIndex back instead of showing the empty state.
     */
    private boolean isLoadingMoreData = false;
    TextView clearHistoryButton;
    TextView clearBrowseButton;
    RecyclerView browseRecycler;
    RecyclerView historyRecycler;
    LinearLayout browseLayout;
    LinearLayout historyLayout;
    LinearLayout emptyView;

    /**
     * Room picked most recently; enterLiveRoom stores it and case 1 reads it when the server
     * answers, to decide which room the viewer opens.
     */
    private LiveModel currentLive;
    public NBSTraceUnit _nbs_trace;
    /**
     * Set just before an enter-room request and cleared in case 1 when the answer arrives, so
     * extra taps are ignored while a request is in flight.
     */
    private boolean isClickable = false;

    /**
     * Raw browse string read from SearchUtils; it is passed unchanged as the browse-list request
     * parameter.
     */
    String browseData = "";

    /**
     * Backing list of historyAdapter; it is always refilled in place so the adapter keeps the same
     * list object.
     */
    private ArrayList<String> historyKeywords = new ArrayList<>();

    /**
     * Backing list of browseAdapter; only case 4 fills it, from the server's browse reply.
     */
    private List<SearchBroweModel> browseList = new ArrayList<>();

    /**
     * Avatar taps inside a result row post message 261 with the user id, so recording and
     * navigation happen in doHandler.
     */
    private AdapterCallBack imageCallback = new AdapterCallBack() {
        @Override
        public void onClickImage(String id) {
            if (commonHandler != null)
                commonHandler.obtainMessage(261, id).sendToTarget();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Instrumentation start, paired with activityCreateEndIns at the end of this method.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sreach);

        resultList = findViewById(R.id.recyclerview);
        // Pull-to-refresh is off, so the list only asks for more rows at its bottom.
        resultList.setPullRefreshEnabled(false);
        searchEdit = findViewById(R.id.edit);

        clearButton = findViewById(R.id.btnClear);
        backButton = findViewById(com.luobo.video.R.id.btnBack);
        clearHistoryButton = findViewById(R.id.iv_search_clear_history);
        clearBrowseButton = findViewById(R.id.iv_search_clear_browse);
        browseRecycler = findViewById(R.id.rv_search_browse);
        historyRecycler = findViewById(R.id.rv_search_history);
        browseLayout = findViewById(R.id.ll_search_browse);
        historyLayout = findViewById(R.id.ll_search_history);
        emptyView = findViewById(R.id.llEmptyView);
        context = this;
        // initRecyclerView creates tipText and searchResults, which the text watcher and the
        // handler cases use, so it runs before the listeners are attached.
        initRecyclerView();
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        initViews();
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Every path returns false, so the editor action is never reported as consumed.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideKeyboard(searchEdit, SreachActivity.this);
                    String searchString = searchEdit.getText().toString().trim();
                    // A blank or whitespace-only query shows a toast and sends nothing.
                    if (searchString.isEmpty()) {
                        ToastUtils.showToast(SreachActivity.this, getString(R.string.input_somethins));
                        return false;
                    }
                    performSearch(searchString);
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shown on any change, including deletions; afterTextChanged hides it again once
                // the text becomes empty.
                clearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The untrimmed text is stored; loadSearchPage trims it only when building the
                // request.
                if (editable.length() > 0) {
                    SreachActivity.this.keyword = editable.toString();
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    // Emptying the field, whether by typing or by the clear button, drops the
                    // query and asks for the recommendation list again.
                    SreachActivity.this.keyword = null;
                    clearButton.setVisibility(View.GONE);
                    loadRecommendList();
                    tipText.setText(R.string.str_interesting_content);
                }
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Starts a fresh search: page 1 in replace mode, keyword added to history before the request.
     * Example: searching "abc" asks for page 1, and a later load-more asks for page 2 with the
     * same keyword.
     */
    private void performSearch(String searchString) {
        keyword = searchString;
        isLoadingMoreData = false;
        pageIndex = 1;
        SearchUtils.addHistory(context, searchString);
        loadSearchPage(pageIndex);
        // The loading dialog is closed by case 265 or 266 when the reply arrives.
        LoadingDialog.resetLoading(this);
    }


    private void initViews() {
        initHistoryView(historyRecycler);
        initBrowseView(browseRecycler);
        clearHistoryButton.setOnClickListener(this);
        clearBrowseButton.setOnClickListener(this);
    }

    /**
     * The recommendation request goes out before searchResults exists; its callback skips the copy
     * while the list is null, but the adapter is created right after.
     */
    private void initRecyclerView() {
        loadRecommendList();
        searchResults = new ArrayList<>();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Inflated against the content root without attaching, so its layout params resolve; the
        // header holds tipText, which most handler cases rewrite.
        View headView = LayoutInflater.from(this).inflate(R.layout.top_headview_search, (ViewGroup) findViewById(android.R.id.content), false);
        tipText = headView.findViewById(R.id.strToast);
        resultList.addHeaderView(headView); //recyclerview add headerview
        resultList.setLayoutManager(mLayoutManager);

        searchAdapter = new SearchAdapter(this, R.layout.item_search, searchResults,imageCallback);
        resultList.setAdapter(searchAdapter);
        resultList.setLoadingListener(this);
        searchAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            // A row whose avroom carries a room id counts as a live room; any other row opens that
            // user's page, with the uid passed under "userinfo" and then recorded as browsed.
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // adapter positions include two header rows
                if (searchResults.get(position - 2).getAvroom() != null && searchResults.get(position - 2).getAvroom().getRid() != null) {
                    currentLive = searchResults.get(position - 2).getAvroom();
                    currentLive.setPre("0");
                    // A room_password of "1" means a locked room: only the dialog's onUnlocked
                    // goes on to enterLiveRoom, and on this path the host is recorded as browsed
                    // only for unlocked rooms.
                    if (currentLive.getRoom_password() != null && currentLive.getRoom_password().equals("1")) {
                        DeblockingFragmentDialog deblockingFragmentDialog = new DeblockingFragmentDialog();
                        // Gets the adapter position, header rows included, together with the room
                        // id.
                        deblockingFragmentDialog.setTarget(position, currentLive.getAvRoomId());
                        deblockingFragmentDialog.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
                            @Override
                            public void onUnlocked(int index, String input) {
                                if (!isClickable) {
                                    isClickable = true;
                                    // type_Fragment 1 is the value case 1 checks before opening
                                    // the viewer; 4 is passed as type_Activity.
                                    enterLiveRoom(currentLive, 1, 4, UserInfoManager.INSTANCE.getUserIdtoString());
                                }

                            }

                            @Override
                            public void onCancelled() {
                                // Cancelling only closes the loading dialog; isClickable was never
                                // set on this path, so it needs no reset.
                                LoadingDialog.dismissLoading();
                            }
                        });
                        deblockingFragmentDialog.show(getSupportFragmentManager(), "dialog");
                    } else {
                        SearchUtils.addBrowse(context, currentLive.getHost().getUid());
                        if (!isClickable) {
                            isClickable = true;
                            enterLiveRoom(currentLive, 1, 4, UserInfoManager.INSTANCE.getUserIdtoString());
                        }
                    }
                } else {
                    Intent intent = new Intent(SreachActivity.this, FollewOrFansActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userinfo", searchResults.get(position - 2).getUid());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    SearchUtils.addBrowse(context, searchResults.get(position - 2).getUid());
                }


            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 1: // enter-room response
                int type_Fragment = msg.arg1;
                isClickable = false;
                LoadingDialog.dismissLoading();
                // The answer is parsed as a MangerModel list result, but only code, countNum and
                // message are read; a failed parse ends the case after the loading dialog has
                // already been closed and isClickable cleared.
                CommonListResult results1 = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<MangerModel>>() {
                }.getType());
                if (results1 == null) {
                    break;
                }
                if (HttpFunction.isSuccessCode(results1.code)) {
                    // On success a type_Fragment other than 1 does nothing; every enterLiveRoom
                    // call in this class passes 1.
                    if (type_Fragment == 1) {
                        // A countNum of 0 opens the viewer with show set to false; a non-zero
                        // count shows a single-button dialog (empty second label, no callback)
                        // instead.
                        if (results1.countNum == 0) {
                            currentLive.setShow(false);
                            ViewerLiveActivity.startToViewerLive(SreachActivity.this, currentLive, null, "");
                        } else {
                            new CommDialog().CommDialog(this,
                                    "\u7981\u6b62\u8fdb\u5165",
                                    "\u60a8\u5df2\u7ecf\u88ab\u8be5\u623f\u95f4\u5217\u5165\u9ed1\u540d\u5355\u4e86!",
                                    true,
                                    R.color.main_red,
                                    "\u786e\u8ba4",
                                    "",
                                    null);
                        }
                    }

                } else {
                    ToastUtils.showToast(SreachActivity.this, results1.message);
                }

                break;

            case 267: // recommend list loaded
                // The recommendation callback has already refilled searchResults, so this case
                // only refreshes the adapter and header text.
                searchAdapter.notifyDataSetChanged();
                tipText.setText(getString(R.string.str_interesting_content));
                break;

            case 265: // search results loaded
                ArrayList<SearchModel> searchModels = (ArrayList<SearchModel>) msg.obj;
                if (searchResults != null) {
                    // Replace on a first page, append on load-more. Example: page 1 brings 20
                    // rows, and page 2 then brings 20 more, giving 40 rows.
                    if (!isLoadingMoreData) {
                        searchResults.clear();
                    }
                    searchResults.addAll(searchModels);
                }
                emptyView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                resultList.loadMoreComplete();
                searchAdapter.notifyDataSetChanged();
                // While results are shown, the header switches to a fixed label.
                tipText.setText("\u7528\u6237");
                LoadingDialog.dismissLoading();
                // Both strips are hidden so only the results remain; the clear button brings them
                // back.
                browseRecycler.setVisibility(View.GONE);
                browseLayout.setVisibility(View.GONE);
                historyRecycler.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);

                break;

            case 266: // search failed or returned nothing
                // A failed load-more undoes onLoadMore's increment, so the next attempt asks for
                // the same page again. Example: pageIndex goes 2 to 3, the request fails, it drops
                // back to 2, and the next load-more asks for 3 again.
                if (isLoadingMoreData) {
                    pageIndex--;
                    resultList.loadMoreComplete();
                    LoadingDialog.dismissLoading();
                    break;
                }
                // For a first-page failure the empty view replaces the list and both strips;
                // searchResults keeps its old rows and is only notified.
                tipText.setText(R.string.sreach_error_no_results);
                tipText.setGravity(Gravity.CENTER);
                emptyView.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                browseRecycler.setVisibility(View.GONE);
                browseLayout.setVisibility(View.GONE);
                historyRecycler.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                searchAdapter.notifyDataSetChanged();
                LoadingDialog.dismissLoading();

                break;

            case 261: // avatar clicked
                // The avatar id is recorded as browsed before the user page opens.
                SearchUtils.addBrowse(context, msg.obj.toString());
                Intent intent = new Intent(SreachActivity.this, FollewOrFansActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("userinfo", msg.obj.toString());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 4: // browse list loaded
                CommonListResult result0 = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<SearchBroweModel>>() {
                }.getType());
                if (result0 == null) {
                    break;
                }
                // Needs a success code, non-empty data and live data on the first entry; otherwise
                // browseList and the strip are left as they were. Example: a success reply with
                // empty data changes nothing.
                if (HttpFunction.isSuccessCode(result0.code) && result0.data.size() > 0 && ((SearchBroweModel) result0.data.get(0)).getLivedata() != null) {
                    browseList.clear();
                    browseList.addAll(result0.data);
                    browseRecycler.setVisibility(View.VISIBLE);
                    browseLayout.setVisibility(View.VISIBLE);
                    // browseAdapter is null when no browse data was stored at create time, so the
                    // browse view is set up here first.
                    if (browseAdapter == null)
                        initBrowseView(browseRecycler);
                    if (browseAdapter != null)
                        browseAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Returns without a request when the host or its uid is missing. The host uid fills both id
     * arguments, and the answer reaches case 1 with type_Fragment in arg1 and type_Activity in
     * arg2.
     */
    public void enterLiveRoom(LiveModel liveModel, int type_Fragment, int type_Activity, String liveUid) {
        currentLive = liveModel;
        if (liveModel.getHost() == null || liveModel.getHost().getUid() == null)
            return;
        HttpAction.getInstance().enterRoom(AppConfig.ENTER_ROOM_URL, 0, liveModel.getHost().getUid(), liveModel.getHost().getUid(), UserInfoManager.INSTANCE.getToken(), type_Fragment, type_Activity, liveUid, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (commonHandler != null)
                    commonHandler.obtainMessage(1, type_Fragment, type_Activity, s).sendToTarget();
            }
        });
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        super.onClick(view);
        switch (view.getId()) {
            case com.luobo.video.R.id.btnBack:
                finish();
                break;
            case R.id.btnClear:
                searchEdit.setText("");
                loadRecommendList();
                refreshSearchLists();
                tipText.setText(getString(R.string.str_interesting_content));
                // The strips come back only when an adapter exists and has items, on top of
                // whatever refreshSearchLists already made visible from storage.
                if (historyAdapter != null && historyAdapter.getItemCount() > 0) {
                    historyRecycler.setVisibility(View.VISIBLE);
                    historyLayout.setVisibility(View.VISIBLE);
                }
                if (browseAdapter != null && browseAdapter.getItemCount() > 0) {
                    browseRecycler.setVisibility(View.VISIBLE);
                    browseLayout.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_search_clear_browse:
                String ensure = getString(R.string.ensure_delete_browse);
                // These type strings are matched literally in confirmClear's onOK.
                confirmClear(ensure, "search_browse");
                break;
            case R.id.iv_search_clear_history:
                String ensure1 = getString(R.string.ensure_delete_history);
                confirmClear(ensure1, "search_history");
                break;

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Same as performSearch, except the loading dialog is shown before the history write and the
     * request; history chip taps use it.
     */
    private void searchKeyword(String key) {
        LoadingDialog.resetLoading(this);
        SearchUtils.addHistory(context, key);
        isLoadingMoreData = false;
        pageIndex = 1;
        loadSearchPage(pageIndex);
    }

    /**
     * With no keyword it shows a toast, closes the loading dialog and ends the load-more state
     * without a request. Otherwise the reply becomes message 265 with the parsed rows, or 266 when
     * parsing fails or the code is not a success.
     */
    private void loadSearchPage(int page) {
        if (keyword == null || "".equals(keyword)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.input_somethins));
            LoadingDialog.dismissLoading();
            resultList.loadMoreComplete();
            return;
        }
        // Here the keyword is trimmed, and the page number is passed as given.
        HttpAction.getInstance().searchUser(AppConfig.SEARCH_USER_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), keyword.trim(), page, new HttpBusinessCallback() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                CommonListResult result = JsonUtil.getInstance().fromJson(s, new TypeToken<CommonListResult<SearchModel>>() {
                }.getType());
                if (commonHandler != null) {
                    if (result != null && HttpFunction.isSuccessCode(result.code))
                        commonHandler.obtainMessage(265, result.data).sendToTarget();
                    else
                        commonHandler.obtainMessage(266).sendToTarget();
                }
            }
        });
    }

    /**
     * On success the rows are copied straight into searchResults before 267 is posted. A failed or
     * unparsable reply posts nothing, so the list and header stay as they were.
     */
    private void loadRecommendList() {
        HttpAction.getInstance().getRecommendList(AppConfig.RECOMMEND_LIST_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                CommonListResult result = JsonUtil.getInstance().fromJson(s, new TypeToken<CommonListResult<SearchModel>>() {
                }.getType());
                if (result != null && HttpFunction.isSuccessCode(result.code)) {
                    if (searchResults != null) {
                        searchResults.clear();
                        searchResults.addAll(result.data);
                    }
                    if (commonHandler != null)
                        commonHandler.obtainMessage(267, 0, 0).sendToTarget();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchResults != null) {
            searchResults = null;
        }
        if (resultList != null) {
            resultList.setLoadingListener(null);
        }
    }

    @Override
    public void onRefresh() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                isLoadingMoreData = false;
                loadSearchPage(pageIndex);

            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex++;
                isLoadingMoreData = true;
                loadSearchPage(pageIndex);
            }
        }, 1000);
    }

    /**
     * History is stored as one comma-separated string; for example "a,b" gives chips "a" and "b"
     * in stored order. Empty history hides the strip and leaves historyAdapter null.
     */
    private void initHistoryView(RecyclerView mRvHistory) {
        String history = SearchUtils.getHistory(context);
        if (TextUtils.isEmpty(history)) {
            historyLayout.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.GONE);
            return;
        }
        historyLayout.setVisibility(View.VISIBLE);
        historyRecycler.setVisibility(View.VISIBLE);
        List<String> items = Arrays.asList(history.split(","));
        historyKeywords.clear();
        historyKeywords.addAll(items);
        historyAdapter = new SearchHistoryAdapter(this, R.layout.griditem_search_history, historyKeywords);
        historyAdapter.setListener(new SearchHistoryAdapter.historyClickListener() {
            @Override
            public void onHistoryClick(String data) {
                // setText also fires the text watcher, which stores the same keyword again before
                // the search starts.
                keyword = data;
                searchEdit.setText(keyword);
                searchKeyword(data);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvHistory.setLayoutManager(layoutManager);
        // Added only when an adapter is built; refreshSearchLists calls this method again only
        // while historyAdapter is null, which happens only after an early return that added no
        // decoration.
        mRvHistory.addItemDecoration(new SpaceItemDecoration(0, TCUtils.dip2px(context, 10.0F), 0, TCUtils.dip2px(context, 10.0F)));
        mRvHistory.setAdapter(historyAdapter);
    }

    /**
     * Only sets up the strip around the still-empty browseList, whose entries arrive later through
     * case 4; empty storage hides the strip and leaves browseAdapter null.
     */
    private void initBrowseView(RecyclerView mRvHistory) {

        browseData = SearchUtils.getBrowse(context);
        if (TextUtils.isEmpty(browseData)) {
            browseRecycler.setVisibility(View.GONE);
            browseLayout.setVisibility(View.GONE);
            return;
        }
        browseRecycler.setVisibility(View.VISIBLE);
        browseLayout.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvHistory.setLayoutManager(layoutManager);
        mRvHistory.addItemDecoration(new HitemDecoration(TCUtils.dip2px(context, 10.0F)));

        browseAdapter = new SearchBrowseAdapter(context, R.layout.griditem_search_browe, browseList);
        // Every tap goes to handleBrowseItem with position 0.
        browseAdapter.setListener(model -> onBrowseItemClick(model));
        mRvHistory.setAdapter(browseAdapter);
    }

    private void onBrowseItemClick(SearchBroweModel browseModel) {

        handleBrowseItem(browseModel, 0);
    }

    /**
     * Runs on each resume, so coming back from a room or user page picks up newly recorded
     * browses; the stored string is sent as is, and the reply is handled by case 4.
     */
    private void loadBrowseList() {
        browseData = SearchUtils.getBrowse(context);
        if (TextUtils.isEmpty(browseData)) {
            browseRecycler.setVisibility(View.GONE);
            browseLayout.setVisibility(View.GONE);
            return;
        }
        browseRecycler.setVisibility(View.VISIBLE);
        browseLayout.setVisibility(View.VISIBLE);
        HttpAction.getInstance().getBrowseList(AppConfig.BROWSE_LIST_URL, browseData, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (commonHandler != null)
                    commonHandler.obtainMessage(4, s).sendToTarget();
            }

        });
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Reloads the browse strip each time the screen returns to the front.
        loadBrowseList();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    /**
     * Two-button confirmation; onOK dispatches on the type string, and cancel or an unmatched type
     * changes nothing.
     */
    private void confirmClear(String content, String type) {
        new CommDialog().CommDialog(this,
                "\u63d0\u793a",
                content,
                false,
                R.color.main_red,
                "\u786e\u5b9a",
                "\u53d6\u6d88",
                new CommDialog.Callback() {
                    @Override
                    public void onOK() {
                        if ("search_browse".equals(type)) {
                            clearBrowse();
                        } else if ("search_history".equals(type)) {
                            clearHistory();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Storage is cleared before the adapter, so a later refreshSearchLists reads empty history and
     * keeps the strip hidden.
     */
    private void clearHistory() {
        SearchUtils.clearHistory(context);
        historyAdapter.clear();
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * Storage is cleared first; browseAdapter is null-checked because it exists only once browse
     * data has been seen.
     */
    private void clearBrowse() {
        SearchUtils.clearBrowse(context);
        if (browseAdapter != null)
            browseAdapter.clear();
        browseLayout.setVisibility(View.GONE);
    }

    /**
     * The browse half mirrors loadBrowseList. The history half refills historyKeywords in place
     * and notifies the adapter, or builds the adapter when history shows up for the first time.
     */
    private void refreshSearchLists() {
        String browse = SearchUtils.getBrowse(context);
        if (TextUtils.isEmpty(browse)) {
            browseRecycler.setVisibility(View.GONE);
            browseLayout.setVisibility(View.GONE);
        } else {
            browseRecycler.setVisibility(View.VISIBLE);
            browseLayout.setVisibility(View.VISIBLE);
            HttpAction.getInstance().getBrowseList(AppConfig.BROWSE_LIST_URL, browse, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    if (commonHandler != null)
                        commonHandler.obtainMessage(4, s).sendToTarget();
                }
            });
        }
        String history = SearchUtils.getHistory(context);
        if (TextUtils.isEmpty(history)) {
            historyLayout.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.GONE);
            return;
        }
        historyLayout.setVisibility(View.VISIBLE);
        historyRecycler.setVisibility(View.VISIBLE);
        List<String> items = Arrays.asList(history.split(","));
        historyKeywords.clear();
        historyKeywords.addAll(items);
        if (historyAdapter == null)
            initHistoryView(historyRecycler);
        else
            historyAdapter.notifyDataSetChanged();
    }

    /**
     * Live data with status 1 enters the room; other live data opens the host's user page, and an
     * item without live data is ignored. Here the
     * host is recorded as browsed before the password check. onBrowseItemClick always passes 0 as
     * position.
     */
    private void handleBrowseItem(SearchBroweModel browseModel, int position) {
        if (browseModel.getLivedata() == null)
            return;
        // Any status other than 1 opens the host's user page and then records that host as
        // browsed.
        if (browseModel.getStatus() != 1) {
            Intent intent = new Intent(SreachActivity.this, FollewOrFansActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("userinfo", browseModel.getLivedata().getHost().getUid());
            intent.putExtras(bundle);
            startActivity(intent);
            SearchUtils.addBrowse(context, browseModel.getLivedata().getHost().getUid());
        } else {
            currentLive = browseModel.getLivedata();
            currentLive.setPre("0");
            SearchUtils.addBrowse(context, currentLive.getHost().getUid());
            if (currentLive.getRoom_password() != null && currentLive.getRoom_password().equals("1")) {
                DeblockingFragmentDialog deblockingFragmentDialog = new DeblockingFragmentDialog();
                deblockingFragmentDialog.setTarget(position, currentLive.getAvRoomId());
                deblockingFragmentDialog.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
                    @Override
                    public void onUnlocked(int index, String input) {
                        if (!isClickable) {
                            isClickable = true;
                            enterLiveRoom(currentLive, 1, 4, UserInfoManager.INSTANCE.getUserIdtoString());
                        }
                    }

                    @Override
                    public void onCancelled() {
                        LoadingDialog.dismissLoading();
                    }
                });
                deblockingFragmentDialog.show(getSupportFragmentManager(), "dialog");
            } else {
                if (!isClickable) {
                    isClickable = true;
                    enterLiveRoom(currentLive, 1, 4, UserInfoManager.INSTANCE.getUserIdtoString());
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only reports the key to instrumentation; key handling is left to the superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onRestart() {
        // This and the following lifecycle overrides only wrap the super calls in instrumentation
        // hooks and change no screen state.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
