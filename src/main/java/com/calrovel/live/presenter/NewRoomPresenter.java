/*
 * Coordinates a live room's streams and their signalling: one main pusher and player, camera
 * pushers and players for up to two link-mic seats, and a player for a PK opponent. IM events from
 * three managers become NewChatRoomView callbacks. The activity must call initMainPlayer,
 * initLinkMic1, initLinkMic2 and initPkPlayer before any method that uses those players. Hosts
 * take requests through onLinkMicRequest, a dialog and acceptLinkMic, which seats partners in
 * linkMicList. Viewers ask through startLinkMic, then in onLinkMicAnswer switch the main player to
 * the host's accelerated stream until restoreMainPlay. PK state in isPking, pkId and pkEndTime is
 * driven by the PK callbacks, requestPkStart, startPkWithUrl and startPk.
 */
package com.calrovel.live.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quararen.logger.LogUtil;
import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.effects.utils.Contro;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.activity.mgr.TCLinkMicMgr;
import com.calrovel.live.activity.mgr.TCMultiLinkMicMgr;
import com.calrovel.live.activity.mgr.TCPKMgr;
import com.calrovel.live.activity.mgr.TCPKMgrListener;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.galmeto.base.bean.PushUrlModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.model.linkmic.LinkMicModel;
import com.calrovel.live.model.linkmic.LinkMicRequestModel;
import com.calrovel.live.model.linkmic.LinkMicResponseModel;
import com.calrovel.live.model.linkmic.LinkMicThreeModel;
import com.calrovel.live.model.pk.RequestPKModel;
import com.calrovel.live.model.pk.ResponsePKModel;
import com.calrovel.live.room.dialog.PartnerStatusTipsDialog;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.TCUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.TCVideoView;
import com.calrovel.live.viewfeatures.NewChatRoomView;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.galmeto.im.TCConstants;
import com.tencent.imsdk.TIMMessage;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the callbacks of TCLinkMicMgr, TCMultiLinkMicMgr and TCPKMgr. Both those callbacks and
 * the player and pusher listeners below write the same flags, so a flag such as isLinkMicing or
 * hasLinkMicUsers can change from either path.
 */
public class NewRoomPresenter implements TCLinkMicMgr.TCLinkMicListener, TCMultiLinkMicMgr.TCMultiLinkMicListener, TCPKMgrListener {
    /**
     * Viewer-side gate. requestLinkMic and action 1 in onLinkMicResponse set it; playLinkMicStream
     * does nothing while it is false. Rejecting, blocking, action 2 and a failed applyForLinkMic
     * clear it.
     */
    private boolean linkMicRequesting = false;
    private String playUrl;
    private int micStatus = 0;
    /**
     * Push target returned by requestPushUrl. startLinkMicPreview pushes to it, so it is null
     * until a push URL request has succeeded.
     */
    private String linkMicPushUrl;
    /**
     * Uid of the incoming request being handled, compared against rejectedUids in
     * onLinkMicRequest.
     */
    private String requestUid = "";
    /**
     * Scratch result of the blocked-uid scan in onLinkMicRequest; reset to false at the start of
     * each request.
     */
    boolean rejected;
    /**
     * Uids that onLinkMicRequest refuses straight away for as long as this presenter lives.
     * blockLinkMic and rejectAndBlock append to it without checking for duplicates.
     */
    private ArrayList<String> rejectedUids = new ArrayList<>();
    /**
     * Host-side list of connected partners. acceptLinkMic adds only while it holds fewer than two,
     * giving each entry seat number 1 or 2, and every change is published as the "linkmiclist"
     * group notification.
     */
    private ArrayList<LinkMicModel> linkMicList = new ArrayList<>();
    private TXLivePusher mainPusher;
    private TXLivePlayer mainPlayer;

    /**
     * Seat-one objects also carry this user's own camera push as a viewer; seat-two objects are
     * created only by initLinkMic2.
     */
    private TXLivePusher linkMicPusher1, linkMicPusher2;

    private TXLivePlayer linkMicPlayer1, linkMicPlayer2;

    private TCVideoView linkMicView1, linkMicView2;

    /**
     * Main push URL saved by startPushing. acceptLinkMic sends it, and its accelerated form, to
     * each accepted partner.
     */
    private String streamUrl;

    /**
     * Mic type chosen by requestLinkMic or startLinkMic. It is forwarded as micType to the view
     * and as micStatus to requestLinkMicPushUrl.
     */
    private int linkMicMode = 0;

    /**
     * Last non-empty URL passed to playMainStream; restoreMainPlay restarts the main player on it
     * after link mic ends.
     */
    private String mainPlayUrl;

    /**
     * On the host, hasLinkMicUsers() recomputes this from linkMicList. On a viewer,
     * playAcceleratedStream, onLinkMicClosed and restoreMainPlay write it directly, and exitRoom
     * reads the field without recomputing it.
     */
    private boolean hasLinkMicUsers = false;//是否已有连麦用户

    /**
     * Set by startPkWithUrl and cleared by resetPk. sendPkRequest refuses while it is true, and
     * stopAllLinkMic uses it to decide whether to end a PK first.
     */
    private boolean isPking = false;

    private boolean waitingResponse = false;

    /**
     * One dialog instance is created lazily and reused for both partner notices and warnings.
     */
    private PartnerStatusTipsDialog partnerTipsDialog;

    private NewRoomActivity activity;
    private TCLinkMicMgr linkMicMgr;
    private TCMultiLinkMicMgr multiLinkMicMgr;
    private NewChatRoomView chatRoomView;
    private HttpAction httpAction;
    private TCChatRoomMgr chatRoomMgr;
    //是否在连麦中
    private boolean isLinkMicing = false;
    /**
     * Entries are only removed, by removeBlockedUid.
     */
    private List<String> blockedUids = new ArrayList<>();
    /**
     * Host-side lock so that only one incoming request is shown at a time. onLinkMicRequest sets
     * it; acceptLinkMic, refuseLinkMic, rejectAndBlock and resetHandling clear it, as does a
     * request from a blocked uid.
     */
    private boolean handlingRequest = false;

    /**
     * Registers this presenter as listener on the instances returned by the managers' getInstance
     * calls and creates the listener objects that the init methods attach. It also creates the
     * thread pool that startPk uses to fetch network time.
     */
    public NewRoomPresenter(NewRoomActivity activity, NewChatRoomView chatRoomView, HttpAction httpAction, TCChatRoomMgr chatRoomMgr) {
        this.activity = activity;
        this.chatRoomView = chatRoomView;
        this.httpAction = httpAction;
        linkMicMgr = TCLinkMicMgr.getInstance();
        linkMicMgr.setListener(this);
        multiLinkMicMgr = TCMultiLinkMicMgr.getInstance();
        multiLinkMicMgr.setListener(this);
        this.chatRoomMgr = chatRoomMgr;
        mainPlayListener = new MainPlayListener();
        linkMicPlayListener1 = new LinkMicPlayListener();
        linkMicPlayListener2 = new LinkMicPlayListener();
        executor = Executors.newCachedThreadPool();
        pkMgr = TCPKMgr.getInstance();
        pkMgr.setListener(this);
    }

    TXCloudVideoView localPreviewView;//预览视图

    /**
     * Keeps the preview view and then configures the main pusher; with pushRestart false this
     * builds a fresh push configuration.
     */
    public void setPreviewView(TXCloudVideoView previewView, boolean pushRestart) {
        localPreviewView = previewView;
        configurePusher(pushRestart);
    }

