/*
 * A layout that runs the viewer side of a link-mic session in a live room: the viewer pushes their
 * own camera while the room player switches to the host's accelerated stream. setData must be
 * called first, because every path reads the live model's host and the shared room player.
 * sendLinkmicRequest stores the viewer's push URL and sends a JSON request over IM. When the
 * host's reply arrives, onAnchorAcceptLinkmic checks who replied, shows the view, starts the push
 * into the small window and plays the host's stream. Closing the session, a failed play or a reply
 * from someone other than the host all lead to stopMultiMic, which stops the pusher, puts the
 * player back on the room's normal stream and hides the view.
 */
package com.calrovel.live.room.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.quararen.lifcycleliveav.LiveListener;
import com.quararen.lifcycleliveav.pushPalyer.LifcycleTXLivePlayer;
import com.quararen.logger.LogUtil;
import com.quararen.toast.ToastUtil;
import com.calrovel.live.R;
import com.calrovel.live.model.linkmic.LinkMicRequestModel;
import com.calrovel.live.model.linkmic.LinkMicResponseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.CustomDialog;
import com.calrovel.live.view.TCVideoView;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.galmeto.imengine.ImEngine;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

public class LinkMicTCVideoView extends RelativeLayout {

    /**
     * Room player owned by the caller; a session swaps its play config, listener and URL, and
     * stopMultiMic restores them.
     */
    private LifcycleTXLivePlayer mTXLivePlayer;
    /**
     * Window for the viewer's own camera preview; initLinkMic stores whatever view it is given
     * here.
     */
    private TCVideoView smallVideoView;
    private ImageView ivCloseLinkMac;
    private CustomDialog showNetDialog;
    private LiveModel mLiveModel;
    /**
     * The pusher and its config are created lazily in initLinkMic and kept afterwards, so later
     * sessions reuse them.
     */
    private TXLivePusher mTXLivePusherLink;
    TXLivePushConfig mTXLivePushConfigLink;
    /**
     * userPushUrl is where the viewer's stream is pushed; mLinkMicNotifyUrl is its accelerated
     * form, sent to the host once pushing begins.
     */
    private String userPushUrl, mLinkMicNotifyUrl;
    /**
     * Set once the host stream is playing; the play listener only closes the session on end or
     * disconnect while this is true.
     */
    private boolean isArlMultiLinkmic = false;   //连麦状态标识

