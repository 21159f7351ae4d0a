/*
 * Runs a live-room screen in one of two modes: a host's broadcast, or a viewer who swipes
 * vertically between rooms. One inflated room container is moved into whichever pager page
 * settles. onCreate reads the intent extras in initData, then initViews wires the pager, players
 * and link-mic views. Each page switch leaves the old chat group, shows the new room's cover and
 * asks NewRoomPresenter to play an .flv URL. Callbacks from the presenter, TCChatRoomMgr and
 * RoomFragment drive link-mic (video or audio), PK requests with a countdown animation,
 * screenshots and the end-of-live flow, with UI work posted to mainHandler.
 */
package com.calrovel.live.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.quararen.imageloader.ImageLoader;
import com.quararen.logger.LogUtil;
import com.calrovel.live.R;
import com.calrovel.live.activity.effects.CameraActivity;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.activity.mgr.TCLinkMicMgr;
import com.calrovel.live.activity.mgr.TCPKMgr;
import com.calrovel.live.activity.roomInterface.NewChatRoomInterface;
import com.calrovel.live.adapter.PagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.fragment.EndLiveFragment;
import com.calrovel.live.fragment.WatchFragment;
import com.calrovel.live.fragment.newChatRoom.ChatRoomListener;
import com.calrovel.live.fragment.newChatRoom.RoomFragment;
import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.model.EventMessage;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.model.linkmic.LinkMicModel;
import com.calrovel.live.model.linkmic.LinkMicRequestModel;
import com.calrovel.live.model.pk.RequestPKModel;
import com.calrovel.live.model.pk.ResponsePKModel;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.presenter.NewRoomPresenter;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.PubUtils;
import com.calrovel.live.utils.SVGAPlayUtil;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.CustomDialog;
import com.calrovel.live.view.CustomVerticalViewPager;
import com.calrovel.live.room.dialog.FirstChargeDialog;
import com.calrovel.live.view.LinkMacDialog;
import com.calrovel.live.view.LinkMicDialog;
import com.calrovel.live.view.PKDialog;
import com.calrovel.live.view.PkViewToastDialog;
import com.calrovel.live.view.ShotRoomDialog;
import com.calrovel.live.view.TCVideoView;
import com.calrovel.live.viewfeatures.NewChatRoomView;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.bean.live.UinfoModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.env.ConstantCacha;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.BitMapUitls;
import com.galmeto.base.utils.JsonUtil;
import com.calrovel.live.utils.TCUtils;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

/**
 * 这个页面用来做房间容器
 */
public class NewRoomActivity extends CameraActivity implements TCChatRoomMgr.SystemMessageListener, TCChatRoomMgr.TCChatRoomListener, NewChatRoomInterface, WatchFragment.PushListener, NewChatRoomView {

    private static final int PERMISSION_REQUEST_CODE = 1;
    public static final String EXTRA_IS_LIVE = "is_live";//是否是直播，还是看播
    /**
     * Checked as a group by checkPermissions: if any one of these four is not granted, all four
     * are requested again under PERMISSION_REQUEST_CODE.
     */
    private static final String[] REQUIRED_PERMISSIONS = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Starts at -1 so the first page that settles always differs from it, which lets transformPage
     * call switchToPage for the opening room, including page 0.
     */
    private int lastPageIndex = -1;
    CommDialog commDialog;
    private ArrayList<LiveModel> roomList = new ArrayList<>();
    public LiveModel liveModel;
    public String fragmentData;
    private String streamUrl;

    public RoomFragment roomFragment;

    public ChatRoomListener chatRoomListener;

    public boolean stateFlag;
    public NBSTraceUnit traceUnit;
    private float downX;
    private float downY;
    private float moveDistance;

    private SVGAImageView pkStartAnimView;
    private ImageView closeLinkMacImage,//第一个关闭连麦
            closeLinkMacTwoImage;//第二个关闭连麦
    ImageView closeAudioLinkMacImage;//关闭语音的按钮
    public boolean isLive;//判断是否是播主还是观众
    public String chatAvRoomId;
    private TCVideoView mainVideoView,//主画面
            smallVideoView,//小画面
            linkMicTwoVideoView,//连麦小画面2
            pkVideoView;//pk视频流

    NewRoomPresenter presenter;

    public String currentFlvUrl = null;//当前请求的播放的地址
    private boolean isBeautyShown = false;
    TCChatRoomMgr chatRoomMgr;//腾讯云聊天室控制器
    /**
     * Picks the first URL in the room's stream list whose ".flv" occurs after index 0 and asks the
     * presenter to play it. If no URL matches, currentFlvUrl keeps its previous value, which is
     * null before any room has played. It is posted from switchToPage and cancelled there, so only
     * the latest page's fetch runs.
     */
    Runnable fetchStreamTask = new Runnable() {
        @Override
        public void run() {
            for (String url : liveModel.getSteamurl()) {
                if (url.indexOf(".flv") > 0) {
                    currentFlvUrl = url;
                    break;
                }
            }
            presenter.playMainStream(currentFlvUrl);
        }
    };
    /**
     * Reset to 0 on a successful join and when main playback begins. onJoinGroupResult retries on
     * the first failure and moves to the next room on the second.
     */
    int joinFailCount = 0;//加入群返回失败的次数
    boolean isGroupJoined = false;//是否已经进入了群

    private PKDialog pkDialog;
    /**
     * Holds the PK request dialogs currently on screen. onPkRequest answers "busy" whenever this
     * list is non-empty, so at most one request is shown at a time.
     */
    private List<PKDialog> pkDialogs = new ArrayList<>();//所有的pk请求
    private String pkMode;
    private String pkRoomId;
    private String pkPushUrl;
    int[] pkPositions = new int[]{0, 0};
    int[] linkMicPositions = new int[]{0, 0};


    /**
     * 以下是连麦部分集合
     */
    private int linkMicIndex = 0;//当前连麦的下标
    private RelativeLayout pkVideoLayout,//PK的背景布局
            roomContainer;//整个直播间的容器
    RelativeLayout bigVideoLayout,//连麦放大布局
            audioLinkMicLayout;//音频连麦布局
    ImageView audioLinkMicBg, audioLinkMicImage;//音频模式的连麦
    private ImageView coverImage;//默认的封面图
    /**
     * Loaded in initData from the JSON stored under the "pkrequest" preference key for the current
     * user id. It is extended and saved again when the host confirms a block in onPkRequest.
     */
    private List<String> pkRejectedUids;//拒绝的uid
    private PkViewToastDialog pkToastDialog;//拒绝PK的dialog

    private Animation audioBgAnimation;


