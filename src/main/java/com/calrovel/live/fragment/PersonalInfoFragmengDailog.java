/*
 * Shows another user's profile as a bottom sheet in a live room and runs the follow, @, whisper,
 * send-message, partner-invite and moderation actions on that user. The host wires the dialog
 * before it is built: setChatRoomInterface, setClickMoreListener, setRoomId and fetchUserInfo,
 * which stores the target id, room owner id and room-manage flag. Every network reply is turned
 * into a Message whose what-code routes it to messageHandler. The handler fills the views and
 * updates the shared state that later clicks read: userInfo, followAction, the two ban flags and
 * infoLoaded. Which moderation entries appear, and which requests they send, depends on whether
 * the logged-in account is a site manager.
 */
package com.calrovel.live.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.activity.roomInterface.NewChatRoomInterface;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.AdapterItemCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.BanLivingModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.room.dialog.PartnerOperationTipsDialog;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.view.DialogchangHeadImage;
import com.calrovel.live.view.MarqueTextView;
import com.galmeto.base.bean.live.UinfoModel;
import com.galmeto.base.dialog.WhisperOpenVipDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.service.RoomReposity;
import com.galmeto.base.utils.JsonUtil;
import com.galmeto.base.utils.WidgetBgUtils;
import com.galmeto.im.TCConstants;
import com.galmeto.imengine.ImEngine;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so every view registered in onCreateDialog is routed
 * through onClick, which switches on the view id.
 */
public class PersonalInfoFragmengDailog extends DialogFragment implements View.OnClickListener {
    /**
     * Holds "follow" or "cancel". It is set when the profile arrives, flipped after each
     * successful follow request, and passed as the flag to requestFollow. It is null until the
     * profile has loaded.
     */
    private String followAction;
    private ImageView headImage;
    private TextView userIdText;
    private MarqueTextView nameText;
    private ImageView nobleIcon;
    private TextView followButton;
    private TextView homePageButton;
    private TextView privateButton;
    private TextView sendButton;
    private ImageView moreButton;
    private ImageView vipLogo;
    private TextView fanNumText;
    private TextView followNumText;
    private TextView giftNumText;
    private RelativeLayout userLevelLayout;
    private TextView levelLogoText;
    private LinearLayout numLayout;
    private ImageView superManagerIcon;
    /**
     * The profiled user's id, set by fetchUserInfo. Nearly every action compares it with the
     * logged-in id to block operations on oneself.
     */
    private String userId;
    private PersonalClickMoreNOSpeek clickMoreListener;
    private UserMemberLevel memberLevel;
    private UinfoModel userInfo;
    private String roomId;
    /**
     * Seeded from the profile's NoWords_all flag and cleared on a successful global unban.
     * showMoreMenu reads it to choose between the global ban label and the global unban label.
     */
    private boolean allSpeakBanned;
    /**
     * Seeded from the profile's NoWords_live flag, set after a successful room ban and cleared on
     * a room unban. showMoreMenu uses it to swap the room ban label.
     */
    private boolean liveSpeakBanned;
    /**
     * banFlag starts at one value, and the "全站禁言" action overwrites it. Whatever value it holds is
     * then sent in later kick, seal and ban chat messages from this instance. banDuration and
     * banMessage are set only by the "关闭直播间10分钟" action.
     */
    private String banFlag = "4294967295", banDuration = "0", banMessage = "";
    /**
     * Becomes true only when USER_INFO arrives with a non-empty avatar. Most click handlers return
     * early while it is false, so a profile without an avatar leaves those buttons inert.
     */
    private boolean infoLoaded = false;
    private NewChatRoomInterface chatRoomInterface;
    /**
     * Reused list. It is cleared and rebuilt from App.listMore on every showMoreMenu call, so
     * label swaps from an earlier call do not carry over.
     */
    private List<String> menuItems = new ArrayList<>();
    private AtSomeoneListern atListener;
    private ImageView inviteImage;
    private String roomOwnerId;
    /**
     * Passed in by fetchUserInfo. It lets a non-manager use the close-live actions that otherwise
     * require site-manager rights.
     */
    private boolean canManageRoom;
    /**
     * Created on the first invite result and reused afterwards. The isAdded checks before show
     * keep a second result from showing it twice.
     */
    private PartnerOperationTipsDialog partnerTipsDialog;


