/*
 * Shows a seven-day sign-in dialog. setData supplies the number of days already signed and seven
 * reward labels, and the view setup writes them into the day cells before refreshDayState styles
 * the signed days and pulses the next one. Tapping the sign button sends one attendance request,
 * and its callback turns the reply into a Handler message (1 for success, 11 for code 403, 22 for
 * other failures) so that the UI work runs in handleMessage. On success, one more day is styled,
 * the info panel shrinks away, the dialog closes and the listener gets the reward label.
 * signInProgress is the shared guard that blocks a second request, and onDestroyView drops queued
 * messages and cancels the animations.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.HGAlertDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener itself, so one onClick handles the close button, the sign button and
 * the seven day cells.
 */
public class DailyAttendanceNewFragmentDialog extends DialogFragment implements View.OnClickListener {
    //布局控件
    private ImageView closeButton;
    /**
     * Per-day images for days 1–7, made visible once that day counts as signed.
     */
    private ImageView dayBg1, dayBg2, dayBg3, dayBg4, dayBg5, dayBg6, dayBg7;
    /**
     * Panel that playDismissAnimation shrinks and hides right before the dialog closes.
     */
    private LinearLayout signInfoLayout;
    /**
     * Cells for days 1–7; each gets the attendance_shape_corner1 background when signed and is
     * registered as a click target.
     */
    private FrameLayout dayLayout1, dayLayout2, dayLayout3, dayLayout4, dayLayout5, dayLayout6, dayLayout7;
    private TextView signDayText;
    /**
     * Reward labels for days 1–7, filled from signRewards indices 0–6 and turned white when that
     * day is signed.
     */
    private TextView dayNumText1, dayNumText2, dayNumText3, dayNumText4, dayNumText5, dayNumText6, dayNumText7;
    private TextView signButton;
    /**
     * Pulse images exist for days 1–6 only, so no day-7 pulse is ever started.
     */
    private ImageView bgAnim1, bgAnim2, bgAnim3, bgAnim4, bgAnim5, bgAnim6;
    /**
     * Second layer of each pulse pair; it runs bgAnimation2 while the matching bgAnim view runs
     * bgAnimation1.
     */
    private ImageView bgAnimOverlay1, bgAnimOverlay2, bgAnimOverlay3, bgAnimOverlay4, bgAnimOverlay5, bgAnimOverlay6;

    //动画相关
    private Animation bgAnimation1;
    /**
     * Both looped animations are single shared instances that startBgAnim hands to whichever day
     * pair refreshDayState picks.
     */
    private Animation bgAnimation2;
    /**
     * Rebuilt on each playDismissAnimation call and kept as a field so onDestroyView can cancel
     * it.
     */
    private ScaleAnimation dismissAnimation;

    //传入数据
    private List<String> signRewards = new ArrayList<>();
    /**
     * Days already signed, expected 0–7. It is also the zero-based index of the reward being
     * earned now, e.g. 3 selects signRewards.get(3), the day-4 label.
     */
    private int currentDay;
    /**
     * True while a sign request is outstanding; only the 403 and error branches of the handler
     * reset it, because success closes the dialog.
     */
    private boolean signInProgress = false;

