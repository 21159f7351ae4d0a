/*
 * Bottom-sheet share dialog built on ShareSDK. The constructors fill the share title, text, image,
 * link and reporting fields. showDialog wires four target buttons to onClick, which builds the
 * share parameters for the chosen platform and dismisses the sheet. On completion, a toast and the
 * success listener run on the UI thread, the share is reported to the server, and a successful
 * report also notifies the task listener.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.newChatRoom.RoomBottomMenuFragment;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.ShareInvite;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.HashMap;
import java.util.Random;

/**
 * Bottom sheet of share targets (WeChat, Moments, QQ, QZone) for an invite or a live room. A
 * completed share is toasted, reported to the server with the share type and order number, and
 * passed on to the listeners.
 */
public class ThirdShareDialog implements View.OnClickListener, PlatformActionListener {
    private final Activity activity;
    /**
     * These values are fixed when the dialog is created, so every target shares the same content.
     */
    private final String title, text, image, url, uid, shareType, orderNo;
    private ShareSuccessedListern shareSuccessedListener;
    private RoomBottomMenuFragment.OnNewTaskListener onNewTaskListener;
    private Dialog dialog;

    /** Invite share, reported for the given user; the flag is not used here. */
    public ThirdShareDialog(Activity activity, ShareInvite invite, String uid, boolean flag) {
        // Invite shares report share type "0" with an empty order number.
        this(activity, invite.getTitle(), invite.getContent(), invite.getAvatar(), invite.getLink(), uid, "0", "");
    }

    /** Room share: one of App.listShare with the host's name, linking to the room. */
    public ThirdShareDialog(Activity activity, LiveModel live, String shareType, String orderNo) {
        // The title is "name(uid)". The text is a random template from App.listShare with %s
        // replaced by the host's name, so that list must not be empty or nextInt throws.
        this(activity, live.getHost().getUsername() + "(" + live.getHost().getUid() + ")",
                App.listShare.get(new Random().nextInt(App.listShare.size())).replace("%s", live.getHost().getUsername()),
                live.getHost().getAvatar(), AppConfig.SHARE_ROOM_URL + live.getHost().getUid(), live.getHost().getUid(),
                shareType, orderNo);
    }

    private ThirdShareDialog(Activity activity, String title, String text, String image, String url, String uid,
                             String shareType, String orderNo) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.image = image;
        this.url = url;
        this.uid = uid;
        this.shareType = shareType;
        this.orderNo = orderNo;
    }

    public void setShareSuccessedListener(ShareSuccessedListern listener) {
        shareSuccessedListener = listener;
    }

    public void setOnNewTaskListener(RoomBottomMenuFragment.OnNewTaskListener listener) {
        onNewTaskListener = listener;
    }

    public void showDialog() {
        // A new Dialog is built on each show, so its button wiring never carries over.
        dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.dialog_fragment_share_item);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // All four targets use the same click handler, which tells them apart by view id.
        for (int id : new int[]{R.id.shareWeiChat, R.id.shareMemory, R.id.shareQq, R.id.shareQzone}) {
            dialog.findViewById(id).setOnClickListener(this);
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id other than the first three falls through to QZone.
        String name = id == R.id.shareWeiChat ? Wechat.NAME : id == R.id.shareMemory ? WechatMoments.NAME
                : id == R.id.shareQq ? QQ.NAME : QZone.NAME;
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        sp.setImageUrl(image);
        sp.setUrl(url);
        // QQ and QZone take a title link and site fields. The WeChat targets instead take the
        // webpage share type.
        if (name.equals(QQ.NAME) || name.equals(QZone.NAME)) {
            sp.setTitleUrl(url);
            sp.setSite(activity.getString(R.string.app_name));
            sp.setSiteUrl(AppConfig.SITE_URL);
        } else {
            sp.setShareType(Platform.SHARE_WEBPAGE);
        }
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(this);
        platform.share(sp);
        // The sheet closes once the share is dispatched. The result comes later through the
        // PlatformActionListener callbacks.
        dialog.dismiss();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The toast and listener are posted to the UI thread, whatever thread ShareSDK reports
        // completion on.
        activity.runOnUiThread(() -> {
            ToastUtils.show(activity, "分享成功");
            if (shareSuccessedListener != null) {
                shareSuccessedListener.onShareSuccessed();
            }
        });
        // The report carries the shared user id, the current user's id and token, plus the share
        // type and order number.
        HttpAction.getInstance().reportShare(AppConfig.SHARE_CALLBACK_URL, uid, UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(), shareType, orderNo, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        CommonModel model = JsonUtil.getInstance().fromJson(data, CommonModel.class);
                        // The task listener fires only when the reply parses and its code counts
                        // as success.
                        if (model != null && HttpAction.isSuccess(model.code) && onNewTaskListener != null) {
                            onNewTaskListener.onTaskCompleted();
                        }
                    }
                });
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
    }

    @Override
    public void onCancel(Platform platform, int i) {
    }

    public interface ShareSuccessedListern {
        void onShareSuccessed();
    }
}
