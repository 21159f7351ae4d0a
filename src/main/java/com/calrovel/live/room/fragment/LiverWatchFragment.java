/*
 * Drives the anchor's screen before going live: start panel, cover picture, title, location, an
 * optional six-character room password and share buttons, and it turns the start tap into a
 * start-live request. Network replies and the GPS read are posted to fragmentHandler and handled
 * in doHandler by their what code: 1 for location, 11 for the announcement, 261 for the start-live
 * reply, 262 for the uploaded cover and 288 for the push URL. Camera, beauty and preview actions
 * and the finished LiveModel go to the host through PushListener. startLivePrepare must get a room
 * id before any button responds, and onCreateView replays it when the id came first.
 */
package com.calrovel.live.room.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.quararen.toast.ToastUtil;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.BaseFragment;
import com.calrovel.live.fragment.PasswordFragmentDialog;
import com.calrovel.live.funaction.DialogCallback;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.galmeto.base.bean.PushUrlModel;
import com.calrovel.live.model.StartLiveModel;
import com.calrovel.live.model.base.CommonArrayModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.room.dialog.AnnouncementDialog;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.GpsTracker;
import com.calrovel.live.utils.PictureObtain;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.DialogchangHeadImage;
import com.calrovel.live.view.LoadingDialog;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.calrovel.live.utils.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

/**
 * Implements DialogCallback so the cover picker can call onCamera or onAlbum here; every button is
 * routed to onClick once startLivePrepare has set this fragment as its listener.
 */
public class LiverWatchFragment extends BaseFragment implements DialogCallback {

    public NBSTraceUnit _nbs_trace;
    ImageButton btnShareWechat;
    ImageButton btnShareWechatFriend;
    ImageButton btnShareQQ;
    ImageButton btnShareQQFriend;
    ImageView addPic;
    EditText liveTitle;
    Button startLive;
    TextView tvLocation;
    TextView title;
    RelativeLayout startPanel;
    TextView btnSwitchCamera;
    Button btnUseBeauty;
    View viewBeauty;
    TextView tvPrivateRoom;
    ImageView btnBack;
    LinearLayout llShare;
    LinearLayout layoutBar;
    /**
     * Each change to this field is mirrored, one character per box, into tvCode1 to tvCode6 by the
     * TextWatcher set in onCreateView.
     */
    private EditText editCode;
    private RelativeLayout rlInputCode;
    private TextView tvCode1;
    private TextView tvCode2;
    private TextView tvCode3;
    private TextView tvCode4;
    private TextView tvCode5;
    private TextView tvCode6;
    /**
     * Enabled only while exactly six characters are typed, through setTvConfirmColor.
     */
    private TextView tvConfirm;


    //分享相关
    private String shareContent;
    private String shareTitle;
    private String shareAvatar;
    private String shareSite;
    private String shareSiteUrl;
    private String shareUrl;
    /**
     * Set once in initShareContent to the current user id; it ends shareUrl and is the first id
     * sent in the share report.
     */
    private String strUid;
    /**
     * Trimmed title taken on the start tap and reused when the LiveModel is built in doHandler, so
     * editing liveTitle after the tap does not change it.
     */
    private String strTitle;
    /**
     * Set to "0" in initShareContent and sent unchanged with each share report.
     */
    private String shareType;
    /**
     * Created in startLivePrepare; onCamera, onAlbum and onActivityResult dereference it, so they
     * rely on that call having run.
     */
    private PictureObtain obtain;
    /**
     * Photo or crop target, kept from the capture or pick result until the 264 crop result reads
     * it back.
     */
    private Uri distUri;
    /**
     * Cover URL: null until an upload succeeds (message 262) or a start tap falls back to the
     * user's own avatar, which it then keeps.
     */
    private String avatar = null;
    /**
     * Flipped on each switch-camera tap; the switch itself is done by the listener.
     */
    private boolean isClickCamera = false;
    /**
     * True while the beauty panel is open; the beauty button toggles it, and the overlay tap and
     * hideToBeauty reset it.
     */
    private boolean isClickBeauty = false;
    private GpsTracker gpsTracker;
    /**
     * Empty until message 1 reads the tracker's address; sent as the location with the start
     * request.
     */
    private String mLocation = "";
    /**
     * Created in startLivePrepare; the failure dialog in doHandler is skipped while this is null.
     */
    private CommDialog startLiveDialog;
    private PushListener listener;
    /**
     * Room id from startLivePrepare; sent twice in the start request and used as both the AV and
     * chat room id of the LiveModel.
     */
    private String avRoomId;
    // 纬度
    double latitude = 39.9;
    // 经度
    double longitude = 116.39;
    private String pushUrl;
    /**
     * First entry of the announcement reply, shown by the ANNOUNCECODE case of doHandler.
     */
    private String anchorannounceStr;
    private AnnouncementDialog announcementDialog;
    /**
     * What code for the announcement message; it has to differ from 1, 261, 262 and 288, the other
     * codes doHandler switches on.
     */
    private final int ANNOUNCECODE = 11;
    private String redPacketId = "";

