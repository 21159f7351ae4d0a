/*
 * Drives the overlay of a live-room screen. It covers the host header, the online member strip,
 * the chat and gift-info lists, four danmaku channels, gift and multiplier animations, red
 * packets, rank popups and PK controls, and it reacts to both per-room and system-wide chat-room
 * messages. The host activity supplies a NewChatRoomInterface in onAttach. A ChatRoomPresenter
 * created in initRoom does the network work and answers through the ChatRoomView callbacks. Each
 * room switch runs setLiveInfo, then refreshRoom, which tears the old room down with clearRoom and
 * builds the new one in loadRoom; onDestroyView runs the same teardown without telling the server.
 * HTTP callbacks, the one-second watch Timer and countdown listeners hand their UI work to
 * fragmentHandler by what code, and doHandler switches on those codes.
 */
package com.calrovel.live.fragment.newChatRoom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.opensource.svgaplayer.SVGAImageView;
import com.quararen.logger.LogUtil;
import com.quararen.toast.ToastUtil;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.activity.roomInterface.NewChatRoomInterface;
import com.calrovel.live.adapter.ChatMsgAdapter;
import com.calrovel.live.adapter.GiftInfoMsgAdapter;
import com.calrovel.live.adapter.GridViewAdapter1;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.BaseFragment;
import com.calrovel.live.fragment.DeblockingFragmentDialog;
import com.calrovel.live.fragment.EightRankDayFragmentDialog;
import com.calrovel.live.fragment.FamilyLiveRoomFragment;
import com.calrovel.live.fragment.IdentityAuthFragment;
import com.calrovel.live.fragment.LinkMicSelectFragmentDialog;
import com.calrovel.live.fragment.MemberListFragmengDailog;
import com.calrovel.live.fragment.PersonalInfoFragmengDailog;
import com.calrovel.live.fragment.RankGoupFragment;
import com.calrovel.live.fragment.SVGAplayer;
import com.calrovel.live.fragment.ViewpageFragment;
import com.calrovel.live.fragment.pklive.PKFragment;
import com.calrovel.live.fragment.pklive.PkPatternSelectFragment;
import com.calrovel.live.fragment.redpacket.RedPacketListFragment;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.funaction.AdapterItemCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.giftanim.AnimationFactory;
import com.calrovel.live.giftanim.GiftTrackAnimLayout;
import com.calrovel.live.giftanim.IGiftView;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.AllDanmuModel;
import com.calrovel.live.model.AllWorldModel;
import com.calrovel.live.model.AlltransferModel;
import com.calrovel.live.model.AlltransferModel2;
import com.calrovel.live.model.ChatLineModel;
import com.calrovel.live.model.DanmakuEntity;
import com.calrovel.live.model.EndLiveModel;
import com.galmeto.base.bean.EntenModel;
import com.calrovel.live.model.EventMessage;
import com.calrovel.live.model.GiftInfoMsgModel;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.model.MedalEntryEffectBean;
import com.galmeto.im.MsgModel;
import com.galmeto.im.TCConstants;
import com.calrovel.live.model.RankModel;
import com.galmeto.base.bean.UsepropConfigModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.model.linkmic.LinkMicModel;
import com.calrovel.live.model.pk.PKCurrentResultModel;
import com.calrovel.live.model.pk.RequestPKModel;
import com.calrovel.live.model.pk.ResponsePKModel;
import com.calrovel.live.presenter.ChatRoomPresenter;
import com.calrovel.live.room.dialog.AnnouncementDialog;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.NetWorkGlideImageGetter;
import com.calrovel.live.utils.SVGAPlayUtil;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.utils.string.security.Base64Utils;
import com.calrovel.live.view.AuthDialog;
import com.calrovel.live.view.CommDialogSelect;
import com.calrovel.live.view.CountdownView.CountdownTime;
import com.calrovel.live.view.DialogchangHeadImage;
import com.calrovel.live.view.LoadingDialog;
import com.calrovel.live.view.MarqueTextView;
import com.calrovel.live.view.NewSceneAnimation;
import com.calrovel.live.view.PKCountDownView;
import com.calrovel.live.view.RichText;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManager;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManagercs;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuChannel;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuQuanzhan;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuQzActionManager;
import com.calrovel.live.view.danmu.DanmuBase.Danmakuchuansong;
import com.calrovel.live.view.danmu.DanmuBase.DanmuOnClick;
import com.calrovel.live.view.danmu.DanmuBase.TopNotifyAnimDanmu;
import com.calrovel.live.view.danmu.DanmuBase.TopNotifyDanmakuManager;
import com.calrovel.live.viewfeatures.ChatRoomView;
import com.galmeto.base.bean.GiftAnimationModel;
import com.galmeto.base.bean.GiftModel;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.bean.live.UinfoModel;
import com.galmeto.base.bean.user.BannerModel;
import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.calrovel.live.utils.TCUtils;
import com.galmeto.im.call.GetGropInfoCallback;
import com.tencent.imsdk.TIMUserProfile;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements many listener interfaces so that child dialogs, the presenter, adapters and danmaku
 * channels can all call back into this one fragment. Most of these callbacks forward to
 * roomInterface, the presenter or a child fragment rather than doing the work here.
 */
public class NewChatLink extends BaseFragment implements FamilyLiveRoomFragment.FamilyLiveRoomFragmentListener, LinkMicSelectFragmentDialog.LinkmicSelectListener, PersonalInfoFragmengDailog.PersonalClickMoreNOSpeek, ChatRoomListener, IGiftViewFragment, RoomBottomMenuFragment.StartLinkMicListener, PkPatternSelectFragment.PkPatternListener, RedPacketListFragment.RedPacketListener, AdapterCallBack, DanmuOnClick, ChatRoomView {
    /**
     * What codes handled in doHandler. msgRankDismiss and msgLuckRankDismiss close the charm-rank
     * and luck-rank popups and are sent 3000 ms after a popup opens. msgMedalEffect is sent after
     * loadMedalEffect succeeds and leads to applyMedalImage.
     */
    private static final int msgRankDismiss = 0x0C;
    private static final int msgLuckRankDismiss = 0x0D;
    private static final int msgMedalEffect = 0x0E;

    /**
     * View references, all bound by findViewById in onCreateView before initRoom runs. Many
     * methods use them without a null check, so they are only valid between onCreateView and the
     * end of the view's life.
     */
    ImageView headImage;
    MarqueTextView adminNameText;
    TextView hostIdText;
    TextView newPartnerText;
    TextView liveReportButton;
    Chronometer liveTimer;
    RelativeLayout headLayout;
    RecyclerView onlineGrid;
    Button followButton;
    TextView myCoinsText;
    TextView listInfoText;
    ListView chatLineList;
    ListView giftInfoList;
    TopNotifyAnimDanmu bigGiftDanmu;
    DanmakuChannel danmuChannel;
    Danmakuchuansong teleportDanmu;
    DanmakuQuanzhan allServerDanmu;
    ImageView smallGiftHeadImg;
    ImageView smallGiftTitleIcon;
    MarqueTextView smallGiftFromUser;
    MarqueTextView smallGiftNameText;
    RelativeLayout smallGiftInfoLayout;
    ImageView smallGiftWinImg;
    ImageView smallGiftWinBg1;
    ImageView smallGiftWinBg2;
    LinearLayout smallMultipleLayout;
    ImageView smallGiftImg;
    ImageView smallMultiImg;
    LinearLayout smallGiftNumLayout;
    LinearLayout smallNumTextLayout;
    TextView smallWinText;
    RelativeLayout smallGiftViewLayout;
    ImageView giftHeadImg;
    ImageView giftTitleIcon;
    MarqueTextView giftFromUser;
    MarqueTextView giftNameText;
    RelativeLayout giftInfoLayout;
    ImageView giftWinImg;
    ImageView giftWinBg1;
    ImageView giftWinBg2;
    LinearLayout multipleLayout;
    ImageView giftImg;
    ImageView multiImg;
    LinearLayout giftNumLayout;
    LinearLayout numTextLayout;
    TextView winText;
    RelativeLayout giftViewLayout;
    ImageView cGiftHeadImg;
    ImageView cGiftTitleIcon;
    MarqueTextView cGiftFromUser;
    MarqueTextView cGiftNameText;
    RelativeLayout cGiftInfoLayout;
    ImageView cGiftWinImg;
    ImageView cGiftWinBg1;
    ImageView cGiftWinBg2;
    LinearLayout cMultipleLayout;
    ImageView cGiftImg;
    ImageView cMultiImg;
    LinearLayout cGiftNumLayout;
    LinearLayout cNumTextLayout;
    TextView cWinText;
    RelativeLayout cGiftViewLayout;
    ImageView dGiftHeadImg;
    ImageView dGiftTitleIcon;
    MarqueTextView dGiftFromUser;
    MarqueTextView dGiftNameText;
    RelativeLayout dGiftInfoLayout;
    ImageView dGiftWinImg;
    ImageView dGiftWinBg1;
    ImageView dGiftWinBg2;
    LinearLayout dMultipleLayout;
    ImageView dGiftImg;
    ImageView dMultiImg;
    LinearLayout dGiftNumLayout;
    LinearLayout dNumTextLayout;
    TextView dWinText;
    RelativeLayout dGiftViewLayout;
    SVGAImageView newSvgaImage;
    LinearLayout grandPrixMultipleLayout;
    RelativeLayout grandPrixView;
    ImageView bigGiftHeadImg;
    ImageView bigGiftBg;
    ImageView bigGiftVipIcon;
    ImageView bigGiftSuperVipIcon;
    SVGAImageView bigGiftSvga;
    TextView bigGiftUserText;
    TextView bigGiftContentText;
    RelativeLayout bigGiftView;
    FrameLayout dGiftFrame;
    FrameLayout smallGiftFrame;
    FrameLayout cGiftFrame;
    FrameLayout giftFrame;
    Button onlineButton;
    TextView signSuccInfoText;
    Button signSuccConfirmButton;
    LinearLayout signSuccLayout;
    LinearLayout liveRoomPacketLayout;
    ImageView livePacketImg;
    TextView livePacketNumText;
    RelativeLayout rootLayout;
    TextView pkNameText;
    TextView pkIdText;
    TextView pkCancelText;
    LinearLayout pkDownLayout;
    PKCountDownView pkCountDownView;
    ImageView pkDownTimeAnimImg;
    GiftTrackAnimLayout giftTrackOne;
    GiftTrackAnimLayout giftTrackTwo;
    GiftTrackAnimLayout giftTrackThree;

    public NBSTraceUnit traceUnit;
    /**
     * Host activity, cast in onAttach. Room-level actions such as leaving, switching rooms, PK,
     * link mic and mic state are delegated to it.
     */
    private NewChatRoomInterface roomInterface;
    private NewRoomActivity roomActivity;
    private FamilyLiveRoomFragment familyRoomFragment;
    private ViewpageFragment bannerFragment;
    /**
     * Taken from roomInterface in onAttach. It sends the current user's chat-room messages (enter,
     * VIP entry, follow, share, barrage) and leaves foreign groups in onMemberEnter.
     */
    public TCChatRoomMgr chatRoomMgr;
    /**
     * Room currently shown, replaced by setLiveInfo. A large part of the class dereferences
     * liveModel.getHost() directly, so a loaded room with a host is assumed by most click and
     * message handlers.
     */
    private LiveModel liveModel;
    /**
     * Sign-in reward amount passed to setLiveInfo. onEntenLoaded shows and credits it when
     * non-empty. clearRoom sets it to null when it notifies the server that the previous room is
     * being left.
     */
    private String pendingCoins;
    /**
     * appendChatLine drops any line whose userId, as a string, equals this value. onHideMessages
     * sets it and clearRoom resets it when the room changes.
     */
    private String ignoredSenderId = "";
    /**
     * Counts type 261 messages received in onMemberEnter. onConnectedChronometer passes it to
     * presenter.endLive together with the live timer.
     */
    private long joinCount = 0;
    /**
     * Keeps showEndLiveDialog to one open dialog at a time. It is cleared on OK in the same room,
     * on cancel, on disconnect and in clearRoom.
     */
    private boolean commDialogShowing = false;
    private ArrayList<ChatLineModel> chatLines;
    private ChatMsgAdapter chatMsgAdapter;
    private ArrayList<MamberModel> memberList;
    private GridViewAdapter1 onlineAdapter;
    private GiftInfoMsgAdapter giftInfoAdapter;
    /**
     * Backs giftInfoAdapter. addGiftInfo and appendGiftInfo append to it, and clearRoom empties it
     * and refreshes the adapter.
     */
    private ArrayList<GiftInfoMsgModel> giftInfoMsgs = new ArrayList<>();
    private GiftInfoMsgModel currentGiftInfo;
    /**
     * Number of watch-timer ticks, one per second, between member-list reloads. onRankUpdated2
     * replaces it with the server's refreshTime, and a value of zero or less turns the periodic
     * reload off.
     */
    private long onlineRefreshInterval = 20;
    /**
     * Lets onFollowResult post the follow notice and message only once per room; clearRoom resets
     * it.
     */
    private boolean followTipShown = false;
    private EntenModel enterInfo;
    /**
     * Medal response from loadMedalEffect. applyMedalImage reads the chat image out of it.
     */
    public MedalEntryEffectBean medalEntryEffect;
    private SVGAplayer svgaPlayer;
    private Timer watchTimer;
    private DanmakuActionManager barrageActionManager;
    private DanmakuQzActionManager quanzhanActionManager;
    private DanmakuActionManagercs csActionManager;
    private TopNotifyDanmakuManager topNotifyManager;
    public RoomBottomMenuFragment bottomMenuFragment;
    private NewGiftViewFragment giftViewFragment;
    private FragmentManager fragmentManager;
    private RedPacketListFragment redPacketFragment;
    public ChatRoomPresenter presenter;
    /**
     * Charm rank and luck rank last seen by onRankUpdated. A popup appears only when a new rank is
     * numerically smaller than the stored one, which means the rank improved.
     */
    private int lastRank = 0;
    private int lastLuckRank = 0;
    private RankGoupFragment rankFragment;
    private RankGoupFragment luckRankFragment;
    private int spareCounterA = 0;
    private int spareCounterB = 0;
    /**
     * Stays false until the first onRankUpdated of a room, which only records baseline ranks.
     * clearRoom resets it, so entering a room never opens with a rank popup.
     */
    private boolean rankInitialized = false;
    private MediaPlayer musicPlayer;
    private boolean isMyAgent = false;

    /**
     * What codes sent by fetchAuthStatus. msgAuthRequired shows the real-name dialog,
     * msgLinkMicOpen opens link-mic selection, and msgAuthPending shows a waiting toast.
     */
    private final int msgAuthRequired = 0x0B;
    private final int msgLinkMicOpen = 0x16;
    private final int msgAuthPending = 0x21;

    /**
     * Written by setPkPending. When the PK countdown ends (what 300), the request is cancelled
     * only if this is still false.
     */
    private boolean pkConfirmed = false;
    /**
     * Chat room ids of the current room. clearRoom empties the list and loadRoom adds the new id,
     * so loadLinkMicList queries only that room.
     */
    private List<String> chatRoomIds;
    private NewSceneAnimation sceneAnimation;
    private EightRankDayFragmentDialog eightRankDialog;
    private ScaleAnimation scaleAnimation;
    /**
     * Link-mic entries from group notifications. loadLinkMicList appends to it and clearRoom
     * empties it.
     */
    private List<LinkMicModel> linkMicList;
    private AnnouncementDialog announcementDialog;
    /**
     * The current user's gifts with a multiplier of 500 or more, waiting for the full-screen
     * multiplier animation. The head is the one playing. playBigGift removes it at frame 1000 and
     * starts the next one.
     */
    private ArrayList<GiftAnimationModel> bigGiftQueue = new ArrayList<>();

    private String pkId;
    /**
     * Seconds since the watch timer started, used as the base for the member and rank reload
     * periods. clearRoom zeroes it.
     */
    private int watchTicks = 0;
    private PKFragment pkFragment;

    private PersonalInfoFragmengDailog personalInfoDialog;
    private MemberListFragmengDailog memberListDialog;
    private CommDialog commDialog;
    private LinkMicSelectFragmentDialog linkMicSelectDialog;
    private ObjectAnimator pkDownAnimator;

    private Vibrator vibrator;
    /**
     * Android Vibrator pattern of alternating off and on durations in milliseconds: wait 100,
     * vibrate 10, wait 100, vibrate 1000.
     */
    long[] vibratePattern = {100, 10, 100, 1000};
    private AnimationFactory giftAnimationFactory;
    /**
     * Room loaded most recently. By the time clearRoom runs, liveModel may already hold the next
     * room, so clearRoom uses this field to tell the server which room is being left.
     */
    private LiveModel lastLiveModel;
    /**
     * Tracks whether the gift panel was opened from this class, for isGiftViewShowing and
     * closeGiftView. clearRoom and refreshGifts set it back to false.
     */
    private boolean giftViewOpen = false;

