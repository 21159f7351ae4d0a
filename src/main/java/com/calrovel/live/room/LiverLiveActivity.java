/*
 * Runs the broadcaster's side of a live room. setViewData reads the room id from the launching
 * intent and builds a two-page ViewPager of the watch and live fragments. It also initialises the
 * pusher view, starts creating the IM group and adds the room container. When the group is
 * created, the watch fragment is told to prepare the live session, and it hands back a push URL
 * through getPushUrl, which starts pushing. If the group already exists it is destroyed once, and
 * the destroy LiveData observer creates it again. The lifecycle overrides wrap each super call in
 * NBS tracing calls.
 */
package com.calrovel.live.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.quararen.lifcycleliveav.pullplayer.LifecycleTXPusher;
import com.quararen.logger.LogUtil;
import com.quararen.toast.ToastUtil;
import com.calrovel.live.R;
import com.calrovel.live.adapter.NewMyFragmentPagerAdapter;
import com.calrovel.live.room.fragment.LiverLiveFragment;
import com.calrovel.live.room.fragment.LiverWatchFragment;
import com.calrovel.live.room.listener.LiverActivityInterface;
import com.calrovel.live.room.viewmodel.LiveRoomViewModel;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.im.call.CreateGroupListener;
import com.galmeto.imengine.ImEngine;

import java.util.ArrayList;

/**
 * desc   : LiverLiveActivity
 */
public class LiverLiveActivity extends LiverCameraActivity<LiveRoomViewModel> implements LiverWatchFragment.PushListener, LiverActivityInterface {
    public NBSTraceUnit _nbs_trace;
    private ViewPager mViewPager;
    private ArrayList<Fragment> viewPagerFragments = new ArrayList<>();
    private NewMyFragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Room id taken from the "chatAvRoomId" extra; it is used as the IM group id and passed to
     * startLivePrepare once the group exists.
     */
    public String avRoomId;
    /**
     * Number of destroy-and-recreate attempts already made.
     */
    private int createErrorCount;
    private LiverWatchFragment liverWatchFragment;
    private LiverLiveFragment liverLiveFragment;
    private RelativeLayout mRoomContainer;
    // root view that holds mRoomContainer
    private RelativeLayout rlLiverRoot;
    /**
     * Stays null until initContainerView runs, and onUseBeauty dereferences it.
     */
    private RelativeLayout rlSTBeautyRoot;
    private LifecycleTXPusher lifecyclepusher;
    /**
     * TextUtils.isEmpty is true for both null and "", so no activity starts without a room id. The
     * extra key must match the one read in setViewData.
     */
    public static void startToLiverLive(Context activity, String roomId){
            if(TextUtils.isEmpty(roomId)){
               return;
            }
        Intent intent=new Intent(activity,LiverLiveActivity.class);
        intent.putExtra("chatAvRoomId",roomId);
        activity.startActivity(intent);
    }
    @Override
    protected int requestLayoutId() {
        return R.layout.liver_live_activity;
    }

    @Override
    protected void observeLiveData() {
        super.observeLiveData();
        // Only a non-null result with code "200" leads to a new group; any other result is
        // ignored, so the room is left with no group and no message is shown.
        viewModel.getDestroyGroupLiveData().observe(this, imResultModel -> {
            if(imResultModel!=null&&"200".equals(imResultModel.code)){
                createRoomGroup();
            }
        });
    }

