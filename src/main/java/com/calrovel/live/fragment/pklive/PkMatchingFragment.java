/*
 * Bottom dialog that runs a PK match against a queue of candidates. Opening it starts a 60-second
 * countdown and requests a candidate list. The reply reaches the handler, which stores the
 * candidates, drops those in App.pkMatchList and, one second later, sends a PK request to the
 * first one left. A successful request is passed to the listener unless the target is in a locally
 * stored list. The opponent's answer arrives as a sticky ResponsePKModel: a refusal marks that
 * user and moves to the next candidate, any other answer dismisses the dialog and reports success,
 * and the countdown's end also dismisses it.
 */
package com.calrovel.live.fragment.pklive;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.pk.PKListModel;
import com.calrovel.live.model.pk.ResponsePKModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.PKDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PkMatchingFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set by requestMatch and read when the request result arrives, and again in onDestroyView for
     * onRefused.
     */
    private String targetUid, targetName;
    ImageView myAvatarView, matchAnimView;
    TextView matchTimeView;
    LinearLayout cancelLayout;
    private PkMtachTimeCount matchTimer;
    private PkMatchListener listener;
    /**
     * Candidate queue whose entry 0 is tried next; it is null after onDestroyView until the next
     * onCreateDialog.
     */
    private List<PKListModel> matchList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_pk_match_fragment, null);
        Dialog dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.pkdialoganim);
        window.getAttributes().gravity = Gravity.BOTTOM;
        window.getAttributes().dimAmount = 0.0f; // 解决遮罩层
        window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度填充
        // Fixed height of 269 dp converted to pixels for this screen.
        window.getAttributes().height = ScreenUtils.dp2px(getContext(), 269.0f);// 高度
        setCancelable(true);
        myAvatarView = v.findViewById(R.id.ivMyselfImg);
        matchAnimView = v.findViewById(R.id.ivMatchAnim);
        matchTimeView = v.findViewById(R.id.tvMatchTime);
        cancelLayout = v.findViewById(R.id.llCancelMatch);
        cancelLayout.setOnClickListener(this);
        matchList = new ArrayList<>();
        // Reset on each opening so that closing before any answer counts as a refusal in
        // onDestroyView.
        respType = "refuse";
        GlideHelper.loadImage(myAvatarView, UserInfoManager.INSTANCE.getUserInfo().getAvatar());
        startMatching();
        // an answer posted before this match opened is not its answer
        EventBus.getDefault().removeStickyEvent(ResponsePKModel.class);
        // Registered after the old sticky answer is removed, so only answers posted from now on
        // are delivered.
        EventBus.getDefault().register(this);
        return dialog;
    }


    private void startMatching() {
        // Each attempt restarts the 60-second countdown.
        restartTimer();
        HttpAction.getInstance().requestPkMatch(AppConfig.PK_MATCH_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(),
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String json) {
                        super.onSuccess(json);
                        if (handler != null) {
                            // The raw reply is posted to the handler, so parsing and view updates
                            // run on the handler's thread rather than in the callback.
                            handler.obtainMessage(264 + 1, json).sendToTarget();
                        }
                    }
                });

    }

    /**
     * One shared instance is reused for every match. onDestroyView clears listener, so setListener
     * must be called again before each showing.
     */
    private static PkMatchingFragment instance;

    public static PkMatchingFragment getInstance() {
        if (null == instance) {
            synchronized (PkMatchingFragment.class) {
                if (null == instance) {
                    instance = new PkMatchingFragment();
                }
            }
        }
        return instance;
    }

    /**
     * Dispatches on msg.what: 261 is the PK request result, 265 the candidate list, 296 the
     * countdown end, 299 an accepted answer and 3333 the delayed try of the next candidate.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 260 + 1: // match request result
                    try {
                        JSONObject obj = NBSJSONObjectInstrumentation.init(msg.obj.toString());
                        String code = obj.optString("code");
                        String message = obj.optString("message");
                        if (HttpFunction.isSuccess(code)) {
                            // Reads a JSON list of user ids stored under "pkrequest"; an empty
                            // string reads as an empty list.
                            String json = SharedPreferencesTool.getString2(getActivity(), "pkrequest", UserInfoManager.INSTANCE.getUserIdtoString());
                            List<String> deniedList = TextUtils.isEmpty(json) ? Collections.emptyList() : JsonUtil.getInstance().fromJsonList(json);
                            // If the target is in that stored list, nothing reaches the listener
                            // and only a toast is shown.
                            if (!deniedList.contains(targetUid)) {
                                listener.onMatchRequest(targetUid, targetName, "match");
                            } else {
                                ToastUtils.show(getActivity(), "当前主播不接受你的PK请求");
                            }
                        } else {
                            ToastUtils.show(getActivity(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 264 + 1: // match beginning
                    // Parsed through a TypeToken so the generic list type survives
                    // deserialization; a null result skips the whole case.
                    CommonListResult<PKListModel> modelList = (CommonListResult<PKListModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(),
                            new TypeToken<CommonListResult<PKListModel>>() {
                            }.getType());
                    if (modelList != null) {
                        // The waiting animation is shown for any parsed reply, including a failed
                        // one.
                        GlideHelper.loadImage(matchAnimView, R.drawable.match_await);
                        if (HttpFunction.isSuccess(modelList.code)) {
                            // matchList is null once the view is destroyed, so a late reply is
                            // dropped here.
                            if (null != matchList) {
                                matchList.clear();
                                matchList.addAll(modelList.data);
                                scheduleMatchCheck();
                            }
                        } else {
                            ToastUtils.show(getActivity(), modelList.message);
                        }
                    }
                    break;
                case 296:
                    dismiss();
                    break;

                case 299:
                    dismiss();
                    // Checked for null because onDestroyView clears the listener.
                    if (null != listener) {
                        listener.onMatchResult(true);
                    }
                    break;
                case 3333:
                    // Tries the first remaining candidate. With none left, a message dialog opens
                    // whose accept button closes the match.
                    if (matchList.size() > 0) {
                        requestMatch(matchList.get(0).getUid(), matchList.get(0).getNickname());
                    } else {
                        new PKDialog().showMessage(getActivity(), "很遗憾，目前没有与您 匹配的主播", new PKDialog.setListener() {
                            @Override
                            public void onAccept(String otherUid) {
                                dismiss();
                            }

                            @Override
                            public void onRefuse(String otherUid) {

                            }

                            @Override
                            public void onBlock(String otherUid) {

                            }
                        });
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Type of the last answer received; onDestroyView reports a refusal when it is still "refuse".
     */
    private String respType = "refuse";

    /**
     * Filters out users already marked before queueing the next try one second later. For example,
     * candidates [a, b, c] with App.pkMatchList [b] become [a, c] and a is requested; if a
     * refuses, a is added to the shared list, the queue becomes [c], and c is requested next.
     */
    private void scheduleMatchCheck() {
        removeMatchedUsers();
        if (null != handler) {
            handler.sendEmptyMessageDelayed(3333, 1000);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if ("refuse".equals(respType)) {
            if (listener != null) {
                // targetUid is still null here if the dialog closes before any request was sent.
                listener.onRefused(targetUid);
            }
        }
        // Removes every sticky event on the default bus, not only ResponsePKModel.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        // the queued next request and replies end with the view
        handler.removeCallbacksAndMessages(null);
        if (matchTimer != null) {
            // Cancelling stops onFinish from posting 296 after the view is gone.
            matchTimer.cancel();
            matchTimer = null;
        }
        if (matchList != null) {
            matchList.clear();
            // Nulling the queue makes a late list reply skip its copy in the handler.
            matchList = null;
        }
        myAvatarView = null;
        matchAnimView = null;
        matchTimeView = null;
        cancelLayout = null;
        listener = null;
    }

    private void requestMatch(String uid, String name) {
        // The target is recorded before the request, so the result handler and onDestroyView know
        // who was asked.
        this.targetUid = uid;
        this.targetName = name;
        HttpAction.getInstance().requestPK(AppConfig.PK_REQUEST, UserInfoManager.INSTANCE.getUserIdtoString(), this.targetUid, "1",
                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String json) {
                        super.onSuccess(json);
                        if (handler != null) {
                            handler.obtainMessage(260 + 1, json).sendToTarget();
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.llCancelMatch:
                dismiss();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    void setListener(PkMatchListener listener) {
        this.listener = listener;
    }

    /**
     * Countdown that shows whole seconds left and dismisses the dialog when it ends. For example,
     * 59,400 ms left becomes 59 by integer division and shows "59s"; at the end it shows "0s" and
     * posts 296.
     */
    private class PkMtachTimeCount extends CountDownTimer {
        public PkMtachTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (null != matchTimeView) {
                int time = (int) (millisUntilFinished / 1000);
                matchTimeView.setText(time + "s");
            }
        }

        @Override
        public void onFinish() {
            if (null != matchTimeView) {
                matchTimeView.setText("0s");
            }
            if (null != handler) {
                handler.obtainMessage(296).sendToTarget();
            }
        }
    }

    private void restartTimer() {
        if (null != matchTimer) {
            // Cancelling the old countdown keeps two timers from both posting 296.
            matchTimer.cancel();
        }
        // Runs for 60,000 ms and ticks every 1,000 ms.
        matchTimer = new PkMtachTimeCount(60 * 1000, 1000);
        matchTimer.start();
    }

    /**
     * Removes every candidate whose uid is in App.pkMatchList. The i-- makes the loop re-check the
     * entry that shifts into slot i, and the break stops at the first match. For example, [a, b]
     * against [a] removes a, sets i to -1, then checks b at index 0 and keeps it, leaving [b].
     */
    private void removeMatchedUsers() {
        for (int i = 0; i < matchList.size(); i++) {
            for (int j = 0; j < App.pkMatchList.size(); j++) {
                if (matchList.get(i).getUid().equals(App.pkMatchList.get(j))) {
                    matchList.remove(i);
                    i--;
                    break;
                }
            }
        }
    }


    /**
     * Runs on the main thread, like the handler that does the UI work. Because it is sticky, a
     * model posted before subscription can still arrive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refershMatch(ResponsePKModel model) {//处理服务器消息
        // The answer type is stored first so onDestroyView sees the latest one. A refusal adds the
        // uid to the shared App.pkMatchList once (the contains check prevents duplicates), which
        // makes removeMatchedUsers skip that user from then on.
        respType = model.getRespType();
        if ("refuse".equals(model.getRespType())) {
            if (!App.pkMatchList.contains(model.getUid())) {
                App.pkMatchList.add(model.getUid());
            }
            scheduleMatchCheck();
        } else {
            // Any answer other than "refuse" is handled as accepted through message 299.
            if (null != handler) {
                handler.obtainMessage(299).sendToTarget();
            }
        }
    }

    /**
     * onMatchResult gets true when an answer is accepted, onMatchRequest fires after a successful
     * request with "match" as its third argument, and onRefused fires from onDestroyView.
     */
    interface PkMatchListener {
        void onMatchResult(boolean ok);

        void onMatchRequest(String targetUid, String targetName, String match);

        void onRefused(String targetUid);
    }
}
