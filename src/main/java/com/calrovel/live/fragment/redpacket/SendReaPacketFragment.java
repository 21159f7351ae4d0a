/*
 * Sends a room red packet from a dialog. The user enters a coin amount and a packet count. A tap
 * on send posts them with the user id, the host's uid from the arguments and the token to the
 * send-red-packet address. The server's message is shown, and the dialog closes only when the
 * reply code counts as success.
 */
package com.calrovel.live.fragment.redpacket;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.Map;

/**
 * Sends a red packet of coins, split into a number of packets, to the room of the given host. The
 * server takes the coins and announces the packet to the room (system message normal_sendLiveRed).
 */
public class SendReaPacketFragment extends DialogFragment implements View.OnClickListener {
    private EditText coinInput, numberInput;
    /**
     * True while a request is in flight; further send taps are ignored until a reply or failure
     * clears it.
     */
    private boolean sending;

    public static SendReaPacketFragment newInstance(String hostUid) {
        SendReaPacketFragment fragment = new SendReaPacketFragment();
        Bundle bundle = new Bundle();
        // The host uid is stored under the "live_id" key, which onClick reads back.
        bundle.putString("live_id", hostUid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_red_packet, container, false);
        coinInput = (EditText) view.findViewById(R.id.et_packet_coin);
        numberInput = (EditText) view.findViewById(R.id.et_packet_num);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.btn_packet).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
            return;
        }
        String coin = coinInput.getText().toString().trim();
        String number = numberInput.getText().toString().trim();
        // Empty fields and taps during a pending request return silently, with no message. Values
        // are only trimmed; nothing here checks that they are numbers.
        if (TextUtils.isEmpty(coin) || TextUtils.isEmpty(number) || sending) {
            return;
        }
        sending = true;
        HttpAction.getInstance().sendRedPacket(AppConfig.SEND_RED_PACKET_API, UserInfoManager.INSTANCE.getUserIdtoString(),
                getArguments().getString("live_id"), coin, number, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // Cleared first on both reply paths, so a retry is possible even when the
                        // reply cannot be parsed.
                        sending = false;
                        CommonModel model = JsonUtil.getInstance().fromJson(result, CommonModel.class);
                        // A reply that arrives after the dialog is detached is dropped without a
                        // toast, since there is no activity to show one.
                        if (model == null || !isAdded()) return;
                        ToastUtils.show(getActivity(), model.message);
                        // On a non-success code the message is shown and the dialog stays open, so
                        // the user can correct the values and send again.
                        if (HttpFunction.isSuccess(model.code)) {
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Map<String, ?> map) {
                        super.onFailure(map);
                        sending = false;
                    }
                });
    }
}