    public LiverWatchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // NBS instrumentation brackets view creation; the matching End call runs just before the
        // view is returned.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.room.fragment.LiverWatchFragment", container);

        View view = inflater.inflate(R.layout.fragment_watch, container, false);


        // Share texts are built before any view is bound; this needs a non-null context and a
        // non-empty App.listShare, since Random.nextInt(0) throws.
        initShareContent();
        btnBack = view.findViewById(R.id.btn_back);
        title = view.findViewById(R.id.title);
        layoutBar = view.findViewById(R.id.layout_bar);
        llShare = view.findViewById(R.id.llShare);
        btnShareWechatFriend = (ImageButton) view.findViewById(R.id.btnShareWechatFriend);
        btnShareWechat = (ImageButton) view.findViewById(R.id.btnShareWechat);
        btnShareQQ = (ImageButton) view.findViewById(R.id.btnShareQQ);
        btnShareQQFriend = (ImageButton) view.findViewById(R.id.btnShareQQFriend);
        addPic = view.findViewById(R.id.addPic);
        liveTitle = view.findViewById(R.id.liveTitle);
        startLive = view.findViewById(R.id.startLive);
        startPanel = view.findViewById(R.id.startPanel);
        // The start panel stays hidden until startLivePrepare receives a room id.
        startPanel.setVisibility(View.GONE);
        btnSwitchCamera = view.findViewById(R.id.tv_switch_camera);
        btnUseBeauty = view.findViewById(R.id.btn_use_beauty);
        viewBeauty = view.findViewById(R.id.view_beauty);
        tvPrivateRoom = view.findViewById(R.id.tv_private_room);
        tvLocation = view.findViewById(R.id.tv_location);
        tvCode1 = view.findViewById(R.id.tvCode1);
        tvCode2 = view.findViewById(R.id.tvCode2);
        tvCode3 = view.findViewById(R.id.tvCode3);
        tvCode4 = view.findViewById(R.id.tvCode4);
        tvCode5 = view.findViewById(R.id.tvCode5);
        tvCode6 = view.findViewById(R.id.tvCode6);
        editCode = view.findViewById(R.id.editCode);
        tvConfirm = view.findViewById(R.id.tvConfirm);
        rlInputCode = view.findViewById(R.id.rlInputCode);
        // With App.cryptCode at 1 the password entry replaces the share row; with any other value
        // the share row shows and no password entry is offered.
        if (App.cryptCode == 1) {
            rlInputCode.setVisibility(View.VISIBLE);
            llShare.setVisibility(View.GONE);
        } else {
            rlInputCode.setVisibility(View.GONE);
            llShare.setVisibility(View.VISIBLE);
        }
        // Fills the boxes by length: for length n it writes the n-th character into box n and
        // clears the boxes after it, so deleting from 4 characters to 3 rewrites box 3 and clears
        // boxes 4 to 6. Only length 6 enables confirm; length 0 or more than six clears every box.
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Length 1 also disables confirm, which covers a delete back from a longer entry.
                if (charSequence.length() == 1) {
                    tvCode1.setText(String.valueOf(charSequence.charAt(0)));
                    setTvConfirmColor(false);
                    tvCode2.setText("");
                    tvCode3.setText("");
                    tvCode4.setText("");
                    tvCode5.setText("");
                    tvCode6.setText("");
                } else if (charSequence.length() == 2) {
                    tvCode2.setText(String.valueOf(charSequence.charAt(1)));
                    tvCode3.setText("");
                    tvCode4.setText("");
                    tvCode5.setText("");
                    tvCode6.setText("");
                } else if (charSequence.length() == 3) {
                    tvCode3.setText(String.valueOf(charSequence.charAt(2)));
                    tvCode4.setText("");
                    tvCode5.setText("");
                    tvCode6.setText("");
                } else if (charSequence.length() == 4) {
                    tvCode4.setText(String.valueOf(charSequence.charAt(3)));
                    tvCode5.setText("");
                    tvCode6.setText("");
                } else if (charSequence.length() == 5) {
                    tvCode5.setText(String.valueOf(charSequence.charAt(4)));
                    // Length 5 disables confirm again after a deletion from six characters.
                    setTvConfirmColor(false);
                    tvCode6.setText("");
                } else if (charSequence.length() == 6) {
                    tvCode6.setText(String.valueOf(charSequence.charAt(5)));
                    setTvConfirmColor(true);
                } else {
                    // Reached when the field is emptied or holds more than six characters.
                    setTvConfirmColor(false);
                    tvCode1.setText("");
                    tvCode2.setText("");
                    tvCode3.setText("");
                    tvCode4.setText("");
                    tvCode5.setText("");
                    tvCode6.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The announcement fetch and the location read start on every view creation.
        getAnchorAnnounce();
        loadLocation();
        // Replays startLivePrepare when the room id arrived before the views existed; without it
        // the panel would stay hidden and no button would respond.
        if (avRoomId != null) startLivePrepare(avRoomId);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.room.fragment.LiverWatchFragment");

        return view;
    }

