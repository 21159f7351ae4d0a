/*
 * Shows two ManagerFragment pages in a ViewPager under a tab strip built with MagicIndicator.
 * setupPages creates both pages with the current user id, configures the indicator, then sets a
 * MyFragmentPagerAdapter on the pager. setupIndicator supplies the title views and a small line
 * indicator, then binds the strip to the pager so swipes and tab taps stay in step. The lifecycle
 * overrides only wrap their super calls with tracing instrumentation.
 */
package com.calrovel.live.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.LiveRoomAdapter;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.view.ScaleTransitionPagerTitleView;
import com.galmeto.base.helper.UserInfoManager;
import com.calrovel.live.utils.ScreenUtils;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class LiveRoomManagerFragment extends BaseFragment {

    public NBSTraceUnit traceUnit;

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private LiveRoomAdapter adapter;

    /**
     * Tab titles by position; their count drives the navigator and must match the two pages added
     * in setupPages.
     */
    private String[] titles = {"拉黑","禁言"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calrovel.live.fragment.LiveRoomManagerFragment", container);
        View view = inflater.inflate(R.layout.fragment_viewpager, container, false);

        viewPager = view.findViewById(R.id.mViewPager);
        magicIndicator = view.findViewById(R.id.mTabPages);

        setupPages();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calrovel.live.fragment.LiveRoomManagerFragment");
        return view;
    }

    private void setupPages() {
        ArrayList<Fragment> pages = new ArrayList<>();
        // Both pages receive the same user id as a string; only the first argument differs between
        // them.
        Fragment pageFirst = ManagerFragment.newInstance(2, String.valueOf(UserInfoManager.INSTANCE.getUserId()));
        Fragment pageSecond = ManagerFragment.newInstance(1, String.valueOf(UserInfoManager.INSTANCE.getUserId()));

        // The add order sets the positions: the type-1 page goes to index 0 under titles[0] and
        // the type-2 page to index 1 under titles[1], whatever the variable names say.
        pages.add(pageSecond);
        pages.add(pageFirst);
        setupIndicator();
        // The child fragment manager holds the pages as fragments nested in this fragment rather
        // than in its activity.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(adapter);
    }


    /**
     * Builds a CommonNavigator whose adapter creates one title view per entry in titles, then
     * binds it to viewPager. viewPager must already be assigned, since the title click listeners
     * and the bind both use it.
     */
    private void setupIndicator(){
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            // Called once per tab. index is final, so each title's click listener jumps to its own
            // page; for example, tapping the second title calls setCurrentItem(1).
            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setText(titles[index]);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

                // The 35dp horizontal padding on both sides widens each tab. The text is light
                // grey when unselected and dark grey when selected.
                titleView.setPadding(ScreenUtils.dp2px(context, 35), 0, ScreenUtils.dp2px(context, 35), 0);
                titleView.setNormalColor(Color.parseColor("#999999"));
                titleView.setSelectedColor(Color.parseColor("#333333"));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v,this);
                        viewPager.setCurrentItem(index);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed width set below, so the indicator is a
                // 3dp by 3dp rounded white mark under the selected tab rather than a line spanning
                // the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 3));
               indicator.setRoundRadius(UIUtil.dip2px(context,3));
                indicator.setColors(Color.parseColor("#ffffff"));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and page-change events to the indicator, so the mark
        // follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.LiveRoomManagerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calrovel.live.fragment.LiveRoomManagerFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.LiveRoomManagerFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.LiveRoomManagerFragment");
    }

}
