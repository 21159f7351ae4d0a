/*
 * Hosts the home screen: a three-page ViewPager of TabNewFragment instances titled by tabTitles, a
 * MagicIndicator tab bar, and search, ranking and invite buttons. onCreateView builds the tabs and
 * the indicator. A page listener and the search button both gate navigation on two ConstantCacha
 * flags. requestFirstCharge runs on each onResume and updates ConstantCacha.isReCharge from the
 * server, so that gate follows the latest response. refreshHotTab forwards a flag to the hot tab's
 * enterRandomLive.
 */
package com.calrovel.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.SreachActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.MyOnPageChangeListener;
import com.calrovel.live.room.dialog.FirstChargeDialog;
import com.calrovel.live.view.ScaleTransitionPagerTitleView;
import com.calrovel.live.view.SimpleWebpView;
import com.galmeto.base.bean.user.FirstChangeModel;
import com.galmeto.base.env.ConstantCacha;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class HomeFragment extends BaseFragment implements MyOnPageChangeListener.onPageChangeListener {


    /**
     * Pager indexes 0, 1 and 2; hotTabFragment is kept so that refreshHotTab can reach it.
     */
    private TabNewFragment followTabFragment, hotTabFragment, newStarTabFragment;
    /**
     * Order must match the fragments added in setupTabs; the indicator uses this array's length as
     * its tab count.
     */
    private String[] tabTitles = {"关注", "热门", "新星"};
    private MyOnPageChangeListener pageChangeListener;
    private int autoScrollDelay = 500;
    private boolean chargeChecked;
    public static int currentTab;
    //顶部栏
    ViewPager viewPager;
    TextView searchButton;
    ImageView rankButton;
    SimpleWebpView inviteButton;
    RelativeLayout rootView;
    MagicIndicator tabIndicator;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.mAbSlidingTabView);
        searchButton = (TextView) view.findViewById(R.id.btn_search);
        rankButton = (ImageView) view.findViewById(R.id.btn_rank);
        rootView = (RelativeLayout) view.findViewById(R.id.rootView);
        tabIndicator = (MagicIndicator) view.findViewById(R.id.tab_pages);
        inviteButton = (SimpleWebpView) view.findViewById(R.id.btnInvite);

        setupTabs();


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // While isXBCharge is set and isReCharge is not, the pager is held on page 1:
                // selecting another page snaps back and shows FirstChargeDialog. The snap-back
                // selects page 1 again, and that nested call sees position 1 and shows no dialog.
                if (ConstantCacha.isXBCharge && !ConstantCacha.isReCharge) {
                    viewPager.setCurrentItem(1);
                    if (position != 1) {
                        new FirstChargeDialog().show(getFragmentManager());
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    /**
     * Creates the three tabs in title order, routes the three buttons to this fragment's onClick,
     * loads the invite animation, and opens on index 1.
     */
    private void setupTabs() {

        ArrayList<Fragment> fragments = new ArrayList();

        followTabFragment = TabNewFragment.newInstance(0);
        hotTabFragment = TabNewFragment.newInstance(1);
        newStarTabFragment = TabNewFragment.newInstance(2);

        fragments.add(followTabFragment);
        fragments.add(hotTabFragment);
        fragments.add(newStarTabFragment);

        searchButton.setOnClickListener(this);
        rankButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);

        inviteButton.loadWebpResource(R.drawable.invite);
        inviteButton.setAutoPlay(true);

        initIndicator();

        // getChildFragmentManager keeps the tab fragments as children of this fragment.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));
        viewPager.setCurrentItem(1);

    }

    /**
     * Supplies one scaling title per entry in tabTitles plus a rounded line indicator, then binds
     * the indicator to viewPager so it follows paging.
     */
    private void initIndicator() {

        CommonNavigator commonNavigator = new CommonNavigator(getContext());

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {

                ScaleTransitionPagerTitleView simpleTitleView = new ScaleTransitionPagerTitleView(context);

                simpleTitleView.setText(tabTitles[index]);

                // Text size is given in dp, while setPadding below takes pixels, 30 px on each
                // side.
                simpleTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

                simpleTitleView.setPadding(30, 0, 30, 0);

                simpleTitleView.setNormalColor(Color.parseColor("#999999"));

                simpleTitleView.setSelectedColor(Color.parseColor("#2B2B2B"));

                // Tapping a title selects its page, which also runs the charge gate in
                // onPageSelected.
                simpleTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);

                    }
                });
                return simpleTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);

                // Line height 8 dp, width 20 dp and corner radius 3 dp, each converted to pixels
                // with dip2px.
                indicator.setLineHeight(UIUtil.dip2px(context, 8));

                indicator.setLineWidth(UIUtil.dip2px(context, 20));

                indicator.setRoundRadius(UIUtil.dip2px(context, 3));

                indicator.setColors(Color.parseColor("#fff74e76"));


                return indicator;
            }
        });

        tabIndicator.setNavigator(commonNavigator);

        ViewPagerHelper.bind(tabIndicator, viewPager);


    }


    @Override
    public void onResume() {
        super.onResume();
        requestFirstCharge();
    }

    /**
     * Sets ConstantCacha.isReCharge to the opposite of the response's isPotential; after a failed
     * or unparsable response the flag keeps its previous value.
     */
    private void requestFirstCharge() {

        HttpAction.getInstance().getFirstChargeInfo(AppConfig.FIRST_CHARGE_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String info) {
                super.onSuccess(info);
                CommonParseModel<FirstChangeModel> result = (CommonParseModel<FirstChangeModel>) JsonUtil.getInstance().fromJson(info, new TypeToken<CommonParseModel<FirstChangeModel>>() {
                }.getType());

                if (result != null && HttpFunction.isSuccess(result.code)) {

                    if (((FirstChangeModel) result.data).isPotential()) {
                        ConstantCacha.isReCharge = false;
                    } else {
                        ConstantCacha.isReCharge = true;
                    }
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_search:
                if (ConstantCacha.isXBCharge && !ConstantCacha.isReCharge) {
                    new FirstChargeDialog().show(getFragmentManager());
                    return;
                }
                startActivity(new Intent(getActivity(), SreachActivity.class));
                break;
            case R.id.btn_rank:
                // The ranking screen opens in FragmentTransparentActivtiy, with the name
                // RankingListControlFragment in the FRAGMENTNAME extra.
                Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                intent.putExtra("FRAGMENTNAME", "RankingListControlFragment");
                startActivity(intent);
                break;
            case R.id.btnInvite:
                WebTransportModel msgBanner = new WebTransportModel();
                msgBanner.url = AppConfig.INVITE_URL;
                msgBanner.title = "邀请好友";
                // WebActivity starts only for a non-empty invite URL and receives the
                // WebTransportModel under "msgBanner".
                if (!msgBanner.url.isEmpty()) {
                    Intent intentInfo = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", msgBanner);
                    intentInfo.putExtras(bundle);
                    getActivity().startActivity(intentInfo);

                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPageChanged(int position) {

    }


    /**
     * Must be called after onCreateView, because hotTabFragment is created in setupTabs.
     */
    public void refreshHotTab(String flag) {
        hotTabFragment.enterRandomLive(flag);
    }
}
