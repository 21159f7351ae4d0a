/*
 * Runs the app's startup sequence: it loads the host configuration, then the boot data, then
 * either signs a stored user in automatically or shows the login panel, with an optional splash
 * image and countdown in between. Network callbacks do not drive the screen directly; they post
 * numbered messages to commonHandler, and doHandler performs the next step, so the steps run in
 * the order their messages arrive. If the host-config request fails, a SpiderBuilder lookup
 * supplies a new address, and the request is retried at most once through that path before the
 * flow falls through to the login check. QQ, WeChat and one-tap replies all land on message 261,
 * and both login replies (261 and 283) end in initCommonHandler on success. The preference flag
 * "cleannet"/"cleannetread" gates the phone, QQ and WeChat buttons, and the consent dialog reopens
 * whenever the login panel appears while the flag is false.
 */
package com.calrovel.live.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.kding.spider.SpiderBuilder;
import com.kding.spider.SpiderDoc;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.phone.live.phonelogin.ConfigUtils;
import com.phone.live.phonelogin.OauthManager;
import com.quararen.logger.LogUtil;
import com.quararen.ut.SpUtil;
import com.calrovel.live.R;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.CleanNetDialog;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.funaction.ShareUtils;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.BootModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.CountDownView;
import com.calrovel.live.view.LoadingDialog;
import com.galmeto.base.bean.config.HostConfig;
import com.galmeto.base.bean.user.AutoLoginModel;
import com.galmeto.base.bean.user.LoginModel;
import com.galmeto.base.env.EnvironmentConfig;
import com.galmeto.base.env.WebUrlConfig;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen. It fetches host and boot config, then either auto-logs in a saved user or shows
 * the login panel, sometimes after a splash image with a countdown. Steps hand off through
 * commonHandler messages handled in doHandler: 259 shows the login panel, 258 opens
 * LoginSendCodeActivity, 260 opens TabMenuActivity and finishes, 261 and 283 handle login replies,
 * 2222 and 291 continue after config, and 3333 and 4444 load the splash image.
 */
public class StartActivity extends BaseActivity implements SpiderBuilder.SpiderCallback, ShareUtils.ShareCallBack {

    ImageView btnQQ;
    ImageView btnWeChat;
    ImageView btnPhone;
    TextView btnUserAgreement;
    TextView btnUserPrivate;
    LinearLayout linearLayout8;
    ImageView images;
    CountDownView cdvTime;
    TextView tvSkipImgs;
    TextView tvSwitchBuild;
    LinearLayout llLogin;
    public NBSTraceUnit traceUnit;
    private CleanNetDialog mCleanNetDialog;
    /**
     * Set when a QQ or WeChat authorization starts. When the logged-in splash (4444) later loads,
     * this flag keeps the countdown and skip label hidden, although the countdown still runs.
     */
    private boolean isLoginThird = false;

    /**
     * Holds the last boot reply from message 2222. Only its image, link and title are copied into
     * the fields used by the splash and tap handling.
     */
    private BootModel bootModel;
    //引导页图片地址
    private String imgsUrl;

    /**
     * Passed with the permission request. onRequestPermissionsResult only forwards to super and
     * never compares against it.
     */
    private static final int permissionRequestCode = 1;
    /**
     * Each entry is checked, and if any one is missing the whole array is requested in a single
     * call.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private ShareUtils mShareUtils;

    //编辑状态
    private String editType = "0";
    /**
     * Set by the QQ or WeChat click before authorize. onComplete switches on it to pick the id
     * field, and it is also sent to the server as the platform name.
     */
    private String thirdPartyPlatform;

    private Bitmap bitmap_start;

    /**
     * Link and title from the boot reply. A tap on the loaded splash image opens the link in
     * WebActivity, using an empty title when titleTiao is null.
     */
    private String hrefTiao;
    private String titleTiao;

