/*
 * Drives the overlay of a live room. It observes LiveRoomViewModel results and pushes them into
 * the top view, the gift dialog, the banner pager and App-wide price fields. It also turns clicks
 * on the top bar, bottom bar, chat line and animation views into dialogs or view-model requests.
 * Incoming IM traffic enters through onReceiveRoomGroupMsg and onReceiveRoomSystemMsg and goes to
 * the RoomMessageProcess built in initData with this fragment as its listener. It comes back as
 * the callback methods further down, which update chat lines, danmu and gift animations or close
 * the room through BaseRoomInterface. The view fields and mLiveModel must be assigned before
 * initView and the click handlers run, and quitLastRoom resets the per-room state before another
 * room is shown.
 */
package com.calrovel.live.room.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.quararen.frame.mvvm.architecture.BaseViewModel;
import com.quararen.logger.LogUtil;
import com.quararen.toast.ToastUtil;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.room.ViewerLiveActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.DeblockingFragmentDialog;
import com.calrovel.live.fragment.SVGAplayer;
import com.calrovel.live.fragment.ViewpageFragment;
import com.calrovel.live.model.AllDanmuModel;
import com.calrovel.live.model.AllWorldModel;
import com.calrovel.live.model.AlltransferModel;
import com.calrovel.live.model.ChatLineModel;
import com.calrovel.live.model.DanmakuEntity;
import com.calrovel.live.model.GiftInfoMsgModel;
import com.galmeto.im.MsgModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.room.RoomMessageProcess;
import com.calrovel.live.room.dialog.AnnouncementDialog;
import com.calrovel.live.room.dialog.EditFragmentDialog;
import com.calrovel.live.room.dialog.GiftFragmentDialog;
import com.calrovel.live.room.dialog.NewMemberListFragmengDailog;
import com.calrovel.live.room.dialog.PersonalDataFragmentDailog;
import com.calrovel.live.room.dialog.ShareFragmentDialog;
import com.calrovel.live.room.listener.BaseRoomInterface;
import com.calrovel.live.room.view.ChatLineView;
import com.calrovel.live.room.view.DanmuAnimView;
import com.calrovel.live.room.view.GiftAnimView;
import com.calrovel.live.room.view.GiftInfoChatLineView;
import com.calrovel.live.room.view.LiveRoomBottomView;
import com.calrovel.live.room.view.LiveRoomTopView;
import com.calrovel.live.room.view.SignView;
import com.calrovel.live.room.viewmodel.LiveRoomViewModel;
import com.calrovel.live.utils.SVGAPlayUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.LoadingDialog;
import com.calrovel.live.view.danmu.DanmuBase.DanmuOnClick;
import com.galmeto.base.BaseFragment;
import com.galmeto.base.bean.EntenModel;
import com.galmeto.base.bean.GiftAnimationModel;
import com.galmeto.base.bean.GiftModel;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.bean.live.UinfoModel;
import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.calrovel.live.utils.TCUtils;
import com.galmeto.im.call.TCChatRoomListener;
import com.galmeto.imengine.ImEngine;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播房间基类
 */
