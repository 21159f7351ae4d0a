/*
 * A bottom-anchored share sheet for a live room. It is built from a LiveModel, and onCreate
 * derives the share text, title, avatar and room link from the room's host. A tap then hands these
 * values to ShareSDK for WeChat friends, WeChat Moments, QQ or QZone. The shared listener receives
 * each platform's outcome and passes a success to a toast, a server report and two optional
 * callbacks. Result handling is attached only when the arguments held a non-null LiveModel, and
 * clicks read fields that onCreate fills.
 */
package com.calrovel.live.room.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.fragment.WebFragment;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.HashMap;
import java.util.Random;

public class ShareFragmentDialog extends DialogFragment implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private LinearLayout shareSina;
    private LinearLayout shareQq;
    private LinearLayout shareQzone;
    private LinearLayout shareWeiChat;
    private LinearLayout shareMemory;
    /**
     * Optional callbacks, both null until their setters run. A success reaches each one that is
     * set.
     */
    private ShareSuccessedListern mShareSuccessedListern;
    private String strUid;
    private String shareSite;
    private String shareSiteUrl;
    private String shareContent;
    private String shareTitle;
    private String shareAvatar;
    private String shareUrl;
    /**
     * Set only when onCreate found a LiveModel. While it is false, no platform gets the listener,
     * so no toast, report or callback follows a share.
     */
    private boolean isShowListener = false;

    private WebFragment.shareResultListener shareListener;


    /**
     * The model is stored under "liveModel" in the arguments, and onCreate reads it back under
     * that same key.
     */
    public static ShareFragmentDialog newInstance(LiveModel liveModel) {
        ShareFragmentDialog dialog = new ShareFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("liveModel", liveModel);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.calrovel.live.room.dialog.ShareFragmentDialog");
        super.onStart();
        // Rewrites the window attributes on every start so the sheet spans the full screen width
        // and sits at the bottom.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.calrovel.live.room.dialog.ShareFragmentDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place before the dialog itself is built.
        setStyle(STYLE_NORMAL,
                R.style.TranslucentNoTitle);
        LiveModel liveModel = getArguments().getParcelable("liveModel");
        if (liveModel != null) {
            Random random = new Random();
            // App.listShare must hold at least one template, because Random.nextInt throws on a
            // bound of zero.
            int index = random.nextInt(App.listShare.size());
            // Every "%s" in the chosen template becomes the host's username, so "Come watch %s"
            // with host Amy reads "Come watch Amy".
            shareContent = App.listShare.get(index).replace("%s", liveModel.getHost().getUsername());
            // The title is the username followed by the uid in parentheses, for example
            // "Amy(1024)".
            shareTitle = liveModel.getHost().getUsername() + "(" + liveModel.getHost().getUid() + ")";
            shareAvatar = liveModel.getHost().getAvatar();
            shareSite = getActivity().getString(R.string.app_name);
            shareSiteUrl = AppConfig.SITE_URL;
            strUid = liveModel.getHost().getUid();
            // The uid is appended directly to the base room URL, so uid 1024 gives SHARE_ROOM_URL
            // + "1024".
            shareUrl = AppConfig.SHARE_ROOM_URL + strUid;
            isShowListener = true;
        }

        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.calrovel.live.room.dialog.ShareFragmentDialog",container);
        // All five tiles route taps to this fragment's onClick, which dispatches on the view id.
        View view = inflater.inflate(R.layout.dialog_fragment_share_item, container, false);
        shareSina = view.findViewById(R.id.shareSina);
        shareQq = view.findViewById(R.id.shareQq);
        shareQzone = view.findViewById(R.id.shareQzone);
        shareWeiChat = view.findViewById(R.id.shareWeiChat);
        shareMemory = view.findViewById(R.id.shareMemory);
        shareSina.setOnClickListener(this);
        shareQq.setOnClickListener(this);
        shareQzone.setOnClickListener(this);
        shareWeiChat.setOnClickListener(this);
        shareMemory.setOnClickListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.calrovel.live.room.dialog.ShareFragmentDialog");
        return view;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,ShareFragmentDialog.this);
        Platform platform = null;
        Platform.ShareParams shareParams;
        switch (v.getId()) {
            case R.id.shareMemory:
                // Moments gets a webpage share with title, text, avatar image and room link. The
                // dialog dismisses right after share is called, so any result arrives through the
                // listener after the sheet has closed.
                shareParams = new Platform.ShareParams();
                shareParams.setTitle(shareTitle);
                shareParams.setText(shareContent);
                shareParams.setImageUrl(shareAvatar);
                shareParams.setUrl(shareUrl);
                shareParams.setShareType(Platform.SHARE_WEBPAGE);

                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                if (isShowListener) {
                    platform.setPlatformActionListener(listener);
                }
                platform.share(shareParams);
                dismiss();
                break;
            case R.id.shareSina:

                break;
            case R.id.shareQq:
                share(QQ.NAME);
                break;
            case R.id.shareQzone:
                share(QZone.NAME);
                break;
            case R.id.shareWeiChat:
                // WeChat friends get the same webpage params as Moments, but the dialog stays
                // open.
                shareParams = new Platform.ShareParams();
                shareParams.setTitle(shareTitle);
                shareParams.setText(shareContent);
                shareParams.setImageUrl(shareAvatar);
                shareParams.setUrl(shareUrl);
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                platform = ShareSDK.getPlatform(Wechat.NAME);
                if (isShowListener) {
                    platform.setPlatformActionListener(listener);
                }
                platform.share(shareParams);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Only QQ and QZone names get params here; any other name leaves sp null and passes it to
     * share as is. Both QQ and QZone carry the text, title, avatar, room link as title URL and
     * URL, plus the site name and site URL.
     */
    public void share(String platName) {
        Platform.ShareParams sp = null;
        if (platName.equals(QQ.NAME)) {
            sp = new Platform.ShareParams();
            sp.setText(shareContent);
        } else if (platName.equals(QZone.NAME)) {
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

        Platform platform = ShareSDK.getPlatform(platName);
        if (isShowListener) {
            platform.setPlatformActionListener(listener);
        }
        platform.share(sp);
    }

    /**
     * One listener is shared by every platform. On success it shows a toast, reports the share to
     * the server, then calls mShareSuccessedListern and shareListener, each only if set.
     */
    public PlatformActionListener listener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ToastUtils.show(getActivity(), "分享成功");
            onShareCallBack();
            if (mShareSuccessedListern != null) {
                mShareSuccessedListern.shareSuccess();
            }
            if (shareListener != null) {
                shareListener.onShareSuccess();
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // An error only tells shareListener. It shows no toast and sends no server report.
            if (shareListener != null) {
                shareListener.onShareFail();
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {
            // QQ and QZone report a cancel even after a share went through
            if (platform.getName().equals("QQ") || platform.getName().equals("QZone")) {
                // This handles a cancel like onComplete, except that mShareSuccessedListern runs
                // before the server report instead of after it.
                ToastUtils.show(getActivity(), "分享成功");
                if (mShareSuccessedListern != null) {
                    mShareSuccessedListern.shareSuccess();
                }
                onShareCallBack();
                if (shareListener != null) {
                    shareListener.onShareSuccess();
                }
            } else {
                // A cancel from any other platform counts as a failure for shareListener only.
                if (shareListener != null) {
                    shareListener.onShareFail();
                }
            }
        }
    };

    /**
     * Must be set before the platform answers, since the listener reads the field only when the
     * result arrives.
     */
    public void setShareSuccessedListern(ShareSuccessedListern listern) {
        mShareSuccessedListern = listern;
    }

    public interface ShareSuccessedListern {
        void shareSuccess();
    }

    public void setShareListener(WebFragment.shareResultListener shareListener) {
        this.shareListener = shareListener;
    }

    private void onShareCallBack() {
        // Sends the host uid, the current user's id and token, and the fixed values "0" and "" to
        // the share callback URL. The reply is parsed as a CommonModel, and only a success code is
        // logged.
        HttpAction
                .getInstance()
                .reportShare(AppConfig.SHARE_CALLBACK_URL, strUid, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), "0", "", new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        CommonModel commonModel = JsonUtil.getInstance().fromJson(data, CommonModel.class);
                        if (HttpAction.isSuccess(commonModel.code)) {
                            DebugLogs.log("onShareCallBack----onSuccess----");
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        // The pause and resume overrides only wrap the super calls with tracing session hooks.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.calrovel.live.room.dialog.ShareFragmentDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.calrovel.live.room.dialog.ShareFragmentDialog");
    }
}
