/*
 * Shows the live-room gift panel, sends the chosen gift through a listener, and runs a five-second
 * combo countdown so repeated sends stack into one running count. Two GiftViewFragment pages hold
 * the gift lists, and onSelected stores the current gift and count. A send checks the receiver,
 * the selection, the coin balance and the vip level, then restarts the countdown and calls
 * OnSendGiftListern.sendGift. The caller reports the outcome through getBuygrabForResult, which
 * adds to the combo count, updates the balance and passes an animation model to afterSendGift.
 * setData must run before any click, because several click paths dereference mLiveModel.
 */
package com.calrovel.live.room.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.room.fragment.GiftViewFragment;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.CircleProgressBarView;
import com.galmeto.base.bean.GiftAnimationModel;
import com.galmeto.base.bean.GiftModel;
import com.galmeto.base.bean.MyCapitalModel;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.dialog.lifecycledialog.BaseDialogFragment;
import com.galmeto.base.helper.UserInfoManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class GiftFragmentDialog extends BaseDialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Set in getBuygrab to true only when the receiver id equals the host uid, and passed back
     * unchanged to afterSendGift.
     */
    private boolean isLiver = true;
    private Random random = new Random();
    private RelativeLayout giftView;
    private RelativeLayout layoutTimeCount2;
    private TextView tvGiftCons, tvGiftName;
    private CircleProgressBarView circleProgressBar;
    private View halfEmptyView;
    private View emptyView;
    private ImageView ivComboNum;
    private ImageView tvNobilityDredge;
    private ViewPager viewpager;
    private TextView btnRecharge;
    private TextView strCoins;

    private TextView tvDiamondNum;
    private ImageView ivDayWards;
    private TextView btnSendGift;
    private ImageView ivGifviewCredit;
    private ImageView btnExchangeDiamond;
    /**
     * Count string from onSelected; it is used for the price check, the combo sum and the combo
     * image file name.
     */
    private String selceteNum;
    private TextView rbGiftTab1, rbGiftTab2;
    private GiftViewFragment mLucklistFragment;
    private GiftViewFragment mLuxuriousFragment;//豪华
    private ArrayList<Fragment> giftViewFragments = new ArrayList<>();
    private boolean isMultiClick;// 是否处于多连击倒计时中
    private boolean isFristMulti = true;//是否为第一次礼物多连击
    /**
     * Animation lane, 0 or 1 once drawn; it stays 1 until the first combo of this dialog picks
     * one.
     */
    private int selectTrack = 1; // 选中的轨道

    private LiveModel mLiveModel;
    private String mSenderId;
    private String mGiftSenderName;
    /**
     * Within one combo each successful result adds the selected count: sending "10" three times
     * gives 10, 20, 30.
     */
    private volatile int giftCount = 1;// 连击礼物数量，倒计时结束或关闭后置为0
    private OnSendGiftListern mOnSendGiftListern;
    private Animation animation;
    /**
     * Countdown length in ms, also used as the progress bar maximum so that progress equals the
     * remaining milliseconds.
     */
    private int TimeCount2 = 5000;
    /**
     * Ticks every 100 ms; it depends on TimeCount2 being declared above it, since field
     * initializers run in order.
     */
    private GiftTimeCount giftTimeCount = new GiftTimeCount(TimeCount2, 100);
    private GiftModel giftModel;

    public void setData(LiveModel livemodel, String senderId, String giftSenderName) {
        this.mLiveModel = livemodel;
        this.mSenderId = senderId;
        this.mGiftSenderName = giftSenderName;
    }

    @Override
    public void onStart() {
        super.onStart();
        applyCancelable(true);
        // A dim amount of 0 leaves the room behind the dialog at full brightness.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0f;
        window.setAttributes(wlp);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.dialog_fragment_gift_view;
    }


    @Override
    public void init() {
        // View lookups run only when the fragment view exists; everything after this block assumes
        // they succeeded.
        if (getView() != null) {
            tvNobilityDredge = getView().findViewById(R.id.tv_nobility_dredge);
            viewpager = getView().findViewById(R.id.viewpager);
            btnRecharge = getView().findViewById(R.id.btnRecharge);
            strCoins = getView().findViewById(R.id.strCoins);
            tvDiamondNum = getView().findViewById(R.id.tvDiamondNum);
            ivDayWards = getView().findViewById(R.id.ivDayWards);
            btnSendGift = getView().findViewById(R.id.btnSendGift);
            giftView = getView().findViewById(R.id.giftView);
            circleProgressBar = getView().findViewById(R.id.circleProgressBar);
            tvGiftCons = getView().findViewById(R.id.tv_gift_cons);
            layoutTimeCount2 = getView().findViewById(R.id.layoutTimeCount2);
            ivComboNum = getView().findViewById(R.id.iv_combo_num);
            tvGiftName = getView().findViewById(R.id.tv_gift_name);
            ivGifviewCredit = getView().findViewById(R.id.iv_giftview_credit);
            btnExchangeDiamond = getView().findViewById(R.id.btnExchangeDiamond);
            rbGiftTab1 = getView().findViewById(R.id.rb_giftview_gift);
            rbGiftTab2 = getView().findViewById(R.id.rb_giftview_gift2);
            emptyView = getView().findViewById(R.id.emptyView);
            halfEmptyView = getView().findViewById(R.id.halfEmptyView);
        }
        // The type strings "1" and "2" match the cases handled in clear().
        mLucklistFragment = GiftViewFragment.newInstance(App.lucklist, "1");
        mLuxuriousFragment = GiftViewFragment.newInstance(App.luxuriouslist, "2");

        // Clearing first keeps a repeated init from adding the two pages a second time.
        giftViewFragments.clear();
        giftViewFragments.add(mLucklistFragment);
        giftViewFragments.add(mLuxuriousFragment);
        viewpager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), giftViewFragments));
        viewpager.addOnPageChangeListener(this);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_click_scale_anim);
        tvNobilityDredge.setOnClickListener(this);
        btnSendGift.setOnClickListener(this);
        ivDayWards.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
        layoutTimeCount2.setOnClickListener(this);

        ivGifviewCredit.setOnClickListener(this);
        btnExchangeDiamond.setOnClickListener(this);
        rbGiftTab1.setOnClickListener(this);
        rbGiftTab2.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        halfEmptyView.setOnClickListener(this);

        // The bar maximum matches the countdown length, so setProgress(millisUntilFinished) fills
        // the ring in proportion to the time left.
        circleProgressBar.setMax(TimeCount2);

        strCoins.setText(String.format("%s", Utility.formatCoins(UserInfoManager.INSTANCE.getUserInfo().getCoin())));
    }

    /**
     * Writes the vip level back into the user info as a string, which getRoot later parses for the
     * gift limit; a red-point status of 1 selects the red daily-reward icon.
     */
    public void setMyCapital(MyCapitalModel myCapitalModel) {
        UserInfoManager.INSTANCE.getUserInfo().setVip_level(String.valueOf(myCapitalModel.getVip_level()));
        if (myCapitalModel.getRedpointStatus() == 1)
            ivDayWards.setImageResource(R.drawable.day_wards_red);
        else
            ivDayWards.setImageResource(R.drawable.day_wards_no_red);
        tvDiamondNum.setText(Utility.formatCoins(myCapitalModel.getShell()));
    }


    /**
     * sendGift asks the host to perform the send; afterSendGift receives the finished animation
     * model and whether the receiver is the host.
     */
    public interface OnSendGiftListern {
        void sendGift(String receiverId, boolean isLiver, GiftModel mGiftModel, String giftNum);

        void afterSendGift(Boolean isLiver, GiftAnimationModel mGiftAnimationModel);
    }


    /**
     * Greys both tabs, then highlights the chosen one, moves the pager to its page and calls
     * setFirstView on that page's fragment.
     */
    private void clickGiftTab(int id) {
        rbGiftTab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AFAFAF));
        rbGiftTab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AFAFAF));

        if (R.id.rb_giftview_gift == id) {
            rbGiftTab1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            viewpager.setCurrentItem(0);
            mLucklistFragment.setFirstView();
        } else if (R.id.rb_giftview_gift2 == id) {
            rbGiftTab2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            viewpager.setCurrentItem(1);
            mLuxuriousFragment.setFirstView();
        }
    }


    /**
     * Expected to be called before sending; a null gift makes the send show "please choose a
     * gift".
     */
    public void onSelected(String selectNum, GiftModel giftModel) {
        this.selceteNum = selectNum;
        this.giftModel = giftModel;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_nobility_dredge://贵族入口
                WebTransportModel msg = new WebTransportModel();
                msg.url = AppConfig.nobilityUrl;
                msg.title = "贵族";
                msg.agentId = mLiveModel.getHost().getUid();
                // The web page opens only for a non-empty URL, but the dialog is dismissed in both
                // cases.
                if (!msg.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", msg);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                dismiss();
                break;
            case R.id.btnSendGift:
            // Tapping the countdown circle re-sends the same gift and count, restarting the timer
            // and extending the combo.
            case R.id.layoutTimeCount2:
                sendGiftSelcect(giftModel, selceteNum, mSenderId);
                break;
            case R.id.btnRecharge:
                // The recharge button keeps the panel open, while the credit icon below also
                // dismisses it.
                credit();
                break;
            case R.id.iv_giftview_credit:
                credit();
                dismiss();
                break;
            case R.id.btnExchangeDiamond:
                WebTransportModel msg2 = new WebTransportModel();
                msg2.url = AppConfig.exchangeCoinUrl;
                msg2.title = "兑换金币";
                if (!msg2.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", msg2);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                dismiss();
                break;
            case R.id.ivDayWards:
                WebTransportModel msg3 = new WebTransportModel();
                msg3.url = AppConfig.dailyRewardUrl;
                msg3.title = "每日奖励";
                if (!msg3.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", msg3);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                dismiss();
                break;
            case R.id.rb_giftview_gift:
                clickGiftTab(R.id.rb_giftview_gift);
                break;
            case R.id.rb_giftview_gift2:
                clickGiftTab(R.id.rb_giftview_gift2);
                break;
            case R.id.emptyView:
            case R.id.halfEmptyView:
                dismiss();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Keeps tab colours in sync when the user swipes; unlike clickGiftTab, it does not call
     * setFirstView.
     */
    @Override
    public void onPageSelected(int i) {
        NBSActionInstrumentation.onPageSelectedEnter(i, this);
        rbGiftTab1.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AFAFAF));
        rbGiftTab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AFAFAF));
        switch (i) {
            case 0:
                rbGiftTab1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case 1:
                rbGiftTab2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
        }
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Drives the combo window: 5000 ms total in 100 ms steps, updating the progress ring on each
     * tick.
     */
    private class GiftTimeCount extends CountDownTimer {

        public GiftTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//millisInFuture 总共多少时间   countDownInterval 每次递减时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (circleProgressBar != null) {
                circleProgressBar.setProgress((int) millisUntilFinished);//设置当前剩余多少ms时间
            }
            // Stays true while ticking, so results that arrive inside the window count toward the
            // combo.
            isMultiClick = true;

        }

        @Override
        public void onFinish() {
            // When the window closes, the count resets, the send button and ring are restored and
            // the dialog is dismissed; onDismiss then resets isFristMulti.
            isMultiClick = false;
            giftCount = 0;
            btnSendGift.setVisibility(View.VISIBLE);
            circleProgressBar.setProgress(0);
            layoutTimeCount2.setVisibility(View.GONE);
            circleProgressBar.setMax(TimeCount2);
            dismiss();
        }
    }

    /**
     * 多连击入口
     */
    private void sendGiftSelcect(GiftModel mGiftModel, String giftNum, String receiverId) {
        // receiverId here is mSenderId from setData; sending to one's own id stops with a toast.
        if (UserInfoManager.INSTANCE.getUserIdtoString().equals(receiverId)) {
            ToastUtils.show(getContext(), "不能赠送礼物给自己");
            return;
        }
        if (null == mGiftModel) {
            ToastUtils.show(getContext(), "请选择礼物");
            return;
        }
        // The total cost is price times count, compared with the coin balance; for example, price
        // 100 with count "10" costs 1000, so a balance of 800 opens the recharge prompt. A null
        // count sends nothing and shows no message.
        if (null != UserInfoManager.INSTANCE.getUserInfo() && null != giftNum) {
            double coin = Double.parseDouble(UserInfoManager.INSTANCE.getUserInfo().getCoin());
            if (Integer.parseInt(mGiftModel.getPrice()) * Integer.parseInt(giftNum) > coin) {
                rechargeCoins();
            } else {
                getRoot(mGiftModel, giftNum, receiverId);
            }
        }
    }

    /*
    余额不足提示充值
     */
    private void rechargeCoins() {
        // OK opens the recharge page and closes the gift panel; cancel leaves everything as it
        // was.
        new CommDialog().CommDialog(getActivity(), "余额不足", "当前金币不足了呢,点击马上充值体验精彩!", false, R.color.color_ff9600, "前往充值", "取消", new CommDialog.Callback() {
            @Override
            public void onOK() {
                credit();
                dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 充值
     */
    private void credit() {
        WebTransportModel msg = new WebTransportModel();
        // The current user id is appended as a uid query parameter.
        msg.url = AppConfig.rechargeUrl + "?uid=" + UserInfoManager.INSTANCE.getUserIdtoString();
        msg.title = "充值";
        msg.agentId = mLiveModel.getHost().getUid();
        if (!msg.url.isEmpty()) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("msgBanner", msg);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 显示多连击倒计时
     */
    private void showDoubleHitView() {
        // Swaps the send panel for the countdown view and shows emptyView, whose click dismisses
        // the dialog.
        layoutTimeCount2.setVisibility(View.VISIBLE);
        giftView.setVisibility(View.GONE);

        emptyView.setVisibility(View.VISIBLE);
        tvGiftName.setText(giftModel.getName());
        try {
            // The combo badge is chosen by the count string, for example "10" loads
            // medal/gift_num_10.png; a missing asset throws IOException, which is caught, and the
            // previous image stays.
            InputStream istr = getContext().getAssets().open(
                    "medal/gift_num_" + selceteNum + ".png");
            if (null != istr) {
                Bitmap map = NBSBitmapFactoryInstrumentation.decodeStream(istr);
                if (null != map)
                    ivComboNum.setImageBitmap(map);
                istr.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验贵族等级后发送礼物
     */
    private void getRoot(GiftModel mGiftModel, String giftNum, String receiverId) {
        // Compares against the vip level stored in the user info, for example by setMyCapital; a
        // gift whose viplimit exceeds it is refused with a toast and the panel closes.
        int level = Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getVip_level());

        if (mGiftModel.getViplimit() > level) {
            if (level == 0) {
                ToastUtils.show(getContext(), "贵族才能赠送此礼物");
            } else {
                ToastUtils.show(getContext(), "当前级别贵族无法赠送此礼物");
            }
            dismiss();
        } else {
            // The countdown view appears before the send request goes out, so it shows even if the
            // send later fails.
            showDoubleHitView();
            getBuygrab(mGiftModel, giftNum, receiverId);

        }

    }

    public void setOnSendGiftListern(OnSendGiftListern sendGiftListern) {
        this.mOnSendGiftListern = sendGiftListern;
    }

    /**
     * Cancelling and restarting gives each send a fresh full five seconds, and setting
     * isMultiClick right away makes the coming result count as part of a combo.
     */
    private void getBuygrab(final GiftModel giftModel, final String num, final String externalId) {
        giftTimeCount.cancel();
        giftTimeCount.start();
        isMultiClick = true;
        // The track (0 or 1) is drawn only on the first send of a combo and reused afterwards, so
        // every animation of that combo shares it. isFristMulti is cleared in
        // getBuygrabForResult and set again when the combo ends.
        if (isFristMulti)
            selectTrack = random.nextInt(2); // 记录一次随机轨道
        // Decides whether the receiver is the host; the same flag is reused when the result
        // arrives.
        isLiver = externalId.equals(mLiveModel.getHost().getUid());
        if (null != mOnSendGiftListern)
            mOnSendGiftListern.sendGift(externalId, isLiver, giftModel, num);
    }


    /**
     * 发送礼物成功后的结果处理
     */
    public void getBuygrabForResult(GiftAnimationModel.DataBean myCapitalModel) {
        if (null != myCapitalModel) {
            if (isMultiClick) {
                if (isFristMulti) {
                    isFristMulti = false;
                    giftCount = Integer.parseInt(selceteNum);
                } else {
                    giftCount += Integer.parseInt(selceteNum);
                }
            } else {
                isFristMulti = true;
                giftCount = 1;
            }
            // Updates the stored coin balance only when the server returned one; otherwise the old
            // balance is shown again below.
            if (myCapitalModel.getRemainCoins() != null) {
                UserInfoManager.INSTANCE.getUserInfo().setCoin(myCapitalModel.getRemainCoins()); // 赋值金币
            }

            // Combines the server result with the current gift, sender, user info, count, running
            // combo total and lane.
            GiftAnimationModel giftAnimationModel = new GiftAnimationModel().
                    makeGiftAnimationModel(myCapitalModel, giftModel, mGiftSenderName, mSenderId, UserInfoManager.INSTANCE.getUserInfo(), selceteNum, giftCount, selectTrack);
            if (null != mOnSendGiftListern)
                mOnSendGiftListern.afterSendGift(isLiver, giftAnimationModel);

            // The same formatted balance fills both the panel label and the countdown view label.
            String coinString = String.format("%s", Utility.formatCoins(UserInfoManager.INSTANCE.getUserInfo().getCoin()));
            strCoins.setText(coinString);//设置金币
            tvGiftCons.setText(coinString);//设置动画金币
        }
    }

    /**
     * Type "1" refreshes the luxurious page and "2" refreshes the luck page; any other value does
     * nothing.
     */
    public void clear(String sendGiftType) {
        switch (sendGiftType) {
            case "1":
                mLuxuriousFragment.setRefreshAdapter(0, false, "");
                break;
            case "2":
                mLucklistFragment.setRefreshAdapter(0, false, "");
                break;
        }
    }

    /**
     * Resets all combo state and stops the timer, so reopening starts a fresh combo and needs a
     * new gift selection.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        isMultiClick = false;
        isFristMulti = true;
        giftCount = 0;
        giftModel = null;
        giftTimeCount.cancel();
        super.onDismiss(dialog);
    }
}
