/*
 * A chat input dialog for a live room, pinned to the bottom of the screen, that sends a plain
 * line, an @-addressed line, a whisper, a room danmaku or an all-station danmaku, depending on the
 * selected mode button. setData supplies the room, entry and target-user models; init binds the
 * views and then initData chooses the target and the starting mode. Plain and whisper text go
 * straight through ImEngine and are echoed to the listener as ChatLineModels. Danmaku modes go
 * through LiveRoomViewModel.buyDanmaku, and its LiveData result triggers the barrage send and the
 * coin refresh. The send button dismisses the dialog once the send has been started.
 */
package com.calrovel.live.room.dialog;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.quararen.frame.mvvm.ViewModelFactory;
import com.quararen.toast.ToastUtil;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.ChatLineModel;
import com.calrovel.live.model.DanmakuEntity;
import com.galmeto.im.MsgModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.room.viewmodel.LiveRoomViewModel;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.bean.EntenModel;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.bean.live.UinfoModel;
import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.dialog.WhisperOpenVipDialog;
import com.galmeto.base.dialog.lifecycledialog.BaseDialogFragment;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.galmeto.imengine.ImEngine;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

public class EditFragmentDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText etContent;
    private TextView btnSend, btnWhisper, btnDanmu, btnWorld;
    private View emptyView;
    private LinearLayout mLayoutDanmu;
    /**
     * Values for sendMessageType, which sendMessage switches on; sendMessage also handles the
     * plain value 3 as the "transfer" purchase.
     */
    private final int NORMAL_MESSAGE = 0;
    private final int NORMAL_DANMAKU = 1;
    private final int AllSTATION_DANMAKU = 2;
    private final int WHISPER = 4;
    private int sendMessageType = NORMAL_MESSAGE;
    private UinfoModel mUinfoModel;
    private LiveModel mLiveModel;
    private EntenModel mEntenModel;
    /**
     * Trimmed text of the latest send, kept in a field because the buy-danmaku observer reads it
     * later, when the purchase result arrives.
     */
    private String sendMessageStr;
    /**
     * Optional receiver of the user's own chat lines and danmaku entities; every use checks it for
     * null first.
     */
    private OnEditContentListern mListern;
    /**
     * whisper_cmd is "1" only while whisper mode is chosen; reSetButton and chooseAtSomeOne put it
     * back to "0". atString holds the @ target's nickname and is empty otherwise; whisperToId and
     * sendToName are filled by initData.
     */
    private String whisper_cmd = "0", whisperToId, sendToName, atString;
    private LiveRoomViewModel liveRoomViewModel;

    /**
     * Full width with no background dim, so the room behind stays visible while typing.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;    //这里可以控制dialog显示的位置
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;    //宽度
        wlp.dimAmount = 0f;
        window.setAttributes(wlp);
    }

    /**
     * Call before init runs, because initData reads these; a null mUinfoModel makes the host the
     * whisper target.
     */
    public void setData(LiveModel mLiveModel, EntenModel mEntenModel, UinfoModel mUinfoModel) {
        this.mLiveModel = mLiveModel;
        this.mEntenModel = mEntenModel;
        this.mUinfoModel = mUinfoModel;
    }

    /**
     * Starts every opening in plain mode; nothing is bound when the view is null, so initData and
     * the keyboard run only once the layout exists.
     */
    @Override
    public void init() {
        sendMessageType = NORMAL_MESSAGE;
        if (getView() != null) {
            etContent = (EditText) getView().findViewById(R.id.editContent);
            mLayoutDanmu=(LinearLayout)getView().findViewById(R.id.layoutDanmu);
            btnSend = (TextView) getView().findViewById(R.id.btnSend);
            emptyView = getView().findViewById(R.id.emptyView);
            btnDanmu = (TextView) getView().findViewById(R.id.btnDanmu);
            btnWhisper = (TextView) getView().findViewById(R.id.btnWhisper);
            btnWorld = (TextView) getView().findViewById(R.id.btnWorld);
            btnDanmu.setOnClickListener(this);
            btnWhisper.setOnClickListener(this);
            btnWorld.setOnClickListener(this);
            btnSend.setOnClickListener(this);
            emptyView.setOnClickListener(this);
            //打开键盘
            Utility.showKeyboard(etContent, getContext());
            initData();
        }
    }


    /**
     * The observers use the parent fragment as lifecycle owner, so they stay active after this
     * dialog is dismissed on send. That lets a purchase result that arrives later still send the
     * barrage and update the coins.
     */
    @Override
    public void createViewModelAndObserveLiveData() {
        super.createViewModelAndObserveLiveData();
        ViewModelFactory viewModelFactory = new ViewModelFactory(App.getInstance(), getArguments());
        liveRoomViewModel = ViewModelProviders.of(this, viewModelFactory).get(LiveRoomViewModel.class);
        liveRoomViewModel.getBuyDanmakuLiveData().observe(getParentFragment(), new Observer() {
            @Override
            public void onChanged(Object o) {
                handleBuyDanmaku((LiveRoomViewModel.BuyDanmaku) o);
            }

            public void handleBuyDanmaku(LiveRoomViewModel.BuyDanmaku buyDanmaku) {
                // Only a "barrage" purchase builds and sends a DanmakuEntity, as JSON, to the chat
                // room; other fields such as "broadcast" skip this. The coin balance is updated
                // from remainCoins for every result.
                if (buyDanmaku.getField().equals("barrage")) {
                    DanmakuEntity danmakuEntity = new DanmakuEntity().Danmaku(UserInfoManager.INSTANCE.getUserInfo(), sendMessageStr, 0);
                    if (mListern != null) {
                        mListern.buildDanmaku(danmakuEntity);
                    }
                    ImEngine.getInstance().sendDanmu(mLiveModel.getChatRoomId(), JsonUtil.getInstance().toJson(danmakuEntity), null);
                }
                //刷新余额
                UserInfoManager.INSTANCE.getUserInfo().setCoin(buyDanmaku.getModel().remainCoins);
            }
        });
        // ViewModel messages are shown with the application context, which still works after the
        // dialog is gone.
        liveRoomViewModel.getShowToastLiveData().observe(getParentFragment(), new Observer() {
            @Override
            public void onChanged(Object o) {
                showToast((String) o);
            }

            public void showToast(String s) {
                ToastUtil.show(App.getInstance(), s);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    private void initData() {
        // With no target user, the host is the whisper target, no @ name is set and the danmaku
        // row shows. With a target user, the danmaku row is hidden; type "someone" starts in @
        // mode and any other type starts directly in whisper mode.
        if (mUinfoModel == null && mLiveModel != null) {
            whisperToId = mLiveModel.getHost().getUid();
            sendToName = mLiveModel.getHost().getUsername();
            atString = "";
        }
        if (mUinfoModel != null) {
            whisperToId = mUinfoModel.getShowId();
            sendToName = mUinfoModel.getNickname();
            mLayoutDanmu.setVisibility(View.GONE);
            if (mUinfoModel.getType().equals("someone")) {
                chooseAtSomeOne();
            } else {
                atString = "";
                chooseWhisper();
            }
        }else {
            mLayoutDanmu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stays in NORMAL_MESSAGE mode but sets atString, so the plain line sent by sendMessage
     * carries the @ target.
     */
    private void chooseAtSomeOne() {
        atString = mUinfoModel.getNickname();
        whisper_cmd = "0";
        etContent.setHint("你对" + sendToName + "说");
    }

    /**
     * Resets the mode, whisper flag, colours and hint, but not the selected states; each chooser
     * calls it first and then handles selection itself, so tapping the active button turns it off
     * and leaves plain mode.
     */
    private void reSetButton() {
        sendMessageType = NORMAL_MESSAGE;
        whisper_cmd = "0";
        btnWorld.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c4c4c4));
        btnDanmu.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c4c4c4));
        btnWhisper.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c4c4c4));
        etContent.setHint("说你想说的心里话");
    }

    /**
     * 选择普通弹幕
     */
    private void chooseNormalDanmaku() {
        reSetButton();
        // Example: if the danmu button is already selected, tapping it deselects it and the mode
        // stays NORMAL_MESSAGE. Otherwise it becomes the only selected button, the typed text is
        // cleared and the hint shows the App.barrageCoin price.
        if (btnDanmu.isSelected()) {
            btnDanmu.setSelected(false);
        } else {
            sendMessageType = NORMAL_DANMAKU;
            btnDanmu.setSelected(true);
            btnWorld.setSelected(false);
            btnWhisper.setSelected(false);
            btnDanmu.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            etContent.setText("");
            etContent.setHint(String.format(getString(R.string.danmuTips_danmu), App.barrageCoin));
        }
    }

    /**
     * 选择全站弹幕
     */
    private void chooseAllStationDanmaku() {
        reSetButton();
        // Same toggle as chooseNormalDanmaku; the hint shows the App.broadcastCoin price.
        if (btnWorld.isSelected()) {
            btnWorld.setSelected(false);
        } else {
            sendMessageType = AllSTATION_DANMAKU;
            btnWorld.setSelected(true);
            btnDanmu.setSelected(false);
            btnWhisper.setSelected(false);
            btnWorld.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            etContent.setText("");
            etContent.setHint(String.format(getString(R.string.danmuTips_quazhandanmu), App.broadcastCoin));
        }
    }

    /**
     * 选择悄悄话
     */
    private void chooseWhisper() {
        reSetButton();
        // initData also calls this; the whisper button starts unselected, so that call always
        // selects whisper mode.
        if (btnWhisper.isSelected()) {
            btnWhisper.setSelected(false);
        } else {
            sendMessageType = WHISPER;
            whisper_cmd = "1";
            btnWhisper.setSelected(true);
            btnDanmu.setSelected(false);
            btnWorld.setSelected(false);
            btnWhisper.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            etContent.setText("");
            etContent.setHint("悄悄对" + sendToName + "说:");
        }
    }

    /**
     * The positive button opens WebActivity with the noble URL only when that URL is non-empty,
     * and dismisses the VIP dialog either way. This input dialog stays open and only the keyboard
     * is hidden.
     */
    private void showOpenVipDialog() {
        final WhisperOpenVipDialog whisperOpenVipDialog = new WhisperOpenVipDialog();
        whisperOpenVipDialog.setDialogListener(new WhisperOpenVipDialog.OnClickListener() {
            @Override
            public void onDialogPositiveClick() {
                WebTransportModel msgBannerModel = new WebTransportModel();
                msgBannerModel.url = AppConfig.nobleUrl;
                msgBannerModel.title = "贵族";
                msgBannerModel.agentId = mLiveModel.getHost().getUid();
                if (!msgBannerModel.url.isEmpty()) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", msgBannerModel);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                whisperOpenVipDialog.dismiss();
            }
        });
        if (getFragmentManager() != null) {
            whisperOpenVipDialog.show(getFragmentManager());
        }
        Utility.hideKeyboard(etContent, getContext());

    }

    /**
     * 发送消息,选择的不同模式
     */
    private void sendMessage() {
        // Text is trimmed, and blank input sends nothing. The field is cleared after the switch,
        // except when the length check returns early.
        sendMessageStr = etContent.getText().toString().trim();
        if (sendMessageStr.isEmpty()) {
            return;
        }
        switch (sendMessageType) {
            // The whisper line is echoed to the listener only after a successful send. Two error
            // codes show a toast and any other error is silent.
            case WHISPER:
                ImEngine.getInstance().sendMessage(mLiveModel.getChatRoomId(),
                        sendMessageStr,
                        whisper_cmd,
                        whisperToId,
                        sendToName,
                        atString,
                        new TIMValueCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                if (i == 10017) {
                                    ToastUtils.showToast(App.getInstance(), "您已经被禁言了.");
                                } else if (i == 80001) {
                                    ToastUtils.showToast(App.getInstance(), "您的聊天内容包含敏感词汇.");
                                }
                            }

                            @Override
                            public void onSuccess(Object o) {
                                recordWhisperMessage((TIMMessage) o);
                            }

                            public void recordWhisperMessage(final TIMMessage timMessage) {
                                // whisper_cmd is forced to "1" only while this line is built and
                                // then set back to "0", so later sends start with the flag off.
                                whisper_cmd = "1";
                                ChatLineModel model = buildPrivateMsgModle(260, sendMessageStr, whisper_cmd, whisperToId, sendToName, atString);
                                if (mListern != null) {
                                    mListern.buildMyMsg(model, "");
                                }
                                whisper_cmd = "0";
                            }
                        });
                break;
            // Only starts the purchase; the result comes back through the observers set up in
            // createViewModelAndObserveLiveData.
            case AllSTATION_DANMAKU:
                liveRoomViewModel.buyDanmaku(mLiveModel.getHost().getUid(), "broadcast", sendMessageStr);
                break;
            case NORMAL_MESSAGE:
                //只判断字数长度
                if (!TextUtils.isEmpty(sendMessageStr) && sendMessageStr.length() > 25 && Integer.valueOf(UserInfoManager.INSTANCE.getUserInfo().getLevel()) < 5) {// 大于25个字弹出提示
                    ToastUtils.showToast(getActivity(), "字数超限");
                    return;
                }
                // A missing entry model counts as muted, so the line is not sent.
                if (mEntenModel  == null || mEntenModel.isNoWords()) {
                    ToastUtils.showToast(getActivity(), "您已经被禁言了.");
                    break;
                }
                ImEngine.getInstance().sendMessage(mLiveModel.getChatRoomId(),
                        sendMessageStr,
                        whisper_cmd,
                        whisperToId,
                        sendToName,
                        atString,
                        new TIMValueCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                if (i == 10017) {
                                    ToastUtils.showToast(App.getInstance(), App.getInstance().getString(R.string.tips_chat_message_nospeek));
                                } else if (i == 80001) {
                                    ToastUtils.showToast(App.getInstance(), App.getInstance().getString(R.string.tips_chat_message_sensitive_words));
                                }
                            }

                            @Override
                            public void onSuccess(Object o) {
                                onMessageSent((TIMMessage) o);
                            }

                            public void onMessageSent(final TIMMessage timMessage) {
                            }
                        });
                // The plain line is echoed straight away, without waiting for the send callback,
                // so it shows locally even if the send later fails.
                ChatLineModel model = buildPrivateMsgModle(260, sendMessageStr, whisper_cmd, whisperToId, sendToName, atString);
                if (mListern != null) {
                    mListern.buildMyMsg(model, "");
                }
                break;
            case NORMAL_DANMAKU:
                liveRoomViewModel.buyDanmaku(mLiveModel.getHost().getUid(), "barrage", sendMessageStr);
                break;
            // Plain value 3 buys a "transfer"; the observer only updates the coin balance for it.
            case 3:
                liveRoomViewModel.buyDanmaku(mLiveModel.getHost().getUid(), "transfer", sendMessageStr);
                break;
        }
        etContent.setText("");
    }

    /**
     * Every path pairs onClickEventEnter with onClickEventExit, including the early return for the
     * VIP dialog.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnDanmu:
                chooseNormalDanmaku();
                break;
            case R.id.btnWhisper:
                chooseWhisper();
                break;
            case R.id.btnWorld:
                chooseAllStationDanmaku();
                break;
            case R.id.emptyView:
                Utility.hideKeyboard(etContent, getContext());
                dismiss();
                break;
            case R.id.btnSend:

                // A whisper from a user whose vip_level is below 1, such as "0", opens the VIP
                // offer instead; nothing is sent and this dialog stays open.
                if (sendMessageType == WHISPER && Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getVip_level()) < 1) {
                    showOpenVipDialog();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The dialog is dismissed right after sending starts, so async results are handled
                // by the callbacks and the parent-scoped observers.
                sendMessage();
                Utility.hideKeyboard(etContent, getContext());
                dismiss();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Fills the chat line from the current user's profile: evt goes into userAction and the text
     * into normal_Msg. The whole MsgModel, including the whisper and @ fields, is stored as JSON
     * in msg.
     */
    public ChatLineModel buildPrivateMsgModle(int evt, String extendPersonal, String whisper_cmd, String whisper_to_id, String whisper_to_nick, String whisper_atMeTop) {
        UserInfoModel userInfo = UserInfoManager.INSTANCE.getUserInfo();
        ChatLineModel chatLineModel = new ChatLineModel();
        chatLineModel.userAction = evt;
        chatLineModel.userId = userInfo.getUid();
        chatLineModel.headPic = userInfo.getAvatar();
        chatLineModel.isnewviplabel = userInfo.getIsnewviplabel();
        chatLineModel.nickName = userInfo.getNickname();
        chatLineModel.vipLevel = userInfo.getVip_level();
        chatLineModel.isNewAgent = App.isNewAgent ? 1 : 0;
        chatLineModel.isPotential = App.isPotential ? 1 : 0;
        chatLineModel.normal_Msg = extendPersonal;
        MsgModel mMsgModel = new MsgModel(String.valueOf(userInfo.getLevel()), userInfo.getVip_level(), extendPersonal, whisper_cmd, whisper_to_id, whisper_to_nick, whisper_atMeTop);
        chatLineModel.msg = JsonUtil.getInstance().toJson(mMsgModel);
        return chatLineModel;
    }

    public void setOnEditContentListern(OnEditContentListern mListern) {
        this.mListern = mListern;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.dialog_fragment_edit;
    }

    /**
     * buildMyMsg receives the user's own chat lines for local display; buildDanmaku receives each
     * barrage entity just before it is sent to the room.
     */
    public interface OnEditContentListern {
        void buildMyMsg(ChatLineModel model, String extendPersonal);

        void buildDanmaku(DanmakuEntity danmakuEntity);
    }
}
