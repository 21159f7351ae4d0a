/*
 * Hosts the main screen shown after login: a bottom tab bar that switches between home, mine and
 * ranking fragments, all stacked in one content frame and shown or hidden in turn. onCreate binds
 * views, then initData starts the switch and update requests; a successful update check fans out
 * into the gift, VIP, announcement, activity, user-info, recharge and attendance loads. Async
 * results that open UI are posted to the inherited commonHandler and handled in doHandler by
 * message code: 1 for the activity dialog, 2 for daily sign-in, 3 for auth status and 287 for
 * entering a live room. IM system messages arrive in onReceiveRoomSystemMsg and can end in a
 * logout dialog, a ban dialog or a log upload.
 */
package com.calrovel.live.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.reflect.TypeToken;
import com.kding.cos.KdingCosManager;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.quararen.logger.LogUtil;
import com.quararen.ut.AppCache;
import com.quararen.ut.AppUtil;
import com.calrovel.live.R;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.DailyAttendanceNewFragmentDialog;
import com.calrovel.live.fragment.HomeFragment;
import com.calrovel.live.fragment.MineFragment;
import com.calrovel.live.fragment.RankingListControlFragment;
import com.calrovel.live.fragment.SecretFragmentDialog;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.ActiveModel;
import com.calrovel.live.model.AttendanceHistroyModel;
import com.calrovel.live.model.GiftListModel;
import com.calrovel.live.model.NobModel;
import com.calrovel.live.model.Switch;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.SPreferencesTool;
import com.calrovel.live.utils.TCUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.utils.roomSoundState;
import com.calrovel.live.utils.string.security.Base64Utils;
import com.calrovel.live.view.LoadingDialog;
import com.galmeto.base.bean.GiftModel;
import com.galmeto.base.bean.user.FirstChangeModel;
import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.env.ConstantCacha;
import com.galmeto.base.env.EnvironmentConfig;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.galmeto.base.widget.BottomTabLayoutView;
import com.galmeto.customerservicemodule.CustomerserviceManager;
import com.galmeto.im.SdkConfig;
import com.galmeto.im.UserinfoProvider;
import com.galmeto.im.TCConstants;
import com.galmeto.imengine.ImEngine;
import com.galmeto.update.UpDataModel;
import com.galmeto.update.UpdateHelper;
import com.sobot.chat.api.model.Information;
import com.tencent.imsdk.TIMCallBack;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for both dialogs it opens: the sign-in dialog calls back onDaySigned and the
 * secret dialog calls back onConfirm, which leads on to the live-room request.
 */
public class TabMenuActivity extends BaseLacalBroadActivity implements DailyAttendanceNewFragmentDialog.DailyAttendanceListener, SecretFragmentDialog.SecretDialogListener {
    /**
     * View references filled by bindViews; several are only given click listeners in initData,
     * while the visible tabs are built by bottomTabLayout.
     */
    ImageView homeIcon;
    TextView roomTabText;
    LinearLayout roomLayout;
    LinearLayout liveLayout;
    ImageView meIcon;
    TextView meTabText;
    LinearLayout peopleLayout;
    FrameLayout contentFrame;
    ImageView liveImage;
    ImageView rankIcon;
    TextView rankTabText;
    LinearLayout rankLayout;
    TextView activePotText;
    ImageView activeIcon;
    TextView activeTabText;
    RelativeLayout activeLayout;
    TextView potText;
    BottomTabLayoutView bottomTabLayout;

    /**
     * Stays null until setupFragments runs; switchTab uses it without a null check, while the
     * sign-in branch of doHandler checks it before showing its dialog.
     */
    private FragmentManager fragmentManager = null;
    /**
     * The three fragment references are set by setupFragments or, when the fragment manager
     * re-attaches existing fragments, by onAttachFragment; switchTab creates one lazily if its
     * field is still null.
     */
    private HomeFragment homeFragment;
    private Fragment mineFragment;
    private Fragment rankFragment;
    /**
     * Filled by loadGiftList; every entry is copied into App.giftModels with charge_assign forced
     * to "0".
     */
    private List<GiftModel> coinGrabs;
    /**
     * Holds only the last copy made by the loop in loadGiftList; each pass overwrites it after the
     * previous copy has been added to App.giftModels.
     */
    private GiftModel copiedGift;
    /**
     * Last auth status delivered to doHandler as message 3.
     */
    private String authStatus = "";
    /**
     * Titles and the two icon arrays are parallel: entry i of each describes the same tab, so all
     * three must keep the same length and order.
     */
    private String[] tabTitles = new String[]{"首页", "我的"};

    private int[] tabIconsNormal = new int[]{R.drawable.nav_icon_home_n, R.drawable.nav_icon_me_n};

    private int[] tabIconsSelected = new int[]{R.drawable.nav_icon_home_s, R.drawable.nav_icon_me_s};

