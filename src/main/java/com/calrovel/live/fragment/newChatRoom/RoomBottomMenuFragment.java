/*
 * Runs the bottom control bar and text input of a live room screen. onCreateView inflates the
 * layout, points the clickable controls at a single onClick switch, and hands room actions to the
 * injected NewChatRoomInterface and NewChatLink. Chat input is held in messageMode, sendFlag and
 * the target fields. The mode tabs, the reply and whisper entry points and the menu buttons set
 * these, and sendMessage reads them and then resets them. A global layout listener watches for the
 * soft keyboard, and network callbacks report back as handler messages, so every resize and icon
 * change happens in doHandler. onCreateView picks the PK or non-PK layout only if
 * chatRoomInterface was set before the view was created.
 */
package com.calrovel.live.fragment.newChatRoom;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.activity.roomInterface.NewChatRoomInterface;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.BaseFragment;
import com.calrovel.live.fragment.DailyTasksFragment;
import com.calrovel.live.fragment.redpacket.SendReaPacketFragment;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.DailyTasksCommonModel;
import com.calrovel.live.model.DailyTasksModel;
import com.galmeto.base.bean.EntenModel;
import com.calrovel.live.model.MedalEntryEffectBean;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.MarqueTextView;
import com.calrovel.live.view.PkToastDialog;
import com.calrovel.live.view.ThirdShareDialog;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.bean.live.UinfoModel;
import com.galmeto.base.dialog.WhisperOpenVipDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * refreshGifts, required by IGiftViewFragment, is where the footer and close buttons come back
 * after btnGift hid them.
 */
public class RoomBottomMenuFragment extends BaseFragment implements IGiftViewFragment {
    public NBSTraceUnit traceUnit;
    private StartLinkMicListener linkMicListener;
    private NewChatLink chatLink;
    /**
     * A scratch holder that loadDailyTasks overwrites for each task. Only the dailyTasks list
     * keeps the created instances.
     */
    private DailyTasksCommonModel dailTasksModel;
    private NewChatRoomInterface chatRoomInterface;

     ImageView beautyButton;
     ImageView switchBeautyButton;
     LinearLayout beautyLayout;
     LinearLayout editLayout;

    private View captureView;
    /**
     * btnEdit sets this to the host uid, and setReplyTarget and setWhisperTarget set it to their
     * sendflag argument. It is passed unchanged to sendRoomMessageFull and to the local chat echo.
     */
    private String targetUid;// 私信目标用户.
    private String targetName;
    private String targetNickname;
    /**
     * Holds "0" for a public message and "1" for a whisper. It stays null until a tab toggle,
     * resetInputMode or a target setter assigns it.
     */
    private String sendFlag; //传给服务器接口参数，是否是悄悄话。
    /**
     * Holds the trimmed text of the latest send attempt, including empty ones. sendMessage
     * compares against it to block repeats, and the whisper success callback echoes it.
     */
    private String lastMessage;//为了限制重复发言添加
    TextView danmuButton;
    TextView worldButton;
    TextView whisperButton;
    /**
     * Zero means nothing has been measured yet, so the first layout pass only records a baseline.
     */
    private int lastVisibleHeight;
    ImageView redPacketButton;
    TextView portalButton;
     LinearLayout danmuLayout;
     LinearLayout innerLayout;

     EditText editText;
     TextView editButton;
     TextView sendButton;
     ImageView messageButton;
     ImageView linkMicButton;
     ImageView shareButton;
     ImageView giftButton;
     ImageView screenshotButton;
     ImageView beautyClickButton;
     LinearLayout footerBar;
     ImageView cameraButton;
     ImageView mirrorButton;
     MarqueTextView giftTipsView;
     private LiveModel liveModel;
     private UserMemberLevel userMemberLevel;
    private boolean loaded = false;

     RelativeLayout rootView;
    /**
     * Reused on every layout pass instead of allocating a new Rect each time. Because it is
     * static, all instances of this fragment share it.
     */
    public static Rect visibleFrame = new Rect();
     ImageView livePkButton;
     ImageView livePkSettingButton;
     ImageView dailyTaskButton;
    TextView pkSettingText;
    private EntenModel entenModel;

    /**
     * Chat mode read by sendMessage: 0 plain chat, 1 barrage, 2 site-wide broadcast, 3 prop
     * transfer, 4 whisper. Mode 4 also triggers the VIP check in btnSend.
     */
    private int messageMode = 0;

    /**
     * Handler message ids for the keyboard. They must not collide with the other codes doHandler
     * switches on (21, 23, 24, 261 and 296).
     */
    private final int msgKeyboardShow = 0x000e;
    private final int msgKeyboardHide = 0x000c;
     View hideView;
    /**
     * Set to true when a show message is handled. The layout listener posts a hide message only
     * while this is true, so a height change without an earlier show message posts nothing.
     */
    private boolean keyboardShown = false;
    private boolean editing = false;//是否正在输入数据.
    private boolean replyMode = false;//是否是回复.
    private String replyTo = "";
    /**
     * Starts true, meaning the preview matches what viewers see. btnMirror flips it before
     * forwarding it to the room.
     */
    private boolean mirrorSync = true;