    /**
     * Inflates the profile layout into a dialog styled with ActionSheetDialogStyle and shows it.
     * It then binds every view into fields and registers this fragment as their click listener.
     * The visibility of the more button is decided here, so fetchUserInfo must already have set
     * userId and roomOwnerId.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_personal_info_new, null);

        //设置为个人对话框的主题
        Dialog personalDialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        personalDialog.setContentView(view);
        //获得dialog的window窗口

        Window window = personalDialog.getWindow();

        //设置dialog的位置和大小LayoutParams
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity plus MATCH_PARENT width makes the dialog span the screen width along the
        // bottom edge.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        personalDialog.show();

        moreButton = (ImageView) view.findViewById(R.id.btnMore_click);
        inviteImage = (ImageView) view.findViewById(R.id.ivInvitePartner);
        nameText = (MarqueTextView) view.findViewById(R.id.strName);
        vipLogo = (ImageView) view.findViewById(R.id.iv_vip_logo);
        superManagerIcon = (ImageView) view.findViewById(R.id.ivSuperManager);
        userLevelLayout = (RelativeLayout) view.findViewById(R.id.rlUserLevel);
        numLayout = (LinearLayout) view.findViewById(R.id.llNum);
        followNumText = (TextView) view.findViewById(R.id.tvFollowNum);
        fanNumText = (TextView) view.findViewById(R.id.tvFanNum);
        giftNumText = (TextView) view.findViewById(R.id.tvGiftNum);
        levelLogoText = (TextView) view.findViewById(R.id.tvLevelLogo);
        followButton = (TextView) view.findViewById(R.id.btnFollow);
        homePageButton = (TextView) view.findViewById(R.id.btnHomePage);
        privateButton = (TextView) view.findViewById(R.id.btnPrivate);
        sendButton = (TextView) view.findViewById(R.id.btnSend);
        headImage = (ImageView) view.findViewById(R.id.headImg);
        userIdText = (TextView) view.findViewById(R.id.strUserid);
        nobleIcon = (ImageView) view.findViewById(R.id.iconNob);
        headImage.setOnClickListener(this);
        followButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        homePageButton.setOnClickListener(this);
        privateButton.setOnClickListener(this);
        inviteImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // memberLevel is needed later by the USER_INFO case to draw the noble icon from the vip
        // level.
        memberLevel = new UserMemberLevel(getContext());

        setCancelable(true);

        // Site managers always get the more button. Anyone else gets it only when they own the
        // room and the target is someone other than themselves. Example: a room owner viewing
        // their own card gets INVISIBLE. If roomOwnerId is still null, the first equals returns
        // false and non-managers see INVISIBLE.
        if (UserInfoManager.INSTANCE.getLoginInfo().ismanager()) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            if (UserInfoManager.INSTANCE.getUserIdtoString().equals(roomOwnerId) && !userId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.INVISIBLE);
            }
        }

        return personalDialog;
    }

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so all
     * configuration comes through the setters instead.
     */
    public PersonalInfoFragmengDailog() {

    }

    /**
     * The stored roomId is sent as the room in the "oneroom" speak-ban and unban requests.
     */
    public void setRoomId(String roomId) {

        this.roomId = roomId;
    }

