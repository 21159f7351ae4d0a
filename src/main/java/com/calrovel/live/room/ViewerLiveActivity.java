/*
 * Hosts a vertical, swipe-paged list of live rooms for a viewer. It takes a room list from the
 * launching intent, filters it, and places each room's player and overlay fragments in whichever
 * recycled page the pager layout manager reports as current. Each page switch joins the new room's
 * chat group, starts its stream and rebinds the link-mic view. The page being left quits its group
 * and reports the exit. Link-mic, partner and blacklist callbacks from the chat engine and the
 * room fragment arrive here and are forwarded to the current page's views. Close, back, ban and
 * network dialogs run one shared teardown: report the exit, send the quit message, stop playback,
 * quit the group and delete the conversation.
 */
package com.calrovel.live.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.quararen.lifcycleliveav.pushPalyer.ILivePlayer;
import com.quararen.lifcycleliveav.pushPalyer.IPullPlayController;
import com.quararen.lifcycleliveav.pushPalyer.LifcycleTXLivePlayer;
import com.quararen.logger.LogUtil;
import com.quararen.toast.ToastUtil;
import com.calrovel.live.R;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.adapter.NewMyFragmentPagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.room.dialog.PartnerStatusTipsDialog;
import com.calrovel.live.room.fragment.BaseRoomLiveFragment;
import com.calrovel.live.room.fragment.EmptyCoverFragment;
import com.calrovel.live.room.fragment.ViewerLiveFragment;
import com.calrovel.live.room.listener.ViewerActivityInterface;
import com.calrovel.live.room.view.AnchorNoLiveView;
import com.calrovel.live.room.view.LinkMicTCVideoView;
import com.calrovel.live.room.viewmodel.LiveRoomViewModel;
import com.calrovel.live.room.viewpage.PagerLayoutManager;
import com.calrovel.live.room.viewpage.VerticalAdapter;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.PubUtils;
import com.calrovel.live.utils.TCUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.CustomDialog;
import com.calrovel.live.room.dialog.FirstChargeDialog;
import com.calrovel.live.view.LinkMicDialog;
import com.galmeto.base.BaseActivity;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.env.ConstantCacha;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.im.call.JoinGroupListener;
import com.galmeto.im.call.QuitGroupListener;
import com.galmeto.im.call.TCLinkMicListener;
import com.galmeto.im.call.TCPartnerListener;
import com.galmeto.imengine.ImEngine;
import com.tencent.rtmp.TXLiveConstants;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements the fragment's listener, the activity interface and the chat engine's link-mic and
 * partner listeners, so one instance receives callbacks from all of them. goLivingRoom registers
 * it with the engine each time a room is entered.
 */
