/*
 * Shows the end-of-broadcast summary and lets the host share it to WeChat as an image.
 * onCreateView binds two parallel sets of views: the on-screen summary and the share_view card
 * that is later turned into a picture. It fills both from the EndLiveModel argument and starts two
 * requests, one for a QR code (message 114) and one for the host's daily guardian ranking (message
 * 261). doHandler handles those replies on fragmentHandler by setting the QR image and up to three
 * guardian slots in both sets. The share buttons show a loading dialog and post message 112 or 113
 * one second later; the handler then draws share_view into a bitmap and sends it through ShareSDK,
 * and shareListener closes the dialog.
 */
package com.calrovel.live.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.model.GuardianModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.LoadingDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks come through onClick because this fragment registers itself as the buttons' listener.
 */
public class EndLiveFragment extends BaseFragment {
    Button confirmButton;
    ImageView image;
    ImageView weChatButton;
    ImageView shareWeChatButton;
    RelativeLayout shareView;
    /**
     * On-screen host name, coins and id; the share card holds its own copies in the share* fields
     * below.
     */
    TextView nameText, coinsText, idText;
    ImageView headBest1, headBest2, headBest3;
    TextView nameBest1, nameBest2,nameBest3,coinBest1,coinBest2,coinBest3;
    public NBSTraceUnit nbsTraceUnit;
    private TextView liveTimeView;
    /**
     * Replaced wholesale by each ranking response rather than refilled.
     */
    private List<GuardianModel> guardians = new ArrayList<>();
    private String liveTimeText;
    private ImageView shareImage;
    private TextView shareName,shareId ;

    private ImageView shareHeadBest1,shareHeadBest2,shareHeadBest3;
    private TextView shareNameBest1,shareNameBest2,shareNameBest3;
    private TextView shareCoins,shareCoinBest1,shareCoinBest2,shareCoinBest3 ;

