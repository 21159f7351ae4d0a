/*
 * Lets the user pick a start and end date, query a paged list of GiftDeductModel records for that
 * range, and see a running total from the response. Both date fields open one shared
 * DatePickerDialog, and pickerTarget tells onDateSet which field and which formatted value
 * (startTime or endTime) to fill. The query button, pull refresh and load more all end in
 * loadDeductList, whose callback posts the raw JSON as message 265. doHandler then parses it,
 * either replaces or appends to deductList depending on loadingMore, and stores the server's next
 * page index in pageIndex. The list field is shared with the adapter and released in onDestroy.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.GiftDeductAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.GiftDeductModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.LoadingDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GiftDeductFragment extends BaseFragment implements XRecyclerView.LoadingListener, DatePickerDialog.OnDateSetListener {

    public static final String DATE_PICKER_TAG = "datepicker";
    //    布局控件
    TextView startTimeView, endTimeView;
    EditText anchorIdEdit;
    TextView giftDeductButton;
    TextView integralView;
    XRecyclerView listView;
    public NBSTraceUnit traceUnit;

    private GiftDeductAdapter adapter;
    private List<GiftDeductModel> deductList;
    private String startDateText; //开始时间
    private String endDateText; //结束时间
    /**
     * Empty until a start date is picked, and the query button treats the empty value as not
     * chosen.
     */
    private String startTime = ""; //格式化开始时间
    private String endTime = ""; //格式化结束时间
    private DatePickerDialog datePicker;
    /**
     * Stays 0 until a date field is tapped. 1 means the picker fills the start date and 2 the end
     * date; any other value makes onDateSet ignore the choice.
     */
    private int pickerTarget = 0; //1 开始时间选择;2 结束时间选择
    /**
     * Holds the next page to request and is overwritten by the npi value of each parsed response;
     * -1 stops onLoadMore from sending further requests.
     */
    private int pageIndex = 1;
    /**
     * When false the next response replaces deductList, and when true it is appended. The query
     * button, onRefresh and onLoadMore each set it before their request.
     */
    private boolean loadingMore = false;
    private long lastRequestTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.GiftDeductFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_gift_deduct, container, false);
        startTimeView = (TextView) view.findViewById(R.id.et_deduct_start_time);
        endTimeView = (TextView) view.findViewById(R.id.et_deduct_end_time);
        anchorIdEdit = (EditText) view.findViewById(R.id.et_deduct_anchor_id);
        giftDeductButton = (TextView) view.findViewById(R.id.btn_gift_deduct);
        integralView = (TextView) view.findViewById(R.id.tv_gift_deduct_integral);
        listView = (XRecyclerView) view.findViewById(R.id.rv_gift_deduct_list);
        initViews();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.GiftDeductFragment");
        return view;
    }

    private void initViews() {
        deductList = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        // One picker instance serves both date fields and opens on today's date.
        datePicker = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        startTimeView.setOnClickListener(this);
        // With no input type the date fields take no typed text; they are filled only through the
        // picker.
        startTimeView.setInputType(InputType.TYPE_NULL);
        endTimeView.setOnClickListener(this);
        endTimeView.setInputType(InputType.TYPE_NULL);
        anchorIdEdit.setOnClickListener(this);
        giftDeductButton.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);

        listView.setLoadingListener(this);
        listView.setPullRefreshEnabled(true);
        listView.setLoadingMoreEnabled(true);
        adapter = new GiftDeductAdapter(getContext(), R.layout.gift_deduct_item, deductList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.et_deduct_anchor_id:
                anchorIdEdit.setCursorVisible(true);
                break;
            case R.id.et_deduct_start_time:
                pickerTarget = 1;
                // Capping the picker at the current moment keeps future dates from being chosen,
                // and the cap is refreshed on each tap.
                datePicker.setMaxDate(Calendar.getInstance());
                datePicker.show(getActivity().getFragmentManager(), DATE_PICKER_TAG);
                break;
            case R.id.et_deduct_end_time:
                pickerTarget = 2;
                datePicker.setMaxDate(Calendar.getInstance());
                datePicker.show(getActivity().getFragmentManager(), DATE_PICKER_TAG);
                break;
            case R.id.btn_gift_deduct:
                // The start date is checked first, so with both dates missing only the start-date
                // toast is shown.
                if (startTime != null && !startTime.equals("")) {
                    if (endTime != null && !endTime.equals("")) {
                        LoadingDialog.resetLoading(getActivity());
                        // 新查询从第一页开始，替换原有列表
                        loadingMore = false;
                        loadDeductList(1);
                    } else {
                        Toast.makeText(getContext(), "请选择结束时间", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void loadDeductList(int page) {
        // Besides the date range and page, the request sends the user id and token, along with a
        // fixed empty string and 0. The result is not returned; it is handed to fragmentHandler as
        // the message object.
        HttpAction.getInstance().getGiftDeductList(AppConfig.URL_GIFT_DEDUCT_LIST, UserInfoManager.INSTANCE.getUserIdtoString(), startTime, endTime, "", 0, page, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {

            @Override
            public void onSuccess(String jsonString) {
                super.onSuccess(jsonString);
                // A null response posts nothing, so doHandler never runs for it.
                if (jsonString != null) {
                    if (fragmentHandler != null) {
                        fragmentHandler.obtainMessage(265, jsonString).sendToTarget();
                    }
                }

            }
        });

    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 265:
                try {
                    // msg.obj holds the raw JSON string from loadDeductList's callback.
                    CommonListResult<GiftDeductModel> resultData = (CommonListResult<GiftDeductModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<GiftDeductModel>>() {
                    }.getType());
                    if (resultData != null && HttpAction.isSuccessCode(resultData.code)) {
                        // The total from countGain is shown with a fixed suffix and replaces any
                        // earlier total.
                        integralView.setText(resultData.countGain + "星光");
                        // A fresh query or refresh empties the list first. A load-more response
                        // instead ends the footer's loading state and keeps the existing rows.
                        if (!loadingMore) {
                            deductList.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.loadMoreComplete();
                            adapter.notifyDataSetChanged();
                        }
                        // Trace: after page 1 returns npi 2, the next onLoadMore asks for page 2;
                        // if that response carries npi -1, later load-more calls send nothing.
                        pageIndex = resultData.npi;
                        deductList.addAll(resultData.data);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    LoadingDialog.dismissLoading();
                    // refreshComplete is called only for responses that are not load-more, which
                    // covers the query button's request as well as pull refresh.
                    if (!loadingMore) {
                        listView.refreshComplete();
                    }
                }
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (pickerTarget == 1) {
            // monthOfYear is zero-based, hence the +1: month index 2 and day 5 give text ending in
            // -3-5, with no zero padding. Utility.formatDate then turns this text into the value
            // sent with the request.
            startDateText = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            startTimeView.setText(startDateText);
            startTime = Utility.formatDate(startDateText);
        } else if (pickerTarget == 2) {
            endDateText = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            endTimeView.setText(endDateText);
            endTime = Utility.formatDate(endDateText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter = null;
        }
        // Removing queued 265 messages below keeps a pending response from being parsed after the
        // list and adapter are released.
        if (deductList != null) {
            deductList.clear();
            deductList = null;
        }
        if (fragmentHandler != null) {
            fragmentHandler.removeMessages(265);
        }
    }


    @Override
    public void onRefresh() {
        // The reload starts after a 1000 ms delay, and the null check inside skips it if onDestroy
        // has already released the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deductList == null) {
                    return;
                }
                loadingMore = false;
                deductList.clear();
                // Resets paging so the refresh asks for page 1 and its response fills the cleared
                // list.
                pageIndex = 1;
                loadDeductList(pageIndex);
            }
        }, 1 * 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deductList == null) {
                    return;
                }
                loadingMore = true;
                // No request is sent once the server has reported -1 as the next page, but the
                // footer is still told that loading finished.
                if (pageIndex != -1) {
                    loadDeductList(pageIndex);
                }
                listView.loadMoreComplete();
            }
        }, 1 * 1000);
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.GiftDeductFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.GiftDeductFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.GiftDeductFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.GiftDeductFragment");
    }

}