    public LinkMicTCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent and then added with addView, so the layout's root becomes the
        // only child of this view.
        View view = View.inflate(getContext(), R.layout.view_link_mic_video, null);//实例化View
        smallVideoView = (TCVideoView) view.findViewById(R.id.small_video_view);
        ivCloseLinkMac = (ImageView) view.findViewById(R.id.ivCloseLinkMac);
        ivCloseLinkMac.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                closeLinkMic();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        showNetDialog = new CustomDialog(getContext());
        addView(view);
    }

    /**
     * Must be called before any other public method, since closeLinkMic, sendLinkmicRequest and
     * the accept handler read mLiveModel and the player directly.
     */
    public void setData(LifcycleTXLivePlayer livePlayer, LiveModel liveModel ) {
        this.mLiveModel = liveModel;
        this.mTXLivePlayer = livePlayer;
    }



    //关闭连麦
    public void closeLinkMic() {
        // The exit notice goes to the host's uid, and local teardown runs right after without
        // waiting for the callback, so the session ends locally even if the send fails.
        ImEngine.getInstance().sendMemberExitNotify(mLiveModel.getHost().getUid(),
                UserInfoManager.INSTANCE.getUserIdtoString(), new TIMValueCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        ToastUtil.showToast(getContext(), "发送结束连麦的消息失败");
                    }

                    @Override
                    public void onSuccess(Object o) {
                        ToastUtil.showToast(getContext(), "发送结束连麦的消息成功");
                    }
                });
        stopMultiMic();//停止连麦
    }

    //  发送请求连麦的消息
    public void sendLinkmicRequest(String userPushUrl) {
        // Both URLs are stored here because startMultiLinkPush pushes to userPushUrl and the
        // push-begin listener sends mLinkMicNotifyUrl; a reply handled before this call would
        // start pushing with userPushUrl still unset.
        this.userPushUrl = userPushUrl;
        this.mLinkMicNotifyUrl = Utility.getAccelerateUrl(userPushUrl);
        LinkMicRequestModel linkMicRequestModel = new LinkMicRequestModel();
        linkMicRequestModel.setUid(UserInfoManager.INSTANCE.getUserIdtoString());
        linkMicRequestModel.setNickname(UserInfoManager.INSTANCE.getUserName());
        linkMicRequestModel.setCover(UserInfoManager.INSTANCE.getUserInfo().getAvatar());
        linkMicRequestModel.setLevel(String.valueOf(UserInfoManager.INSTANCE.getUserInfo().getLevel()));
        linkMicRequestModel.setSex(UserInfoManager.INSTANCE.getUserInfo().getSex());
        linkMicRequestModel.setSteamUrl(userPushUrl);
        linkMicRequestModel.setAccelerateUrl(Utility.getAccelerateUrl(userPushUrl));

        // The request carries the viewer's uid, name, avatar, level, sex and both stream URLs,
        // serialized to JSON and addressed to the host's uid.
        final String linkMicJson = JsonUtil.getInstance().toJson(linkMicRequestModel);
        ImEngine.getInstance().sendLinkMicRequest(mLiveModel.getHost().getUid(), linkMicJson, new TIMValueCallBack() {
            @Override
            public void onSuccess(Object o) {
                ToastUtil.showToast(getContext(), "连麦请求成功");
            }

            @Override
            public void onError(int i, String s) {
                ToastUtil.showToast(getContext(), i + "连麦请求失败--" + s);
            }
        });
    }

    //  主播接受连麦后的处理
    public void onAnchorAcceptLinkmic(String conversationID, String linkMicJson) {
        Gson gson = new Gson();
        LinkMicResponseModel linkMicResponseModel = NBSGsonInstrumentation.fromJson(gson, linkMicJson, LinkMicResponseModel.class);
        // A reply from anyone other than this room's host ends the session instead of starting it.
        if (!mLiveModel.getHost().getUid().equals(linkMicResponseModel.getUid())) {//回应者不是本房间主播，停止连麦
            stopMultiMic();
            return;
        }

        //没有第三方连麦时，开启小窗推流并播放主播的加速流
        if (linkMicResponseModel.getThreeModel() == null || TextUtils.isEmpty(linkMicResponseModel.getThreeModel().gettUid())) {
            setVisibility(View.VISIBLE);
            startMultiLinkPush();
            playMultiAnchorUrl(linkMicResponseModel.getAccelerateUrl());
        }
    }


    //创建连麦推流（自己推。即观众推）
    private void startMultiLinkPush() {

        // Creates or reuses the pusher and applies the shared settings before this method adds
        // mirror, preview and pure-audio choices.
        initLinkMic(smallVideoView);

        if (null != mTXLivePusherLink) {
            //初始化连麦推流
            smallVideoView.setVisibility(VISIBLE);
            mTXLivePusherLink.setMirror(true);
            mTXLivePushConfigLink.enablePureAudioPush(false);//连麦是否纯音频推流
            mTXLivePusherLink.setVideoQuality(5, false, false);
            mTXLivePusherLink.startCameraPreview(smallVideoView);
            // The config is applied again after enablePureAudioPush changed it, then pushing
            // starts to the URL stored by sendLinkmicRequest.
            mTXLivePusherLink.setConfig(mTXLivePushConfigLink);
            mTXLivePusherLink.startPusher(userPushUrl);// 开始连麦推流
        }
    }

    //实现推流回调，用于接收状态通知。
    class LinkMicPushListener implements ITXLivePushListener {

        @Override
        public void onPushEvent(int i, Bundle bundle) {
            // Only the push-begin event tells the host the viewer has joined, passing the
            // accelerated URL; the other handled events are only logged or toasted.
            if (i == TXLiveConstants.PUSH_EVT_PUSH_BEGIN) {
                //推流成功后才发送连麦成功的消息给主播。
                DebugLogs.log("LinkMicTCVideoView--------->TXLiveConstants.PUSH_EVT_PUSH_BEGIN");
                if (null != mLiveModel) {
                    ImEngine.getInstance().sendMemberJoinNotify(mLiveModel.getHost().getUid(),
                            UserInfoManager.INSTANCE.getUserIdtoString(), mLinkMicNotifyUrl, null);
                }
            } else if (i == TXLiveConstants.PUSH_ERR_NET_DISCONNECT) {
                DebugLogs.log("LinkMicTCVideoView--------->TXLiveConstants.PUSH_ERR_NET_DISCONNECT");
            } else if (i == TXLiveConstants.PUSH_ERR_OPEN_CAMERA_FAIL) {
                ToastUtil.showToast(getContext(), "开播打开摄像头失败，请检查是否有相应权限！");
            } else if (i == TXLiveConstants.PUSH_ERR_OPEN_MIC_FAIL) {

            } else if (i == TXLiveConstants.PUSH_WARNING_HW_ACCELERATION_FAIL) {
                DebugLogs.log("当前机型不支持视频硬编码");
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {

        }
    }




    public void initLinkMic(TCVideoView smallVideoView) {
        this.smallVideoView = smallVideoView;
        // The pusher and config are reused across calls, but every setting below is reapplied each
        // time and a new push listener replaces the old one.
        if (mTXLivePusherLink == null) {
            mTXLivePusherLink = new TXLivePusher(getContext());
        }
        if (mTXLivePushConfigLink == null) {
            mTXLivePushConfigLink = new TXLivePushConfig();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888; //必须.
        // The decoded bitmap is set as the pause image, with the pause flag covering both video
        // and audio.
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.star_go_out, options);
        mTXLivePushConfigLink.setPauseImg(bitmap);
        mTXLivePushConfigLink.setPauseImg(30, 5);
        mTXLivePushConfigLink.setPauseFlag(TXLiveConstants.PAUSE_FLAG_PAUSE_VIDEO | TXLiveConstants.PAUSE_FLAG_PAUSE_AUDIO);
        mTXLivePushConfigLink.enableAEC(true);//回音消除
        mTXLivePushConfigLink.setHardwareAcceleration(1);
        mTXLivePushConfigLink.setAudioSampleRate(48000);
        mTXLivePushConfigLink.setVideoResolution(6);//推流分辨率
        mTXLivePushConfigLink.setMinVideoBitrate(100);//设置最低的视频码率
        mTXLivePushConfigLink.setMaxVideoBitrate(300);
        // Bitrate is allowed to float between the minimum of 100 and the maximum of 300 set above.
        mTXLivePushConfigLink.setAutoAdjustBitrate(true);
        mTXLivePusherLink.setBeautyFilter(5, 3, 2, 0);
        mTXLivePusherLink.setPushListener(new LinkMicPushListener());
        mTXLivePusherLink.setConfig(mTXLivePushConfigLink);
        mTXLivePusherLink.setMicVolume(2.0F);
    }

    private void playMultiAnchorUrl(String accelerateUrl) {
        LogUtil.debug("MAY2-----accelerateUrl1==" + accelerateUrl);
        //进行播放
        mTXLivePlayer.stopPlay(true);
        mTXLivePlayer.setTXLivePlayConfig(true);//连麦参数设置
        mTXLivePlayer.setMLiveListener(new LiveListener() {
            @Override
            public void onPushEvent(int event, Bundle param) {
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    LogUtil.debug("MAY2-----播放成功");
                    isArlMultiLinkmic = true;
                } else if ((event == TXLiveConstants.PLAY_EVT_PLAY_END || event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) && isArlMultiLinkmic) { //播放结束或网络断开
                    LogUtil.debug("MAY2-----则连麦失败");
                    closeLinkMic();
                }
            }

            @Override
            public void onNetStatus(Bundle status) {

            }
        });
        int result = mTXLivePlayer.startPlayForResult(accelerateUrl);
        LogUtil.debug("MAY2-----result==" + result);
        // A result of 0 marks the session active; any other code closes it at once, for example -1
        // leads through closeLinkMic to stopMultiMic, which restarts the normal stream.
        if (result != 0) {
            closeLinkMic();   //play 返回错误码不等于0，就调断开
        } else {
            isArlMultiLinkmic = true;
        }
    }



    //  停止连麦
    private void stopMultiMic() {
        // Cleared before the player is stopped, so the session is no longer marked active while
        // teardown runs.
        isArlMultiLinkmic = false;
        // 推流器只在开始连麦推流时创建
        if (mTXLivePusherLink != null) {
            mTXLivePusherLink.stopCameraPreview(true);
            mTXLivePusherLink.stopPusher();
        }

        // Detached so the normal stream's events no longer reach the link-mic listener.
        mTXLivePlayer.setMLiveListener(null);
        mTXLivePlayer.stopPlay(true);
        mTXLivePlayer.setTXLivePlayConfig(false);
        // Resumes the room's normal stream from the second entry of the live model's stream URL
        // list, with the non-link-mic play config set just above.
        mTXLivePlayer.startPlay((String) mLiveModel.getSteamurl().get(1));
        setVisibility(GONE);
    }

}
