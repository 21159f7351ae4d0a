/*
 * Shows who received a given red packet: it fetches the record for one id from the server and
 * fills a title and a vertical list. onCreateDialog wires the views, creates the backing list and
 * starts the request in that order, and the network callback hands the raw JSON to a handler that
 * parses it and updates the views. The records list is shared between the handler and
 * onDestroyView, which clears and drops it when the view goes away.
 */
package com.calrovel.live.fragment.redpacket;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.adapter.RedPacketRecordAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.RedPacketRecordModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class RedPacketGetRecordFragment extends DialogFragment implements
        View.OnClickListener {
    private static final String RED_ID_KEY = "red_id";
    ImageView closeButton;
    TextView titleView;
    RecyclerView recordList;

    /**
     * Backing list handed to the adapter; created in setupList and set to null in onDestroyView,
     * so later responses skip refilling it.
     */
    private List<RedPacketRecordModel.ListBean> records;
    private RedPacketRecordAdapter adapter;
    private String redId;
    private RedPacketRecordModel.SendRedInfoBean sendRedInfo;

    /**
     * Built with the looper of the thread that creates the fragment, so parsing and view updates
     * run there rather than on the thread that calls onResponse.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only messages with what 261 are handled; loadRecords is the one place that posts
            // them, with the raw response string as obj.
            if (message.what == 261) {
                CommonParseModel<RedPacketRecordModel> res = (CommonParseModel<RedPacketRecordModel>) JsonUtil.getInstance().fromJson(message.obj.toString(), new TypeToken<CommonParseModel<RedPacketRecordModel>>() {
                }.getType());
                if (res != null) {
                    if (HttpFunction.isSuccess(res.code)) {
                        // On success the list content is replaced, not appended, so a second
                        // response leaves only its own rows.
                        sendRedInfo = res.data.getSend_red_info();
                        if (records != null) {
                            records.clear();
                            records.addAll(res.data.getList());
                        }
                        updateViews();
                    } else {
                        ToastUtils.showToast(getActivity(), res.message);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Reads the title from the latest sendRedInfo and gives the adapter the same records list
     * object before notifying it of a full change.
     */
    private void updateViews() {
        titleView.setText(sendRedInfo.getTitle());
        if (adapter != null) {
            adapter.setNewData(records);
            adapter.notifyDataSetChanged();
        }
    }

    public RedPacketGetRecordFragment() {
    }

    public static RedPacketGetRecordFragment newInstance(String red) {
        RedPacketGetRecordFragment fragment = new RedPacketGetRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(RED_ID_KEY, red);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
        Bundle bundle = getArguments();
        if (bundle != null) {
            redId = bundle.getString(RED_ID_KEY);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with a null parent because the view goes straight into a plain Dialog rather
        // than into a container.
        View view = getActivity().getLayoutInflater().inflate(R.layout
                .fragment_packet_get_record, null);

        Dialog dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        // setup
        setCancelable(true);
        // Order matters: bindViews finds closeButton, which setupList then attaches the click
        // listener to, and records must exist before loadRecords so a response has a list to fill.
        bindViews(view);
        setupList();
        loadRecords();
        return dialog;
    }

    private void bindViews(View view) {
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        recordList = (RecyclerView) view.findViewById(R.id.rv_record);
        // RecyclerView设置管理器
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recordList.setLayoutManager(manager);
        adapter = new RedPacketRecordAdapter();
        recordList.setAdapter(adapter);
    }

    private void loadRecords() {
        // Sends the current user id and token with the red packet id; a null response posts
        // nothing, so the dialog keeps its empty list.
        HttpAction.getInstance().requestRedPacketRecord(AppConfig.RED_PACKET_RECORD_API, UserInfoManager.INSTANCE.getUserIdtoString(), redId, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onResponse(String res) {
                super.onResponse(res);
                if (res != null && handler != null) {
                    handler.obtainMessage(261, res).sendToTarget();
                }
            }
        });
    }

    private void setupList() {
        closeButton.setOnClickListener(this);
        records = new ArrayList<>();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (records != null) {
            records.clear();
            records = null;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.iv_close) {//关闭弹框
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();

    }

}