public class ViewerLiveActivity extends BaseActivity<LiveRoomViewModel> implements BaseRoomLiveFragment.OnViewerFragmentListener,
        ViewerActivityInterface,
        TCLinkMicListener,
        TCPartnerListener {
    /**
     * Computed once, when the class is first used, from the application context.
     * dispatchTouchEvent uses it to ignore small vertical moves.
     */
    public static final int TOUCH_SLOP = ViewConfiguration.get(App.getInstance()).getScaledTouchSlop();
    public NBSTraceUnit _nbs_trace;
    /**
     * Counts failed joins of the current room's group. The join listener resets it on success and
     * gives up once it reaches 2.
     */
    int joinCount = 0;
    /**
     * Only jumpToNext sets this flag, and no code in this class reads it.
     */
    boolean isFromToJumpNext = false;
    private LiveModel mLiveModel;
    /**
     * Holds the rooms the pager shows, in order. init filters it, and onDestroy clears it and sets
     * it to null.
     */
    private ArrayList<LiveModel> liveModelList = new ArrayList<>();
    private ViewPager mViewPager;
    private ArrayList<Fragment> viewPagerFragments = new ArrayList<>();
    private NewMyFragmentPagerAdapter fragmentPagerAdapter;
    /**
     * The single overlay fragment reused for every room. goLivingRoom pushes each new room's data
     * into it instead of creating a fragment per page.
     */
    public ViewerLiveFragment viewerLiveFragment;

    RecyclerView rvViewpage;
    private ImageView ivCloseRoom;
    VerticalAdapter adapter;


    /**
     * Index of the room on screen. It starts as currentPos and then takes each position
     * onReloadPage receives. The charge-prompt check compares it with 2 and with the last list
     * index.
     */
    private int currentIndex;

    private EmptyCoverFragment emptyCoverFragment;
    private AnchorNoLiveView noLiveView;

    public String signCoinNum;

    /**
     * Set by isAnchorOnLine. When false, the reconnect warning toast is suppressed.
     */
    private Boolean isAnchorOnLine = true;
    private boolean isClickBack = false;

    private MainPullPlayController mainPullPlayController;


    /**
     * Points at the player inside whichever page is current. onReloadPage replaces it on every
     * page change, so stopPlay and isOnBlckList act on the visible room only.
     */
    private LifcycleTXLivePlayer lifcycleplayer;


    private FirstChargeDialog firstChargeDialog;

    private PartnerStatusTipsDialog partnerStatusTipsDialog;

    private LinkMicTCVideoView linkMicVideoView;

    private PagerLayoutManager mPagerLayoutManager;

    int total_distance = 0;
    /**
     * Counts reconnect warnings shown for the current page. It is capped at 3 and reset to 0 on
     * each page reload.
     */
    private int showToastTime = 0;

    /**
     * Packs the starting room, the full room list and the sign-in reward text under the keys that
     * init reads back. A null list is allowed, because init then builds a one-room list.
     */
    public static void startToViewerLive(Context context, LiveModel liveModel, ArrayList<LiveModel> liveModelList, String fragmentData) {
        Intent intent = new Intent(context, ViewerLiveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("roomList", liveModelList);
        bundle.putSerializable("chatRoomMsg", liveModel);
        bundle.putString("fragmentData", fragmentData);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int requestLayoutId() {
        return R.layout.viewer_live_activity;
    }

    /**
     * Reuses one dialog instance. The isAdded check stops a second show while the dialog is
     * already attached, which would otherwise happen on repeated swipes.
     */
    private void showCharge() {
        if (firstChargeDialog == null) {
            firstChargeDialog = new FirstChargeDialog();
        }
        if (!firstChargeDialog.isAdded()) {
            firstChargeDialog.show(getSupportFragmentManager());
        }
    }

    /**
     * Raw screen coordinates recorded on ACTION_DOWN. Every later MOVE is measured from this
     * point, not from the previous MOVE.
     */
    private float lastScrollX;
    private float lastScrollY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe limit applies only while the recharge flag is false and the other charge flag
        // is true. Otherwise every event goes straight to the normal dispatch.
        if (!ConstantCacha.isReCharge) {
            if (ConstantCacha.isXBCharge) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    lastScrollY = ev.getRawY();
                    lastScrollX = ev.getRawX();
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    float dy = ev.getRawY() - lastScrollY;
                    float dx = ev.getRawX() - lastScrollX;
                    // Mostly-horizontal or short moves pass through. For example, with a slop of
                    // 8, dx 3 and dy 20 is vertical and checked, while dx 12 and dy 10 is passed
                    // on.
                    if (Math.abs(dx) > Math.abs(dy) || Math.abs(dy) < TOUCH_SLOP) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // Raw Y grows downward, so a positive dy means the finger moved down the
                    // screen. Returning true consumes the event, so the pager never sees that
                    // swipe.
                    if (dy > 0) { //向上滑动
                        if (currentIndex == 2) {
                            showCharge();
                            return true;
                        }
                    } else if (dy < 0) { // 向下滑动
                        // At the last room in the list, a swipe the other way is blocked the same
                        // way and shows the charge dialog.
                        if (currentIndex == liveModelList.size() - 1) {
                            showCharge();
                            return true;
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void setViewData(Bundle savedInstanceState) {
        // init must run first: it builds mPagerLayoutManager and mainPullPlayController, which the
        // lines below use.
        init();

        // One container holds the room overlay and the no-live view. The layout manager moves this
        // container into each page it reloads.
        RelativeLayout rl_container = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.viewer_room_container, null);
        initViewPage(rl_container);

        mPagerLayoutManager.setViewGroup(rl_container, new PagerLayoutManager.IreloadInterface() {
            @Override
            public void onReloadPage(int position, boolean isBottom, View holder) {
                showToastTime = 0;
                // Keeps the outgoing page's link-mic view, so an active link mic can be closed
                // after the new room has started.
                LinkMicTCVideoView lastLinkMicView = linkMicVideoView;
                lifcycleplayer = holder.findViewById(R.id.lifcycleplayer);
                linkMicVideoView = holder.findViewById(R.id.linkMicVideoView);
                // Each page's player gets the shared controller and is added as a lifecycle
                // observer, so its play events and lifecycle calls reach this activity.
                lifcycleplayer.addController(mainPullPlayController);
                getLifecycle().addObserver(lifcycleplayer);
                // Position -1000 marks the first entry. firstInterRoom then uses currentPos, and
                // mLiveModel stays the room from the intent.
                if (position == -1000) {   //这里是第一次进房间预计在刷新
                    firstInterRoom();
                } else {
                    currentIndex = position;
                    switchRoom(position);
                    // Only a visible link-mic view from the previous page is closed. A hidden one
                    // is left alone.
                    if (lastLinkMicView != null && lastLinkMicView.getVisibility() == View.VISIBLE) {
                        lastLinkMicView.closeLinkMic();
                    }
                }

                // Looks the view up again after the room switch and binds it to the new player and
                // the room now in mLiveModel.
                linkMicVideoView = holder.findViewById(R.id.linkMicVideoView);
                linkMicVideoView.setData(lifcycleplayer, mLiveModel);

            }

            @Override
            public void onDestroyPage(boolean isBottom, int position, View holder) {
                // Leaving a page exits that room's group before the shared fragment drops its room
                // state.
                quitGroup(position);
                if (viewerLiveFragment != null) {
                    viewerLiveFragment.quitLastRoom();
                }
            }
        });

    }


    /**
     * The listener only logs. Neither failure nor success changes any state here.
     */
    private void quitGroup(int quitPosition) {
        QuitGroupListener quitGroupListener = new QuitGroupListener() {

            @Override
            public void onQuitGroupError(String groupId, int errCode, String errInfo) {
                LogUtil.tag("IMLOG:  ").e("onQuitGroupError  groupId=" + groupId + "  code=" + errCode + "  msg=" + errInfo);
            }

            @Override
            public void onQuitGroupSuccess(String groupId) {
                LogUtil.tag("IMLOG:  ").e("onQuitGroupSuccess  groupId=" + groupId);
            }
        };

        // -1000 stands for the first page, whose room is at currentPos. Any other value is used
        // directly as an index into liveModelList and must be in range.
        if (quitPosition == -1000) {
            viewModel.getOutRoom(liveModelList.get(currentPos).getChatRoomId(), UserInfoManager.INSTANCE.getUserIdtoString());
            ImEngine.getInstance().sendQuitLive(liveModelList.get(currentPos).getChatRoomId(), null);
            ImEngine.getInstance().quitGroup(liveModelList.get(currentPos).getChatRoomId(), quitGroupListener);
        } else {
            viewModel.getOutRoom(liveModelList.get(quitPosition).getChatRoomId(), UserInfoManager.INSTANCE.getUserIdtoString());
            ImEngine.getInstance().sendQuitLive(liveModelList.get(quitPosition).getChatRoomId(), null);
            ImEngine.getInstance().quitGroup(liveModelList.get(quitPosition).getChatRoomId(), quitGroupListener);
        }
    }

    private void firstInterRoom() {
        // Plays the second stream URL, so each room's stream list needs at least two entries.
        lifcycleplayer.startPlay(liveModelList.get(currentPos).getSteamurl().get(1));
        goLivingRoom(liveModelList.get(currentPos));
        viewModel.joinGroup(liveModelList.get(currentPos).getChatRoomId(), new mJoinGroupListener());
    }


    /**
     * Unlike firstInterRoom, this first updates mLiveModel. The join listener and the close paths
     * then act on the new room.
     */
    private void switchRoom(int position) {
        mLiveModel = liveModelList.get(position);
        lifcycleplayer.startPlay(mLiveModel.getSteamurl().get(1));
        goLivingRoom(mLiveModel);
        viewModel.joinGroup(liveModelList.get(position).getChatRoomId(), new mJoinGroupListener());
    }

    /**
     * Index in liveModelList of the room the intent asked for. It stays 0 if getCurrentPos finds
     * no match.
     */
    private int currentPos;
    /**
     * Starting adapter position handed to the layout manager. Its remainder by size equals
     * currentPos.
     */
    private int fakePos;
    private int size;

    private int getFakePosition(int position) {
        // Rounds a large constant down to a multiple of size, then adds the real index. With size
        // 3: 1073741823 / 3 * 3 = 1073741823, and position 2 gives 1073741825, which is 2 mod 3.
        // The list is never empty by the time this runs, so size is never zero.
        return 1_073_741_823 / size * size + position;
    }

    private void init() {
        PubUtils.setupActivity(this);
        Bundle bundle = getIntent().getExtras();
        // Without a list, a list holding only the starting room is built below.
        liveModelList = bundle.getParcelableArrayList("roomList");
        signCoinNum = bundle.getString("fragmentData");
        mLiveModel = (LiveModel) bundle.getSerializable("chatRoomMsg");
        if (mLiveModel == null) {
            return;
        }
        if (liveModelList == null) {
            liveModelList = new ArrayList<>();
            liveModelList.add(mLiveModel);
        }


        //过滤密房
        for (Iterator<LiveModel> iterator = liveModelList.iterator(); iterator.hasNext(); ) {
            LiveModel liveModel = iterator.next();
            // Rooms whose password field is "1" are removed from the swipe list.
            if (liveModel.getRoom_password().equals("1")) {
                iterator.remove();
            }
        }

        // If the starting room itself has the password flag, the list becomes just that room, so
        // no other room can be reached by swiping.
        if (mLiveModel.getRoom_password().equals("1")) {
            liveModelList.clear();
            liveModelList.add(mLiveModel);
        }

        // Covers the case where filtering removed every room. The starting room is put back so the
        // pager always has something to show.
        if (liveModelList.isEmpty()) { //当前的LiveModel 被过滤掉了
            liveModelList.add(mLiveModel);
        }


        mainPullPlayController = new MainPullPlayController();

        // Must follow the filtering, because the index and fake position are computed against the
        // final list.
        getCurrentPos();

        rvViewpage = (RecyclerView) findViewById(R.id.rv_viewpage);
        ivCloseRoom = findViewById(R.id.ivCloseRoom);
        mPagerLayoutManager = new PagerLayoutManager(this, OrientationHelper.VERTICAL);//第二个参数 是设置滑动方向

        rvViewpage.setLayoutManager(mPagerLayoutManager);
        rvViewpage.setAnimation(null);
        adapter = new VerticalAdapter();
        adapter.setNewData(liveModelList);
        rvViewpage.setAdapter(adapter);

        // Starts the pager at the fake position instead of the raw index. Its remainder by size is
        // still the starting room.
        mPagerLayoutManager.scrollToPosition(fakePos);
        ivCloseRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                viewerCloseRoom(true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });


    }

    /**
     * 初始化 直播间
     *
     * @param container 直播间容器
     */
    private void initViewPage(ViewGroup container) {
        mViewPager = container.findViewById(R.id.mViewPager);
        noLiveView = container.findViewById(R.id.noLiveView);

        emptyCoverFragment = new EmptyCoverFragment();
        viewerLiveFragment = new ViewerLiveFragment();

        // Index 0 holds the empty cover and index 1 the live overlay. setCurrentItem(1) below
        // opens on the overlay.
        viewPagerFragments.add(emptyCoverFragment);
        viewPagerFragments.add(viewerLiveFragment);
        fragmentPagerAdapter = new NewMyFragmentPagerAdapter(getSupportFM(), viewPagerFragments);
        mViewPager.setAdapter(fragmentPagerAdapter);
        mViewPager.setCurrentItem(1);

    }

    @Override
    protected void observeLiveData() {


    }

    /**
     * 初始化底部fragment
     *
     * @param liveModel model
     */
    private void goLivingRoom(LiveModel liveModel) {
        // Besides pushing the room data, this re-registers this activity as the engine's link-mic
        // and partner listener on every room switch.
        if (viewerLiveFragment != null) {
            viewerLiveFragment.setFragmentListener(ViewerLiveActivity.this);
            // The sign-in reward the room was opened with shows in the first room only.
            viewerLiveFragment.setData(liveModel, signCoinNum);
            signCoinNum = null;
            ImEngine.getInstance().setLinkMicListener(this);
            ImEngine.getInstance().setPartnerListener(this);
        }
    }

    @Override
    public void isAnchorOnLine(LiveModel liveModel, Boolean aBoolean) {
        // The value is kept for the reconnect warning, and the no-live overlay is filled with this
        // room only when the anchor is offline.
        isAnchorOnLine = aBoolean;
        if (aBoolean) {
            noLiveView.setVisibility(View.GONE);
        } else {
            noLiveView.setVisibility(View.VISIBLE);
            noLiveView.setData(liveModel);
        }
    }

    @Override
    public void getLinkMicPushRrl(String mPushRrl) {
        if (linkMicVideoView != null) {
            linkMicVideoView.sendLinkmicRequest(mPushRrl);
        }
    }

    @Override
    public void isOnBlckList() {

        // Stops the current page's player and clears its last frame, but leaves the viewer in the
        // room.
        lifcycleplayer.stopPlay(true);
        ToastUtils.showToast(this, "你已被改房间拉黑");
    }


    @Override
    public void onReceiveLinkMicRequest(String id, String nickname) {

    }

    @Override
    public void onReceiveLinkMicResponse(String userId, int code, String msg) {
        // Code 1 means the anchor accepted, and the link-mic view starts the connection. Any other
        // code, or no link-mic view at all, shows the message in a dialog.
        if (linkMicVideoView != null) {
            if (code == 1) {
                linkMicVideoView.onAnchorAcceptLinkmic(userId, msg);
            } else {
                LinkMicDialog linkMicDialog = new LinkMicDialog();
                linkMicDialog.showMessage(this, msg, null);
            }
        } else {
            LinkMicDialog linkMicDialog = new LinkMicDialog();
            linkMicDialog.showMessage(this, msg, null);
        }
        // Whatever the response, the fragment's link-mic dialog is dismissed.
        if (viewerLiveFragment != null) {
            viewerLiveFragment.setLinkMicFragmentDialogDismiss();
        }
    }

    @Override
    public void onAcceptLinkmicInformOther(String userId, String mStream) {

    }

    @Override
    public void onStopLinkmic(String id, String streamUrl) {
        // Closes the current page's link mic when the anchor or the engine ends it.
        if (linkMicVideoView != null) {
            linkMicVideoView.closeLinkMic();
        }
    }

    @Override
    public void startLinkMic() {

    }

    @Override
    public void showCloseView() {

    }

    @Override
    public void showCloseLinkMac() {

    }

    @Override
    public void hideCloseView() {

    }

    @Override
    public void hideCloseLinkMac() {

    }

    @Override
    public void switchFamilyRoom(LiveModel liveModel) {

    }

    @Override
    public boolean isSecretRoom() {
        // Always false here. The password filter in init keeps flagged rooms out of the swipe list
        // anyway.
        return false;
    }

    private void getCurrentPos() {
        size = liveModelList.size();
        for (int i = 0; i < size; i++) {
            // Rooms are matched by AV room id. If several match, the last one wins.
            if (liveModelList.get(i).getAvRoomId().equals(mLiveModel.getAvRoomId())) {
                currentPos = i;
            }
        }
        currentIndex = currentPos;
        // currentIndex begins at the real index, and fakePos is derived from the same value.
        fakePos = getFakePosition(currentPos);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        // Tears the room down without finishing, then lets the default back handling close the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            viewerCloseRoom(false);

        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is cleared and set to null, so no list-based method may run after destruction.
        if (this.liveModelList != null) {
            this.liveModelList.clear();
            this.liveModelList = null;
        }

    }


    @Override
    protected boolean isToolBarEnable() {
        return false;
    }

    /**
     * Shared exit path used by the close button, back key and closeRoom. The finishActivity flag
     * decides whether this method also calls finish().
     */
    public void viewerCloseRoom(boolean finishActivity) {
        // Every step sits inside this check, so with no view model nothing is reported, stopped or
        // quit.
        if (viewModel != null) {
            viewModel.getOutRoom(mLiveModel.getChatRoomId(), UserInfoManager.INSTANCE.getUserIdtoString());
            ImEngine.getInstance().sendQuitLive(mLiveModel.getChatRoomId(), null);
            // Playback is stopped before the group is quit, so no audio keeps playing after the
            // viewer leaves.
            stopPlay(true);//退出房间禁止后台播放
            ImEngine.getInstance().quitGroup(mLiveModel.getChatRoomId(), new QuitGroupListener() {

                @Override
                public void onQuitGroupError(String groupId, int errCode, String errInfo) {

                }

                @Override
                public void onQuitGroupSuccess(String groupId) {

                }
            });
            // The room's chat conversation is deleted after quitting its group.
            ImEngine.getInstance().deleteConversation(mLiveModel.getChatRoomId());
            // The back key passes false, because the default back handling finishes the activity.
            if (finishActivity) {
                finish();
            }

        }
    }

    private void closeLogin(String msg) {
        new CommDialog().CommDialog(this, "封号提示",
                msg,
                true, R.color.main_red, "确定",
                "取消", new CommDialog.Callback() {
                    @Override
                    public void onOK() {
                        // On confirm, the ban dialog runs the same room teardown as
                        // viewerCloseRoom, then logs the user out.
                        if (viewModel != null) {
                            viewModel.getOutRoom(mLiveModel.getChatRoomId(), UserInfoManager.INSTANCE.getUserIdtoString());
                            ImEngine.getInstance().sendQuitLive(mLiveModel.getChatRoomId(), null);
                            stopPlay(true);//退出房间禁止后台播放
                            ImEngine.getInstance().quitGroup(mLiveModel.getChatRoomId(), new QuitGroupListener() {

                                @Override
                                public void onQuitGroupError(String groupId, int errCode, String errInfo) {

                                }

                                @Override
                                public void onQuitGroupSuccess(String groupId) {

                                }
                            });
                            ImEngine.getInstance().deleteConversation(mLiveModel.getChatRoomId());

                            UserInfoManager.INSTANCE.onLogout();
                            Intent intent = new Intent(ViewerLiveActivity.this, StartActivity.class);
                            startActivity(intent);
                            // StartActivity is requested and then the whole process is ended.
                            System.exit(0);
                            //清除容器内存
                            App.packbacklists.clear();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    public void stopPlay(boolean clearLastImage) {
        if (lifcycleplayer != null) {
            // The player call is posted to the UI thread, so callers on other threads can use this
            // method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lifcycleplayer.stopPlay(clearLastImage);
                }
            });
        }
    }

    @Override
    public void closeRoomLogin(String msg) {
        closeLogin(msg);
    }

    @Override
    public void closeRoom(boolean bln) {
        viewerCloseRoom(true);
    }

    @Override
    public void jumpToNext(LiveModel liveModel) {
        isFromToJumpNext = true;
    }

    @Override
    public void serviceNotifyPkStart(long pkId) {

    }

    @Override
    public void serviceNotifyPKEnd() {

    }

    @Override
    public void receiveInvitePartnerMsg(String msg) {
        if (partnerStatusTipsDialog == null) {
            partnerStatusTipsDialog = new PartnerStatusTipsDialog();
        }
        if (!partnerStatusTipsDialog.isAdded()) {
            partnerStatusTipsDialog.setStatusType(1, msg, "");
            partnerStatusTipsDialog.show(getSupportFragmentManager(), "partnerStatusTips");
        }
    }

    private class mJoinGroupListener implements JoinGroupListener {

        @Override
        public void onJoinGroupError(int errCode, String errInfo, String extraInfo) {

            LogUtil.tag("IMLOG:  ").e("onJoinGroupError groupId=" + extraInfo + "  code=" + errCode + "  msg=" + errInfo);
            // Only failures for the current room's prefixed group id count toward the retry. Other
            // groups fall through to the plain error handling below.
            if (mLiveModel != null && extraInfo.equals(TCUtils.addImPrefix(mLiveModel.getChatRoomId()))) {
                ViewerLiveActivity.this.joinCount++;
                // First failure: joinCount becomes 1 and the join is retried once, using the AV
                // room id. Second failure: joinCount becomes 2 and jumpToNext is called, which
                // only sets a flag.
                if (ViewerLiveActivity.this.joinCount < 2) {
                    viewModel.joinGroup(mLiveModel.getAvRoomId(), new mJoinGroupListener());
                } else {
                    ViewerLiveActivity.this.jumpToNext(null);
                }
            } else {
                // For other groups, only error code 6014 shows a toast. Other codes are just
                // logged.
                if (errCode == 6014) {
                    ToastUtil.showError(getApplicationContext(), "加入房间失败\n");
                }

            }
        }

        @Override
        public void onJoinGroupSuccess(String extraInfo) {
            LogUtil.tag("IMLOG:  ").e("onJoinGroupSuccess groupId=" + extraInfo);
            // A successful join clears the failure count, so the next room starts again with one
            // retry.
            if (viewModel != null) {
                ViewerLiveActivity.this.joinCount = 0;
            }
        }
    }


    /**
     * Confirming this dialog runs closeRoom, which tears the room down and finishes the activity.
     */
    private void showNetWorryDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitleText("直播提示");
        customDialog.setContent("直播意外结束了！请更换一个稳定的网络环境在尝试开播！");
        customDialog.hideCancelButton();
        customDialog.setListener(new CustomDialog.OnClickListener() {

            @Override
            public void onConfirm() {
                closeRoom(true);
            }

            @Override
            public void onCancel() {

            }
        });
        customDialog.showDialog();
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override wraps the super call in the performance-tracing begin and end
        // hooks.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * 活动页面创建 开始
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();

    }

    /**
     * One instance is shared by every page's player. It receives player events only, and its
     * network-status and attach callbacks are empty.
     */
    private class MainPullPlayController implements IPullPlayController {
        @Override
        public void attachPlayer(ILivePlayer livePlayer) {
        }

        @Override
        public void onPlayEvent(int e, Bundle bundle) {
            switch (e) {
                // Each log line names the event's TXLiveConstants constant, except that the first
                // video frame (PLAY_EVT_RCV_FIRST_I_FRAME) logs PLAY_EVT_PLAY_BEGIN. Only the
                // reconnect warning changes the UI.
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:    //播放视频状态发生变化
                    DebugLogs.log("--播放视频状态->TXLiveConstants.PLAY_ERR_NET_DISCONNECT");
                    break;
                case TXLiveConstants.PLAY_WARNING_RECONNECT:
                    DebugLogs.log("--播放视频状态->TXLiveConstants.PLAY_WARNING_RECONNECT");
                    // Shows at most three warnings per page, and only while the anchor is marked
                    // online. onReloadPage resets the count when the page changes.
                    if (isAnchorOnLine && showToastTime < 3) {
                        showToastTime++;
                        ToastUtil.showWarning(ViewerLiveActivity.this, "当前主播的网络状态不佳!");
                    }
                    break;
                case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
                    DebugLogs.log("--播放视频状态->TXLiveConstants.PLAY_EVT_PLAY_BEGIN");
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_END:
                    DebugLogs.log("--播放视频状态->TXLiveConstants.PLAY_EVT_PLAY_END");
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_LOADING:
                    DebugLogs.log("--播放视频状态  MainPlayListener->TXLiveConstants.PLAY_EVT_PLAY_LOADING");
                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {

        }
    }
}
