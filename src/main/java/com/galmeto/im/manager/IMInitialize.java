/*
 * Sets up the Tencent IM SDK for the app and logs the current user in. init stores the context,
 * initialises the SDK in the main process, and installs a per-user config whose status listener
 * logs in again when the signature expires and broadcasts EXIT_APP on forced logout. It then logs
 * in when userinfoProvider has a uid and finally starts MessageReceiver. imLogin passes each login
 * outcome to every callback registered through registTCLoginCallback. The provider should be set
 * before init, since every login reads the uid and sign from it.
 */
package com.galmeto.im.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.quararen.logger.LogUtil;
import com.quararen.ut.AppCache;
import com.galmeto.base.env.EnvironmentConfig;
import com.calrovel.live.utils.TCUtils;
import com.galmeto.im.SdkConfig;
import com.galmeto.im.UserinfoProvider;
import com.galmeto.im.dispatcher.MessageReceiver;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupSettings;
import com.tencent.imsdk.TIMLogListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.session.SessionWrapper;

import java.util.HashSet;
import java.util.Set;

/**
 * 腾讯云通信初始化
 */

public class IMInitialize {

    private static IMInitialize instance = new IMInitialize();
    private String TAG = IMInitialize.class.getSimpleName();

    /**
     * Set by init and used by imLogin's error path to send the EXIT_APP broadcast, so init must
     * run before any login.
     */
    public static Context mContext;


    /**
     * Login callbacks; registTCLoginCallback adds one when isRegist is true and removes it
     * otherwise, and duplicate adds collapse in the set.
     */
    private Set<TIMCallBack> mTCLoginCallbackList = new HashSet<>();

    public static IMInitialize getInstance() {
        return instance;
    }

    private IMInitialize() {
    }

    public void registTCLoginCallback(TIMCallBack mTCLoginCallback,boolean isRegist) {
        if(isRegist)
            mTCLoginCallbackList.add(mTCLoginCallback);
        else  mTCLoginCallbackList.remove(mTCLoginCallback);
    }

    /**
     * Read at every login attempt, so replacing it changes the uid and sign that later logins use.
     */
    public static UserinfoProvider userinfoProvider = UserinfoProvider.DEFAULT;                 //用户信息提供者
    public static SdkConfig sdkConfig =SdkConfig.DEFAULT;

    public static void setUserinfoProvider(UserinfoProvider provider) {
        userinfoProvider = provider;
    }

    public static void setSdkConfig(SdkConfig config) {
        sdkConfig = config;
    }

    public void init(Context context) {
        mContext = context;
        // When the SDK is already initialised, this branch only logs in again if a uid exists and
        // then returns, skipping the user config and the MessageReceiver setup below.
        if (TIMManager.getInstance().isInited()) {
            if (!TextUtils.isEmpty(userinfoProvider.getUid())) {
                imLogin(userinfoProvider.getUid(), userinfoProvider.getSign());
            }

            return;
        }

        // The SDK is initialised only in the main process; in any other process the code still
        // goes on to build and set the user config.
        if (SessionWrapper.isMainProcess(context.getApplicationContext())) {


            final TIMSdkConfig config = new TIMSdkConfig(EnvironmentConfig.IMSDK_APPID)
                    .enableLogPrint(false)
                    .setLogLevel(2)
                    .setLogListener(new TIMLogListener() {
                        @Override
                        public void log(int level, String tag, String msg) {
                            //可以在这里进行日志打印
                        }
                    });


            TIMManager.getInstance().init(context, config);

        }

        LogUtil.d("IMTAG version--->" + TIMManager.getInstance().getVersion());
        TIMUserConfig userConfig = new TIMUserConfig();

        // 以下设置针对某一个用户
        TIMGroupSettings groupSettings = new TIMGroupSettings();

        userConfig.setGroupSettings(groupSettings);
        userConfig.disableAutoReport(true);

        // 设置已读回执
        userConfig.setReadReceiptEnabled(true);
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onUserSigExpired() {
                //票据过期，需要重新登录
                if (!TextUtils.isEmpty(userinfoProvider.getUid())) {
                    imLogin(userinfoProvider.getUid(), userinfoProvider.getSign());
                }
            }

            @Override
            public void onForceOffline() {

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("EXIT_APP"));
            }
        });

        userConfig.setReadReceiptEnabled(false);
        TIMManager.getInstance().setUserConfig(userConfig);


        //此时在IM模块已经获取到用户id以及密钥
        if (!TextUtils.isEmpty(userinfoProvider.getUid())) {

            // Login happens only with a non-empty uid; an empty uid leaves the user logged out,
            // but MessageReceiver is still started below.
            imLogin(userinfoProvider.getUid(), userinfoProvider.getSign());
        }
        //初始化消息接收者
        MessageReceiver.getInstance().init();

    }

    /**
     * 登录通讯服务
     */

    public void imLogin(String UserId, String sign) {
        //使用自己的账号和秘钥进行登录
        String identifier = TCUtils.addImPrefix(UserId);
        LogUtil.tag("IMLOG: ").e("identify" + UserId);
        TIMManager.getInstance().login(identifier, sign, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LogUtil.tag("IMLOG:  ").e("onimLoginError  code=" + i + "  msg=" + s);
                // For this error code the SDK is torn down and init runs again, which logs in
                // again when the provider has a uid, and the message handed to the callbacks is
                // replaced with the kicked-offline text.
                if (i == 6208) {
                    TIMManager.getInstance().unInit();
                    IMInitialize.getInstance().init(AppCache.getContext());

                    // 账号已被踢下线
                    s = "账号已被他人踢下线，请重新登录";

                    //send a broadcast to notify all activity to finish
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("EXIT_APP"));

                }
                if (mTCLoginCallbackList != null) {
                    // Iterates over a copy, as onSuccess does, so a callback may change the
                    // registration set while callbacks are being notified.
                    for (TIMCallBack mTCLoginCallback : new HashSet<>(mTCLoginCallbackList)) {
                        mTCLoginCallback.onError(i, s);
                    }
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.tag("IMLOG:  ").e("onimLoginSuccess");
                // The loop runs over a copy, so a callback may register or unregister during it
                // and every callback registered at the start is still notified.
                if (mTCLoginCallbackList != null) {
                    for (TIMCallBack mTCLoginCallback : new HashSet<>(mTCLoginCallbackList)) {
                        mTCLoginCallback.onSuccess();
                    }
                }

            }
        });


    }

    private void openLoginDialog() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri url = Uri.parse("EXIT_APP");
        intent.setData(url);
        mContext.startActivity(intent);
    }

}
