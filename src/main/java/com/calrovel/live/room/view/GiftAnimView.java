/*
 * Shows gift animations for a live room: three track views, a full-screen big-gift player and a
 * win-multiplier banner for the current user's own lucky gifts. initGiftAnim must run before gifts
 * arrive, because it creates the media player, vibrator, scene animation and the AnimationFactory
 * that feeds the three tracks. startGiftAnim reports the gift to the listener, sends cid 2 gifts
 * to the big-gift scene, plays a sound for multipliers of 500 or more, queues the current user's
 * own wins for the banner, and then enqueues the gift on the factory. The listener must be set
 * first, since it is called without a null check.
 */
package com.calrovel.live.room.view;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.giftanim.AnimationFactory;
import com.calrovel.live.giftanim.GiftTrackAnimLayout;
import com.calrovel.live.giftanim.IGiftView;
import com.calrovel.live.model.ChatLineModel;
import com.calrovel.live.model.GiftInfoMsgModel;
import com.galmeto.im.MsgModel;
import com.calrovel.live.room.fragment.BaseRoomLiveFragment;
import com.calrovel.live.utils.NetWorkGlideImageGetter;
import com.calrovel.live.utils.SVGAPlayUtil;
import com.calrovel.live.view.NewSceneAnimation;
import com.calrovel.live.view.RichText;
import com.galmeto.base.bean.GiftAnimationModel;
import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:礼物动画View
 */

public class GiftAnimView extends FrameLayout implements LifecycleObserver {

    private Context context;

    /**
     * Queue of the current user's own 500-plus wins. Index 0 is the banner now playing.
     * playMutilsOfSelf removes it when its animation ends and starts the next.
     */
    private ArrayList<GiftAnimationModel> giftAnimationModelArrayList = new ArrayList<>();

    private RelativeLayout grandView;
    private SVGAImageView svgaImageView;
    private LinearLayout llMyselfWin;//中奖倍数显示


    private GiftTrackAnimLayout giftAnimOne;
    private GiftTrackAnimLayout giftAnimTwo;
    private GiftTrackAnimLayout giftAnimThree;
    private SVGAImageView BigGift;
    private RelativeLayout BigGiftView;
    private TextView BigGifContent;
    private AnimationFactory animationFactory;
    private NewSceneAnimation newSceneAnimation;

    private OnGiftAnimNotifyListener mOnGiftAnimNotifyListener;

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private GiftInfoMsgModel model;

    /**
     * Played once (repeat index -1) by loadWinMultiple, and cut short by vibrator.cancel when the
     * banner ends or on destroy.
     */
    long[] pattern = {100, 10, 100, 1000}; // 停止 开启 停止 开启

    /**
     * Receives both kinds of output: setChatLine gets system chat lines from buildMsgModle, and
     * setGiftInfoChatLine gets the gift summary from setGiftInfo.
     */
    public interface OnGiftAnimNotifyListener {
        void setChatLine(final ChatLineModel model);

        void setGiftInfoChatLine(GiftInfoMsgModel model);
    }

    public GiftAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated without a parent and attached below via addView, so every child lookup must
        // find its id in this layout.
        View giftAnimView = View.inflate(getContext(), R.layout.live_room_giftanim, null);
        giftAnimOne = (GiftTrackAnimLayout) giftAnimView.findViewById(R.id.giftAnimOne);
        giftAnimTwo = (GiftTrackAnimLayout) giftAnimView.findViewById(R.id.giftAnimTwo);
        giftAnimThree = (GiftTrackAnimLayout) giftAnimView.findViewById(R.id.giftAnimThree);
        BigGift = giftAnimView.findViewById(R.id.BigGift);
        BigGiftView = giftAnimView.findViewById(R.id.BigGiftView);
        BigGifContent = giftAnimView.findViewById(R.id.BigGif_content);