    /**
     * The QR code appears only in the share card, so it ends up in the shared image.
     */
    private ImageView qrCodeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.EndLiveFragment",
                container);
        View value = inflater.inflate(R.layout.fragment_endlive
                , container, false);

         confirmButton = (Button) value.findViewById(R.id.btnConfirm);
         image = (ImageView) value.findViewById(R.id.img);
         weChatButton = (ImageView) value.findViewById(R.id.btnWeChat);
         shareWeChatButton = (ImageView) value.findViewById(R.id.shareWeiChat);
         shareView = (RelativeLayout) value.findViewById(R.id.share_view);
         nameText = (TextView) value.findViewById(R.id.str);
         coinsText = (TextView) value.findViewById(R.id.strCoins);
         idText = (TextView) value.findViewById(R.id.strId);
        headBest1 = (ImageView) value.findViewById(R.id.iv_head_best1);
        headBest2 = (ImageView) value.findViewById(R.id.iv_head_best2);
        headBest3 = (ImageView) value.findViewById(R.id.iv_head_best3);
        nameBest1 = (TextView) value.findViewById(R.id.tv_name_best1);
        nameBest2 = (TextView) value.findViewById(R.id.tv_name_best2);
        nameBest3 = (TextView) value.findViewById(R.id.tv_name_best3);
        coinBest1 = (TextView) value.findViewById(R.id.tv_coin_best1);
        coinBest2 = (TextView) value.findViewById(R.id.tv_coin_best2);
        coinBest3 = (TextView) value.findViewById(R.id.tv_coin_best3);
        liveTimeView = (TextView)value.findViewById(R.id.tvLiveTime);
        // Must run before showLiveSummary, which writes to the share* fields this method assigns;
        // reversing the order would throw NullPointerException.
        initShareViews(shareView);
        // The QR request does not depend on the arguments, so it starts before they are read.
        loadQrCode();
        confirmButton.setOnClickListener(this);
        weChatButton.setOnClickListener(this);
        shareWeChatButton.setOnClickListener(this);
        // getArguments is assumed non-null here, and EndLiveModel must be stored under
        // "liveModel".
        Bundle bundle = getArguments();
        EndLiveModel endLiveModel = (EndLiveModel) bundle.getSerializable("liveModel");
        if (endLiveModel != null) {
            showLiveSummary(endLiveModel);
        }
        liveTimeText = bundle.getString("liveTime");
        // The ranking is fetched with choice 1 and period "daily" for the host uid taken from the
        // record.
        if (endLiveModel != null) {
            requestLiveRank(1, endLiveModel.getRecord().getHost().getUid(), "daily");
        }

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.EndLiveFragment");
        return value;
    }

    /**
     * Every lookup is scoped to shareView, so these ids resolve only inside the share card.
     */
    private void initShareViews(RelativeLayout shareView) {
        shareImage = (ImageView) shareView.findViewById(R.id.img2);
        shareName = (TextView) shareView.findViewById(R.id.str2);
        shareId = (TextView) shareView.findViewById(R.id.strId2);

        shareHeadBest1 = (ImageView) shareView.findViewById(R.id.iv_head_best12);
        shareHeadBest2 = (ImageView) shareView.findViewById(R.id.iv_head_best22);
        shareHeadBest3 = (ImageView) shareView.findViewById(R.id.iv_head_best32);
        shareNameBest1 = (TextView) shareView.findViewById(R.id.tv_name_best12);
        shareNameBest2 = (TextView) shareView.findViewById(R.id.tv_name_best22);
        shareNameBest3 = (TextView) shareView.findViewById(R.id.tv_name_best32);
        shareCoins = (TextView) shareView.findViewById(R.id.strCoins2);
        shareCoinBest1 = (TextView) shareView.findViewById(R.id.tv_coin_best12);
        shareCoinBest2 = (TextView) shareView.findViewById(R.id.tv_coin_best22);
        shareCoinBest3 = (TextView) shareView.findViewById(R.id.tv_coin_best32);
        qrCodeView = (ImageView)shareView.findViewById(R.id.iv_qr_code);

    }
    private void loadQrCode(){
        // The response goes through the handler as 114; onError only defers to the base callback,
        // so a failure leaves the QR view empty.
        HttpAction.getInstance().getQrCode(AppConfig.QR_CODE_URL, new HttpBusinessCallback(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (fragmentHandler != null)
                    fragmentHandler.obtainMessage(114, response).sendToTarget();
            }

            @Override
            public void onError(Map<String, ?> headers) {
                super.onError(headers);
            }
        });
    }

    private void showLiveSummary(EndLiveModel endLiveModel) {

        GlideHelper.loadImage(shareImage,endLiveModel.getRecord().getCover());
        shareName.setText(endLiveModel.getRecord().getHost().getUsername());
        // A null getTodayGain shows "0"; otherwise the formatted getCurrentLiveGain value is
        // shown, and the on-screen coins below follow the same rule.
        if (endLiveModel.getTodayGain() != null) {
            shareCoins.setText(Utility.formatNumber(endLiveModel.getCurrentLiveGain()));
        } else {
            shareCoins.setText("0");
        }

        // The duration string is parsed as a long; null or empty skips it, and non-numeric text
        // would throw NumberFormatException.
        if(!TextUtils.isEmpty(endLiveModel.getTodayTimeSpan())){
            liveTimeView.setText(Utility.formatDuration(Long.parseLong(endLiveModel.getTodayTimeSpan())));
        }

        // The share card and the on-screen summary get the same id line.
        shareId.setText("星id:  " + endLiveModel.getRecord().getHost().getUid());

        idText.setText("星id:  " + endLiveModel.getRecord().getHost().getUid());
        nameText.setText(endLiveModel.getRecord().getHost().getUsername());
        if (endLiveModel.getTodayGain() != null) {
            coinsText.setText(Utility.formatNumber(endLiveModel.getCurrentLiveGain()));
        } else {
            coinsText.setText("0");
        }
        GlideHelper.loadImage(image,endLiveModel.getRecord().getCover());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }


    /**
     * Arguments go to getGuardianRank as URL, period, choice, host id, viewer id and token; a
     * success is posted as 261.
     */
    private void requestLiveRank(int choice, String hostId, String time) {
        HttpAction.getInstance().getGuardianRank(AppConfig.GUARDIAN_RANK_URL,time,choice, hostId, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(),new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (fragmentHandler != null)
                    fragmentHandler.obtainMessage(261, response).sendToTarget();
            }
        });
    }

    /**
     * index 1 to 3 picks the slot, and any other value changes nothing; each slot is written in
     * both the share card and the on-screen view.
     */
    private void bindGuardian(GuardianModel model, int index) {


        if (index == 1) {
            GlideHelper.loadImage(shareHeadBest1, model.getAvatar());
            shareNameBest1.setText(model.getNickname());
            shareCoinBest1.setText(Utility.formatNumber(model.getAmount()));

            GlideHelper.loadImage(headBest1, model.getAvatar());
            nameBest1.setText(model.getNickname());
            coinBest1.setText(Utility.formatNumber(model.getAmount()));
        }

        if (index == 2) {
            GlideHelper.loadImage(shareHeadBest2, model.getAvatar());
            shareNameBest2.setText(model.getNickname());
            shareCoinBest2.setText(Utility.formatNumber(model.getAmount()));

            GlideHelper.loadImage(headBest2, model.getAvatar());
            nameBest2.setText(model.getNickname());
            coinBest2.setText(Utility.formatNumber(model.getAmount()));
        }

        if (index == 3) {
            GlideHelper.loadImage(shareHeadBest3, model.getAvatar());
            shareNameBest3.setText(model.getNickname());
            shareCoinBest3.setText(Utility.formatNumber(model.getAmount()));

            GlideHelper.loadImage(headBest3, model.getAvatar());
            nameBest3.setText(model.getNickname());
            coinBest3.setText(Utility.formatNumber(model.getAmount()));
        }

    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                CommonListResult commonLisResult = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<GuardianModel>>() {
                }.getType());
                if (commonLisResult != null) {
                    if (HttpFunction.isSuccess(commonLisResult.code)) {
                        // isAdded skips binding when the response arrives after the fragment is
                        // detached.
                        if (isAdded()) {
                            guardians = commonLisResult.data;
                            // Each slot is filled only if the list reaches it and the entry is
                            // non-null; for example, two guardians fill slots 1 and 2, and slot 3
                            // keeps its layout defaults.
                            if (guardians.size() > 0 && guardians.get(0) != null) {
                                bindGuardian(guardians.get(0), 1);
                            }
                            if (guardians.size() > 1 && guardians.get(1) != null) {
                                bindGuardian(guardians.get(1), 2);
                            }
                            if (guardians.size() > 2 && guardians.get(2) != null) {
                                bindGuardian(guardians.get(2), 3);
                            }

                        }
                    }
                }
                break;
            case 112:
                // Posted by btnWeChat after a one-second delay; the image is shared to WeChat
                // friends.
                final Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setShareType(Platform.SHARE_IMAGE);
                // The bitmap reflects whatever share_view shows at this moment, including any
                // guardians and QR code already loaded.
                Bitmap bitmap = captureView(shareView);
                shareParams.setImageData(bitmap);

                Platform w = ShareSDK.getPlatform(Wechat.NAME);
                w.setPlatformActionListener(shareListener);
                w.share(shareParams);
                break;

            case 113:
                final Platform.ShareParams shareCircleParams = new Platform.ShareParams();
                shareCircleParams.setShareType(Platform.SHARE_IMAGE);
                Bitmap bitmapCircle = captureView(shareView);
                shareCircleParams.setImageData(bitmapCircle);
                // Same capture as 112, but the image goes to WeChat Moments.
                Platform wc = ShareSDK.getPlatform(WechatMoments.NAME);
                wc.setPlatformActionListener(shareListener);
                wc.share(shareCircleParams);
                break;
            case 114:
                // The QR reply is expected to contain a "data" object with an "ercode_image"
                // string, which Glide loads as a URL.
                String qrCode= msg.obj.toString();
                JsonObject jsonObject = JsonUtil.getInstance().toJsonObject(qrCode);
                if(jsonObject != null && isAdded()){
                    String qrCodeImage = ((JsonObject) jsonObject.get("data")).get("ercode_image").getAsString();
                    // getContext() is null once detached, hence the isAdded check above.
                    Glide.with(getContext()).load(qrCodeImage).into(qrCodeView);
                }
                break;
        }
    }
    /**
     * Every outcome dismisses the loading dialog opened in onClick; only success also shows a
     * toast and logs the "end_share_num" analytics event.
     */
    public PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ToastUtils.show(getContext(), "分享成功");
            MobclickAgent.onEvent(getActivity(), "end_share_num");
            LoadingDialog.dismissLoading();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LoadingDialog.dismissLoading();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            LoadingDialog.dismissLoading();
        }
    };

    /**
     * Draws the view at its measured size; an unmeasured view gives width or height 0, and
     * Bitmap.createBitmap throws IllegalArgumentException for that.
     */
    private Bitmap captureView(View v) {
        int width;
        int height;
        width = v.getMeasuredWidth();
        height = v.getMeasuredHeight();

        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 card needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.EndLiveFragment");
        super.onResume();
        // Closing the dialog on resume covers returning from WeChat without any shareListener
        // callback.
        LoadingDialog.dismissLoading();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.EndLiveFragment");
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnConfirm:
                // Finishing the activity closes the summary screen, and isAdded guards against a
                // null getActivity.
                if (isAdded()) {
                    getActivity().finish();
                }
                break;
            case R.id.btnWeChat:
                // The one-second delay before message 112 keeps the loading dialog visible while
                // the capture and share are queued.
                LoadingDialog.showLoading(getActivity(), null);
                fragmentHandler.sendEmptyMessageDelayed(112, 1000L);
                break;
            case R.id.shareWeiChat:
                LoadingDialog.showLoading(getActivity(), null);
                fragmentHandler.sendEmptyMessageDelayed(113, 1000L);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroyView() {
        // Nothing extra is released, so the guardian list and view fields stay referenced until
        // the fragment itself is gone.
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.EndLiveFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.EndLiveFragment");
    }
}