    @Override
    protected void onRestart() {
        // The instrumentation calls bracket super so the tracing agent measures the framework's
        // own restart, start and create work.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        PubUtils.initActivity(this);
        setContentView(R.layout.activity_new_play);
        // initData must run first: initViews reads isLive, liveModel, roomList and presenter,
        // which are all set there.
        initData();
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void refreshRoomFragment() {
        roomFragment.stopChatLink();
    }

    /**
     * 跳转播主的流程
     *
     * @param context
     */
    public static void startLiveRoom(Context context, String chatAvRoomId) {
        // An empty room id starts nothing, so the host flow never opens without a group to
        // message.
        if (TextUtils.isEmpty(chatAvRoomId)) {
            return;
        }
        Intent intent = new Intent(context, NewRoomActivity.class);
        intent.putExtra(EXTRA_IS_LIVE, true);
        intent.putExtra("chatAvRoomId", chatAvRoomId);
        context.startActivity(intent);
    }

    /**
     * 直接播放一个直播间
     *
     * @param liveModel
     * @param parcelableArrayList
     */
    public static void startRoom(final Context context, LiveModel liveModel, ArrayList<LiveModel> parcelableArrayList) {
        // The context is cast to Activity, so callers must pass an Activity. With a null thumb the
        // room opens through a plain startActivity.
        startRoomWithTransition((Activity) context, null, liveModel, parcelableArrayList, null);
    }

    public static void startRoomWithTransition(final Activity context, View thumb, LiveModel liveModel, ArrayList<LiveModel> parcelableArrayList, String args) {
        if (liveModel == null || context == null) {
            DebugLogs.error("parcelableArrayList == null||liveModel==null");
            return;
        }
        // With no list, the pager shows only the requested room.
        if (null == parcelableArrayList) {
            parcelableArrayList = new ArrayList<>();
            parcelableArrayList.add(liveModel);
        }
        Intent intent = new Intent(context, NewRoomActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("chatRoomMsg", liveModel);
        bundle.putString("fragmentData", args);
        // 去掉带密码的房间
        Iterator<LiveModel> iterator = parcelableArrayList.iterator();
        // getRoom_password() must be non-null for every entry. Example: for list [A(pw "1"), B, C]
        // and liveModel B, the loop leaves [B, C]. If liveModel were A instead, the next steps
        // would add A and then, because A itself has pw "1", reduce the list to [A] alone.
        while (iterator.hasNext()) {
            if (iterator.next().getRoom_password().equals("1")) {
                iterator.remove();
            }
        }
        if (!parcelableArrayList.contains(liveModel)) {
            parcelableArrayList.add(liveModel);
        }
        if (liveModel.getRoom_password().equals("1")) {
            parcelableArrayList.clear();
            parcelableArrayList.add(liveModel);
        }
        if (parcelableArrayList.isEmpty()) {
            parcelableArrayList.add(liveModel);
        }
        bundle.putParcelableArrayList("roomList", parcelableArrayList);
        intent.putExtra(EXTRA_IS_LIVE, false);
        intent.putExtras(bundle);
        // With a thumb, the result comes back under request code 2. On API 21+ the thumb is also
        // the shared element named "imageView" in a scene transition.
        if (null == thumb) {
            context.startActivity(intent);
        } else {
            int versionCode = Build.VERSION.SDK_INT;
            if (versionCode >= 21) {
                context.startActivityForResult(intent, 2, ActivityOptions.makeSceneTransitionAnimation(context, thumb, "imageView").toBundle());
            } else {
                context.startActivityForResult(intent, 2);
            }
        }
    }

    private void initData() {
        chatRoomMgr = new TCChatRoomMgr();
        chatRoomMgr.setListener((TCChatRoomMgr.TCChatRoomListener) this);
        customDialog = new CustomDialog(this);
        presenter = new NewRoomPresenter(this, this, HttpAction.getInstance(), chatRoomMgr);
        // the anchors blocked from PK requesting, as stored by earlier blocks
        String rejected = SharedPreferencesTool.getString2(this, "pkrequest", UserInfoManager.INSTANCE.getUserIdtoString());
        // An empty stored value gives an empty list. Otherwise JsonUtil turns the stored JSON
        // array back into uids.
        pkRejectedUids = TextUtils.isEmpty(rejected) ? new ArrayList<>() : JsonUtil.getInstance().fromJsonList(rejected);
        Intent intent = getIntent();
        isLive = intent.getBooleanExtra(EXTRA_IS_LIVE, false);
        Bundle bundle = intent.getExtras();
        // A host reads only chatAvRoomId. A viewer reads the clicked room, optional fragment data
        // and the pager list. With no extras, roomList stays the empty list created at the field.
        if (bundle != null) {
            if (isLive) {
                chatAvRoomId = intent.getStringExtra("chatAvRoomId");
            } else {
                liveModel = (LiveModel) bundle.getSerializable("chatRoomMsg");
                fragmentData = bundle.getString("fragmentData");
                roomList = bundle.getParcelableArrayList("roomList");
            }
        }
    }

    FrameLayout roomRootLayout;

    private void initViews() {
        roomContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_room_container, null);
        beautyRootLayout = (RelativeLayout) roomContainer.findViewById(R.id.rlSTBeautyRoot);
        // The host gets the camera preview from CameraActivity. A viewer's GL surface gets a
        // renderer whose three callbacks do nothing, so that surface draws no frames.
        if (isLive) {
            initCameraView(roomContainer, isLive);
        } else {
            GLSurfaceView pushView1 = (GLSurfaceView) roomContainer.findViewById(R.id.id_gl_sv);
            pushView1.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                }
            });
        }

        mainVideoView = (TCVideoView) roomContainer.findViewById(R.id.video_view);
        roomRootLayout = (FrameLayout) roomContainer.findViewById(R.id.fm_room_root);
        bigVideoLayout = (RelativeLayout) roomContainer.findViewById(R.id.rl_big_video);
        // Unlike the other views, the cover is looked up in the activity layout, not in
        // roomContainer. It therefore stays in place while the container moves between pages.
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        smallVideoView = (TCVideoView) roomContainer.findViewById(R.id.small_video_view);
        closeLinkMacImage = (ImageView) roomContainer.findViewById(R.id.ivCloseLinkMac);
        linkMicTwoVideoView = (TCVideoView) roomContainer.findViewById(R.id.linkmic_two_video_view);
        closeLinkMacTwoImage = (ImageView) roomContainer.findViewById(R.id.ivCloseLinkMacTwo);
        pkVideoLayout = (RelativeLayout) roomContainer.findViewById(R.id.rl_pk_video);
        pkVideoView = (TCVideoView) roomContainer.findViewById(R.id.pk_video_view);
        pkStartAnimView = (SVGAImageView) roomContainer.findViewById(R.id.iv_pk_start_down);
        audioLinkMicLayout = (RelativeLayout) roomContainer.findViewById(R.id.rl_audio_linkmic);
        audioLinkMicBg = (ImageView) roomContainer.findViewById(R.id.iv_audio_linkmic_bg);
        audioLinkMicImage = (ImageView) roomContainer.findViewById(R.id.iv_audio_linkmic);
        closeAudioLinkMacImage = (ImageView) roomContainer.findViewById(R.id.ivCloseAudioLinkMac);
        roomFragment = (RoomFragment) getSupportFragmentManager().findFragmentById(R.id.fm_room_fragment);
        hideBeautyView = roomContainer.findViewById(R.id.view_hide_beauty);
        hideBeautyView.setOnClickListener(this);
        closeLinkMacImage.setOnClickListener(this);
        closeAudioLinkMacImage.setOnClickListener(this);
        closeLinkMacTwoImage.setOnClickListener(this);
        liverRootLayout = (RelativeLayout) findViewById(R.id.rl_liver_root);
        verticalPager = (CustomVerticalViewPager) findViewById(R.id.view_pager);
        // The adapter wraps the same roomList instance. switchToNextRoom and onLiveInfoLoaded
        // change that list and then pass it back through setLives.
        pagerAdapter = new PagerAdapter(roomList);
        verticalPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPageIndex = position;
            }
        });
        // While a viewer is link-mic'ing and more than one room exists, a drag that is not
        // decelerating brings up a confirm dialog. Confirming leaves the room through
        // refreshRoomState. The dialog is built once and reused on later drags.
        verticalPager.setSlideListener((isDeaccelerate) -> {
            if (!isDeaccelerate) {
                if (presenter.isLinkMicing() && !isLive && roomList.size() > 1) {
                    if (commDialog == null) {
                        commDialog = new CommDialog();
                        commDialog.CommDialog(NewRoomActivity.this, "提示", "切换房间会断开连麦！", false, R.color.color_ff9600, "确认", "取消", new CommDialog.Callback() {
                            @Override
                            public void onOK() {
                                refreshRoomState(linkMicIndex);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                    commDialog.showDialog();
                }
            }
        });
        //页数变化的回调
        verticalPager.setVerticalTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                ViewGroup parent = (ViewGroup) page;
                // A page scrolled off the top whose view id differs from currentPageIndex gives up
                // its room_container child, so only the current page keeps room content.
                if (position < 0.0 && parent.getId() != currentPageIndex) {
                    View content = parent.findViewById(R.id.room_container);
                    if (content != null) {
                        if (content.getParent() != null && content.getParent() instanceof ViewGroup) {
                            ((ViewGroup) content.getParent()).removeView(content);
                        }
                    }
                }
                // Work happens only when the current page is fully settled (position 0) and
                // differs from the last page handled. Without the lastPageIndex check, every
                // transform call on a settled page would switch rooms again.
                if (parent.getId() == currentPageIndex && position == 0) {
                    if (currentPageIndex != lastPageIndex) {
                        // On pages 0 and 1, when ConstantCacha.isXBCharge is set and isReCharge is
                        // not, the first-charge dialog is shown and the pager jumps to page 2
                        // instead of loading the room.
                        if (currentPageIndex == 0 || currentPageIndex == 1) {
                            if (ConstantCacha.isXBCharge && !ConstantCacha.isReCharge) {
                                new FirstChargeDialog().show(getSupportFragmentManager());
                                verticalPager.setCurrentItem(2);
                            } else {
                                // roomContainer can have only one parent, so it is detached from
                                // the old page before switchToPage adds it to the new one.
                                if (roomContainer.getParent() != null && roomContainer.getParent() instanceof ViewGroup) {
                                    ((ViewGroup) roomContainer.getParent()).removeView(roomContainer);
                                }
                                switchToPage(parent, currentPageIndex);
                            }
                        } else {
                            if (roomContainer.getParent() != null && roomContainer.getParent() instanceof ViewGroup) {
                                ((ViewGroup) roomContainer.getParent()).removeView(roomContainer);
                            }
                            switchToPage(parent, currentPageIndex);
                        }
                    }
                }
            }
        });
        verticalPager.setAdapter(pagerAdapter);
        // The pager opens on the room that was clicked, matched by avRoomId. The loop does not
        // break, so if two entries share an id, the last one wins.
        if (!isLive && null != roomList && !roomList.isEmpty() && null != liveModel.getAvRoomId()) {

            for (int i = 0; i < roomList.size(); i++) {
                if (roomList.get(i).getAvRoomId().equals(liveModel.getAvRoomId())) {
                    verticalPager.setCurrentItem(i);
                }
            }
        }
        // A host has no pager pages. The container sits directly in liverRootLayout, and the room
        // message goes out at once with the host's own user id.
        if (isLive) {
            liverRootLayout.setVisibility(View.VISIBLE);
            liverRootLayout.addView(roomContainer);
            presenter.sendRoomMessage(chatAvRoomId, UserInfoManager.INSTANCE.getUserIdtoString());
        }
        // A host previews the camera into mainVideoView and gets a PK player. A viewer clears
        // bigVideoLayout and plays into mainVideoView. Both modes set up the two link-mic views.
        if (isLive) {
            presenter.setPreviewView(mainVideoView, false);
            presenter.initPkPlayer(pkVideoView);
            checkPermissions();
        } else {
            bigVideoLayout.removeAllViews();
            presenter.initMainPlayer((TXCloudVideoView) mainVideoView);
        }
        presenter.initLinkMic1(smallVideoView);
        presenter.initLinkMic2(linkMicTwoVideoView);
    }

    /**
     * The order matters. Pending stream fetches are cancelled first. The old group is left using
     * the old liveModel before liveModel is replaced. The room UI stays hidden until
     * onJoinGroupResult succeeds for the new room.
     */
    private void switchToPage(ViewGroup newPage, int newIndex) {
        mainHandler.removeCallbacks(fetchStreamTask);
        coverImage.setVisibility(View.VISIBLE);
        isGroupJoined = false;
        refreshRoomState(linkMicIndex);
        if (mainVideoView != null) {
            // The old room's video surface is destroyed before the container is moved. A new
            // stream starts only when fetchStreamTask runs 50 ms later.
            mainVideoView.onDestroy();
        }
        showRoomCloseButton();
        chatRoomMgr.leaveGroup(liveModel.getChatRoomId());
        roomRootLayout.setVisibility(View.GONE);
        newPage.addView(roomContainer);
        lastPageIndex = newIndex;
        liveModel = roomList.get(newIndex);
        // The cover loads at a 0.1 thumbnail first, so an image appears quickly while the stream
        // connects. onLivePlayBegin hides it again.
        ImageLoader.with(this).load(liveModel.getCover()).thumbnail(0.1f).into(coverImage);
        mainHandler.postDelayed(fetchStreamTask, 50);
    }

    CustomVerticalViewPager verticalPager;
    PagerAdapter pagerAdapter;
    RelativeLayout liverRootLayout;
    private CustomDialog customDialog;

    public void checkPermissions() {
        int result = 0;
        for (String p : REQUIRED_PERMISSIONS) {
            // result is never set back to 0, so a single missing permission is enough to request
            // all four.
            if (PermissionChecker.checkSelfPermission(this, p) != PermissionChecker.PERMISSION_GRANTED) {
                result = -1;
            }
        }
        if (result != 0) {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 当前页索引
     */
    private int currentPageIndex;

    @Override
    public void onCameraOpen() {
        hideVideoViews();
    }

    @Override
    public void onLinkMicRefused() {
        // Runs on the main thread. It re-enables the pager that onLinkMicStarting locked, hides
        // the small video and close buttons, and restores the normal video layout.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                verticalPager.setScrollable(true);
                smallVideoView.setVisibility(View.GONE);
                updateVideoVisibility();
                hideCloseButtons();
                Toast.makeText(getApplicationContext(), R.string.toast_linkmac_hostrefuse, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLiveStopped() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The host and the viewer get different stop messages. Nothing else changes here.
                if (isLive) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_endlive_stop2), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_endlive_stop), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        int i = v.getId();
        // Only the two video link-mic close buttons are handled here. Other clicks, including the
        // audio close button and the beauty backdrop, reach only super.onClick.
        if (i == R.id.ivCloseLinkMac) {
            // 关闭第一个连麦
            presenter.stopLinkMic(1);

        } else if (i == R.id.ivCloseLinkMacTwo) {
            // 关闭第二个连麦
            presenter.stopLinkMic(2);

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void hideCloseButtons() {
        if (closeLinkMacImage != null)
            closeLinkMacImage.setVisibility(View.GONE);
        if (closeAudioLinkMacImage != null)
            closeAudioLinkMacImage.setVisibility(View.GONE);
    }

    public void showCloseButtons() {
        // linkMicIndex chooses the button: 0 shows the video close button and 1 shows the audio
        // one. Either appears only while the presenter reports link-mic users.
        if (linkMicIndex == 0 && null != closeLinkMacImage && presenter.hasLinkMicUsers())
            closeLinkMacImage.setVisibility(View.VISIBLE);
        if (linkMicIndex == 1 && null != closeAudioLinkMacImage && presenter.hasLinkMicUsers())
            closeAudioLinkMacImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void playLinkMicStream(String streamUrl, int index) {
        // The index passed in also becomes the mode given to onLinkMicModeChanged, so 0 switches
        // the views to video and 1 to audio.
        presenter.playLinkMicStream(streamUrl, smallVideoView, index, mainVideoView);
        onLinkMicModeChanged(index);
    }

    @Override
    public void updateLinkMicStream(String streamUrl, int index) {
        presenter.playLinkMicStream(streamUrl, smallVideoView, index, mainVideoView);
        onLinkMicModeChanged(index);
    }

    @Override
    public void onCoverResult() {
        updateVideoVisibility();
    }

    @Override
    public void onLinkMicModeChanged(int state) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // State 0 shows the small video with its close buttons and hides the audio
                    // panel. State 1 does the reverse and starts the looping background animation,
                    // loading it once and reusing it.
                    if (state == 0) {
                        showCloseButtons();
                        smallVideoView.setVisibility(View.VISIBLE);
                        audioLinkMicLayout.setVisibility(View.GONE);
                        closeAudioLinkMacImage.setVisibility(View.GONE);
                    } else if (state == 1) {
                        smallVideoView.setVisibility(View.GONE);
                        closeLinkMacImage.setVisibility(View.GONE);
                        audioLinkMicLayout.setVisibility(View.VISIBLE);
                        closeAudioLinkMacImage.setVisibility(View.VISIBLE);
                        if (audioBgAnimation == null)
                            audioBgAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.audio_linkmic_bg_anim);
                        audioLinkMicBg.startAnimation(audioBgAnimation);
                    }
                }
            });
        }
    }

    @Override
    public void onLinkMicClosed(int index) {
        // Index 0 closes video link-mic views. Index 1 hides the audio panel and drops the
        // animation, so the next audio session loads a fresh one.
        if (index == 0) {
            smallVideoView.setVisibility(View.GONE);
            hideCloseButtons();
        } else if (index == 1) {
            audioLinkMicLayout.setVisibility(View.GONE);
            if (null != audioBgAnimation) {
                audioBgAnimation.cancel();
                audioBgAnimation = null;
            }
        }
    }

    @Override
    public void onUserJoined(String uid) {
        // Applies only when the current user is not this room's host. The panel is shown to every
        // such viewer, but the close button only to the viewer whose uid joined.
        if (liveModel != null && !UserInfoManager.INSTANCE.getUserIdtoString().equals(liveModel.getHost().getUid())) {
            audioLinkMicLayout.setVisibility(View.VISIBLE);
            closeAudioLinkMacImage.setVisibility(View.GONE);
            if (UserInfoManager.INSTANCE.getUserIdtoString().equals(uid))
                closeAudioLinkMacImage.setVisibility(View.VISIBLE);

            if (audioBgAnimation == null)
                audioBgAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.audio_linkmic_bg_anim);
            audioLinkMicBg.startAnimation(audioBgAnimation);
        }
    }

    /**
     * Mirror of onUserJoined: hidden for non-hosts, and the close button is hidden only for
     * the linked user.
     */
    @Override
    public void onUserLeft(String uid) {
        if (liveModel != null && !UserInfoManager.INSTANCE.getUserIdtoString().equals(liveModel.getHost().getUid())) {
            audioLinkMicLayout.setVisibility(View.GONE);
            if (UserInfoManager.INSTANCE.getUserIdtoString().equals(uid))
                closeAudioLinkMacImage.setVisibility(View.GONE);
            if (null != audioBgAnimation) {
                audioBgAnimation.cancel();
                audioBgAnimation = null;
            }
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        presenter.resumePlay();
        if (null != mainVideoView) {
            mainVideoView.onResume();
        }

        // The small video resumes only in video link-mic mode (linkMicIndex 0), although onPause
        // always pauses it.
        if (null != smallVideoView && linkMicIndex == 0) {
            smallVideoView.onResume();
        }
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pausePlay();
        if (null != mainVideoView) {
            mainVideoView.onPause();
        }
        if (null != smallVideoView) {
            smallVideoView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy has already run, so roomList is cleared and nulled last. The shared PK
        // and link-mic managers are then released along with EventBus and the players.
        if (null != roomList) {
            roomList.clear();
            roomList = null;
        }
        if (null != mainVideoView) {
            mainVideoView.onDestroy();
        }
        if (null != smallVideoView) {
            smallVideoView.onDestroy();
        }
        TCPKMgr.getInstance().release();
        TCLinkMicMgr.getInstance().release();
        EventBus.getDefault().unregister(this);
        presenter.releasePlayers();
    }

    /**
     * Back first closes an open chat-link panel, then the beauty panel. Otherwise it reaches
     * onBackPressed, which calls onMicStateChanged(false).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The gift view check runs before the beauty check, so one back press closes only one
            // panel.
            if (roomFragment.chatLink.isAdded() && roomFragment.chatLink.isGiftViewShowing()) {
                roomFragment.chatLink.closeGiftView();
                return true;
            }
            if (isBeautyShown) {
                dismissBeautyView();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After recording finishes, onMicStateChanged(true) ends a host's linked live without the
     * confirmation dialog.
     */
    @Override
    public void onRecordFinished(String originalPath) {
        super.onRecordFinished(originalPath);
        onMicStateChanged(true);
    }

    /**
     * @param uid  申请人的id
     * @param type 1第一个连麦2第二个连麦
     */
    @Override
    public void onLinkMicAccepted(final String uid, final int type) {
        // Posted to the main thread because the push starts on mainVideoView.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                presenter.startLinkMicPush(mainVideoView, uid, type);
            }
        });
    }

    @Override
    public void onLinkMicRequest(final CommonParseModel<UinfoModel> basemodel, final String uid, final int index) {
        // The index is stored before the dialog opens. It is then passed unchanged to accept,
        // block or reject, and it also chooses which close button showCloseButtons reveals.
        linkMicIndex = index;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    new LinkMacDialog().showMacDialog(NewRoomActivity.this, basemodel.data, uid, new LinkMacDialog.setListener() {
                        @Override
                        public void onAccept(String uid) {
                            presenter.acceptVideoLinkMic(uid, index);
                        }

                        @Override
                        public void onProhibit(String uid) {
                            presenter.blockLinkMic(uid, index);
                        }

                        @Override
                        public void onRefuse(String uid) {
                            presenter.rejectLinkMic(uid, index);
                        }
                    });
                }
            });
        }
    }

    /**
     * 主画面播放器开始播放
     */
    @Override
    public void onLivePlayBegin() {
        // Playing proves the room is reachable, so earlier join failures are forgotten. Until the
        // group is joined, sendRoomTip is sent with the avRoomId, the same call that
        // onJoinGroupResult uses to retry.
        joinFailCount = 0;
        if (null != presenter && !isGroupJoined) {
            presenter.sendRoomTip(liveModel.getAvRoomId());
        }
        LogUtil.log("ROOM_LOG------->livePlayBegin----主画面播放器开始播放");
        coverImage.setVisibility(View.GONE);
        updateVideoVisibility();
    }

    @Override
    public void onLiveEnded() {
        hideVideoViews();
        // A new dialog is built each time. Confirming moves to the next room and cancelling leaves
        // the ended room open.
        CustomDialog customDialog1 = new CustomDialog(this);
        customDialog1.setTitleText("直播提示");
        customDialog1.setContent("直播已结束!");
        customDialog1.setListener(new CustomDialog.OnClickListener() {
            @Override
            public void onConfirm() {
                switchToNextRoom();
            }

            @Override
            public void onCancel() {

            }
        });
        customDialog1.showDialog();
    }

    @Override
    public void onLiveInterrupted() {
        // Skipped once finishing, so no dialog is shown over a closing activity. Confirming ends
        // through onMicStateChanged(true), which skips the end-live confirmation.
        if (isFinishing()) return;
        customDialog.setTitleText("直播提示");
        customDialog.setContent("直播意外结束了！请更换一个稳定的网络环境在尝试开播！");
        customDialog.hideCancelButton();
        customDialog.setListener(new CustomDialog.OnClickListener() {
            @Override
            public void onConfirm() {
                onMicStateChanged(true);
            }

            @Override
            public void onCancel() {

            }
        });
        customDialog.showDialog();
    }

    int networkBadCount;

    @Override
    public void onNetworkBad() {
        hideVideoViews();
        // Every second bad-network report opens a dialog and resets the count. Odd reports just
        // replay currentFlvUrl. Example: calls 1, 2, 3 give replay, dialog, replay. In the dialog,
        // retry replays the stream and confirm disconnects and moves on.
        networkBadCount++;
        if (customDialog != null && networkBadCount >= 2) {
            networkBadCount = 0;
            customDialog.setTitleText("提示");
            customDialog.setContent("当前主播的网络状态不佳!");
            customDialog.setRetryStyle();
            customDialog.setListener(new CustomDialog.OnClickListener() {
                @Override
                public void onConfirm() {
                    if (null != chatRoomListener) {
                        chatRoomListener.onDisconnected();
                    }
                    switchToNextRoom();
                }

                @Override
                public void onCancel() {
                    presenter.playMainStream(currentFlvUrl);
                }

            });
            customDialog.showDialog();
        } else {
            presenter.playMainStream(currentFlvUrl);
        }
    }

    /**
     * 换到下一个直播间
     */
    public void switchToNextRoom() {
        // The room is removed by identity. Example: if four rooms remain and currentPageIndex is
        // 3, the index wraps to 0; if it is 1, it becomes 2. With one room or none left, the user
        // is told joining failed and the room is exited.
        roomList.remove(liveModel);
        pagerAdapter.setLives(roomList);
        if (roomList.size() > 1) {
            if (currentPageIndex >= roomList.size() - 1) {
                currentPageIndex = 0;
            } else {
                ++currentPageIndex;
            }
            verticalPager.scrollToPage(currentPageIndex, true);
        } else {
            ToastUtils.show(this, "加入直播间失败，退出直播间！");
            onMicStateChanged(false);
        }
    }

    @Override
    public void onMicStateChanged(boolean isFromAlbum) {
        // The host flow has three outcomes: linked with isFromAlbum set ends at once, linked
        // without it asks first, and not linked exits and finishes. A viewer only calls
        // presenter.exitRoom and does not finish here.
        if (isLive) {
            if (isLinking) {
                if (isFromAlbum) {
                    isLinking = false;
                    chatRoomListener.onConnectedChronometer();
                    presenter.exitRoom();
                } else {
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.setContent("您的观众正在赶来的路上，请问您要结束直播吗？");
                    dialog.setTitleText("退出直播");
                    dialog.setListener(new CustomDialog.OnClickListener() {
                        @Override
                        public void onConfirm() {
                            isLinking = false;
                            chatRoomListener.onConnectedChronometer();
                            presenter.exitRoom();

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.showDialog();
                }
            } else {
                presenter.exitRoom();
                finish();
            }
        } else {
            presenter.exitRoom();
        }
    }

    /**
     * Set by onLiveStarted and cleared when the host confirms the end of the live.
     */
    public boolean isLinking = false;

    @Override
    public void onPause2() {
        // The host stops pushing and a viewer stops the main player before either leaves the room.
        if (isLive) {
            presenter.stopPushing();
        } else {
            presenter.stopMainPlay(false);
        }
        presenter.leaveRoom(isLive);
    }

    @Override
    public void onLiveEnded(final long watchCount, final EndLiveModel liveModel, final Chronometer chronometer) {
        // With no end-of-live data the host just exits. Otherwise the summary fragment receives
        // the model, the chronometer's displayed text as liveTime, and the watch count.
        if (liveModel == null) {
            presenter.exitRoom();
            finish();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                    EndLiveFragment endLiveFragment = new EndLiveFragment();
                    beginTransaction.replace(R.id.fl_end_live_root, endLiveFragment, "EndLiveFragment");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("liveModel", liveModel);
                    bundle.putString("liveTime", chronometer.getText().toString());
                    bundle.putLong("WatchCount", watchCount);
                    endLiveFragment.setArguments(bundle);
                    // commitAllowingStateLoss lets the fragment show even if the activity state
                    // was already saved when the callback arrives.
                    beginTransaction.commitAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public void showToast(final String toast) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLinkMicStarting() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Locks vertical swiping while a link-mic sets up. onLinkMicRefused unlocks it
                // again.
                verticalPager.setScrollable(false);
                Toast.makeText(NewRoomActivity.this, R.string.toast_linkmac_starlink, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLinkMicResponse(final String toast) {
        // Listeners receive the "AcceptOrRefuseLinkMic" event before any toast, and the toast is
        // skipped when the text is empty.
        final EventMessage eventMessage = new EventMessage();
        eventMessage.setMessage("AcceptOrRefuseLinkMic");
        EventBus.getDefault().post(eventMessage);
        if (!TextUtils.isEmpty(toast)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NewRoomActivity.this, toast, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void setMirror(boolean frontCamera) {
        setFrontCamera(frontCamera);
    }

    @Override
    public void onRecordClick() {
    }

    /**
     * 截取直播间画面并弹出分享框
     *
     * @param mVideoCoverView 分享框展示的view
     * @param view            叠加到截图上的view
     */
    @Override
    public void takeScreenshot(final View mVideoCoverView, final View view) {
        // After the frame is captured, the share dialog gets two providers. The bitmap provider
        // overlays the given view onto the frame and saves the result as a photo. The view
        // provider returns mVideoCoverView. The Unit arguments are not used.
        captureFrame(new CameraActivity.CaptureListener() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                ShotRoomDialog shotRoomDialog = new ShotRoomDialog();
                shotRoomDialog.setBitmapProvider(unit -> captureAndSave(bitmap, view, unit));
                shotRoomDialog.setViewProvider(unit -> provideView(mVideoCoverView, unit));
                shotRoomDialog.show(getSupportFragmentManager());
            }

            private Bitmap captureAndSave(Bitmap bitmap, View view, Unit unit) {
                Bitmap b = captureViewBitmap(bitmap, view);
                BitMapUitls.savePhoto(b);
                return b;
            }

            private View provideView(View mVideoCoverView, Unit unit) {
                return mVideoCoverView;
            }
        });
    }

    /**
     * 把view画到截图上
     *
     * @param bitmap 这个被切图的原图
     * @param view   分享的view
     * @return
     */
    private Bitmap captureViewBitmap(Bitmap bitmap, View view) {
        // The view is drawn with a software layer into an ARGB_8888 bitmap of its own size, then
        // switched to a hardware layer. mergeBitmaps then scales that drawing over the frame.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.isHardwareAccelerated();
        Bitmap cacheBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cacheBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(bitmap, view.getWidth(), view.getHeight(), null);
        view.draw(canvas);
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        return mergeBitmaps(bitmap, cacheBitmap);
    }

    private Bitmap mergeBitmaps(Bitmap mainBitmap, Bitmap avatarBitmap) {
        // Returns null when either bitmap is null or recycled, so callers must be ready for a null
        // screenshot.
        if (mainBitmap == null || mainBitmap.isRecycled()) {
            return null;
        } else if (avatarBitmap == null || avatarBitmap.isRecycled()) {
            return null;
        }
        // The frame is copied as a mutable bitmap, so the original stays untouched. The overlay is
        // stretched to the frame's full size. Example: a 720x1280 overlay on a 1080x1920 frame is
        // scaled by 1.5 on each axis.
        Bitmap bitmap = mainBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Rect srcRect = new Rect(0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight());
        Rect dstRect = new Rect(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight());
        canvas.drawBitmap(avatarBitmap, srcRect, dstRect, null);
        return bitmap;
    }

    @Override
    public void onPushUrlReceived(final String url) {
        presenter.startPushing(url);
        // The push URL is kept because onPkRequested and onPkRequest build their accelerate URLs
        // from it.
        streamUrl = url;
    }


    @Override
    public void onBackPressed() {
        onMicStateChanged(false);
    }

    @Override
    public void onBack() {
        onMicStateChanged(false);
    }

    /**
     * Marks the host as linked, so onMicStateChanged asks before ending. liveModel is replaced by
     * the one passed in.
     */
    @Override
    public void onLiveStarted(LiveModel liveModel) {
        isLinking = true;
        showRoomCloseButton();
        this.liveModel = liveModel;
        roomFragment.openChatLink(liveModel);
    }

    @Override
    public void onFrontCameraChanged(boolean isFromUser) {
        setFrontCamera(isFromUser);
    }

    @Override
    public void onSwitchCamera() {
        switchCamera();
    }

    @Override
    public void onBeautyOpen() {
        showBeautyView();
    }

    @Override
    public void onBeautyClose() {
        dismissBeautyView();
    }

    /**
     * 以下集合美颜的代码块儿
     */
    View hideBeautyView;//点击背影取消弹出美颜
    RelativeLayout beautyRootLayout;//美颜的布局最外侧

    /**
     * 显示美颜界面
     **/
    public void showBeautyView() {
        beautyRootLayout.setVisibility(View.VISIBLE);
        refreshBeautyPanel();
    }

    /**
     * 隐藏美颜界面
     **/
    public void dismissBeautyView() {
        beautyRootLayout.setVisibility(View.GONE);
    }

    @Override
    public void openBeautySettings() {
        presenter.startPreview(mainVideoView);
    }

    @Override
    public void closeBeautySettings() {
        presenter.stopPreview();
    }

    /**
     * A request is accepted only if the requester is still in the room; otherwise it is cancelled
     * with a toast. Refuse and block act without that check.
     */
    @Override
    public void onHostLinkMicRequest(LinkMicRequestModel hostLinkMac) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    new LinkMacDialog().showRequestDialog(NewRoomActivity.this, hostLinkMac, new LinkMacDialog.setListener() {
                        @Override
                        public void onAccept(String uid) {
                            // If chatRoomListener is null, accepting falls through to the "user
                            // has left" toast and resets the presenter's handling state.
                            if (presenter != null ) {
                                if (chatRoomListener != null && chatRoomListener.isMuted(uid)) {
                                    presenter.acceptLinkMic(hostLinkMac);
                                } else {
                                    ToastUtils.show(NewRoomActivity.this,"当前用户已退出直播间");
                                    presenter.resetHandling();
                                }
                            }
                        }

                        @Override
                        public void onProhibit(String uid) {
                            if (null != presenter) {
                                presenter.rejectAndBlock(hostLinkMac);
                            }
                        }

                        @Override
                        public void onRefuse(final String uid) {
                            if (presenter != null)
                                presenter.refuseLinkMic(hostLinkMac);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void showLinkMicViews(int index) {
        // Index 1 shows the first slot, 2 the second, and 3 both. Any other value leaves every
        // view as it was.
        if (1 == index) {
            smallVideoView.setVisibility(View.VISIBLE);
            closeLinkMacImage.setVisibility(View.VISIBLE);
        } else if (2 == index) {
            linkMicTwoVideoView.setVisibility(View.VISIBLE);
            closeLinkMacTwoImage.setVisibility(View.VISIBLE);
        } else if (3 == index) {
            smallVideoView.setVisibility(View.VISIBLE);
            closeLinkMacImage.setVisibility(View.VISIBLE);
            linkMicTwoVideoView.setVisibility(View.VISIBLE);
            closeLinkMacTwoImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateLinkMicViews(int index) {
        // Index 2 shows both videos but only the first slot's close button. Other values change
        // nothing.
        if (1 == index) {
            smallVideoView.setVisibility(View.VISIBLE);
            closeLinkMacImage.setVisibility(View.VISIBLE);
            linkMicTwoVideoView.setVisibility(View.GONE);
            closeLinkMacTwoImage.setVisibility(View.GONE);
        } else if (2 == index) {
            smallVideoView.setVisibility(View.VISIBLE);
            closeLinkMacImage.setVisibility(View.VISIBLE);
            linkMicTwoVideoView.setVisibility(View.VISIBLE);
            closeLinkMacTwoImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLinkMicAgreed(final String uid) {
        final EventMessage eventMessage = new EventMessage();
        eventMessage.setMessage("AcceptOrRefuseLinkMic");
        EventBus.getDefault().post(eventMessage);
        new LinkMicDialog().showMessage(this, uid, null);
    }

    @Override
    public void hideLinkMicView(int index) {
        // Every index other than 1, not just 2, hides the second slot.
        if (1 == index) {
            smallVideoView.setVisibility(View.GONE);
            closeLinkMacImage.setVisibility(View.GONE);
        } else {
            linkMicTwoVideoView.setVisibility(View.GONE);
            closeLinkMacTwoImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideFirstLinkMic() {
        smallVideoView.setVisibility(View.GONE);
        closeLinkMacImage.setVisibility(View.GONE);
        if (linkMicTwoVideoView.getVisibility() == View.VISIBLE)
            linkMicTwoVideoView.setVisibility(View.GONE);
    }

    @Override
    public void hideSecondLinkMic() {
        linkMicTwoVideoView.setVisibility(View.GONE);
        closeLinkMacTwoImage.setVisibility(View.GONE);
    }

    @Override
    public void onPkRequested(RequestPKModel request, String uid) {
        // The request carries this host's stream and its accelerated form, so streamUrl must
        // already be set by onPushUrlReceived.
        request.setSteamUrl(streamUrl);
        request.setAccelerateUrl(Utility.getAccelerateUrl(streamUrl));
        presenter.sendPkRequest(request, uid);
    }

    @Override
    public void endPk(String uid, boolean isSure) {
        // The PK fields are reset as in resetPkInfo before the presenter is told, so a later
        // countdown cannot reuse the old room or URL.
        pkMode = "0";
        pkPushUrl = "";
        pkRoomId = "";
        presenter.startPk(uid, isSure);
    }

    @Override
    public void onMessageReceived(String uid) {
        presenter.cancelPkRequest(uid);
    }

    @Override
    public void onPkRequest(final RequestPKModel request) {
        // One response object is filled with this room's host details and reused by every branch.
        // Only its message and the reply code differ: "1" accept, "2" refuse or busy, "3" block.
        final ResponsePKModel response = new ResponsePKModel();
        response.setCover(liveModel.getHost().getAvatar());
        response.setNickname(liveModel.getHost().getUsername());
        response.setRid(liveModel.getRid());
        response.setUid(UserInfoManager.INSTANCE.getUserIdtoString());
        response.setType(request.getType());
        response.setAccelerateUrl(Utility.getAccelerateUrl(streamUrl));
        pkDialog = new PKDialog();
        pkDialog.setUid(request.getUid());

        // The busy checks run in order: an ongoing PK, then a dialog already open, then active
        // link-mic users. Only a host with none of these sees the request dialog.
        if (App.isCurrentStatePK) {
            response.setMessage("当前主播正在忙碌中，请稍后再试");
            presenter.requestPkStart(request, response, request.getUid(), "2", 2);
        } else {
            if (pkDialogs.size() >= 1) {
                response.setMessage("当前主播正在忙碌中，请稍后再试");
                presenter.requestPkStart(request, response, request.getUid(), "2", 1);
            } else {
                if (!presenter.hasLinkMicUsers()) {
                    pkDialogs.add(pkDialog);
                    pkDialog.showRequest(this, request, new PKDialog.setListener() {
                        @Override
                        public void onAccept(String uid) {
                            removePkDialog(uid);
                            response.setMessage("主播接受了你的pk请求");
                            presenter.startPkPush(request, response, uid, "1");
                        }

                        @Override
                        public void onRefuse(String uid) {
                            removePkDialog(uid);
                            response.setMessage("主播拒绝了你的pk请求");
                            presenter.startPkPush(request, response, uid, "2");
                        }

                        @Override
                        public void onBlock(final String uid) {
                            // The block confirmation dialog is built once and reused. Confirming
                            // sends code "3", closes the request, and saves the uid to the
                            // preference list that initData reads back.
                            if (pkToastDialog == null) {
                                pkToastDialog = new PkViewToastDialog(NewRoomActivity.this);
                            }
                            pkToastDialog.setContent("是否不再接受此人请求？");
                            pkToastDialog.setListener(new PkViewToastDialog.OnClickListener() {
                                @Override
                                public void onConfirm() {
                                    response.setMessage("主播拒绝了你的pk请求");
                                    presenter.startPkPush(request, response, uid, "3");
                                    removePkDialog(uid);
                                    // Duplicate uids are skipped, so the stored JSON list holds
                                    // each blocked uid once.
                                    if (pkRejectedUids != null && !pkRejectedUids.contains(uid)) {
                                        pkRejectedUids.add(uid);
                                        String allUids = JsonUtil.getInstance().toJson(pkRejectedUids);
                                        SharedPreferencesTool.putValue(NewRoomActivity.this, "pkrequest", UserInfoManager.INSTANCE.getUserIdtoString(), allUids);
                                    }
                                    pkDialog.closeDialog();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            pkToastDialog.showDialog();
                        }
                    });
                } else {
                    ToastUtils.show(NewRoomActivity.this, "连麦时不允许PK");
                    response.setMessage("当前主播正在忙碌中，请稍后再试");
                    presenter.startPkPush(request, response, request.getUid(), "2");
                }
            }
        }
    }

    @Override
    public void setPkLayout(boolean isScreenFull) {
        // Full screen hides the PK view and lets the main video fill the layout. Split mode puts
        // the two halves side by side below a 145 dp top margin. Example: on a 1080 px wide
        // screen, each half is 540 px wide and 810 px tall (3/4 of the width), and the PK half
        // starts at x = 540.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isScreenFull) {
            pkVideoLayout.setVisibility(View.GONE);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bigVideoLayout.setLayoutParams(params);
        } else {
            pkVideoLayout.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.leftMargin = ScreenUtils.getScreenWidth((Context) NewRoomActivity.this) / 2;
            params2.width = ScreenUtils.getScreenWidth((Context) NewRoomActivity.this) / 2;
            params2.height = ScreenUtils.getScreenWidth((Context) NewRoomActivity.this) * 3 / 4;
            params2.topMargin = ScreenUtils.dp2px(NewRoomActivity.this, 145.0F);
            pkVideoLayout.setLayoutParams(params2);

            params.width = ScreenUtils.getScreenWidth((Context) NewRoomActivity.this) / 2;
            params.height = ScreenUtils.getScreenWidth((Context) NewRoomActivity.this) * 3 / 4;
            params.topMargin = ScreenUtils.dp2px(NewRoomActivity.this, 145.0F);
            bigVideoLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onPkResponse(ResponsePKModel response, boolean isAccept, String uid) {
        if (null != roomFragment) {
            roomFragment.setChatLinkState(isAccept);
        }
        // Responses about the current user are ignored. For anyone else the reply type is set, the
        // response is posted as a sticky event, and the user sees a refusal in a dialog or an
        // acceptance as a toast.
        if (!UserInfoManager.INSTANCE.getUserIdtoString().equals(uid)) {
            if (!isAccept) {
                response.setRespType("refuse");
            } else {
                response.setRespType("accept");
            }
            EventBus.getDefault().postSticky(response);
            if (!isAccept) {
                new PKDialog().showMessage(this, response.getMessage(), null);
            } else {
                ToastUtils.show(this, response.getMessage());
            }
        }
    }

    @Override
    public void onPkCanceled(String uid) {
        // Acts only when the cancelled uid belongs to the dialog currently shown. Other
        // cancellations are ignored.
        if (null != pkDialog && pkDialog.getUid().equals(uid)) {
            removePkDialog(uid);
            pkDialog.closeDialog();
            ToastUtils.show(this, "对方取消了pk");
        }
    }


    @Override
    public void onPkStart(String roomId, String pushUrl, String mode) {
        // The PK target is stored here and used only when the countdown animation finishes, so the
        // PK itself starts after the countdown.
        pkRoomId = roomId;
        pkPushUrl = pushUrl;
        pkMode = mode;
        pkStartAnimView.setVisibility(View.VISIBLE);
        setPkFragmentState(false);
        playPkCountdown();
    }

    private void playPkCountdown() {
        SVGAPlayUtil.getInstance().playWithCallback(NewRoomActivity.this, pkStartAnimView, "pk_start_count_time.svga", new SVGACallback() {
            @Override
            public void onStep(int i, double v) {

            }

            @Override
            public void onFinished() {
                // 倒计时动画结束后开始PK
                pkStartAnimView.stopAnimation(true);
                pkStartAnimView.setVisibility(View.GONE);
                setPkFragmentState(true);
                if (null != presenter)
                    presenter.startPkWithUrl(pkRoomId, pkPushUrl, pkMode);
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRepeat() {

            }
        });
    }

    private void setPkFragmentState(boolean isPkState) {
        if (null != roomFragment) {
            roomFragment.setChatLinkVisible(isPkState);
        }
    }

    @Override
    public void onPkStateChanged(boolean isAccept) {
        if (null != roomFragment) {
            roomFragment.setChatLinkState(isAccept);
        }
    }

    @Override
    public void resetPkInfo() {
        pkMode = "0";
        pkPushUrl = "";
        pkRoomId = "";
    }

    @Override
    public void onPkResult(boolean isAccept, String uid) {
        if (null != roomFragment) {
            roomFragment.updateChatLink(isAccept, uid);
        }
    }

    @Override
    public void onPkFailed(String uid, String message) {
        if (null != roomFragment) {
            roomFragment.setChatLinkState(false);
        }
        new PKDialog().showMessage(this, message, null);
    }

    private void removePkDialog(String uid) {
        // Compares the given uid against each stored dialog's uid, so the uid passed in must be
        // non-null.
        for (int i = 0; i < pkDialogs.size(); i++) {
            if (uid.equals(pkDialogs.get(i).getUid())) {
                pkDialogs.remove(pkDialogs.get(i));
            }
        }
    }

    @Override
    public void onSystemMessage(String censor) {
        if (null != chatRoomListener) {
            chatRoomListener.onGroupQuit(censor);
        }
    }

    @Override
    public void onLinkMicListChanged(ArrayList<LinkMicModel> liveRooms) {
    }

    @Override
    public void onRoomReset() {

    }

    private void updateVideoVisibility() {
        // INVISIBLE keeps the hidden view's space in the layout. The host shows the camera layout
        // and a viewer shows the player view.
        if (isLive) {
            bigVideoLayout.setVisibility(View.VISIBLE);
            mainVideoView.setVisibility(View.INVISIBLE);
        } else {
            mainVideoView.setVisibility(View.VISIBLE);
            bigVideoLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void hideVideoViews() {
        mainVideoView.setVisibility(View.INVISIBLE);
        bigVideoLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMainPlayStart() {
        // The cover stays up from the start of playback until onLivePlayBegin or a successful
        // group join hides it.
        coverImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLinkMicPushStart() {
        showCloseButtons();
    }

    @Override
    public void onLinkMicPushStop() {
        hideCloseButtons();
    }

    @Override
    public void onLinkMicPlayError() {
        showToast(getString(R.string.toast_linkend_stream_stop));
    }

    public void refreshRoomState(int index) {
        // The index is not used. Any call leaves the room in the current mode.
        presenter.leaveRoom(isLive);
    }

    @Override
    public void onStatusChanged(int status) {
        presenter.startLinkMic(status);
    }

    @Override
    public void onLiveInfoLoaded(LiveModel liveModel) {
        int index = -1;
        // Example: rooms [A, B, C], currentPageIndex 2, new room D not in the list. index becomes
        // 3, which equals the size, so D goes in at 3. With currentPageIndex 0, index 1 is not the
        // size, so D is appended at 3 instead. Either way the pager then scrolls to D.
        for (int i = 0; i < roomList.size(); i++) {
            if (roomList.get(i).getAvRoomId().equals(liveModel.getAvRoomId())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            index = currentPageIndex + 1;
            if (roomList.size() == index) {
                roomList.add(index, liveModel);
            } else {
                index = roomList.size();
                roomList.add(liveModel);
            }
            pagerAdapter.setLives(roomList);
        }
        currentPageIndex = index;
        verticalPager.scrollToPage(currentPageIndex, true);
    }

    @Override
    public void showRoomCloseButton() {
        roomFragment.showCloseButton();
    }

    @Override
    public void hideRoomCloseButton() {
        roomFragment.hideCloseButton();
    }

    @Override
    public TCChatRoomMgr getChatRoomMgr() {
        return chatRoomMgr;
    }

    @Override
    public boolean isPkEnabled() {
        return isLive;
    }

    @Override
    public boolean isLinkMicEnabled() {
        return presenter.isLinkMicing();
    }

    @Override
    public void onError2(int code, String descr) {
        // Code 0 reveals the room UI and sends the fragment to watch chatAvRoomId. Any other code
        // only shows a toast.
        if (code == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    roomRootLayout.setVisibility(View.VISIBLE);
                    if (roomFragment != null)
                        roomFragment.forwardToWatch(chatAvRoomId);
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(NewRoomActivity.this, "创建房间失败，请重新关闭应用后重试");
                }
            });
        }
    }

    @Override
    public void onJoinGroupResult(int code, String desc, String groupId) {
        if (code == 0) {
            coverImage.setVisibility(View.GONE);
            LogUtil.log("ROOM_LOG------->onJoinGroupCallback----加入群组成功");
            // The UI is revealed only when the joined group is the current room's chat id with the
            // IM prefix. A success for a different group just hides the cover.
            if (TCUtils.addImPrefix(liveModel.getChatRoomId()).equals(groupId)) {
                roomRootLayout.setVisibility(View.VISIBLE);
                roomFragment.joinRoom(liveModel, fragmentData);
                joinFailCount = 0;
                isGroupJoined = true;
            }
        } else {
            LogUtil.log("ROOM_LOG------->onJoinGroupCallback----加入群组失败");
            // Failures count only when the group id equals the current room's avRoomId,
            // unprefixed.
            if (liveModel.getAvRoomId().equals(groupId)) {
                joinFailCount++;
                if (joinFailCount < 2) {
                    //失败的话先继续加入群聊
                    presenter.sendRoomTip(liveModel.getAvRoomId());
                } else {
                    //加入失败直接切换换房间
                    switchToNextRoom();
                }
            }
        }
    }

    @Override
    public void onMessageSent(int code, TIMMessage msg) {
        if (null != msg) {
            if (code == 0) {
                // Only the first element's type is checked, to choose the log text. Nothing is
                // resent.
                if (msg.getElement(0).getType() == TIMElemType.Text) {
                    DebugLogs.debug("onSendTextMsgsuccess:" + msg);
                } else {
                    DebugLogs.debug("onSendMsgSuccess:");
                }
            } else {
                DebugLogs.debug("onSendMsgfail:" + code + " msg:" + msg.getMsgId());
            }
        }
    }

    @Override
    public void onCustomMessage(int messageType, String identify, TIMUserProfile mUserProfile, String msg) {
        // Each chat-room callback below is forwarded to the fragment's listener when one is set,
        // and dropped otherwise.
        if (chatRoomListener != null)
            chatRoomListener.onMemberEnter(messageType, identify, mUserProfile, msg);
    }

    @Override
    public void onGroupCustomInfo(String identify) {
        if (chatRoomListener != null) {
            chatRoomListener.onGroupJoined(identify);
        }
    }

    @Override
    public void onGroupDissolved(String identify) {
        if (chatRoomListener != null) {
            chatRoomListener.onUserLeft(identify);
        }
    }

    @Override
    public void onCameraSwitchRequested() {
        switchCamera();
    }

    @Override
    public void showBeautySettings() {
        // Saved beauty parameters are loaded before the panel opens, so its controls show the
        // current values.
        loadBeautyParams();
        showBeautyView();
    }

    @Override
    public void hideBeautySettings() {
        dismissBeautyView();
    }

    @Override
    public void onResume2() {
        // Returning to the room brings back any link-mic close button that showCloseButtons
        // allows. onStart2 hides both buttons.
        showCloseButtons();
    }

    @Override
    public void onStart2() {
        hideCloseButtons();
    }
}