        grandView = (RelativeLayout) giftAnimView.findViewById(R.id.grandView1);
        svgaImageView = (SVGAImageView) giftAnimView.findViewById(R.id.svgaImageViewNew);
        llMyselfWin = (LinearLayout) giftAnimView.findViewById(R.id.ll_grand_prix_beishu1);
        addView(giftAnimView);
    }


    /**
     * Call once before startGiftAnim: newSceneAnimation and vibrator are later used without null
     * checks. The factory observes the fragment's lifecycle directly, and tracks are filled in
     * list order one, two, three.
     */
    public void initGiftAnim(final BaseRoomLiveFragment roomLiveFragment) {
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.bei_music);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        newSceneAnimation = new NewSceneAnimation(getContext());

        List<IGiftView> giftViews = new ArrayList<>();
        giftViews.add(giftAnimOne);
        giftViews.add(giftAnimTwo);
        giftViews.add(giftAnimThree);
        animationFactory = new AnimationFactory(giftViews);
        roomLiveFragment.getLifecycle().addObserver(animationFactory);
    }

    /**
     * 礼物动画
     */
    public void startGiftAnim(GiftAnimationModel model, int smallGift, String giftSvgaPath) {
        // A null model is dropped before anything is notified or queued.
        if (model == null) return;

        //通知礼物信息
        setGiftInfo(model);
        // A smallGift value of 1 also posts a system chat line when the gift is a lucky win.
        if (1 == smallGift) {
            buildGiftInfoModle(model);
        }
        if (model.getCid() == 2) {//大礼物
            newSceneAnimation.playBigGiftAnim(giftSvgaPath, BigGift, BigGifContent, model, BigGiftView, context);
        } else {
            // -1 stands for no multiplier. parseInt throws NumberFormatException if the text is
            // not a plain integer.
            int luckGiftMutil = -1;
            if (model.data != null && model.data.getMutil() != null && !model.data.getMutil().isEmpty()) {
                luckGiftMutil = Integer.parseInt(model.data.getMutil());
            }

            //倍数不小于500时播放音效
            if (model.data != null && luckGiftMutil > 0 && luckGiftMutil >= 500) {
                // The sound starts 1200 ms later on the banner's message queue. loadWinMultiple
                // pauses and rewinds it when the banner appears. The null check skips playback if
                // onDestroy has already released the player.
                llMyselfWin.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                        }
                    }
                }, 1200);
                // Only the current user's gifts get the banner. For example, with two quick 500x
                // wins the second waits in the queue until the first banner reaches step 1000.
                if (model.getUid() == UserInfoManager.INSTANCE.getUserId()) {
                    //首先添加到队列
                    giftAnimationModelArrayList.add(model);
                    if (giftAnimationModelArrayList.size() == 1) {
                        //队列中只有当前一个时直接播放
                        final int finalMultiple = luckGiftMutil;
                        playMutilsOfSelf(model, finalMultiple);
                    }
                }
            }
        }

        //同时播放直播间礼物动画
        if (animationFactory != null) {
            // Every gift reaches the tracks, big and lucky ones included. Before initGiftAnim or
            // after onDestroy the factory is null, so tracks are skipped.
            animationFactory.enqueue(model);
        }
    }

    /**
     * 构建礼物信息并通知
     */
    private void setGiftInfo(final GiftAnimationModel getGiftModel) {
        // cid 1 gifts from other users are not reported; all other gifts are. getGiftModel.data
        // must be non-null here, and the cid sent is always "1" whatever the source.
        if (getGiftModel.cid == 1 && getGiftModel.uid != UserInfoManager.INSTANCE.getUserId()) {
            return;
        }
        model = new GiftInfoMsgModel();
        model.setSenderName(getGiftModel.getUserName());
        model.setGiftName(getGiftModel.getName());
        model.setReceiveName(getGiftModel.otherName);
        model.setGiftCount(String.valueOf(getGiftModel.getGiftCount()));
        model.setCid(String.valueOf(1));
        model.setMultiple(getGiftModel.data.getMutil());
        model.setType(0);
        model.setPrice(String.valueOf(getGiftModel.getPrice()));
        mOnGiftAnimNotifyListener.setGiftInfoChatLine(model);
    }

    /**
     * Plays "500bei.svga" behind the banner. onStart shows the digits parsed from this model's own
     * mutil. onStep 70 shrinks the banner over 450 ms, and onStep 1000 hides it, pops the queue
     * head and plays the next entry. Each call replaces the shared progress callback.
     */
    private void playMutilsOfSelf(final GiftAnimationModel getGiftAnimationModel, final int finalMultiple) {
        if (getGiftAnimationModel.getUid() == UserInfoManager.INSTANCE.getUserId()) {
            grandView.setVisibility(VISIBLE);
            SVGAPlayUtil.getInstance().play(getContext(), svgaImageView, "500bei.svga");
            SVGAPlayUtil.getInstance().setProgressCallback(new SVGAPlayUtil.SSVAGCallback() {
                @Override
                public void onStart() {
                    int multiple = Integer.parseInt(getGiftAnimationModel.data.getMutil());
                    loadWinMultiple(multiple, llMyselfWin);
                }

                @Override
                public void onStep(int times, double time) {

                    if (times == 1000) {
                        if (llMyselfWin != null) {
                            llMyselfWin.removeAllViews();
                            llMyselfWin.setVisibility(GONE);
                            grandView.setVisibility(GONE);
                        }
                        // After clearContent empties the queue, this check stops the running
                        // banner from removing or replaying anything.
                        if (giftAnimationModelArrayList != null && !giftAnimationModelArrayList.isEmpty()) {
                            //结束清除数据
                            giftAnimationModelArrayList.remove(0);
                            //清除后检查队列，如果还有 继续重复动画
                            if (giftAnimationModelArrayList.size() > 0) {
                                // finalMultiple is passed on unchanged, but the digits shown come
                                // from the next model's own mutil.
                                playMutilsOfSelf(giftAnimationModelArrayList.get(0), finalMultiple);
                            }
                        }
                        if (vibrator != null) {
                            vibrator.cancel();
                        }
                    } else if (times == 70) {
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(450);
                        llMyselfWin.startAnimation(scaleAnimation);
                    }
                }
            });

        }
    }

    /**
     * The digits grow from nothing to full size about their centre, over 500 ms after a 1500 ms
     * offset, while the sound stops and the device vibrates once.
     */
    private void loadWinMultiple(int multiple, LinearLayout llMyselfWin) {
        loadMultiple(multiple, llMyselfWin);
        llMyselfWin.setVisibility(VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setStartOffset(1500);
        llMyselfWin.startAnimation(scaleAnimation);

        //停止正在播放的音效
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
        //震动
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Builds one asset image tag per decimal digit plus a suffix image. For example, 520 gives
     * shuzi5, shuzi2, shuzi0 and then beishu.
     */
    private void loadMultiple(int multiple, LinearLayout llMyselfWin) {
        llMyselfWin.removeAllViews();
        String mult = String.valueOf(multiple);
        String[] ms = mult.split("");
        StringBuilder sb = new StringBuilder();
        for (String m : ms) {
            // Drops the leading empty element that split("") yields on Java 7 and earlier.
            if (m.isEmpty()) {
                continue;
            }
            sb.append("<img src='file:///android_asset/medal/shuzi")
                    .append(m).append(".png").append("'>");
        }
        sb.append("<img src='file:///android_asset/medal/beishu.png'>");
        RichText richText = new RichText(getContext());
        NetWorkGlideImageGetter imagegetter = new NetWorkGlideImageGetter(getContext(), richText);
        // The image getter resolves each asset img tag into a drawable for richText.
        Spanned fromHtml = Html.fromHtml(sb.toString(), imagegetter, null);
        richText.setGravity(Gravity.CENTER);
        richText.setMaxLines(1);
        richText.setText(fromHtml);
        llMyselfWin.addView(richText);
    }

    private void buildGiftInfoModle(GiftAnimationModel model) {
        // Only lucky gifts with a positive multiple produce the message. Integer.valueOf throws on
        // non-numeric text.
        if (null != model && model.is_luck && (Integer.valueOf(model.data.getMutil()) > 0)) {
            buildMsgModle(10, "系统消息，您送出" + model.name + "中得" + model.data.getMutil() + "倍大奖");
        }
    }

    /**
     * The line is sent as the current user: normal_Msg holds the plain text, and msg holds the
     * same text wrapped in a MsgModel serialised to JSON.
     */
    private void buildMsgModle(int userAction, String msg) {
        UserInfoModel userInfoModel = UserInfoManager.INSTANCE.getUserInfo();
        ChatLineModel chatLineModel = new ChatLineModel();
        chatLineModel.userAction = userAction;
        chatLineModel.userId = userInfoModel.getUid();
        chatLineModel.headPic = userInfoModel.getAvatar();
        chatLineModel.nickName = userInfoModel.getNickname();
        chatLineModel.vipLevel = userInfoModel.getVip_level();
        chatLineModel.isNewAgent = App.isNewAgent ? 1 : 0;
        chatLineModel.isPotential = App.isPotential ? 1 : 0;
        chatLineModel.normal_Msg = msg;
        MsgModel msgModel = new MsgModel(String.valueOf(userInfoModel.getLevel()), userInfoModel.getVip_level(), msg, userInfoModel);
        chatLineModel.msg = JsonUtil.getInstance().toJson(msgModel);
        mOnGiftAnimNotifyListener.setChatLine(chatLineModel);
    }


    /**
     * Nulling mediaPlayer and animationFactory makes the delayed sound and later startGiftAnim
     * calls skip them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animationFactory != null) {
            animationFactory.onDestroy();
            animationFactory = null;
        }
    }

    public void setOnGiftAnimNotifyListener(OnGiftAnimNotifyListener listener) {
        mOnGiftAnimNotifyListener = listener;
    }

    /**
     * Empties the global gift list, the track queues, the banner queue and the scene animations.
     */
    public void clearContent() {
        App.giftList.clear();
        svgaImageView.clearAnimation();
        if (animationFactory != null) {
            animationFactory.clearAll();
        }
        if (giftAnimationModelArrayList != null) {
            giftAnimationModelArrayList.clear();
        }
        if (newSceneAnimation != null) {
            newSceneAnimation.clearAnim();
        }
    }

    /**
     * Shares svgaImageView with the win banner, so an entry effect and a banner draw in the same
     * view.
     */
    public void enterEffects(MsgModel msgModel) {
        svgaImageView.setVisibility(VISIBLE);
        SVGAPlayUtil.getInstance().playWithTexts(context, svgaImageView, msgModel.svga, msgModel.uid, msgModel.nickname, msgModel.numColor, msgModel.nameColor);
    }
}