    /**
     * Limits the address lookup to one refetch. The first SpiderBuilder success sets this flag and
     * calls fetchHostConfig again; any later success posts 291 instead.
     */
    private boolean spiderRetried = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        // On API 21 and above, the layout extends under a transparent status bar. Older versions
        // hide the status bar entirely with FLAG_FULLSCREEN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // 去除状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_start);
        btnQQ = (ImageView) findViewById(R.id.btnQQ);
        btnWeChat = (ImageView) findViewById(R.id.btnWeChat);
        btnPhone = (ImageView) findViewById(R.id.btnPhone);
        btnUserAgreement = (TextView) findViewById(R.id.btn_user_agreement);
        btnUserPrivate = (TextView) findViewById(R.id.btn_user_private);
        linearLayout8 = (LinearLayout) findViewById(R.id.linearLayout8);
        images = (ImageView) findViewById(R.id.welcome);
        cdvTime = (CountDownView) findViewById(R.id.cdv_time);
        llLogin = (LinearLayout) findViewById(R.id.llLogin);
        tvSkipImgs = (TextView) findViewById(R.id.iv_skip_imgs);
        tvSwitchBuild = (TextView) findViewById(R.id.tvSwitchBuild);

        // 判断编辑状态 显示不同界面
        Intent intent = getIntent();
        // A missing extra counts as "0". Only "0" enables the splash-image paths in
        // checkLoginAndProceed and initCommonHandler. Any value except "1" still gets the login_in
        // background below; for example, "2" gets the background but never a splash.
        String edit = intent.getStringExtra("edit");

        if (edit == null) {
            editType = "0";
        } else {
            editType = edit;
        }

        if (!editType.equals("1")) {

            images.setBackgroundResource(R.drawable.login_in);

        }

        btnPhone.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnWeChat.setOnClickListener(this);
        cdvTime.setOnClickListener(this);
        tvSkipImgs.setOnClickListener(this);
        btnUserAgreement.setOnClickListener(this);
        btnUserPrivate.setOnClickListener(this);
        tvSwitchBuild.setOnClickListener(this);
        mShareUtils = new ShareUtils();
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Restores the stored long under "timerCount"/"time" into App.roomalrWatchTime before any
        // network work starts.
        App.roomalrWatchTime = SharedPreferencesTool.getLong2(
                this, "timerCount", "time");
        initPlaceholder();
        // The permission request does not block. fetchHostConfig runs straight after it, whatever
        // the user answers.
        requestStoragePermissions();

        fetchHostConfig();