    /**
     * Reuses one AnnouncementDialog and skips show while it is already added, so a second
     * ANNOUNCECODE message does not stack a duplicate.
     */
    private void showAnnounceDialog(String anchorannounceStr) {

        if (announcementDialog == null) {
            announcementDialog = new AnnouncementDialog();
        }
        if (!announcementDialog.isAdded()) {
            announcementDialog.setAnnouncement(anchorannounceStr);
            announcementDialog.show(getChildFragmentManager(), "announcementDialog");
        }
    }

    /**
     * Switches confirm between the gold enabled style and the dark disabled style; with no context
     * neither branch runs and the previous state stays.
     */
    public void setTvConfirmColor(boolean isAbleForConfirm) {
        if (isAbleForConfirm && getContext() != null) {
            tvConfirm.setBackgroundResource(R.drawable.shape_round_gold_2radius);
            tvConfirm.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2B2B2B));
            tvConfirm.setEnabled(true);
        }

        if (!isAbleForConfirm && getContext() != null) {
            tvConfirm.setBackgroundResource(R.drawable.shape_round_37363d_2radius);
            tvConfirm.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tvConfirm.setEnabled(false);
        }
    }

    /**
     * Implemented by the host: startLiveNotice receives the built LiveModel, getPushUrl the URL
     * from the push reply, and stopPreview and startPreview bracket the camera capture.
     */
    public interface PushListener {
        void onSwitchCamera();

        void onBtnBack();

        void onUseBeauty();

        void onHideBeauty();

        void startLiveNotice(LiveModel liveModel);

        void stopPreview();

        void startPreview();

        void getPushUrl(String pushUrl);

        void onMirrorTurn(boolean isFrontCamera);
    }

    public void setListener(PushListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the tracker now and reads it later in doHandler's message 1, once per view creation;
     * the default coordinates are kept only when no tracker exists.
     */
    private void loadLocation() {
        gpsTracker = new GpsTracker(getContext());
        fragmentHandler.obtainMessage(1).sendToTarget();
    }

    /**
     * Stores the room id before the early return so onCreateView can replay it, then shows the
     * panel, wires each button to onClick and creates obtain and startLiveDialog; a second call
     * creates fresh instances of both.
     */
    public void startLivePrepare(String avRoomId) {
        this.avRoomId = avRoomId;
        // The group may be created before the pager has made this view; onCreateView then calls again.
        if (startPanel == null) return;
        startPanel.setVisibility(View.VISIBLE);
        startPanel.postInvalidate();
        btnBack.setOnClickListener(this);
        addPic.setOnClickListener(this);
        startLive.setOnClickListener(this);
        btnSwitchCamera.setOnClickListener(this);
        btnUseBeauty.setOnClickListener(this);
        viewBeauty.setOnClickListener(this);
        tvPrivateRoom.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        btnShareQQ.setOnClickListener(this);
        btnShareQQFriend.setOnClickListener(this);
        btnShareWechat.setOnClickListener(this);
        btnShareWechatFriend.setOnClickListener(this);
        obtain = new PictureObtain();
        startLiveDialog = new CommDialog();
    }

    /**
     * Takes the first string of the announcement reply when its code is a success and posts
     * ANNOUNCECODE so the dialog is shown from doHandler; a missing or empty data list ends it
     * without a message.
     */
    private void getAnchorAnnounce() {
        HttpAction.getInstance().requestAnnouncement(AppConfig.announcementUrl, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                CommonArrayModel<String> publicModel = (CommonArrayModel<String>) JsonUtil.getInstance().fromJson(str, new TypeToken<CommonArrayModel<String>>() {
                }.getType());
                if (publicModel.data == null || publicModel.data.size() == 0) {
                    return;
                }
                if (HttpAction.isSuccess(publicModel.code)) {
                    anchorannounceStr = publicModel.data.get(0);
                    fragmentHandler.obtainMessage(ANNOUNCECODE).sendToTarget();

                }

            }

        });


    }

    /**
     * Blocks the start only when App.cryptCode is 1, a context exists and the password entry is
     * still visible, that is, confirm has not been tapped; in every other case it returns true.
     */
    private boolean isCheckCodeInput() {
        if (App.cryptCode == 1) {
            if (getContext() != null) {
                if (rlInputCode.getVisibility() == View.VISIBLE) {
                    ToastUtil.show(getContext(), "请设置6位房间密码");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Dispatches by view id; each branch reaches the NBS exit call at the end, except the start
     * branch's early return, which makes that call itself.
     */
    @Override
    public void onClick(View v) {
        com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnShareQQ:
                //分享QQ好友
                share(QQ.NAME);
                break;
            case R.id.btnShareQQFriend:
                //分享QQ空间
                share(QZone.NAME);
                break;
            case R.id.btnShareWechat:
                //分享微信
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(shareTitle);
                sp.setText(shareContent);
                sp.setImageUrl(shareAvatar);
                sp.setUrl(shareUrl);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(shareListener); // 设置分享事件回调
                wechat.share(sp);
                break;
            case R.id.btnShareWechatFriend:
                //分享朋友圈
                Platform.ShareParams weChatParams = new Platform.ShareParams();
                weChatParams.setTitle(shareTitle);
                weChatParams.setText(shareContent);
                weChatParams.setImageUrl(shareAvatar);
                weChatParams.setUrl(shareUrl);
                weChatParams.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechatTimeLine = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatTimeLine.setPlatformActionListener(shareListener); // 设置分享事件回调
                wechatTimeLine.share(weChatParams);
                break;
            case R.id.btn_back:
                if (listener != null) {
                    listener.onBtnBack();
                }
                break;
            case R.id.view_beauty:
                // Tapping the beauty overlay closes it and brings back the start panel, the same
                // steps as hideToBeauty.
                isClickBeauty = false;
                if (listener != null) {
                    listener.onHideBeauty();
                }
                startPanel.setVisibility(View.VISIBLE);
                viewBeauty.setVisibility(View.GONE);
                break;
            case R.id.btn_use_beauty:
                // The first tap opens beauty and hides the start panel; a tap while open only
                // tells the listener to hide and leaves the panel visibility as it is.
                if (!isClickBeauty) {
                    isClickBeauty = true;
                    if (listener != null) {
                        listener.onUseBeauty();
                    }
                    startPanel.setVisibility(View.GONE);
                    viewBeauty.setVisibility(View.VISIBLE);
                } else {
                    isClickBeauty = false;
                    if (listener != null) {
                        listener.onHideBeauty();
                    }
                }
                break;

            case R.id.addPic:
                // The picker calls back onCamera or onAlbum on this fragment, which starts the
                // capture and crop chain finished in onActivityResult.
                DialogchangHeadImage<LiverWatchFragment> dialog = new DialogchangHeadImage<>();
                dialog.showHeadDialog(getActivity(), this);
                break;
            case R.id.startLive:
                // The request goes out only when Utility.isFastDoubleClick(false) returns true;
                // otherwise the tap does nothing.
                if (Utility.isFastDoubleClick(false)) {
                    if (isCheckCodeInput()) {
                        // Without an uploaded cover the user's avatar becomes the cover, and
                        // avatar keeps that value for later taps.
                        if (avatar == null) {
                            avatar = UserInfoManager.INSTANCE.getUserInfo().getAvatar();
                        }
                        App.isCurrentStatePK = false;
                        // The loading dialog stays up until message 261 arrives, which dismisses
                        // it on either outcome.
                        LoadingDialog.resetLoading(getActivity());
                        strTitle = liveTitle.getText().toString().trim();
                        // avRoomId is sent twice, and App.secretPsd carries the confirmed password
                        // or whatever App held before; the reply is posted as message 261 so it is
                        // handled in doHandler.
                        HttpAction.getInstance().startLive(AppConfig.startLiveUrl,
                                UserInfoManager.INSTANCE.getUserIdtoString(),
                                UserInfoManager.INSTANCE.getToken(),
                                UserInfoManager.INSTANCE.getUserName(),
                                UserInfoManager.INSTANCE.getUserInfo().getAvatar(),
                                strTitle,
                                avatar,
                                avRoomId,
                                avRoomId,
                                latitude,
                                longitude,
                                mLocation,
                                1,
                                App.secretPsd,
                                new HttpBusinessCallback() {
                                    @Override
                                    public void onSuccess(String str) {
                                        super.onSuccess(str);
                                        if (str != null && fragmentHandler != null) {
                                            fragmentHandler.obtainMessage(261, str).sendToTarget();
                                        }
                                    }
                                });
                    } else {
                        // This early return skips the shared exit call below, so the call is made
                        // here to keep the NBS enter and exit paired.
                        com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                }
                break;
            case R.id.tv_private_room:
                // Only a non-empty vip_level of 3 or more opens the password dialog; a null, empty
                // or lower level shows the same toast, and a non-numeric level makes parseInt
                // throw.
                if (UserInfoManager.INSTANCE.getUserInfo().getVip_level() != null && !UserInfoManager.INSTANCE.getUserInfo().getVip_level().isEmpty()) {
                    int level = Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getVip_level());
                    if (level >= 3) {
                        //开私密直播间的弹窗
                        PasswordFragmentDialog mDialogFragment = new PasswordFragmentDialog();
                        mDialogFragment.show(getFragmentManager(), "dialog");
                    } else {
                        ToastUtils.show(getActivity(), "银冠以下贵族无法开启私密直播间");
                    }
                } else {
                    ToastUtils.show(getActivity(), "银冠以下贵族无法开启私密直播间");
                }
                break;
            case R.id.tvConfirm:
                //确认密码
                rlInputCode.setVisibility(View.GONE);
                App.secretPsd = editCode.getText().toString();
                App.cryptCode = 1;
                if (getContext() != null) {
                    com.calrovel.live.utils.Utility.hideKeyboard(editCode, getContext());
                }
                break;
            case R.id.tv_switch_camera:
                isClickCamera = !isClickCamera;
                if (listener != null) {
                    listener.onSwitchCamera();
                }
                break;
        }
        com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.room.fragment.LiverWatchFragment");

        super.onResume();

        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.room.fragment.LiverWatchFragment");
    }

    /**
     * Each network case parses message.obj as JSON with a TypeToken of the model it expects; the
     * what codes match those this fragment posts.
     */
    @Override
    public void doHandler(Message message) {
        super.doHandler(message);
        switch (message.what) {
            case 1: {
                if (gpsTracker != null) {
                    mLocation = gpsTracker.getAddress();
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                }
                // A null or empty address shows 未知 on the label, while the start request still
                // sends mLocation as read.
                if (mLocation != null && !mLocation.equals("")) {
                    tvLocation.setText(mLocation);

                } else {
                    tvLocation.setText("未知");
                }
                break;
            }
            case 262: {
                CommonParseModel<String> parseModel = (CommonParseModel<String>) JsonUtil.getInstance().fromJson(message.obj.toString(), new TypeToken<CommonParseModel<String>>() {
                }.getType());
                if (parseModel != null) {
                    // A successful upload makes the reply's message field the cover URL used by
                    // the next start tap.
                    if (HttpFunction.isSuccess(parseModel.code)) {
                        avatar = parseModel.message;
                    }
                }
                break;
            }
            case 261: {
                CommonParseModel<StartLiveModel> parseModel = (CommonParseModel<StartLiveModel>) JsonUtil.getInstance().fromJson(message.obj.toString(), new TypeToken<CommonParseModel<StartLiveModel>>() {
                }.getType());
                // Success here is errorCode "0", not the code field checked in the other cases.
                // With "0" the LiveModel is built, the host is told, the panel is hidden and the
                // push URL is requested; any other value or an unparsable reply shows errorInfo in
                // a dialog whose OK leaves through onBtnBack.
                if (parseModel != null && parseModel.errorCode != null && parseModel.errorCode.equals("0")) {
                    LiveModel liveModel = new LiveModel();
                    liveModel.setTitle(strTitle);
                    liveModel.setXanchor(parseModel.data.getXanchor());
                    liveModel.setAdmireCount(0);
                    liveModel.setCover(avatar);
                    liveModel.setAvRoomId(avRoomId);
                    liveModel.setChatRoomId(avRoomId);
                    liveModel.setWatchCount(0L);
                    liveModel.setVip_level(parseModel.data.getVip_level());
                    // The user's level is stored as a string and parsed here; the admire and watch
                    // counts start at zero.
                    liveModel.setLevel(Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getLevel()));
                    liveModel.setShow(false);
                    liveModel.setRoom_password(App.secretPsd);
                    liveModel.setPre("0");
                    liveModel.setSteamurl(parseModel.data.getSteamurl());
                    liveModel.setStar(parseModel.data.getStar());
                    LiveModel.HostBean host = new LiveModel.HostBean();
                    host.setUsername(UserInfoManager.INSTANCE.getUserName());
                    host.setUid(UserInfoManager.INSTANCE.getUserIdtoString());
                    host.setAvatar(UserInfoManager.INSTANCE.getUserInfo().getAvatar());
                    liveModel.setHost(host);
                    if (listener != null) {
                        listener.startLiveNotice(liveModel);
                        // The panel is hidden only when a listener took the LiveModel.
                        if (startPanel != null) startPanel.setVisibility(View.GONE);
                    }
                    LoadingDialog.dismissLoading();
                    // The push URL is requested only after a successful start, and its reply
                    // returns as message 288.
                    getMypushUrl();//请求推流地址
                } else {
                    LoadingDialog.dismissLoading();
                    if (startLiveDialog != null) {
                        startLiveDialog.CommDialog(getActivity(), "开播提示",
                                parseModel != null ? parseModel.errorInfo : null, true, R.color.color_ff7800,
                                "确认", "取消", new CommDialog.Callback() {
                                    @Override
                                    public void onOK() {
                                        if (listener != null) {
                                            listener.onBtnBack();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                }
                break;
            }

            case 288: {
                CommonParseModel<PushUrlModel> parseModel = (CommonParseModel<PushUrlModel>) JsonUtil.getInstance().fromJson(message.obj.toString(), new TypeToken<CommonParseModel<PushUrlModel>>() {
                }.getType());
                if (parseModel != null && HttpFunction.isSuccess(parseModel.code)) {
                    pushUrl = parseModel.data.pushUrl;
                    DebugLogs.log("MAY_LOG------->推流地址-->pushUrl==");

                    if (listener != null) {
                        listener.getPushUrl(pushUrl);
                    }
                }

                break;
            }

            case ANNOUNCECODE:
                // Shows the announcement at most once a day per user: the stored milliseconds (-1
                // when absent) are divided by 1000 for isToday, so 90000 becomes 90 seconds, and a
                // new time is saved only when a non-empty announcement is shown.
                Long aLong = SharedPreferencesTool.getLong2(getActivity(), "announceTime",
                        UserInfoManager.INSTANCE.getUserIdtoString());
                if (aLong != -1) {
                    Boolean today = Utility.isToday(aLong / 1000);
                    if (today) {
                        break;
                    }
                }
                if (!TextUtils.isEmpty(anchorannounceStr)) {
                    showAnnounceDialog(anchorannounceStr);
                    SharedPreferencesTool.putValue(getActivity(), "announceTime",
                            UserInfoManager.INSTANCE.getUserIdtoString(), System.currentTimeMillis());
                }


                break;

        }
    }

    /**
     * Drives the cover chain: 262 (camera) and 263 (album) both crop into distUri with request 264
     * at 800 by 800, and 264 decodes the cropped file, shows it in addPic and uploads it as
     * base64, with the reply posted as message 262.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview restarts 200 ms after any camera return, whatever the result code, because
        // onCamera stopped it before taking the photo.
        if (listener != null && requestCode == 262) {
            fragmentHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.startPreview();
                }
            }, 200);
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 262://照相
                    distUri = obtain.getPhotoUri(getContext());
                    obtain.refreshGallery(getActivity(), distUri);
                    obtain.cropPhoto(this, distUri, 264, 800, 800);
                    break;
                case 263://选择本地图片
                    if (data != null) {
                        distUri = obtain.createCropUri();
                        obtain.cropPhotoTo(this, data.getData(), distUri, 264, 800, 800);
                    }
                    break;
                case 264://裁剪图片
                    String fileName = obtain.getImagePath(getActivity(), distUri);
                    File file = new File(fileName);
                    // A missing crop output ends the chain here with no upload.
                    if (!file.exists()) {
                        return;
                    }
                    try {
                        Bitmap bitmap = obtain.decodeBitmap(fileName);
                        String photoBase64 = obtain.bitmapToBase64(bitmap);
                        GlideHelper.loadImage(addPic, distUri.getPath());
                        HttpAction.getInstance().uploadImage(AppConfig.uploadImageUrl, "cover", photoBase64, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                            @Override
                            public void onSuccess(String str) {
                                super.onSuccess(str);
                                if (str != null && fragmentHandler != null) {
                                    fragmentHandler.obtainMessage(262, str).sendToTarget();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // A decode or encode failure is printed and the cover stays as it was.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Asks for the push URL with the user id and token; the reply is posted as message 288 and
     * passed on to the listener there.
     */
    private void getMypushUrl() {
        HttpAction.getInstance().requestPushUrl(AppConfig.liveInfoUrl, UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String str) {
                        super.onSuccess(str);
                        if (str != null && fragmentHandler != null) {
                            fragmentHandler.obtainMessage(288, str).sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void onCamera() {
        if (listener != null) {
            listener.stopPreview();
        }
        obtain.takePhoto(this, getActivity(), 262);
    }

    @Override
    public void onAlbum() {
        obtain.choosePhoto(this, 263);
    }

    @Override
    public void onMalF() {

    }

    @Override
    public void onFamale() {

    }

    /**
     * Lets the host close beauty mode; it has the same effect as tapping the overlay.
     */
    public void hideToBeauty() {
        isClickBeauty = false;
        if (listener != null) {
            listener.onHideBeauty();
        }
        startPanel.setVisibility(View.VISIBLE);
        viewBeauty.setVisibility(View.GONE);
    }

    /**
     * Picks one template from App.listShare at random and replaces %s with the user name; the
     * title is name(id). For a template "Watch %s live", name X and id 7, the text is "Watch X
     * live" and the title "X(7)".
     */
    void initShareContent() {
        Random random = new Random();
        int type = random.nextInt(App.listShare.size());
        shareContent = App.listShare.get(type).replace("%s", UserInfoManager.INSTANCE.getUserName());
        shareTitle = UserInfoManager.INSTANCE.getUserName() + "(" + UserInfoManager.INSTANCE.getUserId() + ")";
        shareAvatar = UserInfoManager.INSTANCE.getUserInfo().getAvatar();
        shareSite = getContext().getString(R.string.app_name);
        shareSiteUrl = AppConfig.officialSiteUrl;
        strUid = UserInfoManager.INSTANCE.getUserIdtoString();
        // The share link is AppConfig.shareUrlPrefix with the user id appended, and the same id is sent back in
        // onShareCallBack.
        shareUrl = AppConfig.shareUrlPrefix + strUid;
        shareType = "0";
    }

    /**
     * 分享给好友
     *
     * @param target 分享对象
     */
    public void share(String target) {
        Platform.ShareParams sp = null;
        if (target.equals(QQ.NAME)) {//QQ好友
            sp = new Platform.ShareParams();
            sp.setText(shareContent);
        } else if (target.equals(QZone.NAME)) {//QQ空间
            sp = new Platform.ShareParams();
            sp.setText(shareContent);
        }
        if (sp != null) {
            if (shareAvatar != null) {
                sp.setImageUrl(shareAvatar);
            }
            sp.setTitle(shareTitle);
            sp.setTitleUrl(shareUrl);
            sp.setImageUrl(shareAvatar);
            sp.setUrl(shareUrl);
            sp.setSite(shareSite);
            sp.setSiteUrl(shareSiteUrl);
        }
        Platform platform = ShareSDK.getPlatform(target);
        platform.setPlatformActionListener(shareListener);
        platform.share(sp);

    }

    /**
     * A completion toasts success and reports the share, an error is ignored, and a cancel from QQ
     * or QZone is handled like a completion, so it too toasts and reports.
     */
    public PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ToastUtils.show(getContext(), "分享成功");
            onShareCallBack();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            //throwable是分享失败的错误信息
        }

        @Override
        public void onCancel(Platform platform, int i) {
            if (platform.getName().equals("QQ") || platform.getName().equals("QZone")) {
                ToastUtils.show(getContext(), "分享成功");
                onShareCallBack();
            }
        }
    };

    /**
     * 分享回调
     */
    private void onShareCallBack() {
        // Sends strUid, the current user id and token, shareType and redPacketId; the reply is not
        // examined.
        HttpAction.getInstance().reportShare(AppConfig.shareReportUrl, strUid, UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(), shareType, redPacketId, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String str) {
                        super.onSuccess(str);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // NBS tracing starts before super.onCreate, and the end call runs after it.
        NBSTraceEngine.startTracingInFragment(getClass().getName());

        super.onCreate(savedInstanceState);

        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The NBS session pause is recorded with the current visibility before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());

        super.onPause();
    }

    @Override
    public void onStart() {
        // The NBS start calls wrap super.onStart, in the same pattern as onCreate and onResume.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.room.fragment.LiverWatchFragment");
        super.onStart();

        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.room.fragment.LiverWatchFragment");
    }
}