    @Override
    protected void setViewData(Bundle savedInstanceState) {
        super.setViewData(savedInstanceState);
        hideToolbar();
        avRoomId = getIntent().getStringExtra("chatAvRoomId");
        // The pusher is inflated from this activity's layout, not from the room container.
        mViewPager= (ViewPager) findViewById(R.id.mViewPager);
        rlLiverRoot= (RelativeLayout) findViewById(R.id.rl_liver_root);
        lifecyclepusher= (LifecycleTXPusher) findViewById(R.id.lifecyclepusher);
        liverWatchFragment=new LiverWatchFragment();
        liverLiveFragment=new LiverLiveFragment();
        // The adding order fixes the pages: index 0 is the watch fragment and index 1 is the live
        // fragment.
        viewPagerFragments.add(liverWatchFragment);
        viewPagerFragments.add(liverLiveFragment);
        fragmentPagerAdapter = new NewMyFragmentPagerAdapter(getSupportFM(), viewPagerFragments);
        mViewPager.setAdapter(fragmentPagerAdapter);
        // Must run before getPushUrl can call startPush on the same pusher.
        lifecyclepusher.initPusher();
        createRoomGroup();
        initContainerView();
        // The listener is registered after the group request is sent, and getPushUrl only reaches
        // the pusher through this registration.
        liverWatchFragment.setListener(this);
    }
    void initContainerView(){
        // Inflating with a null parent drops the layout params of the XML root; the view is then
        // attached by hand to rlLiverRoot.
        mRoomContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.liver_room_container, null);
        rlSTBeautyRoot = (RelativeLayout) mRoomContainer.findViewById(R.id.rlSTBeautyRoot);
        rlLiverRoot.addView(mRoomContainer);
        onInit(mRoomContainer, true);
    }
    private void createRoomGroup() {
        // The group is created under avRoomId with the current user's id, and the result arrives
        // through the two callbacks below.
        ImEngine.getInstance().createGroup(avRoomId, UserInfoManager.INSTANCE.getUserIdtoString(), new CreateGroupListener() {
            @Override
            public void onCreateGroupError(int errorCode, String info) {
                LogUtil.e("createGroup onError code == " + errorCode + "msg==" + info);
                // createErrorCount is never reset, so at most one destroy-and-recreate cycle runs
                // per activity. With count 0 a first 'already exists' error takes this branch and
                // count becomes 1; any other error goes to the toast branch.
                if (createErrorCount < 1 && (errorCode == 10021 || errorCode == 10025)) {// group already exists: destroy it, the observer then recreates it
                    viewModel.destroyGroup();
                    createErrorCount++;
                } else {
                    if (errorCode == 10036) {// AVChatRoom count limit reached
                        ToastUtil.showToast(LiverLiveActivity.this, "avchatroom over limit count");
                    } else {
                        ToastUtil.showToast(LiverLiveActivity.this, "\u7fa4\u7ec4\u521b\u5efa\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u521b\u5efa");
                    }
                }
            }

            @Override
            public void onCreateGroupSuccess(String successGroupId) {
                // Guards against the fragment field being null when the success callback runs.
                if(liverWatchFragment!=null){
                    liverWatchFragment.startLivePrepare(avRoomId);
                }
            }
        });
    }
    // push url delivered by the watch fragment
    @Override
    public void getPushUrl(String pushurl) {
        // Relies on lifecyclepusher having been initialised in setViewData.
        lifecyclepusher.startPush(pushurl);
    }
    @Override
    public void onUseBeauty() {
        // The outer root and the beauty root are both made visible before showSTBeauty runs, so
        // the beauty view does not sit inside a hidden parent.
        rlLiverRoot.setVisibility(View.VISIBLE);
        rlSTBeautyRoot.setVisibility(View.VISIBLE);
        showSTBeauty();
    }

    /**
     * This callback and the other LiverActivityInterface callbacks down to showCloseView have
     * empty bodies, so a fragment calling them changes nothing in this activity.
     */
    @Override
    public void onHideBeauty() {

    }

    @Override
    public void onBtnBack() {

    }

    @Override
    public void onSwitchCamera() {

    }

    @Override
    public void onMirrorTurn(boolean isMirror) {

    }

    @Override
    public boolean isSecretRoom() {
        // Always false, so this activity never reports a secret room.
        return false;
    }

    @Override
    public void switchFamilyRoom(LiveModel liveModel) {

    }

    @Override
    public void startPreview() {

    }

    @Override
    public void stopPreview() {

    }

    @Override
    public void jumpToNext(LiveModel liveModel) {

    }

    @Override
    public void serviceNotifyPkStart(long interactiveId) {

    }

    @Override
    public void serviceNotifyPKEnd() {

    }

    @Override
    public void hideCloseView() {

    }

    @Override
    public void startLiveNotice(LiveModel enterRoomModel) {

    }

    @Override
    public void closeRoom(boolean mIsForceClose) {

    }

    @Override
    public void closeRoomLogin(String text) {

    }

    @Override
    public void showCloseView() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end marker comes after it, so the measured
        // span covers the base-class creation work.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }
    @Override
    protected void onStart() {
        // Each lifecycle hook below follows the same pattern of an NBS begin or state call, then
        // super, then an end call where one exists.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // The key action is recorded first, and super's return value is passed back unchanged.
        NBSActionInstrumentation.onKeyDownAction(paramInt, this.getClass().getName());
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    @Override
    protected void onStop() {
        // Stop is reported to the state monitor without an end marker, matching activityStarted in
        // onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
