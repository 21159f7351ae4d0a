/*
 * Hosts two ranking pages in a ViewPager under a MagicIndicator tab strip, plus a back button that
 * finishes the host activity. onCreateView looks up the views and calls setupViewPager. That
 * method creates a "consume" page and a "recharge" RankingListFragment page, builds the tab strip
 * in setupIndicator, and then attaches the pager adapter. The order of titles in tabTitles must
 * match the order of pages in the fragment list. A title click selects the page with the same
 * index, and ViewPagerHelper keeps the indicator in step with swipes.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.utils.MyOnPageChangeListener;
import com.calrovel.live.view.ScaleTransitionPagerTitleView;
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

public class RankingListControlFragment extends BaseFragment implements MyOnPageChangeListener.onPageChangeListener{

    ImageView backButton;

    MagicIndicator magicIndicator;

    ImageView bottomLine;

    RelativeLayout tabContainer;

    ViewPager viewPager;

    /**
     * One title per page; getCount returns this array's length, so adding a tab also needs a
     * matching page in setupViewPager.
     */
    private String[] tabTitles = {"主播榜", "财富榜"};

    public static int currentPosition;

    public NBSTraceUnit traceUnit;
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.calrovel.live.fragment.RankingListControlFragment",container);
        View view = inflater.inflate(R.layout.fragment_rank_list_control, container, false);
        // The back button id comes from a different R class than the other ids, and onClick checks
        // that same id, so both places must change together.
        backButton = (ImageView)view.findViewById(com.luobo.video.R.id.btnBack);
        magicIndicator = (MagicIndicator)view.findViewById(R.id.tab_pages);
        bottomLine = (ImageView)view.findViewById(R.id.iv_bottom_line);
        tabContainer = (RelativeLayout)view.findViewById(R.id.L1);
        viewPager = (ViewPager)view.findViewById(R.id.mAbSlidingTabView);
        setupViewPager();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.calrovel.live.fragment.RankingListControlFragment");
        return view;
    }


    private void setupViewPager() {
        ArrayList<Fragment> datas = new ArrayList<Fragment>();
        // Index 0 is the "consume" ranking and index 1 the "recharge" ranking, matching the order
        // of the two tabTitles entries.
        RankingListFragment rankingListFragment1 = RankingListFragment.newInstance("consume");
        RankingListFragment rankingListFragment2 = RankingListFragment.newInstance("recharge");
        datas.add(rankingListFragment1);
        datas.add(rankingListFragment2);
        backButton.setOnClickListener(this);

        // The tab strip is built before the pager adapter is attached.
        setupIndicator();
        // Pages are created as child fragments of this fragment through getChildFragmentManager,
        // so their lifecycle follows this fragment.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), datas));
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        super.onClick(view);
        // Only the back button is handled here, and it closes the whole host activity rather than
        // just this fragment.
        if (view.getId() == com.luobo.video.R.id.btnBack) {
            getActivity().finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds the navigator from an anonymous adapter that creates one title view per tabTitles
     * entry and a single line indicator shared by all tabs.
     */
    private void setupIndicator(){
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView titlePagerIndicator = new ScaleTransitionPagerTitleView(context);
                titlePagerIndicator.setText(tabTitles[index]);
                titlePagerIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.0F);
                titlePagerIndicator.setPadding(ScreenUtils.dp2px(context, 25.0F), 0, ScreenUtils.dp2px(context, 25.0F), 0);
                // Normal and selected colours are both white, so colour does not mark the selected
                // tab; the line indicator does.
                titlePagerIndicator.setNormalColor(Color.parseColor("#FFFFFF"));
                titlePagerIndicator.setSelectedColor(Color.parseColor("#FFFFFF"));
                titlePagerIndicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // Title clicks move the pager; the reverse direction, where swipes update
                        // the strip, comes from the bind call at the end of setupIndicator.
                        viewPager.setCurrentItem(index);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                return titlePagerIndicator;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY uses the fixed width set next instead of the title width, which
                // gives a 3dp by 3dp mark with 3dp rounded corners.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 3.0));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3.0));
                indicator.setColors(Color.parseColor("#ffffff"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Registers pager callbacks so the strip follows page scrolling and selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lifecycle callbacks below only add tracing session calls around the default
        // behaviour.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), RankingListControlFragment.this.isVisible());
        super.onPause();
    }
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.calrovel.live.fragment.RankingListControlFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.calrovel.live.fragment.RankingListControlFragment");
    }
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.calrovel.live.fragment.RankingListControlFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.calrovel.live.fragment.RankingListControlFragment");
    }
}
