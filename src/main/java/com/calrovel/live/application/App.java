/*
 * Application subclass that records itself for global access and installs Cockroach's crash
 * handler outside Robolectric. In initSDKOnMainProcess it fills static fields that screens read:
 * storage paths, device id, display metrics and status bar height. The remaining static fields are
 * plain mutable globals with no locking, which screens write and read directly.
 */
package com.calrovel.live.application;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.calrovel.live.Cockroach.Cockroach;
import com.calrovel.live.utils.ScreenUtils;
import com.galmeto.base.BaseApplication;
import com.galmeto.base.bean.GiftModel;
import com.quararen.share.ShareConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The application: installs the crash keeper and holds the state the screens share (gift lists,
 * room prices, the user's flags, menu and share texts).
 */
public class App extends BaseApplication {
    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static App instance;

    public static String FILEPATHHTTP, FILEPATH_UPAPK, UpDataUrl, imei, cash, medalImg, secretPsd;
    public static String barrageCoin, broadcastCoin, transferCoin;
    public static int cryptCode, upCode, statusBarHeight;
    public static long roomalrWatchTime;
    public static boolean havesendgrab, isCurrentStatePK, isLiveManage, isNewAgent, isNewTask, isPotential, isShowme, isUnionHost;
    public static DisplayMetrics screenDpx;
    public static HashMap<Integer, Bitmap> bitmapHashMap = new HashMap<>();
    /**
     * Shared lists are created once and changed in place, so clearing or refilling one affects
     * every screen holding a reference.
     */
    public static ArrayList<GiftModel> giftModels = new ArrayList<>(), nobGift = new ArrayList<>(), lucklist = new ArrayList<>(),
            luxuriouslist = new ArrayList<>(), speciallist = new ArrayList<>(), memberlist = new ArrayList<>(),
            packbacklists = new ArrayList<>();
    public static ArrayList<Object> giftList = new ArrayList<>();
    public static ArrayList<String> multiLick = new ArrayList<>(), pkMatchList = new ArrayList<>(), listAnnounce = new ArrayList<>();
    /** Moderation menu of the user card; PersonalInfoFragmengDailog acts on these labels. */
    public static ArrayList<String> listMore = new ArrayList<>(Arrays.asList("将该用户移出房间", "不看TA发言(重置房间后无效)", "禁言",
            "加入黑名单", "全站禁言", "封号", "关闭直播", "关闭直播间10分钟", "设为房管", "举报", "取消"));
    /**
     * Report reasons offered to the user, in display order.
     */
    public static ArrayList<String> listReport = new ArrayList<>(Arrays.asList("色情低俗", "政治敏感", "广告骚扰", "违法违规", "其他"));
    /** Share texts; %s is the host's name. */
    public static ArrayList<String> listShare = new ArrayList<>(Arrays.asList("%s正在直播，快来一起看吧！", "%s的直播间开播啦，等你来！",
            "我在看%s的直播，一起来吧！"));

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so any getInstance call made during the base class's startup
        // already sees this instance.
        instance = this;
        super.onCreate();
    }

    @Override
    public String getChanic() {
        return AppConfig.chanic;
    }

    @Override
    public int getAppId() {
        return AppConfig.appId;
    }

    @Override
    public ShareConfig newShareConfig() {
        return new ShareConfig();
    }

    @Override
    public void initSDKOnMainProcess() {
        FILEPATHHTTP = getCacheDir().getAbsolutePath();
        FILEPATH_UPAPK = getFilesDir().getAbsolutePath();
        // imei receives the device's ANDROID_ID from Settings.Secure.
        imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        screenDpx = getResources().getDisplayMetrics();
        // Measured once here; later changes are not picked up.
        statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        // PictureObtain hands file:// uris to the camera and crop screens.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The keeper runs a nested main loop, which would block Robolectric's main thread.
        if (!"robolectric".equals(Build.FINGERPRINT)) {
            Cockroach.installHandler(new Cockroach.ExceptionHandler() {
                @Override
                public void handleException(Thread thread, Throwable throwable) {
                    // Every uncaught exception the keeper catches goes to reportCrash with this
                    // application as context.
                    Cockroach.reportCrash(App.this, throwable);
                }
            });
        }
    }
}
