/*
 * Lists the red packets of one host in a dialog and lets the user open, share, gift or view the
 * record of each packet through the adapter's row callback. Two requests drive it: loadPackets
 * fills the list and requestOpen tries to open one packet, and each response becomes a handler
 * message whose what code picks the follow-up, such as a refresh, the record dialog, the fail
 * dialog or a toast. pendingCount is state shared across these paths: it is raised when the list
 * arrives and lowered by open outcomes, and when the view is destroyed its sign is reported to the
 * listener through onResultChecked.
 */
package com.calrovel.live.fragment.redpacket;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.adapter.RedPacketListAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.RedPacketModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog listing a host's red packets. Row actions come back through onPacketClick. Network
 * results go through the handler, so UI work is never done inside the callbacks.
 * setFragmentManager must be called first, because the record and fail dialogs are shown with that
 * manager.
 */
public class RedPacketListFragment extends DialogFragment implements
        View.OnClickListener, RedPacketListAdapter.RedPacketListener {

    /**
     * Bundle key written by newInstance and read in onCreate.
     */
    private static final String HOST_ID_KEY = "hostId";

    /**
     * Posted by requestOpen when opening succeeds; the handler lowers pendingCount and shows the
     * record dialog for that packet.
     */
    private static final int MSG_LIST_LOADED = 11;
    /**
     * Posted when the open request returns code 500; leads to the fail dialog.
     */
    private static final int MSG_FAIL_SHOW = 12;
    private static final int MSG_TOAST = 13;
    private static final int MSG_REFRESH = 14;
    RecyclerView packetList;
    ImageView closeButton;
    private String hostId;
    private List<RedPacketModel> packets;
    private RedPacketListAdapter adapter;
    private RedPacketListener listener;
    private FragmentManager fragmentManager;
    /**
     * Counts packets that are receivable, not yet received and past their end time, minus each
     * open attempt that came back as 200 or 500. Example: three loaded packets of which two pass
     * the check give 2; one successful open brings it to 1, and destroying the view then reports
     * true.
     */
    private int pendingCount = 0;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Each case runs on the handler's looper; obj carries the packet id for the open
            // outcomes, the raw JSON for 261 and the message text for the toast.
            switch (message.what) {
                case MSG_LIST_LOADED:
                    pendingCount--;
                    showRecord(message.obj.toString());
                    break;
                // 261 is the code loadPackets posts with the raw list response.
                case 261:
                    CommonListResult<RedPacketModel> res =
                            (CommonListResult<RedPacketModel>) JsonUtil.getInstance().fromJson(message.obj.toString(), new TypeToken<CommonListResult<RedPacketModel>>() {
                            }.getType());
                    if (res != null) {
                        if (HttpFunction.isSuccess(res.code)) {
                            // packets is the same list object the adapter was built with, so
                            // clearing and refilling it in place is what the adapter sees; after
                            // onDestroyView it is null and nothing is copied.
                            if (packets != null) {
                                packets.clear();
                                packets.addAll(res.data);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            if (packets != null) {
                                for (int i = 0; i < packets.size(); i++) {
                                    // Compares in seconds: now is milliseconds divided by 1000, so
                                    // with an end time of 1000 and a clock at 1005000 ms the
                                    // packet is counted when it is also receivable and unreceived.
                                    if (packets.get(i).getCan_recevice() == 1
                                            && packets.get(i).getReceived() == 0
                                            && (System.currentTimeMillis() / 1000) > packets.get(i).getEnd_time()) {
                                        pendingCount++;
                                    }
                                }
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), res.message);
                        }
                    }
                    break;
                case MSG_FAIL_SHOW:
                    pendingCount--;
                    //fail
                    RedPacketFailFragment redPacketFailFragment =
                            RedPacketFailFragment.newInstance(message.obj.toString());
                    // Uses the manager passed to setFragmentManager rather than this fragment's
                    // own.
                    redPacketFailFragment.show(fragmentManager, "dialog");
                    break;
                case MSG_TOAST:
                    ToastUtils.showToast(getActivity(), message.obj.toString());
                    break;
                case MSG_REFRESH:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }

            return false;
        }
    });

    public RedPacketListFragment() {
    }

    public static RedPacketListFragment newInstance(String hostId) {
        RedPacketListFragment fragment = new RedPacketListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(HOST_ID_KEY, hostId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
        Bundle bundle = getArguments();
        if (bundle != null) {
            hostId = bundle.getString(HOST_ID_KEY);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout
                .fragment_red_packet_list, null);

        Dialog dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);

        dialog.setContentView(view);
        dialog.getWindow().setWindowAnimations(R.style.dialoganim);
        packetList = (RecyclerView) view.findViewById(R.id.rv_packet_list);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        setCancelable(true);
        // initViews must run before setupList, since the adapter is constructed with the packets
        // list that initViews creates; loadPackets comes last so a response finds both.
        initViews();
        setupList();
        loadPackets();
        return dialog;
    }

    private void initViews() {
        closeButton.setOnClickListener(this);
        packets = new ArrayList<>();
    }

    private void setupList() {
        // RecyclerView设置管理器
        LinearLayoutManager manager =
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        packetList.setLayoutManager(manager);
        // The adapter receives this fragment as its RedPacketListener, which routes row taps to
        // onPacketClick.
        adapter = new RedPacketListAdapter(packets, this, getActivity());

        packetList.setAdapter(adapter);
    }

    private void loadPackets() {
        // Sends the current user id, token and host id; only a non-null response reaches the
        // handler.
        HttpAction.getInstance().requestRedPacketList(AppConfig.RED_PACKET_LIST_API, UserInfoManager.INSTANCE.getUserIdtoString(), hostId, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onResponse(String code) {
                super.onResponse(code);
                if (code != null && handler != null) {
                    handler.obtainMessage(261, code).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reports before the list is dropped: true when pendingCount is above zero, false when it
        // is zero or below. No report is sent if setListener was never called.
        if (listener != null) {
            if (pendingCount > 0) {
                listener.onResultChecked(true);
            } else {
                listener.onResultChecked(false);
            }
        }

        if (packets != null) {
            packets.clear();
            packets = null;
        }
        // Removes every message and callback already queued on the handler, so none of them run
        // against the torn-down view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called both from the row action and after a successful open, in each case with the packet id
     * as the record key.
     */
    private void showRecord(String red) {
        RedPacketGetRecordFragment redPacketGetRecordFragment =
                RedPacketGetRecordFragment.newInstance(red);
        redPacketGetRecordFragment.show(fragmentManager, "dialog");
    }

    @Override
    public void onPacketClick(String act, String red) {
        // act is matched exactly; any other value is ignored without feedback.
        switch (act) {
            case "red_packet":
                requestOpen(red);
                break;
            // Share and gift hand the choice to the owner through the listener and close this
            // dialog; with no listener the tap does nothing and the dialog stays.
            case "share_anchor":
                if (listener != null) {
                    listener.onActionSelected("share", red);
                    dismiss();
                }
                break;
            case "send_gift":
                if (listener != null) {
                    listener.onActionSelected("gift", red);
                    dismiss();
                }
                break;
            case "packet_record":
                showRecord(red);
                break;
            // Shows a fixed toast asking the user to wait for the countdown to finish.
            case "countdown_time_end":
                ToastUtils.showToast(getActivity(), "倒计时结束后红包开抢");
                break;
        }
    }

    private void requestOpen(final String red) {
        HttpAction.getInstance().openRedPacket(AppConfig.OPEN_RED_PACKET_API, UserInfoManager.INSTANCE.getUserIdtoString(), hostId, red, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (response != null) {
                    try {
                        // Parsed on the callback thread; only the resulting message reaches the
                        // handler.
                        JSONObject result = NBSJSONObjectInstrumentation.init(response);
                        String code = result.optString("code");
                        String message = result.optString("message");
                        JSONObject dataNode = result.optJSONObject("data");
                        // A response without a data object is read as empty, so myCoins comes back
                        // as an empty string in that case.
                        if (dataNode == null) {
                            dataNode = new JSONObject();
                        }
                        dataNode.optString("amount");
                        String coins = dataNode.optString("myCoins");
                        // On 200 the user's coin balance is updated from myCoins before the
                        // handler is told; 500 leads to the fail dialog, and any other code,
                        // including a missing one, shows the server message as a toast.
                        if (code.equals("200")) {
                            UserInfoManager.INSTANCE.getUserInfo().setCoin(coins);
                            if (handler != null) {
                                handler.obtainMessage(MSG_LIST_LOADED, red).sendToTarget();
                            }
                        } else {
                            if ("500".equals(code)) {
                                if (handler != null) {
                                    handler.obtainMessage(MSG_FAIL_SHOW, red).sendToTarget();
                                }
                            } else {
                                if (handler != null) {
                                    handler.obtainMessage(MSG_TOAST, message).sendToTarget();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    public void setFragmentManager(FragmentManager manager) {
        this.fragmentManager = manager;
    }

    /**
     * The listener receives share and gift choices and the final pendingCount check.
     */
    public void setListener(RedPacketListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws all rows from the current packets list without reloading from the server.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Callback to the fragment's owner: onResultChecked fires once per view teardown, and
     * onActionSelected fires with "share" or "gift" and the packet id.
     */
    public interface RedPacketListener {
        void onResultChecked(boolean hasPacket);

        void onActionSelected(String action, String packet);
    }
}
