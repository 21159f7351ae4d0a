/*
 * Shows a paged panel of VIP tiers: it fetches the user's nobility data, lets the user swipe or
 * tap between three tier pages, and fills a shared info area and buy button for the selected tier.
 * onResume starts a request whose parsed result reaches doHandler through fragmentHandler under
 * message code 261. doHandler stores it in itemsList, viplevel, relegationBean and the two money
 * strings, then renders the first tier. Page changes then go through showTabBackground into
 * updatePageInfo, which reads that same state to set texts, the button and the expiry line. The
 * buy button opens a web page with the selected tier and the type passed in newInstance.
 */
package com.calrovel.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.NobModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 贵族管理主页
 */

public class NobilityControlNewFragment extends BaseFragment {

    private static final String KEY_TYPE = "type";
    ImageView backButton;
    TextView titleView;
    RelativeLayout barLayout;
    MagicIndicator vipTabIndicator;
    ViewPager viewPager;
    TextView gainWayOneText;
    LinearLayout stateOneLayout;
    TextView gainWayTwoText;
    LinearLayout crownStateLayout;
    Button buyNobButton;
    RelativeLayout nobilityCrownLayout;
    RelativeLayout nobilityBgLayout;
    TextView nobRulePageText;
    ImageView customerImage;
    TextView datetimeText;

    private View rootView;
    private BuyVipNewFragment normalVipFragment; //普通VIP
    private BuyVipNewFragment goldVipFragment; //黄金VIP
    private BuyVipNewFragment diamondVipFragment; //钻石VIP
    private BuyVipNewFragment supremacyVipFragment; //至尊VIP

    /**
     * Holds the child pages handed to the pager adapter, in tab order, so that index i here
     * matches tab i and itemsList index i.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Tier entries from the server, indexed like the tabs; cleared and refilled on each successful
     * load, and set to null in onDestroy, which is why readers check for null.
     */
    private List<NobModel.ItemsBean> itemsList = new ArrayList<>();
    /**
     * The user's current level record; its level string is compared with each tier's id to decide
     * between owned and purchasable, and it is null until the first load succeeds.
     */
    private NobModel.ViplevelBean viplevel;
    private NobModel.CanRelegationBean relegationBean;
    /**
     * Amount compared with a tier's keep-level threshold on the owned-tier pages; stays "0" or
     * keeps the previous value when the server sends null.
     */
    private String nowMoney = "0";
    private String rechargeAmount = "0";  //当前已充值金额
    private int selectedVipLevel = 1;  //当前滑动到的vip等级 普通、黄金、钻石、至尊 对应1.2.3.4
    /**
     * Read from the arguments in onCreate and passed to every child page and to the web model as
     * agentId; it stays empty if no arguments were set.
     */
    private String fragmentType = "";

