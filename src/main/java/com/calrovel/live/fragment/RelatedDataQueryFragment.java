/*
 * Shows one of four per-anchor statistics chosen by the "type" argument ("1" to "4"), as a paged
 * list filtered by a selected day and an optional anchor id. The type fixes, once per view, which
 * adapter is attached, which header labels appear, which HttpAction query runs and which message
 * code comes back. A request's JSON reply is posted to fragmentHandler with that code, and
 * doHandler parses it into the matching list. The isLoadingMore flag decides whether the reply
 * replaces or extends the list. The next-page number from the server drives later load-more calls.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.FamilyAnchorFanupAdapter;
import com.calrovel.live.adapter.FamilyAnchorLiveAdapter;
import com.calrovel.live.adapter.FamilyAnchorNewaccessAdapter;
import com.calrovel.live.adapter.FamilyAnchorShareAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.FamilyAnchorFanupModel;
import com.calrovel.live.model.FamilyAnchorLiveModel;
import com.calrovel.live.model.FamilyAnchorNewaccessModel;
import com.calrovel.live.model.FamilyAnchorShareModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.LoadingDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Receives pull-to-refresh and load-more events from the XRecyclerView and the chosen day from the
 * date picker through the two implemented interfaces; clicks reach the overridden onClick.
 */
public class RelatedDataQueryFragment extends BaseFragment implements XRecyclerView.LoadingListener,DatePickerDialog.OnDateSetListener {


    XRecyclerView recyclerView;
    TextView timeText;
    EditText anchorIdInput;
    TextView startQueryButton;
    TextView queryTypeText;
    TextView dataUnitText;


    /**
     * Read once in onCreate and never changed, so the adapter, labels and request type stay fixed
     * for the fragment's lifetime.
     */
    private String queryType;
    private static final String ARG_TYPE = "type";
    /**
     * Tag under which the date picker is shown in the activity's fragment manager.
     */
    public static final String DATE_PICKER_TAG = "datepicker";

    private DatePickerDialog datePickerDialog;

    /**
     * Text form of the last picked day, built in onDateSet before it is turned into timestamp.
     */
    private String selectedDate;
    /**
     * Sent with every request; set to the current time in milliseconds by initViews, then replaced
     * by Utility.dateToTimestamp output each time a day is picked.
     */
    private String timestamp = "";
    /**
     * Captured only when the start button is pressed, so text typed afterwards is ignored by
     * refresh and load-more until the button is pressed again.
     */
    private String anchorId = "";
    /**
     * Next page to ask for; overwritten by the server's npi after each successful reply, and a
     * value of -1 makes onLoadMore skip the request.
     */
    private int pageIndex = 1;
    /**
     * Read by doHandler: false clears the list before adding the reply, true appends the reply to
     * the rows already shown.
     */
    private boolean isLoadingMore = false;

    /**
     * All four lists are created, but only the one matching queryType is bound to an adapter and
     * filled.
     */
    private List<FamilyAnchorLiveModel> liveList;
    private List<FamilyAnchorShareModel> shareList;
    private List<FamilyAnchorFanupModel> fanupList;
    private List<FamilyAnchorNewaccessModel> newaccessList;


    private FamilyAnchorLiveAdapter liveAdapter;
    private FamilyAnchorFanupAdapter fanupAdapter;
    private FamilyAnchorNewaccessAdapter newaccessAdapter;
    private FamilyAnchorShareAdapter shareAdapter;


    /**
     * Stores the type in the arguments bundle so onCreate can read it back as queryType.
     */
    public static RelatedDataQueryFragment newInstance(String type) {
        RelatedDataQueryFragment fragment = new RelatedDataQueryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to an empty string when the key is absent; no switch case matches it, so
            // no adapter or labels are set.
            queryType = getArguments().getString(ARG_TYPE,"");
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.RelatedDataQueryFragment", container);
        View root = inflater.inflate(R.layout.fragment_related_data_query, container, false);
        recyclerView = (XRecyclerView) root.findViewById(R.id.rv_related_query);
        timeText = (TextView) root.findViewById(R.id.et_relate_query_time);
        anchorIdInput = (EditText) root.findViewById(R.id.et_query_anchor_id);
        startQueryButton = (TextView) root.findViewById(R.id.btn_start_query);
        queryTypeText = (TextView) root.findViewById(R.id.tv_query_type);
        dataUnitText = (TextView) root.findViewById(R.id.tv_data_unit);
        initViews();
        initLabel();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.RelatedDataQueryFragment");
        return root;
    }