public abstract class BaseRoomLiveFragment<M extends BaseViewModel> extends BaseFragment<LiveRoomViewModel> implements
        RoomMessageProcess.RoomGroupMsgListener,
        EditFragmentDialog.OnEditContentListern,
        GiftFragmentDialog.OnSendGiftListern,
        PersonalDataFragmentDailog.PersonalClickMoreNOSpeek,
        ShareFragmentDialog.ShareSuccessedListern,
        DanmuOnClick,
        TCChatRoomListener {

    /**
     * Incremented once per userJoined callback; quitLastRoom does not reset it, so it keeps
     * counting across rooms shown by the same fragment.
     */
    protected long WatchCount = 0l;
    //在观众家族
    protected boolean isHostFamily = false;
    /**
     * Dialog tracked together with isShowEndLive; quitLastRoom cancels and drops it only while
     * that flag is true.
     */
    protected CommDialog endLiveDialog;

    /**
     * These view fields are never assigned in this class, yet initView, setListener and many
     * callbacks dereference them directly, so they must be set before those run.
     */
    public ChatLineView mChatLineView;
    public GiftInfoChatLineView mgiftInfoChatLineView;
    public DanmuAnimView danmuAnimView;
    protected GiftAnimView giftAnimView;
    protected LiveRoomTopView mTopView;
    protected LiveRoomBottomView mBottomView;
    /**
     * Created in initData with this fragment as its RoomGroupMsgListener, so every group message
     * parsed there returns through the callback methods below.
     */
    protected RoomMessageProcess roomMessageProcess;

    /**
     * Built lazily on the first share click and then reused, so it keeps the LiveModel it was
     * created with.
     */
    protected ShareFragmentDialog shareFragmentDiaglog;

    protected EditFragmentDialog editFragmentDialog;
    protected GiftFragmentDialog giftFragmentDialog;
    protected AnnouncementDialog announcementDialog;
    /**
     * Host activity cast in onAttach and cleared in onDetach; the close-room callbacks null-check
     * it, but teleport does not.
     */
    protected BaseRoomInterface baseRoomInterface;
    //私聊数据
    protected EntenModel mEntenModel;
    //直播间信息
    protected LiveModel mLiveModel;
    //签到按钮
    protected SignView signview;
    //贵族动画
    private SVGAplayer svgaPlayer;
    /**
     * Stored by setData and reset to null by quitLastRoom; nothing else in this class reads it.
     */
    protected String signCoinNum;
    protected boolean isShowEndLive = false;

    /**
     * Value handed to setChatLine or buildMsgModle alongside each chat line; set through
     * setNoSpeek and reset to an empty string in quitLastRoom.
     */
    protected String isNoSpeek = "";

    //个人信息
    private PersonalDataFragmentDailog personalDataFragmentDailog;
    //ANCHOR_BANNER视图
    private ViewpageFragment viewpageFragment;

    /**
     * Manager from getFragmentManager, not the child manager; the personal, member-list and unlock
     * dialogs and the banner pager go here, while the gift, edit and share dialogs use
     * getChildFragmentManager.
     */
    private FragmentManager fragmentManager;

    // 在线观众对话框
    private NewMemberListFragmengDailog memberListFragmengDailog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BaseRoomInterface, otherwise this cast throws
        // ClassCastException while the fragment attaches.
        baseRoomInterface = (BaseRoomInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != baseRoomInterface) {
            // Cleared so no close-room call reaches an activity this fragment has left; callers
            // that null-check it then do nothing.
            baseRoomInterface = null;
        }
    }

    protected void setData(LiveModel liveModel, String coinNum) {
        // The liveModel argument is not stored here, so the member request below only goes out if
        // mLiveModel was already set.
        this.signCoinNum = coinNum;
        getOnLineList();
    }

    @Override
    protected void observeLiveData() {

        viewModel.getRoomMemberLiveData().observe(this, result -> {

            if (result != null) {
                // Each member-list result replaces the audience heads and counts shown in the top
                // bar.
                mTopView.notifyMemberList(result.data, result.count, result.realCount);
            }

        });

        viewModel.getFollowLiveData().observe(this, model -> {
            // Only responses whose code is the string "200" are applied; any other code, or a null
            // model, leaves the follow button as it was.
            if (model != null && "200".equals(model.code)) {

                if (model.type.equals("follow")) {
                    mTopView.setBtnFollowGone();
                    // isFirstFollow keeps the tip and the attention IM to once per room: a second
                    // follow in the same room only hides the button, and quitLastRoom clears the
                    // flag.
                    if (!isFirstFollow) {
                        isFirstFollow = true;
                        mChatLineView.buildMsgModle(266, getString(R.string.tips_follow_host), isNoSpeek);
                        ImEngine.getInstance().sendAttentionAnchor(mLiveModel.getChatRoomId(), mLiveModel.getHost().getUid(), null);
                    }
                } else {
                    mTopView.setBtnFollowVisible();
                }
            }
        });

        viewModel.getPriceLiveData().observe(this, result -> {
            if (result != null && "200".equals(result.code)) {
                // Prices are written to static App fields, so they apply app-wide until the next
                // successful getAllprice response.
                App.barrageCoin = result.data.barrage;
                App.broadcastCoin = result.data.broadcast;
                App.transferCoin = result.data.transfer;
            }
        });

        viewModel.getBuyGiftLiveData().observe(this, bean -> {
            if (null != giftFragmentDialog) {
                // A purchase result is dropped if the gift dialog was never opened, because only
                // that dialog consumes it.
                giftFragmentDialog.getBuygrabForResult(bean);
            }
        });

        viewModel.getMyCoinNumLiveData().observe(this, myCoinNum -> {
            if (myCoinNum != null) {
                // Updates the shared user record so other screens see the remaining coin balance
                // from this response.
                UserInfoManager.INSTANCE.getUserInfo().setCoin(myCoinNum.getCoin_ramin());
            }
        });
        viewModel.getMyCapitalLiveData().observe(this, myCapitalModel -> {
            if (null != giftFragmentDialog && null != myCapitalModel) {
                giftFragmentDialog.setMyCapital(myCapitalModel);
            }
        });

        viewModel.getBannerListLiveData().observe(this, result -> {
            // Each banner result starts a new transaction on the parent manager, and this
            // dereferences mLiveModel for the host uid, so the live model must be set first.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("fragmentData", (ArrayList) result);
            bundle.putString("userinfo", mLiveModel.getHost().getUid());
            // The pager is added into contentBannarFrame only once under the tag
            // "ViewpageFragment"; later results just replace its arguments and show it again.
            if (viewpageFragment == null) {
                viewpageFragment = new ViewpageFragment();
                viewpageFragment.setArguments(bundle);
                transaction.add(R.id.contentBannarFrame, viewpageFragment, "ViewpageFragment").show(viewpageFragment);
            } else {
                viewpageFragment.setArguments(bundle);
                transaction.show(viewpageFragment);
            }
            // commitAllowingStateLoss lets a result that arrives after the state was saved commit
            // without an IllegalStateException, at the cost of the change being lost if the state
            // is restored.
            transaction.commitAllowingStateLoss();
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        fragmentManager = getFragmentManager();
        // Must run before any IM callback, since onReceiveRoomGroupMsg and onReceiveRoomSystemMsg
        // forward to this object without a null check.
        roomMessageProcess = new RoomMessageProcess(getContext(), this, "");
    }

    @Override
    protected void initView(View view) {
        danmuAnimView.initDanmu(this);
        giftAnimView.initGiftAnim(this);
        // Registering the gift view as a lifecycle observer lets it react to this fragment's
        // lifecycle events without explicit calls from here.
        getLifecycle().addObserver(giftAnimView);
    }

    @Override
    protected void setViewData(Bundle savedInstanceState) {
        // Fetches prices, the audience list and registers listeners; the price result is applied
        // by the observer set up in observeLiveData.
        viewModel.getAllprice();
        getOnLineList();
        setListener();
    }

    //房间事件监听设置
    private void setListener() {
        mTopView.setOnTimeTickListener(time -> {
            //每10秒刷新一次在线观众列表
            if (time % 10 == 0) {
                getOnLineList();
            }
        });

        mTopView.SetOnTopViewClickListener(new LiveRoomTopView.OnTopViewClickListener() {
            @Override
            public void payAttentionTo() {
                // The follow result returns through getFollowLiveData, which toggles the follow
                // button.
                viewModel.followUser(mLiveModel.getHost().getUid(), true);
            }

            @Override
            public void clickMember(String userId, String anchor_level) {
                showPersonalInfo(userId, anchor_level);
            }

            @Override
            public void clickMoreMembers() {
                showMemberList();
            }

            @Override
            public void reportAnchor() {
                viewerReportAnchor();
            }

            @Override
            public void clickAnchorHead() {
                // Passes the host uid as both the target id and the second argument of
                // showPersonalInfo.
                showPersonalInfo(mLiveModel.getHost().getUid(), mLiveModel.getHost().getUid());
            }

            @Override
            public void clickGuard() {
                // Opens the guardian ranking in a transparent activity, keyed by the fragment name
                // extra and carrying the host uid.
                Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                intent.putExtra("FRAGMENTNAME", "GuardianRankingFragment");
                intent.putExtra("fragmentData", mLiveModel.getHost().getUid());
                mContext.startActivity(intent);
            }
        });

        //底部按钮点击监听
        mBottomView.setOnBottomViewClickListener(new LiveRoomBottomView.OnBottomViewClickListener() {
            @Override
            public void clickBtnTool() {

            }

            @Override
            public void clickBtnEdit() {
                showEditView(null);
            }

            @Override
            public void clickBtnBeauty() {

            }

            @Override
            public void clickBtnLinkMic() {
                clickViewerLinkMic();
            }

            @Override
            public void clickBtnShare() {
                // Created only once; the isAdded check then keeps the same dialog from being shown
                // twice, which would throw.
                if (null == shareFragmentDiaglog) {
                    shareFragmentDiaglog = ShareFragmentDialog.newInstance(mLiveModel);
                }
                if (!shareFragmentDiaglog.isAdded()) {
                    shareFragmentDiaglog.show(getChildFragmentManager(), "shareDialog");
                    shareFragmentDiaglog.setShareSuccessedListern(BaseRoomLiveFragment.this);
                }
            }

            @Override
            public void clickBtnGift() {
                // Opens the gift panel with the host as the gift target.
                showGiftView(mLiveModel.getHost().getUid(), mLiveModel.getHost().getUsername());
            }
        });

        mChatLineView.setOnChatLineChangeListener(new ChatLineView.OnChatLineChangeListener() {
            @Override
            public void openPersionDialog(String userId) {
                // Chat line clicks open the profile with the host uid as the second argument.
                showPersonalInfo(userId, mLiveModel.getHost().getUid());
            }

            @Override
            public void getOnLineList() {
                if (viewModel != null) {
                    // Same request as getOnLineList but without its mLiveModel null check.
                    viewModel.getRoomMember(mLiveModel.getAvRoomId(),"0");
                }
            }
        });

        danmuAnimView.setOnDanmuNotifyListener(new DanmuAnimView.OnDanmuNotifyListener() {
            @Override
            public void danmuNotify(GiftInfoMsgModel giftInfoMsgModel) {
                // Both danmu and gift animations forward their gift summaries to the same gift
                // info chat line.
                mgiftInfoChatLineView.addGiftInfoMsg(giftInfoMsgModel);
            }
        });

        giftAnimView.setOnGiftAnimNotifyListener(new GiftAnimView.OnGiftAnimNotifyListener() {
            @Override
            public void setChatLine(ChatLineModel msgmodle) {
                mChatLineView.setChatLine(msgmodle, isNoSpeek);
            }

            @Override
            public void setGiftInfoChatLine(GiftInfoMsgModel giftInfoMsgModel) {
                mgiftInfoChatLineView.addGiftInfoMsg(giftInfoMsgModel);
            }
        });
    }

    //个人资料
    public void showPersonalInfo(String id, String anchorL) {
        // A new dialog is built on every call; the AtSomeone callback closes the member list
        // dialog if one was opened, so the edit dialog is not stacked on it.
        personalDataFragmentDailog = new PersonalDataFragmentDailog();
        personalDataFragmentDailog.setOnDialogNoSpeekListener(BaseRoomLiveFragment.this);
        personalDataFragmentDailog.showInfo(id, anchorL, isHostFamily);
        personalDataFragmentDailog.setRoomId(mLiveModel.getAvRoomId());
        personalDataFragmentDailog.show(fragmentManager, "dialog");
        personalDataFragmentDailog.setAtSomeoneListern(new PersonalDataFragmentDailog.AtSomeoneListern() {
            @Override
            public void atSomeone() {
                if (null != memberListFragmengDailog) {
                    memberListFragmengDailog.dismiss();
                }

            }
        });
    }

    private void showGiftView(String userId, String userName) {
        // Reused across opens; data is only refreshed while the dialog is not already shown, so a
        // second call during display keeps the current target.
        if (null == giftFragmentDialog) {
            giftFragmentDialog = new GiftFragmentDialog();
        }
        if (!giftFragmentDialog.isAdded()) {
            giftFragmentDialog.setData(mLiveModel, userId, userName);
            giftFragmentDialog.show(getChildFragmentManager(), "giftDialog");
        }
        //请求个人金币、资产接口
        viewModel.getMyCoin();
        // Coin and capital are requested on every call; their results reach the dialog through the
        // observers in observeLiveData.
        viewModel.getMyCapital();


        // The send listener is set on every call, including when the dialog is already showing.
        giftFragmentDialog.setOnSendGiftListern(this);
    }

    private void showMemberList() {
        if (mLiveModel != null) {
            // A new member dialog replaces the field each time, so atSomeone always dismisses the
            // most recent one; nothing opens while mLiveModel is null.
            memberListFragmengDailog = NewMemberListFragmengDailog.newInstance(mLiveModel.getAvRoomId());
            memberListFragmengDailog.setListener(this, mLiveModel.getHost().getUid());
            memberListFragmengDailog.show(fragmentManager, "MemberListDialog");
        }

    }

    private void showEditView(UinfoModel model) {
        if (null == editFragmentDialog) {
            editFragmentDialog = new EditFragmentDialog();
        }
        if (!editFragmentDialog.isAdded()) {
            // model is null for a plain chat entry from the bottom bar and a user record when
            // opened from showPrivate or atSomeone.
            editFragmentDialog.setData(mLiveModel, mEntenModel, model);
            editFragmentDialog.show(getChildFragmentManager(), "editDialog");
            editFragmentDialog.setOnEditContentListern(this);
        }
    }

    protected void enterRoom() {
        // Hands the current room to the gift info chat line; mLiveModel must already be set.
        mgiftInfoChatLineView.setLiveModel(mLiveModel);
    }


    /**
     * 退出上一个房间，恢复状态
     */
    public void quitLastRoom() {
        // Clearing isFirstFollow lets the first follow in the next room post its tip again.
        signCoinNum = null;
        isFirstFollow = false;
        isNoSpeek = "";
        // Stops both the shared SVGA player and the VIP player found in onCreateVIPAnimation so no
        // animation from the old room keeps running.
        SVGAPlayUtil.getInstance().stop();

        if (null != svgaPlayer) {
            svgaPlayer.stop();
        }
        if (null != endLiveDialog && isShowEndLive) {
            endLiveDialog.cancelDialog();
            isShowEndLive = false;
            endLiveDialog = null;
        }
        // getChildFragmentManager throws IllegalStateException on a fragment that is not attached,
        // hence the isAdded guard.
        if (isAdded()) {
            SVGAplayer aplayer = (SVGAplayer) getChildFragmentManager().findFragmentById(R.id.svagFragment);
            if (aplayer != null) {
                aplayer.stop();
            }
        }

        // Chat lines, danmu, gift animations and the sign button are cleared last; these views
        // must be non-null here.
        mChatLineView.cleanList();
        mgiftInfoChatLineView.cleanList();
        danmuAnimView.removeDanmu();
        giftAnimView.clearContent();
        signview.setGone();
    }


    protected void onCreateVIPAnimation(String data) {
        try {
            // The payload is nested JSON: the "msg" field holds a second JSON string that carries
            // vipLevel.
            JSONObject object = new JSONObject(data);
            JSONObject jsObject = new JSONObject(object.optString("msg"));
            String vipLevel = jsObject.getString("vipLevel");
            // getString throws before this line when vipLevel is missing, so the member list is
            // refreshed only for payloads that carry a vipLevel.
            getOnLineList();
            // Only levels "1" to "5" play the animation: with vipLevel "3" the whole original
            // payload is queued on the player, while "0" or "6" queues nothing.
            if (vipLevel.equals("1") || vipLevel.equals("2") || vipLevel.equals("3") || vipLevel.equals("4") || vipLevel.equals("5")) {
                svgaPlayer = (SVGAplayer) getChildFragmentManager().findFragmentById(R.id.svagFragment);
                svgaPlayer.enqueue(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getOnLineList() {
        // Skipped until both the view model and the room are available; the second argument is
        // always "0" here.
        if (viewModel != null && mLiveModel != null) {
            viewModel.getRoomMember(mLiveModel.getAvRoomId(), "0");
        }
    }

    @Override
    public void onReceiveRoomGroupMsg(int indexType, String groupId, TIMUserProfile profile, String extro_msg) {
        LogUtil.tag("IMLOG:  ").e("onReceiveRoomGroupMsg==>" + groupId);
        // The processor parses the message and answers through the RoomGroupMsgListener callbacks
        // of this fragment.
        roomMessageProcess.receiveRoomGroupMsg(indexType, groupId, profile, extro_msg);
    }

    @Override
    public void onReceiveRoomSystemMsg(String groupId) {
        LogUtil.tag("IMLOG:  ").e("onReceiveRoomSystemMsg==>" + groupId);
        roomMessageProcess.receiveGroupSystemMsg(groupId);
    }

    @Override
    public void onGroupDelete(String groupId, String typeName) {
        LogUtil.tag("IMLOG:  ").e("onGroupDelete==>" + groupId);
        // Reports the room's group as gone to the outer listener with false as isExit;
        // mFragmentListener is a public field that may be left null.
        if (mFragmentListener != null) {
            mFragmentListener.isAnchorOnLine(mLiveModel, false);
        }
    }

    @Override
    public void onDanmuOnClick(LiveModel mliveModel) {
        // A danmu from the room being watched cannot transport the user, compared by host uid.
        if (mliveModel.getHost().getUid().equals(mLiveModel.getHost().getUid())) {
            ToastUtils.show(getContext(), "您已经在本房间无法传送");
            return;
        }
        new CommDialog().CommDialog(getActivity(), getString(R.string.dialog_title_tips), getString(R.string.dialog_boolean_exit), false, R.color.color_ff9600,
                getString(R.string.dialog_btn_confirm), getString(R.string.dialog_btn_cancel), new CommDialog.Callback() {
                    @Override
                    public void onOK() {
                        // When getRoom_password() is "1", the unlock dialog must succeed before
                        // teleport runs; cancelling it only hides the loading dialog.
                        if (null != mliveModel.getRoom_password() && mliveModel.getRoom_password().equals("1")) {
                            DeblockingFragmentDialog dialog = new DeblockingFragmentDialog();
                            dialog.setTarget(0, mliveModel.getAvRoomId());
                            dialog.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
                                @Override
                                public void onUnlocked(int actionId, String roomId) {
                                    teleport(mliveModel);
                                }

                                @Override
                                public void onCancelled() {
                                    LoadingDialog.dismissLoading();
                                }
                            });
                            dialog.show(fragmentManager, "dialog");
                        } else {
                            teleport(mliveModel);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    // leaves this room as its close does and opens the danmu's room
    private void teleport(LiveModel room) {
        // The activity is read before closeRoom so the start call still has it even if closing the
        // room detaches this fragment.
        Activity activity = getActivity();
        baseRoomInterface.closeRoom(true);
        ViewerLiveActivity.startToViewerLive(activity, room, null, "");
    }

    @Override
    public void danmuBuyVip() {
        jumpToBuyVip();
    }


    protected void jumpToBuyVip() {
        WebTransportModel transportModel = new WebTransportModel();
        transportModel.url = AppConfig.buyVipUrl;
        transportModel.title = "贵族";
        transportModel.agentId = mLiveModel.getHost().getUid();
        // No page opens when the configured URL is empty; the host uid travels as agentId in the
        // transport model.
        if (!transportModel.url.isEmpty()) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("msgBanner", transportModel);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    private void setNowords(boolean isNoword) {
        // Mute state lives on the entry model; without it, mute changes from noSpeak and
        // ackstageBan only show their toasts.
        if (mEntenModel != null) {
            mEntenModel.setNoWords(isNoword);
        }
    }

    /**
     * Empty hook for subclasses, reached from the bottom bar link-mic button.
     */
    protected void clickViewerLinkMic() {

    }

    /**
     * Empty hook for subclasses, reached from the top bar report button.
     */
    protected void viewerReportAnchor() {
    }


    @Override
    public void buildMyMsg(ChatLineModel model, String content) {
        if (mChatLineView != null) {
            // Echoes the user's own message into the chat line; the view null check lets a late
            // callback from the edit dialog do nothing.
            mChatLineView.setChatLine(model, content);
        }
    }

    //设置弹幕
    @Override
    public void buildDanmaku(DanmakuEntity danmakuEntity) {
        if (danmuAnimView != null) {
            // Passes false as showDialog for danmu the user sends.
            danmuAnimView.addQuanzhanDanmu(false, danmakuEntity);
        }
    }

    @Override
    public void shareSuccess() {
        if (mChatLineView != null) {
            // Posts the share notice locally with message type 266, then announces the share to
            // the room; the IM result is ignored either way.
            mChatLineView.buildMsgModle(266, "分享了主播", "");
            ImEngine.getInstance().sendShareLive(mLiveModel.getAvRoomId(), UserInfoManager.INSTANCE.getUserIdtoString(), new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                }
            });
        }
    }

    @Override
    public void sendGift(String sendType, boolean isAll, GiftModel giftModel, String num) {
        // Starts the purchase; the result returns through getBuyGiftLiveData into
        // giftFragmentDialog.getBuygrabForResult.
        viewModel.getBuygrab(sendType, isAll, giftModel.getId(), num);
    }

    @Override
    public void afterSendGift(Boolean isSuccess, GiftAnimationModel giftAnimationModel) {
        if (giftAnimView != null) {
            // Plays the gift locally with type 1 (receiveGift uses 2) and broadcasts the same
            // model as JSON so other viewers can play it.
            giftAnimView.startGiftAnim(giftAnimationModel, 1, mLiveModel.getHost().getUsername());
            ImEngine.getInstance().sendGiftAnim(mLiveModel.getAvRoomId(), JsonUtil.getInstance().toJson(giftAnimationModel), null);
        }
        if (isSuccess) {
            // The diamond count is updated only for a successful send, while the animation above
            // runs either way.
            mTopView.updataAnchorDiamondNum(giftAnimationModel);
        }
    }

    @Override
    public void setNoSpeek(String content) {
        // Stored and handed to each later chat line as isNoSpeek.
        isNoSpeek = content;
    }

    @Override
    public void showPrivate(UinfoModel model) {
        showEditView(model);
    }

    @Override
    public void addFollowListener() {
        if (mLiveModel!=null){
            // Follow and unfollow both report through the follow LiveData observer, which sets the
            // button state.
            viewModel.followUser(mLiveModel.getHost().getUid(), true);
        }

    }

    @Override
    public void addCancelListener() {
        if (mLiveModel!=null){
            viewModel.followUser(mLiveModel.getHost().getUid(), false);
        }
    }

    /**
     * Per-room flag read by the follow observer and reset in quitLastRoom.
     */
    private boolean isFirstFollow = false;

    @Override
    public void addSenderGift(String sendType, String senderUserName) {
        // sendType is passed as the gift target user id and senderUserName as its name.
        showGiftView(sendType, senderUserName);
    }

    @Override
    public void atSomeone(UinfoModel userinfoModel) {
        showEditView(userinfoModel);
    }

    @Override
    public void removeMember(String userID) {
        if (null != mTopView) {
            // Removes the user's head from the audience row; the same is done for userExit.
            mTopView.clearLeaveUserHead(userID);
        }
    }

    @Override
    public void addChatLine(ChatLineModel chatLineModel) {
        mChatLineView.setChatLine(chatLineModel, isNoSpeek);
    }


    @Override
    public void vipEnter(String message) {
        onCreateVIPAnimation(message);
    }

    @Override
    public void userJoined(ChatLineModel chatLineModel) {
        // A join bumps WatchCount, refreshes the audience list and writes the join line.
        WatchCount++;
        getOnLineList();
        mChatLineView.setChatLine(chatLineModel, isNoSpeek);
    }

    @Override
    public void userExit(String message) {
        if (null != mTopView) {
            mTopView.clearLeaveUserHead(message);
        }
    }

    @Override
    public void receiveGift(GiftAnimationModel giftanimationModle) {
        // String.valueOf lets a numeric or string recipient id be compared with the host uid; the
        // diamond count changes only when the host received the gift.
        String textString = String.valueOf(giftanimationModle.getOtherUserId());
        if (mLiveModel.getHost().getUid().equals(textString)) {
            mTopView.updataAnchorDiamondNum(giftanimationModle);
        }
        giftAnimView.startGiftAnim(giftanimationModle, 2, mLiveModel.getHost().getUsername());
    }


    @Override
    public void waplogin() {
        if (null != baseRoomInterface) {
            // Closing the room is the whole response to this message; nothing happens after
            // onDetach cleared the interface.
            baseRoomInterface.closeRoom(true);
        }
    }

    @Override
    public void noSpeak(String message) {
        try {
            // Expects a payload such as {"uid":"42","isNoSpeek":1}; when the current user's id is
            // "42" this mutes and toasts, any other isNoSpeek value unmutes, and other uids are
            // ignored.
            JSONObject object = new JSONObject(message);
            String uid = object.optString("uid");
            // getInt throws JSONException for a missing or non-numeric isNoSpeek, which is caught
            // and printed below.
            int noSpeek = object.getInt("isNoSpeek");
            if (uid.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                if (noSpeek == 1) {
                    ToastUtils.show(getActivity(), "您被禁言了");
                    setNowords(true);
                } else {
                    ToastUtils.show(getActivity(), "您被解除禁言了");
                    setNowords(false);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void adminNoSpeak(String message) {
        // Informational only: the callback is null, so closing the dialog triggers nothing.
        new CommDialog().CommDialog(getActivity(), "禁言提示", message, true, R.color.main_red,
                "确定", "取消", null);
    }


    @Override
    public void adminBanAccount(String title) {
        if (null != baseRoomInterface) {
            // Hands the ban title to the host, which closes the room via closeRoomLogin instead of
            // closeRoom.
            baseRoomInterface.closeRoomLogin(title);
        }
    }

    @Override
    public void adminKickUser() {
        LogUtil.tag("IMLOG:  ").e("踢人2-->---");
        if (baseRoomInterface != null) {
            // The room is closed at once, before the notice appears, and OK calls closeRoom again.
            baseRoomInterface.closeRoom(true);
        }
        new CommDialog().CommDialog(getActivity(), "提示", "您已被踢出房间",
                true, R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                    @Override
                    public void onOK() {
                        if (baseRoomInterface != null) {
                            baseRoomInterface.closeRoom(true);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void kickMySelf() {
    }

    @Override
    public void adminCloseRoom(String message) {
        if (null != baseRoomInterface) {
            baseRoomInterface.closeRoom(true);
        }
        // As with a kick, the room closes first and the notice follows with a second close on OK.
        new CommDialog().CommDialog(getActivity(), "提示", "已被超管禁播",
                true, R.color.main_red, "确定", "取消",new CommDialog.Callback() {
                    @Override
                    public void onOK() {
                        if (null != baseRoomInterface) {
                            baseRoomInterface.closeRoom(true);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void adminBan(String time, long millis) {
        // formatTime runs even for zero or negative millis, but its text is used only when millis
        // is positive.
        String time2 = Utility.formatTime(millis);
        String s;
        // With millis 0 the message shows only the reason; with millis above 0 a second line adds
        // the formatted duration.
        if (millis <= 0) {
            s = "原因:" + time;
        } else {
            s = "原因: " + time + ",\n时间: " + time2;
        }
        new CommDialog().CommDialog(getActivity(),
                "禁播提示", s, true, R.color.color_ff9600, "确认", "", new CommDialog.Callback() {
                    @Override
                    public void onOK() {
                        // Confirming the ban notice closes the room; the notice has no cancel
                        // label.
                        if (null != baseRoomInterface) {
                            baseRoomInterface.closeRoom(true);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void enterEffects(MsgModel msg) {
        LogUtil.tag("IMLOG:  ").e("enterEffects-->---");
        // Entry effects share the gift animation view rather than the danmu view.
        giftAnimView.enterEffects(msg);
    }

    @Override
    public void addQuanzhanDanmu(boolean showDialog, DanmakuEntity danmakuEntity) {
        danmuAnimView.addQuanzhanDanmu(showDialog, danmakuEntity);
    }

    @Override
    public void addDanmu(AllDanmuModel allDanmuModel, DanmakuEntity danmudata) {
        // Normal danmu also need the room id and the activity, unlike the full-site and top danmu
        // paths.
        danmuAnimView.addDanmu(allDanmuModel, danmudata, mLiveModel.getAvRoomId(), getActivity());
    }

    @Override
    public void addTopDanmu(boolean isSuper, AllWorldModel worldinfomodle) {
        danmuAnimView.addTopDanmu(isSuper, worldinfomodle);
    }

    @Override
    public void addTransfer(AlltransferModel transferModel) {
        danmuAnimView.addTransfer(transferModel);
    }

    @Override
    public void anchorRanking(int index, String anchorID) {
    }

    @Override
    public void liveMonitoring(String uid, String message) {
        // The IM uid has its prefix removed before it is compared with the host, so the warning is
        // shown only for the host of this room.
        if (mLiveModel.getHost().getUid().equals(TCUtils.delImPrefixForString(uid))) {
            CommDialog monitorDialog = new CommDialog();
            monitorDialog.CommDialog(getActivity(), "提示", message, true, R.color.main_red,
                    "确定", "", new CommDialog.Callback() {
                        @Override
                        public void onOK() {
                            // The dialog dismisses itself on OK through the captured local
                            // reference.
                            monitorDialog.cancelDialog();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    @Override
    public void MembersOffline(final UserInfoModel offlineUserModel) {
        ChatLineModel chatLineModel = new ChatLineModel();
        // The offline user's exit line is written with an empty mute string instead of isNoSpeek.
        mChatLineView.setChatLine(chatLineModel.setExitRoomMedel(offlineUserModel), "");
    }

    @Override
    public void micBegin(String inviteDto) {
    }

    @Override
    public void micFinish(String inviteDto) {
    }

    @Override
    public void ackstageBan(boolean isclose) {
        // isclose true means muted, false means unmuted; both update the entry model through
        // setNowords.
        if (!isclose) {
            ToastUtil.show(getContext(), "您禁言已被解除");
            setNowords(false);
        } else {
            ToastUtil.show(getContext(), "您已被禁言了");
            setNowords(true);
        }
    }

    /**
     * Callbacks to the outer viewer screen; only isAnchorOnLine is called in this class, from
     * onGroupDelete.
     */
    public interface OnViewerFragmentListener {
        void getLinkMicPushRrl(String data);

        void isAnchorOnLine(LiveModel model, Boolean isExit);

        void isOnBlckList();

    }

    /**
     * Public and assigned from outside; callers must null-check it, as onGroupDelete does.
     */
    public OnViewerFragmentListener mFragmentListener;


}