    /**
     * Has two modes. With false it makes sure mainPusher exists, attaches LivePushListener, builds
     * a new pushConfig with a pause image and installs frame callbacks on the Contro instance.
     * With true it changes nothing unless the pusher is already pushing; then it raises quality
     * and fixes the bitrate at 800 with echo cancellation on. startPkWithUrl calls the true mode
     * and resetPk calls the false one to return to normal settings.
     */
    public void configurePusher(boolean pushRestart) {
        if (!pushRestart) {
            if (mainPusher == null) {
                mainPusher = new TXLivePusher(activity);
            }
            mainPusher.setPushListener(new LivePushListener());
            mainPusher.setVideoQuality(2, false, false);
            mainPusher.setMirror(true);
            pushConfig = new TXLivePushConfig();
            pushConfig.enableScreenCaptureAutoRotate(false);
            pushConfig.setCustomModeType(2);
            pushConfig.enableAEC(false);
            // Frames produced by the Contro pipeline, either a texture or a raw byte buffer, reach
            // mainPusher only while isPushing is true. Frames that arrive before startPushing or
            // after stopPushing are dropped.
            Contro.getInstance().setPushListener(new Contro.IPush() {
                @Override
                public void pushTexture(int textureId, int width, int height) {
                    if (mainPusher != null && isPushing) {
                        int ret = mainPusher.sendCustomVideoTexture(textureId, width, height);
                        LogUtil.debug("sendCustomVideoData--》" + ret + "===" + width + "===" + height);
                    }
                }

                @Override
                public void pushData(byte[] data, int width, int height) {
                    if (mainPusher != null && isPushing) {
                        int ret = mainPusher.sendCustomVideoData(data, 5, width, height);
                        LogUtil.debug("sendCustomVideoData--》" + ret + "===" + width + "===" + height);
                    }
                }

            });
            // The decoded drawable becomes the pause image that the pusher sends while paused, for
            // example after pausePlay calls pausePusher.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.star_go_out, options);
            pushConfig.setPauseImg(bitmap);
            pushConfig.setPauseFlag(3);
            mainPusher.setConfig(pushConfig);
        } else {
            // Adjusts the configuration the pusher already holds rather than building a new one,
            // so the settings made by the false mode stay in place.
            if (mainPusher != null && mainPusher.isPushing()) {
                mainPusher.setVideoQuality(4, true, true);
                TXLivePushConfig config = mainPusher.getConfig();
                config.setCustomModeType(2);
                config.setAutoAdjustBitrate(false);
                config.enableAEC(true);
                config.setVideoBitrate(800);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.star_go_out, options);
                pushConfig.setPauseImg(bitmap);
                pushConfig.setPauseFlag(3);
                mainPusher.setConfig(config);
            }
        }
    }

    /**
     * Created only by the non-restart branch of configurePusher, which also installs it on
     * mainPusher.
     */
    TXLivePushConfig pushConfig;

    /**
     * Written by startPushing and stopPushing and read on the frame callback threads to decide
     * whether to forward frames.
     */
    boolean isPushing;

    //开启推流
    public void startPushing(String streamUrl) {
        // The URL is kept even when mainPusher is null. The flag is set before startPusher so that
        // frames arriving as soon as pushing starts are forwarded.
        this.streamUrl = streamUrl;
        if (mainPusher != null) {
            isPushing = true;
            mainPusher.startPusher(streamUrl);
        }
    }

    /**
     * Reuses an existing player and only rebinds its view. The cache time adapts between one and
     * five seconds, and mainPlayListener must already exist, as the constructor ensures.
     */
    public void initMainPlayer(TXCloudVideoView videoView) {
        if (mainPlayer == null) {
            mainPlayer = new TXLivePlayer(activity);
        }
        mainPlayer.setPlayerView(videoView);
        mainPlayer.setRenderRotation(0);
        mainPlayer.setRenderMode(0);
        mainPlayer.setPlayListener(mainPlayListener);
        TXLivePlayConfig playConfig = new TXLivePlayConfig();
        playConfig.setAutoAdjustCacheTime(true);
        playConfig.setMinAutoAdjustCacheTime(1);
        playConfig.setMaxAutoAdjustCacheTime(5);
        mainPlayer.setConfig(playConfig);
    }

    TXLivePushConfig linkMicPushConfig, linkMicPushConfig2;//连麦推流配置

    /**
     * Creates a new pusher and player on every call; startLinkMicPreview relies on this to get
     * freshly configured objects for each answer. The link-mic push runs at 48000 Hz with echo
     * cancellation and an adaptive bitrate of 100 to 300. The player cache is pinned to one second
     * by equal minimum and maximum, and decoding is done in software.
     */
    public void initLinkMic1(TCVideoView videoView) {
        linkMicView1 = videoView;
        linkMicPusher1 = new TXLivePusher(activity);
        linkMicPushConfig = new TXLivePushConfig();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.star_go_out, options);
        linkMicPushConfig.setPauseImg(bitmap);
        linkMicPushConfig.setPauseImg(30, 5);
        linkMicPushConfig.setPauseFlag(3);
        linkMicPushConfig.enableAEC(true);
        linkMicPushConfig.setHardwareAcceleration(1);
        linkMicPushConfig.setAudioSampleRate(48000);
        linkMicPushConfig.setVideoResolution(6);
        linkMicPushConfig.setMinVideoBitrate(100);
        linkMicPushConfig.setMaxVideoBitrate(300);
        linkMicPushConfig.setAutoAdjustBitrate(true);
        linkMicPusher1.setBeautyFilter(5, 3, 2, 0);
        linkMicPusher1.setPushListener(new LinkMicPushListener());
        linkMicPusher1.setConfig(linkMicPushConfig);
        linkMicPusher1.setMicVolume(2.0f);
        linkMicPlayer1 = new TXLivePlayer(activity);
        TXLivePlayConfig playConfig = new TXLivePlayConfig();
        playConfig.setAutoAdjustCacheTime(true);
        playConfig.setMinAutoAdjustCacheTime(1.0f);
        playConfig.setMaxAutoAdjustCacheTime(1.0f);
        playConfig.enableAEC(true);
        linkMicPlayer1.setConfig(playConfig);
        linkMicPlayer1.setPlayListener(linkMicPlayListener1);
        linkMicPlayer1.enableHardwareDecode(false);
        linkMicPlayer1.setPlayerView(videoView);
        DebugLogs.debug("----initLinkMic--success->" + linkMicPlayer1);
    }

    /**
     * Same setup as initLinkMic1 for the second seat, except that the beauty levels are computed
     * by TCUtils.scaleValue. Player two serves the host's seat 2 and a viewer's second partner.
     */
    public void initLinkMic2(TCVideoView videoView) {
        linkMicView2 = videoView;
        linkMicPusher2 = new TXLivePusher(activity);
        linkMicPushConfig2 = new TXLivePushConfig();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.star_go_out, options);
        linkMicPushConfig2.setPauseImg(bitmap);
        linkMicPushConfig2.setPauseImg(30, 5);
        linkMicPushConfig2.setPauseFlag(3);
        linkMicPushConfig2.enableAEC(true);
        linkMicPushConfig2.setHardwareAcceleration(1);
        linkMicPushConfig2.setAudioSampleRate(48000);
        linkMicPushConfig2.setVideoResolution(6);
        linkMicPushConfig2.setMinVideoBitrate(100);
        linkMicPushConfig2.setMaxVideoBitrate(300);
        linkMicPushConfig2.setAutoAdjustBitrate(true);
        linkMicPusher2.setBeautyFilter(0, TCUtils.scaleValue(9, 100, 50), TCUtils.scaleValue(3, 100, 0), 0);
        linkMicPusher2.setPushListener(new LinkMicPushListener());
        linkMicPusher2.setConfig(linkMicPushConfig2);
        linkMicPusher2.setMicVolume(2.0f);
        linkMicPlayer2 = new TXLivePlayer(activity);
        TXLivePlayConfig playConfig2 = new TXLivePlayConfig();
        playConfig2.setAutoAdjustCacheTime(true);
        playConfig2.setMinAutoAdjustCacheTime(1.0f);
        playConfig2.setMaxAutoAdjustCacheTime(1.0f);
        playConfig2.enableAEC(true);
        linkMicPlayer2.setConfig(playConfig2);
        linkMicPlayer2.setPlayListener(linkMicPlayListener2);
        linkMicPlayer2.enableHardwareDecode(false);
        linkMicPlayer2.setPlayerView(videoView);
        DebugLogs.debug("----initLinkMic--success->" + linkMicPlayer2);
    }

    /**
     * Recomputes the field from linkMicList as a side effect. With one partner it returns true, so
     * onLinkMicRequest refuses any further request with the limit message.
     */
    public boolean hasLinkMicUsers() {
        hasLinkMicUsers = linkMicList.size() >= 1 ? true : false;
        return hasLinkMicUsers;
    }

    /**
     * Read by the activity; the play callbacks, stopLinkMic and restoreMainPlay all change it.
     */
    public boolean isLinkMicing() {
        return isLinkMicing;
    }

    /**
     * 主播端，播放主流
     */
    public void playMainStream(String mainPlayUrl) {
        // A null or empty URL is ignored and the previous URL is kept. The player is stopped
        // before restarting, and mainPlayListener is reattached because the accelerated and
        // restore paths swap listeners. initMainPlayer must have run, since mainPlayer is used
        // unguarded.
        if (!TextUtils.isEmpty(mainPlayUrl)) {
            this.mainPlayUrl = mainPlayUrl;
            chatRoomView.onMainPlayStart();
            mainPlayer.stopPlay(true);
            mainPlayer.setPlayListener(mainPlayListener);
            mainPlayer.startPlay(mainPlayUrl, 1);
        }
    }

    /**
     * Runs on the UI thread. The listener is removed before stopping, so MainPlayListener gets no
     * further events from this player; isPause is passed through to stopPlay.
     */
    public void stopMainPlay(final boolean isPause) {
        if (mainPlayer != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainPlayer.setPlayListener(null);
                    mainPlayer.stopPlay(isPause);
                }
            });

        }
    }

    /**
     * Clears isPushing first so the Contro callbacks stop forwarding frames before the pusher
     * stops, and detaches the listener so no disconnect event reaches the view afterwards.
     */
    public void stopPushing() {
        if (mainPusher != null) {
            isPushing = false;
            mainPusher.stopCameraPreview(false);
            mainPusher.stopScreenCapture();
            mainPusher.setPushListener(null);
            mainPusher.stopPusher();
        }

    }

    /**
     * 连麦推流
     */
    public void startLinkMicPush(TXCloudVideoView videoView, String pushUrl, int micIndex) {
        // Uses the seat-one pusher whatever micIndex is. The configuration is reapplied after
        // pure-audio mode is switched off so that the camera video is included in the push.
        if (linkMicPusher1 != null) {
            videoView.setVisibility(View.VISIBLE);
            linkMicPusher1.setMirror(true);
            linkMicPushConfig.enablePureAudioPush(false);
            linkMicPusher1.setVideoQuality(5, false, false);
            linkMicPusher1.startCameraPreview(videoView);
            linkMicPusher1.setConfig(linkMicPushConfig);
            linkMicPusher1.startPusher(pushUrl);
            chatRoomView.onLinkMicPushStart();
        }
    }

    /**
     * Stops seat-one playback on the UI thread; micIndex is only passed to onLinkMicClosed so the
     * view knows which container to close.
     */
    public void stopLinkMicPlay(final int micIndex) {
        if (linkMicPlayer1 != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    linkMicPlayer1.stopPlay(true);
                    linkMicPlayer1.setPlayListener(null);
                    chatRoomView.onLinkMicClosed(micIndex);
                }
            });
        }
    }

    /**
     * 连麦拉流
     *
     * @param playUrl          播放地址
     * @param linkMicPlayView1 micIndex 为 0 时的展示容器
     * @param micIndex         连麦麦位，用于区分是哪一路流
     * @param linkMicPlayView2 其它麦位的展示容器
     */
    public void playLinkMicStream(final String playUrl, final TXCloudVideoView linkMicPlayView1, final int micIndex, final TXCloudVideoView linkMicPlayView2) {
        // Does nothing unless linkMicRequesting is true. A micIndex of 0 renders into the first
        // view and any other value into the second, and both cases use player one.
        if (linkMicPlayer1 != null && linkMicRequesting) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (micIndex == 0) {
                        linkMicPlayer1.setPlayerView(linkMicPlayView1);
                    } else {
                        linkMicPlayer1.setPlayerView(linkMicPlayView2);
                    }
                    linkMicPlayer1.setPlayListener(linkMicPlayListener1);
                    linkMicPlayer1.startPlay(playUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
                }
            });
        }

    }

    /**
     * 停止连麦推流
     */
    public void stopLinkMicPush(int micIndex) {
        // Stops the camera preview and push of seat one whatever micIndex is, then tells the view.
        if (linkMicPusher1 != null) {
            linkMicPusher1.stopCameraPreview(true);
            linkMicPusher1.stopPusher();
            chatRoomView.onLinkMicPushStop();
        }
    }

    /**
     * 拉取连麦播放
     */
    public void requestLinkMicPlayUrl(String service, String userId, String sid, String type, final int micType) {
        // Viewer side. On a success code, and only while the activity is still open, it stores the
        // URL in playUrl, which LinkMicPushListener later sends to the host, and hands it to the
        // view. Failure codes end silently.
        httpAction.getLinkMicPlayUrl(service, userId, sid, type, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CommonParseModel<PushUrlModel> pushUrlModel = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<PushUrlModel>>() {
                }.getType());
                if (pushUrlModel != null && HttpAction.isSuccess(pushUrlModel.code)) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    playUrl = pushUrlModel.data.playUrl;
                    chatRoomView.playLinkMicStream(playUrl, micType);
                }
            }
        });
    }

    /**
     * 主播获取连麦用户的播放地址
     */
    public void requestLinkMicPushUrl(String service, String userId, final String sid, String type, String timeout, final int micStatus) {
        // Host side. On success it stores the partner's play URL and gives it to the view with
        // micStatus. When micStatus is 1 it also sends room notice 277 with the partner uid;
        // JSONObject.quote escapes it, so sid abc becomes {"suid": "abc"}.
        httpAction.getPartnerPlayUrl(service, userId, sid, type, timeout, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CommonParseModel<PushUrlModel> pushUrlModel = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<PushUrlModel>>() {
                }.getType());
                if (pushUrlModel != null && HttpAction.isSuccess(pushUrlModel.code)) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    playUrl = pushUrlModel.data.playUrl;
                    chatRoomView.updateLinkMicStream(pushUrlModel.data.playUrl, micStatus);
                    if (micStatus == 1) {
                        chatRoomMgr.sendUserNotice(277, "{\"suid\": " + JSONObject.quote(sid) + "}", UserInfoManager.INSTANCE.getUserInfo());
                    }
                }
            }
        });
    }

    /**
     * 向后台请求链接地址
     */
    public void applyForLinkMic(final String service, String userId, final String sid, final String type, int status) {
        // Called once the host has agreed. On a success code it pauses the main stream, fetches
        // this user's own play URL and tells the view with the push URL, which is null when data
        // is absent. On a failure code it clears linkMicRequesting so later playLinkMicStream
        // calls stay idle.
        httpAction.getLinkMicPushUrl(service, userId, sid, type, status, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CommonParseModel<PushUrlModel> pushUrlModel = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<PushUrlModel>>() {
                }.getType());
                if (pushUrlModel != null) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    boolean resultCode = HttpAction.isSuccess(pushUrlModel.code);
                    String pushUrl = pushUrlModel.data != null ? pushUrlModel.data.pushUrl : null;
                    if (resultCode) {
                        stopMainPlay(true);
                        requestLinkMicPlayUrl(AppConfig.LINK_MIC_PLAY_SERVICE, activity.liveModel.getHost().getUid(), UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), linkMicMode);
                        chatRoomView.onLinkMicAccepted(pushUrl, linkMicMode);
                    } else {
                        linkMicRequesting = false;
                        DebugLogs.info("拉取连麦推流地址失败");
                    }
                }
            }
        });
    }

    /**
     * Delegates to onStop.
     */
    public void onStart() {
        onStop();
    }

    private void onStop() {
    }


    /**
     * Frees the single-request lock so the next onLinkMicRequest is not refused as busy.
     */
    public void resetHandling() {
        handlingRequest = false;
    }

    //PK逻辑
    //PK播放器实例。
    private TXLivePlayer pkPlayer;
    //PK id
    private String pkId;

    /**
     * Deadline of the current PK in seconds, kept as text. startPk parses it with Long.parseLong,
     * so a non-empty value must be numeric or that call throws.
     */
    private String pkEndTime;

    /**
     * Thread pool used only by startPk to fetch network time off the calling thread.
     */
    private ExecutorService executor;

    /**
     * Reuses an existing PK player and rebinds its view. It attaches PKPlayListener, which
     * playPkStream later replaces, and sets the cache to adapt between one and five seconds.
     */
    public void initPkPlayer(TCVideoView videoView) {
        if (pkPlayer == null) {
            pkPlayer = new TXLivePlayer(activity);
        }
        pkPlayer.setPlayerView(videoView);
        pkPlayer.setRenderRotation(0);
        pkPlayer.setRenderMode(0);
        pkPlayer.setPlayListener(new PKPlayListener());
        TXLivePlayConfig playConfig = new TXLivePlayConfig();
        playConfig.setAutoAdjustCacheTime(true);
        playConfig.setMinAutoAdjustCacheTime(1);
        playConfig.setMaxAutoAdjustCacheTime(5);
        pkPlayer.setConfig(playConfig);
    }


    //恢复播放
    public void resumePlay() {
        // The main player resumes only outside link mic, and the seat-one player and pusher only
        // inside it. The main pusher always resumes.
        if (mainPlayer != null && !isLinkMicing) {
            mainPlayer.resume();
        }
        if (linkMicPlayer1 != null && isLinkMicing) {
            linkMicPlayer1.resume();
        }
        if (mainPusher != null) {
            mainPusher.resumePusher();
        }
        if (linkMicPusher1 != null && isLinkMicing) {
            linkMicPusher1.resumePusher();
        }
        if (activity.isLive) {
            //主播
        } else {
            //普通用户
        }
    }

    //暂停播放
    public void pausePlay() {

        // The role branches hold no statements, so hosts and viewers pause the same way.
        if (activity.isLive) {
            //主播

        } else {
            //普通用户


        }

        // Unlike resumePlay, the main player is paused whether or not link mic is active; seat one
        // pauses only during link mic.
        if (mainPlayer != null) {
            mainPlayer.pause();
        }
        if (linkMicPlayer1 != null && isLinkMicing) {
            linkMicPlayer1.pause();
        }
        if (mainPusher != null) {
            mainPusher.pausePusher();
        }
        if (linkMicPusher1 != null && isLinkMicing) {
            linkMicPusher1.pausePusher();
        }

    }

    //释放播放器
    public void releasePlayers() {
        // Stops the main and seat-one players, drops the seat-one pusher and detaches the multi
        // link-mic manager. After this call, methods that use linkMicPusher1 or multiLinkMicMgr
        // without a null check must not run.
        if (mainPlayer != null) {
            mainPlayer.stopPlay(true);
        }

        if (linkMicPusher1 != null) {
            linkMicPusher1.stopPusher();
            linkMicPusher1.setPushListener(null);
            linkMicPusher1 = null;
        }
        if (linkMicPlayer1 != null) {
            linkMicPlayer1.setPlayListener(null);
            linkMicPlayer1.stopPlay(true);
        }

        if (multiLinkMicMgr != null) {
            multiLinkMicMgr.setListener(null);
            multiLinkMicMgr = null;
        }
    }


    public void exitRoom() {
        // The host tears down all seats and its push. A viewer notifies the host only if the
        // hasLinkMicUsers field is set, then leaves and closes the screen. In both roles the
        // managers are then released and liveModel is cleared, so this must be the last room call;
        // leaveRoom returns early once liveModel is null.
        if (activity.isLive) {
            stopAllLinkMic();
        } else {
            if (hasLinkMicUsers) {
                multiLinkMicMgr.sendCommand(TCConstants.IMCMD_STOP_LINKMIC, activity.liveModel.getHost().getUid(), UserInfoManager.INSTANCE.getUserIdtoString());
                restoreMainPlay(UserInfoManager.INSTANCE.getUserIdtoString());
            }
            leaveRoom(true);
        }
        onPkIdle(activity.isLive);
        chatRoomMgr.release();
        pkMgr.release();
        activity.liveModel = null;
    }

    public void stopAllLinkMic() {
        // Ends each partner through stopLinkMic, which removes the entry from linkMicList as it
        // goes, then ends any running PK through startPk, stops the main push and deletes the room
        // group.
        if (linkMicList.size() >= 1) {
            for (int i = 0; i < linkMicList.size(); i++) {
                stopLinkMic(linkMicList.get(i).getMicNum());
            }
        }
        if (isPking) {
            startPk(pkId, false);
        }
        stopPushing();
        chatRoomMgr.deleteGroup2(activity.chatAvRoomId);
    }


    /**
     * Needs a non-null activity and liveModel, otherwise it does nothing. The leave request is
     * sent with no callback, so its result is not checked before the message, the stop and the
     * group leave that follow.
     */
    public void leaveRoom(boolean quit) {
        if (activity == null || activity.liveModel == null) {
            return;
        }
        //发起离开接口请求
        httpAction.leaveRoom(AppConfig.LEAVE_ROOM_SERVICE, activity.liveModel.getChatRoomId(), UserInfoManager.INSTANCE.getUserIdtoString(), micStatus, UserInfoManager.INSTANCE.getToken(), null);
        // Room message 262 announces the departure before the player stops and the group is left.
        chatRoomMgr.sendUserMessage(262, "离开了", UserInfoManager.INSTANCE.getUserInfo());
        stopMainPlay(true);
        if (activity.liveModel != null) {
            chatRoomMgr.leaveGroup(activity.liveModel.getChatRoomId());
        }
        // With quit false the room is left but the screen stays open.
        if (quit) {
            activity.refreshRoomFragment();
            // A viewer's onBackPressed exits the room, which lands here again: close the screen directly.
            if (activity.isLive) activity.onBackPressed(); else activity.finish();
        }
    }

    /**
     * Sends request action 1 carrying this user's uid and the mic type, then raises the main
     * pusher's quality; mainPusher must already exist.
     */
    public void requestLinkMic(String chatRoomId, int micType) {
        linkMicMode = micType;
        waitingResponse = false;
        linkMicRequesting = true;
        linkMicMgr.sendLinkMicMessage(chatRoomId, 1, UserInfoManager.INSTANCE.getUserIdtoString(), micType);
        mainPusher.setVideoQuality(4, true, true);

    }

    /**
     * 同意用户连麦 (the answer carries this host's uid, so it is not empty)
     */
    public void acceptVideoLinkMic(String partnerId, int mode) {
        // Sends action 1 with this user's uid as the message and the mode in the last argument.
        linkMicMgr.sendLinkMicMessage(partnerId, 1, UserInfoManager.INSTANCE.getUserIdtoString(), mode);
    }

    /**
     * 拒绝用户连麦
     */
    public void rejectLinkMic(String partnerId, int roomId) {
        // Clears the request flags and sends action 2 with a JSON reason; the receiving side
        // passes that message to the view in its case 2 branch.
        linkMicRequesting = false;
        waitingResponse = false;
        linkMicMgr.sendLinkMicMessage(partnerId, 2, buildReasonJson(2, "主播拒绝了您的连麦请求!"), roomId);
    }

    /**
     * Same as rejectLinkMic, but also records the uid so that its later requests to
     * onLinkMicRequest are refused at once.
     */
    public void blockLinkMic(String partnerId, int roomId) {
        linkMicRequesting = false;
        waitingResponse = false;
        rejectedUids.add(partnerId);
        linkMicMgr.sendLinkMicMessage(partnerId, 2, buildReasonJson(2, "主播拒绝了您的连麦请求!"), roomId);
    }

    /**
     * Only type 2 adds a reason: (2, "x") gives {"reason":"x"}, and any other type gives "{}".
     * Because json is always a JSONObject, the NBS toString path is the one taken.
     */
    private String buildReasonJson(int type, String reason) {
        JSONObject json = new JSONObject();
        if (type == 2) {
            try {
                json.put("reason", reason);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) json);
    }

    /**
     * 通知用户请升级版本，体验全新的连麦
     */
    @Override
    public void notifyVersionTooLow(String partnerId, String reason, int roomId) {
        // Always sends the fixed update message; the reason argument is not used.
        linkMicMgr.sendLinkMicMessage(partnerId, 2, buildReasonJson(2, "请更新版本，体验全新的连麦"), roomId);
    }


    /**
     * 收到连麦请求的回复
     */
    @Override
    public void onLinkMicResponse(String partnerId, int action, String message) {
        // Action 2 passes the message to onLinkMicAgreed and clears the request flag. Action 1
        // needs a non-empty message and then applies for a push URL with status 0. Any other
        // action is ignored.
        DebugLogs.debug("---------收到连麦响应-->" + action);
        switch (action) {
            case 2:
                chatRoomView.onLinkMicAgreed(message);
                linkMicRequesting = false;
                break;
            case 1:
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                linkMicRequesting = true;
                chatRoomView.onLinkMicStarting();
                applyForLinkMic(AppConfig.LINK_MIC_PUSH_SERVICE, activity.liveModel.getHost().getUid(), UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), 0);
                break;
        }
    }

    /**
     * Ignores an empty partner id. Otherwise it fetches that partner's play URL, using linkMicMode
     * as micStatus, so a mode of 1 also sends the 277 notice.
     */
    @Override
    public void onPushUrlReady(String partnerId, String partnerPushUrl) {
        if (TextUtils.isEmpty(partnerId)) {
            return;
        }
        requestLinkMicPushUrl(AppConfig.LINK_MIC_PLAY_SERVICE, activity.liveModel.getHost().getUid(), partnerId, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), linkMicMode);
    }

    /**
     * Both connection callbacks go to onPkIdle, with true when connected and false when
     * disconnected.
     */
    @Override
    public void onLinkMicConnected(String playUrl) {
        onPkIdle(true);
    }

    @Override
    public void onLinkMicDisconnected() {
        onPkIdle(false);
    }

    /**
     * The mode is recorded even when link mic is already active and the call returns early.
     */
    public void startLinkMic(int mode) {
        this.linkMicMode = mode;
        if (isLinkMicing) {
            DebugLogs.info("当前正在连麦中");
            return;
        }
        requestPushUrl();
    }

    /**
     * Uses the HttpAction instance rather than the injected httpAction. On a success code it
     * stores the push URL for startLinkMicPreview and sends the request to the host. A null
     * response, an unparsable body or a failure code ends with nothing reported to the view.
     */
    private void requestPushUrl() {
        HttpAction.getInstance().getLinkMicPushUrl(AppConfig.LINK_MIC_PUSH_SERVICE, activity.liveModel.getHost().getUid(), UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), 0, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (response != null) {
                    CommonParseModel<PushUrlModel> data = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<PushUrlModel>>() {
                    }.getType());
                    if (data != null) {
                        if (HttpFunction.isSuccess(data.code)) {
                            if (activity.isFinishing()) {
                                return;
                            }
                            linkMicPushUrl = data.data.pushUrl;
                            sendLinkMicRequest(data.data.pushUrl);
                        }
                    }
                }

            }
        });
    }

    /**
     * Packs this user's profile with both the plain and the accelerated push URL. The host parses
     * this JSON in onLinkMicRequest, and acceptLinkMic copies the URLs into the seat entry and
     * into the accept messages.
     */
    private void sendLinkMicRequest(String pushUrl) {
        LinkMicRequestModel linkMicRequestModel = new LinkMicRequestModel();
        linkMicRequestModel.setUid(UserInfoManager.INSTANCE.getUserIdtoString());
        linkMicRequestModel.setNickname(UserInfoManager.INSTANCE.getUserName());
        linkMicRequestModel.setCover(UserInfoManager.INSTANCE.getUserInfo().getAvatar());
        linkMicRequestModel.setLevel(String.valueOf(UserInfoManager.INSTANCE.getUserInfo().getLevel()));
        linkMicRequestModel.setSex(UserInfoManager.INSTANCE.getUserInfo().getSex());
        linkMicRequestModel.setSteamUrl(pushUrl);
        linkMicRequestModel.setAccelerateUrl(Utility.toAccelerateUrl(pushUrl));
        Gson gson = new Gson();
        String json = !(gson instanceof Gson) ? gson.toJson(linkMicRequestModel) : NBSGsonInstrumentation.toJson(gson, linkMicRequestModel);
        multiLinkMicMgr.sendCommand(TCConstants.IMCMD_LINKMIC_REQUEST, activity.liveModel.getHost().getUid(), json);
    }

    /**
     * A user who is not logged in leaves through exitRoom. Otherwise the group for chatRoomId is
     * created with this user's id; chatAvRoomId is not used.
     */
    public void sendRoomMessage(String chatRoomId, String chatAvRoomId) {
        if (!UserInfoManager.INSTANCE.hasLogin()) {
            exitRoom();
        } else {
            chatRoomMgr.createGroup2(chatRoomId, UserInfoManager.INSTANCE.getUserIdtoString());
        }
    }

    /**
     * Rejoins the group with the given id.
     */
    public void sendRoomTip(String chatAvRoomId) {
        chatRoomMgr.rejoinGroup(chatAvRoomId);
    }

    /**
     * Switches between cameras on the main pusher; ignored until configurePusher has created it.
     */
    public void switchCamera() {
        if (mainPusher != null) {
            mainPusher.switchCamera();
        }
    }

    /**
     * Ignored until both the pusher and the container exist.
     */
    public void startPreview(TCVideoView container) {
        if (mainPusher != null && container != null) {
            mainPusher.startCameraPreview(container);
        }
    }

    /**
     * Stops the main pusher's camera preview if the pusher exists.
     */
    public void stopPreview() {
        if (mainPusher != null) {
            mainPusher.stopCameraPreview(true);
        }
    }

    //收到观众的连麦请求
    @Override
    public void onLinkMicRequest(String partnerId, final String reasonId) {
        // Checks run in a fixed order, and each one refuses and returns: an existing partner,
        // another request being handled, the global PK state, then the blocked list. The lock is
        // taken before the blocked check and given back if the requester is blocked.
        if (hasLinkMicUsers()) {
            multiLinkMicMgr.sendCommand(TCConstants.IMCMD_LINKMIC_RESPONSE_REFUSE, partnerId, "主播端连麦人数超过最大限制");
            return;
        }
        if (handlingRequest) {
            multiLinkMicMgr.sendCommand(TCConstants.IMCMD_LINKMIC_RESPONSE_REFUSE, partnerId, "请稍后，主播正在处理其它人的连麦请求");
            return;
        }
        if (App.isCurrentStatePK) {
            multiLinkMicMgr.sendCommand(TCConstants.IMCMD_LINKMIC_RESPONSE_REFUSE, partnerId, "请稍后，主播当前正在pk中");
            return;
        }
        // From here until acceptLinkMic, refuseLinkMic, rejectAndBlock or resetHandling runs,
        // every other request gets the busy refusal.
        handlingRequest = true;
        requestUid = partnerId;
        rejected = false;
        for (String s : rejectedUids) {
            if (s.equals(requestUid)) {
                //当前连麦用户已经被拉黑
                rejected = true;
                // The scan keeps going after a match, so every stored copy of the uid is checked.
                multiLinkMicMgr.sendCommand(TCConstants.IMCMD_LINKMIC_RESPONSE_REFUSE, partnerId, "主播拒绝了您的连麦请求");
            }
        }
        if (rejected) {
            handlingRequest = false;
            return;
        }
        // reasonId carries the requester's JSON from sendLinkMicRequest, which is parsed into the
        // model that the dialog shows.
        Gson gson = new Gson();
        LinkMicRequestModel data = (LinkMicRequestModel) (!(gson instanceof Gson) ? gson.fromJson(reasonId, LinkMicRequestModel.class) : NBSGsonInstrumentation.fromJson(gson, reasonId, LinkMicRequestModel.class));
        //显示dialog，确定是否连麦
        if (chatRoomView != null && !activity.isFinishing()) {
            // When the activity is finishing no dialog is shown, and handlingRequest stays set.
            chatRoomView.onHostLinkMicRequest(data);
        }
    }

    /**
     * Removes entries equal to uid from blockedUids; uid must not be null because equals is called
     * on it.
     */
    private void removeBlockedUid(String uid) {
        for (int i = 0; i < blockedUids.size(); i++) {
            if (uid.equals(blockedUids.get(i))) {
                blockedUids.remove(i);
            }
        }
    }

    /**
     * 同意用户连麦
     */
    public void acceptLinkMic(LinkMicRequestModel requestModel) {
        // Each accept carries the host uid, which the viewer checks in onLinkMicAnswer, plus the
        // main stream URLs. When exactly one partner is seated, the new requester's accept also
        // names that partner, and the seated partner gets a second accept naming the newcomer, so
        // each can play the other.
        handlingRequest = false;
        LinkMicResponseModel linkMicResponseModel = new LinkMicResponseModel();
        linkMicResponseModel.setUid(UserInfoManager.INSTANCE.getUserIdtoString());
        linkMicResponseModel.setSteamUrl(streamUrl);
        linkMicResponseModel.setAccelerateUrl(Utility.toAccelerateUrl(streamUrl));
        if (linkMicList != null && linkMicList.size() == 1) {
            LinkMicThreeModel linkMicThreeModel = new LinkMicThreeModel();
            linkMicThreeModel.settUid(linkMicList.get(0).getUid());
            linkMicThreeModel.settSteamUrl(linkMicList.get(0).getPushUrl());
            linkMicThreeModel.settAccelerateUrl(linkMicList.get(0).getAccelerateUrl());
            linkMicResponseModel.setThreeModel(linkMicThreeModel);
            LinkMicResponseModel linkMicResponseModel2 = new LinkMicResponseModel();
            linkMicResponseModel2.setUid(UserInfoManager.INSTANCE.getUserIdtoString());
            linkMicResponseModel2.setSteamUrl(streamUrl);
            linkMicResponseModel2.setAccelerateUrl(Utility.toAccelerateUrl(streamUrl));
            LinkMicThreeModel linkMicThreeModel2 = new LinkMicThreeModel();
            linkMicThreeModel2.settUid(requestModel.getUid());
            linkMicThreeModel2.settSteamUrl(requestModel.getSteamUrl());
            linkMicThreeModel2.settAccelerateUrl(requestModel.getAccelerateUrl());
            linkMicResponseModel2.setThreeModel(linkMicThreeModel2);
            Gson gson2 = new Gson();
            String json2 = !(gson2 instanceof Gson) ? gson2.toJson(linkMicResponseModel2) : NBSGsonInstrumentation.toJson(gson2, linkMicResponseModel2);
            multiLinkMicMgr.sendCommand(TCConstants.IMCMD_LINKMIC_RESPONSE_ACCEPT, linkMicList.get(0).getUid(), json2);
        }
        // The accept is sent even when two partners are already seated; in that case no seat is
        // added below.
        Gson gson3 = new Gson();
        String json3 = !(gson3 instanceof Gson) ? gson3.toJson(linkMicResponseModel) : NBSGsonInstrumentation.toJson(gson3, linkMicResponseModel);
        multiLinkMicMgr.sendCommand(TCConstants.IMCMD_LINKMIC_RESPONSE_ACCEPT, requestModel.getUid(), json3);
        if (linkMicList != null && linkMicList.size() < 2) {
            LinkMicModel linkMicModel = new LinkMicModel();
            linkMicModel.setUid(requestModel.getUid());
            linkMicModel.setCover(requestModel.getCover());
            linkMicModel.setNickname(requestModel.getNickname());
            linkMicModel.setPushUrl(requestModel.getSteamUrl());
            linkMicModel.setAccelerateUrl(requestModel.getAccelerateUrl());

            // Picks the free seat. An empty list gives 1, a first entry on seat 1 gives 2, and
            // anything else gives 1, so an entry on seat 2 leaves seat 1 for the newcomer.
            if (linkMicList.size() == 0) {
                linkMicModel.setMicNum(1);
            } else if (1 == linkMicList.get(0).getMicNum()) {
                linkMicModel.setMicNum(2);
            } else {
                linkMicModel.setMicNum(1);
            }
            linkMicList.add(linkMicModel);
            // Publishes the updated list to the group before the views and players are refreshed.
            chatRoomMgr.modifyGroupNotification(UserInfoManager.INSTANCE.getUserIdtoString(), "linkmiclist", linkMicList);
        }
        refreshMicViews();
    }

    /**
     * With one partner, that partner's seat picks layout 1 or 2 and the matching player; an entry
     * on seat 2 shows layout 2 and plays on player two. With two partners, layout 3 plays both and
     * reports them as a comma-joined uid pair with status 2.
     */
    private void refreshMicViews() {
        if (linkMicList != null && linkMicList.size() > 0) {
            if (linkMicList.size() == 1) {
                if (linkMicList.get(0).getMicNum() == 1) {
                    if (chatRoomView != null) {
                        chatRoomView.showLinkMicViews(1);
                        playLinkMicByType(1, linkMicList.get(0).getUid(), 1);
                    }
                } else {
                    if (chatRoomView != null) {
                        chatRoomView.showLinkMicViews(2);
                        playLinkMicByType(2, linkMicList.get(0).getUid(), 1);
                    }
                }
            } else {
                if (chatRoomView != null) {
                    chatRoomView.showLinkMicViews(3);
                    playLinkMicByType(3, linkMicList.get(0).getUid() + "," + linkMicList.get(1).getUid(), 2);
                }
            }
        }
    }

    /**
     * Types 1 and 2 play the first list entry on player one or two. Type 3 plays entry 0 on player
     * one and entry 1 on player two.
     */
    private void playLinkMicByType(int linkMicType, String mMsg, int status) {
        if (linkMicType == 1) {
            startLinkMicPlay(1, linkMicList.get(0).getAccelerateUrl(), linkMicPlayer1, mMsg, status);
        } else if (linkMicType == 2) {
            startLinkMicPlay(2, linkMicList.get(0).getAccelerateUrl(), linkMicPlayer2, mMsg, status);
        } else if (linkMicType == 3) {
            startLinkMicPlay(1, linkMicList.get(0).getAccelerateUrl(), linkMicPlayer1, mMsg, status);
            startLinkMicPlay(2, linkMicList.get(1).getAccelerateUrl(), linkMicPlayer2, mMsg, status);
        }
    }

    /**
     * Stops any previous stream on the player and installs a listener bound to this seat. A start
     * result other than 0 ends the seat at once; 0 marks link mic active.
     */
    private void startLinkMicPlay(final int micNum, String accelerateUrl, final TXLivePlayer player, final String uid, final int mType) {
        player.stopPlay(true);
        LogUtil.debug("MAY------>accelerateUrl==" + accelerateUrl);
        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                LogUtil.debug("MAY------>onPlayEvent==" + event);
                // When playback begins, the host reports "start" for uid, which may be a
                // comma-joined pair. A failure code ends every seat, and a success code marks link
                // mic active. An unparsable response is printed and changes nothing.
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    LogUtil.debug("MAY------>event==PLAY_EVT_PLAY_BEGIN");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpAction.getInstance().reportLinkMicStatus(AppConfig.LINK_MIC_STATUS_SERVICE, UserInfoManager.INSTANCE.getUserIdtoString(),
                                    uid, "start", UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                                        @Override
                                        public void onSuccess(String response) {
                                            super.onSuccess(response);
                                            LogUtil.debug("MAY------response==" + response);
                                            if (response != null) {
                                                try {
                                                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
                                                    String code = jsonObject.optString("code");
                                                    if (!HttpFunction.isSuccess(code)) {
                                                        if (linkMicList.size() >= 1) {
                                                            for (int i = 0; i < linkMicList.size(); i++) {
                                                                stopLinkMic(linkMicList.get(i).getMicNum());
                                                            }
                                                        }
                                                    } else {
                                                        isLinkMicing = true;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                            );
                        }
                    });
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END || event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    if (micNum == 1) {
                        stopLinkMic(1);
                    } else if (micNum == 2) {
                        stopLinkMic(2);
                    }
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
            }
        });// 设置事件监听
        int result = player.startPlay(accelerateUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
        LogUtil.debug("MAY------>result==" + result);
        if (result != 0) {
            if (micNum == 1) {
                stopLinkMic(1);
            } else if (micNum == 2) {
                stopLinkMic(2);
            }
        } else {
            isLinkMicing = true;
        }
    }

    /**
     * 暂不处理连麦请求
     */
    public void refuseLinkMic(LinkMicRequestModel requestModel) {
        // Frees the lock and refuses with a fixed message without recording the uid. It also
        // clears isLinkMicing.
        isLinkMicing = false;
        handlingRequest = false;
        multiLinkMicMgr.sendCommand(TCConstants.IMCMD_LINKMIC_RESPONSE_REFUSE, requestModel.getUid(), "主播拒绝了您的连麦请求");
    }


    /**
     * 拉黑并拒绝连麦请求
     */
    public void rejectAndBlock(LinkMicRequestModel requestModel) {
        // Like refuseLinkMic, but stores the uid so later requests from it are refused in
        // onLinkMicRequest.
        isLinkMicing = false;
        handlingRequest = false;
        rejectedUids.add(requestModel.getUid());
        multiLinkMicMgr.sendCommand(TCConstants.IMCMD_LINKMIC_RESPONSE_REFUSE, requestModel.getUid(), "主播拒绝了您的连麦请求");
    }


    /**
     * client:请求连麦响应回调
     */
    @Override
    public void onLinkMicAnswer(String reasonId, String linkMicResponseModelJson) {
        // Viewer side. An answer whose uid is not the host's is treated as failure: main play is
        // restored and nothing else happens.
        Gson gson = new Gson();
        LinkMicResponseModel linkMicResponseModel = (LinkMicResponseModel) (!(gson instanceof Gson) ? gson.fromJson(linkMicResponseModelJson, LinkMicResponseModel.class) : NBSGsonInstrumentation.fromJson(gson, linkMicResponseModelJson, LinkMicResponseModel.class));
        if (!activity.liveModel.getHost().getUid().equals(linkMicResponseModel.getUid())) {
            restoreMainPlay(UserInfoManager.INSTANCE.getUserIdtoString());
            return;
        }
        // A non-empty third uid means a partner was already seated. Then layout 2 is used and the
        // partner's accelerated stream plays on player two, which needs initLinkMic2 to have run.
        if (linkMicResponseModel.getThreeModel() != null && !TextUtils.isEmpty(linkMicResponseModel.getThreeModel().gettUid())) {
            chatRoomView.updateLinkMicViews(2);
            if (chatRoomView != null && UserInfoManager.INSTANCE.getUserIdtoString().equals(linkMicResponseModel.getThreeModel().gettUid())) {
                chatRoomView.onLinkMicResponse("主播同意了你的连麦请求,开始连麦");
            }
            // In both branches, order matters: the camera push starts first, then the main player
            // switches to the host's accelerated stream.
            startLinkMicPreview();
            playAcceleratedStream(linkMicResponseModel.getAccelerateUrl());
            playSecondLinkMic(linkMicResponseModel.getThreeModel().gettAccelerateUrl());
        } else {
            // Without a third partner, layout 1 is used and only the host's stream plays.
            chatRoomView.updateLinkMicViews(1);
            if (chatRoomView != null) {
                chatRoomView.onLinkMicResponse("主播同意了你的连麦请求,开始连麦");
            }
            startLinkMicPreview();
            playAcceleratedStream(linkMicResponseModel.getAccelerateUrl());
        }

    }

    /**
     * Rebuilds seat one through initLinkMic1 on the view it last received, so linkMicView1 must
     * already be set. It pushes to linkMicPushUrl; when the push begins, LinkMicPushListener sends
     * playUrl to the host.
     */
    private void startLinkMicPreview() {
        initLinkMic1(linkMicView1);
        if (linkMicPusher1 != null) {
            linkMicView1.setVisibility(View.VISIBLE);
            linkMicPusher1.setMirror(true);
            linkMicPushConfig.enablePureAudioPush(false);
            linkMicPusher1.setVideoQuality(5, false, false);
            linkMicPusher1.startCameraPreview(linkMicView1);
            linkMicPusher1.setConfig(linkMicPushConfig);
            linkMicPusher1.startPusher(linkMicPushUrl);
        }
    }

    /**
     * The main player now carries the host's accelerated stream, and MainPlayListener gets no
     * events until restoreMainPlay reattaches it. If the start call or a later end or disconnect
     * fails the stream, both flags are reset and restoreMainStream runs.
     */
    private void playAcceleratedStream(String accelerateUrl) {
        LogUtil.debug("MAY2-----accelerateUrl1==" + accelerateUrl);
        mainPlayer.stopPlay(true);
        mainPlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                LogUtil.debug("MAY2-----event==" + event);
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    hasLinkMicUsers = true;
                    isLinkMicing = true;
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END || event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    hasLinkMicUsers = false;
                    restoreMainStream();
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
            }
        });
        int result = mainPlayer.startPlay(accelerateUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
        LogUtil.debug("MAY2-----result==" + result);
        if (result != 0) {
            hasLinkMicUsers = false;
            restoreMainStream();
        } else {
            hasLinkMicUsers = true;
            isLinkMicing = true;
        }
    }

    /**
     * Restores local playback first, then tells the host to stop, giving this user's uid so that
     * the host's onLinkMicClosed can find the seat.
     */
    private void restoreMainStream() {
        restoreMainPlay(UserInfoManager.INSTANCE.getUserIdtoString());
        multiLinkMicMgr.sendCommand(TCConstants.IMCMD_STOP_LINKMIC, activity.liveModel.getHost().getUid(), UserInfoManager.INSTANCE.getUserIdtoString());
    }

    /**
     * Plays the second partner on player two with a listener that ignores all events, so a failed
     * or ended stream changes no state.
     */
    private void playSecondLinkMic(String accelerateUrl) {
        linkMicPlayer2.stopPlay(true);
        linkMicPlayer2.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
            }

            @Override
            public void onNetStatus(Bundle bundle) {
            }
        });// 设置事件监听
        linkMicPlayer2.startPlay(accelerateUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
    }


    /**
     * 接收到消息回调类型, 可见直播间消息
     */
    @Override
    public void onLinkMicMessage(String partnerId, String reason) {
        // Forwards room-visible link-mic text to the view as a response message.
        if (chatRoomView != null) {
            chatRoomView.onLinkMicResponse(reason);
        }
    }

    /**
     * When the sender is the host and the reason is this user's uid, this viewer was dropped and
     * main play is restored; another uid means the other partner left. Otherwise this is the host,
     * and the reason names the partner leaving: for [A seat 1, B seat 2] with reason B, player two
     * stops, the list becomes [A] and A is told B left.
     */
    @Override
    public void onLinkMicClosed(String partnerId, String reason) {

        if (partnerId.equals(activity.liveModel.getHost().getUid())) {
            if (UserInfoManager.INSTANCE.getUserIdtoString().equals(reason)) {
                hasLinkMicUsers = false;
                restoreMainPlay(UserInfoManager.INSTANCE.getUserIdtoString());
            } else {
                stopSecondLinkMic();
            }
        } else {
            // The last matching index wins; an unknown uid leaves everything unchanged.
            int i = -1;
            for (int j = 0; j < linkMicList.size(); j++) {
                if (linkMicList.get(j).getUid().equals(reason)) {
                    i = j;
                }
            }
            if (i < 0) {
                return;
            }
            //说明是第一个连麦的用户
            if (linkMicList.get(i).getMicNum() == 1) {
                linkMicPlayer1.stopPlay(true);
                chatRoomView.hideLinkMicView(1);
            } else {
                linkMicPlayer2.stopPlay(true);
                chatRoomView.hideLinkMicView(2);
            }
            linkMicList.remove(i);
            chatRoomMgr.modifyGroupNotification(UserInfoManager.INSTANCE.getUserIdtoString(), "linkmiclist", linkMicList);
            // The remaining partner receives the departed uid as the reason, which takes it down
            // the stop-second-stream branch.
            if (linkMicList.size() == 1) {
                multiLinkMicMgr.sendCommand(TCConstants.IMCMD_STOP_LINKMIC, linkMicList.get(0).getUid(), reason);
            }
            // The cancel report is sent with no callback, so its result is not checked.
            HttpAction.getInstance().reportLinkMicStatus(AppConfig.LINK_MIC_STATUS_SERVICE, UserInfoManager.INSTANCE.getUserIdtoString(),
                    reason, "cancel", UserInfoManager.INSTANCE.getToken(), null
            );
        }
    }

    /**
     * Status type 3 is used for notices. While the shared dialog is showing, a new message is
     * dropped instead of replacing it.
     */
    @Override
    public void onPartnerStatusNotice(String msg) {
        if (partnerTipsDialog == null) {
            partnerTipsDialog = new PartnerStatusTipsDialog();
        }
        if (!partnerTipsDialog.isAdded()) {
            partnerTipsDialog.setStatusType(3, "", msg);
            partnerTipsDialog.show(activity.getSupportFragmentManager(), "partnerStatusTips");
        }
    }

    /**
     * Same as onPartnerStatusNotice but with status type 4.
     */
    @Override
    public void onPartnerStatusWarning(String msg) {
        if (partnerTipsDialog == null) {
            partnerTipsDialog = new PartnerStatusTipsDialog();
        }

        if (!partnerTipsDialog.isAdded()) {
            partnerTipsDialog.setStatusType(4, "", msg);
            partnerTipsDialog.show(activity.getSupportFragmentManager(), "partnerStatusTips");
        }
    }

    public void onDetach() {

    }

    /**
     * 结束连麦，audioIndex 为要结束的麦位（1 或 2）
     */
    public void stopLinkMic(int audioIndex) {
        // Host side: with one partner, that partner is removed and receives its own uid as the
        // reason, so its onLinkMicClosed restores main play. With two partners, the entry on seat
        // audioIndex leaves, and both are told the leaving uid. For [A seat 2, B seat 1] and
        // audioIndex 1, entry 0 is on seat 2, so B is removed.
        if (activity.isLive) { //主播
            String strUid;
            if (linkMicList.size() == 1) {
                strUid = linkMicList.get(0).getUid();
                multiLinkMicMgr.sendCommand(TCConstants.IMCMD_STOP_LINKMIC, strUid, strUid);
                linkMicList.remove(0);
            } else if (linkMicList.size() == 2) {
                String mStringUid02;
                if (audioIndex == 1) {
                    if (linkMicList.get(0).getMicNum() == 1) {
                        strUid = linkMicList.get(0).getUid();
                        mStringUid02 = linkMicList.get(1).getUid();
                        linkMicList.remove(0);
                    } else {
                        strUid = linkMicList.get(1).getUid();
                        mStringUid02 = linkMicList.get(0).getUid();
                        linkMicList.remove(1);
                    }
                } else if (linkMicList.get(0).getMicNum() == 2) {
                    strUid = linkMicList.get(0).getUid();
                    mStringUid02 = linkMicList.get(1).getUid();
                    linkMicList.remove(0);
                } else {
                    strUid = linkMicList.get(1).getUid();
                    mStringUid02 = linkMicList.get(0).getUid();
                    linkMicList.remove(1);
                }
                multiLinkMicMgr.sendCommand(TCConstants.IMCMD_STOP_LINKMIC, strUid, strUid);
                multiLinkMicMgr.sendCommand(TCConstants.IMCMD_STOP_LINKMIC, mStringUid02, strUid);
            } else {
                strUid = "";
            }
            if (1 == audioIndex) {
                linkMicPlayer1.stopPlay(true);
            } else {
                linkMicPlayer2.stopPlay(true);
            }
            if (chatRoomView != null) {
                chatRoomView.hideLinkMicView(audioIndex);
            }
            HttpAction.getInstance().reportLinkMicStatus(AppConfig.LINK_MIC_STATUS_SERVICE, UserInfoManager.INSTANCE.getUserIdtoString(),
                    strUid, "cancel", UserInfoManager.INSTANCE.getToken(), null
            );
            // Link mic stays marked active while any partner remains.
            isLinkMicing = linkMicList.size() > 0 ? true : false;
        } else {//当为观众，接收到连麦的通知，需要告诉主播，取消连麦。
            // Viewer side: tells the host that this user is leaving, then returns to the normal
            // stream.
            multiLinkMicMgr.sendCommand(TCConstants.IMCMD_STOP_LINKMIC, activity.liveModel.getHost().getUid(), UserInfoManager.INSTANCE.getUserIdtoString());
            restoreMainPlay(UserInfoManager.INSTANCE.getUserIdtoString());
        }
    }

    // 恢复主流播放
    private void restoreMainPlay(String uid) {
        // Clears both flags, stops this user's camera push, hides the first seat and stops player
        // two if it is playing. It then reattaches mainPlayListener and restarts mainPlayUrl in
        // accelerated mode, so linkMicPusher1 and mainPlayer must exist and playMainStream must
        // have set the URL.
        hasLinkMicUsers = false;
        isLinkMicing = false;
        linkMicPusher1.stopCameraPreview(true);
        linkMicPusher1.stopPusher();
        if (chatRoomView != null) {
            chatRoomView.hideFirstLinkMic();
        }
        if (linkMicPlayer2 != null) {
            if (linkMicPlayer2.isPlaying()) {
                linkMicPlayer2.stopPlay(true);
            }
        }
        mainPlayer.stopPlay(true);
        mainPlayer.setPlayListener(mainPlayListener);
        mainPlayer.startPlay(mainPlayUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
    }

    // 停止第二路连麦
    private void stopSecondLinkMic() {
        // Stops player two and hides the second seat, leaving this user's own push and the main
        // stream running.
        linkMicPlayer2.stopPlay(true);
        if (chatRoomView != null) {
            chatRoomView.hideSecondLinkMic();
        }
    }

    /**
     * Maps main-stream events to view callbacks. The first received I-frame, not
     * PLAY_EVT_PLAY_BEGIN, triggers onLivePlayBegin. A reconnect warning shows a toast, and a
     * loading event is only logged.
     */
    public class MainPlayListener implements ITXLivePlayListener {

        @Override
        public void onPlayEvent(int evtID, Bundle bundle) {
            if (evtID == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
                DebugLogs.info("--播放视频状态->TXLiveConstants.PLAY_EVT_PLAY_BEGIN");
                chatRoomView.onLivePlayBegin();
            } else if (evtID == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                DebugLogs.info("--播放视频状态->TXLiveConstants.PLAY_ERR_NET_DISCONNECT");
                chatRoomView.onNetworkBad();
            } else if (evtID == TXLiveConstants.PLAY_EVT_PLAY_END) {
                chatRoomView.onLiveEnded();
                DebugLogs.info("--播放视频状态->TXLiveConstants.PLAY_EVT_PLAY_END");
            } else if (evtID == TXLiveConstants.PLAY_WARNING_RECONNECT) {
                DebugLogs.info("--播放视频状态->TXLiveConstants.PLAY_WARNING_RECONNECT");
                ToastUtils.show(activity, "当前主播的网络状态不佳!");
            } else if (evtID == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
                DebugLogs.info("--播放视频状态  MainPlayListener->TXLiveConstants.PLAY_EVT_PLAY_LOADING");
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {
        }
    }

    /**
     * Default listener attached by initPkPlayer; playPkStream replaces it with one that acts on PK
     * playback events.
     */
    private class PKPlayListener implements ITXLivePlayListener {

        @Override
        public void onPlayEvent(int evtID, Bundle param) {
        }

        @Override
        public void onNetStatus(Bundle status) {

        }
    }


    @Override
    public void onSessionMessage(TIMMessage timMessage) {

    }

    /**
     * Assigned in the constructor. The main listener is reattached by playMainStream and
     * restoreMainPlay after temporary listeners have been used.
     */
    MainPlayListener mainPlayListener;
    LinkMicPlayListener linkMicPlayListener1;
    LinkMicPlayListener linkMicPlayListener2;

    /**
     * Main-push events. A network disconnect becomes onLiveInterrupted, camera and mic failures
     * become permission toasts, and the remaining cases are only logged.
     */
    class LivePushListener implements ITXLivePushListener {

        @Override
        public void onPushEvent(int event, Bundle param) {
            if (event == TXLiveConstants.PUSH_EVT_PUSH_BEGIN) {
                DebugLogs.debug("--------->TXLiveConstants.PUSH_EVT_PUSH_BEGIN");
            } else if (event == TXLiveConstants.PUSH_ERR_NET_DISCONNECT) {
                chatRoomView.onLiveInterrupted();
            } else if (event == TXLiveConstants.PUSH_ERR_OPEN_CAMERA_FAIL) {
                chatRoomView.showToast("开播打开摄像头失败，请检查是否有相应权限！");
            } else if (event == TXLiveConstants.PUSH_ERR_OPEN_MIC_FAIL) {
                chatRoomView.showToast("开播打开麦克风失败，请检查是否有相应权限！");
            } else if (event == TXLiveConstants.PUSH_WARNING_HW_ACCELERATION_FAIL) {
                DebugLogs.info("--------->TXLiveConstants.PUSH_WARNING_HW_ACCELERATION_FAIL 当前机型不支持视频硬编码");
            } else if (event == TXLiveConstants.PUSH_WARNING_SERVER_DISCONNECT) {
                DebugLogs.info("--------->TXLiveConstants.PUSH_WARNING_SERVER_DISCONNECT 被服务器踢掉推流");
            }
        }

        @Override
        public void onNetStatus(Bundle status) {
        }
    }

    class LinkMicPushListener implements ITXLivePushListener {
        @Override
        public void onPushEvent(int event, Bundle param) {
            // When the link-mic push starts, the host is sent playUrl, the URL most recently
            // stored by requestLinkMicPlayUrl or requestLinkMicPushUrl. Nothing is sent once
            // exitRoom has cleared liveModel.
            if (event == TXLiveConstants.PUSH_EVT_PUSH_BEGIN) {
                DebugLogs.debug("--------->TXLiveConstants.PUSH_EVT_PUSH_BEGIN");
                if (activity == null || activity.liveModel == null) {
                    return;
                }
                linkMicMgr.notifyPushUrl(activity.liveModel.getHost().getUid(), UserInfoManager.INSTANCE.getUserIdtoString(), playUrl);
            } else if (event == TXLiveConstants.PUSH_ERR_NET_DISCONNECT) {
                DebugLogs.debug("--------->TXLiveConstants.PUSH_ERR_NET_DISCONNECT");
                chatRoomView.showToast(activity.getString(R.string.toast_linkend_stream_stop));
                onPkIdle(activity.isLive);
            } else if (event == TXLiveConstants.PUSH_ERR_OPEN_CAMERA_FAIL) {
                chatRoomView.showToast(activity.getString(R.string.toast_permission_camera));
                onPkIdle(activity.isLive);
            } else if (event == TXLiveConstants.PUSH_ERR_OPEN_MIC_FAIL) {
                chatRoomView.showToast(activity.getString(R.string.toast_permission_mac));
                onPkIdle(activity.isLive);
            } else if (event == TXLiveConstants.PUSH_WARNING_HW_ACCELERATION_FAIL) {
                DebugLogs.debug("当前机型不支持视频硬编码");
            }
        }

        @Override
        public void onNetStatus(Bundle status) {
        }
    }

    /**
     * Attached by the init methods and by playLinkMicStream; startLinkMicPlay and
     * playSecondLinkMic replace it. A disconnect and a stream end are handled the same way.
     */
    public class LinkMicPlayListener implements ITXLivePlayListener {
        @Override
        public void onPlayEvent(int event, Bundle param) {
            if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                chatRoomView.onLinkMicPlayError();
                onPkIdle(activity.isLive);
            } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                chatRoomView.onLinkMicPlayError();
                onPkIdle(activity.isLive);
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {

        }
    }


    /**
     * Called by the link-mic callbacks, the listeners and exitRoom with the current role.
     */
    public void onPkIdle(boolean isHost) {
    }

    @Override
    public void onSystemMessage(String partnerId, String reason) {
    }


    /**
     * Listener that ignores all events.
     */
    public class LinkMicTwoPlayListener implements ITXLivePlayListener {
        @Override
        public void onPlayEvent(int i, Bundle bundle) {

        }

        @Override
        public void onNetStatus(Bundle bundle) {

        }
    }

    private TCPKMgr pkMgr;

    /**
     * 发送PK邀请
     *
     * @param model
     * @param userId 被邀请的人
     */
    public void sendPkRequest(RequestPKModel model, String userId) {
        // Ignored while a PK runs. Otherwise the invitation model is serialized with Gson through
        // the NBS helper and sent to the invited user.
        if (isPking) {
            DebugLogs.info("当前正在PK中");
            return;
        }
        Gson gson = new Gson();
        String json = !(gson instanceof Gson) ? gson.toJson(model) : NBSGsonInstrumentation.toJson(gson, model);
        pkMgr.sendPkRequest(TCConstants.LIVE_PK_REQUEST, userId, json);
    }

    /**
     * Volatile because the executor thread writes it and the thread calling startPk reads it.
     */
    private volatile long pkTimestamp;

    public void startPk(String pkId, boolean isHost) {
        // Ends the current PK with the stored pkId; the pkId and isHost arguments are not used.
        // Time comes from a background fetch that may not have finished by the time it is read, so
        // a value of zero or less falls back to the local clock.
        pkTimestamp = 0;
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    pkTimestamp = Utility.getNetworkTime();
                }
            });
        }
        // The opponent is told to finish before the end result is reported to the server.
        pkMgr.sendPkCommand(TCConstants.LIVE_PK_FINISH, this.pkId, "");//通知对方取消当前的pk
        // The flag defaults to "1" and stays so when no deadline is known. With pkEndTime "1000",
        // a timestamp of 999500 ms gives 999 seconds, which is earlier than the deadline, so the
        // flag is "0"; 1000000 ms gives 1000 and leaves it "1".
        String pkFlag = "1";
        if (!TextUtils.isEmpty(pkEndTime)) {
            if (pkTimestamp <= 0) {
                pkTimestamp = System.currentTimeMillis();
            }
            long delta = pkTimestamp / 1000;
            if (delta < Long.parseLong(pkEndTime)) {
                pkFlag = "0";
            } else {
                pkFlag = "1";
            }
        }
        HttpAction.getInstance().notifyPkEnd(
                AppConfig.PK_END_SERVICE, UserInfoManager.INSTANCE.getUserIdtoString(), pkFlag, UserInfoManager.INSTANCE.getToken(), null
        );
        //切换回主流播放
        chatRoomView.resetPkInfo();
        // The view is reset before resetPk restores the stream setup.
        chatRoomView.onPkStateChanged(false);
        resetPk(this.pkId);
    }

    /**
     * Clears the PK state, restores the normal layout, stops the opponent's stream and rebuilds
     * the main push configuration. It then reports a cancel to the server, clears the result in
     * the view and informs the room.
     */
    private void resetPk(String pkId) {
        isPking = false;
        if (chatRoomView != null) {
            chatRoomView.setPkLayout(true);
        }
        if (pkPlayer != null) {
            pkPlayer.stopPlay(true);
        }
        configurePusher(false);
        //通知服务器，已经回到了普通的推流和拉流状态。
        cancelPk(pkId);
        if (chatRoomView != null) {
            chatRoomView.onPkResult(false, "");
        }
        if (chatRoomMgr != null) {
            chatRoomMgr.sendSimpleMessage(TCConstants.LIVE_PK_STOP_INFORM, UserInfoManager.INSTANCE.getUserIdtoString());
        }
    }

    /**
     * Reports the "cancel" status for this PK; the response is received but not inspected.
     */
    private void cancelPk(String pkId) {
        HttpAction.getInstance().reportPkStatus(AppConfig.PK_STATUS_SERVICE,
                pkId, UserInfoManager.INSTANCE.getUserIdtoString(), "cancel", UserInfoManager.INSTANCE.getToken(),
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                    }
                }
        );
    }


    /**
     * Withdraws a pending invitation by sending this user's uid to the invited user.
     */
    public void cancelPkRequest(String userId) {
        if (pkMgr != null) {
            pkMgr.sendPkCommand(TCConstants.LIVE_PK_CANCEL, userId, UserInfoManager.INSTANCE.getUserIdtoString());
        }
    }


    //pk监听事件
    @Override
    public void onPkRequest(String fromUser, String targetUserJson) {//pk请求
        // During a PK the current partner stays in pkId; the activity answers this requester as busy.
        if (!isPking) {
            this.pkId = fromUser;
        }
        // The requester's model is parsed and shown to the view whatever the PK state.
        Gson gson = new Gson();
        RequestPKModel pkModel = (RequestPKModel) (!(gson instanceof Gson) ? gson.fromJson(targetUserJson, RequestPKModel.class) : NBSGsonInstrumentation.fromJson(gson, targetUserJson, RequestPKModel.class));
        if (chatRoomView != null) {
            chatRoomView.onPkRequest(pkModel);
        }
    }

    /**
     * Records the opponent and the deadline from the reply, then starts the PK view with the
     * opponent's accelerated URL.
     */
    @Override
    public void onPkAccepted(String fromUser, String targetUserJson) {
        this.pkId = fromUser;
        Gson gson = new Gson();
        ResponsePKModel responsePKModel = (ResponsePKModel) (!(gson instanceof Gson) ? gson.fromJson(targetUserJson, ResponsePKModel.class) : NBSGsonInstrumentation.fromJson(gson, targetUserJson, ResponsePKModel.class));
        pkEndTime = responsePKModel.getPkEndTime();
        if (chatRoomView != null) {
            chatRoomView.onPkStart(responsePKModel.getAccelerateUrl(), fromUser, responsePKModel.getPkEndTime());
            chatRoomView.onPkResponse(responsePKModel, true, fromUser);
        }
    }

    /**
     * Passes the refusal model to the view with accepted set to false; no state changes here.
     */
    @Override
    public void onPkRefused(String fromUser, String targetUserJson) {
        Gson gson = new Gson();
        ResponsePKModel responsePKModel = (ResponsePKModel) (!(gson instanceof Gson) ? gson.fromJson(targetUserJson, ResponsePKModel.class) : NBSGsonInstrumentation.fromJson(gson, targetUserJson, ResponsePKModel.class));
        if (chatRoomView != null) {
            chatRoomView.onPkResponse(responsePKModel, false, fromUser);
        }
    }

    @Override
    public void onPkStop(String fromUser) {
        //恢复到原状态
        chatRoomView.resetPkInfo();
        // The opponent ended the PK, so only the local state is reset; unlike startPk, no finish
        // command or end report is sent.
        chatRoomView.onPkStateChanged(false);
        resetPk(fromUser);
    }

    /**
     * Score increments from the server go to the view's onPkCanceled callback.
     */
    @Override
    public void onPkScore(String addScore, String from) {//pk时收到服务器评分
        if (chatRoomView != null) {
            chatRoomView.onPkCanceled(addScore);
        }
    }

    /**
     * Both scores go to the view's onPkFailed callback.
     */
    @Override
    public void onPkUpdate(String scoreA, String scoreB) {
        if (chatRoomView != null) {
            chatRoomView.onPkFailed(scoreA, scoreB);
        }
    }

    /**
     * Submits the result with from set to 0, so a result of "1" starts the PK when the server
     * accepts it.
     */
    public void startPkPush(final RequestPKModel model, final ResponsePKModel responsePKModel, final String pkId, String pkResult) {
        requestPkStart(model, responsePKModel, pkId, pkResult, 0);
    }

    /**
     * The callback parses on the UI thread. pkEndTime is overwritten from a non-empty
     * data.timeout once the result code shows success. When from is 0, result "1" starts the PK and results "2" and "3" end
     * it. When from is 1, the PK is ended and marked stopped. Any other from value sends the end
     * message but leaves the PK marked started. A JSONException is printed and the result is
     * dropped.
     */
    public void requestPkStart(final RequestPKModel model, final ResponsePKModel responsePKModel, final String pkId, final String pkResult, final int from) {
        // The request runs on HttpAction's instance; a null response or a finishing activity ends
        // the call before anything reaches the UI thread.
        HttpAction.getInstance().submitPkResult(AppConfig.PK_RESULT_SERVICE,
                pkId, UserInfoManager.INSTANCE.getUserIdtoString(), pkResult, UserInfoManager.INSTANCE.getToken(),
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (response != null) {
                            if (activity.isFinishing()) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
                                        String code = jsonObject.optString("code");
                                        String message = jsonObject.optString("message");
                                        if (HttpAction.isSuccess(code)) {
                                            JSONObject response2 = NBSJSONObjectInstrumentation.init(jsonObject.optString("data"));
                                            String timeout = response2.optString("timeout");
                                            if (!TextUtils.isEmpty(timeout)) {
                                                pkEndTime = timeout;
                                            }
                                            if (from == 0) {
                                                if ("1".equals(pkResult)) {
                                                    // Copies the deadline, which the server may have
                                                    // just refreshed, into the reply so that the
                                                    // opponent receives it through sendPkStart.
                                                    responsePKModel.setPkEndTime(pkEndTime);
                                                    sendPkStart(model, responsePKModel, pkId);
                                                    chatRoomView.onPkStateChanged(true);
                                                } else if ("2".equals(pkResult)) {
                                                    sendPkEndMsg(model, responsePKModel, pkId);
                                                    chatRoomView.onPkStateChanged(false);
                                                } else if ("3".equals(pkResult)) {
                                                    sendPkEndMsg(model, responsePKModel, pkId);
                                                    chatRoomView.onPkStateChanged(false);
                                                }
                                            } else {
                                                if (1 == from) {
                                                    sendPkEndMsg(model, responsePKModel, pkId);
                                                    chatRoomView.onPkStateChanged(false);
                                                } else {
                                                    sendPkEndMsg(model, responsePKModel, pkId);
                                                    chatRoomView.onPkStateChanged(true);
                                                }
                                            }
                                        } else {
                                            ToastUtils.show(activity, message);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Sends the accept with the reply JSON to the opponent and starts the local PK view with the
     * requester's accelerated URL and the reply's deadline.
     */
    public void sendPkStart(RequestPKModel model, ResponsePKModel responsePKModel, String pkId) {
        Gson gson = new Gson();
        String json = !(gson instanceof Gson) ? gson.toJson(responsePKModel) : NBSGsonInstrumentation.toJson(gson, responsePKModel);
        pkMgr.sendPkRequest(TCConstants.LIVE_PK_RESPONSE_ACCEPT, pkId, json);
        if (chatRoomView != null) {
            chatRoomView.onPkStart(model.getAccelerateUrl(), pkId, responsePKModel.getPkEndTime());
        }
    }

    /**
     * Sends the reply JSON as a refuse command; the request model is not used.
     */
    public void sendPkEndMsg(RequestPKModel model, ResponsePKModel responsePKModel, String pkId) {
        Gson gson = new Gson();
        String json = !(gson instanceof Gson) ? gson.toJson(responsePKModel) : NBSGsonInstrumentation.toJson(gson, responsePKModel);
        pkMgr.sendPkRequest(TCConstants.LIVE_PK_RESPONSE_REFUSE, pkId, json);
    }

    /**
     * Marks the PK as running before anything else, so sendPkRequest refuses from here on. It then
     * switches layout, raises push quality (only if already pushing) and plays the opponent.
     */
    public void startPkWithUrl(String pkPlayUrl, final String pkUid, final String sid) {
        isPking = true;
        if (chatRoomView != null) {
            chatRoomView.setPkLayout(false);
        }
        configurePusher(true);//设置PK主流
        playPkStream(pkPlayUrl, pkUid, sid);
    }

    /**
     * initPkPlayer must have run. Once playback begins, the "start" status is reported and a
     * failure code ends the PK through startPk. A stream end or a disconnect also ends it.
     */
    private void playPkStream(String pkPlayUrl, final String pkUid, final String sid) {
        pkPlayer.stopPlay(true);
        pkPlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpAction.getInstance().reportPkStatus(AppConfig.PK_STATUS_SERVICE, pkUid, UserInfoManager.INSTANCE.getUserIdtoString(), "start", UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    super.onSuccess(response);
                                    if (response != null) {
                                        try {
                                            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
                                            String code = jsonObject.optString("code");
                                            if (!HttpFunction.isSuccess(code)) {
                                                //取消掉pk状态
                                                startPk(pkUid, false);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END || event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    pkPlayer.stopPlay(true);
                    startPk(pkUid, false);
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
            }
        });
        // A return of 0 shows the PK result with sid and informs the room. Any other value skips
        // both steps, and isPking stays set.
        int ret = pkPlayer.startPlay(pkPlayUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);//直接用ACC加速播放
        if (0 == ret) {
            if (chatRoomView != null) {
                chatRoomView.onPkResult(true, sid);
            }
            if (chatRoomMgr != null) {
                chatRoomMgr.sendSimpleMessage(TCConstants.LIVE_PK_START_INFORM, UserInfoManager.INSTANCE.getUserIdtoString());
            }
        }
    }
}