    private void initViews(){
        liveList = new ArrayList<>();
        shareList = new ArrayList<>();
        fanupList = new ArrayList<>();
        newaccessList = new ArrayList<>();
        timeText.setOnClickListener(this);
        anchorIdInput.setOnClickListener(this);
        startQueryButton.setOnClickListener(this);

        // Defaults the query to the current moment, matching the date initLabel writes into
        // timeText.
        timestamp = String.valueOf(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        // Opens on today's date and reports the user's choice to onDateSet.
        datePickerDialog = DatePickerDialog.newInstance(this,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        llm.setOrientation(LinearLayoutManager.VERTICAL);


        recyclerView.setLayoutManager(llm);
        recyclerView.setLoadingListener(this);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);

        // Exactly one adapter is created here; the other three stay null, which is why doHandler
        // checks its adapter before dismissing the loading dialog.
        switch (queryType){
            case "1"://直播概况
                liveAdapter = new FamilyAnchorLiveAdapter(getContext(), R.layout.gift_deduct_item,liveList);
                recyclerView.setAdapter(liveAdapter);
                break;
            case "2"://粉丝团增长
                fanupAdapter = new FamilyAnchorFanupAdapter(getContext(), R.layout.gift_deduct_item,fanupList);
                recyclerView.setAdapter(fanupAdapter);
                break;
            case "3"://微信访客数
                newaccessAdapter = new FamilyAnchorNewaccessAdapter(getContext(), R.layout.gift_deduct_item,newaccessList);
                recyclerView.setAdapter(newaccessAdapter);
                break;
            case "4"://分享数
                shareAdapter = new FamilyAnchorShareAdapter(getContext(), R.layout.gift_deduct_item,shareList);
                recyclerView.setAdapter(shareAdapter);
                break;


        }
    }

    private void initLabel(){
        // Zero-padded pattern, e.g. the fifth of January shows as "...-01-05"; onDateSet later
        // writes unpadded text into the same field.
        SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = format.format(System.currentTimeMillis());
        timeText.setText(nowDate);
        // Only the live overview keeps the unit label, showing minutes; the other types hide it.
        switch (queryType){
            case "1"://直播概况
                queryTypeText.setText("本日直播时长");
                dataUnitText.setText("(分钟)");
                break;
            case "2"://粉丝团增长
                queryTypeText.setText("粉丝增长数");
                dataUnitText.setVisibility(View.GONE);
                break;
            case "3"://微信访客数
                queryTypeText.setText("微信访客数");
                dataUnitText.setVisibility(View.GONE);
                break;
            case "4"://分享数
                queryTypeText.setText("分享次数");
                dataUnitText.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_start_query:
                // Trimmed, so a field holding only spaces sends an empty anchor id.
                anchorId = anchorIdInput.getText().toString().trim();
                // A new query always replaces the list instead of appending to it.
                isLoadingMore = false;
                LoadingDialog.showLoading(getActivity(), null);
                // The field pageIndex is not reset here; the reply's npi sets it for the next
                // load-more.
                requestPage(1);
                break;
            case R.id.et_relate_query_time:
                Calendar calendar1 = Calendar.getInstance();
                // Refreshed on every open, so no day later than the moment of the click can be
                // chosen.
                datePickerDialog.setMaxDate(calendar1);
                datePickerDialog.show(getActivity().getFragmentManager(),DATE_PICKER_TAG);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The parameter shadows the field of the same name, so this method reads only the page it is
     * given. Only onSuccess is overridden, and the message code posted equals the query type,
     * which matches the case numbers in doHandler.
     */
    private void requestPage(int pageIndex){
        switch (queryType){
            case "1"://直播概况
                 // Argument order differs per query: the live call passes timestamp before the
                 // page and anchorId after it, plus a constant 1, while the other three pass
                 // anchorId before timestamp.
                 HttpAction.getInstance().queryAnchorLive(AppConfig.FAMILY_ANCHOR_LIVE_URL,
                         UserInfoManager.INSTANCE.getUserIdtoString(),
                         timestamp,
                         pageIndex,
                         anchorId,
                         1,
                         UserInfoManager.INSTANCE.getToken(),
                         new HttpBusinessCallback() {
                             @Override
                             public void onSuccess(String response) {
                                 super.onSuccess(response);
                                 // A null reply posts nothing, so neither the list nor the loading
                                 // dialog is updated.
                                 if (response != null && fragmentHandler != null)
                                     fragmentHandler.obtainMessage(1, response).sendToTarget();
                             }
                         });
                break;
            case "2"://粉丝团增长
                HttpAction.getInstance().queryAnchorFanup(AppConfig.FAMILY_ANCHOR_FANUP_URL,
                        UserInfoManager.INSTANCE.getUserIdtoString(),
                        anchorId,
                        timestamp,
                        pageIndex,
                        UserInfoManager.INSTANCE.getToken(),
                        new HttpBusinessCallback() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                if (response != null && fragmentHandler != null)
                                    fragmentHandler.obtainMessage(2, response).sendToTarget();
                            }
                        });
                break;
            case "3"://微信访客数
                HttpAction.getInstance().queryAnchorNewaccess(AppConfig.FAMILY_ANCHOR_NEWACCESS_URL,
                        UserInfoManager.INSTANCE.getUserIdtoString(),
                        anchorId,
                        timestamp,
                        pageIndex,
                        UserInfoManager.INSTANCE.getToken(),
                        new HttpBusinessCallback() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                if (response != null && fragmentHandler != null)
                                    fragmentHandler.obtainMessage(3, response).sendToTarget();
                            }
                        });
                break;
            case "4"://分享数
                HttpAction.getInstance().queryAnchorShare(AppConfig.FAMILY_ANCHOR_SHARE_URL,
                        UserInfoManager.INSTANCE.getUserIdtoString(),
                        anchorId,
                        timestamp,
                        pageIndex,
                        UserInfoManager.INSTANCE.getToken(),
                        new HttpBusinessCallback() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                if (response != null && fragmentHandler != null)
                                    fragmentHandler.obtainMessage(4, response).sendToTarget();
                            }
                        });
                break;
        }
    }

    @Override
    public void doHandler(Message message) {
        super.doHandler(message);
        // Codes 1 to 4 are the ones requestPage posts for query types "1" to "4".
        switch (message.what){
            case 1:
                try {
                    // The reply is deserialized into a generic list wrapper whose element type
                    // matches this case's model.
                    CommonListResult<FamilyAnchorLiveModel> commonResult = JsonUtil.getInstance().fromJson(
                            message.obj.toString(), new TypeToken<CommonListResult<FamilyAnchorLiveModel>>() {
                            }.getType());
                    if (commonResult != null && HttpAction.isSuccess(commonResult.code)) {
                        // On a fresh query or refresh the old rows are dropped and the pull-down
                        // header is closed; on load-more the footer is closed and existing rows
                        // are kept.
                        if (!isLoadingMore) {
                            liveList.clear();
                            liveAdapter.notifyDataSetChanged();
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                            liveAdapter.notifyDataSetChanged();
                        }
                        // Taken from the reply, e.g. a page-1 reply with npi 2 makes the next
                        // load-more request page 2, and npi -1 stops further requests.
                        this.pageIndex = commonResult.npi;
                        // Added after the clear above, so a fresh query shows only this reply's
                        // rows.
                        liveList.addAll(commonResult.data);
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so the loading dialog closes after any
                // reply of this type that reaches the handler.
                if (liveAdapter != null){
                    LoadingDialog.dismissLoading();
                    liveAdapter.notifyDataSetChanged();
                }
                break;
            // Cases 2 to 4 repeat the case 1 steps for the fan growth, visitor and share lists and
            // their adapters.
            case 2:
                try {
                    CommonListResult<FamilyAnchorFanupModel> commonResult = JsonUtil.getInstance().fromJson(
                            message.obj.toString(), new TypeToken<CommonListResult<FamilyAnchorFanupModel>>() {
                            }.getType());
                    if (commonResult != null && HttpAction.isSuccess(commonResult.code)) {
                        if (!isLoadingMore) {
                            fanupList.clear();
                            fanupAdapter.notifyDataSetChanged();
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                            fanupAdapter.notifyDataSetChanged();
                        }
                        this.pageIndex = commonResult.npi;
                        fanupList.addAll(commonResult.data);
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                if (fanupAdapter != null){
                    LoadingDialog.dismissLoading();
                    fanupAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                try {
                    CommonListResult<FamilyAnchorNewaccessModel> commonResult = JsonUtil.getInstance().fromJson(
                            message.obj.toString(), new TypeToken<CommonListResult<FamilyAnchorNewaccessModel>>() {
                            }.getType());
                    if (commonResult != null && HttpAction.isSuccess(commonResult.code)) {
                        if (!isLoadingMore) {
                            newaccessList.clear();
                            newaccessAdapter.notifyDataSetChanged();
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                            newaccessAdapter.notifyDataSetChanged();
                        }
                        this.pageIndex = commonResult.npi;
                        newaccessList.addAll(commonResult.data);
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                if (newaccessAdapter != null){
                    LoadingDialog.dismissLoading();
                    newaccessAdapter.notifyDataSetChanged();
                }
                break;
            case 4:
                try {
                    CommonListResult<FamilyAnchorShareModel> commonResult = JsonUtil.getInstance().fromJson(
                            message.obj.toString(), new TypeToken<CommonListResult<FamilyAnchorShareModel>>() {
                            }.getType());
                    if (commonResult != null && HttpAction.isSuccess(commonResult.code)) {
                        if (!isLoadingMore) {
                            shareList.clear();
                            shareAdapter.notifyDataSetChanged();
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                            shareAdapter.notifyDataSetChanged();
                        }
                        this.pageIndex = commonResult.npi;
                        shareList.addAll(commonResult.data);
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                if (shareAdapter != null){
                    LoadingDialog.dismissLoading();
                    shareAdapter.notifyDataSetChanged();
                }
                break;
        }
    }


    //选择日期回调
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The month is zero-based, so it is incremented and the text is not padded, e.g.
        // monthOfYear 0 with dayOfMonth 5 gives "...-1-5".
        selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        timeText.setText(selectedDate);
        // Only stored; nothing is fetched until the next query, refresh or load-more sends it.
        timestamp = Utility.dateToTimestamp(selectedDate);
    }


    //Override Pull down refreshList Listener
    @Override
    public void onRefresh() {
        // The refresh request starts one second after the pull.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroy nulls all four lists together, so this check keeps a refresh that
                // fires after destruction from touching any of them.
                if (liveList == null) return;
                switch (queryType){
                    case "1"://直播概况
                        isLoadingMore = false;
                        liveList.clear();
                        // Refresh always restarts from the first page and replaces the list, since
                        // isLoadingMore is false.
                        pageIndex = 1;
                        requestPage(pageIndex);
                        break;
                    case "2"://粉丝团增长
                        isLoadingMore = false;
                        fanupList.clear();
                        pageIndex = 1;
                        requestPage(pageIndex);
                        break;
                    case "3"://微信访客数
                        isLoadingMore = false;
                        newaccessList.clear();
                        pageIndex = 1;
                        requestPage(pageIndex);
                        break;
                    case "4"://分享数
                        isLoadingMore = false;
                        shareList.clear();
                        pageIndex = 1;
                        requestPage(pageIndex);
                        break;
                }


            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // The load-more request also starts one second after the event.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set before the request so doHandler appends the reply instead of clearing the
                // list.
                isLoadingMore = true;
                // A -1 from the last reply's npi means no request is sent.
                if (pageIndex!=-1){
                    requestPage(pageIndex);
                }
                // Closes the loading footer right after sending, before any reply arrives; a
                // successful reply calls loadMoreComplete again.
                recyclerView.loadMoreComplete();
            }
        }, 1000);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the row lists; the delayed refresh task checks liveList for null before using
        // them.
        if (liveList != null) liveList = null;
        if (fanupList != null) fanupList = null;
        if (newaccessList != null) newaccessList = null;
        if (shareList != null) shareList = null;
    }


    @Override
    public void onPause() {
        // Tracing hooks wrap each lifecycle step; the session calls run around the superclass
        // call.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.RelatedDataQueryFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.RelatedDataQueryFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.RelatedDataQueryFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.RelatedDataQueryFragment");
    }

    /**
     * Public field left for the tracing instrumentation; nothing in this class reads or writes it.
     */
    public NBSTraceUnit traceUnit;
}