    /**
     * Called from btnLinkMic, and at most once per 500 ms click interval.
     */
    public interface StartLinkMicListener {
        void onStartLinkMic();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Opens the instrumentation span that fragmentOnCreateViewEnd closes just before the
        // return, so both calls must stay on the same path.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.calrovel.live.fragment.newChatRoom.RoomBottomMenuFragment", viewGroup);
        View contentView = inflater.inflate(R.layout.fragment_bottom_menu, viewGroup, false);
        hideView = contentView.findViewById(R.id.view_hide);
        danmuButton = (TextView) contentView.findViewById(R.id.btnDanmu);
        whisperButton = (TextView) contentView.findViewById(R.id.btnWhisper);
        worldButton = (TextView) contentView.findViewById(R.id.btnWorld);
        portalButton = (TextView) contentView.findViewById(R.id.btnProtal);
        danmuLayout = (LinearLayout) contentView.findViewById(R.id.layoutDanmu);
        editText = (EditText) contentView.findViewById(R.id.edit);
        editButton = (TextView) contentView.findViewById(R.id.btnEdit);
        sendButton = (TextView) contentView.findViewById(R.id.btnSend);
        editLayout = (LinearLayout) contentView.findViewById(R.id.editLayout);
        innerLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout7);
        messageButton = (ImageView) contentView.findViewById(R.id.btnMessage);
        linkMicButton = (ImageView) contentView.findViewById(R.id.btnLinkMic);
        shareButton = (ImageView) contentView.findViewById(R.id.btnShare);
        giftButton = (ImageView) contentView.findViewById(R.id.btnGift);
        beautyClickButton = (ImageView) contentView.findViewById(R.id.btnBeautyClick);//美颜点击按钮
        screenshotButton = (ImageView) contentView.findViewById(R.id.btnScreenshots);
        footerBar = (LinearLayout) contentView.findViewById(R.id.footerBar);
        cameraButton = (ImageView) contentView.findViewById(R.id.btnCamera);
        mirrorButton = (ImageView) contentView.findViewById(R.id.btnMirror);
        beautyButton = (ImageView) contentView.findViewById(R.id.btnBeauty);
        switchBeautyButton = (ImageView) contentView.findViewById(R.id.btn_Switch_beauty);
        beautyLayout = (LinearLayout) contentView.findViewById(R.id.layouBeauty);
        dailyTaskButton = (ImageView) contentView.findViewById(R.id.dailtBtn);
        rootView = (RelativeLayout) contentView.findViewById(R.id.rootView);
        giftTipsView = (MarqueTextView) contentView.findViewById(R.id.iv_send_gift_tips);
        // Later handlers call liveModel.getHost() and getRoom_password() without a null check, so
        // the fragment needs a "data" parcelable argument.
        final Bundle arguments = this.getArguments();
        redPacketButton = (ImageView) contentView.findViewById(R.id.btnRedPacket);
        livePkButton = (ImageView) contentView.findViewById(R.id.btnLivePk);
        livePkSettingButton = (ImageView) contentView.findViewById(R.id.btnLivePkSetting);
        pkSettingText = (TextView) contentView.findViewById(R.id.tv_pk_set);
        if (arguments != null) {
            liveModel = arguments.getParcelable("data");
        }
        hideView.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        linkMicButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        beautyButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);
        beautyClickButton.setOnClickListener(this);
        danmuButton.setOnClickListener(this);
        whisperButton.setOnClickListener(this);
        worldButton.setOnClickListener(this);
        portalButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        dailyTaskButton.setOnClickListener(this);
        livePkButton.setOnClickListener(this);
        livePkSettingButton.setOnClickListener(this);
        redPacketButton.setOnClickListener(this);
        // Starts the asynchronous task request. Its result arrives later as handler message 24,
        // which sets the daily task icon.
        loadDailyTasks();

        // When chatRoomInterface is still null, every view keeps its visibility from the layout
        // file. With PK enabled, the bar shows the beauty and PK controls and hides link-mic,
        // gift, whisper and daily tasks. Otherwise the reverse applies, and the red packet button
        // is hidden as well.
        if (chatRoomInterface != null) {
            if (chatRoomInterface.isPkEnabled()) {
                dailyTaskButton.setVisibility(View.GONE);
                linkMicButton.setVisibility(View.GONE);
                beautyClickButton.setVisibility(View.VISIBLE);
                beautyButton.setVisibility(View.VISIBLE);
                livePkButton.setVisibility(View.VISIBLE);
                giftButton.setVisibility(View.GONE);
                whisperButton.setVisibility(View.GONE);
                // App.isCurrentStatePK is a global flag. The PK button shows the close icon while
                // a PK session is marked active.
                if (App.isCurrentStatePK) {
                    livePkButton.setImageResource(R.drawable.btn_pk_click_close);
                } else {
                    livePkButton.setImageResource(R.drawable.btn_pk_click);
                }
            } else {
                linkMicButton.setVisibility(View.VISIBLE);
                beautyClickButton.setVisibility(View.GONE);
                redPacketButton.setVisibility(View.GONE);
                livePkButton.setVisibility(View.GONE);
                beautyButton.setVisibility(View.GONE);
                giftButton.setVisibility(View.VISIBLE);
                whisperButton.setVisibility(View.VISIBLE);
                // The per-user preference "delaytasktost" defaults to true. While it is true,
                // message 261 is posted after 3000 ms and the handler writes false. So the first
                // room visit posts it, and later visits skip it until the preference is cleared.
                if (fragmentHandler != null && SharedPreferencesTool.getBooleanDefaultTrue(getActivity(), UserInfoManager.INSTANCE.getUserIdtoString(), "delaytasktost"))
                    fragmentHandler.sendEmptyMessageDelayed(261, 3 * 1000);
            }
        }
        userMemberLevel = new UserMemberLevel(getContext());
        // Registered here and removed in onDestroyView. This keeps the keyboard detection tied to
        // the view's lifetime.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.calrovel.live.fragment.newChatRoom.RoomBottomMenuFragment");
        return contentView;
    }

    /**
     * Greys out all three mode tabs. Each toggle then recolors only the tab it selected.
     */
    void resetTabColors() {
        worldButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c4c4c4));
        danmuButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c4c4c4));
        whisperButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c4c4c4));
    }

    /**
     * Tapping the selected barrage tab returns to plain chat mode 0. Otherwise it enters mode 1,
     * deselects the other two tabs, forces a public sendFlag, clears the text and formats
     * App.barrageCoin into the hint.
     */
    void toggleDanmu() {
        resetTabColors();
        if (danmuButton.isSelected()) {
            messageMode = 0;
            danmuButton.setSelected(false);
            danmuButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c4c4c4));
            editText.setHint("说你想说的心里话");
        } else {
            messageMode = 1;
            danmuButton.setSelected(true);
            worldButton.setSelected(false);
            whisperButton.setSelected(false);
            sendFlag = "0";
            danmuButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            editText.setText("");
            editText.setHint(String.format(getString(R.string.danmuTips_danmu), App.barrageCoin));
        }
    }

    /**
     * Works the same way as toggleDanmu but for mode 2, with App.broadcastCoin in the hint.
     */
    void toggleWorld() {
        resetTabColors();
        if (worldButton.isSelected()) {
            messageMode = 0;
            worldButton.setSelected(false);
            worldButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c4c4c4));
            editText.setHint("说你想说的心里话");
        } else {
            messageMode = 2;
            worldButton.setSelected(true);
            danmuButton.setSelected(false);
            whisperButton.setSelected(false);
            sendFlag = "0";
            worldButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            editText.setText("");
            editText.setHint(String.format(getString(R.string.danmuTips_quazhandanmu), App.broadcastCoin));

        }
    }

    /**
     * Selecting sets sendFlag to "1". Deselecting sets it back to "0".
     */
    void toggleWhisper() {

        // Selecting whisper leaves targetUid and the name fields as they are. Only the mode, the
        // flag and the hint change.
        resetTabColors();
        if (whisperButton.isSelected()) {
            messageMode = 0;
            sendFlag = "0";
            whisperButton.setSelected(false);
            whisperButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c4c4c4));
            editText.setHint("说你想说的心里话");

        } else {
            messageMode = 4;
            sendFlag = "1";
            whisperButton.setSelected(true);
            danmuButton.setSelected(false);
            worldButton.setSelected(false);
            whisperButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            editText.setText("");
            // The hint dereferences liveModel's host, so this needs the "data" argument.
            editText.setHint("悄悄对" + liveModel.getHost().getUsername() + "说:");
        }
    }

    @Override
    public void onClick(View v) {
        // Every exit from this method, including the early returns in btnSend and btnLivePk, calls
        // onClickEventExit so the instrumentation span is closed.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // BaseFragment gets the click first. The switch below then handles only the ids it knows.
        super.onClick(v);
        switch (v.getId()) {
            // Opens the input in barrage mode 1 and styles the barrage tab as active. It does not
            // change the tabs' selected state, so the toggles still see them as unselected.
            case R.id.btnMessage:
                replyMode = false;
                messageMode = 1;
                editing = false;
                danmuButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                worldButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                portalButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                danmuButton.setBackgroundResource(R.drawable.btn_click_off);
                worldButton.setBackgroundResource(R.drawable.btn_click_on);
                portalButton.setBackgroundResource(R.drawable.btn_click_on);
                if (footerBar.getVisibility() == View.VISIBLE) {
                    footerBar.setVisibility(View.GONE);
                }
                if (danmuLayout.getVisibility() == View.GONE) {
                    danmuLayout.setVisibility(View.VISIBLE);
                }
                // The text is cleared and the hint reset only when the edit layout was hidden. A
                // second tap while typing keeps the draft.
                if (editLayout.getVisibility() == View.GONE) {
                    editLayout.setVisibility(View.VISIBLE);
                    editText.setText("");
                    editText.setHint(String.format(getString(R.string.danmuTips_danmu), App.barrageCoin));
                }
                Utility.showKeyboard(editText, getContext());
                break;
            // 用户点击聊天
            case R.id.btnEdit:
                // Sets the host as the chat target. messageMode is left as it was, so the current
                // tab still decides how the text is sent.
                replyMode = false;
                editing = true;
                targetUid = liveModel.getHost().getUid();
                targetName = liveModel.getHost().getUsername();
                targetNickname = "";
                if (footerBar.getVisibility() == View.VISIBLE) {
                    footerBar.setVisibility(View.GONE);
                }
                if (danmuLayout.getVisibility() == View.GONE) {
                    danmuLayout.setVisibility(View.VISIBLE);
                }
                if (editLayout.getVisibility() == View.GONE) {
                    editLayout.setVisibility(View.VISIBLE);
                    // Old text is cleared only when the editor is being reopened, matching the
                    // btnMessage behaviour.
                    if (editText.length() > 0) {
                        editText.getText().clear();
                    }
                }
                Utility.showKeyboard(editText, getContext());
                break;
            // 用户点击连麦
            case R.id.btnLinkMic:
                // checkClickInterval(500L) ignores rapid repeat taps, so a double tap does not
                // start two link-mic requests.
                if (linkMicListener != null && Utility.checkClickInterval(500L)) {
                    linkMicListener.onStartLinkMic();
                }
                break;
            case R.id.btnShare:
                // The share dialog here uses share type "0" and an empty order number.
                showShareDialog("0", "");
                break;
            // 用户点击礼物
            case R.id.btnGift:
                // hideBeautyPanel also asks chatLink to show the gift view. The footer stays
                // hidden until refreshGifts restores it.
                hideBeautyPanel();
                footerBar.setVisibility(View.GONE);
                if (chatRoomInterface != null) {
                    chatRoomInterface.hideRoomCloseButton();
                    chatRoomInterface.hideCloseButtons();
                }
                break;
            // 美颜-点击按钮
            case R.id.btnBeautyClick:
                // Toggles the beauty panel. The room's close buttons are hidden while the panel is
                // open and shown again when it closes.
                if (beautyLayout.getVisibility() == View.VISIBLE) {
                    beautyLayout.setVisibility(View.GONE);//隐藏美颜按钮
                    chatRoomInterface.showCloseButtons();
                    chatRoomInterface.showRoomCloseButton();
                } else {
                    beautyLayout.setVisibility(View.VISIBLE);//显示美颜按钮
                    chatRoomInterface.hideCloseButtons();
                    chatRoomInterface.hideRoomCloseButton();
                }
                // hideView becomes visible in both branches and acts as a tap-catcher. Tapping it
                // runs the view_hide case, which closes the panel.
                hideView.setVisibility(View.VISIBLE);
                break;
            case R.id.btnBeauty:
                if (chatRoomInterface != null) {
                    chatRoomInterface.showBeautySettings();
                    beautyLayout.setVisibility(View.GONE);
                    hideView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnCamera:
                if (chatRoomInterface != null) {
                    chatRoomInterface.switchCamera();
                }
                break;
            case R.id.btnMirror:
                // The flag is flipped before it is forwarded, so setMirror receives the new state
                // and the toast describes it.
                mirrorSync = !mirrorSync;
                if (chatRoomInterface != null) {
                    chatRoomInterface.setMirror(mirrorSync);
                }
                if (mirrorSync) {
                    ToastUtils.showToast(getContext(), "你跟观众画面同步");
                } else {
                    ToastUtils.showToast(getContext(), "你跟观众画面左右相反");
                }
                break;
            case R.id.btnScreenshots:
                beautyLayout.setVisibility(View.GONE);
                // captureView comes from setCaptureView and is passed as given, null if never set.
                chatRoomInterface.takeScreenshot(screenshotButton, captureView);
                break;
            case R.id.btnRedPacket:
                showRedPacket();
                break;
            case R.id.view_hide:
                if (chatRoomInterface != null) {
                    chatRoomInterface.hideBeautySettings();
                    chatRoomInterface.showCloseButtons();
                    chatRoomInterface.showRoomCloseButton();
                }
                beautyLayout.setVisibility(View.GONE);
                hideView.setVisibility(View.GONE);
                break;
            case R.id.btnSend:
                // A missing user info skips the VIP check and falls through to sendMessage, which
                // returns early.
                if (UserInfoManager.INSTANCE.getUserInfo() != null)
                    if (Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getVip_level()) < 1 && messageMode == 4) {
                        WhisperOpenVipDialog dialog = new WhisperOpenVipDialog();
                        dialog.setDialogListener(new WhisperOpenVipDialog.OnClickListener() {
                            @Override
                            public void onDialogPositiveClick() {
                                // Builds the web page request for the noble page, tagged with the
                                // host uid. The activity starts only for a non-empty URL, but the
                                // dialog is dismissed either way.
                                WebTransportModel model = new WebTransportModel();
                                model.url = AppConfig.NOBLE_URL;
                                model.title = "贵族";
                                model.agentId = liveModel.getHost().getUid();
                                if (!model.url.isEmpty()) {
                                    Intent webIntent = new Intent(getActivity(), WebActivity.class);
                                    Bundle webInfo = new Bundle();
                                    webInfo.putSerializable("msgBanner", model);
                                    webIntent.putExtras(webInfo);
                                    getActivity().startActivity(webIntent);
                                }
                                dialog.dismiss();
                            }
                        });
                        if (getFragmentManager() != null) {
                            dialog.show(getFragmentManager());
                        }
                        hideInput();
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                sendMessage();
                break;
            case R.id.btnWhisper:
                toggleWhisper();
                break;
            case R.id.btnDanmu:
                toggleDanmu();
                break;
            case R.id.btnWorld:
                toggleWorld();
                break;
            case R.id.dailtBtn:
                // The daily tasks dialog swaps this button's icon through the listener: the
                // highlighted icon on completion and the plain one on reset.
                DailyTasksFragment fragment = new DailyTasksFragment();//每日任务
                fragment.setOnNewTaskListener(new OnNewTaskListener() {
                    @Override
                    public void onTaskCompleted() {
                        dailyTaskButton.setImageResource(R.drawable.icon_dialy_get);
                    }

                    @Override
                    public void onTaskReset() {
                        dailyTaskButton.setImageResource(R.drawable.icon_dialy);
                    }
                });
                fragment.show(getChildFragmentManager(), "DailyTasksFragment");
                break;
            case R.id.btnLivePk:
                // Any non-null, non-empty room password, such as "1", blocks PK with a toast. A
                // null or empty password lets the request continue.
                if (liveModel.getRoom_password() != null && (liveModel.getRoom_password().equals("1") || !TextUtils.isEmpty(liveModel.getRoom_password()))) {
                    ToastUtils.showToast(getActivity(), "当前为私密直播间不允许PK");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // PK is refused while link-mic is active. Both checks run before chatLink is used.
                if (chatRoomInterface.isLinkMicEnabled()) {//连麦中
                    ToastUtils.showToast(getActivity(), "连麦时不允许PK");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // With no chatLink the tap does nothing. Outside PK it opens the PK pattern
                // picker, and during PK it asks for confirmation to stop.
                if (chatLink != null) {
                    if (!App.isCurrentStatePK) {
                        chatLink.showPkPattern();
                    } else {
                        showStopPkDialog();
                    }
                }
                break;

            case R.id.btnLivePkSetting:
                requestPkSetting();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 初始化连麦监听
     *
     * @param _lm
     */
    public void setLinkMicListener(StartLinkMicListener _lm) {
        this.linkMicListener = _lm;
    }

    /**
     * Opens the red packet dialog for the room host, using the parent fragment manager with the
     * tag "dialog".
     */
    private void showRedPacket() {
        SendReaPacketFragment.newInstance(liveModel.getHost().getUid()).show(getFragmentManager(), "dialog");
    }

    /**
     * Sends the opposite of the stored "refusepk" flag, which defaults to false. A stored true
     * sends "0" and a stored false sends "1". The response goes through handler message 296, which
     * saves whatever the server reports back.
     */
    private void requestPkSetting() {
        boolean curPkSetState = SharedPreferencesTool.getBoolean2(getContext(), "refusepk", UserInfoManager.INSTANCE.getUserIdtoString(), false);
        HttpAction.getInstance().requestRefusePk(AppConfig.REFUSE_PK_URL, UserInfoManager.INSTANCE.getUserIdtoString(), curPkSetState ? "0" : "1", UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(296, response).sendToTarget();
                }
            }
        });
    }

    /**
     * Confirming unmutes the mic through chatLink, clears the global PK flag and restores the PK
     * icon. Cancelling changes nothing.
     */
    private void showStopPkDialog() {
        PkToastDialog stopPkDialog = new PkToastDialog(getActivity());
        stopPkDialog.setMessage("当前正在PK中,是否结束?");
        stopPkDialog.setConfirmText("结束PK");
        stopPkDialog.setOnClickListener(new PkToastDialog.OnClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                chatLink.setMicMuted(false);
                App.isCurrentStatePK = false;
                livePkButton.setImageResource(R.drawable.btn_pk_click);
            }
        });
        stopPkDialog.showDialog();
    }

    /**
     * Sharing is blocked only when the password is exactly "1", whereas PK is blocked for any
     * non-empty password. A successful share notifies chatLink.
     */
    public void showShareDialog(String sharetype, String orderNo) {
        if (liveModel.getRoom_password() != null && liveModel.getRoom_password().equals("1")) {
            ToastUtils.showToast(getActivity(), "当前为私密直播间无法分享");
            return;
        }
        ThirdShareDialog shareDialog = new ThirdShareDialog(getActivity(), liveModel, sharetype, orderNo);
        shareDialog.setShareSuccessedListener(new ThirdShareDialog.ShareSuccessedListern() {
            @Override
            public void onShareSuccessed() {
                if (chatLink != null) {
                    chatLink.onShareRoom();
                }
            }
        });
        // Task changes reported by the share dialog are posted as handler messages 21 and 23.
        // doHandler then swaps the daily task icon.
        shareDialog.setOnNewTaskListener(new OnNewTaskListener() {
            @Override
            public void onTaskCompleted() {
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(21).sendToTarget();
                }
            }

            @Override
            public void onTaskReset() {
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(23).sendToTarget();
                }
            }
        });
        shareDialog.showDialog();
    }

    public void setChatLink(NewChatLink _chatLink) {
        this.chatLink = _chatLink;
    }

    /**
     * Guards against a missing view or activity, so callers can use it before the view exists or
     * after the fragment is detached.
     */
    public void hideInput() {
        if (editText != null) {
            if (getActivity() != null) {
                Utility.hideKeyboard(editText, getActivity());
            }
        }
    }

    /**
     * sendMessage needs this model for modes 0 and 4. When it is null, mode 0 shows the muted
     * toast and mode 4 sends nothing.
     */
    public void setEntenModel(EntenModel _entenModel) {
        this.entenModel = _entenModel;
    }

    public void showFooter() {
        if (footerBar.getVisibility() == View.GONE) {
            footerBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.calrovel.live.fragment.newChatRoom.RoomBottomMenuFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.calrovel.live.fragment.newChatRoom.RoomBottomMenuFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Closes the beauty panel if it is open. It then lets chatLink bring up the gift view.
     */
    private void hideBeautyPanel() {
        if (beautyLayout.getVisibility() == View.VISIBLE) {
            beautyLayout.setVisibility(View.GONE);
        }
        if (chatLink != null) {
            chatLink.showGiftView();
        }
    }

    /**
     * Returns to plain chat mode 0 with a public flag and clears the tab highlights. Targets are
     * left untouched, so the next plain message still goes to the last targetUid.
     */
    private void resetInputMode() {
        messageMode = 0;
        sendFlag = "0";
        danmuButton.setSelected(false);
        worldButton.setSelected(false);
        whisperButton.setSelected(false);
        worldButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c4c4c4));
        danmuButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c4c4c4));
        whisperButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c4c4c4));
        editText.setHint("说你想说的心里话");
    }

    /**
     * heightDifference is the root view height minus the visible window height. For example, a
     * 2000 px root with 1200 px visible gives 800, which is above 2000/5 = 400, so the keyboard is
     * reported as shown with 800. With 1950 px visible the difference is 50, which is treated as
     * closed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (rootView != null) {
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = rootView.getRootView().getHeight();
                int visibleHeight = visibleFrame.height();
                int heightDifference = screenHeight - (visibleFrame.bottom - visibleFrame.top);
                // The first measurement only sets the baseline. Later passes act only when the
                // visible height has changed, so repeated layouts with the same height post
                // nothing.
                if (lastVisibleHeight == 0) {
                    lastVisibleHeight = visibleHeight;
                    return;
                }
                if (lastVisibleHeight == visibleHeight) {
                    return;
                }
                lastVisibleHeight = visibleHeight;

                // Uses one fifth of the root height as the threshold, so small insets such as a
                // navigation bar are not mistaken for a keyboard.
                boolean keyboard = heightDifference > screenHeight / 5;
                if (keyboard) {
                    getFragmentHandler().obtainMessage(msgKeyboardShow, heightDifference).sendToTarget();
                } else if (keyboardShown) {
                    getFragmentHandler().obtainMessage(msgKeyboardHide).sendToTarget();
                }
            }
        }
    };

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            // Shrinks the root to the space above the keyboard. For example, with heightPixels
            // 1920, a keyboard difference of 800 and a 120 px navigation bar on API 21 or later,
            // the height is 1920 - 800 + 120 = 1240. The width is always set to the full screen
            // width.
            case msgKeyboardShow:
                if (rootView != null) {
                    keyboardShown = true;
                    int navigationBarHeight = ScreenUtils.getNavigationBarHeight(getActivity());
                    int height;
                    if (Build.VERSION.SDK_INT >= 21) {
                        // One specific device model is excluded from the navigation bar addition,
                        // so its height is only the screen height minus the difference.
                        if (Build.MODEL.equals("vivo X21i A")) {// 该机型不加导航栏高度
                            height = App.screenDpx.heightPixels - (int) msg.obj;
                        } else { // 21及以上加上导航栏高度
                            height = App.screenDpx.heightPixels - (int) msg.obj + navigationBarHeight;
                        }
                    } else {
                        height = App.screenDpx.heightPixels - (int) msg.obj;
                    }
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.height = height;
                    lp.width = App.screenDpx.widthPixels;
                    rootView.setLayoutParams(lp);
                    // If the keyboard came up without the editor open, the editor is shown and the
                    // footer hidden so the input has focus.
                    if (editLayout.getVisibility() == View.GONE) {
                        editLayout.setVisibility(View.VISIBLE);
                        footerBar.setVisibility(View.GONE);
                    }
                    editText.requestFocus();
                }
                break;
            // Removes the fixed height so the root wraps its content again. It swaps the editor
            // for the footer and hides the tab row.
            case msgKeyboardHide:
                if (rootView != null) {
                    keyboardShown = false;
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.width = App.screenDpx.widthPixels;
                    rootView.setLayoutParams(lp);
                    if (editLayout.getVisibility() == View.VISIBLE) {
                        editLayout.setVisibility(View.GONE);
                        footerBar.setVisibility(View.VISIBLE);
                    }
                    if (danmuLayout.getVisibility() == View.VISIBLE) {
                        danmuLayout.setVisibility(View.GONE);
                    }
                }
                Utility.hideKeyboard(editText, getContext());
                break;
            // Posted by the share dialog listener when a task completes. It shows the highlighted
            // daily task icon.
            case 21: {
                if (dailyTaskButton != null) {
                    dailyTaskButton.setImageResource(R.drawable.icon_dialy_get);
                }
                break;
            }
            case 23: {
                if (dailyTaskButton != null) {
                    dailyTaskButton.setImageResource(R.drawable.icon_dialy);
                }
                break;
            }
            // The delayed message from onCreateView. It stores false so the delay is not posted
            // again for this user.
            case 261: {
                SharedPreferencesTool.putValue(getActivity(), UserInfoManager.INSTANCE.getUserIdtoString(), "delaytasktost", false);
                break;
            }

            // The response comes from requestPkSetting. On success, a data.type of "1" stores
            // refusepk as true and shows the pressed setting style. Any other type stores false. A
            // failure code shows the server's message, and malformed JSON only logs a stack trace.
            case 296:
                try {
                    JSONObject result = NBSJSONObjectInstrumentation.init(msg.obj.toString());
                    String code = result.optString("code");
                    String msg1 = result.optString("message");
                    if (HttpAction.isSuccess(code)) {
                        String type = NBSJSONObjectInstrumentation.init(result.optString("data")).optString("type");
                        if ("1".equals(type)) {
                            livePkSettingButton.setBackgroundResource(R.drawable.btn_live_pk_set_pre);
                            pkSettingText.setText("打开PK");
                            SharedPreferencesTool.putValue(getContext(), "refusepk", UserInfoManager.INSTANCE.getUserIdtoString(), true);
                            ToastUtils.showToast(getActivity(), "设置成功");
                        } else {
                            livePkSettingButton.setBackgroundResource(R.drawable.btn_live_pk_set);
                            pkSettingText.setText("关闭PK");
                            SharedPreferencesTool.putValue(getContext(), "refusepk", UserInfoManager.INSTANCE.getUserIdtoString(), false);
                            ToastUtils.showToast(getActivity(), "取消成功");
                        }

                    } else {
                        ToastUtils.showToast(getActivity(), msg1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Runs after loadDailyTasks. It counts share tasks with status 1; more than 3 stores 4
            // under "share". For example, statuses 1,1,1,1 give 4 and store it, while 1,1,1 give 3
            // and store nothing.
            case 24: {
                int shareSum = 0;
                for (DailyTasksModel.ShareBean shareBean : shareTasks) {
                    if (shareBean.getStatus() == 1)
                        shareSum += 1;
                }
                if (shareSum > 3) {
                    SharedPreferencesTool.putValue(getActivity(), UserInfoManager.INSTANCE.getUserIdtoString(), "share", 4);
                }
                // App.isNewTask is global. This loop only ever sets it to true, and the plain icon
                // is applied below only while it is false.
                for (DailyTasksCommonModel fg : dailyTasks) {
                    if (fg.getStatus() == 1) {
                        App.isNewTask = true;
                        if (dailyTaskButton != null)
                            dailyTaskButton.setImageResource(R.drawable.icon_dialy_get);
                    }
                }

                if (!App.isNewTask) {
                    App.isNewTask = false;
                    if (dailyTaskButton != null) {
                        dailyTaskButton.setImageResource(R.drawable.icon_dialy);
                    }
                }

                break;
            }
        }
    }

    /**
     * The keyboard is hidden before any check, so even a rejected or empty send closes it.
     */
    private void sendMessage() {
        Utility.hideKeyboard(editText, getContext());
        if (UserInfoManager.INSTANCE.getUserInfo() == null) {
            return;
        }
        // The repeat-text block applies only when PK is disabled, UserMemberLevel does not accept
        // the vip level, and the numeric user level is below 3. For example, a level "2" user
        // sending the same trimmed text twice gets the toast.
        if (!chatRoomInterface.isPkEnabled() && !userMemberLevel.isValidLevel(UserInfoManager.INSTANCE.getUserInfo().getVip_level()) && Integer.valueOf(UserInfoManager.INSTANCE.getUserInfo().getLevel()) < 3) {
            //限制重复发言。只针对非VIP用户。
            if (lastMessage != null && lastMessage.equals(editText.getText().toString().trim())) {
                ToastUtils.showToast(getActivity(), getString(R.string.tips_member_onspeek_));
                return;
            }
        }
        // lastMessage is updated before the empty check, so an empty attempt clears the repeat
        // memory. Sending "hi", then an empty message, then "hi" again passes the check.
        lastMessage = editText.getText().toString().trim();
        if (lastMessage.isEmpty()) {
            return;
        }
        // Modes 1 to 3 go through the room presenter with a type string. Modes 0 and 4 go through
        // the IM room manager with message code 260.
        switch (messageMode) {
            case 1://弹幕
                sendTypedMessage("barrage", lastMessage);
                break;
            case 2://全站弹幕
                sendTypedMessage("broadcast", lastMessage);
                break;
            case 3://道具
                sendTypedMessage("transfer", lastMessage);
                break;
            case 4://悄悄话
                // A whisper is echoed locally only after the server accepts it. sendFlag is set to
                // "1" for the echo and then back to "0". Error codes 10017 and 80001 show toasts,
                // and any other error is silent.
                if (entenModel != null) {
                    final String imageUrl = getMedalImage();
                    chatRoomInterface.getChatRoomMgr().sendRoomMessageFull(260, UserInfoManager.INSTANCE.getUserInfo(), lastMessage, sendFlag, targetUid, targetName, targetNickname, imageUrl, entenModel.is_viceAgent(), new TIMValueCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            final TIMMessage timMessage = (TIMMessage) data;
                            sendFlag = "1";
                            ((NewRoomActivity) getActivity()).roomFragment.chatLink.sendLocalChatWithExtras(260, lastMessage, sendFlag, targetUid, targetName, targetNickname);
                            sendFlag = "0";
                        }

                        @Override
                        public void onError(int i, String s) {
                            if (i == 10017) {
                                ToastUtils.showToast(getActivity(), "您已经被禁言了.");
                            } else if (i == 80001) {
                                ToastUtils.showToast(getActivity(), "您的聊天内容包含敏感词汇.");
                            }
                        }
                    });
                }
                break;
            case 0:
                // A plain message needs the room model and must not be muted by isNoWords. Unlike
                // the whisper, its local echo is added right after the send call, without waiting
                // for the callback.
                if (entenModel != null && !entenModel.isNoWords()) {
                    final String imageUrl = getMedalImage();
                    chatRoomInterface.getChatRoomMgr().sendRoomMessageFull(260, UserInfoManager.INSTANCE.getUserInfo(), lastMessage, sendFlag, targetUid, targetName, targetNickname, imageUrl, entenModel.is_viceAgent(), new TIMValueCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            final TIMMessage timMessage = (TIMMessage) data;

                        }

                        @Override
                        public void onError(int i, String s) {
                            if (i == 10017) {
                                ToastUtils.showToast(getActivity(), getString(R.string.tips_chat_message_nospeek));
                            } else if (i == 80001) {
                                ToastUtils.showToast(getActivity(), getString(R.string.tips_chat_message_sensitive_words));
                            }
                        }
                    });
                    ((NewRoomActivity) getActivity()).roomFragment.chatLink.sendLocalChatWithExtras(260, lastMessage, sendFlag, targetUid, targetName, targetNickname);
                } else {
                    ToastUtils.showToast(getActivity(), "您已经被禁言了.");
                }
                break;
        }
        // Runs after every mode, including the muted branches. The early returns above skip it and
        // leave the mode as it is.
        resetInputMode();
    }

    /**
     * Walks chatLink.medalEntryEffect, then data, then medal, and returns its chat image. It
     * returns null when any link in that chain is missing, but chatLink itself must be set.
     */
    private String getMedalImage() {
        MedalEntryEffectBean medalEntryEffectBean = chatLink.medalEntryEffect;
        String imageUrl = null;
        if (medalEntryEffectBean != null && chatLink.medalEntryEffect.getData() != null && chatLink.medalEntryEffect.getData().getMedal() != null) {
            MedalEntryEffectBean.DataBean.MedalBean medal = chatLink.medalEntryEffect.getData().getMedal();
            if (medal != null) {
                imageUrl = medal.getChat_img();
            }
        }
        return imageUrl;
    }

    /**
     * Goes through the host activity's roomFragment chatLink presenter, not this fragment's
     * chatLink field. This needs the host activity to be NewRoomActivity and liveModel to hold the
     * host.
     */
    private void sendTypedMessage(String type, String message) {
        ((NewRoomActivity) getActivity()).roomFragment.chatLink.presenter.sendUseprop(type, message, liveModel.getHost().getUid());
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // The listener is removed before super.onDestroyView, so no layout callback runs
            // against a view being torn down.
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        super.onDestroyView();
    }

    /**
     * Called when the gift panel closes. It restores the footer and the room close buttons that
     * btnGift hid.
     */
    @Override
    public void refreshGifts() {
        footerBar.setVisibility(View.VISIBLE);
        if (chatRoomInterface != null) {
            chatRoomInterface.showRoomCloseButton();
            chatRoomInterface.showCloseButtons();
        }
    }

    public void setChatRoomInterface(NewChatRoomInterface anInterface) {
        chatRoomInterface = anInterface;
    }

    public void setCaptureView(View view) {
        captureView = view;
    }

    /**
     * Starts a public reply. resetInputMode sets mode 0 and a public flag, then targetUid takes
     * the sendflag argument and both names take the sender's nickname. The hint is set only when
     * the editor was closed. The keyboard is shown 100 ms later, after the visibility changes
     * above.
     */
    public void setReplyTarget(UinfoModel from, String sendflag, String text) {
        this.replyTo = text;
        this.replyMode = true;
        this.editing = true;
        this.resetInputMode();
        sendFlag = "0";
        targetUid = sendflag;
        targetName = from.getNickname();
        targetNickname = from.getNickname();
        if (footerBar.getVisibility() == View.VISIBLE) {
            footerBar.setVisibility(View.GONE);
        }
        if (editLayout.getVisibility() == View.GONE) {
            editLayout.setVisibility(View.VISIBLE);
            if (editText.length() > 0) {
                editText.getText().clear();
            }
            editText.setHint("你对" + targetName + "说");
        }
        if (fragmentHandler != null) {
            fragmentHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utility.showKeyboard(editText, getContext());
                }
            }, 100);
        }
    }

    /**
     * Starts a whisper: mode 4, flag "1" and an empty nickname. Unlike setReplyTarget it does not
     * call resetInputMode, so the tab highlights keep their state. Sending then goes through the
     * VIP check in btnSend.
     */
    public void setWhisperTarget(UinfoModel from, String sendflag, String text) {
        this.replyTo = text;
        this.replyMode = true;
        this.editing = true;
        this.messageMode = 4;
        sendFlag = "1";
        targetUid = sendflag;
        targetName = from.getNickname();
        targetNickname = "";
        if (footerBar.getVisibility() == View.VISIBLE) {
            footerBar.setVisibility(View.GONE);
        }
        if (editLayout.getVisibility() == View.GONE) {
            editLayout.setVisibility(View.VISIBLE);
            if (editText.length() > 0) {
                editText.getText().clear();
            }
            editText.setHint("你悄悄的对" + targetName + "说");
        }
        if (fragmentHandler != null) {
            fragmentHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utility.showKeyboard(editText, getContext());
                }
            }, 100);
        }
    }

    /**
     * Implemented here for the daily tasks dialog and the share dialog. Both use it to swap the
     * daily task icon.
     */
    public interface OnNewTaskListener {
        void onTaskCompleted();

        void onTaskReset();
    }

    /**
     * The raw watch and share task lists from the last successful response. dailyTasks holds them
     * merged: watch tasks first, then share tasks, each tagged with its category.
     */
    private ArrayList<DailyTasksModel.WatchBean> watchTasks = new ArrayList<>();
    private ArrayList<DailyTasksModel.ShareBean> shareTasks = new ArrayList<>();
    private List<DailyTasksCommonModel> dailyTasks = new ArrayList<>();

    /**
     * 获取每日任务
     */
    public void loadDailyTasks() {
        // The response is parsed once to check the code and again as a typed model. A null
        // response, an unparseable response or a failure code leaves all three lists unchanged and
        // posts nothing.
        HttpAction.getInstance().requestDailyTasks(AppConfig.DAILY_TASKS_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (response == null) {
                    return;
                } else {
                    CommonParseModel parseModel = (CommonParseModel) JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<DailyTasksModel>>() {
                    }.getType());
                    if (parseModel == null || !HttpFunction.isSuccess(parseModel.code)) {
                        return;
                    }
                }
                CommonParseModel<DailyTasksModel> dailyTasksModelCommonParseModel = (CommonParseModel<DailyTasksModel>) JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<DailyTasksModel>>() {
                }.getType());
                // The merged list is rebuilt from scratch on each successful response, so tasks
                // from earlier responses do not pile up.
                dailyTasks.clear();
                if (watchTasks != null) {
                    watchTasks.clear();
                    watchTasks.addAll(dailyTasksModelCommonParseModel.data.getWatch());
                    for (DailyTasksModel.WatchBean bean : watchTasks) {
                        dailTasksModel = new DailyTasksCommonModel();
                        dailTasksModel.setCoins(bean.getCoins());
                        dailTasksModel.setDesctxt(bean.getDesctxt());
                        dailTasksModel.setInx(bean.getInx());
                        dailTasksModel.setStatus(bean.getStatus());
                        dailTasksModel.setCate("watch");
                        dailyTasks.add(dailTasksModel);  //合并结果到新实体
                    }
                }

                if (shareTasks != null) {
                    shareTasks.clear();
                    shareTasks.addAll(dailyTasksModelCommonParseModel.data.getShare());
                    for (DailyTasksModel.ShareBean bean : shareTasks) {
                        dailTasksModel = new DailyTasksCommonModel();
                        dailTasksModel.setCoins(bean.getCoins());
                        dailTasksModel.setDesctxt(bean.getDesctxt());
                        dailTasksModel.setInx(bean.getInx());
                        dailTasksModel.setStatus(bean.getStatus());
                        dailTasksModel.setCate("share");
                        dailyTasks.add(dailTasksModel);  //合并结果到新实体
                    }
                }

                // The icon and share count updates happen in doHandler under message 24, after
                // both lists are filled.
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(24).sendToTarget();
                }

            }
        });
    }

    /**
     * Updates the global PK flag together with the button icon. onCreateView and the stop dialog
     * read and write that same flag.
     */
    public void setPkState(boolean inPkPattern) {
        App.isCurrentStatePK = inPkPattern;
        if (inPkPattern) {
            livePkButton.setImageResource(R.drawable.btn_pk_click_close);
        } else {
            livePkButton.setImageResource(R.drawable.btn_pk_click);
        }
    }

    /**
     * Only disabling the button with mReadyPk "1" shows the wait toast. Enabling it is silent.
     */
    public void setPkButtonEnabled(boolean enabled, String mReadyPk) {
        livePkButton.setEnabled(enabled);


        if (!enabled && "1".equals(mReadyPk)) {
            ToastUtils.showToast(getActivity(), "正在处理中，请稍后");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation step is measured.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause and resume hooks report the session to the tracing instrumentation around the
        // base lifecycle calls.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.calrovel.live.fragment.newChatRoom.RoomBottomMenuFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.calrovel.live.fragment.newChatRoom.RoomBottomMenuFragment");
    }
}
