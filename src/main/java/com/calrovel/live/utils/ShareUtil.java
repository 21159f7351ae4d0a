/*
 * Shares an invite given as JSON to WeChat chat or Moments through ShareSDK and acts as the
 * platform listener for the outcome. On success it shows a toast, sends a chat-room message,
 * reports the share to the server and notifies the optional result listener. Errors and
 * cancellations only notify that listener. After the server accepts the report, a per-user daily
 * share count is kept in preferences.
 */
package com.calrovel.live.utils;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calrovel.live.fragment.WebFragment;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.ShareInvite;
import com.calrovel.live.model.base.CommonModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class ShareUtil implements PlatformActionListener {
    /**
     * Parsed again into a ShareInvite on every share call.
     */
    private String inviteJson;
    private Activity activity;
    private WebFragment.shareResultListener shareResultListener;

    public ShareUtil(String json, Activity ac) {
        this.inviteJson = json;
        this.activity = ac;
    }

    public void setShareResultListener(WebFragment.shareResultListener shareResultListener) {
        this.shareResultListener = shareResultListener;
    }

    /**
     * Builds a webpage share from the invite's title, content, avatar image and link. The outcome
     * arrives later through onComplete, onError or onCancel.
     */
    public void shareToWechat() {
        ShareInvite invite = JsonUtil.getInstance().fromJson(inviteJson, ShareInvite.class);
        final Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(invite.getTitle());   //标题
        sp.setText(invite.getContent());
        sp.setImageUrl(invite.getAvatar());
        sp.setUrl(invite.getLink());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform qzone = ShareSDK.getPlatform(Wechat.NAME);
        qzone.setPlatformActionListener(this);
        qzone.share(sp);
    }

    /**
     * Uses the same parameters as shareToWechat, sent to the Moments platform.
     */
    public void shareToMoments() {
        ShareInvite invite = JsonUtil.getInstance().fromJson(inviteJson, ShareInvite.class);
        final Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(invite.getTitle());   //标题
        sp.setText(invite.getContent());
        sp.setImageUrl(invite.getAvatar());
        sp.setUrl(invite.getLink());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform qzone = ShareSDK.getPlatform(WechatMoments.NAME);
        qzone.setPlatformActionListener(this);
        qzone.share(sp);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        ToastUtils.show(activity, "分享成功");
        TCChatRoomMgr.getInstance().sendUserMessageWithExtra(
                266, "分享了主播",
                UserInfoManager.INSTANCE.getUserInfo(),
                UserInfoManager.INSTANCE.getUserIdtoString());
        reportShare();
        if(shareResultListener != null){
            shareResultListener.onShareSuccess();
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if(shareResultListener != null){
            shareResultListener.onShareFail();
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if(shareResultListener != null){
            shareResultListener.onShareFail();
        }
    }

    /**
     * Sends the current user id in both id positions along with the token. The daily counter below
     * changes only when the reply's code passes HttpAction.isSuccess.
     */
    private void reportShare() {
        HttpAction.getInstance().shareCallBack(AppConfig.SHARE_CALLBACK_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), "0", null, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                CommonModel commonModel = JsonUtil.getInstance().fromJson(json, CommonModel.class);
                if (HttpAction.isSuccess(commonModel.code)) {
                    DebugLogs.print("onShareCallBack----onSuccess----");
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                    // Both formats use GMT+08, so the day boundary does not depend on the device's
                    // time zone.
                    df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
                    df2.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    String date = df2.format(new Date());// 当前日期
                    String time = df.format(new Date());// 当前时间
                    // The count carries over only while the stored "shareDate" equals today's date.
                    String currentDate = SharedPreferencesTool.getString2(activity, UserInfoManager.INSTANCE.getUserIdtoString(), "shareDate");
                    // getInt2 gives -1 when nothing is stored. On a first share the stored date is
                    // empty and differs from today, so times is reset to 0 first.
                    int times = SharedPreferencesTool.getInt2(activity, UserInfoManager.INSTANCE.getUserIdtoString(), "share");
                    // Example: a stored 3 dated today becomes 4, and a stored 3 dated yesterday
                    // becomes 1.
                    if (!date.equals(currentDate) || time.equals("00:00:00")) {
                        times = 0;
                    }
                    times++;
                    // Count and date live in a preferences file named after the user id, so each
                    // user keeps a separate count.
                    SharedPreferencesTool.putValue(activity, UserInfoManager.INSTANCE.getUserIdtoString(), "share", times);
                    SharedPreferencesTool.putValue(activity, UserInfoManager.INSTANCE.getUserIdtoString(), "shareDate", date);
                }
            }
        });
    }
}