        NBSAppInstrumentation.activityCreateEndIns();

    }

    /**
     * Loads the host configuration from the address in EnvironmentConfig.HOST_CONFIG and, on a
     * success code, applies it and chains into fetchBootConfig. It is called from onCreate, after
     * a SpiderBuilder address arrives, and whenever the consent dialog returns 1, so each of these
     * restarts the whole startup chain.
     */
    private void fetchHostConfig(){

        HttpAction.getInstance().requestHostConfig(EnvironmentConfig.HOST_CONFIG, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String value) {
                super.onSuccess(value);
                CommonParseModel<HostConfig> commonParseModel = JsonUtil.getInstance().fromJson(value, new TypeToken<CommonParseModel<HostConfig>>() {
                }.getType());
                // A reply that parses but lacks a success code posts no message, so the flow goes
                // no further from this point.
                if (commonParseModel != null && HttpFunction.isSuccess(commonParseModel.code)) {
                    HostConfig hostConfig = commonParseModel.data;
                    // The AppConfig instance is not kept, so only what its constructor does with
                    // hostConfig matters. It is built before fetchBootConfig, which reads
                    // AppConfig.BOOTMSG and AppConfig.GALMETO_CHANNEL.
                    new AppConfig(hostConfig);
                    EnvironmentConfig.updateCahceConfig(hostConfig);

                    fetchBootConfig();

                }
            }

            @Override
            public void onFailure(Map<String, ?> errorMap) {
                // Any transport failure switches to the SpiderBuilder lookup rather than showing
                // the login panel.
                super.onFailure(errorMap);
                //走SpiderBuilder
                startSpiderFetch();
            }
        });
    }


    /**
     * Looks up a replacement host-config address. onSuccess stores it in
     * EnvironmentConfig.HOST_CONFIG and calls fetchHostConfig again once; after that it posts 291
     * instead. onError posts 291, which goes
     * on to the login check without boot data.
     */
    private void startSpiderFetch(){
        new SpiderBuilder().setTimeout(3000).setParams("zuanshi").setCallback(this).setUrl("https://spider-config.example/README.md").start();
    }

    /**
     * Chooses the next step once config handling is done (2222 or 291). A stored login triggers
     * the auto-login request. Otherwise the splash (3333) is queued 1000 ms out only when editType
     * is "0" and imgsUrl is non-empty, and 259 is sent at once in every other case. Example:
     * arriving via 291 leaves imgsUrl null unless an earlier 2222 set it, so a logged-out user
     * goes straight to 259.
     */
    private void checkLoginAndProceed(){
        if (UserInfoManager.INSTANCE.hasLogin()) {
            HttpAction.getInstance().autoLogin(AppConfig.AUTO_LOGIN,
                    UserInfoManager.INSTANCE.getUserIdtoString(),
                    UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                        @Override
                        public void onSuccess(String str) {
                            super.onSuccess(str);
                            // The reply body is passed unparsed in msg.obj; parsing happens in
                            // case 283.
                            if (commonHandler != null) {
                                commonHandler.obtainMessage(283, str).sendToTarget();
                            }
                        }

                        @Override
                        public void onFailure(Map<String, ?> errorMap) {
                            super.onFailure(errorMap);
                            // The login panel is queued with zero delay. The toast goes through
                            // runOnUiThread, so it shows on the main thread whichever thread
                            // delivers this callback.
                            commonHandler.sendEmptyMessageDelayed(259, 0);
                            StartActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(StartActivity.this, "无法连接服务器!请检查网络.");
                                }
                            });

                        }

                    });
        } else {
            if (editType != null && editType.equals("0")) {
                if (imgsUrl != null && !imgsUrl.equals("")) {
                    if (commonHandler != null) {
                        commonHandler.sendEmptyMessageDelayed(3333, 1000);
                    }
                } else {
                    if (commonHandler != null) {
                        commonHandler.sendEmptyMessageDelayed(259, 0);
                    }
                }
            } else {
                commonHandler.sendEmptyMessageDelayed(259, 0);
            }
        }
    }

    private void requestStoragePermissions() {
        // isGranted turns false at the first missing permission, but the loop still checks the
        // rest; the result only decides whether to ask.
        boolean isGranted = true;
        for (String p : requiredPermissions) {
            if (PermissionChecker.checkSelfPermission(this, p) != PermissionChecker.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        if (!isGranted) ActivityCompat.requestPermissions(this, StartActivity.requiredPermissions, StartActivity.permissionRequestCode);
    }


    /**
     * Requests boot data for the current channel. A null body, a non-success code or a transport
     * failure each fall back to the login panel (259). A success hands the parsed data to 2222. If
     * parsing returns null, nothing is posted.
     */
    private void fetchBootConfig(){
        HttpAction.getInstance().requestBootMessage(AppConfig.BOOTMSG, String.valueOf(AppConfig.GALMETO_CHANNEL), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                if (str == null) {
                    if (commonHandler != null) {
                        commonHandler.sendEmptyMessageDelayed(259, 0);
                    }
                    return;
                }
                CommonParseModel<BootModel> commonParseModel =
                        JsonUtil.getInstance().fromJson(str, new TypeToken<CommonParseModel<BootModel>>() {
                        }.getType());
                if (commonParseModel != null) {
                    if (HttpFunction.isSuccess(commonParseModel.code)) {
                        if (commonHandler != null) {
                            // The parsed BootModel itself travels in msg.obj, so case 2222 casts
                            // it back without parsing again.
                            commonHandler.obtainMessage(2222, commonParseModel.data).sendToTarget();
                        }
                    } else {
                        if (commonHandler != null) {
                            commonHandler.sendEmptyMessageDelayed(259, 0);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Map<String, ?> errorMap) {
                super.onFailure(errorMap);
                if (commonHandler != null) {
                    commonHandler.sendEmptyMessageDelayed(259, 0);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are not inspected here; startup proceeds whichever permissions were granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //一键快捷登录
    private void startOauthLogin() {
        // The loading dialog shown here is dismissed by every callback except onSuccess. On that
        // path it stays up until the login reply is handled in 261: a failure dismisses it there,
        // and a success dismisses it in initCommonHandler.
        LoadingDialog.resetLoading(this);
        OauthManager.getInstance().login(StartActivity.this, 4, new ConfigUtils.OtherLoginCallBack() {
            @Override
            public void onOtherLogin() {
                LoadingDialog.dismissLoading();
                if (commonHandler != null) {
                    // onOtherLogin goes through message 258, while onCodeLogin opens the same
                    // LoginSendCodeActivity directly; both end on the code-login screen.
                    commonHandler.sendEmptyMessageDelayed(258, 0);
                }
            }

            @Override
            public void onCodeLogin() {
                LoadingDialog.dismissLoading();
                Intent mIntent = new Intent(StartActivity.this, LoginSendCodeActivity.class);
                startActivity(mIntent);
            }
        }, new OauthManager.OauthCallBack() {
            @Override
            public void onSuccess(String token, String expansion, String operator, String sdkVersion, String version, String physicsNo, String softwareType, String softwareVersion) {
                // The SDK's expansion value fills submitOauthLogin's accessToken parameter, and a
                // fixed app key string goes in the second position.
                submitOauthLogin(token, "YOUR_APP_KEY", expansion, operator, sdkVersion, version, physicsNo, softwareType, softwareVersion);
            }

            @Override
            public void onFailure(String msg) {
                LoadingDialog.dismissLoading();
                ToastUtils.show(StartActivity.this, msg);
            }
        });
    }

    //一键快捷登录提交
    private void submitOauthLogin(String logintoken, String appKey, String accessToken, String loginOperator, String sdkVersion, String version, String physicsNo, String softwareType, String softwareVersion) {
        // Only success is overridden here. The raw body goes to 261, the same case that handles
        // third-party login replies.
        HttpAction.getInstance().oauthLogin(AppConfig.OAUTH_LOGIN, logintoken, appKey, accessToken, loginOperator, sdkVersion, version,
                physicsNo, softwareType, softwareVersion,
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String str) {
                        super.onSuccess(str);

                        if (commonHandler != null) {
                            commonHandler.obtainMessage(261, str).sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);

        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnPhone:
                // The consent flag is read from preferences on every tap, not cached. Until it is
                // true, the consent dialog appears instead of any login step; the QQ and WeChat
                // cases repeat the same check.
                boolean isProtocol = SharedPreferencesTool.getBoolean2(
                        StartActivity.this, "cleannet", "cleannetread", false);
                if (!isProtocol) {
                    showCleanNetDialog();
                } else {
                    if (commonHandler != null) {
                        commonHandler.sendEmptyMessageDelayed(258, 0);
                    }
                }
                break;
            case R.id.btnQQ:
                isProtocol = SharedPreferencesTool.getBoolean2(
                        StartActivity.this, "cleannet", "cleannetread", false);
                if (!isProtocol) {
                    showCleanNetDialog();
                } else {
                    // isLoginThird is set before authorize, so a later logged-in splash keeps its
                    // countdown hidden. If authorize returns false, the loading dialog is
                    // dismissed right away.
                    isLoginThird = true;
                    LoadingDialog.resetLoading(this);
                    thirdPartyPlatform = "qq";
                    boolean isSuccess = mShareUtils.authorize(StartActivity.this, QQ.NAME, this);
                    if (!isSuccess) {
                        LoadingDialog.dismissLoading();
                    }
                }
                break;
            case R.id.btnWeChat:
                isProtocol = SharedPreferencesTool.getBoolean2(
                        StartActivity.this, "cleannet", "cleannetread", false);
                if (!isProtocol) {
                    showCleanNetDialog();
                } else {
                    isLoginThird = true;
                    LoadingDialog.resetLoading(this);
                    thirdPartyPlatform = "weixin";
                    boolean isSuccess = mShareUtils.authorize(StartActivity.this, Wechat.NAME, this);
                    if (!isSuccess) {
                        LoadingDialog.dismissLoading();
                    }
                }
                break;
            case R.id.btn_user_agreement:
                WebTransportModel protocolModel = new WebTransportModel();
                // The page opens only when the configured address is non-empty. The model travels
                // to WebActivity as a Serializable under the key "msgBanner".
                protocolModel.url = AppConfig.USER_AGREEMENT;
                protocolModel.title = "用户协议";
                if (!protocolModel.url.isEmpty()) {
                    Intent intent = new Intent(this, WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", protocolModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.btn_user_private:
                WebTransportModel paivateModel = new WebTransportModel();
                // The privacy address gets the query app=8 plus the language code from
                // Utility.getLanguage().
                paivateModel.url = WebUrlConfig.INSTANCE.getPrivacyscCh() + "?app=8&lang=" + Utility.getLanguage();
                paivateModel.title = "隐私声明";
                if (!paivateModel.url.isEmpty()) {
                    Intent intent = new Intent(this, WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", paivateModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.iv_skip_imgs:
                // Skipping posts 259 at once, the same message the logged-out countdown posts when
                // it ends, so the login panel appears early.
                tvSkipImgs.setVisibility(View.GONE);
                cdvTime.setVisibility(View.GONE);
                commonHandler.obtainMessage(259).sendToTarget();
                break;
            case R.id.welcome:
                // Taps reach this case only after a splash image has loaded, because the image's
                // click listener is set only in startWelcomeCountDown and in 4444's
                // onResourceReady. A null or empty link makes the tap do nothing.
                if (hrefTiao != null && !hrefTiao.isEmpty()) {
                    WebTransportModel protocolModel1 = new WebTransportModel();
                    protocolModel1.url = hrefTiao;
                    if (titleTiao != null) {
                        protocolModel1.title = titleTiao;
                    } else {
                        protocolModel1.title = "";
                    }
                    if (!protocolModel1.url.isEmpty()) {
                        Intent intent = new Intent(this, WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("msgBanner", protocolModel1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The dialog fragment is created once and reused, and it is shown only if it is not already
     * added. Its click handler is replaced on every call. Result 1 restarts the startup chain from
     * fetchHostConfig; any other result closes the activity.
     */
    private void showCleanNetDialog() {
        if (mCleanNetDialog == null) {
            mCleanNetDialog = CleanNetDialog.newInstance();
        }
        if (!mCleanNetDialog.isAdded()) {
            mCleanNetDialog.show(getSupportFragmentManager(), "dialog");
        }
        mCleanNetDialog.setDialogClick(new CleanNetDialog.DialogClick() {
            @Override
            public void onResult(int result) {
                if (result == 1) {
                    fetchHostConfig();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Used by the logged-out splash (3333). The finish listener is attached right after start().
     * When the countdown ends, it drops the loading dialog, posts 259 to show the login panel and
     * hides the countdown and skip label.
     */
    private void startWelcomeCountDown() {
        images.setOnClickListener(this);
        cdvTime.setVisibility(View.VISIBLE);
        tvSkipImgs.setVisibility(View.VISIBLE);
        cdvTime.start();
        cdvTime.setAddCountDownListener(new CountDownView.OnCountDownFinishListener() {
            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
                //倒计时结束
                if (commonHandler != null) {
                    commonHandler.obtainMessage(259).sendToTarget();
                    cdvTime.setVisibility(View.GONE);
                    tvSkipImgs.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        boolean protocol;
        switch (msg.what) {
            // 显示登录界面
            case 259:
                // Hides the splash and shows the login buttons. The consent dialog also opens here
                // while the protocol flag is false, so a logged-out user sees it as soon as the
                // panel appears.
                images.setVisibility(View.GONE);
                LoadingDialog.dismissLoading();
                llLogin.setVisibility(View.VISIBLE);
                protocol = SharedPreferencesTool.getBoolean2(
                        StartActivity.this, "cleannet", "cleannetread", false);
                if (!protocol) {
                    showCleanNetDialog();
                }
                break;
            // 跳转登录页
            case 258:
                startActivity(new Intent(StartActivity.this, LoginSendCodeActivity.class));
                break;

            // 进入主页
            case 260:
                LoadingDialog.dismissLoading();
                startActivity(new Intent(StartActivity.this, TabMenuActivity.class));
                // finish() removes the start screen from the back stack, so Back from the main
                // screen does not return here.
                finish();
                break;

            // 登录结果
            case 261:
                // Handles QQ, WeChat and one-tap login replies. On success the data is stored
                // through UserInfoManager before initCommonHandler chooses between the splash and
                // the main screen. On a failure code, the server message is shown and the loading
                // dialog closes, leaving the login panel in place.
                CommonParseModel<LoginModel> userInfoModel = JsonUtil.getInstance().fromJson(
                        msg.obj.toString(),
                        new TypeToken<CommonParseModel<LoginModel>>() {
                        }.getType());
                if (userInfoModel != null) {
                    if (HttpFunction.isSuccess(userInfoModel.code)) {
                        App.havesendgrab = userInfoModel.data.isHavesendgrab();
                        UserInfoManager.INSTANCE.updateLoginModel(userInfoModel.data);
                        initCommonHandler();
                    } else {
                        ToastUtils.show(getApplicationContext(), userInfoModel.message);
                        LoadingDialog.dismissLoading();
                    }
                }
                break;

            // 未登录时显示引导图
            case 3333:
                // Loads imgsUrl with login_in as the placeholder. onLoadFailed makes llLogin
                // visible directly, in addition to posting 259, which does the same when handled.
                // onResourceReady hands over to startWelcomeCountDown.
                GlideHelper.loadImage(images, imgsUrl, R.drawable.login_in, new GlideHelper.onRequestImageViewTarget() {
                    @Override
                    public void onLoadFailed(Drawable resource) {
                        images.setImageDrawable(resource);
                        if (commonHandler != null) {
                            commonHandler.obtainMessage(259).sendToTarget();
                            cdvTime.setVisibility(View.GONE);
                            tvSkipImgs.setVisibility(View.GONE);
                            llLogin.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        images.setBackground(drawable);
                        startWelcomeCountDown();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
                break;
            // 启动配置返回
            case 2222:
                // The boot fields are stored before checkLoginAndProceed runs, because both it and
                // initCommonHandler test imgsUrl.
                bootModel = (BootModel) msg.obj;
                imgsUrl = bootModel.getImg();
                hrefTiao = bootModel.getHref();
                titleTiao = bootModel.getTitle();
                checkLoginAndProceed();
                break;
            // SpiderBuilder 获取失败
            case 291:
                // Reached when the address lookup errors, or when it succeeds again after its one
                // refetch. The flow proceeds without boot data, so a splash appears only if
                // imgsUrl was set earlier.
                checkLoginAndProceed();
                break;
            // 自动登录结果
            case 283:
                // The auto-login fields are copied into a new LoginModel because updateLoginModel
                // takes that type. Only sig, token, the manager and agent flags, user type and
                // havesendgrab carry over.
                CommonParseModel<AutoLoginModel> autoLoginModelCommonParseModel = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<AutoLoginModel>>() {
                }.getType());

                if (autoLoginModelCommonParseModel != null) {
                    // A thrown IllegalArgumentException is printed and the step ends with no
                    // message posted.
                    try {
                        if (HttpFunction.isSuccess(autoLoginModelCommonParseModel.code)) {

                            LoadingDialog.resetLoading(StartActivity.this);
                            LoginModel userInfoModel1 = new LoginModel();
                            userInfoModel1.setSig(autoLoginModelCommonParseModel.data.getSig());
                            userInfoModel1.setToken(autoLoginModelCommonParseModel.data.getToken());
                            userInfoModel1.setIsmanager(autoLoginModelCommonParseModel.data.isIsmanager());
                            userInfoModel1.setIsagent(autoLoginModelCommonParseModel.data.isIsagent());
                            userInfoModel1.setUtype(autoLoginModelCommonParseModel.data.getUtype());
                            userInfoModel1.setHavesendgrab(autoLoginModelCommonParseModel.data.getHavesendgrab());
                            UserInfoManager.INSTANCE.updateLoginModel(userInfoModel1);
                            initCommonHandler();

                            App.isUnionHost = autoLoginModelCommonParseModel.data.isIsagent();
                            App.havesendgrab = autoLoginModelCommonParseModel.data.getHavesendgrab();
                        } else {
                            // A non-success code falls back to the login panel; nothing here
                            // clears the stored login.
                            if (commonHandler != null) {
                                commonHandler.sendEmptyMessageDelayed(259, 0);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 已登录时显示引导图后进入主页
            case 4444:
                // Logged-in splash. It posts 260 to open the main screen either at once on a load
                // failure, or when the countdown ends after a successful load. Both paths remove
                // any queued 259 so the login panel does not appear during the switch.
                GlideHelper.loadImage(images, imgsUrl, R.drawable.login_in, new GlideHelper.onRequestImageViewTarget() {
                    @Override
                    public void onLoadFailed(Drawable resource) {

                        images.setBackground(resource);
                        // The click listener is cleared so that a tap on the fallback image cannot
                        // open the boot link.
                        images.setOnClickListener(null);
                        if (commonHandler != null) {
                            commonHandler.obtainMessage(260).sendToTarget();
                            commonHandler.removeMessages(259);
                            cdvTime.setVisibility(View.GONE);
                            tvSkipImgs.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        images.setOnClickListener(StartActivity.this);
                        images.setBackground(resource);
                        // After a third-party sign-in, the countdown runs hidden: the main screen
                        // still opens when it ends, but no skip label is offered.
                        if (!isLoginThird) {
                            cdvTime.setVisibility(View.VISIBLE);
                            tvSkipImgs.setVisibility(View.VISIBLE);
                        }
                        cdvTime.start();
                        cdvTime.setAddCountDownListener(new CountDownView.OnCountDownFinishListener() {
                            @Override
                            public void onFinish() {
                                //倒计时结束
                                if (commonHandler != null) {
                                    commonHandler.obtainMessage(260).sendToTarget();
                                    commonHandler.removeMessages(259);
                                    cdvTime.setVisibility(View.GONE);
                                    tvSkipImgs.setVisibility(View.GONE);
                                }
                            }

                        });
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The begin and end instrumentation calls sit on either side of super.onResume(); the same
        // pattern is used in onRestart and onCreate.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cast selects the TCLoginCallback overload of setLoginCallback for the null argument.
        TCLoginMgr.getInstance().setLoginCallback((TCLoginMgr.TCLoginCallback) null);
        // Recycles the bitmap only if one was assigned, and nulls the field so it cannot be
        // recycled twice.
        if (bitmap_start != null) {
            bitmap_start.recycle();
            bitmap_start = null;
        }
    }

    /**
     * Called after a successful login reply (261 or 283). With editType "0" and a non-empty
     * imgsUrl, the logged-in splash (4444) is queued 1000 ms out; otherwise the main screen opens
     * via 260. The loading dialog is dismissed immediately, before either message is handled.
     */
    public void initCommonHandler() {
        if (editType != null && editType.equals("0")) {
            if (imgsUrl != null && !imgsUrl.equals("")) {
                commonHandler.sendEmptyMessageDelayed(4444, 1000);
            } else {
                commonHandler.obtainMessage(260).sendToTarget();
            }
        } else {
            commonHandler.obtainMessage(260).sendToTarget();
        }
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Picks the id field for each platform: "userID" for qq and weibo, "unionid" for weixin.
        // Any other value of thirdPartyPlatform submits nothing.
        switch (thirdPartyPlatform) {
            case "qq":
                submitThirdPartyLogin(platform, "userID", "qq");
                break;
            case "weixin":
                submitThirdPartyLogin(platform, "unionid", "weixin");
                break;
            case "weibo":
                submitThirdPartyLogin(platform, "userID", "weibo");
                break;
            default:
                break;
        }
    }


    // 提交第三方登录
    private void submitThirdPartyLogin(Platform platform, String uniqueKey, final String mode) {
        // The platform's exported user record is parsed as JSON. optString returns an empty string
        // for absent keys, so nickname, icon and gender become "" rather than null when missing.
        String userData = platform.getDb().exportData();
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(userData);
            String nickName = jsonObject.optString("nickname");
            // For QQ the first four characters of the id are dropped: "abcd5678" becomes "5678",
            // and an id of four or fewer characters becomes an empty string.
            if (mode.equals("qq")) {
                String tempId = jsonObject.optString(uniqueKey);
                if (tempId != null && tempId.length() >= 4) {
                    uniqueKey = tempId.substring(4);
                } else {
                    uniqueKey = "";
                }
            } else {
                uniqueKey = jsonObject.optString(uniqueKey);
            }
            String thumb = jsonObject.optString("icon");
            // The gender value is sent in the extend slot, together with App.imei and the channel
            // number.
            String extend = jsonObject.optString("gender");
            HttpAction.getInstance().thirdPartyLogin(AppConfig.THIRD_LOGIN,
                    thirdPartyPlatform, uniqueKey, nickName, thumb,
                    extend, App.imei, AppConfig.GALMETO_CHANNEL,
                    new HttpBusinessCallback() {

                        @Override
                        public void onSuccess(String str) {
                            super.onSuccess(str);
                            if (commonHandler != null) {
                                commonHandler.obtainMessage(261, str).sendToTarget();
                            }
                        }

                        @Override
                        public void onFailure(final Map<String, ?> errorMap) {
                            // Failure only logs the "key_exception" entry and dismisses the
                            // loading dialog on the UI thread. No toast is shown, and the login
                            // panel stays for another try.
                            super.onFailure(errorMap);
                            StartActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DebugLogs.debug("----->"
                                            + errorMap.get("key_exception"));
                                    LoadingDialog.dismissLoading();
                                }
                            });
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Authorization errors and cancels only close the loading dialog; the login buttons stay
        // usable for another attempt.
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onSuccess(String msg, SpiderDoc doc) {
        LogUtil.debug("startFetch SpiderBuilder onSuccess --> " + msg);
        // The address is stored before either branch, so even the second success replaces
        // HOST_CONFIG for any later request.
        EnvironmentConfig.HOST_CONFIG = msg;

        if (spiderRetried) {
            if (commonHandler != null) {
                commonHandler.obtainMessage(291).sendToTarget();
            }
            return;
        }
        // Example: the first fetch fails and the lookup succeeds, which sets the flag and
        // refetches. If the refetch also fails, the next lookup success posts 291, and the login
        // check runs without boot data.
        spiderRetried = true;
        fetchHostConfig();
    }

    @Override
    public void onError(Exception e) {
        LogUtil.error("startFetch SpiderBuilder error --> " + e.getMessage());
        if (commonHandler != null) {
            commonHandler.obtainMessage(291).sendToTarget();
        }
    }

    /**
     * Reads a different store and key ("protocolConfig"/"isReadProtocol") from the
     * "cleannet"/"cleannetread" flag checked by the login buttons and by message 259.
     */
    boolean isProtocolRead() {
        String config = "protocolConfig";
        return SpUtil.getInstance(config).getBoolean("isReadProtocol", false);
    }

    private void initPlaceholder() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }


}