    //监听器
    private DailyAttendanceListener listener;

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applies the TranslucentNoTitle style here because setStyle only takes effect when it
        // runs before the dialog is built.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle); // 设置无标题样式

        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.DailyAttendanceNewFragmentDialog", viewGroup);
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        View inflate = layoutInflater.inflate(R.layout.dialog_new_daily_attendance_fragment, viewGroup, false);
        // 绑定视图控件
        bindViews(inflate);
        // 设置点击事件监听器
        setClickListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.DailyAttendanceNewFragmentDialog");
        return inflate;
    }

    /**
     * Looks up every view, fills the rewards and the sign count, loads the looped animations and
     * applies the initial day state. It reads currentDay and signRewards, so setData must run
     * before the view is created.
     */
    private void bindViews(View view) {
        signInfoLayout = view.findViewById(R.id.ll_sign_info);
        signDayText = view.findViewById(R.id.tv_sign_day_num);

        dayLayout1 = view.findViewById(R.id.ll_attendance1);
        dayLayout2 = view.findViewById(R.id.ll_attendance2);
        dayLayout3 = view.findViewById(R.id.ll_attendance3);
        dayLayout4 = view.findViewById(R.id.ll_attendance4);
        dayLayout5 = view.findViewById(R.id.ll_attendance5);
        dayLayout6 = view.findViewById(R.id.ll_attendance6);
        dayLayout7 = view.findViewById(R.id.ll_attendance7);

        dayNumText1 = view.findViewById(R.id.tv_attendance_num1);
        dayNumText2 = view.findViewById(R.id.tv_attendance_num2);
        dayNumText3 = view.findViewById(R.id.tv_attendance_num3);
        dayNumText4 = view.findViewById(R.id.tv_attendance_num4);
        dayNumText5 = view.findViewById(R.id.tv_attendance_num5);
        dayNumText6 = view.findViewById(R.id.tv_attendance_num6);
        dayNumText7 = view.findViewById(R.id.tv_attendance_num7);

        bgAnim1 = view.findViewById(R.id.iv_attendance_bg_anim1);
        bgAnim2 = view.findViewById(R.id.iv_attendance_bg_anim2);
        bgAnim3 = view.findViewById(R.id.iv_attendance_bg_anim3);
        bgAnim4 = view.findViewById(R.id.iv_attendance_bg_anim4);
        bgAnim5 = view.findViewById(R.id.iv_attendance_bg_anim5);
        bgAnim6 = view.findViewById(R.id.iv_attendance_bg_anim6);

        bgAnimOverlay1 = view.findViewById(R.id.iv_attendance_bg_anim1_2);
        bgAnimOverlay2 = view.findViewById(R.id.iv_attendance_bg_anim2_2);
        bgAnimOverlay3 = view.findViewById(R.id.iv_attendance_bg_anim3_2);
        bgAnimOverlay4 = view.findViewById(R.id.iv_attendance_bg_anim4_2);
        bgAnimOverlay5 = view.findViewById(R.id.iv_attendance_bg_anim5_2);
        bgAnimOverlay6 = view.findViewById(R.id.iv_attendance_bg_anim6_2);

        signButton = view.findViewById(R.id.btn_attendance);
        closeButton = view.findViewById(R.id.btn_close_attendance);

        dayBg1 = view.findViewById(R.id.iv_attendance_bg1);
        dayBg2 = view.findViewById(R.id.iv_attendance_bg2);
        dayBg3 = view.findViewById(R.id.iv_attendance_bg3);
        dayBg4 = view.findViewById(R.id.iv_attendance_bg4);
        dayBg5 = view.findViewById(R.id.iv_attendance_bg5);
        dayBg6 = view.findViewById(R.id.iv_attendance_bg6);
        dayBg7 = view.findViewById(R.id.iv_attendance_bg7);

        // 设置默认数据
        if (signRewards != null && signRewards.size() >= 7) {
            // Filled only when at least seven rewards were given; with a null or shorter list, the
            // day labels and the sign count keep their inflated text.
            dayNumText1.setText(signRewards.get(0));
            dayNumText2.setText(signRewards.get(1));
            dayNumText3.setText(signRewards.get(2));
            dayNumText4.setText(signRewards.get(3));
            dayNumText5.setText(signRewards.get(4));
            dayNumText6.setText(signRewards.get(5));
            dayNumText7.setText(signRewards.get(6));

            // The count is shown as given, e.g. currentDay 3 gives 您已签到3天.
            signDayText.setText(String.format("您已签到%s天", String.valueOf(currentDay)));
        }

        // 设置背景动画
        bgAnimation1 = AnimationUtils.loadAnimation(getContext(), R.anim.attendance_bg_anim1);
        bgAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.attendance_bg_anim2);

        // One linear interpolator replaces whatever the anim resources set, so both loops run at a
        // constant rate.
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        bgAnimation1.setInterpolator(linearInterpolator);
        bgAnimation2.setInterpolator(linearInterpolator);

        // With isInit true, the pulse also moves: currentDay 2 clears day 2's pair and starts day
        // 3's.
        refreshDayState(currentDay, true);
    }

    /**
     * Marks days 1..currentSignedDay as signed, setting the cell background, white text and
     * visible day image and hiding that day's pulse pair. With isInit set, it also stops the pulse
     * on the last signed day and starts it on the next one; without it, only the styling changes.
     * Values outside 0–7 match no case and change nothing, e.g. 8 after a seventh sign-in.
     */
    private void refreshDayState(int currentSignedDay, boolean isInit) {
        switch (currentSignedDay) {
            // Nothing signed yet, so the only change is starting the pulse on day 1.
            case 0:
                if (isInit) {
                    startBgAnim(bgAnim1, bgAnimOverlay1);
                }
                break;
            // Each case repeats the styling of every earlier day, so the result depends only on
            // the count, not on what was shown before.
            case 1:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText1.setTextColor(Color.parseColor("#ffffff"));
                dayBg1.setVisibility(View.VISIBLE);

                bgAnim1.setVisibility(View.GONE);
                bgAnimOverlay1.setVisibility(View.GONE);
                if (isInit) {
                    clearBgAnim(bgAnim1, bgAnimOverlay1);
                    startBgAnim(bgAnim2, bgAnimOverlay2);
                }
                break;
            case 2:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText1.setTextColor(Color.parseColor("#ffffff"));
                dayBg1.setVisibility(View.VISIBLE);
                dayLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText2.setTextColor(Color.parseColor("#ffffff"));
                dayBg2.setVisibility(View.VISIBLE);

                bgAnim1.setVisibility(View.GONE);
                bgAnimOverlay1.setVisibility(View.GONE);
                bgAnim2.setVisibility(View.GONE);
                bgAnimOverlay2.setVisibility(View.GONE);
                if (isInit) {
                    clearBgAnim(bgAnim2, bgAnimOverlay2);
                    startBgAnim(bgAnim3, bgAnimOverlay3);
                }
                break;
            case 3:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText1.setTextColor(Color.parseColor("#ffffff"));
                dayBg1.setVisibility(View.VISIBLE);
                dayLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText2.setTextColor(Color.parseColor("#ffffff"));
                dayBg2.setVisibility(View.VISIBLE);
                dayLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText3.setTextColor(Color.parseColor("#ffffff"));
                dayBg3.setVisibility(View.VISIBLE);

                bgAnim1.setVisibility(View.GONE);
                bgAnimOverlay1.setVisibility(View.GONE);
                bgAnim2.setVisibility(View.GONE);
                bgAnimOverlay2.setVisibility(View.GONE);
                bgAnim3.setVisibility(View.GONE);
                bgAnimOverlay3.setVisibility(View.GONE);
                if (isInit) {
                    clearBgAnim(bgAnim3, bgAnimOverlay3);
                    startBgAnim(bgAnim4, bgAnimOverlay4);
                }
                break;
            case 4:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText1.setTextColor(Color.parseColor("#ffffff"));
                dayBg1.setVisibility(View.VISIBLE);
                dayLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText2.setTextColor(Color.parseColor("#ffffff"));
                dayBg2.setVisibility(View.VISIBLE);
                dayLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText3.setTextColor(Color.parseColor("#ffffff"));
                dayBg3.setVisibility(View.VISIBLE);
                dayLayout4.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText4.setTextColor(Color.parseColor("#ffffff"));
                dayBg4.setVisibility(View.VISIBLE);

                bgAnim1.setVisibility(View.GONE);
                bgAnimOverlay1.setVisibility(View.GONE);
                bgAnim2.setVisibility(View.GONE);
                bgAnimOverlay2.setVisibility(View.GONE);
                bgAnim3.setVisibility(View.GONE);
                bgAnimOverlay3.setVisibility(View.GONE);
                bgAnim4.setVisibility(View.GONE);
                bgAnimOverlay4.setVisibility(View.GONE);
                if (isInit) {
                    clearBgAnim(bgAnim4, bgAnimOverlay4);
                    startBgAnim(bgAnim5, bgAnimOverlay5);
                }
                break;
            case 5:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText1.setTextColor(Color.parseColor("#ffffff"));
                dayBg1.setVisibility(View.VISIBLE);
                dayLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText2.setTextColor(Color.parseColor("#ffffff"));
                dayBg2.setVisibility(View.VISIBLE);
                dayLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText3.setTextColor(Color.parseColor("#ffffff"));
                dayBg3.setVisibility(View.VISIBLE);
                dayLayout4.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText4.setTextColor(Color.parseColor("#ffffff"));
                dayBg4.setVisibility(View.VISIBLE);
                dayLayout5.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText5.setTextColor(Color.parseColor("#ffffff"));
                dayBg5.setVisibility(View.VISIBLE);

                bgAnim1.setVisibility(View.GONE);
                bgAnimOverlay1.setVisibility(View.GONE);
                bgAnim2.setVisibility(View.GONE);
                bgAnimOverlay2.setVisibility(View.GONE);
                bgAnim3.setVisibility(View.GONE);
                bgAnimOverlay3.setVisibility(View.GONE);
                bgAnim4.setVisibility(View.GONE);
                bgAnimOverlay4.setVisibility(View.GONE);
                bgAnim5.setVisibility(View.GONE);
                bgAnimOverlay5.setVisibility(View.GONE);
                if (isInit) {
                    clearBgAnim(bgAnim5, bgAnimOverlay5);
                    startBgAnim(bgAnim6, bgAnimOverlay6);
                }
                break;
            // With six days signed, the last pulse pair is cleared and no new one starts, since
            // day 7 has no pulse views.
            case 6:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText1.setTextColor(Color.parseColor("#ffffff"));
                dayBg1.setVisibility(View.VISIBLE);
                dayLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText2.setTextColor(Color.parseColor("#ffffff"));
                dayBg2.setVisibility(View.VISIBLE);
                dayLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText3.setTextColor(Color.parseColor("#ffffff"));
                dayBg3.setVisibility(View.VISIBLE);
                dayLayout4.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText4.setTextColor(Color.parseColor("#ffffff"));
                dayBg4.setVisibility(View.VISIBLE);
                dayLayout5.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText5.setTextColor(Color.parseColor("#ffffff"));
                dayBg5.setVisibility(View.VISIBLE);
                dayLayout6.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText6.setTextColor(Color.parseColor("#ffffff"));
                dayBg6.setVisibility(View.VISIBLE);
                dayBg5.setVisibility(View.VISIBLE);

                bgAnim1.setVisibility(View.GONE);
                bgAnimOverlay1.setVisibility(View.GONE);
                bgAnim2.setVisibility(View.GONE);
                bgAnimOverlay2.setVisibility(View.GONE);
                bgAnim3.setVisibility(View.GONE);
                bgAnimOverlay3.setVisibility(View.GONE);
                bgAnim4.setVisibility(View.GONE);
                bgAnimOverlay4.setVisibility(View.GONE);
                bgAnim5.setVisibility(View.GONE);
                bgAnimOverlay5.setVisibility(View.GONE);
                bgAnim6.setVisibility(View.GONE);
                bgAnimOverlay6.setVisibility(View.GONE);
                if (isInit) {
                    clearBgAnim(bgAnim6, bgAnimOverlay6);
                }
                break;
            // All seven are signed: only styling is applied, and the pulse views' visibility is
            // left as it was.
            case 7:
                dayLayout1.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText1.setTextColor(Color.parseColor("#ffffff"));
                dayBg1.setVisibility(View.VISIBLE);
                dayLayout2.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText2.setTextColor(Color.parseColor("#ffffff"));
                dayBg2.setVisibility(View.VISIBLE);
                dayLayout3.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText3.setTextColor(Color.parseColor("#ffffff"));
                dayBg3.setVisibility(View.VISIBLE);
                dayLayout4.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText4.setTextColor(Color.parseColor("#ffffff"));
                dayBg4.setVisibility(View.VISIBLE);
                dayLayout5.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText5.setTextColor(Color.parseColor("#ffffff"));
                dayBg5.setVisibility(View.VISIBLE);
                dayLayout6.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText6.setTextColor(Color.parseColor("#ffffff"));
                dayBg6.setVisibility(View.VISIBLE);
                dayLayout7.setBackgroundResource(R.drawable.attendance_shape_corner1);
                dayNumText7.setTextColor(Color.parseColor("#ffffff"));
                dayBg7.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 开始背景动画
    private void startBgAnim(ImageView animImage1, ImageView animImage2) {
        // Pairs the base image with bgAnimation1 and its overlay with bgAnimation2.
        animImage1.startAnimation(bgAnimation1);
        animImage2.startAnimation(bgAnimation2);
    }

    // 清除背景动画
    private void clearBgAnim(ImageView animImage1, ImageView animImage2) {
        // Stops both animations of one pair; refreshDayState calls this just before starting the
        // next pair.
        animImage1.clearAnimation();
        animImage2.clearAnimation();
    }

    // 设置点击事件监听器
    private void setClickListeners() {
        // The day cells are registered too, but onClick has no branch for their ids, so their taps
        // do nothing beyond the click hooks.
        dayLayout1.setOnClickListener(this);
        dayLayout2.setOnClickListener(this);
        dayLayout3.setOnClickListener(this);
        dayLayout4.setOnClickListener(this);
        dayLayout5.setOnClickListener(this);
        dayLayout6.setOnClickListener(this);
        dayLayout7.setOnClickListener(this);
        signButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

    //点击事件
    public void onClick(View v) {
        // The enter and exit hooks bracket the whole body, so any new branch belongs between them.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // The close button dismisses at once, the sign button starts a request, and a view with id
        // tv_sign_succ_comfirm also dismisses.
        if (id != R.id.btn_close_attendance) {
            if (id == R.id.btn_attendance) {
                // 点击签到时防止重复请求
                if (!signInProgress) {
                    requestSign();
                    // This branch runs only while the flag is false, so the toggle always sets it
                    // to true and later taps are ignored until a handler branch clears it.
                    signInProgress = !signInProgress;
                }
            } else if (id == R.id.tv_sign_succ_comfirm) {
                dismiss();
            }

        } else {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Sends the attendance call with the user id and token from UserInfoManager. The callback only
     * posts messages to handler and touches no views. A null body posts nothing and leaves
     * signInProgress set.
     */
    private void requestSign() {
        // 接口调用
        HttpAction.getInstance().requestAttendance(AppConfig.ATTENDANCE_API, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                if (str != null) {
                    // Parsed here only to choose the message code; a success reply is passed on as
                    // the raw string and parsed again in handleMessage.
                    CommonModel commonModel = (CommonModel) JsonUtil.getInstance().fromJson(str, new TypeToken<CommonModel>() {
                    }.getType());
                    if (HttpFunction.isSuccess(commonModel.code)) {
                        if (handler != null) {
                            handler.obtainMessage(1, str).sendToTarget();
                        }
                    } else if ("403".equals(commonModel.code)) {
                        if (handler != null) {
                            handler.obtainMessage(11, commonModel.message).sendToTarget();
                        }
                    } else {
                        if (handler != null) {
                            handler.obtainMessage(22, commonModel.message).sendToTarget();
                        }
                    }
                }
            }

            @Override
            public void onResult(Map<String, ?> map) {
                super.onResult(map);
            }
        });
    }

    /**
     * Shrinks signInfoLayout from full size to zero around its centre (pivots at 0.5 of its own
     * width and height) over 100 ms. onAnimationEnd then hides the panel and dismisses, so the
     * dialog closes only after the animation finishes.
     */
    private void playDismissAnimation() {
        // 实例化动画类（签到信息消失动画）
        dismissAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        dismissAnimation.setDuration(100);   // 设置动画持续时间
        dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                signInfoLayout.setVisibility(View.GONE);
                dismiss();
            }
        });

        signInfoLayout.startAnimation(dismissAnimation);
    }

    /**
     * The Handler(Callback) constructor binds it to the looper of the thread that constructs the
     * fragment, and every view change after a sign request runs here. Returning false lets
     * Handler's own handleMessage run afterwards.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Message 1 carries the raw JSON string in obj; a null parse result does
                    // nothing, and a failure code only shows a toast.
                    CommonModel commonModel = (CommonModel) JsonUtil.getInstance().fromJson(message.obj.toString(), new TypeToken<CommonModel>() {
                    }.getType());
                    if (commonModel != null) {
                        if (HttpFunction.isSuccess(commonModel.code)) {
                            // Styles one more day without moving the pulse, e.g. currentDay 3
                            // marks days 1–4. currentDay is not incremented, so it still indexes
                            // the reward just earned.
                            refreshDayState(currentDay + 1, false);
                            if (signRewards != null) {
                                // A full week wraps to index 0: currentDay 7 asks refreshDayState
                                // for 8, which styles nothing, and then reports
                                // signRewards.get(0).
                                if (currentDay >= 7) {
                                    currentDay = 0;
                                }
                                // Started before the listener call; the dialog itself closes only
                                // when the 100 ms animation ends.
                                playDismissAnimation();
                                if (null != listener) {
                                    // Needs an entry at index currentDay, so setData has to supply
                                    // at least currentDay+1 labels.
                                    listener.onDaySigned(signRewards.get(currentDay));
                                }
                            }
                        } else {
                            ToastUtils.show(getContext(), commonModel.message);
                        }
                    }
                    break;
                case 11:
                    // Message 11 (code 403), only while attached: shows the dialog_bind_weichat
                    // alert. Its relogin action opens FragmentTransparentActivtiy with
                    // BindWeiChatFragment in the FRAGMENTNAME extra, and its exit action does
                    // nothing.
                    if (getActivity() != null) {
                        new HGAlertDialog(getActivity(), R.layout.dialog_bind_weichat, true, true, new HGAlertDialog.Callback() {
                            @Override
                            public void onRelogin() {
                                Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                                intent.putExtra("FRAGMENTNAME", "BindWeiChatFragment");
                                startActivity(intent);
                            }

                            @Override
                            public void onExit() {

                            }
                        }).show();
                        // The guard is reset only when an activity was present to show the alert.
                        signInProgress = false;
                    }
                    break;
                case 22:
                    // Message 22 carries the server's message text in obj and shows it as a toast;
                    // the guard resets so sign can be tapped again.
                    ToastUtils.show(getContext(), message.obj.toString());
                    signInProgress = false;
                    break;
            }
            return false;
        }
    });

    // 传参接口
    public void setData(int currentDay, List<String> signRewards) {
        // Stores the values read by bindViews and by the success path; the list is held by
        // reference, so later changes to the caller's list show up here.
        this.currentDay = currentDay;
        this.signRewards = signRewards;
    }

    @Override
    public void onDestroyView() {
        // Drops messages already queued so none reach handleMessage after the view is gone, then
        // cancels and clears the animations; bindViews reloads the two looped ones if the view is
        // created again.
        super.onDestroyView();
        // 清理资源
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (bgAnimation1 != null) {
            bgAnimation1.cancel();
            bgAnimation1 = null;
        }
        if (bgAnimation2 != null) {
            bgAnimation2.cancel();
            bgAnimation2 = null;
        }
        if (dismissAnimation != null) {
            dismissAnimation.cancel();
            dismissAnimation = null;
        }
    }


    /**
     * Called once per successful sign-in with the reward label at index currentDay, after any wrap
     * to 0.
     */
    public interface DailyAttendanceListener {
        void onDaySigned(String rewardName);
    }

    /**
     * Optional; with no listener, the success path still animates and closes the dialog.
     */
    public void setListener(DailyAttendanceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
        // Session hooks surround each lifecycle call; the pause hook also reports whether the
        // fragment was visible at that moment.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume is bracketed by begin and end hooks around the framework call.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.DailyAttendanceNewFragmentDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.DailyAttendanceNewFragmentDialog");
    }

    @Override
    public void onStart() {
        // Start is bracketed the same way, so the hooks time only the framework's own start work.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.DailyAttendanceNewFragmentDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.DailyAttendanceNewFragmentDialog");
    }
}
