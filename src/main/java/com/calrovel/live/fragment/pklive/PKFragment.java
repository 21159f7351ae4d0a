/*
 * Shows a score contest between two live hosts: three top supporters per side, a score bar split
 * by each side's share, a countdown and win or lose result art. onCreateView binds the views, lays
 * them out and requests the current standings. The response returns through fragmentHandler as
 * message 261; doHandler parses it and calls bindData, which then calls refreshUi. Countdown ends
 * and the end of the result animation also arrive as handler messages (265, 299, 296), so these
 * phase changes are handled in doHandler. Navigation, profile display, mic muting and removal only
 * take effect once setChatLink has supplied a link.
 */
package com.calrovel.live.fragment.pklive;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.pk.PKApronAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.BaseFragment;
import com.calrovel.live.fragment.newChatRoom.NewChatLink;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.model.pk.PKApronModel;
import com.calrovel.live.model.pk.PKCurrentResultModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.SVGAPlayUtil;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives picks from the supporter list dialog through onUserSelected; onClick registers
 * this fragment as that dialog's listener.
 */
public class PKFragment extends BaseFragment implements PkApronListFragment.PkApronItemListener {
    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String KEY_HOST_ID = "hostId";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_PK_STATE_TYPE = "pkStateType";
    private static final String KEY_PUNISH_TIME = "PunishTime";

    public NBSTraceUnit traceUnit;

    /**
     * Supporters shown on the left, this host's side. For source sizes 0 to 3, bindData leaves
     * exactly three entries, with empty-uid placeholders filling the tail. loadAvatars relies on
     * this when it reads indexes 0 to 2. The list is set to null in onDestroyView.
     */
    private List<PKApronModel> leftApronList;
    /**
     * Right-side counterpart of leftApronList, filled from the opposing host's data.
     */
    private List<PKApronModel> rightApronList;
    private PKApronAdapter leftAdapter;
    private PKApronAdapter rightAdapter;
    /**
     * The host whose room this is. It is compared with the current user id to decide who reports
     * the contest end, who sees the go-to-other-room button and which result icon shows the win.
     */
    private String hostId;
    /**
     * Room id of the opposing host. It is taken from each response that includes the other room
     * and passed to the right-side supporter dialog. It is null until such a response arrives.
     */
    private String otherRoomId;
    //大结果页面
    ImageView myResultIcon;
    ImageView otherResultIcon;
    //Pk结算时间text
    TextView timeText;
    //pk标签icon
    ImageView timeTagImage;
    //进入pk房间时间
    private long currentTimeSeconds;
    //结算倒计时
    private PKTimeCount timer;
    //左边主播
    private PKCurrentResultModel.ThisUidDataBean thisUidData;
    //右边主播
    private PKCurrentResultModel.OtherUidDataBean otherUidData;
    //pk状态 1为惩罚时间
    private int pkStateType;
    //被pk惩罚时间
    private int punishTime;
    //左边主播贝壳值
    TextView selfAnchorText;
    //右边主播贝壳值
    TextView otherAnchorText;
    //去大厅按钮
    TextView goOtherText;
    /**
     * Score strings for each side, kept from the last response that had data for that side.
     * refreshUi shows them and parses them to place the bar.
     */
    private String selfScore;
    private String otherScore;
    //左边的pk头像
    ImageView leftTopAvatar;
    ImageView leftSecondAvatar;
    ImageView leftThirdAvatar;
    ImageView leftTopFrame;
    ImageView leftSecondFrame;
    ImageView leftThirdFrame;
    //右边的pk头像
    ImageView rightTopAvatar;
    ImageView rightSecondAvatar;
    ImageView rightThirdAvatar;
    ImageView rightTopFrame;
    ImageView rightSecondFrame;
    ImageView rightThirdFrame;