    /**
     * Casts the host context to NewChatRoomInterface and takes its chat-room manager. Any failure,
     * including one thrown by getChatRoomMgr, is rethrown as ClassCastException, so a wrong host
     * fails when attaching rather than on first use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            roomInterface = (NewChatRoomInterface) context;
            chatRoomMgr = roomInterface.getChatRoomMgr();
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement NewChatRoomInterface");
        }

    }

    /**
     * rootLayout is bound only in onCreateView, so the call does nothing before the view exists.
     */
    public void hideRootLayout(){
        if(rootLayout!=null){
            rootLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates the room layout, registers with EventBus, binds every view, then calls initRoom and
     * initMemberGrid. The fragment must have been attached to a NewRoomActivity, because initRoom
     * casts getActivity() to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tracing bracket around view creation. The matching end call is made just before
        // returning the view.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.NewChatLink", container);
        View contentView = inflater.inflate(R.layout.fragment_new_chatroom, container, false);
        // Registration lets onEvent receive EventMessage posts.
        EventBus.getDefault().register(this);
        headImage = (ImageView) contentView.findViewById(R.id.headImg);
        adminNameText = (MarqueTextView) contentView.findViewById(R.id.adminUserName);
        hostIdText = (TextView) contentView.findViewById(R.id.hostId);
        newPartnerText = (TextView) contentView.findViewById(R.id.tvNewPartner);
        liveReportButton = (TextView) contentView.findViewById(R.id.btnLiveReport);
        liveTimer = (Chronometer) contentView.findViewById(R.id.liveTime);
        headLayout = (RelativeLayout) contentView.findViewById(R.id.layout_head);
        onlineGrid = (RecyclerView) contentView.findViewById(R.id.grid_online);
        followButton = (Button) contentView.findViewById(R.id.btnFollow);
        myCoinsText = (TextView) contentView.findViewById(R.id.strMyCoins);
        listInfoText = (TextView) contentView.findViewById(R.id.tv_list_info);
        chatLineList = (ListView) contentView.findViewById(R.id.ChatLine);
        giftInfoList = (ListView) contentView.findViewById(R.id.giftInfoChatLine);
        bigGiftDanmu = (TopNotifyAnimDanmu) contentView.findViewById(R.id.danmu_big_gift);
        danmuChannel = (DanmakuChannel) contentView.findViewById(R.id.danmu);
        teleportDanmu = (Danmakuchuansong) contentView.findViewById(R.id.danmu_chuansongmen);
        allServerDanmu = (DanmakuQuanzhan) contentView.findViewById(R.id.danmu_quanzhan);
        smallGiftHeadImg = (ImageView) contentView.findViewById(R.id.gif_img_head_s);
        smallGiftTitleIcon = (ImageView) contentView.findViewById(R.id.icon_title2_s);
        smallGiftFromUser = (MarqueTextView) contentView.findViewById(R.id.txt_from_user_s);
        smallGiftNameText = (MarqueTextView) contentView.findViewById(R.id.txt_gift_name_s);
        smallGiftInfoLayout = (RelativeLayout) contentView.findViewById(R.id.gift_info_s);
        smallGiftWinImg = (ImageView) contentView.findViewById(R.id.gif_img_win_s);
        smallGiftWinBg1 = (ImageView) contentView.findViewById(R.id.gif_img_win_s_bg1);
        smallGiftWinBg2 = (ImageView) contentView.findViewById(R.id.gif_img_win_s_bg2);
        smallMultipleLayout = (LinearLayout) contentView.findViewById(R.id.ll_beishu_s);
        smallGiftImg = (ImageView) contentView.findViewById(R.id.img_gift_s);
        smallMultiImg = (ImageView) contentView.findViewById(R.id.iv_multi_s);
        smallGiftNumLayout = (LinearLayout) contentView.findViewById(R.id.ll_gift_num_s);
        smallNumTextLayout = (LinearLayout) contentView.findViewById(R.id.numText_s);
        smallWinText = (TextView) contentView.findViewById(R.id.strJiangS);
        smallGiftViewLayout = (RelativeLayout) contentView.findViewById(R.id.ly_gift_view_s);
        giftHeadImg = (ImageView) contentView.findViewById(R.id.gif_img_head);
        giftTitleIcon = (ImageView) contentView.findViewById(R.id.icon_title2);
        giftFromUser = (MarqueTextView) contentView.findViewById(R.id.txt_from_user);
        giftNameText = (MarqueTextView) contentView.findViewById(R.id.txt_gift_name);
        giftInfoLayout = (RelativeLayout) contentView.findViewById(R.id.gift_info);
        giftWinImg = (ImageView) contentView.findViewById(R.id.gif_img_win);
        giftWinBg1 = (ImageView) contentView.findViewById(R.id.gif_img_win_bg1);
        giftWinBg2 = (ImageView) contentView.findViewById(R.id.gif_img_win_bg2);
        multipleLayout = (LinearLayout) contentView.findViewById(R.id.ll_beishu);
        giftImg = (ImageView) contentView.findViewById(R.id.img_gift);
        multiImg = (ImageView) contentView.findViewById(R.id.iv_multi);
        giftNumLayout = (LinearLayout) contentView.findViewById(R.id.ll_gift_num);
        numTextLayout = (LinearLayout) contentView.findViewById(R.id.numText);
        winText = (TextView) contentView.findViewById(R.id.strJiang);
        giftViewLayout = (RelativeLayout) contentView.findViewById(R.id.ly_gift_view);
        cGiftHeadImg = (ImageView) contentView.findViewById(R.id.gif_img_head_c);
        cGiftTitleIcon = (ImageView) contentView.findViewById(R.id.icon_title2_c);
        cGiftFromUser = (MarqueTextView) contentView.findViewById(R.id.txt_from_user_c);
        cGiftNameText = (MarqueTextView) contentView.findViewById(R.id.txt_gift_name_c);
        cGiftInfoLayout = (RelativeLayout) contentView.findViewById(R.id.gift_info_c);
        cGiftWinImg = (ImageView) contentView.findViewById(R.id.gif_img_win_c);
        cGiftWinBg1 = (ImageView) contentView.findViewById(R.id.gif_img_win_c_bg1);
        cGiftWinBg2 = (ImageView) contentView.findViewById(R.id.gif_img_win_c_bg2);
        cMultipleLayout = (LinearLayout) contentView.findViewById(R.id.ll_beishu_c);
        cGiftImg = (ImageView) contentView.findViewById(R.id.img_gift_c);
        cMultiImg = (ImageView) contentView.findViewById(R.id.iv_multi_c);
        cGiftNumLayout = (LinearLayout) contentView.findViewById(R.id.ll_gift_num_c);
        cNumTextLayout = (LinearLayout) contentView.findViewById(R.id.numText_c);
        cWinText = (TextView) contentView.findViewById(R.id.strJiangC);
        cGiftViewLayout = (RelativeLayout) contentView.findViewById(R.id.ly_gift_view_c);
        dGiftHeadImg = (ImageView) contentView.findViewById(R.id.gif_img_head_d);
        dGiftTitleIcon = (ImageView) contentView.findViewById(R.id.icon_title2_d);
        dGiftFromUser = (MarqueTextView) contentView.findViewById(R.id.txt_from_user_d);
        dGiftNameText = (MarqueTextView) contentView.findViewById(R.id.txt_gift_name_d);
        dGiftInfoLayout = (RelativeLayout) contentView.findViewById(R.id.gift_info_d);
        dGiftWinImg = (ImageView) contentView.findViewById(R.id.gif_img_win_d);
        dGiftWinBg1 = (ImageView) contentView.findViewById(R.id.gif_img_win_d_bg1);
        dGiftWinBg2 = (ImageView) contentView.findViewById(R.id.gif_img_win_d_bg2);
        dMultipleLayout = (LinearLayout) contentView.findViewById(R.id.ll_beishu_d);
        dGiftImg = (ImageView) contentView.findViewById(R.id.img_gift_d);
        dMultiImg = (ImageView) contentView.findViewById(R.id.iv_multi_d);
        dGiftNumLayout = (LinearLayout) contentView.findViewById(R.id.ll_gift_num_d);
        dNumTextLayout = (LinearLayout) contentView.findViewById(R.id.numText_d);
        dWinText = (TextView) contentView.findViewById(R.id.strJiangD);
        dGiftViewLayout = (RelativeLayout) contentView.findViewById(R.id.ly_gift_view_d);
        newSvgaImage = (SVGAImageView) contentView.findViewById(R.id.svgaImageViewNew);
        grandPrixMultipleLayout = (LinearLayout) contentView.findViewById(R.id.ll_grand_prix_beishu1);
        grandPrixView = (RelativeLayout) contentView.findViewById(R.id.grandView1);
        bigGiftHeadImg = (ImageView) contentView.findViewById(R.id.BigGif_head);
        bigGiftBg = (ImageView) contentView.findViewById(R.id.BigGif_bg);
        bigGiftVipIcon = (ImageView) contentView.findViewById(R.id.BigGif_iconVip);
        bigGiftSuperVipIcon = (ImageView) contentView.findViewById(R.id.BigGif_iconVVip);
        bigGiftSvga = (SVGAImageView) contentView.findViewById(R.id.BigGift);
        bigGiftUserText = (TextView) contentView.findViewById(R.id.BigGif_userId);
        bigGiftContentText = (TextView) contentView.findViewById(R.id.BigGif_content);
        bigGiftView = (RelativeLayout) contentView.findViewById(R.id.BigGiftView);
        dGiftFrame = (FrameLayout) contentView.findViewById(R.id.fl_gift_d);
        smallGiftFrame = (FrameLayout) contentView.findViewById(R.id.fl_gift_s);
        cGiftFrame = (FrameLayout) contentView.findViewById(R.id.fl_gift_c);
        giftFrame = (FrameLayout) contentView.findViewById(R.id.fl_gift);
        onlineButton = (Button) contentView.findViewById(R.id.btn_online);
        signSuccInfoText = (TextView) contentView.findViewById(R.id.tv_sign_succ_info);
        signSuccConfirmButton = (Button) contentView.findViewById(R.id.tv_sign_succ_comfirm);
        signSuccLayout = (LinearLayout) contentView.findViewById(R.id.ll_sign_succ);
        liveRoomPacketLayout = (LinearLayout) contentView.findViewById(R.id.ll_live_room_packet);
        livePacketImg = (ImageView) contentView.findViewById(R.id.iv_live_packet);
        livePacketNumText = (TextView) contentView.findViewById(R.id.tv_live_packet_num);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
        pkNameText = (TextView) contentView.findViewById(R.id.tv_pk_name);
        pkIdText = (TextView) contentView.findViewById(R.id.tv_pk_id);
        pkCancelText = (TextView) contentView.findViewById(R.id.tv_pk_cancel);
        pkDownLayout = (LinearLayout) contentView.findViewById(R.id.ll_pk_down);
        pkCountDownView = (PKCountDownView) contentView.findViewById(R.id.cdv_pk_time);
        pkDownTimeAnimImg = (ImageView) contentView.findViewById(R.id.ivPkDownTimeAnim);
        giftTrackOne = (GiftTrackAnimLayout) contentView.findViewById(R.id.giftAnimOne);
        giftTrackTwo = (GiftTrackAnimLayout) contentView.findViewById(R.id.giftAnimTwo);
        giftTrackThree = (GiftTrackAnimLayout) contentView.findViewById(R.id.giftAnimThree);
        // initRoom can already run clearRoom through refreshRoom before initMemberGrid has created
        // memberList and onlineAdapter. That is why clearRoom null-checks both.
        initRoom();
        initMemberGrid();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.NewChatLink");
        return contentView;
    }

    /**
     * Closes the link-mic selection dialog when an EventMessage whose text is
     * AcceptOrRefuseLinkMic arrives. Other messages are ignored.
     */
    @Subscribe
    public void onEvent(EventMessage event) {
        if (event != null && event.getMessage().equals("AcceptOrRefuseLinkMic")) {
            if (linkMicSelectDialog != null) {
                linkMicSelectDialog.dismiss();
            }
        }
    }

    /**
     * Reached from the liveReportButton click. It shows DialogchangHeadImage with App.listReport
     * as choices, then sends the chosen item name together with the user id, token and host uid to
     * UPLOAD_HEAD_URL. A successful reply sends what 272, which doHandler turns into a toast. A
     * reply that fails to parse or carries a failing code is ignored.
     */
    private void uploadHeadImage() {
        DialogchangHeadImage dialogchangHead = new DialogchangHeadImage();
        dialogchangHead.showMenuDialog(getActivity(), new AdapterItemCallBack() {
            @Override
            public void onItemClick(String imageName) {
                // The host uid is sent as an int, so a non-numeric uid throws
                // NumberFormatException from Integer.valueOf before any request is made.
                HttpAction.getInstance().updateHeadImage(AppConfig.UPLOAD_HEAD_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), Integer.valueOf(liveModel.getHost().getUid()), imageName, new HttpBusinessCallback() {

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        // The body is parsed as a generic CommonParseModel only to read its code
                        // through HttpFunction.isSuccess.
                        CommonParseModel<String> parseModel = (CommonParseModel<String>) JsonUtil.getInstance().fromJson(s, new TypeToken<CommonParseModel<String>>() {
                        }.getType());

                        if (parseModel == null || !HttpFunction.isSuccess(parseModel.code)) {
                            return;
                        }
                        if (fragmentHandler != null)
                            fragmentHandler.obtainMessage(272).sendToTarget();
                    }
                });
            }
        }, App.listReport);
    }

    /**
     * Adds the gift panel child fragment once, into contentGiftFrame under the parent
     * FragmentManager, with the room and host uid as arguments. It does nothing when the panel
     * exists, when this fragment is not added, or when the room or its host is missing.
     * onDestroyView removes the panel and nulls the field, so a recreated view adds a fresh one.
     */
    private void addGiftFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (giftViewFragment == null) {
            if (!isAdded()) {
                return;
            }

            if (liveModel == null ||
                liveModel.getHost()==null) {
                return;
            }
            giftViewFragment = new NewGiftViewFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", liveModel);
            bundle.putString("SenderId", liveModel.getHost().getUid());
            giftViewFragment.setArguments(bundle);
            giftViewFragment.setListeners(this, roomInterface);
            transaction.add(R.id.contentGiftFrame, giftViewFragment, "NewGiftViewFragment");
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the cost of the add not being restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Creates the per-view lists, music player, animations, adapters and presenter, wires the
     * click listeners, then loads the activity's current room. This runs once per created view.
     */
    private void initRoom() {
        roomActivity = (NewRoomActivity) getActivity();
        chatLines = new ArrayList<>();
        chatRoomIds = new ArrayList<>();
        linkMicList = new ArrayList<>();

        fragmentManager = getFragmentManager();
        // Played by showMultipleAnim for big multipliers, and released by stopMusic in
        // onDestroyView.
        musicPlayer = MediaPlayer.create(getContext(), R.raw.bei_music);

        initAnimations();
        // Both list adapters keep the backing lists created here. Later code must clear and refill
        // these same list objects rather than replace them.
        giftInfoAdapter = new GiftInfoMsgAdapter(getContext(), R.layout.gift_info_msg, giftInfoMsgs);
        giftInfoList.setAdapter(giftInfoAdapter);

        chatMsgAdapter = new ChatMsgAdapter(getContext(), R.layout.item_chat_line, chatLines, this);
        chatLineList.setAdapter(chatMsgAdapter);

        // The presenter must exist before refreshRoom below, because refreshRoom does nothing
        // while presenter is null.
        presenter = new ChatRoomPresenter((NewRoomActivity) getActivity(), this);
        presenter.loadUsepropConfig();
        // All these views report to onClick, which switches on view id.
        onlineButton.setOnClickListener(this);
        myCoinsText.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
        listInfoText.setOnClickListener(this);
        signSuccConfirmButton.setOnClickListener(this);
        liveRoomPacketLayout.setOnClickListener(this);
        pkCancelText.setOnClickListener(this);
        liveReportButton.setOnClickListener(this);

        // liveModel is set before addGiftFragment and initBottomMenu because both skip their work
        // while it is null.
        liveModel = roomActivity.liveModel;
        addGiftFragment();
        initBottomMenu();

        // CountdownTime.callback is static, so onDestroyView sets it back to null. When it fires,
        // onFinish sends what 265, which marks the red packet icon and refreshes the packet list.
        CountdownTime.callback = () -> onFinish();
        refreshRoom();
    }

    private void onFinish() {
        if (fragmentHandler != null)
            fragmentHandler.obtainMessage(265).sendToTarget();
    }

    /**
     * Fetches the medal entry effect for the current user. A null body is ignored. On a successful
     * code the parsed bean is kept in medalEntryEffect and msgMedalEffect is sent, so
     * applyMedalImage runs through doHandler.
     */
    private void loadMedalEffect() {
        HttpAction.getInstance().fetchMedalEffect(AppConfig.MEDAL_EFFECT_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (s == null) {
                    return;
                }
                medalEntryEffect = JsonUtil.getInstance().fromJson(s, MedalEntryEffectBean.class);
                if (HttpFunction.isSuccess(medalEntryEffect.getCode()) && fragmentHandler != null) {
                    fragmentHandler.sendEmptyMessage(msgMedalEffect);
                }
            }
        });
    }

    /**
     * The vibrator is fetched only while an activity is attached, so it can stay null. The three
     * gift tracks are handed to AnimationFactory, which is registered as a lifecycle observer of
     * this fragment. onDestroyView also calls its onDestroy and drops the reference.
     */
    private void initAnimations() {
        if (getActivity() != null) {
            vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        }
        sceneAnimation = new NewSceneAnimation(getContext());

        List<IGiftView> giftViews = new ArrayList<>();
        giftViews.add(giftTrackOne);
        giftViews.add(giftTrackTwo);
        giftViews.add(giftTrackThree);
        giftAnimationFactory = new AnimationFactory(giftViews);
        getLifecycle().addObserver(giftAnimationFactory);
    }

    /**
     * Pairs each danmaku view with a new manager in both directions: the view takes the manager as
     * its action, and the manager binds the view. This runs on every loadRoom, after clearRoom has
     * released and reset the views, so each room starts with fresh managers. The normal and
     * teleport managers also receive this fragment as a constructor argument.
     */
    private void initDanmakus() {
        barrageActionManager = new DanmakuActionManager(this);
        danmuChannel.setDanAction(barrageActionManager);
        barrageActionManager.bindChannel(danmuChannel);

        quanzhanActionManager = new DanmakuQzActionManager();
        allServerDanmu.setDanAction(quanzhanActionManager);
        quanzhanActionManager.bindChannel(allServerDanmu);

        topNotifyManager = new TopNotifyDanmakuManager();
        bigGiftDanmu.setDanAction(topNotifyManager);
        topNotifyManager.bindChannel(bigGiftDanmu);

        csActionManager = new DanmakuActionManagercs(this);
        teleportDanmu.setDanAction(csActionManager);
        csActionManager.bindChannel(teleportDanmu);

    }

    /**
     * Releases and then resets each of the four channels that initDanmakus bound. Each view is
     * null-checked first.
     */
    private void releaseDanmakus() {
        if (danmuChannel != null) {
            danmuChannel.release();
            danmuChannel.reset();
        }
        if (bigGiftDanmu != null) {
            bigGiftDanmu.release();
            bigGiftDanmu.reset();
        }
        if (allServerDanmu != null) {
            allServerDanmu.release();
            allServerDanmu.reset();
        }
        if (teleportDanmu != null) {
            teleportDanmu.release();
            teleportDanmu.reset();
        }
    }

    /**
     * Switches to another room. pendingCoins is assigned after refreshRoom because clearRoom,
     * called inside it, sets pendingCoins to null whenever a previous room had a chat room id. In
     * the opposite order, the new reward would be lost.
     */
    public void setLiveInfo(LiveModel model, String coins) {
        liveModel = model;
        refreshRoom();
        pendingCoins = coins;
    }

    /**
     * Asks the presenter to reload the online member list, passing the room's chat room id and the
     * isPkEnabled flag. It is called on entry, from the watch timer and from several message
     * handlers, and does nothing until the presenter, room and host interface exist.
     */
    public void joinChatRoom() {
        if (presenter != null && liveModel != null && roomInterface != null) {
            presenter.loadMembers(liveModel.getChatRoomId(), roomInterface.isPkEnabled());
        }
    }

    /**
     * Full room reload. clearRoom(true) tears down the previous room and notifies the server, then
     * loadRoom builds the current one. Both presenter and liveModel are required.
     */
    private void refreshRoom() {
        if (presenter != null && liveModel != null) {
            clearRoom(true);
            loadRoom();
        }
    }

    /**
     * Builds the room UI and starts its data loads. roomInterface.isPkEnabled() selects the path.
     * When it is false, the report and follow buttons show and presenter.verifyEntry runs. When it
     * is true, the enter info, banners and coins load directly and the live chronometer starts.
     * The watch timer runs only for a logged-in user.
     */
    private void loadRoom() {
        if (liveModel == null) {
            return;
        }
        // Remembered so that the next clearRoom can tell the server which room is being left.
        lastLiveModel = liveModel;

        // Runs before startWatchTimer, so a new calendar day begins with the daily watch counter
        // at zero.
        resetDailyWatchTime();
        initDanmakus();
        loadMedalEffect();
        if (!roomInterface.isPkEnabled()) {
            liveReportButton.setVisibility(View.VISIBLE);
            presenter.verifyEntry(liveModel);

        } else {
            liveReportButton.setVisibility(View.GONE);
            presenter.loadEnten(liveModel.getChatRoomId());
            presenter.loadBanners(liveModel.getHost().getUid());
            presenter.refreshCoin();
        }
        // clearRoom emptied the list just before, so afterwards it holds only this room's id,
        // which loadLinkMicList uses.
        if (chatRoomIds != null) {
            chatRoomIds.add(liveModel.getChatRoomId());
        }

        // For example, host uid 1234 is shown as ID1234.
        hostIdText.setText(String.format("ID%s", liveModel.getHost().getUid()));
        if (roomInterface.isPkEnabled()) {
            followButton.setVisibility(View.GONE);
            liveTimer.setVisibility(View.VISIBLE);
            liveTimer.start();
        } else {
            followButton.setVisibility(View.VISIBLE);
            liveTimer.setVisibility(View.GONE);
        }

        if (UserInfoManager.INSTANCE.hasLogin()){
            startWatchTimer();
        }

        // The host name label is hidden when the viewer is the host.
        if (liveModel.getHost().getUid().equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
            adminNameText.setVisibility(View.GONE);
        } else {
            adminNameText.setVisibility(View.VISIBLE);
        }
        adminNameText.setText(liveModel.getHost().getUsername());
        GlideHelper.loadAvatar(headImage, liveModel.getHost().getAvatar());

        // Sends the enter message, appends the local enter line and starts the VIP entry effect;
        // see onConnected.
        onConnected(roomInterface.isPkEnabled());

        // The gift info adapter reads the current room from this field when it draws rows.
        giftInfoAdapter.liveModel = liveModel;
    }

    /**
     * Tears down everything tied to the current room so that the next room, or the destroyed view,
     * starts empty. This covers dialogs, the family and PK child fragments, SVGA and scene
     * animations, danmaku channels, gift queues, the watch timer and the three lists. With
     * notifyServer true and a previous room that had a chat room id, it first sends
     * presenter.sendBlankRequest with that room's av id and drops pendingCoins.
     */
    private void clearRoom(boolean notifyServer) {
        if (lastLiveModel != null && !TextUtils.isEmpty(lastLiveModel.getChatRoomId()) && notifyServer ) {
            presenter.sendBlankRequest(lastLiveModel.getAvRoomId());
            pendingCoins = null;
        }

        if (signSuccLayout.getVisibility() == View.VISIBLE) {
            signSuccLayout.setVisibility(View.GONE);
        }
        if (familyRoomFragment != null && familyRoomFragment.isAdded()) {
            familyRoomFragment.hideRoom();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(familyRoomFragment);
            ft.commitAllowingStateLoss();
            familyRoomFragment = null;
        }
        if (eightRankDialog != null) {
            eightRankDialog.dismiss();
            eightRankDialog = null;
        }
        followTipShown = false;
        rankInitialized = false;
        // Stops the shared SVGA player before newSvgaImage is cleared, so no frame lands on a
        // cleared view.
        SVGAPlayUtil.getInstance().stop();

        newSvgaImage.clearAnimation();

        releaseDanmakus();
        removePkFragment();
        if (adminNameText != null) {
            adminNameText.setText("");
        }
        if (svgaPlayer != null) {
            svgaPlayer.stop();
        }
        if (bottomMenuFragment != null) {
            bottomMenuFragment.hideInput();
        }

        // App.giftList is application-wide state and is emptied on every room change.
        App.giftList.clear();
        if (giftAnimationFactory != null) {
            giftAnimationFactory.clearAll();
        }
        if (bigGiftQueue != null) {
            bigGiftQueue.clear();
        }

        if (scaleAnimation != null) {
            scaleAnimation.cancel();
            scaleAnimation = null;
        }

        // getChildFragmentManager requires an attached fragment, hence the isAdded check before
        // looking up the SVGA child fragment.
        if (isAdded()) {
            SVGAplayer svgaplayer = (SVGAplayer) getChildFragmentManager().findFragmentById(R.id.svagFragment);
            if (svgaplayer != null) {
                svgaplayer.stop();
            }
        }

        // Only the end-live dialog opened by showEndLiveDialog is tracked here. Other dialogs are
        // left as they are.
        if (commDialog != null && commDialogShowing) {
            commDialog.cancelDialog();
            commDialogShowing = false;
            commDialog = null;
        }

        clearSceneAnimation();

        // Resets the gift combo, collapses the panel and marks it closed for isGiftViewShowing.
        if (giftViewFragment != null) {
            giftViewFragment.resetCombo();
            giftViewOpen = false;
            giftViewFragment.collapseGiftPanel();
        }

        // Stops the per-second task. loadRoom starts a new one through startWatchTimer when the
        // user is logged in.
        watchTicks = 0;
        if (watchTimer != null) {
            watchTimer.purge();
            watchTimer.cancel();
            watchTimer = null;
        }
        if (chatRoomIds != null) {
            chatRoomIds.clear();
        }
        if (linkMicList != null) {
            linkMicList.clear();
        }
        if (giftInfoMsgs != null) {
            giftInfoMsgs.clear();
            if (giftInfoAdapter != null) {
                giftInfoAdapter.notifyDataSetChanged();
            }

        }
        // Each list is cleared in place because the adapters hold the same list objects. The
        // adapters are then told the data changed.
        if (memberList != null) {
            memberList.clear();
            if (onlineAdapter != null) {
                onlineAdapter.notifyDataSetChanged();
            }
        }
        if (chatLines != null) {
            chatLines.clear();
            if (chatMsgAdapter != null) {
                chatMsgAdapter.notifyDataSetChanged();
            }

        }
        // Lifts the hidden-sender filter set by onHideMessages.
        ignoredSenderId = "";
    }

    /**
     * Adds the family room child fragment, at most once per room, because clearRoom removes it and
     * nulls the field. Nothing is added when the model or family is missing, when family equals
     * the fixed placeholder text, when the room password is null or "1", or when one is already
     * shown.
     */
    private void showFamilyRoom(LiveModel model) {
        if (model == null || model.getFamily() == null || "暂无公会".equals(model.getFamily()) || model.getRoom_password() == null || model.getRoom_password().equals("1") || familyRoomFragment != null) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        familyRoomFragment = new FamilyLiveRoomFragment();
        familyRoomFragment.setListener(this);
        ft.add(R.id.contentFrame, familyRoomFragment, "FamilyLiveRoomFragment");
        Bundle bundle = new Bundle();
        bundle.putSerializable("liveModel", model);
        familyRoomFragment.setArguments(bundle);
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows the banner carousel child fragment with the given list and the host uid. The first
     * call adds it. Later calls replace its arguments and show the existing fragment again.
     */
    @Override
    public void showBanners(ArrayList<BannerModel> dataList) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("fragmentData", dataList);
        bundle.putString("userinfo", liveModel.getHost().getUid());
        if (bannerFragment == null) {
            bannerFragment = new ViewpageFragment();
            bannerFragment.setArguments(bundle);
            ft.add(R.id.contentBannarFrame, bannerFragment, "ViewpageFragment").show(bannerFragment);
        } else {
            bannerFragment.setArguments(bundle);
            ft.show(bannerFragment);
        }
        ft.commitAllowingStateLoss();

    }

    /**
     * Hands the server's reply for a sent gift to the gift panel, if one exists.
     */
    @Override
    public void onGiftSent(String giftData, String count, GiftModel model, boolean isSpecialGift) {
        if (giftViewFragment != null) {
            giftViewFragment.handleGiftResponse(giftData, count, model, isSpecialGift);
        }
    }

    /**
     * Passes the end-of-live summary, the join count and the timer to the host activity.
     */
    @Override
    public void onLiveEnd(long joinCount, EndLiveModel summary, Chronometer timer) {
        if (roomInterface != null) {
            roomInterface.onLiveEnded(joinCount, summary, timer);
        }

    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(getContext(), message);
    }

    /**
     * Reads msg.vipLevel from the body, where msg is itself a JSON string, and reloads members.
     * The body is queued on the SVGA player child fragment only for levels "1" to "5". Any
     * failure, including a parse error or a missing player fragment, is caught and logged.
     */
    private void playVipEffect(String msgBody) {
        try {
            String msgStr = NBSJSONObjectInstrumentation.init(NBSJSONObjectInstrumentation.init(msgBody).optString("msg")).getString("vipLevel");
            joinChatRoom();
            if (msgStr.equals("1") || msgStr.equals("2") || msgStr.equals("3") || msgStr.equals("4") || msgStr.equals("5")) {
                svgaPlayer = (SVGAplayer) getChildFragmentManager().findFragmentById(R.id.svagFragment);
                svgaPlayer.enqueue(msgBody);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the bottom menu child fragment once, passing the room, the host uid, the root layout
     * for capture, the host interface and this fragment. The link-mic listener is set on every
     * call, even when the fragment already exists.
     */
    private void initBottomMenu() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (bottomMenuFragment == null && liveModel != null) {
            bottomMenuFragment = new RoomBottomMenuFragment();
            bottomMenuFragment.setCaptureView(rootLayout);
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", liveModel);
            bundle.putString("SenderId", liveModel.getHost().getUid());
            bottomMenuFragment.setArguments(bundle);
            bottomMenuFragment.setChatRoomInterface(roomInterface);
            bottomMenuFragment.setChatLink(NewChatLink.this);
            ft.add(R.id.contentFrame, bottomMenuFragment, "RoomBottomMenuFragment");
            ft.commitAllowingStateLoss();
        }
        if (bottomMenuFragment != null) {
            bottomMenuFragment.setLinkMicListener(this);
        }
    }

    /**
     * Adds a site-wide prize line to the gift info list: nickname as sender, grab as gift name,
     * anchor as receiver, a count of 1, and the given type, cid and multiplier. Big grabs use type
     * 1 and cid 2, and luck grabs use type 2 and cid 1. The line is also kept in currentGiftInfo.
     */
    public void addGiftInfo(AllWorldModel allWorldModel, int type, int cid) {
        currentGiftInfo = new GiftInfoMsgModel();
        currentGiftInfo.setSenderName(allWorldModel.getNickname());
        currentGiftInfo.setGiftName(allWorldModel.getContents().getGrab());
        currentGiftInfo.setReceiveName(allWorldModel.getContents().getAnchor());
        currentGiftInfo.setGiftCount(String.valueOf(1));
        currentGiftInfo.setCid(String.valueOf(cid));
        currentGiftInfo.setMultiple(String.valueOf(allWorldModel.getContents().getMutil()));
        currentGiftInfo.setType(type);
        giftInfoMsgs.add(currentGiftInfo);
        if (giftInfoAdapter != null) {
            giftInfoAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Click dispatcher for the views registered in initRoom, after the base class has seen the
     * click. Most branches read liveModel.getHost() without a check, so they assume a loaded room.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnFollow:
                presenter.followUser(liveModel.getHost().getUid());
                break;
            case R.id.btn_online:
                showMemberList();
                break;
            case R.id.tv_sign_succ_comfirm:
                hideSignSuccess();
                break;
            // A new red packet dialog is created on each tap and given this fragment as listener,
            // so onResultChecked can update the packet icon.
            case R.id.ll_live_room_packet:
                redPacketFragment = RedPacketListFragment.newInstance(liveModel.getHost().getUid());
                redPacketFragment.setListener(this);
                redPacketFragment.setFragmentManager(getFragmentManager());
                if (getFragmentManager() != null) {
                    redPacketFragment.show(getFragmentManager(), "dialog");
                }
                break;
            // Opens the guardian ranking screen in FragmentTransparentActivtiy, keyed by the host
            // uid.
            case R.id.strMyCoins:
                Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                intent.putExtra("FRAGMENTNAME", "GuardianRankingFragment");
                intent.putExtra("fragmentData", liveModel.getHost().getUid());
                startActivity(intent);
                break;
            // One rank dialog is reused; clearRoom dismisses it and nulls it when the room
            // changes.
            case R.id.tv_list_info:
                if (eightRankDialog == null) {
                    eightRankDialog = new EightRankDayFragmentDialog();
                }
                eightRankDialog.setDate(liveModel.getHost().getUid());
                eightRankDialog.show(getFragmentManager(), "dialog");
                break;

            case R.id.layout_head:
                showPersonalInfo(liveModel.getHost().getUid(), liveModel.getHost().getUid());
                break;
            // Cancels a pending PK: it tells the server through cancelPk, clears the menu's PK
            // state, and resets and hides the countdown panel.
            case R.id.tv_pk_cancel:
                cancelPk();
                pkCountDownView.reset();
                pkDownLayout.setVisibility(View.GONE);
                break;
            // The report button leads to uploadHeadImage.
            case R.id.btnLiveReport:
                uploadHeadImage();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Sets up the online member strip as a horizontal list over memberList, which onRankUpdated2
     * refills. Tapping a member opens that member's info card in the context of the current host.
     * A long press is not consumed.
     */
    private void initMemberGrid() {
        memberList = new ArrayList<>();

        LinearLayoutManager memberLayoutManager = new LinearLayoutManager(getContext());
        memberLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        onlineGrid.setLayoutManager(memberLayoutManager);

        onlineAdapter = new GridViewAdapter1(getContext(), R.layout.item_member_list, memberList);
        onlineGrid.setAdapter(onlineAdapter);
        onlineAdapter.notifyDataSetChanged();
        onlineAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
                showPersonalInfo(memberList.get(pos).getUid(), liveModel.getHost().getUid());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int pos) {
                return false;
            }
        });

    }

    /**
     * Opens a new info dialog for account inside room liveId, passing whether the viewer is the
     * host's agent (isMyAgent from the enter info) and the room's av id. When the user chooses to
     * mention someone from it, the member list dialog is closed if it was opened.
     */
    public void showPersonalInfo(String accont, String liveId) {
        personalInfoDialog = new PersonalInfoFragmengDailog();
        personalInfoDialog.setClickMoreListener(this);
        personalInfoDialog.setChatRoomInterface(roomInterface);
        personalInfoDialog.fetchUserInfo(accont, liveId, isMyAgent);
        personalInfoDialog.setRoomId(liveModel.getAvRoomId());
        personalInfoDialog.show(fragmentManager, "dialog");
        personalInfoDialog.setAtSomeoneListener(new PersonalInfoFragmengDailog.AtSomeoneListern() {
            @Override
            public void onAtSomeone() {
                if(memberListDialog != null){
                    memberListDialog.dismiss();
                }
            }
        });
    }

    /**
     * Opens the member list for the room's av id, letting it call back into this fragment with the
     * host uid.
     */
    private void showMemberList() {
        if (liveModel != null) {
            memberListDialog = MemberListFragmengDailog.newInstance(liveModel.getAvRoomId());
            memberListDialog.setChatLink(this, liveModel.getHost().getUid());
            memberListDialog.show(fragmentManager, "MemberListDialog");
        }
    }

    /**
     * Single entry point for adding a chat line. Lines from ignoredSenderId and calls made before
     * chatLines exists are dropped. The current user's own 262 line is never shown, although it
     * still removes a trailing notice first. After the adapter refreshes, a line whose msg JSON
     * has isManagerStr equal to the super-manager marker triggers a member reload.
     */
    public void appendChatLine(ChatLineModel model) {
        try {
            if (ignoredSenderId.equals(String.valueOf(model.userId))) {
                return;
            }
            if (chatLines == null) {
                return;
            }
            // the previous enter/leave notice is replaced by the next line
            if (chatLines.size() > 0){
                ChatLineModel temModel = chatLines.get(chatLines.size()-1);
                if (temModel != null && (temModel.userAction == 261 || temModel.userAction == 262)){
                    chatLines.remove(temModel);
                }
            }
            // Example: the user leaves, so a 262 for their own id arrives. The previous enter
            // notice is removed, but nothing is added in its place.
            if(model.userId == UserInfoManager.INSTANCE.getUserId() && model.userAction == 262){
                return;
            }
            chatLines.add(model);

            if (chatMsgAdapter != null) {
                chatMsgAdapter.notifyDataSetChanged();
            }
            // model.msg is parsed as MsgModel only to read isManagerStr. Lines without msg, or
            // without that field, stop here.
            MsgModel msgModel = JsonUtil.getInstance().fromJson(model.msg, MsgModel.class);
            if (msgModel == null || msgModel.isManagerStr == null) {
                return;
            }
            if (msgModel.isManagerStr.equals("是超管")) {
                joinChatRoom();
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a chat line for the current user with the given action and text and appends it
     * locally. Nothing is sent to the chat room. The msg field carries a JSON MsgModel with level,
     * VIP level, text and user info, which appendChatLine later parses.
     */
    public void sendLocalChat(int userActon, String display) {
        UserInfoModel userInfoModel = UserInfoManager.INSTANCE.getUserInfo();
        String msgs = display;
        ChatLineModel model = new ChatLineModel();
        model.userAction = userActon;
        model.userId = userInfoModel.getUid();
        model.headPic = userInfoModel.getAvatar();
        model.nickName = userInfoModel.getNickname();
        model.vipLevel = userInfoModel.getVip_level();
        model.isNewAgent = App.isNewAgent ? 1 : 0;
        model.isPotential = App.isPotential ? 1 : 0;
        model.normal_Msg = msgs;
        MsgModel msg = new MsgModel(String.valueOf(userInfoModel.getLevel()), userInfoModel.getVip_level(), msgs, userInfoModel);
        model.msg = JsonUtil.getInstance().toJson(msg);
        appendChatLine(model);
    }

    /**
     * Same as sendLocalChat, but the MsgModel also carries coin values, a font color and a
     * background image instead of the user info.
     */
    public void sendLocalChatWithExtras(int userActon, String display, String coinsVal, String vcoinsVal, String fontColor, String bgUrl) {
        UserInfoModel userInfoModel = UserInfoManager.INSTANCE.getUserInfo();
        String msgs = display;
        ChatLineModel model = new ChatLineModel();
        model.userAction = userActon;
        model.userId = userInfoModel.getUid();
        model.headPic = userInfoModel.getAvatar();
        model.nickName = userInfoModel.getNickname();
        model.vipLevel = userInfoModel.getVip_level();
        model.isNewAgent = App.isNewAgent ? 1 : 0;
        model.isPotential = App.isPotential ? 1 : 0;
        model.normal_Msg = msgs;
        MsgModel msg = new MsgModel(String.valueOf(userInfoModel.getLevel()), userInfoModel.getVip_level(), msgs, coinsVal, vcoinsVal, fontColor, bgUrl);
        model.msg = JsonUtil.getInstance().toJson(msg);
        appendChatLine(model);
    }

    /**
     * Tears the room down with clearRoom(false), so no leave request is sent. It then removes the
     * gift, bottom menu and banner child fragments and nulls them, so a recreated view adds fresh
     * ones. It also stops the PK spinner, vibration and music, empties App.pkMatchList, destroys
     * the gift animation factory and clears the static countdown callback.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearRoom(false);
        if (pkDownAnimator != null) {
            pkDownAnimator.cancel();
            pkDownAnimator = null;
        }
        if (giftViewFragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(giftViewFragment);
            ft.commitAllowingStateLoss();
            giftViewFragment = null;
        }
        if (bottomMenuFragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(bottomMenuFragment);
            ft.commitAllowingStateLoss();
            bottomMenuFragment = null;
        }
        if (bannerFragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(bannerFragment);
            ft.commitAllowingStateLoss();
            bannerFragment = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        App.pkMatchList.clear();
        if (giftAnimationFactory != null) {
            giftAnimationFactory.onDestroy();
            giftAnimationFactory = null;
        }
        if (CountdownTime.callback != null) {
            CountdownTime.callback = null;
        }
        stopMusic();
    }

    /**
     * Stops and releases the player. It is created only in initRoom, so later multiplier
     * animations in this view play without sound.
     */
    private void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Applies the room-entry data. It keeps the model for mute state, copies the potential,
     * new-agent and live-manager flags into App and the VIP level into the user info, reloads
     * members and rank, and shows the host's points. The follow button shows only when not
     * followed and isPkEnabled is false. A pending reward is credited, and the red packet icon
     * follows the packet count.
     */
    @Override
    public void onEntenLoaded(EntenModel model) {
        enterInfo = model;
        App.isPotential = model.isPotential();
        joinChatRoom();

        presenter.loadRank(liveModel.getHost().getUid());
        myCoinsText.setText(Utility.formatNumber(model.getAccumulate_points()));

        String vipLevel = String.valueOf(model.getVipLevel());
        UserInfoManager.INSTANCE.getUserInfo().setVip_level(vipLevel);

        App.isNewAgent = model.isNewAgent();
        App.isLiveManage = model.isLiveManage();
        isMyAgent = model.isMy_agent();

        if (model.isFollowed()) {
            followButton.setVisibility(View.GONE);
            followButton.setEnabled(false);
        } else {
            if (!roomInterface.isPkEnabled()) {
                followButton.setVisibility(View.VISIBLE);
            }
            followButton.setEnabled(true);
        }
        if (bottomMenuFragment != null) {
            bottomMenuFragment.setEntenModel(model);
        }

        showFamilyRoom(liveModel);

        // pendingCoins comes from setLiveInfo. A non-empty value means a sign-in reward that has
        // not been shown yet.
        if (!TextUtils.isEmpty(pendingCoins)) {
            updateCoinBalance(pendingCoins);
        }

        if (model.getRedPackageNum() > 0) {
            setRedPacketVisible(true);
        } else {
            liveRoomPacketLayout.setVisibility(View.GONE);
        }

        // Only a viewer who is not the host gets the PK view here. State 0 means a PK is running
        // now. State 1 carries the remaining pk_ptime when it is positive.
        if (!UserInfoManager.INSTANCE.getUserIdtoString().equals(liveModel.getHost().getUid())) {
            if (model.isOnPKing()) {
                showPkFragment("", 0, 0);
            } else if (model.getPk_ptime() > 0) {
                showPkFragment("", 1, model.getPk_ptime());
            }
        }
    }

    /**
     * Shows the reward panel, then adds coins to the stored user coin. Example: stored "120" and
     * coins "30" store "150". If either value is not a whole number, the panel still shows and the
     * stored coin is unchanged.
     */
    private void updateCoinBalance(String coins) {
        showSignSuccess(coins);
        String userCoin = UserInfoManager.INSTANCE.getUserInfo().getCoin();
        long total = 0;
        try {
            total = Long.parseLong(userCoin) + Long.parseLong(coins);
            UserInfoManager.INSTANCE.getUserInfo().setCoin(String.valueOf(total));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the reward panel from zero to full size around its center over 500 ms. The animation
     * is kept in scaleAnimation so that clearRoom can cancel it.
     */
    private void showSignSuccess(String coins) {
        signSuccLayout.setVisibility(View.VISIBLE);
        signSuccInfoText.setText(String.format("获得%s金币", coins));
        scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);

        signSuccLayout.startAnimation(scaleAnimation);
    }

    /**
     * Starts a 500 ms shrink toward the center and sets the panel GONE. The new animation replaces
     * the one clearRoom would cancel.
     */
    private void hideSignSuccess() {
        scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        signSuccLayout.startAnimation(scaleAnimation);
        signSuccLayout.setVisibility(View.GONE);
    }

    /**
     * Passes the new coin balance to the gift panel, if one exists.
     */
    @Override
    public void updateGiftInfo(String coins) {
        if (giftViewFragment != null) {
            giftViewFragment.updateCoins(coins);
        }

    }

    /**
     * Applies a member-list result. The refresh interval is stored before the isAdded check, so
     * the watch timer uses the server's period even when the view update is skipped. The list is
     * refilled in place for the adapter, and the watching count is chosen from the two totals.
     */
    @Override
    public void onRankUpdated2(List<MamberModel> list, long fansCount, long talesCount, long refreshTime, int newPartnerCount, boolean isNewPartner) {
        onlineRefreshInterval = refreshTime;
        if (!isAdded()) {
            return;
        }
        if (memberList != null) {
            memberList.clear();
            memberList.addAll(list);
        }
        if (onlineAdapter != null) {
            onlineAdapter.notifyDataSetChanged();
        }
        // talesCount is shown for a room with password "1", or for the host while App.secretPsd is
        // set. Every other case shows fansCount.
        if ((liveModel.getRoom_password() != null && liveModel.getRoom_password().equals("1")) || (UserInfoManager.INSTANCE.getUserIdtoString().equals(liveModel.getHost().getUid()) && !TextUtils.isEmpty(App.secretPsd))) {
            onlineButton.setText(String.format(getString(R.string.str_watching), talesCount));
        } else {
            onlineButton.setText(String.format(getString(R.string.str_watching), fansCount));

        }

        if (!roomInterface.isPkEnabled()) {
            liveTimer.setVisibility(View.GONE);
        }
        // Example: isNewPartner true with newPartnerCount 3 shows the line with 3. False hides it
        // whatever the count.
        if (isNewPartner) {
            newPartnerText.setVisibility(View.VISIBLE);
            newPartnerText.setText("今日新增合伙人:" + newPartnerCount + "人");
        } else {
            newPartnerText.setVisibility(View.GONE);
        }
    }

    /**
     * Per-room message dispatcher. A message for any group other than this room's prefixed av room
     * id makes the client leave that group and stop. The body is parsed once as ChatLineModel for
     * the chat-line cases, and other cases parse their own shape. Types 257 and 258 carry gifts
     * and danmaku, the two PK constants start and stop the PK view, and 260 to 278 cover chat
     * lines, member changes, notices to the current user, rank, SVGA and join or leave events.
     */
    @Override
    public void onMemberEnter(int type, String msgBody, TIMUserProfile senderProfile, String chatRoomId) {
        if (liveModel == null || !chatRoomId.equals(TCUtils.addImPrefix(liveModel.getAvRoomId()))) {
            if (roomInterface != null) {
                roomInterface.getChatRoomMgr().leaveGroup(chatRoomId);
            }
            return;
        }
        ChatLineModel model = JsonUtil.getInstance().fromJson(msgBody, ChatLineModel.class);
        LogUtil.debug("LUNA  onReceiveMsg---->type=" + type + "-----------content=" + msgBody, new Object[0]);
        switch (type) {
            case 257: {
                // The sender uid comes from the IM profile with its prefix removed, not from the
                // body. Type 2 means no luck chat line is added.
                GiftAnimationModel giftAnimationModel = JsonUtil.getInstance().fromJson(msgBody, GiftAnimationModel.class);
                if (giftAnimationModel != null) {
                    giftAnimationModel.setUid(TCUtils.delImPrefix(senderProfile.getIdentifier()));
                    showGiftAnimation(giftAnimationModel, 2);
                }
                break;
            }
            case 258: {
                // Empty or missing text is ignored. The entity is set to type 0 and a copy goes to
                // the normal danmaku channel.
                DanmakuEntity entity = JsonUtil.getInstance().fromJson(msgBody, DanmakuEntity.class);
                if (entity != null && entity.msg != null && !entity.msg.isEmpty()) {
                    entity.setType(0);
                    barrageActionManager.addDanmaku(new DanmakuEntity(entity));
                }
                break;
            }
            case TCConstants.LIVE_PK_START_INFORM:
                showPkFragment("", 0, 0);
                break;
            case TCConstants.LIVE_PK_STOP_INFORM:
                removePkFragment();
                break;
            case 260:
                appendChatLine(model);
                break;
            case 261:
                // Each entry counts toward joinCount, which is reported when the live ends, and
                // then shows as an enter notice.
                joinCount += 1;
                appendChatLine(model);
                break;
            case 262:
                // A leave only removes the member from the strip. No chat line is added.
                removeMemberById(String.valueOf(model.userId));
                break;
            case 266:
                appendChatLine(model);
                break;
            case 267:
                // model.msg carries the target user id. Only that user sees the toast and triggers
                // onMicStateChanged(true).
                if (model != null && model.msg.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                    ToastUtils.show(getContext(), getString(R.string.toast_kick_tips));
                    roomInterface.onMicStateChanged(true);
                }
                break;
            case 268:
                playVipEffect(msgBody);
                break;
            case 269:
                // Only the user named by userId pauses and gets the closure dialog. OK calls
                // onMicStateChanged(true).
                if (model != null && model.userId == UserInfoManager.INSTANCE.getUserId()) {
                    roomInterface.onPause2();
                    CommDialog commDialog = new CommDialog();
                    commDialog.CommDialog(getActivity(), "提示", "直播间已被关闭!请文明直播", true, R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                        @Override
                        public void onOK() {
                            roomInterface.onMicStateChanged(true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                break;
            case 270:
                // moderation actions aimed at the current user
                if (model.userId == UserInfoManager.INSTANCE.getUserId()) {
                    // model.msg names the action. For the timed cases, nickName carries a scope
                    // flag and headPic a duration in seconds.
                    switch (model.msg) {
                        case "禁播": {
                            roomInterface.onPause2();
                            String sendContent = "";
                            // Scoped case: headPic "0" selects the lifted message. Any other value
                            // is shown in whole minutes, so "600" shows 10 and "90" shows 1. The
                            // other scope shows a fixed text.
                            if (model.nickName.equals("不是全局")) {
                                if (!model.headPic.equals("0")) {
                                    int s = Integer.valueOf(model.headPic);
                                    sendContent = "您已经被公会长禁播：" + s / 60 + "分钟! 如有问题请咨询公会长.";
                                } else {
                                    sendContent = "您已经被公会长解除禁播";
                                }
                            } else {
                                sendContent = "您已经被公会长禁播,如有问题请咨询公会长";
                            }
                            CommDialog commDialog = new CommDialog();
                            commDialog.CommDialog(getActivity(), "提示", sendContent, true, R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                                @Override
                                public void onOK() {
                                    roomInterface.onMicStateChanged(true);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            break;
                        }
                        // OK logs out of IM and the account, opens StartActivity and ends the
                        // process with System.exit(0).
                        case "封号": {
                            roomInterface.onPause2();
                            CommDialog comDialog = new CommDialog();
                            comDialog.CommDialog(getActivity(), "封号提示", "您的账号因违规被管理员封停! 如有问题请联系官方客服.", true, R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                                @Override
                                public void onOK() {
                                    roomInterface.onMicStateChanged(true);
                                    TCLoginMgr.getInstance().logout();
                                    UserInfoManager.INSTANCE.onLogout();
                                    Intent intent = new Intent(getActivity(), StartActivity.class);
                                    startActivity(intent);
                                    System.exit(0);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            break;
                        }
                        // The user is paused and told they were removed. OK calls
                        // onMicStateChanged(true).
                        case "踢人": {
                            roomInterface.onPause2();
                            CommDialog cd = new CommDialog();
                            cd.CommDialog(getActivity(), "提示", "您已被踢出房间", true, R.color.main_red, "确定", "取消", new CommDialog.Callback() {
                                @Override
                                public void onOK() {
                                    roomInterface.onMicStateChanged(true);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            break;
                        }
                        // For the global scope, headPic "4294967296" selects the permanent
                        // message. Any other value is parsed as an int of seconds and shown in
                        // minutes, so a value outside int range throws NumberFormatException here.
                        case "禁言": {
                            String sendContent2 = "";
                            if (model.nickName.equals("是全局")) {
                                if (model.headPic.equals("4294967296")) {
                                    sendContent2 = "您已经被超管永久禁言! 如有问题请联系官方客服.";
                                } else {
                                    int shijian = Integer.valueOf(model.headPic);
                                    sendContent2 = "您已经被超管禁言：" + shijian / 60 + "分钟! 如有问题请联系官方客服.";
                                }
                            } else {
                                sendContent2 = "当前超管已经将您禁言了! 如有问题请联系官方客服.";
                            }
                            // With no callback passed, this dialog only informs the user.
                            new CommDialog().CommDialog(getActivity(), "禁言提示", sendContent2, true, R.color.main_red, "确定", "取消", null);
                            break;
                        }
                        default:
                            break;
                    }

                }
                break;
            case 274:
                try {
                    // Type 274 keeps its JSON in model.msg with uid and isNoSpeek. Only the
                    // current user's entry changes the mute flag: 1 mutes and any other value
                    // unmutes.
                    JSONObject object = NBSJSONObjectInstrumentation.init(model.msg);
                    String creatorId = object.optString("uid");
                    int isNoSpeek = object.getInt("isNoSpeek");
                    if (creatorId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                        if (isNoSpeek == 1) {
                            setNoSpeech(true);
                        } else {
                            setNoSpeech(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 275:
                try {
                    // The body's msg is a JSON string holding rank and differ_points. A new
                    // RankGoupFragment of kind "1" shows them, with no automatic dismissal.
                    JSONObject object = NBSJSONObjectInstrumentation.init(msgBody);
                    String objectStr = object.optString("msg");
                    JSONObject object1 = NBSJSONObjectInstrumentation.init(objectStr);
                    int rank = object1.getInt("rank");
                    String differPoints = object1.getString("differ_points");
                    RankGoupFragment dialog = new RankGoupFragment();
                    dialog.setData(rank, differPoints, "1");
                    dialog.show(fragmentManager, "dialog");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 276:
                try {
                    // The body's msg is a MsgModel naming the SVGA file and the texts and colors
                    // drawn into it. The view is made visible before parsing.
                    newSvgaImage.setVisibility(View.VISIBLE);
                    String objectStr = NBSJSONObjectInstrumentation.init(msgBody).getString("msg");
                    MsgModel msg = JsonUtil.getInstance().fromJson(objectStr, MsgModel.class);
                    if (msg == null) return;

                    SVGAPlayUtil.getInstance().playWithTexts(getActivity(), newSvgaImage, msg.svga, msg.uid, msg.nickname, msg.numColor, msg.nameColor);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 277:
                try {
                    // The suid inside the nested msg JSON is passed to the host activity as a user
                    // who joined.
                    JSONObject object = NBSJSONObjectInstrumentation.init(msgBody);
                    JSONObject object1 = NBSJSONObjectInstrumentation.init(object.optString("msg"));
                    String uid = object1.optString("suid");
                    if (roomInterface != null)
                        roomInterface.onUserJoined(uid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 278:
                try {
                    // Same nested shape as 277, passed on as a user who left.
                    JSONObject object = NBSJSONObjectInstrumentation.init(msgBody);
                    JSONObject object1 = NBSJSONObjectInstrumentation.init(object.optString("msg"));
                    String uid = object1.optString("suid");
                    if (roomInterface != null)
                        roomInterface.onUserLeft(uid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mute state lives on the enter info model, so before onEntenLoaded there is nothing to
     * update.
     */
    private void setNoSpeech(boolean isNoSpeech) {
        if (enterInfo != null) {
            enterInfo.setNoWords(isNoSpeech);
        }
    }

    /**
     * Removes entries whose uid equals userId and refreshes the strip. An empty or missing list is
     * left alone.
     */
    public void removeMemberById(String userId) {
        if (memberList != null && memberList.size() > 0) {
            for (int i = 0; i < memberList.size(); i++) {
                if (userId.equals(memberList.get(i).getUid())) {
                    memberList.remove(i);
                }
            }
            if (onlineAdapter != null) {
                onlineAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Returns true exactly when userId matches a member in memberList. It returns false for an
     * empty or missing list.
     */
    @Override
    public boolean isMuted(String userId) {
        if (memberList != null && memberList.size() > 0) {
            for (int i = 0; i < memberList.size(); i++) {
                if (userId.equals(memberList.get(i).getUid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads link-mic info and replays App.listAnnounce as local action-10 lines. When isPkEnabled
     * is false, it also announces the entry: it sends message 261 to the room and appends the
     * local enter line. A VIP level from 1 to 7 plays the local entry effect and sends command
     * 268, which onMemberEnter hands to playVipEffect on receiving clients.
     */
    public void onConnected(boolean isAnchor) {
        loadLinkMicList();

        for (int i = 0; i < App.listAnnounce.size(); i++) {
            sendLocalChat(10, App.listAnnounce.get(i));
        }
        if (!roomInterface.isPkEnabled()) {
            chatRoomMgr.sendUserMessage(261, "进入了直播间", UserInfoManager.INSTANCE.getUserInfo());

            ChatLineModel model = new ChatLineModel();
            appendChatLine(model.setEnterRoomMedel());

            String vipLevelStr = UserInfoManager.INSTANCE.getUserInfo().getVip_level();
            // Example: "3" passes, while "0" and "8" do not. A non-numeric value throws
            // NumberFormatException from Integer.valueOf.
            if ((!TextUtils.isEmpty(vipLevelStr)) && (!vipLevelStr.isEmpty()) && Integer.valueOf(vipLevelStr) > 0 && Integer.valueOf(vipLevelStr) < 8) {
                playVipEffect(JsonUtil.getInstance().toJson(model.setVVipModel()));
                chatRoomMgr.sendUserCommand(268, vipLevelStr, UserInfoManager.INSTANCE.getUserInfo());
            }
        }
    }

    /**
     * Fetches group notifications for chatRoomIds and appends the linkmiclist entry, itself a JSON
     * list string, to linkMicList. Nothing here clears the list, so entries accumulate until
     * clearRoom empties it.
     */
    private void loadLinkMicList() {
        TCChatRoomMgr.getInstance().fetchGroupNotification(chatRoomIds, new GetGropInfoCallback() {
            @Override
            public void getGrioInfo(String groupInfo) {
                HashMap map = JsonUtil.getInstance().fromJsonMap(groupInfo);
                String listString = (String) map.get("linkmiclist");
                linkMicList.addAll(JsonUtil.getInstance().fromJsonList(listString));
            }
        });
    }

    /**
     * The IM prefix is removed before comparing. Only a departure whose id equals the room's av
     * room id opens the end-live dialog.
     */
    @Override
    public void onUserLeft(String userId) {
        final String uid = String.valueOf(TCUtils.delImPrefix(userId));
        if (liveModel == null) {
            return;
        }
        if (liveModel.getAvRoomId().equals(uid)) {
            showEndLiveDialog(uid);
        }
    }

    /**
     * Only one can be open at a time, thanks to commDialogShowing. On OK, if liveModel still has
     * the room that ended, the flag is cleared and onMicStateChanged(true) runs. If the user has
     * moved to another room, the dialog is just cancelled. Cancel only clears the flag.
     */
    private void showEndLiveDialog(final String roomId) {
        if (!commDialogShowing) {
            commDialogShowing = true;
            commDialog = new CommDialog();
            commDialog.CommDialog(getActivity(), getString(R.string.dialog_endLive_tips), getString(R.string.dialog_endlive), true, R.color.color_ff7800, getString(R.string.dialog_btn_confirm), "", new CommDialog.Callback() {
                @Override
                public void onOK() {
                    if (liveModel != null && liveModel.getAvRoomId().equals(roomId)) {
                        commDialogShowing = false;
                        roomInterface.onMicStateChanged(true);
                    } else {
                        commDialog.cancelDialog();
                    }
                }

                @Override
                public void onCancel() {
                    commDialogShowing = false;
                }
            });
        }
    }

    /**
     * Appends a local line whose nickName carries the text and whose userAction picks the layout.
     * Used for the share-channel notices in onGroupJoined.
     */
    private void sendSystemMessage(String sendMsg, int userAction) {
        ChatLineModel model = new ChatLineModel();
        model.userAction = userAction;
        model.nickName = sendMsg;
        appendChatLine(model);
    }


    /**
     * Handles system-wide messages in two forms. A pipe-separated string with exactly three parts
     * picks a notice from its middle part. For example, "x|qq|hello" appends "hello" with action
     * 256, while weixin and weibo map to 255 and 257. Any other string that passes the Base64
     * check is decoded as UTF-8 JSON, whose type field selects a case and whose msgBody field
     * holds the payload.
     */
    @Override
    public void onGroupJoined(String dataString) {
        if (dataString.contains("|")) {
            String[] stringsArray = dataString.split("\\|");
            if (stringsArray.length != 3) {
                return;
            }
            switch (stringsArray[1]) {
                case "weixin":
                    sendSystemMessage(stringsArray[2], 255);
                    break;
                case "qq":
                    sendSystemMessage(stringsArray[2], 256);
                    break;
                case "weibo":
                    sendSystemMessage(stringsArray[2], 257);
                    break;
            }
        } else {
            if (Base64Utils.isBase64(dataString)) {
                byte[] dataBytes = Base64Utils.decode(dataString);
                String results = null;
                try {
                    // The UTF-8 charset is always present, so the catch is not reached in
                    // practice.
                    results = new String(dataBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    DebugLogs.log("LUNA_LOG------->系统世界消息--------->" + results);
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(results);
                    String type = jsonObject.optString("type");
                    String msg = jsonObject.optString("msgBody");
                    LogUtil.info("LUNA-----onSystemMsg---->results=" + results);
                    switch (type) {
                        // Big prize: shown in the top banner as type 1 and added to the gift info
                        // list through fragmentHandler with type 1 and cid 2.
                        case "normal_bigGrab":
                            AllWorldModel allWorldModel = JsonUtil.getInstance().fromJson(msg, AllWorldModel.class);
                            if (allWorldModel != null && topNotifyManager != null) {
                                allWorldModel.setType(1);
                                topNotifyManager.addTopNotify(allWorldModel);
                                if (fragmentHandler != null) {
                                    fragmentHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            addGiftInfo(allWorldModel, 1, 2);
                                        }
                                    });
                                }
                            }
                            break;
                        // Luck prize: type 2 in the banner, and added directly to the gift info
                        // list with type 2 and cid 1.
                        case "normal_luckGrab":
                            AllWorldModel luckAlltransfer = JsonUtil.getInstance().fromJson(msg, AllWorldModel.class);
                            if (luckAlltransfer != null && topNotifyManager != null) {
                                luckAlltransfer.setType(2);
                                topNotifyManager.addTopNotify(luckAlltransfer);
                                addGiftInfo(luckAlltransfer, 2, 1);
                            }
                            break;
                        // contents.show_msg arrives either as plain text or as an object. The
                        // object form is rebuilt into an AlltransferModel whose show_msg is a
                        // sentence made of the nickname, anchor and grab, so the teleport channel
                        // always receives the text form.
                        case "normal_transfer":
                            if (csActionManager != null) {
                                JsonObject jsonObject1 = JsonUtil.getInstance().toJsonObject(msg);
                                JsonObject jsonObject2 = (JsonObject) jsonObject1.get("contents");
                                AlltransferModel transferModel = null;
                                if (!jsonObject2.get("show_msg").isJsonObject()) {
                                    transferModel = JsonUtil.getInstance().fromJson(msg, AlltransferModel.class);
                                } else {
                                    AlltransferModel2 transferModel2 = JsonUtil.getInstance().fromJson(msg, AlltransferModel2.class);
                                    transferModel = new AlltransferModel();
                                    AlltransferModel.ContentsBean contentsBean = new AlltransferModel.ContentsBean();
                                    contentsBean.setLiving(transferModel2.getContents().getLiving());
                                    contentsBean.setShow_msg(transferModel2.getNickname() + "在" + transferModel2.getContents().getShow_msg().getAnchor() + "的房间送出一个" + transferModel2.getContents().getShow_msg().getGrab());
                                    transferModel.setContents(contentsBean);
                                    transferModel.setAvatar(transferModel2.getAvatar());
                                    transferModel.setLevel(transferModel2.getLevel());
                                    transferModel.setNickname(transferModel2.getNickname());
                                    transferModel.setUid(transferModel2.getUid());

                                }
                                if (transferModel != null) {
                                    csActionManager.addTransfer(transferModel);
                                }
                            }
                            break;
                        // VIP honor danmaku: the image base URL is prepended to the avatar and the
                        // current host uid is set as agent id. If the current user is the
                        // message's agent_id, a dialog reports the shell reward. Levels 1 to 4 map
                        // to a display name, and other levels leave it blank.
                        case "normal_viphonor":
                            AllDanmuModel allDanmuModel2 = JsonUtil.getInstance().fromJson(msg, AllDanmuModel.class);
                            if (allDanmuModel2 == null) {
                                break;
                            }
                            DanmakuEntity entity2 = new DanmakuEntity();
                            entity2.setHeadPic(AppConfig.IMAGE_BASE_URL + allDanmuModel2.getAvatar());
                            entity2.setMsg(allDanmuModel2.getContents());
                            entity2.setUserId(allDanmuModel2.getUid());
                            entity2.setLevel(allDanmuModel2.getLevel());
                            entity2.setNickName(allDanmuModel2.getNickname());
                            entity2.setType(1);
                            entity2.setDanmuType("viphonor");
                            entity2.setAgentId(liveModel.getHost().getUid());
                            if (barrageActionManager != null) {
                                barrageActionManager.addDanmaku(entity2);
                            }
                            if (liveModel != null && liveModel.getAvRoomId() != null &&
                                    UserInfoManager.INSTANCE.getUserIdtoString().equals(allDanmuModel2.getAgent_id())) {
                                String levelName = "";
                                switch (allDanmuModel2.getLevel()) {
                                    case "1":
                                        levelName = "VIP";
                                        break;
                                    case "2":
                                        levelName = "黄金VIP";
                                        break;
                                    case "3":
                                        levelName = "钻石VIP";
                                        break;
                                    case "4":
                                        levelName = "至尊VIP";
                                        break;
                                }
                                String sendContent = allDanmuModel2.getNickname() + "用户在您的直播间办理"+levelName+";你已获得" +
                                        allDanmuModel2.getShell() + "星光奖励，详情请至个人中心-我的奖励页面查看";
                                CommDialog a = new CommDialog();
                                a.CommDialog(getActivity(), "提示", sendContent, true, R.color.main_red, "确定", "", new CommDialog.Callback() {
                                    @Override
                                    public void onOK() {
                                        a.cancelDialog();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                            break;
                        // Server-wide broadcast danmaku, using the avatar as sent, placed on the
                        // all-server channel.
                        case "normal_broadcast":
                            AllDanmuModel allDanmuModel = JsonUtil.getInstance().fromJson(msg, AllDanmuModel.class);
                            if (allDanmuModel != null) {
                                DanmakuEntity entity = new DanmakuEntity();
                                entity.setHeadPic(allDanmuModel.getAvatar());
                                entity.setMsg(allDanmuModel.getContents());
                                entity.setUserId(allDanmuModel.getUid());
                                entity.setLevel(allDanmuModel.getLevel());
                                entity.setNickName(allDanmuModel.getNickname());
                                entity.setType(1);
                                if (quanzhanActionManager != null) {
                                    quanzhanActionManager.addDanmaku(entity);
                                }
                            }
                            break;
                        // Direct notice, shown only when the uid with its IM prefix removed is the
                        // current user.
                        case "normal_sendMsgtoUser":
                            JSONObject msgJson = NBSJSONObjectInstrumentation.init(msg);
                            String uuid = msgJson.optString("uid");
                            String contents = msgJson.optString("contents");
                            if (UserInfoManager.INSTANCE.getUserIdtoString().equals(TCUtils.delImPrefixForString(uuid))) {
                                CommDialog a = new CommDialog();
                                a.CommDialog(getActivity(), "提示", contents, true, R.color.main_red, "确定", "", new CommDialog.Callback() {
                                    @Override
                                    public void onOK() {
                                        a.cancelDialog();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                            break;
                        // New red packet in this host's room: shows the packet icon and its count
                        // text, which what 296 hides 2000 ms later. A non-numeric red_number
                        // throws NumberFormatException, which is caught below and ends the
                        // message.
                        case "normal_sendLiveRed":
                            JSONObject msgJson1 = NBSJSONObjectInstrumentation.init(msg);
                            String liveId1 = msgJson1.optString("live_id");
                            String redNumberStr = msgJson1.optString("red_number");
                            if (liveId1.equals(liveModel.getHost().getUid()) && Integer.valueOf(redNumberStr) > 0) {
                                setRedPacketVisible(true);
                                if (livePacketNumText != null) {
                                    livePacketNumText.setVisibility(View.VISIBLE);
                                    fragmentHandler.sendEmptyMessageDelayed(296, 2000);
                                }
                            }
                            break;
                        // Packets in this host's room are over, so the icon hides.
                        case "normal_liveRedOver":
                            JSONObject msgJson2 = NBSJSONObjectInstrumentation.init(msg);
                            String liveId2 = msgJson2.optString("live_id");
                            if (liveId2.equals(liveModel.getHost().getUid())) {
                                setRedPacketVisible(false);
                            }
                            break;
                        case "normal_outLiveSendMsg"://添加退出房间信息
                            // The uid in the payload carries the IM prefix. It is stripped and
                            // parsed as an int, and a non-numeric value ends the message through
                            // the NumberFormatException catch.
                            JSONObject msgJson3 = NBSJSONObjectInstrumentation.init(msg);
                            ChatLineModel model = new ChatLineModel();
                            UserInfoModel userInfo = new UserInfoModel();
                            userInfo.setUid(Integer.parseInt(TCUtils.delImPrefixForString(msgJson3.optString("uid"))));
                            userInfo.setNickname(msgJson3.optString("nickname"));
                            userInfo.setLevel(msgJson3.optString("level"));
                            userInfo.setVip_level(msgJson3.optString("vipLevel"));
                            userInfo.setIsnewviplabel(msgJson3.optBoolean("isnewviplabel"));
                            appendChatLine(model.setExitRoomMedel(userInfo));
                            break;
                        // PK progress is parsed into a typed result and passed on only while a PK
                        // fragment exists.
                        case "normal_pkprocess":
                            CommonParseModel<PKCurrentResultModel> pkProcessResultModel = (CommonParseModel<PKCurrentResultModel>) JsonUtil.getInstance().fromJson(msg, new TypeToken<CommonParseModel<PKCurrentResultModel>>() {
                            }.getType());
                            if (pkFragment != null) {
                                pkFragment.bindData(pkProcessResultModel, false);
                            }
                            break;
                        // Final PK result: the message text plus the winner suid, abnormal flag
                        // and ptime from data go to the PK fragment.
                        case "normal_pkfinal":
                            JSONObject msgJsonO4 = NBSJSONObjectInstrumentation.init(msg);
                            String message = msgJsonO4.optString("message");
                            JSONObject data = msgJsonO4.optJSONObject("data");
                            String winId = data.optString("suid");
                            String isAbnormal = data.optString("is_abnormal");
                            int timer = data.optInt("ptime");
                            if (pkFragment != null) {
                                pkFragment.showResult(message, winId, timer, isAbnormal);
                            }
                            break;
                        // Mute change, matched against the current user's prefixed id.
                        // "cancelglobal" lifts the mute and any other type mutes.
                        case "normal_setnospeaking":
                            JSONObject msgJson5 = NBSJSONObjectInstrumentation.init(msg);
                            String userId = msgJson5.optString("uid");
                            String noSpeackUserState = msgJson5.optString("type");
                            if (getContext() != null && userId.equals(TCUtils.addImPrefix(UserInfoManager.INSTANCE.getUserIdtoString()))) {
                                if (noSpeackUserState.equals("cancelglobal")) {
                                    ToastUtil.show(getContext(), "您禁言已被解除");
                                    setNoSpeech(false);
                                } else {
                                    ToastUtil.show(getContext(), "您已被禁言了");
                                    setNoSpeech(true);
                                }
                            }
                            break;
                        // Applies to the current user only. Type "0" shows the seal dialog. Type
                        // "1" shows the ban dialog only when the user's id equals this room's chat
                        // room id, passing endTime for display.
                        case "normal_forceOffline":
                            JSONObject offlineObj = NBSJSONObjectInstrumentation.init(msg);
                            String uid = offlineObj.optString("uid");
                            String groupType = offlineObj.optString("type");
                            String groupMsg = offlineObj.optString("contents");
                            long endTime = offlineObj.optLong("endTime");
                            if (TCUtils.delImPrefixForString(uid).equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                                if (groupType.equals("0")) {
                                    showSealDialog(groupMsg);
                                } else if (groupType.equals("1")) {
                                    if (UserInfoManager.INSTANCE.getUserIdtoString().equals(liveModel.getChatRoomId())) {
                                        showBanDialog(groupMsg, endTime);
                                    }
                                }
                            }
                            break;
                        // Login from elsewhere: the current user gets the kick dialog with
                        // showMsg.
                        case "normal_waplogin":
                            JSONObject jsonObject3 = NBSJSONObjectInstrumentation.init(msg);
                            String uId = jsonObject3.optString("uid");
                            String showMsg = jsonObject3.optString("showMsg");
                            if (uId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                                showKickDialog(showMsg);
                            }
                            break;
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setRedPacketVisible(boolean visible) {
        if (visible) {
            liveRoomPacketLayout.setVisibility(View.VISIBLE);
        } else {
            liveRoomPacketLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds coins to the host's points text, honoring its formatted suffixes. Example: text "1.5万"
     * and coins "200" give 1.5 × 10000 + 200 = 15200, which Utility.formatNumber formats again. A
     * "亿" suffix multiplies by 100000000, and plain text is parsed directly. Empty text or any
     * parse failure leaves the text unchanged.
     */
    private void addCoinsText(String coins) {
        if (myCoinsText != null) {
            if (liveModel == null) {
                return;
            }
            try {
                if (!myCoinsText.getText().equals("")) {
                    String strCoin = myCoinsText.getText().toString();
                    Float f = 0f;
                    if (strCoin.contains("万")) {
                        String[] coinStr = strCoin.split("万");
                        f = Float.valueOf(Float.valueOf(Float.parseFloat(coinStr[0])*10000) + Float.valueOf(coins));
                    } else if (strCoin.contains("亿")) {
                        String[] coinStr = strCoin.split("亿");
                        f = Float.valueOf(Float.valueOf(Float.parseFloat(coinStr[0])*100000000) + Float.valueOf(coins));
                    } else {
                        f = Float.valueOf(Float.valueOf(Float.parseFloat(strCoin)) + Float.valueOf(coins));
                    }
                    myCoinsText.setText(Utility.formatNumber(String.valueOf(f)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A tapped chat avatar opens that user's info card for the current host.
     */
    @Override
    public void onClickImage(String account) {
        showPersonalInfo(account, liveModel.getHost().getUid());
    }

    /**
     * Teleport from a danmaku to another live room. The same host gets a toast and no switch.
     * Otherwise a confirm dialog leads to onLiveInfoLoaded. A room with password "1" first needs
     * the unlock dialog, whose success switches rooms and whose cancel only closes the loading
     * dialog.
     */
    @Override
    public void onDanmuOnClick(LiveModel live) {
        if (live.getHost().getUid().equals(liveModel.getHost().getUid())) {
            ToastUtils.show(getContext(), "您已经在本房间无法传送");
            return;
        }
        CommDialog a = new CommDialog();
        a.CommDialog(getActivity(), getString(R.string.dialog_title_tips), getString(R.string.dialog_boolean_exit), false, R.color.color_ff9600, getString(R.string.dialog_btn_confirm), getString(R.string.dialog_btn_cancel), new CommDialog.Callback() {
            @Override
            public void onOK() {
                if (live.getRoom_password() != null && live.getRoom_password().equals("1")) {
                    DeblockingFragmentDialog dialog = new DeblockingFragmentDialog();
                    dialog.setTarget(0, live.getAvRoomId());
                    dialog.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
                        @Override
                        public void onUnlocked(int errorCode, String errorMessage) {
                            roomInterface.onLiveInfoLoaded(live);
                        }

                        @Override
                        public void onCancelled() {
                            LoadingDialog.dismissLoading();
                        }
                    });
                    dialog.show(getFragmentManager(), "dialog");
                } else {
                    roomInterface.onLiveInfoLoaded(live);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Opens WebActivity on NOBLE_URL with the host as agent id. An empty URL does nothing.
     */
    @Override
    public void danmuBuyVip() {
        WebTransportModel temp = new WebTransportModel();
        temp.url = AppConfig.NOBLE_URL;
        temp.title = "贵族";
        temp.agentId = liveModel.getHost().getUid();
        if (temp.url.isEmpty()) {
            return;
        }
        Intent webIntent = new Intent(getActivity(), WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("msgBanner", temp);
        webIntent.putExtras(bundle);
        getActivity().startActivity(webIntent);
    }

    /**
     * Stops the live timer and asks the presenter to end the live with joinCount and the stopped
     * timer.
     */
    @Override
    public void onConnectedChronometer() {
        if (liveTimer != null) {
            liveTimer.stop();
        }
        presenter.endLive(joinCount, liveTimer);
    }

    /**
     * Runs the UI side of work started elsewhere in this class, keyed by the what codes sent to
     * fragmentHandler. These include 3333 after the PK fragment is added, the three auth results,
     * the rank popup timeouts, 272 after a report upload, 265 from the countdown, 261 from the
     * watch timer, 296 after a red packet notice, and 300 when the PK countdown ends.
     */
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 3333:
                if (bannerFragment != null) {
                    bannerFragment.setCarouselVisible(true);
                }
                break;

            case msgAuthRequired:
                showRealNameDialog();
                break;
            // Already in link mic: the user gets a toast and the selection dialog stays closed.
            case msgLinkMicOpen:
                if (roomInterface.isLinkMicEnabled()) {
                    ToastUtils.show(getActivity(), "当前正在连麦！");
                    return;
                }
                showLinkMicDialog();

                break;
            case msgAuthPending:
                ToastUtils.show(getActivity(), "实名认证中,请稍后~");

                break;

            // The popup is dismissed only if its dialog is still showing. One the user closed
            // earlier is left alone.
            case msgRankDismiss:
                if (rankFragment != null && rankFragment.getDialog() != null) {
                    if (rankFragment.getDialog().isShowing()) {
                        rankFragment.dismiss();
                    }
                }
                break;
            case msgLuckRankDismiss:
                if (luckRankFragment != null && luckRankFragment.getDialog() != null) {
                    if (luckRankFragment.getDialog().isShowing()) {
                        luckRankFragment.dismiss();
                    }
                }
                break;
            // The medal image is not applied while isPkEnabled is true.
            case msgMedalEffect:
                if (roomInterface.isPkEnabled()) {
                    return;
                }
                applyMedalImage();
                break;
            case 272:
                ToastUtils.show(getActivity(), "举报成功");
                break;
            case 265:
                if (livePacketImg != null) {
                    livePacketImg.setBackgroundResource(R.drawable.live_room_packet_pre);
                }
                if (redPacketFragment != null) {
                    redPacketFragment.refreshAdapter();
                }
                break;
            // VIP prompt from the watch timer after two minutes. Confirm opens the noble web page.
            // Never-show stores false under isShowBuyVipToast for this user, so the timer stops
            // sending it.
            case 261:
                CommDialogSelect a = new CommDialogSelect();

                a.setup(getActivity(), "提示", "成为VIP，感受与主播的近距离接触。专属权限：私聊，连麦，进场特效",
                        "不再提示", false, R.color.color_FE214D, "立即办理", getString(R.string.dialog_btn_cancel), new CommDialogSelect.Callback() {
                            @Override
                            public void onConfirm() {
                                WebTransportModel model = new WebTransportModel();
                                model.url = AppConfig.NOBLE_URL;
                                model.title = "贵族";
                                model.agentId = liveModel.getHost().getUid();
                                if (model.url.isEmpty()) {
                                    return;
                                }
                                Intent webIntent = new Intent(getActivity(), WebActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("msgBanner", model);
                                webIntent.putExtras(bundle);
                                getActivity().startActivity(webIntent);
                            }

                            @Override
                            public void onNeverShow() {
                                SharedPreferencesTool.putValue(getContext(), "isShowBuyVipToast", UserInfoManager.INSTANCE.getUserIdtoString(), false);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                a.show();
                break;
            case 296:
                if (livePacketNumText != null) {
                    livePacketNumText.setVisibility(View.GONE);
                }
                break;
            // The PK countdown ran out: the panel is hidden and reset, the spinner stopped and the
            // PK button re-enabled. Unless setPkPending confirmed the PK, the request is
            // cancelled.
            case 300:
                pkDownLayout.setVisibility(View.GONE);

                if (pkCountDownView != null) {
                    pkCountDownView.reset();
                }
                if(pkDownAnimator != null && pkDownAnimator.isRunning()){
                    pkDownAnimator.cancel();
                }
                setBottomMenuState(true, "1");
                if (!pkConfirmed) {
                    cancelPk();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Copies the medal chat image into App.medalImg. Any missing level of the response, or an
     * empty value, keeps the previous image.
     */
    private void applyMedalImage() {
        if (medalEntryEffect == null || medalEntryEffect.getData() == null || medalEntryEffect.getData().getMedal() == null || medalEntryEffect.getData().getMedal().getChat_img() == null) {
            return;
        }
        String medalImg = medalEntryEffect.getData().getMedal().getChat_img();
        if (!TextUtils.isEmpty(medalImg)) {
            App.medalImg = medalImg;
        }
    }

    @Override
    public void onGroupQuit(String dataString) {
        DebugLogs.print("onMessagelistener--->" + dataString);
        if (!dataString.contains("|") && Base64Utils.isBase64(dataString)) {
            byte[] dataBytes = Base64Utils.decode(dataString);
            String results = null;
            try {
                try {
                    results = new String(dataBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(results);
                jsonObject.optString("type");
                jsonObject.optString("msgBody");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the end-live dialog if one is tracked. Other dialogs stay open.
     */
    @Override
    public void onDisconnected() {
        if (commDialog != null && commDialogShowing) {
            commDialog.cancelDialog();
            commDialogShowing = false;
            commDialog = null;
        }
    }

    /**
     * An endTime of zero or less shows the reason alone. A positive one adds the time formatted by
     * Utility.formatTime. OK calls onMicStateChanged(true).
     */
    private void showBanDialog(String contents, long endTime) {
        String timeStr = Utility.formatTime(endTime);
        String sendContent = "";
        if (endTime <= 0) {
            sendContent = "原因:" + contents;
        } else {
            sendContent = "原因: " + contents + ",\n时间: " + timeStr;
        }
        CommDialog commDialog = new CommDialog();
        commDialog.CommDialog(getActivity(), "禁播提示", sendContent, true, R.color.color_ff9600, "确认", "", new CommDialog.Callback() {
            @Override
            public void onOK() {
                roomInterface.onMicStateChanged(true);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Calls onMicStateChanged(true) before the dialog appears. OK logs out of IM and the account,
     * opens StartActivity and calls onLoggedOut.
     */
    private void showSealDialog(String contents) {
        roomInterface.onMicStateChanged(true);
        CommDialog commDialog = new CommDialog();
        commDialog.CommDialog(getActivity(), "封号提示", contents, true, R.color.color_ff9600, "确认", "", new CommDialog.Callback() {
            @Override
            public void onOK() {
                TCLoginMgr.getInstance().logout();
                UserInfoManager.INSTANCE.onLogout();
                Intent intent = new Intent(getActivity(), StartActivity.class);
                startActivity(intent);
                onLoggedOut();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * With no message, the short CommDialog form is used. Its OK logs back in to IM with the
     * stored signature while the account is still logged in, and otherwise logs out; its cancel
     * logs out. With a message, both buttons log out and open StartActivity.
     */
    public void showKickDialog(String showMsg) {
        CommDialog commDialog = new CommDialog();
        if (showMsg == null) {
            commDialog.CommDialog(getActivity(), null, R.color.color_ff9600, new CommDialog.Callback() {
                @Override
                public void onCancel() {
                    TCLoginMgr.getInstance().logout();
                    UserInfoManager.INSTANCE.onLogout();
                    Intent intent = new Intent(getActivity(), StartActivity.class);
                    startActivity(intent);
                    onLoggedOut();
                }

                @Override
                public void onOK() {
                    if (UserInfoManager.INSTANCE.hasLogin()) {
                        TCLoginMgr.getInstance().login(UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getLoginInfo().getSig());
                    } else {
                        TCLoginMgr.getInstance().logout();
                        UserInfoManager.INSTANCE.onLogout();
                        Intent intent = new Intent(getActivity(), StartActivity.class);
                        startActivity(intent);
                        onLoggedOut();
                    }
                }
            });
        } else {
            commDialog.CommDialog(getActivity(), null, showMsg, true, R.color.color_ff9600, "确认", "取消", new CommDialog.Callback() {
                @Override
                public void onCancel() {
                    TCLoginMgr.getInstance().logout();
                    UserInfoManager.INSTANCE.onLogout();
                    Intent intent = new Intent(getActivity(), StartActivity.class);
                    startActivity(intent);
                    onLoggedOut();
                }

                @Override
                public void onOK() {
                    TCLoginMgr.getInstance().logout();
                    UserInfoManager.INSTANCE.onLogout();
                    Intent intent = new Intent(getActivity(), StartActivity.class);
                    startActivity(intent);
                    onLoggedOut();
                }
            });
        }
    }

    /**
     * Cancels the watch timer before asking the host to load the chosen room. loadRoom starts a
     * new one for the next room.
     */
    @Override
    public void onHostSelected(LiveModel liveModel) {
        if (watchTimer != null) {
            watchTimer.cancel();
            watchTimer = null;
        }
        roomInterface.onLiveInfoLoaded(liveModel);
    }

    /**
     * Marks the gift panel closed and has the bottom menu reload gifts.
     */
    @Override
    public void refreshGifts() {
        if (bottomMenuFragment != null) {
            giftViewOpen = false;
            bottomMenuFragment.refreshGifts();
        }
    }

    /**
     * Opens the gift panel for the current room and marks it open.
     */
    public void showGiftView() {
        if (giftViewFragment != null) {
            giftViewOpen = true;
            giftViewFragment.setLiveModel(liveModel);
        }
    }

    /**
     * Copies the barrage, broadcast and transfer prices into App statics. A null config changes
     * nothing.
     */
    @Override
    public void onPropConfigLoaded(UsepropConfigModel config) {
        if (config != null) {
            App.barrageCoin = config.barrage;
            App.broadcastCoin = config.broadcast;
            App.transferCoin = config.transfer;
        }

    }

    /**
     * Only the first follow result per room posts the local notice and sends message 266 with the
     * host uid. Every result hides and disables the follow button.
     */
    @Override
    public void onFollowResult(String userId) {
        if (!followTipShown) {
            followTipShown = true;
            sendLocalChat(266, getString(R.string.tips_follow_host));
            chatRoomMgr.sendUserMessageWithExtra(266, "关注了主播", UserInfoManager.INSTANCE.getUserInfo(), liveModel.getHost().getUid());
        }

        followButton.setVisibility(View.GONE);
        followButton.setEnabled(false);
    }

    /**
     * Adds the share notice locally and sends it to the room as message 266, the same action used
     * for follows.
     */
    public void onShareRoom() {
        sendLocalChat(266, "分享了主播");
        chatRoomMgr.sendUserMessageWithExtra(266, "分享了主播", UserInfoManager.INSTANCE.getUserInfo(), liveModel.getHost().getUid());
    }

    /**
     * For "barrage", a copy of the new entity goes to the local channel and the original is sent
     * as message 258, which receiving clients handle in onMemberEnter. For any method, the stored
     * coin becomes config.remainCoins, so config must not be null.
     */
    @Override
    public void onSendMessage(String method, String data, UsepropConfigModel config) {
        if (method.equals("barrage")) {
            DanmakuEntity danmakuEntity = new DanmakuEntity();
            danmakuEntity = danmakuEntity.Danmaku(UserInfoManager.INSTANCE.getUserInfo(), data, 0);
            barrageActionManager.addDanmaku(new DanmakuEntity(danmakuEntity));
            chatRoomMgr.sendActionParam(258, JsonUtil.getInstance().toJson(danmakuEntity));
        }
        UserInfoManager.INSTANCE.getUserInfo().setCoin(config.remainCoins);
    }

    /**
     * Shows the charm rank and pops a rank-up dialog when a rank improves. The first result per
     * room only records baselines. Later, a charm rank from 1 to 20 smaller than lastRank shows
     * differ_points and auto-closes after 3000 ms, and a luck rank from 1 to 10 does the same with
     * differ_coins. Example: lastRank 15 then 12 pops, lastRank 0 then 5 only records 5, and a new
     * 0 leaves lastRank unchanged.
     */
    @Override
    public void onRankUpdated(RankModel rank) {
        if (rank == null) {
            return;
        }

        if (rank.getRank() == 0) {
            listInfoText.setText("魅力榜：未上榜");
        } else {
            listInfoText.setText(String.format("魅力榜：第%s名", String.valueOf(rank.getRank())));
        }

        if (!rankInitialized) {
            lastRank = rank.getRank();
            lastLuckRank = rank.getLuck_rank();
            rankInitialized = true;
        } else {
            if (rank.getRank() > 0 && rank.getRank() <= 20) {
                if (lastRank > rank.getRank()) {
                    lastRank = rank.getRank();
                    if (rankFragment == null) {
                        rankFragment = new RankGoupFragment();
                    }
                    rankFragment.setData(rank.getRank(), rank.getDiffer_points(), "1");
                    // isAdded stops the same fragment from being shown twice while it is still up.
                    // The stored rank still moves to the new value.
                    if (!rankFragment.isAdded()) {
                        rankFragment.show(fragmentManager, "dialog");
                        if (fragmentHandler != null) {
                            fragmentHandler.sendEmptyMessageDelayed(msgRankDismiss, 3 * 1000);
                        }
                    }
                } else {
                    lastRank = rank.getRank();
                }
            }
            if (rank.getLuck_rank() > 0 && rank.getLuck_rank() <= 10) {
                if (lastLuckRank > rank.getLuck_rank()) {
                    lastLuckRank = rank.getLuck_rank();
                    if (luckRankFragment == null) {
                        luckRankFragment = new RankGoupFragment();
                    }
                    luckRankFragment.setData(rank.getLuck_rank(), rank.getDiffer_coins(), "2");
                    if (!luckRankFragment.isAdded()) {
                        luckRankFragment.show(fragmentManager, "dialog");
                        if (fragmentHandler != null) {
                            fragmentHandler.sendEmptyMessageDelayed(msgLuckRankDismiss, 3 * 1000);
                        }
                    }
                } else {
                    lastLuckRank = rank.getLuck_rank();
                }
            }
        }
    }

    /**
     * appendChatLine drops lines from this sender until clearRoom resets the filter.
     */
    @Override
    public void onHideMessages(String senderId) {
        ignoredSenderId = senderId;
    }

    @Override
    public void onWhisperClicked(UinfoModel data, String whisperAccount, String whisperName) {
        bottomMenuFragment.setWhisperTarget(data, whisperAccount, whisperName);
    }

    /**
     * Calls presenter.followUser for the host again when this callback fires.
     */
    @Override
    public void onUnfollowed() {
        if (presenter != null && liveModel != null) {
            presenter.followUser(liveModel.getHost().getUid());
        }
    }

    /**
     * Shows and enables the follow button again.
     */
    @Override
    public void onFollowed() {
        if (followButton != null) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setEnabled(true);
        }
    }

    /**
     * Opens the gift panel aimed at the chosen user, in mode "1".
     */
    @Override
    public void onSendMessage(String opponentId, String opponentName) {
        if (giftViewFragment != null)
            giftViewFragment.showGiftPanel(opponentId, opponentName, "1");
    }

    @Override
    public void onSomeoneClicked(UinfoModel userInfo, String userId, String userName) {
        if (bottomMenuFragment != null)
            bottomMenuFragment.setReplyTarget(userInfo, userId, userName);
    }

    /**
     * Removes the kicked id from the member strip.
     */
    @Override
    public void onKickedOut(String roomId) {
        removeMemberById(roomId);
    }

    /**
     * Needs a host uid. A VIP level above 0 goes to the real-name check, and anything else gets
     * the upgrade dialog. A non-numeric VIP level throws from parseInt.
     */
    @Override
    public void onStartLinkMic() {
        if (liveModel.getHost() == null || liveModel.getHost().getUid() == null) {
            return;
        }
        if (UserInfoManager.INSTANCE.getUserInfo() != null && Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getVip_level()) > 0) {
            fetchAuthStatus();
        } else {
            String tipsContent = getString(R.string.linkmac_tips_updata);
            showUpgradeDialog(tipsContent);
        }
    }

    /**
     * Acts only on code "200". An authstatus of "1" records the user as verified and sends
     * msgLinkMicOpen, "2" sends msgAuthPending, and anything else sends msgAuthRequired. The
     * result reaches the UI through doHandler.
     */
    private void fetchAuthStatus() {
        HttpAction.getInstance().fetchAuthStatus(AppConfig.AUTH_STATUS_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (s != null) {
                    try {
                        JSONObject msgObj = NBSJSONObjectInstrumentation.init(s);
                        String code = msgObj.optString("code");
                        String msgObj1 = msgObj.optJSONObject("data").optString("authstatus");
                        if (code.equals("200")) {
                            if (msgObj1 != null && msgObj1.equals("1")) {
                                UserInfoManager.INSTANCE.getLoginInfo().setAuth(true);

                                if (fragmentHandler != null)
                                    fragmentHandler.obtainMessage(msgLinkMicOpen).sendToTarget();
                            } else if (msgObj1 != null && msgObj1.equals("2")) {
                                if (fragmentHandler != null)
                                    fragmentHandler.obtainMessage(msgAuthPending).sendToTarget();
                            } else {
                                if (fragmentHandler != null)
                                    fragmentHandler.obtainMessage(msgAuthRequired).sendToTarget();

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
     * OK opens the noble web page for the host, unless NOBLE_URL is empty.
     */
    private void showUpgradeDialog(String sendContent) {
        CommDialog a = new CommDialog();
        a.CommDialog(getActivity(), "提示", sendContent, false, R.color.color_ff7800, "点击前往升级", "取消", new CommDialog.Callback() {
            @Override
            public void onOK() {
                WebTransportModel model = new WebTransportModel();
                model.url = AppConfig.NOBLE_URL;
                model.title = "贵族";
                model.agentId = liveModel.getHost().getUid();
                if (model.url.isEmpty()) {
                    return;
                }
                Intent webIntent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("msgBanner", model);
                webIntent.putExtras(bundle);
                getActivity().startActivity(webIntent);
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Reuses one dialog. It is shown under the child manager only when not already added, and then
     * the activity is asked to check permissions.
     */
    private void showLinkMicDialog() {
        if (linkMicSelectDialog == null) {
            linkMicSelectDialog = new LinkMicSelectFragmentDialog();
        }
        linkMicSelectDialog.setListener(this);
        if (!linkMicSelectDialog.isAdded()) {
            linkMicSelectDialog.show(getChildFragmentManager(), "dialog");
            roomActivity.checkPermissions();
        }
    }

    /**
     * Confirm starts the identity auth screen. Later has no effect.
     */
    private void showRealNameDialog() {
        AuthDialog a = new AuthDialog();
        a.showDialog(getActivity(), "", "连麦前需要实名认证", false, R.color.color_ff7800, "去认证", "稍后", new AuthDialog.Callback() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(getActivity(), IdentityAuthFragment.class);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Dates use GMT+08 and the yyyy-MM-dd pattern. When today differs from this user's stored
     * dataTime, the watch counter is zeroed and stored, today's date saved, and isSendGiftTips set
     * to false. On the same date, nothing changes.
     */
    private void resetDailyWatchTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String requestDate = df.format(new Date());
        String dateString = SharedPreferencesTool.getString2(App.getInstance(), UserInfoManager.INSTANCE.getUserIdtoString(), "dataTime");
        if (!requestDate.equals(dateString)) {
            App.roomalrWatchTime = 0;
            SharedPreferencesTool.putValue(App.getInstance(), UserInfoManager.INSTANCE.getUserIdtoString(), "timerCount", App.roomalrWatchTime);
            SharedPreferencesTool.putValue(App.getInstance(), UserInfoManager.INSTANCE.getUserIdtoString(), "dataTime", requestDate);
            SharedPreferencesTool.putValue(getContext(), "isSendGiftTips", UserInfoManager.INSTANCE.getUserIdtoString(), false);
        }
    }

    /**
     * Replaces any running timer with one that first fires after 1000 ms and then every 1000 ms.
     * java.util.Timer runs tasks on its own background thread, which is why the VIP prompt goes
     * through fragmentHandler. Each tick increments watchTicks. When isPkEnabled is false, it also
     * adds one second to App.roomalrWatchTime and stores it with today's date.
     */
    private void startWatchTimer() {
        if (watchTimer != null) {
            watchTimer.purge();
            watchTimer.cancel();
            watchTimer = null;
        }
        final SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");
        format2.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        final SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd");
        format3.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        watchTimer = new Timer();
        // ticks once per second: daily watch time, member refresh and rank refresh
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Ticks that arrive after the fragment is detached do nothing.
                if(!isAdded()){
                    return;
                }
                watchTicks++;

                if (!roomInterface.isPkEnabled()) {
                    String str1 = format3.format(new Date());
                    String str2 = format2.format(new Date());
                    // The counter restarts when the stored date is not today or when the clock
                    // reads exactly 00:00:00.
                    if (!(str1.equals(SharedPreferencesTool.getString2(getActivity(), UserInfoManager.INSTANCE.getUserIdtoString(), "dataTime"))) || str2.equals("00:00:00")) {
                        App.roomalrWatchTime = 0;

                    }
                    App.roomalrWatchTime = App.roomalrWatchTime + 1;

                    SharedPreferencesTool.putValue(getContext(), UserInfoManager.INSTANCE.getUserIdtoString(), "timerCount", App.roomalrWatchTime);
                    SharedPreferencesTool.putValue(getContext(), UserInfoManager.INSTANCE.getUserIdtoString(), "dataTime", str1);
                    // At 1800, 3600, 5400, 7200, 9000 and 10800 seconds of daily watch time, the
                    // bottom menu reloads daily tasks.
                    if ((App.roomalrWatchTime == 30 * 60) || (App.roomalrWatchTime == 60 * 60) || (App.roomalrWatchTime == 90 * 60) || (App.roomalrWatchTime == 120 * 60) || (App.roomalrWatchTime == 150 * 60) || (App.roomalrWatchTime == 180 * 60)) {
                        if (bottomMenuFragment != null) {
                            bottomMenuFragment.loadDailyTasks();
                        }
                    }

                    // At 120 seconds, a viewer with VIP level below 1 who has not opted out gets
                    // the VIP prompt through what 261.
                    if (App.roomalrWatchTime == 2 * 60) {
                        if (SharedPreferencesTool.getBooleanDefaultTrue(getContext(), "isShowBuyVipToast", UserInfoManager.INSTANCE.getUserIdtoString())) {
                            int VipLevel = Integer.valueOf(UserInfoManager.INSTANCE.getUserInfo().getVip_level());
                            if (VipLevel < 1 && fragmentHandler != null) {
                                fragmentHandler.obtainMessage(261).sendToTarget();
                            }
                        }
                    }
                }
                // Example: with interval 20, members reload at ticks 20, 40, 60 and so on. An
                // interval of 0 disables the reload.
                long loadMembersInterval = onlineRefreshInterval;
                if (loadMembersInterval > 0 && watchTicks % loadMembersInterval == 0) {
                    joinChatRoom();
                }

                // The rank reloads every 60 ticks, for example at 60 and 120.
                if (watchTicks % 60 == 0) {
                    presenter.loadRank(liveModel.getHost().getUid());
                }
            }

        };
        watchTimer.schedule(task, 1000, 1000);
    }

    /**
     * Entry point for a received or sent gift. It updates the points text and gift info list, adds
     * a luck chat line when type is 1, and plays the full-scene animation for cid 2. For other
     * gifts, it queues the current user's gifts with a multiplier of 500 or more. Example: an own
     * gift with mutil "600" and an empty queue starts playBigGift at once, while a second one
     * waits in the queue.
     */
    public void showGiftAnimation(GiftAnimationModel model, int type) {
        if (model == null) {
            return;
        }

        appendGiftInfo(model);
        if (1 == type) {
            showLuckMessage(model);
        }
        if (model.getCid() == 2) {
            sceneAnimation.playBigGiftAnim(liveModel.getHost().getUsername(), bigGiftSvga, bigGiftContentText, model, bigGiftView, getActivity());
        } else {
            int multipleValue = -1;
            // A missing or empty mutil leaves -1, which skips the multiplier path.
            if (model.data != null && model.data.getMutil() != null && !model.data.getMutil().isEmpty()) {
                multipleValue = Integer.parseInt(model.data.getMutil());
            }
            if (model.data != null && multipleValue > 0) {
                if (multipleValue >= 500) {
                    if (model.getUid() == UserInfoManager.INSTANCE.getUserId()) {
                        bigGiftQueue.add(model);
                        if (bigGiftQueue.size() == 1) {
                            playBigGift(model, multipleValue);
                        }
                    }
                }
            }
        }

        // Every gift, whatever its category, also goes to the track animation factory.
        if (giftAnimationFactory != null) {
            giftAnimationFactory.enqueue(model);
        }

    }

    /**
     * Adds a local action-10 line with the gift name and multiplier, but only for a luck gift
     * whose multiplier is positive.
     */
    private void showLuckMessage(GiftAnimationModel model) {
        if (model != null && model.is_luck) {
            if (Integer.valueOf(model.data.getMutil()) > 0) {
                sendLocalChat(10, "系统消息，您送出" + model.name + "中得" + model.data.getMutil() + "倍大奖");
            }
        }
    }

    //播放大礼物动画
    private void playBigGift(final GiftAnimationModel model, final int bei) {
        // Plays 500bei.svga with the multiplier digits over it, only for the current user's gifts.
        // The progress callback shrinks the digits at frame 70. At frame 1000 it hides the view,
        // drops the finished head of bigGiftQueue, starts the next queued gift with the same bei,
        // and stops vibration.
        if (model.getUid() == UserInfoManager.INSTANCE.getUserId()) {
            grandPrixView.setVisibility(View.VISIBLE);

            SVGAPlayUtil.getInstance().play(getContext(), newSvgaImage, "500bei.svga");
            SVGAPlayUtil.getInstance().setProgressCallback(new SVGAPlayUtil.SSVAGCallback() {
                @Override
                public void onStart() {
                    // showMultipleAnim draws the digits and starts the scale-in, the music and the
                    // vibration.
                    showMultipleAnim(Integer.parseInt(model.data.getMutil()), grandPrixMultipleLayout);
                }

                @Override
                public void onStep(int curFrame, double totalFrame) {
                    if (curFrame == 1000) {
                        if (grandPrixMultipleLayout != null){
                            grandPrixMultipleLayout.removeAllViews();
                            grandPrixMultipleLayout.setVisibility(View.GONE);
                            grandPrixView.setVisibility(View.GONE);
                        }

                        // The head is the gift that just finished, so removing it exposes the next
                        // one to play.
                        if (bigGiftQueue != null && !bigGiftQueue.isEmpty()) {
                            bigGiftQueue.remove(0);
                            if (bigGiftQueue.size() > 0) {
                                GiftAnimationModel subM = bigGiftQueue.get(0);
                                playBigGift(subM, bei);
                            }
                        }
                        if (vibrator != null)
                            vibrator.cancel();
                    } else if (curFrame == 70) {
                        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(450);
                        grandPrixMultipleLayout.startAnimation(animation);
                    }
                }
            });
        }
    }


    /**
     * Draws the multiplier as images and scales them in over 500 ms after a 1500 ms offset. It
     * rewinds the music if it is playing, starts it after 1200 ms, and vibrates once with
     * vibratePattern; the repeat index of -1 means no repeat.
     */
    private void showMultipleAnim(int multiple, LinearLayout bei) {
        fillNumberImages(multiple, bei);

        bei.setVisibility(View.VISIBLE);
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setStartOffset(1500);
        bei.startAnimation(animation);

        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
            musicPlayer.seekTo(0);
        }

        bei.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (musicPlayer != null) {
                    musicPlayer.start();
                    musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    });
                }
            }
        }, 1200);
        vibrator.vibrate(vibratePattern, -1);
    }

    /**
     * Builds one HTML image tag per decimal digit, followed by the multiplier mark, and renders
     * them in a single-line RichText that replaces the layout's children. Example: 520 gives
     * shuzi5.png, shuzi2.png and shuzi0.png, then beishu.png, all from the medal asset folder.
     */
    private void fillNumberImages(int multiple, LinearLayout layout) {
        layout.removeAllViews();

        String[] numberItems = String.valueOf(multiple).split("");
        StringBuilder htmlBuilder = new StringBuilder();
        for (String numItem : numberItems) {
            // split("") can yield an empty first piece on some Java versions, so empty pieces are
            // skipped.
            if (!numItem.isEmpty()) {
                htmlBuilder.append("<img src='file:///android_asset/medal/shuzi");
                htmlBuilder.append(numItem).append(".png").append("'>");
            }
        }
        htmlBuilder.append("<img src='file:///android_asset/medal/beishu.png'>");
        RichText richText = new RichText(getContext());
        NetWorkGlideImageGetter getter = new NetWorkGlideImageGetter(getContext(), richText);
        Spanned text = Html.fromHtml(htmlBuilder.toString(), getter, null);
        richText.setGravity(Gravity.CENTER);
        richText.setMaxLines(1);
        richText.setText(text);
        layout.addView(richText);
    }

    /**
     * When the gift's receiver is the host, charge_assign percent of amount × price is added to
     * the points text, with the same suffix rules as addCoinsText. Example: text "1.5万",
     * charge_assign "50", amount 2 and price 10 add 0.5 × 2 × 10 = 10, giving 15010. Category 1
     * gifts from other users stop after that; all others add a gift info line with cid 1 and type
     * 0.
     */
    private void appendGiftInfo(GiftAnimationModel model) {
        if (myCoinsText != null && liveModel != null && model.getOtherUserId().equals(liveModel.getHost().getUid())) {
            try {
                if (!myCoinsText.getText().equals("")) {
                    String strCoin = myCoinsText.getText().toString();
                    Float f = 0f;
                    if (strCoin.contains("万")) {
                        String[] coinStr = strCoin.split("万");
                        f = Float.valueOf(Float.valueOf(Float.parseFloat(coinStr[0])*10000) +
                                ((Float.parseFloat(model.getCharge_assign()) / 100) * model.getGiftAmount()) * model.getPrice());
                    } else if (strCoin.contains("亿")) {
                        String[] coinStr = strCoin.split("亿");
                        f = Float.valueOf(Float.valueOf(Float.parseFloat(coinStr[0])*100000000) +
                                ((Float.parseFloat(model.getCharge_assign()) / 100) * model.getGiftAmount()) * model.getPrice());
                    } else {
                        f = Float.valueOf(Float.valueOf(Float.parseFloat(strCoin)) +
                                ((Float.parseFloat(model.getCharge_assign()) / 100) * model.getGiftAmount()) * model.getPrice());
                    }
                    myCoinsText.setText(Utility.formatNumber(String.valueOf(f)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (model.cid == 1 && model.uid != UserInfoManager.INSTANCE.getUserId()) {
            return;
        }
        currentGiftInfo = new GiftInfoMsgModel();
        currentGiftInfo.setSenderName(model.getUserName());
        currentGiftInfo.setGiftName(model.getName());
        currentGiftInfo.setReceiveName(model.otherName);
        currentGiftInfo.setGiftCount(String.valueOf(model.getGiftCount()));
        currentGiftInfo.setCid(String.valueOf(1));
        currentGiftInfo.setMultiple(model.data.getMutil());
        currentGiftInfo.setType(0);
        currentGiftInfo.setPrice(String.valueOf(model.getPrice()));
        giftInfoMsgs.add(currentGiftInfo);
        if (giftInfoAdapter != null) {
            giftInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the big-gift scene animation, if one was created.
     */
    private void clearSceneAnimation() {
        if (sceneAnimation != null) {
            sceneAnimation.clearAnim();
        }
    }

    public boolean isGiftViewShowing() {
        return giftViewOpen;
    }

    /**
     * Resets the combo and collapses the panel only when it was opened through this class.
     */
    public void closeGiftView() {
        if (giftViewOpen) {
            if (giftViewFragment != null) {
                giftViewFragment.resetCombo();
                giftViewFragment.collapseGiftPanel();
            }
        }
    }

    /**
     * Link-mic choice: reloads link-mic info and passes the selection to the host activity.
     */
    @Override
    public void onSelect(int selected) {
        loadLinkMicList();
        if (roomInterface != null) {
            roomInterface.onStatusChanged(selected);
        }
    }

    /**
     * "share" opens the bottom menu's share dialog with the value. "gift" opens the gift panel,
     * marks it open and calls onStart2 on the host activity.
     */
    @Override
    public void onActionSelected(String key, String value) {
        switch (key) {
            case "share":
                if (bottomMenuFragment != null) {
                    bottomMenuFragment.showShareDialog("1", value);
                }
                break;
            case "gift":
                if (giftViewFragment != null) {
                    giftViewOpen = true;
                    if (roomInterface != null) {
                        roomInterface.onStart2();
                    }
                    giftViewFragment.setLiveModel(liveModel);
                }
                break;

        }
    }

    /**
     * Switches the packet icon between its highlighted and normal drawables.
     */
    @Override
    public void onResultChecked(boolean showRedPacketIcon) {
        if (livePacketImg != null) {
            if (showRedPacketIcon) {
                livePacketImg.setBackgroundResource(R.drawable.live_room_packet_pre);
            } else {
                livePacketImg.setBackgroundResource(R.drawable.live_room_packet);
            }
        }

    }

    /**
     * Calls endPk on the host activity with the current user id and pause. When pause is true, the
     * menu's PK state is also cleared.
     */
    public void setMicMuted(boolean pause) {
        if (roomInterface != null) {
            roomInterface.endPk(UserInfoManager.INSTANCE.getUserIdtoString(), pause);
            if (pause) {
                if (bottomMenuFragment != null) {
                    bottomMenuFragment.setPkState(false);
                }

            }
        }
    }

    /**
     * Opens the PK mode picker, whose choice comes back in onPatternSelected.
     */
    public void showPkPattern() {
        PkPatternSelectFragment pkPatternFragment = PkPatternSelectFragment.Companion.newInstance();
        pkPatternFragment.setListener(this);
        pkPatternFragment.show(fragmentManager, "dialog");
    }

    /**
     * Stores the PK id and always sends a PK request built from the host's avatar, uid and name
     * plus the user's id and level. For any method other than "match", it first shows the
     * countdown panel with the opponent's name and id, starts the countdown and spinner, disables
     * the PK button, and arranges for what 300 when the countdown ends.
     */
    @Override
    public void onPatternSelected(String id, String name, String method) {
        this.pkId = id;
        if (!"match".equals(method)) {
            pkDownLayout.setVisibility(View.VISIBLE);
            pkNameText.setText(name);
            pkIdText.setText(id);
            pkCountDownView.start();
            setBottomMenuState(false, "1");

            startPkCountdownAnim();
            pkCountDownView.setAddCountDownListener(new PKCountDownView.OnCountDownFinishListener() {
                @Override
                public void onFinish() {
                    if (fragmentHandler != null)
                        fragmentHandler.obtainMessage(300).sendToTarget();
                }
            });
        }

        RequestPKModel pkModel = new RequestPKModel();
        pkModel.setCover(liveModel.getHost().getAvatar());
        pkModel.setRid(liveModel.getHost().getUid());
        pkModel.setUid(UserInfoManager.INSTANCE.getUserIdtoString());
        pkModel.setType(method);
        pkModel.setLevel(String.valueOf(UserInfoManager.INSTANCE.getUserInfo().getLevel()));
        pkModel.setNickname(liveModel.getHost().getUsername());
        if (bottomMenuFragment != null) {
            bottomMenuFragment.setPkState(true);
        }
        if (roomInterface != null) {
            roomInterface.onPkRequested(pkModel, pkId);
        }
    }

    /**
     * The rotation animator is created once and reused. Each start spins the image to -360 degrees
     * over 1000 ms and repeats until it is cancelled.
     */
    private void startPkCountdownAnim() {
        if (pkDownAnimator == null) {
            pkDownAnimator = ObjectAnimator.ofFloat(pkDownTimeAnimImg, "rotation", new float[]{-360f});
        }
        pkDownAnimator.setDuration(1000);
        pkDownAnimator.setRepeatCount(ValueAnimator.INFINITE);

        pkDownAnimator.start();
    }


    /**
     * Hides a visible countdown panel and re-enables the PK button, then records pause both as
     * pkConfirmed and as the menu's PK state.
     */
    public void setPkPending(boolean pause) {
        if (pkDownLayout.getVisibility() == View.VISIBLE) {
            pkDownLayout.setVisibility(View.GONE);
            setBottomMenuState(true, "1");
        }
        pkConfirmed = pause;
        if (bottomMenuFragment != null) {
            bottomMenuFragment.setPkState(pause);
        }
    }

    /**
     * true shows the PK view for the given id, and false removes it.
     */
    public void togglePk(boolean pause, String id) {
        if (pause) {
            showPkFragment(id, 0, 0);
        } else {
            removePkFragment();
        }
    }

    /**
     * Adds the PK fragment only when none exists, with state 0 for a running PK or 1 with a
     * remaining timer. It then sends 3333 after 200 ms so the banner carousel shows. Calls while
     * one is shown are ignored.
     */
    private void showPkFragment(String pkId, int state, int timer) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (pkFragment == null) {
            pkFragment = PKFragment.newInstance(liveModel.getHost().getUid(), pkId, state, timer);
            pkFragment.setChatLink(this);
            ft.add(R.id.pkFrame, pkFragment, "pkFragment");
            ft.commitAllowingStateLoss();
            if (fragmentHandler != null)
                fragmentHandler.sendEmptyMessageDelayed(3333, 200);
        }
    }

    /**
     * Removes the PK fragment and hides the banner carousel. With no PK fragment, it does nothing.
     */
    public void removePkFragment() {
        if (pkFragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(pkFragment);
            ft.commitAllowingStateLoss();
            pkFragment = null;

            if (bannerFragment != null) {
                bannerFragment.setCarouselVisible(false);
            }
        }
    }

    /**
     * Same as setBottomMenuState, with the type fixed to "0".
     */
    public void updateBottomMenu(boolean enabled) {
        if (bottomMenuFragment != null) {
            bottomMenuFragment.setPkButtonEnabled(enabled, "0");
        }
    }

    public void setBottomMenuState(boolean enabled, String type) {
        if (bottomMenuFragment != null) {
            bottomMenuFragment.setPkButtonEnabled(enabled, type);
        }
    }

    /**
     * Sends presenter.submitReport with the stored pkId and clears the menu's PK state.
     */
    private void cancelPk() {
        if (presenter != null) presenter.submitReport(pkId);
        if (bottomMenuFragment != null) bottomMenuFragment.setPkState(false);
    }

    /**
     * On a success code, the stored pkId is passed to the host activity. Otherwise errmsg is shown
     * as a toast.
     */
    @Override
    public void onPkResponse(String errcode, String errmsg) {
        if (HttpFunction.isSuccess(errcode)) {
            if (roomInterface != null) roomInterface.onMessageReceived(pkId);
        } else {
            ToastUtils.show(getActivity(), errmsg);
        }
    }

    /**
     * Uses the stored pkId, not the argument, when cancelling.
     */
    @Override
    public void onUserSelected(String pkId) {
        cancelPk();
    }

    public void onPkResponseModel(ResponsePKModel pkModel) {

    }

    public void onLoggedOut() {
    }

    /**
     * The lifecycle overrides below only wrap the superclass calls in tracing session calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        NBSTraceEngine.startTracingInFragment(getClass().getName());

        super.onCreate(savedInstanceState);

        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {

        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());

        super.onPause();

    }

        @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.NewChatLink");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.NewChatLink");

    }

        @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.NewChatLink");

        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.NewChatLink");
    }
}