    /**
     * Stores the target, owner and manage flag, then requests the profile as seen by the logged-in
     * user in this owner's room. The parsed data goes to messageHandler as what 261, which equals
     * USER_INFO. These fields are read by onCreateDialog and by every action, so call this before
     * showing the dialog.
     */
    public void fetchUserInfo(final String targetId, String roomOwnerId, boolean canManageRoom) {
        userId = targetId;
        this.roomOwnerId = roomOwnerId;
        this.canManageRoom = canManageRoom;
        HttpAction.getInstance().requestUserInfo(AppConfig.USER_INFO_URL, UserInfoManager.INSTANCE.getUserIdtoString(), targetId, roomOwnerId,
                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onResponse(String result) {
                        super.onResponse(result);
                        // The TypeToken keeps the generic UinfoModel type so that userModel.data
                        // is deserialized as a UinfoModel, which the USER_INFO case casts it back
                        // to.
                        CommonParseModel userModel = JsonUtil.getInstance()
                                .fromJson(result,
                                        new TypeToken<CommonParseModel<UinfoModel>>() {
                                        }.getType());
                        if (userModel != null && HttpFunction.isSuccess(userModel.code)) {
                            // A reply that arrives after the fragment has lost its activity is
                            // dropped rather than posted.
                            if (messageHandler != null && getActivity() != null) {
                                messageHandler.obtainMessage(261, userModel.data).sendToTarget();
                            }

                        }
                    }

                    @Override
                    public void onResponseMap(Map<String, ?> params) {
                        super.onResponseMap(params);
                    }
                });
    }

    /**
     * Maps vip level strings "1" to "5" to the big vip drawables. Any other value hides the logo
     * with GONE, and so does null, because "1".equals(null) is false. Example: "3" shows
     * vip_img_big_3, and "7" hides the logo.
     */
    private void setVipIcon(String vipLevel) {
        vipLogo.setVisibility(View.VISIBLE);
        if ("1".equals(vipLevel)) {
            vipLogo.setImageResource(R.drawable.vip_img_big_1);
        } else if ("2".equals(vipLevel)) {
            vipLogo.setImageResource(R.drawable.vip_img_big_2);
        } else if ("3".equals(vipLevel)) {
            vipLogo.setImageResource(R.drawable.vip_img_big_3);
        } else if ("4".equals(vipLevel)) {
            vipLogo.setImageResource(R.drawable.vip_img_big_4);
        } else if ("5".equals(vipLevel)) {
            vipLogo.setImageResource(R.drawable.vip_img_big_5);
        } else {
            vipLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves a resource id by name and type within the app's own package.
     * Resources.getIdentifier returns 0 when no such resource exists.
     */
    private int getResIdentifier(String type, String resName) {
        return this.getResources().getIdentifier(resName, type, this.getContext().getPackageName());
    }

    /**
     * Sends a follow or cancel request for userId using the given flag. Only a successful code
     * posts MSG_AFTER_FOLLW, and the handler then flips followAction and the button. Failures are
     * silent.
     */
    private void requestFollow(final String flag) {
        HttpAction.getInstance().requestFollow(AppConfig.FOLLOW_URL, flag, userId, "", UserInfoManager
                        .INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(),
                new HttpBusinessCallback() {
                    @Override
                    public void onResponse(String result) {
                        super.onResponse(result);
                        CommonParseModel model = JsonUtil
                                .getInstance().fromJson(result, CommonParseModel.class);
                        if (model != null && HttpFunction.isSuccess(model.code)) {
                            if (messageHandler != null) {
                                messageHandler.obtainMessage(MSG_AFTER_FOLLW).sendToTarget();
                            }
                        }

                    }
                });
    }

    /**
     * Shows a menu built from App.listReport, then sends the chosen reason for userId through
     * RoomReposity. A success toasts "举报成功", and an error only prints its stack trace.
     */
    private void reportUser() {
        new DialogchangHeadImage<String>().showMenuDialog(getActivity(), new AdapterItemCallBack<String>() {
            @Override
            public void onItemClick(String data) {
                // the picked reason is reported as the room's report does
                new RoomReposity().getReport(UserInfoManager.INSTANCE.getUserIdtoString(), userId, data, true)
                        .subscribe(bean -> ToastUtils.show(getActivity(), "举报成功"), Throwable::printStackTrace);
            }
        }, App.listReport);
    }

    /**
     * Sends a room operation for userId with the pair 1, 1 after the token. The "加入黑名单" entry uses
     * this method.
     */
    private void kickFromRoom() {
        HttpAction.getInstance().requestRoomOperation(AppConfig.ROOM_OPERATION_URL, 1, roomOwnerId,
                UserInfoManager.INSTANCE
                        .getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), 1, 1,
                userId, new HttpBusinessCallback() {
                    @Override
                    public void onResponse(String result) {
                        super.onResponse(result);
                        final CommonModel model = JsonUtil.getInstance()
                                .fromJson(result, new TypeToken<CommonModel>() {
                                }.getType());
                        // The reply may arrive after detach, and getActivity would then be null.
                        // The isAdded check guards the runOnUiThread call.
                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (model != null) {
                                        if (HttpFunction.isSuccess(model.code)) {
                                            // On success it broadcasts a 270 user-info chat
                                            // message that carries the current banFlag. It also
                                            // lets the host drop the user through onKickedOut and
                                            // queues the KICK_FROM toast.
                                            chatRoomInterface.getChatRoomMgr().sendUserInfoMessage(270,
                                                    userId, "", banFlag, "踢人");
                                            clickMoreListener.onKickedOut(userId);
                                            if (messageHandler != null) {
                                                messageHandler.obtainMessage(KICK_FROM).sendToTarget();
                                            }
                                        } else {
                                            ToastUtils.show(getActivity(), model.message);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Tells the chat room that a user's speak state changed, sending a JSON body with message type
     * 274. Example: uid "123" with isBan true sends {"uid":"123","isNoSpeek":1}, and an unban
     * sends 0. Nothing is sent when the fragment has no activity.
     */
    private void notifySpeakBan(String uid, boolean isBan) {
        if (getActivity() != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("uid", uid);
                int speek_state = 0;
                if (isBan) {
                    speek_state = 1;
                }
                object.put("isNoSpeek", speek_state);
                chatRoomInterface.getChatRoomMgr().sendSimpleMessage(274, object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the moderation menu for the current target and shows it, then dispatches the chosen
     * label in the switch below. It reads userInfo, so it must only run after the profile has
     * loaded; onClick ensures this with its infoLoaded check.
     */
    private void showMoreMenu() {
        menuItems.clear();
        menuItems.addAll(App.listMore);
        // For site managers, the room mute and blacklist entries are removed. The 10-minute close
        // entry stays only when the target is the room owner. Non-managers lose the global mute,
        // seal and 10-minute close entries.
        if (UserInfoManager.INSTANCE.getLoginInfo().getIsmanager()) {
            menuItems.remove("禁言");
            menuItems.remove("加入黑名单");
            if (!userId.equals(roomOwnerId)) {
                menuItems.remove("关闭直播间10分钟");
            }
        } else {
            menuItems.remove("全站禁言");
            menuItems.remove("封号");
            menuItems.remove("关闭直播间10分钟");
        }
        // Each label is rewritten to match the target's current state, in either direction.
        // Example: with liveSpeakBanned true, "禁言" becomes "解除房间内禁言". With it false, "解除房间内禁言"
        // turns back into "禁言". The global ban and room-manager pairs work the same way.
        for (int i = 0; i < menuItems.size(); i++) {
            if (liveSpeakBanned) {
                if (menuItems.get(i).equals("禁言")) {
                    menuItems.set(i, "解除房间内禁言");
                }
            } else {
                if (menuItems.get(i).equals("解除房间内禁言")) {
                    menuItems.set(i, "禁言");
                }
            }
            if (allSpeakBanned) {
                if (menuItems.get(i).equals("全站禁言")) {
                    menuItems.set(i, "解除全站禁言");
                }
            } else {
                if (menuItems.get(i).equals("解除全站禁言")) {
                    menuItems.set(i, "全站禁言");
                }
            }
            if (userInfo.isLiveManage()) {
                if (menuItems.get(i).equals("设为房管")) {
                    menuItems.set(i, "解除房管");
                }
            } else {
                if (menuItems.get(i).equals("解除房管")) {
                    menuItems.set(i, "设为房管");
                }
            }
        }
        // The switch matches the exact label text. Any label changed in App.listMore or in the
        // loop above must match a case here, or the choice does nothing.
        new DialogchangHeadImage<String>().showMenuDialog(getActivity(), new AdapterItemCallBack<String>() {
            @Override
            public void onItemClick(String data) {
                switch (data) {
                    // Only site managers can act on this entry, through
                    // requestManagerRoomOperation with roomOwnerId passed twice. The success path
                    // is the same as kickFromRoom. For anyone else the choice does nothing.
                    case "将该用户移出房间":
                        if (UserInfoManager.INSTANCE.getLoginInfo().ismanager()) {
                            HttpAction.getInstance().requestManagerRoomOperation(AppConfig.ROOM_OPERATION_URL, 1, roomOwnerId,
                                    roomOwnerId, UserInfoManager.INSTANCE
                                            .getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), 1, 1,
                                    userId, new HttpBusinessCallback() {
                                        @Override
                                        public void onResponse(String result) {
                                            super.onResponse(result);
                                            final CommonModel model = JsonUtil.getInstance()
                                                    .fromJson(result, new TypeToken<CommonModel>() {
                                                    }.getType());
                                            if (isAdded()) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (model != null) {
                                                            if (HttpFunction.isSuccess(model.code)) {
                                                                chatRoomInterface.getChatRoomMgr().sendUserInfoMessage(270,
                                                                        userId, "", banFlag, "踢人");
                                                                clickMoreListener.onKickedOut(userId);
                                                                if (messageHandler != null) {
                                                                    messageHandler.obtainMessage(KICK_FROM).sendToTarget();
                                                                }
                                                            } else {
                                                                ToastUtils.show(getActivity(), model.message);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                        }
                        break;

                    // No request is sent. The host is asked to hide this user's chat messages
                    // locally.
                    case "不看TA发言(重置房间后无效)":
                        if (clickMoreListener != null) {
                            clickMoreListener.onHideMessages(userId);
                        }
                        break;

                    // Site managers ban the user in this room through requestSpeakBan with
                    // "oneroom", roomId and the current banFlag. Other users go through the
                    // room-operation request below.
                    case "禁言":
                        if (UserInfoManager.INSTANCE.getLoginInfo().ismanager()) {
                            HttpAction.getInstance().requestSpeakBan(AppConfig.SPEAK_BAN_URL, UserInfoManager.INSTANCE
                                            .getUserIdtoString(),
                                    "oneroom", userId, roomId, banFlag, UserInfoManager
                                            .INSTANCE.getUserIdtoString(),
                                    UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                                        @Override
                                        public void onResponse(String result) {
                                            super.onResponse(result);
                                            CommonModel model = JsonUtil.getInstance()
                                                    .fromJson(result, CommonModel.class);

                                            if (model != null) {
                                                if (HttpFunction.isSuccess(model.code)) {
                                                    // The speak notice, the success toast and the flag
                                                    // update all sit inside the handler null check. The
                                                    // 270 "禁言" chat message is sent on every successful
                                                    // code.
                                                    if (messageHandler != null) {
                                                        notifySpeakBan(userId, true);
                                                        messageHandler.obtainMessage(OPERATION_SUCCESS, "禁言成功").sendToTarget();
                                                        liveSpeakBanned = true;
                                                    }
                                                    chatRoomInterface.getChatRoomMgr().sendUserInfoMessage(270,
                                                            userId, "不是全局", banFlag, "禁言");
                                                } else {
                                                    if (messageHandler != null) {
                                                        messageHandler.obtainMessage(OPERATION_SUCCESS, model.message).sendToTarget();
                                                    }
                                                }
                                            }
                                        }
                                    });
                        } else {
                            // vip_level must be a numeric string, or Integer.valueOf throws. Any
                            // target above level 10 is refused with a toast. Example: "12" parses
                            // to 12, which is greater than 10, so the method shows "高级别贵族无法操作。"
                            // and returns without a request.
                            int userVipLevel = Integer.valueOf(userInfo.getVip_level());
                            if (roomOwnerId.equals(UserInfoManager.INSTANCE.getUserIdtoString()) && userVipLevel > 10) {
                                ToastUtils.show(getContext(), "高级别贵族无法操作。");
                                return;
                            }
                            if (userVipLevel > 10) {
                                ToastUtils.show(getContext(), "高级别贵族无法操作。");
                                return;
                            }
                            // Same room-operation request as kickFromRoom, but with the pair 2, 1
                            // after the token instead of 1, 1.
                            HttpAction.getInstance().requestRoomOperation(AppConfig.ROOM_OPERATION_URL, 1, roomOwnerId,
                                    UserInfoManager
                                            .INSTANCE
                                            .getUserIdtoString(),
                                    UserInfoManager.INSTANCE.getToken(), 2, 1, userId,
                                    new HttpBusinessCallback() {
                                        @Override
                                        public void onResponse(final String result) {
                                            super.onResponse(result);
                                            if (isAdded()) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Parsing happens on the UI thread. If the reply
                                                        // does not parse as a CommonModel, the code tries
                                                        // CommonParseModel to find a message to toast.
                                                        CommonModel model = JsonUtil.getInstance()
                                                                .fromJson(result, CommonModel.class);
                                                        if (model != null) {
                                                            if (HttpFunction.isSuccess(model
                                                                    .code)) {
                                                                if (messageHandler != null) {
                                                                    // LIVE_SPEAK_BAN makes the handler send the speak
                                                                    // notice and show the success toast.
                                                                    messageHandler.obtainMessage(LIVE_SPEAK_BAN).sendToTarget();
                                                                    liveSpeakBanned = true;
                                                                }
                                                            } else {
                                                                ToastUtils.show(getActivity(),
                                                                        model.message);
                                                            }
                                                        } else {
                                                            CommonParseModel parseModel =
                                                                    JsonUtil.getInstance()
                                                                            .fromJson(result,
                                                                                    CommonParseModel.class);
                                                            if (parseModel != null) {
                                                                ToastUtils.show(getActivity(),
                                                                        parseModel.message);
                                                            }
                                                        }
                                                    }
                                                });
                                            }

                                        }
                                    });
                        }
                        break;

                    case "加入黑名单":
                        // Blacklisting reuses the kick request and its success handling.
                        kickFromRoom();
                        break;

                    // Only site managers may issue a site-wide ban. Others get a permission toast.
                    case "全站禁言":
                        if (UserInfoManager.INSTANCE.getLoginInfo().ismanager()) {
                            // Overwrites the shared banFlag before the request. The new value
                            // stays for any later kick or seal message from this dialog, even if
                            // the request fails.
                            banFlag = "4294967296";
                            HttpAction.getInstance().requestSpeakBan(AppConfig.SPEAK_BAN_URL, UserInfoManager.INSTANCE
                                            .getUserIdtoString(),
                                    "globalset", userId, "", banFlag, UserInfoManager
                                            .INSTANCE.getUserIdtoString(),
                                    UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                                        @Override
                                        public void onResponse(String result) {
                                            super.onResponse(result);
                                            CommonModel model = JsonUtil.getInstance()
                                                    .fromJson(result, CommonModel.class);

                                            if (model != null) {
                                                if (HttpFunction.isSuccess(model.code)) {
                                                    if (messageHandler != null) {
                                                        notifySpeakBan(userId, true);
                                                        messageHandler.obtainMessage(OPERATION_SUCCESS, "禁言成功").sendToTarget();
                                                        allSpeakBanned = true;
                                                    }
                                                } else {
                                                    if (messageHandler != null) {
                                                        messageHandler.obtainMessage(OPERATION_SUCCESS, model.message).sendToTarget();
                                                    }
                                                }
                                            }
                                        }
                                    });
                        } else {
                            ToastUtils.show(getContext(), "请确认权限");
                        }
                        break;

                    case "解除全站禁言":
                        // Sends the cancel request with flag "0". The raw reply is passed to
                        // CANCEL_NO_SPEEK with arg1 2, which makes the handler clear
                        // allSpeakBanned on success.
                        HttpAction.getInstance().requestSpeakBan(AppConfig.SPEAK_BAN_URL, UserInfoManager.INSTANCE
                                        .getUserIdtoString(),
                                "cancelglobal", userId, "", "0", UserInfoManager
                                        .INSTANCE.getUserIdtoString(),
                                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                                    @Override
                                    public void onResponse(String result) {
                                        super.onResponse(result);
                                        messageHandler.obtainMessage(CANCEL_NO_SPEEK, 2, 0, result).sendToTarget();
                                    }
                                });
                        break;

                    // Site managers cancel through requestSpeakBan with "oneroom" and flag "0",
                    // and arg1 1 marks a room unban for the handler. Others go through
                    // setRoomSpeakState(1, roomOwnerId), which ends up in the same handler case.
                    case "解除房间内禁言":
                        if (UserInfoManager.INSTANCE.getLoginInfo().ismanager()) {
                            HttpAction.getInstance().requestSpeakBan(AppConfig.SPEAK_BAN_URL, UserInfoManager.INSTANCE
                                            .getUserIdtoString(),
                                    "oneroom", userId, roomId, "0", UserInfoManager
                                            .INSTANCE.getUserIdtoString(),
                                    UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                                        @Override
                                        public void onResponse(String result) {
                                            super.onResponse(result);
                                            messageHandler.obtainMessage(CANCEL_NO_SPEEK, 1, 0, result).sendToTarget();
                                        }
                                    });
                        } else {
                            setRoomSpeakState(1, roomOwnerId);
                        }

                        break;
                    // Seal is for site managers only. On success it toasts "封号成功!" and broadcasts
                    // a 270 "封号" message carrying banFlag.
                    case "封号":
                        if (UserInfoManager.INSTANCE.getLoginInfo().ismanager()) {
                            HttpAction.getInstance().requestSealAccount(AppConfig.SEAL_ACCOUNT_URL, UserInfoManager.INSTANCE.getUserIdtoString(),
                                    userId, UserInfoManager.INSTANCE.getUserIdtoString(),
                                    UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                                        @Override
                                        public void onResponse(String result) {
                                            super.onResponse(result);
                                            CommonModel model = JsonUtil.getInstance()
                                                    .fromJson(result, CommonModel.class);

                                            if (model != null) {
                                                if (HttpFunction.isSuccess(model.code)) {
                                                    if (messageHandler != null) {
                                                        messageHandler.obtainMessage(OPERATION_SUCCESS, "封号成功!").sendToTarget();
                                                    }
                                                    chatRoomInterface.getChatRoomMgr().sendUserInfoMessage(270,
                                                            userId, "", banFlag, "封号");

                                                } else {
                                                    if (messageHandler != null) {
                                                        messageHandler.obtainMessage(OPERATION_SUCCESS, model.message).sendToTarget();
                                                    }
                                                }
                                            }
                                        }
                                    });
                        } else {
                            ToastUtils.show(getContext(), "请确认权限");
                        }
                        break;

                    // No network call is made. A 269 chat message with the target's id, nickname
                    // and avatar is sent to the room, and only site managers or canManageRoom
                    // holders may send it.
                    case "关闭直播":
                        if (UserInfoManager.INSTANCE.getLoginInfo().ismanager() || canManageRoom) {
                            chatRoomInterface.getChatRoomMgr().sendUserInfoMessage(269,
                                    userId, userInfo.getNickname(), userInfo.getAvatar(), userId);
                        } else {
                            ToastUtils.show(getContext(), "请确认权限");
                        }

                        break;

                    // Bans the target's live for the duration in banDuration. On success it toasts
                    // banMessage and broadcasts a 270 "禁播" message with the duration.
                    case "关闭直播间10分钟":
                        if (UserInfoManager.INSTANCE.getLoginInfo().ismanager() || canManageRoom) {
                            new DialogchangHeadImage<String>();
                            // The duration is sent as the string "600".
                            banDuration = String.valueOf(600);
                            banMessage = "禁播成功";
                            HttpAction.getInstance().requestBanLiving(AppConfig.BAN_LIVING_URL, UserInfoManager.INSTANCE.getUserIdtoString(),
                                    userId, banDuration, UserInfoManager.INSTANCE.getUserIdtoString(),
                                    UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                                        @Override
                                        public void onResponse(String result) {
                                            super.onResponse(result);

                                            BanLivingModel model = JsonUtil.getInstance()
                                                    .fromJson(result, BanLivingModel.class);

                                            if (model != null) {
                                                if (HttpFunction.isSuccess(model.getCode())) {
                                                    if (messageHandler != null) {
                                                        // OPERATION_FAIL is handled the same way as
                                                        // OPERATION_SUCCESS, which dismisses and then toasts
                                                        // the text. The success text therefore appears under
                                                        // this code.
                                                        messageHandler.obtainMessage(OPERATION_FAIL, banMessage).sendToTarget();
                                                    }
                                                    chatRoomInterface.getChatRoomMgr().sendUserInfoMessage(270,
                                                            userId, "不是全局", banDuration, "禁播");

                                                } else {
                                                    if (messageHandler != null) {
                                                        messageHandler.obtainMessage(OPERATION_FAIL, model.getMessage()).sendToTarget();
                                                    }
                                                }
                                            }

                                        }
                                    });
                        } else {
                            ToastUtils.show(getContext(), "请确认权限");
                        }

                        break;

                    case "设为房管":
                        // Flag 1 grants the room-manager role and flag 2 revokes it. The same flag
                        // drives the userInfo update and the toast in setLiveManager.
                        setLiveManager(userId, 1);
                        break;

                    case "解除房管":
                        setLiveManager(userId, 2);
                        break;

                    case "举报":
                        // Reporting needs the loaded profile and is refused for oneself.
                        if (!infoLoaded) return;
                        if (userId != null) {
                            if (!userId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                                reportUser();

                            } else {
                                ToastUtils.show(getContext(), "不能对自己操作");
                            }
                        }
                        break;
                    case "取消":
                        break;
                }
            }
        }, menuItems);
    }

    /**
     * Sends a room operation for userId in the given room with the pair 2, 2 after the token. The
     * raw reply goes to CANCEL_NO_SPEEK, with liveState as arg1 to tell the handler which ban flag
     * to clear.
     */
    public void setRoomSpeakState(final int liveState, String roomId) {
        HttpAction.getInstance().requestRoomOperation(AppConfig.ROOM_OPERATION_URL, 1, roomId,
                UserInfoManager.INSTANCE
                        .getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), 2, 2, userId,
                new HttpBusinessCallback() {
                    @Override
                    public void onResponse(String result) {
                        super.onResponse(result);
                        messageHandler.obtainMessage(CANCEL_NO_SPEEK, liveState, 0, result).sendToTarget();
                    }
                });
    }

    /**
     * Grants (flag 1) or revokes (flag 2) the room-manager role for targetId. Success updates
     * userInfo's LiveManage flag, which showMoreMenu reads next time to pick the "设为房管" or "解除房管"
     * label.
     */
    public void setLiveManager(final String targetId, final int flag) {
        HttpAction.getInstance().requestSetLiveManager(AppConfig.LIVE_MANAGER_URL, UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(), flag,
                targetId, 1, new HttpBusinessCallback() {
                    @Override
                    public void onResponse(String result) {
                        super.onResponse(result);
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getString throws JSONException when "code" is missing, and the catch
                            // below then skips the message entirely.
                            String code = jsonObject.getString("code");
                            if (HttpFunction.isSuccess(code)) {
                                if (flag == 1) {
                                    userInfo.setLiveManage(true);
                                } else if (flag == 2) {
                                    userInfo.setLiveManage(false);
                                }
                            }
                            // The message is posted after any reply that has a code. Only a
                            // success code changes userInfo. The flag is boxed into msg.obj and
                            // unboxed by the LIVE_MANAGER case.
                            messageHandler.obtainMessage(LIVE_MANAGER, flag).sendToTarget();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Pending handler messages are dropped once the view is destroyed, so queued results do not
     * touch views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setAtSomeoneListener(AtSomeoneListern listener) {
        atListener = listener;
    }

    /**
     * Handles all button clicks. Most branches need infoLoaded, and they refuse to act on the
     * logged-in user with a "不能对自己操作" toast.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.headImg:
                // Opens FollewOrFansActivity with the target id under the "userinfo" key, then
                // closes the card.
                if (!infoLoaded) return;
                if (userInfo != null) {
                    Intent intent = new Intent(getActivity(), FollewOrFansActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userinfo", userId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    dismiss();
                }
                break;
            case R.id.btnFollow:
                // There is no infoLoaded check here. The request uses whatever followAction holds,
                // and clicking one's own card does nothing.
                if (userId != null) {
                    if (!userId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                        requestFollow(followAction);
                        break;
                    }
                }
                break;
            case R.id.btnHomePage:
                if (!infoLoaded) return;
                // The USER_INFO case sets this label to "@TA" only when the target is someone
                // else. On one's own card the label is "粉丝", and the click falls through to break.
                if (homePageButton.getText().toString().equals("@TA")) {
                    if (atListener != null) {
                        atListener.onAtSomeone();
                    }

                    if (userId != null) {
                        if (!userId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                            if (clickMoreListener != null) {
                                clickMoreListener.onSomeoneClicked(userInfo, userId, "someone");
                                dismiss();
                            }

                        } else {
                            ToastUtils.show(getContext(), "不能对自己操作");
                            return;
                        }
                    }
                }

                break;
            case R.id.btnPrivate:
                if (!infoLoaded) return;
                if (userId != null) {
                    if (!userId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                        // The logged-in user's own vip level decides this branch, and it must be
                        // numeric. Example: "0" parses to 0, which is below 1, so the open-vip
                        // prompt appears instead of the whisper. Its positive button opens the
                        // noble page in WebActivity with roomOwnerId as agentId.
                        int vipLevel = Integer.valueOf(UserInfoManager.INSTANCE.getUserInfo().getVip_level());
                        if (vipLevel < 1) {
                            final WhisperOpenVipDialog dialog = new WhisperOpenVipDialog();
                            dialog.setDialogListener(new WhisperOpenVipDialog.OnClickListener() {
                                @Override
                                public void onDialogPositiveClick() {
                                    WebTransportModel model = new WebTransportModel();
                                    model.url = AppConfig.NOBLE_URL;
                                    model.title = "贵族";
                                    model.agentId = roomOwnerId;
                                    if (!model.url.isEmpty()) {
                                        Intent intent = new Intent(getActivity(), WebActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("msgBanner", model);
                                        intent.putExtras(bundle);
                                        getActivity().startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            if (getFragmentManager() != null) {
                                dialog.show(getFragmentManager());
                            }
                            return;
                        }
                        // Members at vip level 1 or above hand the whisper to the host and close
                        // the card.
                        if (clickMoreListener != null) {
                            clickMoreListener.onWhisperClicked(userInfo, userId, "whisper");
                            dismiss();
                        }
                    } else {
                        ToastUtils.show(getContext(), "不能对自己操作");
                    }
                }
                break;
            case R.id.btnMore_click:
                if (!infoLoaded) return;
                if (userId != null) {
                    if (!userId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                        // Site managers cannot be moderated. The menu opens only when the target
                        // is neither oneself nor a super manager.
                        if (!userInfo.isIsmanager()) {
                            showMoreMenu();
                        } else {
                            ToastUtils.show(getContext(), "不能对超管操作");
                            return;
                        }
                    } else {
                        ToastUtils.show(getContext(), "不能对自己操作");
                        return;
                    }
                }
                break;
            case R.id.btnSend:
                if (!infoLoaded) return;
                // Passes the target's id and nickname to the host for sending, then closes the
                // card.
                if (clickMoreListener != null && (userId != null)) {
                    if (!userId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                        clickMoreListener.onSendMessage(userId,
                                userInfo.getNickname());
                        dismiss();
                    } else {
                        ToastUtils.show(getContext(), "不能对自己操作");
                    }
                }
                break;
            case R.id.ivInvitePartner:
                // There is no infoLoaded or self check; the invite request is sent for the current
                // userId.
                invitePartner();
                break;
        }
    }


    /**
     * What-codes for messageHandler. USER_INFO's 261 is the same literal that fetchUserInfo posts.
     * OPERATION_SUCCESS and OPERATION_FAIL are handled identically.
     */
    private final int MSG_AFTER_FOLLW = 266;
    private final int KICK_FROM = 278;
    private final int OPERATION_SUCCESS = 1;
    private final int OPERATION_FAIL = 2;
    private final int USER_INFO = 261;
    private final int REPORT_SUCCESS = 272;

    private final int LIVE_SPEAK_BAN = 277;
    private final int CANCEL_NO_SPEEK = 302;

    private final int LIVE_MANAGER = 303;

    private final int MSG_INVITE_SUCCESS = 2001;
    private final int MSG_INVITE_FAILURE = 2002;

    /**
     * Requests a partner invite for userId with the argument "2". A "code" of exactly "200" posts
     * MSG_INVITE_SUCCESS with the server message. Any other code posts MSG_INVITE_FAILURE. A reply
     * that is not JSON only prints its stack trace.
     */
    private void invitePartner() {
        HttpAction.getInstance().requestInvitePartner(AppConfig.INVITE_PARTNER_URL, userId, UserInfoManager.INSTANCE.getUserIdtoString()
                , "2", UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onResponse(String result) {
                        super.onResponse(result);
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String message;
                                if (jsonObject.optString("code").equals("200")) {
                                    message = jsonObject.optString("message");
                                    if (messageHandler != null) {
                                        messageHandler.obtainMessage(MSG_INVITE_SUCCESS, message).sendToTarget();
                                    }
                                } else {
                                    message = jsonObject.optString("message");
                                    if (messageHandler != null) {
                                        messageHandler.obtainMessage(MSG_INVITE_FAILURE, message).sendToTarget();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Built with no Looper argument, so it runs callbacks on the looper of the thread that
     * constructs the fragment. Every network callback funnels results here by what-code, and this
     * is the only place that fills the profile views. Returning false lets Handler.handleMessage
     * run as well.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATION_SUCCESS:
                    // Closes the card first, then toasts the text carried in msg.obj.
                    dismiss();
                    ToastUtils.show(getActivity(), msg.obj.toString());
                    break;
                case USER_INFO:
                    userInfo = (UinfoModel) msg.obj;
                    if (userInfo != null && headImage != null) {
                        // An empty avatar skips the whole block. The views stay blank and
                        // infoLoaded stays false, so the guarded buttons keep returning early.
                        if (!userInfo.getAvatar().isEmpty()) {
                            allSpeakBanned = userInfo.isNoWords_all();
                            liveSpeakBanned = userInfo.isNoWords_live();
                            infoLoaded = true;
                            GlideHelper.loadImage(headImage, userInfo.getAvatar());
                            setVipIcon(userInfo.getVip_level());
                            if (userInfo.getVip_level() != null) {
                                memberLevel.setVipIcon(userInfo.getVip_level(), nobleIcon);
                            }
                            if (userInfo.isIsmanager()) {
                                superManagerIcon.setVisibility(View.VISIBLE);
                            } else {
                                superManagerIcon.setVisibility(View.GONE);
                            }
                            WidgetBgUtils.setBigLevelBg(userLevelLayout, levelLogoText, userInfo.getLevel());
                            userIdText.setText(String.format("ID:" + userId));
                            nameText.setText(userInfo.getNickname());
                            // Already-followed targets, and one's own card, show "已关注" and set
                            // followAction to "cancel". Everyone else sees "+关注" with followAction
                            // "follow".
                            if (userInfo.isMyconcern() || userId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                                followAction = "cancel";
                                followButton.setText("已关注");
                                followButton.setTextColor(getResources().getColor(R.color.color_CACACA));
                            } else {
                                followAction = "follow";
                                followButton.setText("+关注");
                                followButton.setTextColor(getResources().getColor(R.color.color_d8af61));
                            }

                            // One's own card shows the follow, fan and gift counts, hides the
                            // whisper button and relabels the home button "粉丝". For others the
                            // count row is made INVISIBLE, so its space is kept.
                            if (userId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                                homePageButton.setText("粉丝");
                                numLayout.setVisibility(View.VISIBLE);
                                privateButton.setVisibility(View.GONE);
                                followNumText.setText(userInfo.getConcern());
                                fanNumText.setText(userInfo.getFans());
                                giftNumText.setText(userInfo.getGive());
                                followButton.setText("关注");
                            } else {
                                homePageButton.setText("@TA");
                                numLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    break;

                case MSG_AFTER_FOLLW:
                    // Branches on the action that was just sent: "follow" switches the state to
                    // "cancel", and the other branch switches it back. The host listener is called
                    // only when the target is the room owner.
                    if (followAction.equals("follow")) {
                        if (roomOwnerId.equals(userId)) {
                            if (clickMoreListener != null) {
                                clickMoreListener.onUnfollowed();
                            }
                        }
                        followAction = "cancel";
                        userInfo.setMyconcern(false);
                        ToastUtils.show(getActivity(), "关注成功!");
                        followButton.setText("已关注");
                        followButton.setTextColor(getResources().getColor(R.color.color_CACACA));

                    } else {
                        if (roomOwnerId.equals(userId)) {
                            if (clickMoreListener != null) {
                                clickMoreListener.onFollowed();
                            }
                        }
                        followAction = "follow";
                        userInfo.setMyconcern(true);
                        ToastUtils.show(getActivity(), "已取消关注!");
                        followButton.setText("＋关注");
                        followButton.setTextColor(getResources().getColor(R.color.color_d8af61));
                    }
                    break;

                case OPERATION_FAIL:
                    dismiss();
                    ToastUtils.show(getActivity(), msg.obj.toString());
                    break;

                case KICK_FROM:
                    ToastUtils.show(getActivity(), "拉黑成功");
                    break;

                case REPORT_SUCCESS:
                    ToastUtils.show(getActivity(), "举报成功");
                    break;
                case LIVE_SPEAK_BAN:
                    notifySpeakBan(userId, true);
                    ToastUtils.show(getActivity(), "禁言成功");
                    break;

                case CANCEL_NO_SPEEK:
                    // arg1 says which flag to clear: 1 for the room ban and 2 for the global ban.
                    // Example: a successful global unban arrives with arg1 2, clears
                    // allSpeakBanned, sends isNoSpeek 0 and toasts "解禁成功". A failed code does
                    // nothing.
                    int speekType = msg.arg1;
                    final CommonModel banModel = JsonUtil.getInstance()
                            .fromJson(msg.obj.toString(), new TypeToken<CommonModel>() {
                            }.getType());
                    if (banModel != null) {
                        if (HttpFunction.isSuccess(banModel.code)) {
                            if (speekType == 1) {
                                liveSpeakBanned = false;
                            } else if (speekType == 2) {
                                allSpeakBanned = false;
                            }
                            notifySpeakBan(userId, false);
                            ToastUtils.show(getActivity(), "解禁成功");
                        }
                    }
                    break;

                case LIVE_MANAGER:
                    // msg.obj holds the boxed flag from setLiveManager. A 1 toasts "设置成功" and a 2
                    // toasts "解除成功".
                    int liveManager = (int) msg.obj;
                    if (liveManager == 1) {
                        ToastUtils.show(getActivity(), "设置成功");
                    } else if (liveManager == 2) {
                        ToastUtils.show(getActivity(), "解除成功");
                    }
                    break;
                case MSG_INVITE_SUCCESS:
                    // An IM invite is sent to userId, and the tips dialog shows the server message
                    // only when that send succeeds. An IM error shows nothing.
                    final String content = (String) msg.obj;
                    // 先发送邀请消息，成功后再显示提示
                    ImEngine.getInstance().sendInviteRequest(TCConstants.INVITE_CMD_REQUEST, userId, "", new TIMValueCallBack<TIMMessage>() {
                        @Override
                        public void onSuccess(TIMMessage timMessage) {
                            if (partnerTipsDialog == null) {
                                partnerTipsDialog = new PartnerOperationTipsDialog();
                            }
                            // Reusing one dialog instance with an isAdded check keeps a second
                            // result from adding it twice.
                            if (!partnerTipsDialog.isAdded()) {
                                partnerTipsDialog.setContent(content);
                                partnerTipsDialog.show(getChildFragmentManager(), "partnerOperationTips");
                            }
                        }

                        @Override
                        public void onError(int code, String desc) {
                        }
                    });
                    break;
                case MSG_INVITE_FAILURE:
                    // Failure shows the server's message in the same reused tips dialog, with no
                    // IM send.
                    if (partnerTipsDialog == null) {
                        partnerTipsDialog = new PartnerOperationTipsDialog();
                    }
                    if (!partnerTipsDialog.isAdded()) {
                        partnerTipsDialog.setContent((String) msg.obj);
                        partnerTipsDialog.show(getChildFragmentManager(), "partnerOperationTips");
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Every chat broadcast goes through this interface's room manager, so it must be set before
     * any moderation or speak notice.
     */
    public void setChatRoomInterface(NewChatRoomInterface chatRoomInterface) {
        this.chatRoomInterface = chatRoomInterface;
    }

    /**
     * Listener for host-side effects. Several paths call it with a null check, but the kick
     * success path calls onKickedOut without one.
     */
    public void setClickMoreListener(PersonalClickMoreNOSpeek moreListener) {
        clickMoreListener = moreListener;
    }

    public interface PersonalClickMoreNOSpeek {
        void onSomeoneClicked(UinfoModel user, String targetId, String source);

        void onWhisperClicked(UinfoModel user, String targetId, String source);

        void onSendMessage(String targetId, String nickName);

        void onKickedOut(String targetId);

        void onHideMessages(String targetId);

        void onFollowed();

        void onUnfollowed();
    }

    public interface AtSomeoneListern {
        void onAtSomeone();
    }
}