    RelativeLayout apronListLayout;
    //pk结束时间（秒）
    private String timeout;
    //进程条
    ProgressBar progressBar;
    //开始pk的svg
    SVGAImageView startSvga;
    /**
     * Plays the win animation in showResult; when it finishes, message 296 is posted.
     */
    SVGAImageView resultSvga;
    //开始pk的左边播放布局
    RelativeLayout leftAnimLayout;
    //开始pk的左边播放图片
    ImageView leftAnchorImage;
    //开始pk的右边播放图片
    ImageView rightAnchorImage;
    //开始的动画布局
    RelativeLayout startAnimLayout;
    //开始的rl_pk_root
    RelativeLayout rootLayout;
    //开始pk的右边播放布局
    RelativeLayout rightAnimLayout;
    //开始pk的左边播放主播名
    TextView leftNicknameText;
    //开始pk的右边播放主播名
    TextView rightNicknameText;
    //进度条上面的区分块
    ImageView progressDivide;
    //链接主播
    private NewChatLink chatLink;
    //别的主播信息
    private LiveModel otherLiveRoom;
    //pk 头像框布局
    RelativeLayout apronInfoLayout;
    //pk 时间布局
    LinearLayout titleLayout;

    //构造对象
    public static PKFragment newInstance(String hostId, String endTime,
                                         int pkStateType,
                                         int punishTime) {
        // Packs the values into the fragment's argument Bundle. onCreate reads back the host id,
        // state type and punish time.
        PKFragment fragment = new PKFragment();
        Bundle args = new Bundle();
        args.putString(KEY_HOST_ID, hostId);
        args.putString(KEY_END_TIME, endTime);
        args.putInt(KEY_PK_STATE_TYPE, pkStateType);
        args.putInt(KEY_PUNISH_TIME, punishTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());

        super.onCreate(savedInstanceState);
        // Without arguments, hostId stays null and the state type and punish time stay 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            hostId = bundle.getString(KEY_HOST_ID);
            pkStateType = bundle.getInt(KEY_PK_STATE_TYPE);
            punishTime = bundle.getInt(KEY_PUNISH_TIME);
        }
        //获取当前时间
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetched on a worker thread so onCreate does not wait for it. Until the value is
                // written the field stays 0 and refreshUi falls back to the device clock.
                // refreshUi divides the value by 1000, so it is used as milliseconds.
                currentTimeSeconds = Utility.getServerTime();
            }
        }).start();

        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.pklive.PKFragment", container);

        // All views are bound before initView and requestPkData, because both of them read these
        // fields.
        View view = inflater.inflate(R.layout.fragment_pk_layout, container, false);
        timeText = (TextView) view.findViewById(R.id.tv_pk_totel_time);
        timeTagImage = (ImageView) view.findViewById(R.id.iv_pk_time_tag);
        selfAnchorText = (TextView) view.findViewById(R.id.tv_self_anchor);
        otherAnchorText = (TextView) view.findViewById(R.id.tv_other_anchor);
        goOtherText = (TextView) view.findViewById(R.id.tv_pk_go_other);
        apronListLayout = (RelativeLayout) view.findViewById(R.id.ll_apron_list);
        progressBar = (ProgressBar) view.findViewById(R.id.pk_progress);
        startSvga = (SVGAImageView) view.findViewById(R.id.pk_start_svga);
        resultSvga = (SVGAImageView) view.findViewById(R.id.svga_pk_result);
        leftAnimLayout = (RelativeLayout) view.findViewById(R.id.iv_pk_left_anim);
        rightAnimLayout = (RelativeLayout) view.findViewById(R.id.iv_pk_right_anim);
        startAnimLayout = (RelativeLayout) view.findViewById(R.id.rl_pk_start_anim);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_pk_root);
        progressDivide = (ImageView) view.findViewById(R.id.ivProgressDivide);
        leftAnchorImage = (ImageView) view.findViewById(R.id.iv_left_anchor_img);
        rightAnchorImage = (ImageView) view.findViewById(R.id.iv_right_anchor_img);
        leftNicknameText = (TextView) view.findViewById(R.id.tv_left_nickname);
        rightNicknameText = (TextView) view.findViewById(R.id.tv_right_nickname);
        apronInfoLayout = (RelativeLayout) view.findViewById(R.id.rlApronListInfo);
        titleLayout = (LinearLayout) view.findViewById(R.id.pk_title);
        // The first three avatar ids belong to the left side and ids 4 to 6 to the right; onClick
        // relies on this split.
        leftTopAvatar = (ImageView) view.findViewById(R.id.iv_pk_img);
        leftTopFrame = (ImageView) view.findViewById(R.id.iv_pk_apron);
        leftSecondAvatar = (ImageView) view.findViewById(R.id.iv_pk_img2);
        leftSecondFrame = (ImageView) view.findViewById(R.id.iv_pk_apron2);
        leftThirdAvatar = (ImageView) view.findViewById(R.id.iv_pk_img3);
        leftThirdFrame = (ImageView) view.findViewById(R.id.iv_pk_apron3);
        rightTopAvatar = (ImageView) view.findViewById(R.id.iv_pk_img4);
        rightTopFrame = (ImageView) view.findViewById(R.id.iv_pk_apron4);
        rightSecondAvatar = (ImageView) view.findViewById(R.id.iv_pk_img5);
        rightSecondFrame = (ImageView) view.findViewById(R.id.iv_pk_apron5);
        rightThirdAvatar = (ImageView) view.findViewById(R.id.iv_pk_img6);
        rightThirdFrame = (ImageView) view.findViewById(R.id.iv_pk_apron6);
        myResultIcon = (ImageView) view.findViewById(R.id.ivMyselfResultIcon);
        otherResultIcon = (ImageView) view.findViewById(R.id.ivOtherResultIcon);

        initView();
        requestPkData();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.pklive.PKFragment");

        return view;
    }

    /**
     * Sets up view state that needs no server data. Each block pushes a view down by two thirds of
     * the screen width plus a dp offset: +100dp for the title, +130dp for the supporter row and
     * +56dp for both result icons. On a 1080-pixel-wide screen the base is 720 pixels. It also
     * creates the empty supporter lists, centres the bar divider and wires clicks for the
     * go-to-other button and the six supporter avatars.
     */
    private void initView() {
        leftApronList = new ArrayList<>();
        rightApronList = new ArrayList<>();
        RelativeLayout.LayoutParams apronLayoutParams = (RelativeLayout.LayoutParams) apronInfoLayout.getLayoutParams();
        apronLayoutParams.topMargin = (ScreenUtils.getScreenWidthPixels() * 2) / 3 + ScreenUtils.dp2px(getActivity(), 130);
        apronInfoLayout.setLayoutParams(apronLayoutParams);

        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        titleLayoutParams.topMargin = (ScreenUtils.getScreenWidthPixels() * 2) / 3 + ScreenUtils.dp2px(getActivity(), 100);
        titleLayout.setLayoutParams(titleLayoutParams);

        RelativeLayout.LayoutParams myParams = (RelativeLayout.LayoutParams) myResultIcon.getLayoutParams();
        myParams.topMargin = (ScreenUtils.getScreenWidthPixels() * 2) / 3 + ScreenUtils.dp2px(getActivity(), 56);
        myParams.topMargin = (ScreenUtils.getScreenWidthPixels() * 2) / 3 + ScreenUtils.dp2px(getActivity(), 56);
        myResultIcon.setLayoutParams(myParams);

        RelativeLayout.LayoutParams otherParams = (RelativeLayout.LayoutParams) otherResultIcon.getLayoutParams();
        otherParams.topMargin = (ScreenUtils.getScreenWidthPixels() * 2) / 3 + ScreenUtils.dp2px(getActivity(), 56);
        otherResultIcon.setLayoutParams(otherParams);

        // Centres the divider before any score is known; refreshUi moves it once data arrives.
        updateProgress(50);

        // The host watching their own room gets no button for jumping to the other room; viewers
        // keep it.
        if (UserInfoManager.INSTANCE.getUserIdtoString().equals(hostId)) {
            goOtherText.setVisibility(View.GONE);
        }

        goOtherText.setOnClickListener(this);

        //倒计时背景
        if (pkStateType == 0) {
            // State 0 shows the normal contest background. Any other state, such as 1 for
            // punishment, shows the punishment background.
            timeTagImage.setBackgroundResource(R.drawable.pk_time_bg);
        } else {
            timeTagImage.setBackgroundResource(R.drawable.pk_punish_bg);
        }
        // Both score labels use a font file bundled in assets; createFromAsset throws if that file
        // is missing.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "DIN-BoldItalic.otf");
        selfAnchorText.setTypeface(typeface);
        otherAnchorText.setTypeface(typeface);

        //左边的头像框
        leftTopAvatar.setOnClickListener(this);
        leftSecondAvatar.setOnClickListener(this);
        leftThirdAvatar.setOnClickListener(this);
        //右边的头像框
        rightTopAvatar.setOnClickListener(this);
        rightSecondAvatar.setOnClickListener(this);
        rightThirdAvatar.setOnClickListener(this);
    }

    /**
     * Requests the current standings for this host and state. Only the success body is handled: it
     * is posted to fragmentHandler as message 261, so parsing and view updates run in doHandler
     * rather than in the callback. If the handler is already null, the response is dropped.
     */
    private void requestPkData() {
        HttpAction.getInstance()
                .requestPkCurrentResult(AppConfig.URL_PK_CURRENT_RESULT, UserInfoManager.INSTANCE.getUserIdtoString(), hostId, pkStateType, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        if (fragmentHandler != null) {
                            fragmentHandler.obtainMessage(261, s).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Central dispatch for messages from the network callback, the timers and the result
     * animation. 261 carries the JSON response. 265 and 299 come from PKTimeCount.onFinish. 296
     * comes from the result animation and carries the punish seconds as obj. 3333 asks the link to
     * remove this fragment.
     */
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            //pk倒计时结束
            case 265:
                // Only the host's client notifies the server; viewers' countdowns also reach 265
                // but send nothing. A null user info stops the check before the id comparison.
                if (UserInfoManager.INSTANCE.getUserInfo() != null && UserInfoManager.INSTANCE.getUserIdtoString().equals(hostId)) {
                    HttpAction.getInstance().notifyPkEnd(AppConfig.URL_PK_END, UserInfoManager.INSTANCE.getUserIdtoString(), "1", UserInfoManager.INSTANCE.getToken(), null);
                }
                break;

            //惩罚时间结束
            case 299:
                // When punishment ends, only the host sees the toast, has the result icons hidden
                // and has the mic muted; viewers ignore the message.
                if (UserInfoManager.INSTANCE.getUserIdtoString().equals(hostId)) {
                    ToastUtils.show(getActivity(), "惩罚时间结束，关闭PK");
                    myResultIcon.setVisibility(View.GONE);
                    otherResultIcon.setVisibility(View.GONE);
                    if (chatLink != null) {
                        chatLink.setMicMuted(true);
                    }
                }
                break;

            //结果动画播放结束，进入惩罚时间
            case 296:
                // Switches from the result animation to the punishment phase: the win and fail
                // icons become visible and the punishment background replaces the contest one.
                resultSvga.setVisibility(View.GONE);
                timeTagImage.setBackgroundResource(R.drawable.pk_punish_bg);
                myResultIcon.setVisibility(View.VISIBLE);
                otherResultIcon.setVisibility(View.VISIBLE);
                // msg.obj is the boxed int posted by showResult's callback; a value of any other
                // type would fail this cast.
                startCountdown((int) msg.obj);
                break;
            case 3333:
                // Removal is delegated to the link; without a link this message does nothing.
                if (chatLink != null) {
                    chatLink.removePkFragment();
                }
                break;
            //pk数据返回
            case 261:
                // The anonymous TypeToken subclass keeps the generic type, so the data field
                // parses as PKCurrentResultModel. bindData is called with isPk true, so this
                // response starts a timer and may play the start animation.
                CommonParseModel<PKCurrentResultModel> resultData = (CommonParseModel<PKCurrentResultModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<PKCurrentResultModel>>() {
                }.getType());
                if (resultData != null) {
                    if (HttpFunction.isSuccess(resultData.code)) {
                        bindData(resultData, true);
                    } else {
                        // On a server error code the message is shown and the views keep their
                        // previous state.
                        ToastUtils.show(getActivity(), resultData.message);
                    }
                }

                break;

        }
    }

    /**
     * Starts the punishment countdown as type 2, which ends in message 299. A negative value falls
     * back to 180 seconds. 0 is kept, so the timer finishes at once. Any running timer is
     * cancelled first, so only one timer ticks into timeText.
     */
    private void startCountdown(int punishTime) {
        if (punishTime < 0) {
            punishTime = 180;
        }
        if (timer != null) {
            timer.cancel();
        }
        //惩罚时间
        timer = new PKTimeCount(punishTime * 1000, 1000, 2);
        timer.start();
    }

    /**
     * The go-other button hands the other room to the link. Left avatar taps open the supporter
     * list dialog with this host's id and type "1". Right avatar taps open it with the other room
     * id and type "2". The dialog reports a chosen user back through onUserSelected.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_pk_go_other:
                if (chatLink != null) {
                    // otherLiveRoom is only set by bindData when isPk is true, so it is null
                    // before the first response.
                    chatLink.onHostSelected(otherLiveRoom);
                }
                break;
            case R.id.iv_pk_img:
            case R.id.iv_pk_img2:
            case R.id.iv_pk_img3:
                PkApronListFragment selfFragment = PkApronListFragment.Companion.newInstance(hostId, "1");
                selfFragment.setListener(this);
                selfFragment.show(getFragmentManager(), "dialog");
                break;
            case R.id.iv_pk_img4:
            case R.id.iv_pk_img5:
            case R.id.iv_pk_img6:
                PkApronListFragment otherFragment = PkApronListFragment.Companion.newInstance(otherRoomId, "2");
                otherFragment.setListener(this);
                otherFragment.show(getFragmentManager(), "dialog");
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Copies one response into fields, then redraws through refreshUi. Both sides are padded to
     * three entries with one shared placeholder whose uid is empty; for example, two top
     * supporters give [a, b, placeholder]. A side with no data gets three placeholders and keeps
     * its previous score string. otherLiveRoom is only replaced when isPk is true, while
     * otherRoomId follows each response that includes the other room.
     */
    public void bindData(CommonParseModel<PKCurrentResultModel> pkCurrentResultModelGetRoomInfoModelCommonParseModel, boolean isPk) {
        //当前用户统计信息
        thisUidData = pkCurrentResultModelGetRoomInfoModelCommonParseModel.data.getThisUidData();
        //对方用户信息
        otherUidData = pkCurrentResultModelGetRoomInfoModelCommonParseModel.data.getOtherUidData();
        // Placeholder made of empty strings. loadAvatars treats the empty uid as no supporter and
        // hides that frame. The same instance fills each padded slot.
        PKApronModel pkApronModel = new PKApronModel();
        pkApronModel.setUid("");
        pkApronModel.setAvatar("");
        pkApronModel.setLevel("");
        pkApronModel.setNickname("");
        pkApronModel.setShell("");
        pkApronModel.setVip_level("");

        if (leftApronList != null) {
            leftApronList.clear();
            if (thisUidData == null) {
                leftApronList.add(0, pkApronModel);
                leftApronList.add(1, pkApronModel);
                leftApronList.add(2, pkApronModel);
            } else {
                //获取左边pk贝壳值
                selfScore = thisUidData.getAll_shell();
                // Sizes 3, 2, 1 and 0 each end at three entries. Each add(index) call here
                // appends, because the index always equals the list's current size.
                if (thisUidData.getTopUid().size() == 3) {
                    leftApronList.addAll(thisUidData.getTopUid());
                } else if (thisUidData.getTopUid().size() == 2) {
                    leftApronList.addAll(thisUidData.getTopUid());
                    leftApronList.add(2, pkApronModel);
                } else if (thisUidData.getTopUid().size() == 1) {
                    leftApronList.addAll(thisUidData.getTopUid());
                    leftApronList.add(1, pkApronModel);
                    leftApronList.add(2, pkApronModel);
                } else if (thisUidData.getTopUid().size() == 0) {
                    leftApronList.add(0, pkApronModel);
                    leftApronList.add(1, pkApronModel);
                    leftApronList.add(2, pkApronModel);
                }
            }
        }
        if (rightApronList != null) {
            rightApronList.clear();
            if (otherUidData == null) {
                rightApronList.add(0, pkApronModel);
                rightApronList.add(1, pkApronModel);
                rightApronList.add(2, pkApronModel);
            } else {
                //获取右边pk贝壳值
                otherScore = otherUidData.getAll_shell();
                // Same padding rules as the left side, applied to the opposing host's supporters.
                if (otherUidData.getTopUid().size() == 3) {
                    rightApronList.addAll(otherUidData.getTopUid());
                } else if (otherUidData.getTopUid().size() == 2) {
                    rightApronList.addAll(otherUidData.getTopUid());
                    rightApronList.add(2, pkApronModel);
                } else if (otherUidData.getTopUid().size() == 1) {
                    rightApronList.addAll(otherUidData.getTopUid());
                    rightApronList.add(1, pkApronModel);
                    rightApronList.add(2, pkApronModel);
                } else if (otherUidData.getTopUid().size() == 0) {
                    rightApronList.add(0, pkApronModel);
                    rightApronList.add(1, pkApronModel);
                    rightApronList.add(2, pkApronModel);
                }
            }
        }

        // Contest end time in seconds, kept as a string. refreshUi parses it with Long.parseLong,
        // so it must be numeric.
        timeout = pkCurrentResultModelGetRoomInfoModelCommonParseModel.data.getTimeout();

        if (pkCurrentResultModelGetRoomInfoModelCommonParseModel.data.getOtherUidLiveRoom() != null) {
            otherRoomId = pkCurrentResultModelGetRoomInfoModelCommonParseModel.data.getOtherUidLiveRoom().getAvRoomId();
        }

        if (isPk) {
            otherLiveRoom = pkCurrentResultModelGetRoomInfoModelCommonParseModel.data.getOtherUidLiveRoom();
        }
        refreshUi(isPk);
    }

    /**
     * Redraws from the fields set by bindData. endSeconds is timeout minus the current time in
     * seconds: timeout 1000300 with currentTimeSeconds 1000000000 ms gives 300. With isPk, state 1
     * starts the punishment countdown from punishTime; otherwise the contest countdown runs from
     * endSeconds. The bar then shows this side's share of the total score. A positive endSeconds
     * plays the start animation, while a non-positive one shows the bar without it.
     */
    private void refreshUi(boolean isPk) {
        //查询pk的头像框
        loadAvatars();
        // Fallback when the worker thread in onCreate has not yet stored the server time, or
        // stored a non-positive value.
        if (currentTimeSeconds <= 0) {
            currentTimeSeconds = System.currentTimeMillis();
        }
        Long endSeconds = Long.parseLong(timeout) - (currentTimeSeconds / 1000);
        if (isPk) {
            if (1 == pkStateType) {
                startCountdown(punishTime);
            } else {
                // A non-positive endSeconds makes the timer finish immediately and post 265.
                startTimer(endSeconds, 1);
            }
        }
        selfAnchorText.setText(selfScore);
        otherAnchorText.setText(otherScore);

        // Both scores must parse as floats; a missing score counts as zero. A zero total centres
        // the bar at 50 rather than dividing by zero.
        if (parseScore(selfScore) + parseScore(otherScore) == 0) {
            progressBar.setProgress(50);
            updateProgress(50);
        } else {
            // Example: self 30 and other 10 give (30 / 40) * 100 = 75. The result is clamped to
            // 3..97 so each side keeps a visible sliver: self 1 and other 99 give 1, which is
            // shown as 3. The cast truncates, so 66.7 becomes 66.
            float all = parseScore(selfScore) + parseScore(otherScore);
            float self = parseScore(selfScore);
            int progressNumber = (int) ((self / all) * 100);
            if (progressNumber <= 3) {
                progressNumber = 3;
            } else if (progressNumber >= 97) {
                progressNumber = 97;
            }
            updateProgress(progressNumber);
            progressBar.setProgress(progressNumber);
        }
        if (isPk) {
            //拖出标识，展示开始pk动画
            if (endSeconds > 0) {
                //快速进入pk房间，开始pk动画
                playStartAnimation();
            } else {
                //一打开页面就出现pk进程条
                progressBar.setVisibility(View.VISIBLE);
                startAnimLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty counts as 0. Any other non-numeric text makes Float.parseFloat throw
     * NumberFormatException.
     */
    private float parseScore(String score) {
        return TextUtils.isEmpty(score) ? 0f : Float.parseFloat(score);
    }

    //查询pk的头像框
    private void loadAvatars() {
        // Slots 0, 1 and 2 map to the gold, silver and copper frames on each side. An empty uid
        // hides only the frame; the avatar view is not cleared, so it keeps any image it showed
        // before. Both lists must hold at least three entries.
        if (TextUtils.isEmpty(leftApronList.get(0).getUid())) {
            leftTopFrame.setVisibility(View.GONE);
        } else {
            GlideHelper.loadImage(leftTopAvatar, leftApronList.get(0).getAvatar());
            leftTopFrame.setVisibility(View.VISIBLE);
            leftTopFrame.setBackgroundResource(R.drawable.pk_icon_gold_frame);
        }
        if (TextUtils.isEmpty(leftApronList.get(1).getUid())) {
            leftSecondFrame.setVisibility(View.GONE);
        } else {
            GlideHelper.loadImage(leftSecondAvatar, leftApronList.get(1).getAvatar());
            leftSecondFrame.setVisibility(View.VISIBLE);
            leftSecondFrame.setBackgroundResource(R.drawable.pk_icon_silver_frame);
        }
        if (TextUtils.isEmpty(leftApronList.get(2).getUid())) {
            leftThirdFrame.setVisibility(View.GONE);
        } else {
            GlideHelper.loadImage(leftThirdAvatar, leftApronList.get(2).getAvatar());
            leftThirdFrame.setVisibility(View.VISIBLE);
            leftThirdFrame.setBackgroundResource(R.drawable.pk_icon_copper_frame);
        }

        if (TextUtils.isEmpty(rightApronList.get(0).getUid())) {
            rightTopFrame.setVisibility(View.GONE);
        } else {
            GlideHelper.loadImage(rightTopAvatar, rightApronList.get(0).getAvatar());
            rightTopFrame.setVisibility(View.VISIBLE);
            rightTopFrame.setBackgroundResource(R.drawable.pk_icon_gold_frame);
        }
        if (TextUtils.isEmpty(rightApronList.get(1).getUid())) {
            rightSecondFrame.setVisibility(View.GONE);
        } else {
            GlideHelper.loadImage(rightSecondAvatar, rightApronList.get(1).getAvatar());
            rightSecondFrame.setVisibility(View.VISIBLE);
            rightSecondFrame.setBackgroundResource(R.drawable.pk_icon_silver_frame);
        }
        if (TextUtils.isEmpty(rightApronList.get(2).getUid())) {
            rightThirdFrame.setVisibility(View.GONE);
        } else {
            GlideHelper.loadImage(rightThirdAvatar, rightApronList.get(2).getAvatar());
            rightThirdFrame.setVisibility(View.VISIBLE);
            rightThirdFrame.setBackgroundResource(R.drawable.pk_icon_copper_frame);
        }
    }

    /**
     * Moves the divider marker to match the bar: margin = (screen width - 20dp) * progress / 100 -
     * 10dp. Example on a 1080-pixel screen at density 3: (1080 - 60) * 0.5 - 30 = 480 pixels for
     * progress 50. Returns early if onCreateView has not yet bound the bar.
     */
    private void updateProgress(int progressNumber) {
        if (progressBar == null) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressDivide.getLayoutParams();
        float rate = (float) (ScreenUtils.getScreenWidthPixels() - ScreenUtils.dp2px(progressDivide.getContext(), 20)) * progressNumber * 0.01f;
        float updateDivideMargin = rate - ScreenUtils.dp2px(progressDivide.getContext(), 10);
        layoutParams.setMarginStart((int) updateDivideMargin);
        progressDivide.setLayoutParams(layoutParams);
    }

    /**
     * Starts a countdown of the given number of seconds with the given state type. PKTimeCount
     * maps type 1 to message 265 when it finishes.
     */
    private void startTimer(long time, int type) {
        //计算时间
        timer = new PKTimeCount(time * 1000, 1000, type);
        timer.start();
    }

    /**
     * Called by PkApronListFragment when a supporter is picked. The user's id and this host's id
     * are passed to the link to show the user's info; without a link the pick is ignored.
     */
    @Override
    public void onUserSelected(String uid) {
        if (chatLink != null) {
            chatLink.showPersonalInfo(uid, hostId);
        }
    }


    /**
     * Countdown that updates timeText once a second. When it finishes it writes "00:00" and posts
     * the follow-up message for its state type: 1 posts 265, 2 posts 299, and any other type posts
     * nothing.
     */
    private class PKTimeCount extends CountDownTimer {

        private int stateType;

        //stateType 1被pk 2惩罚
        public PKTimeCount(long millisInFuture, long countDownInterval, int stateType) {
            super(millisInFuture, countDownInterval);
            this.stateType = stateType;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (timeText != null) {
                // millisUntilFinished / 1000 truncates, so 59999 ms shows as 59 seconds.
                timeText.setText(Utility.formatSeconds(millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            if (timeText != null) {
                timeText.setText("00:00");
            }
            // If the handler is gone, no message is posted and the contest or punishment end is
            // not handled.
            if (fragmentHandler != null) {
                if (stateType == 1) {
                    //被pk状态
                    fragmentHandler.obtainMessage(265).sendToTarget();
                } else if (stateType == 2) {
                    //惩罚状态
                    fragmentHandler.obtainMessage(299).sendToTarget();
                }
            }
        }
    }

    /**
     * Plays the name-and-avatar slide-in and the large start SVGA together. The SVGA view stops
     * and hides itself when playback finishes.
     */
    private void playStartAnimation() {
        //小动画
        playEnterAnimation();

        //大的那坨动画
        startSvga.setVisibility(View.VISIBLE);
        SVGAPlayUtil.getInstance().playWithCallback(getActivity(), startSvga, "pk_start.svga", new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onStep(int i, double v) {

            }

            @Override
            public void onFinished() {
                startSvga.stopAnimation(true);
                startSvga.setVisibility(View.GONE);

            }

            @Override
            public void onRepeat() {

            }
        });
    }

    /**
     * Fills the slide-in with each host's avatar and nickname. It then moves the left panel right
     * by its own measured width and the right panel left by its own, both over 1000 ms. Panels not
     * yet measured have width 0 and stay in place. Only the left animation's end hides the
     * overlay; both animations share the same duration.
     */
    private void playEnterAnimation() {
        if (thisUidData != null) {
            GlideHelper.loadImage(leftAnchorImage, thisUidData.getAvatar());
            leftNicknameText.setText(thisUidData.getNickname());
        }
        if (otherUidData != null) {
            GlideHelper.loadImage(rightAnchorImage, otherUidData.getAvatar());
            rightNicknameText.setText(otherUidData.getNickname());
        }

        startAnimLayout.setVisibility(View.VISIBLE);
        //左边的移动动画
        TranslateAnimation leftAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, leftAnimLayout.getMeasuredWidth(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        leftAnimation.setDuration(1000);
        //右边的移动动画
        TranslateAnimation rightAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -rightAnimLayout.getMeasuredWidth(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        rightAnimation.setDuration(1000);
        leftAnimLayout.startAnimation(leftAnimation);
        rightAnimLayout.startAnimation(rightAnimation);
        leftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    //设置连麦回调
    public void setChatLink(NewChatLink chatLink) {
        // Every use of the link checks for null, so navigation, profile display, mic muting and
        // removal do nothing until this is called.
        this.chatLink = chatLink;
    }

    /**
     * Drops the supporter lists and cancels the timer so it stops ticking into views that are
     * being torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (leftApronList != null) {
            leftApronList.clear();
            leftApronList = null;
        }
        if (rightApronList != null) {
            rightApronList.clear();
            rightApronList = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //展现大结果页面
    public void showResult(String pkId, String userId, int count, String message) {
        // Marks the winner. If userId is this host, my icon shows the win and the other icon the
        // fail, and the animation named for the right side plays; otherwise the reverse. count
        // travels through message 296 as the punishment length in seconds and starts the
        // punishment countdown once the animation ends.
        String svgaName;
        final int resultCode = count;
        if (hostId.equals(userId)) {
            myResultIcon.setBackgroundResource(R.drawable.pk_icon_result_win);
            otherResultIcon.setBackgroundResource(R.drawable.pk_icon_result_fail);
            svgaName = "pk_victory_right.svga";
        } else {
            otherResultIcon.setBackgroundResource(R.drawable.pk_icon_result_win);
            myResultIcon.setBackgroundResource(R.drawable.pk_icon_result_fail);
            svgaName = "pk_victory_left.svga";
        }
        resultSvga.setVisibility(View.VISIBLE);
        SVGAPlayUtil.getInstance().playWithCallback(getActivity(), resultSvga, svgaName, new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onStep(int i, double v) {

            }

            @Override
            public void onFinished() {
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(296, resultCode).sendToTarget();
                }

            }

            @Override
            public void onRepeat() {

            }
        });
    }

    /**
     * The pause, resume and start methods only add tracing calls around the superclass calls.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.calrovel.live.fragment.pklive.PKFragment");

        super.onResume();

        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.calrovel.live.fragment.pklive.PKFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.calrovel.live.fragment.pklive.PKFragment");
        super.onStart();

        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.calrovel.live.fragment.pklive.PKFragment");
    }

}