    /**
     * Put the type into the arguments instead of a field so it is restored with the fragment;
     * onCreate reads it back with getString under the same key.
     */
    public static NobilityControlNewFragment newInstance(String type) {
        NobilityControlNewFragment nobilityControlNewFragment = new NobilityControlNewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TYPE, type);
        nobilityControlNewFragment.setArguments(bundle);
        return nobilityControlNewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // This must run before onCreateView, because setupViewPager passes fragmentType to
            // each child page when it is created.
            fragmentType = arguments.getString(KEY_TYPE);
        }
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    /**
     * Tracing handle used by the instrumentation calls that wrap the lifecycle methods; it is not
     * read anywhere else in this class.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Binds every view before setupViewPager and bindClickListeners run, because both dereference
     * those fields at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.calrovel.live.fragment.NobilityControlNewFragment", container);
        this.rootView = inflater.inflate(R.layout.fragment_new_control_detail, container, false);
        backButton = rootView.findViewById(R.id.btn_back);
        titleView = rootView.findViewById(R.id.title);
        barLayout = rootView.findViewById(R.id.layout_bar);
        vipTabIndicator = (MagicIndicator) rootView.findViewById(R.id.mi_vip_tab);
        viewPager = rootView.findViewById(R.id.viewPager);
        gainWayOneText = rootView.findViewById(R.id.tv_gain_way_1);
        stateOneLayout = rootView.findViewById(R.id.ll_state1);
        gainWayTwoText = rootView.findViewById(R.id.tv_gain_way_2);
        crownStateLayout = rootView.findViewById(R.id.ll_crown_state);
        buyNobButton = rootView.findViewById(R.id.btnBuyNob1);
        nobilityCrownLayout = rootView.findViewById(R.id.rl_nobility_crown);
        nobilityBgLayout = rootView.findViewById(R.id.ll_nobility_bg);
        nobRulePageText = rootView.findViewById(R.id.tv_nob_rule_page);
        customerImage = rootView.findViewById(R.id.iv_nob_customer);
        datetimeText = rootView.findViewById(R.id.tv_nobility_datetime);
        setupViewPager();
        bindClickListeners();
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.calrovel.live.fragment.NobilityControlNewFragment");
        return view;
    }

    /**
     * Its length sets the tab count in the indicator, so it must keep the same number of entries
     * as the pages added in setupViewPager, three here.
     */
    private String[] tabTitles = new String[]{"  VIP  ", "  黄金  ", "  钻石  "};

    /**
     * Creates one page per tab with indices 0 to 2, builds the indicator, and then attaches the
     * adapter and a listener that redraws the info area whenever the selected page changes.
     */
    private void setupViewPager() {
        normalVipFragment = BuyVipNewFragment.newInstance(0, fragmentType);
        goldVipFragment = BuyVipNewFragment.newInstance(1, fragmentType);
        diamondVipFragment = BuyVipNewFragment.newInstance(2, fragmentType);

        fragments.add(normalVipFragment);
        fragments.add(goldVipFragment);
        fragments.add(diamondVipFragment);
        setupIndicator();
        // The child fragment manager is used because the pages live inside this fragment, not
        // directly in the activity.
        viewPager.setAdapter(new MyFragmentPagerAdapter(this.getChildFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                showTabBackground(position);
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.8f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#A2A3A8"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FFFFFF"));
                simplePagerTitleView.setText(tabTitles[index]);
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // showTabBackground is also called directly, which covers tapping the tab
                        // that is already showing, where the pager reports no page change.
                        viewPager.setCurrentItem(index);
                        showTabBackground(index);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setYOffset(UIUtil.dip2px(context, 3));
                indicator.setColors(Color.parseColor("#ffffff"));
                return indicator;
            }
        });
        vipTabIndicator.setNavigator(commonNavigator);
        // Binding links the indicator's line and title colors to pager scrolling, so a swipe moves
        // the indicator too.
        ViewPagerHelper.bind(vipTabIndicator, viewPager);
    }

    /**
     * 切换tab时显示不同等级背景
     *
     * @param position viewPager滑动位置
     */
    private void showTabBackground(int position) {
        // The info texts are refreshed first, so a position with no data yet leaves the texts as
        // they were but still changes the background.
        updatePageInfo(position);
        switch (position) {
            case 0:  //VIP
                nobilityBgLayout.setBackgroundResource(R.drawable.normal_vip_bg);
                break;
            case 1:    //黄金
                nobilityBgLayout.setBackgroundResource(R.drawable.gole_vip_bg);
                break;
            case 2:  //钻石
                nobilityBgLayout.setBackgroundResource(R.drawable.diamond_vip_bg);
                break;
            case 3:  //至尊
                nobilityBgLayout.setBackgroundResource(R.drawable.supremacy_vip_bg);
                break;
            // Any position outside the listed cases falls back to the first tier's background.
            default:
                nobilityBgLayout.setBackgroundResource(R.drawable.normal_vip_bg);
                break;
        }
    }

    /**
     * 请求贵族数据
     */
    private void loadNobilityData() {
        // The request carries the stored user id and token; the callback only parses the response,
        // and the views are updated later in doHandler.
        HttpAction.getInstance().getNobilityInfo(AppConfig.nobilityInfoUrl,
                UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(),
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String responseJson) {
                        super.onSuccess(responseJson);
                        CommonParseModel<NobModel> commonParseModel = (CommonParseModel<NobModel>) JsonUtil.getInstance().fromJson(responseJson, new TypeToken<CommonParseModel<NobModel>>() {
                        }.getType());
                        // A null parse or a non-success code is dropped with no message, so the
                        // screen keeps whatever it last showed.
                        if (commonParseModel != null && HttpFunction.isSuccess(commonParseModel.code)) {

                            // Sending the parsed data as a message with code 261 moves the view
                            // updates out of the callback and into doHandler, which matches on the
                            // same code.
                            fragmentHandler.obtainMessage(261, commonParseModel.data).sendToTarget();
                        }
                    }
                });
    }


    /**
     * Receives the data posted by loadNobilityData, replaces the cached state, publishes the buy
     * URL and the user's level, and then renders the first tier.
     */
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        if (msg.what == 261) {
            // 贵族返回
            NobModel info = (NobModel) msg.obj;
            relegationBean = info.getCanRelegationBean();
            viplevel = info.getViplevel();
            // The getter spelling is used as it stands; a null value keeps the earlier amount
            // instead of overwriting it with null.
            if (info.getNowmoeny() != null)
                nowMoney = info.getNowmoeny();

            if (info.getRecharge_amount() != null)
                rechargeAmount = info.getRecharge_amount();
            // itemsList is null after onDestroy, so a reply that arrives late skips the refill.
            if (itemsList != null) {
                itemsList.clear();
                itemsList.addAll(info.getItems());
            }
            // The buy button reads this shared URL when tapped, so tapping before the first
            // successful load uses whatever AppConfig already held.
            AppConfig.buyVipUrl = AppConfig.webBaseUrl + viplevel.getUrl();
            // updateExpireTime reads this stored level, so it must be written before
            // refreshVipInfo runs.
            UserInfoManager.INSTANCE.getUserInfo().setVip_level(viplevel.getVip_level());

            // Only the first tier is redrawn here, which suits onResume resetting the pager to
            // page 0.
            refreshVipInfo();
        }
    }

    /**
     * Redraws the info area for tier index 0, the permanent tier, using the same three outcomes as
     * position 0 in updatePageInfo. It expects the list to hold at least one entry.
     */
    private void refreshVipInfo() {
        if (itemsList != null && itemsList.get(0) != null && viplevel != null) {
            // Passing 0 ends with the date line hidden: levels "0" and "1" hide it outright, and
            // any other stored level is not equal to "0".
            updateExpireTime(0);
            // An exact match of the level string with the tier id means the user holds this tier.
            if (viplevel.getVip_level().equals(itemsList.get(0).getId())) {
                gainWayOneText.setText("开通金额: " + itemsList.get(0).getBase_recharge() + "元/永久 \n 可获得" + itemsList.get(0).getCoin() + "金币");
                gainWayTwoText.setText("单月累计充值满" + itemsList.get(0).getMonth_need() + "元 \n当前进度:永久获得");
                buyNobButton.setText("已开通");
                // bindClickListeners attached a listener earlier, and attaching one makes a view
                // clickable, so this later call is what blocks the tap.
                buyNobButton.setClickable(false);
                buyNobButton.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
            } else {
                // Both strings must parse as integers. For example, level "2" against tier id "1"
                // gives 2 > 1, so the lower tier counts as already held.
                if (Integer.parseInt(viplevel.getVip_level()) > Integer.parseInt(itemsList.get(0).getId())) {
                    gainWayOneText.setText("开通金额: " + itemsList.get(0).getBase_recharge() + "元/永久 \n可获得" + Utility.formatCoin(itemsList.get(0).getCoin()) + "金币");
                    gainWayTwoText.setText("单月累计充值满" + itemsList.get(0).getMonth_need() + "元 \n当前进度:永久获得");
                    buyNobButton.setText("已开通");
                    buyNobButton.setClickable(false);
                    buyNobButton.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
                } else {
                    // Not held: the button is enabled and progress reads rechargeAmount over the
                    // monthly target, for example "300/500元".
                    gainWayOneText.setText("开通金额: " + itemsList.get(0).getBase_recharge() + "元/永久 \n可获得" + Utility.formatCoin(itemsList.get(0).getCoin()) + "金币");
                    gainWayTwoText.setText("单月累计充值满" + itemsList.get(0).getMonth_need() + "元 \n当前进度:" +
                            rechargeAmount + "/" + itemsList.get(0).getMonth_need() + "元");
                    buyNobButton.setText("开通");
                    buyNobButton.setClickable(true);
                    buyNobButton.setBackgroundResource(R.drawable.btn_corn_follow);
                }
            }
        }
    }


    /**
     * Shows or hides the date line for one tier number. The caller passes position + 1 from
     * updatePageInfo or 0 from refreshVipInfo.
     */
    private void updateExpireTime(int vipLevel) {
        // Users at stored level "0" or "1" never see a date, whichever tier is shown.
        if ("0".equals(UserInfoManager.INSTANCE.getUserInfo().getVip_level()) || "1".equals(UserInfoManager.INSTANCE.getUserInfo().getVip_level())) {
            datetimeText.setVisibility(View.GONE);
        } else {
            // The date appears only on the page whose tier number equals the user's level, e.g.
            // level "3" shows it on position 2, where selectedVipLevel is 3.
            if (String.valueOf(vipLevel).equals(viplevel.getVip_level())) {
                datetimeText.setVisibility(View.VISIBLE);
                if (relegationBean != null) {
                    // With no keep-level start time, the line shows the level's expiry; otherwise
                    // it shows the keep-level period from start to end.
                    if (TextUtils.isEmpty(relegationBean.getStart_time()))
                        datetimeText.setText(String.format("到期时间:%s", viplevel.getExpire_time()));
                    else
                        datetimeText.setText(String.format("保级时间：%s - %s", relegationBean.getStart_time(), relegationBean.getExpire_time()));
                } else {
                    datetimeText.setVisibility(View.GONE);
                }
            } else {
                datetimeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 滑动页面更新提示信息
     */
    private void updatePageInfo(int position) {
        // Nothing to show for a tier whose data has not arrived.
        if (itemsList != null && position < itemsList.size() && itemsList.get(position) != null) {
            // selectedVipLevel is set only when the tier's data exists, so the buy button sends
            // the last page that had data.
            selectedVipLevel = position + 1;
            if (position < 2) {  //非钻石以及高级别vip 不显示私人管家
                customerImage.setVisibility(View.GONE);
            } else {
                customerImage.setVisibility(View.VISIBLE);
            }
            // Position 0 is the permanent tier, with "元/永久" wording; every later position is a
            // 30-day tier with keep-level progress.
            if (position < 1) {
                if (viplevel != null && itemsList != null) {
                    updateExpireTime(selectedVipLevel);
                    if (viplevel.getVip_level().equals(itemsList.get(0).getId())) {
                        gainWayOneText.setText("开通金额: " + itemsList.get(0).getBase_recharge() + "元/永久 \n可获得" + Utility.formatCoin(itemsList.get(0).getCoin()) + "金币");
                        gainWayTwoText.setText("单月累计充值满" + itemsList.get(0).getMonth_need() + "元 \n当前进度:永久获得");
                        buyNobButton.setText("已开通");
                        buyNobButton.setClickable(false);
                        buyNobButton.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
                    } else {
                        // Level and id must both parse as integers; a strictly higher user level
                        // marks this tier as held with permanent progress.
                        if (Integer.parseInt(viplevel.getVip_level()) > Integer.parseInt(itemsList.get(0).getId())) {
                            gainWayOneText.setText("开通金额: " + itemsList.get(0).getBase_recharge() + "元/永久 \n可获得" + Utility.formatCoin(itemsList.get(0).getCoin()) + "金币");
                            gainWayTwoText.setText("单月累计充值满" + itemsList.get(0).getMonth_need() + "元 \n当前进度:永久获得");
                            buyNobButton.setText("已开通");
                            buyNobButton.setClickable(false);
                            buyNobButton.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
                        } else {
                            gainWayOneText.setText("开通金额: " + itemsList.get(0).getBase_recharge() + "元/永久 \n可获得" + Utility.formatCoin(itemsList.get(0).getCoin()) + "金币");
                            gainWayTwoText.setText("单月累计充值满" + itemsList.get(0).getMonth_need() + "元 \n当前进度:" +
                                    rechargeAmount + "/" + itemsList.get(0).getMonth_need() + "元");
                            buyNobButton.setText("开通");
                            buyNobButton.setClickable(true);
                            buyNobButton.setBackgroundResource(R.drawable.btn_corn_follow);
                            // Placed after updateExpireTime so the date line stays hidden on a
                            // tier the user can still buy.
                            datetimeText.setVisibility(View.GONE);
                        }
                    }
                }

            } else {
                if (viplevel != null && itemsList != null) {
                    updateExpireTime(selectedVipLevel);
                    // When the user is on exactly this tier, the second line switches from
                    // purchase progress to keep-level progress.
                    if (viplevel.getVip_level().equals(itemsList.get(position).getId())) {
                        gainWayOneText.setText("开通金额: " + itemsList.get(position).getBase_recharge() + "元/30天 \n可获得" + Utility.formatCoin(itemsList.get(position).getCoin()) + "金币");
                        buyNobButton.setText("已开通");
                        buyNobButton.setClickable(false);
                        buyNobButton.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
                        // Both strings must parse as numbers, and the test is strict. For example,
                        // nowMoney "500" against more_recharge "500" is not greater, so it shows
                        // "保级进度:500/500元", not success.
                        if (Double.valueOf(nowMoney) > Double.valueOf(itemsList.get(position).getMore_recharge())) {
                            gainWayTwoText.setText("单月累计充值满" + itemsList.get(position).getMonth_need() + "元 \n当前进度:保级成功");
                        } else {
                            gainWayTwoText.setText("单月累计充值满" + itemsList.get(position).getMonth_need() + "元 \n保级进度:" + nowMoney + "/" + itemsList.get(position).getMore_recharge() + "元");
                        }
                    } else {
                        // A user above this tier sees it as already obtained, with no keep-level
                        // figures.
                        if (Integer.parseInt(viplevel.getVip_level()) > Integer.parseInt(itemsList.get(position).getId())) {
                            gainWayOneText.setText("开通金额: " + itemsList.get(position).getBase_recharge() + "元/30天 \n可获得" + Utility.formatCoin(itemsList.get(position).getCoin()) + "金币");
                            buyNobButton.setText("已开通");
                            buyNobButton.setClickable(false);
                            buyNobButton.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
                            gainWayTwoText.setText("单月累计充值满" + itemsList.get(position).getMonth_need() + "元 \n当前进度:已获得");
                        } else {
                            gainWayOneText.setText("开通金额: " + itemsList.get(position).getBase_recharge() + "元/30天 \n可获得" + Utility.formatCoin(itemsList.get(position).getCoin()) + "金币");
                            buyNobButton.setText("开通");
                            buyNobButton.setClickable(true);
                            buyNobButton.setBackgroundResource(R.drawable.btn_corn_follow);
                            gainWayTwoText.setText("单月累计充值满" + itemsList.get(position).getMonth_need() + "元 \n当前进度:" +
                                    rechargeAmount + "/" + itemsList.get(position).getMonth_need() + "元");
                            // A tier the user can still buy shows purchase progress and no date
                            // line, whatever updateExpireTime set just before.
                            datetimeText.setVisibility(View.GONE);
                        }
                    }
                }

            }
        }

    }

    /**
     * All four views route to this fragment's onClick, which tells them apart by view id.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        nobRulePageText.setOnClickListener(this);
        customerImage.setOnClickListener(this);
        buyNobButton.setOnClickListener(this);
    }

    /**
     * super.onClick runs first for any shared handling in the base class, and then the view id
     * picks the action.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBuyNob1:
                WebTransportModel model = new WebTransportModel();
                // The URL comes from the last successful load; vipLevel is the page last selected
                // with data, 1 to 3.
                model.url = AppConfig.buyVipUrl;
                model.title = "购买VIP";
                model.agentId = fragmentType;
                model.vipLevel = String.valueOf(selectedVipLevel);
                // An empty URL skips the launch, so tapping before any URL is known does nothing.
                if (!model.url.isEmpty()) {
                    Intent webActivity = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", model);
                    webActivity.putExtras(bundle);

                    // Request code 2 marks this launch for any result handling; the model travels
                    // under the "msgBanner" key.
                    startActivityForResult(webActivity, 2);
                }
                break;
            case R.id.btn_back:
                // Back closes the whole host activity, not just this fragment, and does nothing
                // once the fragment is detached.
                if (getActivity() != null)
                    getActivity().finish();
                break;
            case R.id.tv_nob_rule_page:
                Intent nobGainWayIntent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                nobGainWayIntent.putExtra("FRAGMENTNAME", "NobGainRuleFragment");
                startActivity(nobGainWayIntent);
                break;
            case R.id.iv_nob_customer:
                // The dialog is shown only while a fragment manager is available, which guards
                // against taps after the fragment is detached.
                if (getFragmentManager() != null) {
                    NobCustomerFragmentDialog dialog = new NobCustomerFragmentDialog();
                    dialog.show(getFragmentManager(), "dialog");
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.calrovel.live.fragment.NobilityControlNewFragment");
        super.onResume();
        // The data is requested again on every resume, so the screen refreshes after returning
        // from the purchase page.
        loadNobilityData();
        // Resetting to the first page matches doHandler, which redraws only tier 0 when the reply
        // arrives.
        viewPager.setCurrentItem(0);
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.calrovel.live.fragment.NobilityControlNewFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (itemsList != null) {
            itemsList.clear();
            // Setting the list to null is why the handler and the page-update code check itemsList
            // for null before using it.
            itemsList = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.calrovel.live.fragment.NobilityControlNewFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.NobilityControlNewFragment");
    }
}