    /**
     * Coin amounts per sign-in day, appended in doHandler case 2 and handed to the sign-in dialog
     * together with the current streak.
     */
    private List<String> attendanceCoins = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is timed; every exit from
        // this method, including the early return below, closes it with activityCreateEndIns.
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        // Fresco is initialised before the layout is inflated, as its views need it set up before
        // use.
        Fresco.initialize(this);
        //从保存的状态重建时，重新启动一个启动页来初始化app
        if (savedInstanceState != null) {
            // This path returns before setContentView, so no views are bound and no fragments are
            // added; the new task clears this one and the start activity rebuilds app state from
            // scratch.
            Intent intent = new Intent(App.getInstance(), StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        //透明状态栏，内容延伸到状态栏下

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.transparent));
        } else {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Order matters: bindViews needs the inflated layout, and initData registers listeners on
        // the views bindViews found.
        setContentView(R.layout.activity_tab_menu);
        bindViews();
        initData();
        /**
         * 安装网络响应缓存
         */
        try {
            // The cache lives in an "http" folder under App.FILEPATHHTTP with a size cap of
            // 134217728 bytes (128 MiB); an IOException is only printed, and the app carries on
            // without the response cache.
            HttpResponseCache.install(new File(App.FILEPATHHTTP, "http"), 134217728);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Assigns fragmentManager, which switchTab and the sign-in branch of doHandler rely on.
        setupFragments();
        // the recommended follows show after a login until the user skips them or follows
        if (!"false".equals(SPreferencesTool.getInstance().getString(this, TCConstants.ACTIVITY_NEWFOLLOW))) {
            startActivity(new Intent(this, FragmentTransparentActivtiy.class).putExtra("FRAGMENTNAME", "NewFollowFragment"));
        }
        // Tags the monitoring agent's data with the current user id.
        NBSAppAgent.setUserIdentifier(UserInfoManager.INSTANCE.getUserIdtoString());
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public void joinChatRoom(boolean isRequiedCallback) {
        SdkConfig config = new SdkConfig() {
            @Override
            public int getAppId() {
                return EnvironmentConfig.IMSDK_APPID;
            }

            @Override
            public int getAccountType() {
                return EnvironmentConfig.IMSDK_ACCOUNT_TYPE;
            }
        };
        UserinfoProvider userInfo = new UserinfoProvider() {

            @Override
            public String getUid() {
                return UserInfoManager.INSTANCE.getUserIdtoString();
            }

            @Override
            public String getNickName() {
                return UserInfoManager.INSTANCE.getUserInfo().getNickname();
            }

            @Override
            public String getAvatar() {
                return UserInfoManager.INSTANCE.getUserInfo().getAvatar();
            }

            @Override
            public String getSign() {
                if (UserInfoManager.INSTANCE.getLoginInfo() == null) {
                    return "";
                }
                return UserInfoManager.INSTANCE.getLoginInfo().getSig();
            }

            @Override
            public int getLevel() {
                return Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getLevel());
            }
        };
        // The engine gets its config and user provider before the base class joins, so the join
        // runs with this user's identity.
        ImEngine.getInstance().init2(config, userInfo);
        super.joinChatRoom(true);
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // The customer-service SDK is initialised on every start with the app key and group id;
        // showCustomerService uses the same two values.
        CustomerserviceManager.getInstance().init(this, EnvironmentConfig.ZC_APPKEY, EnvironmentConfig.ZC_GROUPID);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code; on 304 the cached login is marked
        // authenticated, so the following initCommonHandler call passes its isAuth check and
        // requests the live room.
        if (resultCode == 304) {
            LoadingDialog.resetLoading(this);
            App.cryptCode = 0;
            // Assumes login info exists here; initCommonHandler, by contrast, checks it for null.
            UserInfoManager.INSTANCE.getLoginInfo().setAuth(true);
            initCommonHandler();
        }
    }

    /**
     * Resolves every view from activity_tab_menu; it must run after setContentView or findViewById
     * returns null.
     */
    private void bindViews() {
        homeIcon = findViewById(R.id.home);
        meIcon = findViewById(R.id.me);
        liveImage = findViewById(R.id.img_live);
        rankIcon = findViewById(R.id.rank);
        activeIcon = findViewById(R.id.active);
        roomTabText = findViewById(R.id.iv_tab_room);
        rankTabText = findViewById(R.id.iv_tab_rank);
        activeTabText = findViewById(R.id.iv_tab_active);
        activePotText = findViewById(R.id.active_pot);
        potText = findViewById(R.id.pot);
        meTabText = findViewById(R.id.iv_tab_me);
        roomLayout = findViewById(R.id.layout_room);
        liveLayout = findViewById(R.id.layout_live);
        rankLayout = findViewById(R.id.layout_rank);
        peopleLayout = findViewById(R.id.layout_people);
        activeLayout = findViewById(R.id.layout_active);
        contentFrame = findViewById(R.id.contentFrame);
        bottomTabLayout = (BottomTabLayoutView) findViewById(R.id.bottomTabLayout);
    }

    /**
     * Wires listeners, starts the first network requests and builds the bottom tab bar. loadSwitch
     * runs on its own, while checkUpdate's success callback chains the remaining loads.
     */
    private void initData() {
        coinGrabs = new ArrayList<>();
        // These views report to this activity's onClick, which handles only img_live itself and
        // passes every click to super.onClick first.
        roomLayout.setOnClickListener(this);
        peopleLayout.setOnClickListener(this);
        liveLayout.setOnClickListener(this);
        liveImage.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        activeLayout.setOnClickListener(this);
        loadSwitch();

        // Sound-state helper initialised with the application context, not this activity, so it
        // doesn't hold on to the screen.
        roomSoundState.getInstance().init(App.getInstance());
        checkUpdate();
        // Sets the push alias to the user id so that server pushes can address this user.
        JPushInterface.setAlias(this, UserInfoManager.INSTANCE.getUserIdtoString(), null);
        // On IM login success the engine joins the app-wide group; onResume also calls
        // applyJoinBigGroup, so the group is joined again whenever the screen returns.
        ImEngine.getInstance().registTCLoginCallback2(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LogUtil.tag("IMLOG:  ").e("onimLoginError responce" );
            }

            @Override
            public void onSuccess() {
                LogUtil.tag("IMLOG:  ").e("onimLoginSuccess responce" );
                ImEngine.getInstance().applyJoinBigGroup();
            }
        }, true);
        // Screen width is passed so the tab layout can size its items across the full width.
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        bottomTabLayout.initBottomTabData(tabTitles, tabIconsSelected, tabIconsNormal, width, this);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.nav_icon_live_n);
        // An extra live icon goes in at position 1 of the tab bar; it is not one of the titled
        // tabs and opens the customer-service dialog instead of switching fragments.
        bottomTabLayout.addItemView(1, imageView);
        // Selecting item 0 matches setupFragments, which leaves the home fragment visible.
        bottomTabLayout.selectItem(0);
        // The reported index is handed straight to switchTab, whose cases 0, 1 and 2 show home,
        // mine and ranking.
        bottomTabLayout.setOnItemClickListener(new BottomTabLayoutView.OnItemClickListener() {
            @Override
            public void onItemClick(int index, LinearLayout linearLayout) {
                switchTab(index);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showCustomerService();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * One transaction hides all three fragments, then adds or shows the chosen one. Hide/show
     * doesn't run fragment lifecycle callbacks, so home and mine get onResume called directly to
     * refresh when shown again; ranking is only shown. Any position other than 0 to 2 leaves
     * everything hidden. commitAllowingStateLoss lets a switch after onSaveInstanceState go
     * through instead of throwing.
     */
    private void switchTab(int position) {
        // 重置显示和隐藏
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // 重置所有
        hideAllFragments(ft);
        // 展示当前选择的fragment
        switch (position) {
            case 0:
                // 首页
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    ft.add(R.id.contentFrame, homeFragment);
                } else {
                    homeFragment.onResume();
                    ft.show(homeFragment);
                }
                break;
            case 1:
                // 我的
                App.isShowme = true;
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    ft.add(R.id.contentFrame, mineFragment);
                } else {
                    mineFragment.onResume();
                    ft.show(mineFragment);
                }
                break;

            case 2:
                // 排行榜
                if (rankFragment == null) {
                    rankFragment = new RankingListControlFragment();
                    ft.add(R.id.contentFrame, rankFragment);
                } else {
                    ft.show(rankFragment);
                }
                break;

        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Sets the global recharge flag on a success code: a "potential" first-charge state gives
     * isReCharge false and any other state gives true. Failed or unparseable responses leave the
     * flag unchanged.
     */
    private void checkRechargeStatus() {
        HttpAction.getInstance().getFirstChargeState(AppConfig.FIRST_CHARGE_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CommonParseModel<FirstChangeModel> baseResultModel = JsonUtil.getInstance().fromJson(response,
                        new TypeToken<CommonParseModel<FirstChangeModel>>() {
                        }.getType());
                if (baseResultModel != null) {
                    if (HttpFunction.isSuccess(baseResultModel.code)) {
                        if (baseResultModel.data.isPotential()) {
                            ConstantCacha.isReCharge = false;
                        } else {
                            ConstantCacha.isReCharge = true;
                        }
                    }
                }
            }
        });

    }

    /**
     * On any successful response, the seven follow-up loads start before the body is even parsed,
     * so they run whether or not an update exists. An update is acted on only when the success
     * code comes with a non-null version code.
     */
    private void checkUpdate() {
        HttpAction.getInstance().checkUpdate(AppConfig.UPDATE_URL, String.valueOf(AppConfig.PLATFORM), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                DebugLogs.log("----------->" + response);
                loadGiftList();
                loadVipLevel();
                loadAnnouncements();
                loadActiveInfo();
                refreshUserInfo();
                checkRechargeStatus();
                loadAttendance();
                final CommonParseModel<UpDataModel> model = JsonUtil.getInstance().fromJson(response,
                        new TypeToken<CommonParseModel<UpDataModel>>() {
                        }.getType());

                if (null != model) {
                    if (HttpFunction.isSuccess(model.code)) {
                        if (model.data.getCode() != null) {
                            App.UpDataUrl = model.data.getUrl();
                            // Integer.valueOf throws NumberFormatException on a non-numeric
                            // string; a server code of "25", for example, gives App.upCode 25.
                            Integer versionCode = Integer.valueOf(Utility.getVersionCode(TabMenuActivity.this));
                            App.upCode = Integer.valueOf(model.data.getCode());

                            // Posted to the main thread so the update helper, which gets this
                            // activity as context, runs on the UI thread whichever thread delivers
                            // the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UpdateHelper helper = new UpdateHelper();
                                    helper.startCheck(TabMenuActivity.this, model.data, null);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * When the fragment manager attaches a fragment, for example ones it re-attaches itself, its
     * reference is stored if the matching field is still null; the first instance seen of each
     * type wins, so later ones don't replace it.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (homeFragment == null && fragment instanceof HomeFragment) {
            homeFragment = (HomeFragment) fragment;
        } else if (mineFragment == null && fragment instanceof MineFragment) {
            mineFragment = (MineFragment) fragment;
        } else if (rankFragment == null && fragment instanceof RankingListControlFragment) {
            rankFragment = (RankingListControlFragment) fragment;
        }

    }

    /**
     * Adds all three fragments to the same frame in one transaction under the tags "ListFragment",
     * "peopleFragment" and "rankFragment", hides mine and ranking, and shows home. Fragments
     * already set, for example by onAttachFragment, are reused rather than replaced.
     */
    private void setupFragments() {
        fragmentManager = getSupportFragmentManager();
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        if (mineFragment == null) {
            mineFragment = new MineFragment();
        }
        if (rankFragment == null) {
            rankFragment = new RankingListControlFragment();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // 第一次添加的时候，把所有的都添加进去
        ft.add(R.id.contentFrame, homeFragment, "ListFragment");
        ft.add(R.id.contentFrame, mineFragment, "peopleFragment").hide(mineFragment);
        ft.add(R.id.contentFrame, rankFragment, "rankFragment").hide(rankFragment);
        ft.show(homeFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Null checks let this run before any fragment has been created; the caller's transaction
     * still has to be committed.
     */
    private void hideAllFragments(FragmentTransaction ft) {
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (mineFragment != null) {
            ft.hide(mineFragment);
        }
        if (rankFragment != null) {
            ft.hide(rankFragment);
        }
    }

    /**
     * The shared user info is replaced only on a success code; a failed or unparseable response
     * keeps the old data.
     */
    private void refreshUserInfo() {
        HttpAction.getInstance().getUserInfo(AppConfig.USER_INFO_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CommonParseModel<UserInfoModel> baseResultModel = JsonUtil.getInstance().fromJson(response,
                        new TypeToken<CommonParseModel<UserInfoModel>>() {
                        }.getType());
                if (baseResultModel != null) {
                    if (HttpFunction.isSuccess(baseResultModel.code)) {
                        UserInfoManager.INSTANCE.updateUserInfo(baseResultModel.data);
                    }
                }
            }
        });
    }

    /**
     * On success, seven shared App lists are cleared and refilled from the response. multiLick
     * always starts with "1": a server list of "10","66" becomes "1","10","66". giftModels holds
     * only fresh copies of the coin-grab gifts, each with charge_assign "0" and ten fields copied
     * over; fields not set here keep GiftModel defaults.
     */
    private void loadGiftList() {
        HttpAction.getInstance().getGiftList(AppConfig.GIFT_LIST_URL, UserInfoManager.INSTANCE.getToken(), UserInfoManager.INSTANCE.getUserIdtoString(),
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        GiftListModel baseResultModel = JsonUtil.getInstance().fromJson(response,
                                new TypeToken<GiftListModel>() {
                                }.getType());
                        if (baseResultModel != null) {
                            if (HttpFunction.isSuccess(baseResultModel.getCode())) {
                                App.giftModels.clear();
                                App.multiLick.clear();
                                App.nobGift.clear();
                                App.lucklist.clear();
                                App.luxuriouslist.clear();
                                App.speciallist.clear();
                                App.memberlist.clear();
                                App.multiLick.add(0, "1");
                                App.multiLick.addAll(baseResultModel.getData().getMultiLick());
                                App.nobGift.addAll(baseResultModel.getData().getLuckyGrabsPrivileges());
                                App.lucklist.addAll(baseResultModel.getData().getLucklist());
                                App.luxuriouslist.addAll(baseResultModel.getData().getLuxuriouslist());
                                App.speciallist.addAll(baseResultModel.getData().getSpeciallist());
                                App.memberlist.addAll(baseResultModel.getData().getMemberlist());
                                // coinGrabs is appended to, not cleared, and the loop copies its
                                // full contents into giftModels.
                                coinGrabs.addAll(baseResultModel.getData().getCoinGrabs());
                                for (GiftModel gift : coinGrabs) {
                                    copiedGift = new GiftModel();
                                    copiedGift.setCharge_assign("0");
                                    copiedGift.setCid(gift.getCid());
                                    copiedGift.setImg(gift.getImg());
                                    copiedGift.setPrice(gift.getPrice());
                                    copiedGift.setName(gift.getName());
                                    copiedGift.setId(gift.getId());
                                    copiedGift.setIs_luck(gift.getIs_luck());
                                    copiedGift.setMulti_click(gift.getMulti_click());
                                    copiedGift.setComment(gift.getComment());
                                    copiedGift.setSvga(gift.getSvga());
                                    App.giftModels.add(copiedGift);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Writes only the VIP level string into the cached user info, and skips the write when no user
     * info is cached.
     */
    private void loadVipLevel() {
        HttpAction.getInstance().requestByUidAndToken(AppConfig.NOBLE_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CommonParseModel<NobModel> baseResultModel = JsonUtil.getInstance().fromJson(response,
                        new TypeToken<CommonParseModel<NobModel>>() {
                        }.getType());
                if (baseResultModel != null) {
                    if (HttpFunction.isSuccess(baseResultModel.code)) {
                        if (UserInfoManager.INSTANCE.getUserInfo() != null) {
                            String vip_level = baseResultModel.data.getViplevel().getVip_level();
                            UserInfoManager.INSTANCE.getUserInfo().setVip_level(vip_level);
                        }
                    }
                }
            }
        });
    }

    private void loadAttendance() {
        // The sign-in state goes to doHandler as message 2, which shows the sign-in dialog.
        HttpAction.getInstance().getAttendance(AppConfig.ATTENDANCE_API, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The raw response goes to the handler unparsed; doHandler case 2 does the
                // parsing.
                commonHandler.obtainMessage(2, response).sendToTarget();
            }
        });
    }

    /**
     * Replaces the shared announcement list as a whole on a success code, so the list is never
     * half old and half new.
     */
    private void loadAnnouncements() {
        HttpAction.getInstance().getAnnouncements(AppConfig.ANNOUNCE_URL, UserInfoManager.INSTANCE.getToken(), UserInfoManager.INSTANCE.getUserIdtoString(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CommonListResult<String> baseResultModel = JsonUtil.getInstance().fromJson(response,
                        new TypeToken<CommonListResult<String>>() {
                        }.getType());
                if (baseResultModel != null) {
                    if (HttpFunction.isSuccess(baseResultModel.code)) {
                        App.listAnnounce.clear();
                        App.listAnnounce.addAll(baseResultModel.data);
                    }
                }
            }
        });
    }

    /**
     * Asks for the "hotTopLock" switch with the current version code; on success the flag is
     * stored in ConstantCacha.isXBCharge for other screens to read.
     */
    private void loadSwitch() {
        HttpAction.getInstance().getSwitch(AppConfig.SWITCH_URL, UserInfoManager.INSTANCE.getUserIdtoString(),
                "hotTopLock", String.valueOf(AppUtil.getVersionCode(AppCache.getContext())), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        CommonParseModel<Switch> baseResultModel = JsonUtil.getInstance().fromJson(response,
                                new TypeToken<CommonParseModel<Switch>>() {
                                }.getType());
                        if (baseResultModel != null) {
                            if (HttpFunction.isSuccess(baseResultModel.code)) {
                                ConstantCacha.isXBCharge = baseResultModel.data.isSwitchs();
                            }
                        }
                    }
                });
    }

    /**
     * Only an activity with a non-null URL is posted as message 1; otherwise no activity dialog
     * appears.
     */
    private void loadActiveInfo() {
        HttpAction.getInstance().getActiveInfo(AppConfig.ACTIVE_URL, UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        CommonParseModel<ActiveModel> baseResultModel = JsonUtil.getInstance().fromJson(response,
                                new TypeToken<CommonParseModel<ActiveModel>>() {
                                }.getType());
                        if (baseResultModel != null) {
                            if (HttpFunction.isSuccess(baseResultModel.code)) {
                                if (baseResultModel.data.getUrl() != null) {
                                    commonHandler.obtainMessage(1, baseResultModel.data).sendToTarget();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 已认证时请求直播间信息，结果交给handler处理
     */
    public void initCommonHandler() {
        // Without login info, or when not authenticated, no request is made and nothing reaches
        // the handler.
        if (UserInfoManager.INSTANCE.getLoginInfo() == null) {
            return;
        }
        if (UserInfoManager.INSTANCE.getLoginInfo().isAuth()) {
            //请求数据
            HttpAction.getInstance().getLiveRoom(AppConfig.LIVE_ROOM_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    if (response != null && commonHandler != null) {
                        // Message 287 carries the raw response; doHandler reads data.avRoomId from
                        // it to open the room.
                        commonHandler.obtainMessage(287, response).sendToTarget();

                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());

        super.onResume();
        // Joins the app-wide group every time the screen comes back, for example after leaving a
        // live room.
        ImEngine.getInstance().applyJoinBigGroup();
        // a room listened to its own group meanwhile: the app-wide group's listener is taken back
        initRoomListener(false);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The IM listeners set for this screen are dropped, and the exit receiver, registered
        // outside this class through the inherited localBroadcastManager, is unregistered.
        ImEngine.getInstance().removeSystemListener();
        ImEngine.getInstance().removeMessageListener();
        localBroadcastManager.unregisterReceiver(exitReceiver);
    }

    /**
     * Runs after the base handler for every message, then acts on the codes posted from this
     * class: 287 from initCommonHandler, 1 from loadActiveInfo, 2 from loadAttendance and 3 from
     * requestAuthStatus; other codes do nothing here.
     */
    @Override
    public void doHandler(Message mom) {
        super.doHandler(mom);
        switch (mom.what) {
            case 287:
                //请求进入直播间
                try {
                    JSONObject tmpjson = null;
                    // The response must carry "data" as a JSON-object string. If "data" is
                    // missing, optString gives "" and new JSONObject("") throws, so the room isn't
                    // opened and the loading dialog is dismissed.
                    tmpjson = new JSONObject(mom.obj.toString());
                    JSONObject attenJson = new JSONObject(tmpjson.optString("data"));
                    String livecode = attenJson.optString("avRoomId");
                    NewRoomActivity.startLiveRoom(TabMenuActivity.this, livecode);
                    LoadingDialog.dismissLoading();

                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadingDialog.dismissLoading();
                }
                break;
            case 1:
                // With no stored "showDialog" value the activity dialog is always built; otherwise
                // TCUtils.shouldShow decides from the stored value. Building DialogActive is the
                // whole action, and the instance isn't kept.
                ActiveModel activeModel = (ActiveModel) mom.obj;
                String result = SPreferencesTool.getInstance().getString(TabMenuActivity.this, "showDialog");
                if (result != null) {
                    boolean showorFlalse = TCUtils.shouldShow(result);
                    if (showorFlalse) {
                        new com.calrovel.live.view.DialogActive(TabMenuActivity.this, activeModel);
                    }
                } else {
                    new com.calrovel.live.view.DialogActive(TabMenuActivity.this, activeModel);
                }
                break;
            case 2:
                // Parsed once with the raw type just to check the code, then again with the typed
                // model to read the date, coin list and streak.
                CommonParseModel attendanceListResult = JsonUtil.getInstance().fromJson(mom.obj.toString(),
                        new TypeToken<CommonParseModel>() {
                        }.getType());
                if (attendanceListResult != null) {
                    if (HttpFunction.isSuccess(attendanceListResult.code)) {
                        CommonParseModel<AttendanceHistroyModel> attendanceHistroyModelCommonParseModel = attendanceListResult;
                        attendanceHistroyModelCommonParseModel = JsonUtil.getInstance().fromJson(mom.obj.toString(),
                                new TypeToken<CommonParseModel<AttendanceHistroyModel>>() {
                                }.getType());
                        String date = attendanceHistroyModelCommonParseModel.data.getDate();
                        attendanceCoins.addAll(attendanceHistroyModelCommonParseModel.data.getCoin_list());
                        int num = attendanceHistroyModelCommonParseModel.data.getNum();
                        // The streak wraps after a full week: num 7 or more becomes 0, while 3
                        // stays 3.
                        if (num >= 7) {
                            num = 0;
                        }
                        if (fragmentManager != null) {
                            // The dialog appears only when the server's sign-in date differs from
                            // today formatted as yyyy-MM-dd; formatTime gets seconds, hence the
                            // division by 1000. It can't be cancelled, and signing in calls back
                            // onDaySigned.
                            if (!date.equals(Utility.formatTime("yyyy-MM-dd", System.currentTimeMillis() / 1000))) {
                                DailyAttendanceNewFragmentDialog dialog = new DailyAttendanceNewFragmentDialog();
                                dialog.setListener(TabMenuActivity.this);
                                dialog.setData(num, attendanceCoins);
                                dialog.setCancelable(false);
                                dialog.show(fragmentManager, "dialog");
                            }
                        }
                    }
                }
                break;
            case 3:
                // Statuses "1" and "2" both mark the login authenticated and open the secret
                // dialog; any other value, null included, opens identity auth.
                authStatus = (String) mom.obj;
                if (authStatus != null && authStatus.equals("1")) {
                    UserInfoManager.INSTANCE.getLoginInfo().setAuth(true);
                    showSecretDialog();
                } else if (authStatus != null && authStatus.equals("2")) {
                    UserInfoManager.INSTANCE.getLoginInfo().setAuth(true);
                    showSecretDialog();
                } else {
                    openIdentityAuth();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Instrumentation wraps the whole handler; super.onClick runs first so the base class can
        // act on any view.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_live:
                showCustomerService();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * A confirm dialog asks the user to contact support. On OK the customer-service chat opens
     * with an Information built from the current user: the user id goes in the uid, real-name and
     * customField5 slots, and fields 6 to 9 carry device model plus OS version, platform and
     * channel, a fixed label and the number 8.
     */
    private void showCustomerService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TabMenuActivity.this);
        builder.setTitle("提示");
        builder.setMessage("开播请联系客服");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Information info = new Information();
                info.setAppkey(EnvironmentConfig.ZC_APPKEY);
                info.setUid(UserInfoManager.INSTANCE.getUserIdtoString());//用户id
                info.setUname(UserInfoManager.INSTANCE.getUserName());//用户昵称
                info.setRealname(UserInfoManager.INSTANCE.getUserIdtoString());//用户真实姓名
                info.setFace(UserInfoManager.INSTANCE.getUserInfo().getAvatar());//用户头像地址
                info.setRemark("");//用户备注
                info.setVisitUrl("官方客服");
                info.setSkillSetId(EnvironmentConfig.ZC_GROUPID);//技能组Id
                Map<String, String> customerFileds = new HashMap<>();
                customerFileds.put("customField5", UserInfoManager.INSTANCE.getUserIdtoString());
                customerFileds.put("customField6", Utility.getDeviceModel() + Utility.getSystemVersion());
                customerFileds.put("customField7", "平台 " + AppConfig.PLATFORM + "渠道 " + AppConfig.CHANNEL);
                customerFileds.put("customField8", "官方客服");
                customerFileds.put("customField9", String.valueOf(8));
                info.setCustomerFields(customerFileds);
                CustomerserviceManager.getInstance().startChatWithInformation(TabMenuActivity.this, info);
                dialog.dismiss();
            }

        });
        AlertDialog alert = builder.create();
        alert.show();

        // The positive button exists only once the dialog is shown, so its colour is set after
        // show().
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.font_b));
    }

    /**
     * Reads the top-level "code" and data.authstatus; only a "200" code sends the status to the
     * handler as message 3. A JSONException is printed and nothing is sent.
     */
    private void requestAuthStatus() {
        HttpAction.getInstance().requestByUidAndToken(AppConfig.AUTH_STATUS_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (response != null) {

                    JSONObject json = null;
                    try {
                        json = NBSJSONObjectInstrumentation.init(response);
                        String code = json.optString("code");
                        JSONObject data = json.optJSONObject("data");
                        String authstatus = data.optString("authstatus");
                        if (code.equals("200")) {
                            if (commonHandler != null) {
                                commonHandler.obtainMessage(3, authstatus).sendToTarget();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The dialog is shown through the platform fragment manager, while the support manager from
     * setupFragments is handed to it with setFragmentManager; confirming calls back onConfirm.
     */
    private void showSecretDialog() {
        SecretFragmentDialog dialog = new SecretFragmentDialog();
        if (!dialog.isAdded()) {
            dialog.setListener(this);
            dialog.setFragmentManager(fragmentManager);
            dialog.show(TabMenuActivity.this.getFragmentManager(), "dialog");
        }
    }

    private void openIdentityAuth() {
        // Started for a result with request code 1; onActivityResult checks only the result code
        // 304.
        Intent intent = new Intent(this, IdentityAuthPerActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * With no tip, a default dialog appears: OK logs in again with the stored signature if the
     * user is still logged in, otherwise it logs out, and Cancel logs out. With a tip, both
     * buttons log out. Each logout ends the IM session, clears the local user, starts
     * StartActivity and ends the process through exitApp.
     */
    @Override
    public void onExitChatRoom(String tip) {
        super.onExitChatRoom(tip);
        CommDialog dialog = new CommDialog();
        if (tip == null) {
            dialog.CommDialog(this, null, R.color.color_ff9600, new CommDialog.Callback() {
                @Override
                public void onCancel() {
                    //注销登录
                    TCLoginMgr.getInstance().logout();
                    UserInfoManager.INSTANCE.onLogout();
                    Intent intent = new Intent(TabMenuActivity.this, StartActivity.class);
                    startActivity(intent);
                    exitApp();
                }

                @Override
                public void onOK() {
                    if (UserInfoManager.INSTANCE.hasLogin()) {
                        TCLoginMgr.getInstance().login(UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getLoginInfo().getSig());
                    } else {
                        //注销登录
                        TCLoginMgr.getInstance().logout();
                        UserInfoManager.INSTANCE.onLogout();
                        Intent intent = new Intent(TabMenuActivity.this, StartActivity.class);
                        startActivity(intent);
                        exitApp();
                    }
                }
            });
        } else {
            dialog.CommDialog(this, null, tip, true, R.color.color_ff9600, "确认", "取消", new CommDialog.Callback() {
                @Override
                public void onCancel() {
                    //注销登录
                    TCLoginMgr.getInstance().logout();
                    UserInfoManager.INSTANCE.onLogout();
                    Intent intent = new Intent(TabMenuActivity.this, StartActivity.class);
                    startActivity(intent);
                    exitApp();
                }

                @Override
                public void onOK() {
                    //注销登录
                    TCLoginMgr.getInstance().logout();
                    UserInfoManager.INSTANCE.onLogout();
                    Intent intent = new Intent(TabMenuActivity.this, StartActivity.class);
                    startActivity(intent);
                    exitApp();
                }
            });
        }
    }

    public void exitApp() {
        // System.exit(0) ends the whole process; every caller starts StartActivity first.
        System.exit(0);
        App.packbacklists.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());

        // Back sends the user to the launcher instead of finishing, so this activity stays alive
        // in its task; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only messages with no "|" that pass the Base64 check are handled: they decode as UTF-8 JSON
     * with "type" and "msgBody", where msgBody is itself a JSON string. Unknown types are ignored,
     * and a JSONException is only printed.
     */
    @Override
    public void onReceiveRoomSystemMsg(String msg) {
        super.onReceiveRoomSystemMsg(msg);
        if (!msg.contains("|") && Base64Utils.isBase64(msg)) {
            byte[] msgBydeCode = Base64Utils.decode(msg);

            String msgdecode = null;
            try {
                // Every Java platform must support UTF-8, so the catch below is not expected to
                // run.
                msgdecode = new String(msgBydeCode, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = NBSJSONObjectInstrumentation.init(msgdecode);
                String type = jsonObject.optString("type");
                String body = jsonObject.optString("msgBody");
                switch (type) {
                    case "normal_waplogin":
                        jsonObject = NBSJSONObjectInstrumentation.init(body);
                        String targetId = jsonObject.optString("uid");
                        String showMsg = jsonObject.optString("showMsg");
                        // Here the uid is compared to the plain user id, with no IM prefix
                        // handling.
                        if (targetId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                            //注销登录
                            onExitChatRoom(showMsg);
                        }
                        break;
                    case "normal_forceOffline":
                        jsonObject = NBSJSONObjectInstrumentation.init(body);
                        String recuid = jsonObject.optString("uid");
                        String msgType = jsonObject.optString("type");
                        String contents = jsonObject.optString("contents");
                        // Only a uid that matches after the IM prefix is removed, and an inner
                        // type of "0", opens the ban dialog.
                        if (com.calrovel.live.utils.TCUtils.delImPrefixForString(recuid).equals(UserInfoManager.INSTANCE.getUserIdtoString()) && msgType.equals("0")) {
                            //封号
                            showBanDialog(contents);
                        }
                        break;
                    case "normal_UPLOG":
                        jsonObject = NBSJSONObjectInstrumentation.init(body);
                        String uid = jsonObject.optString("uid");
                        String shortmsg = jsonObject.optString("type");
                        // Here the comparison goes the other way: the IM prefix is added to the
                        // local id before matching.
                        if (uid.equals(com.calrovel.live.utils.TCUtils.addImPrefix(UserInfoManager.INSTANCE.getUserIdtoString()))) {
                            KdingCosManager.uploadLog(this.getApplication(), UserInfoManager.INSTANCE.getUserIdtoString());
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only OK acts: it logs out of IM, starts StartActivity and ends the process. Cancel does
     * nothing, and the empty label is passed as the second button's text.
     */
    private void showBanDialog(String tip) {
        CommDialog dialog = new CommDialog();
        dialog.CommDialog(TabMenuActivity.this, "封号提示", tip, true, R.color.color_ff9600, "确认", "", new CommDialog.Callback() {
            @Override
            public void onOK() {
                TCLoginMgr.getInstance().logout();

                Intent intent = new Intent(TabMenuActivity.this, StartActivity.class);
                startActivity(intent);
                exitApp();

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onConfirm() {
        LoadingDialog.resetLoading(this);
        initCommonHandler();
    }

    @Override
    public void onDaySigned(String coinNum) {
        // Relies on homeFragment, which setupFragments creates during onCreate before the sign-in
        // dialog can appear.
        homeFragment.refreshHotTab(coinNum);
    }

    @Override
    protected void onRestart() {
        // Monitoring hooks bracket the base restart so its duration is recorded.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());

        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }



    @Override
    protected void onStop() {
        // Reports the stop to the monitoring agent before the base class handles it.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    public NBSTraceUnit traceUnit;
}
