/*
 * Shows ranking details in three pages, one for each hour slot of the day (0–8, 8–16 and 16–24),
 * with a tab strip bound to a ViewPager. newInstance stores position and hostId in the arguments,
 * and onCreate reads them back. onCreateView inflates the layout, finds the indicator and pager,
 * then calls initPages. initPages picks the start page, builds one EightRnakHoursDetailsFragment
 * per slot, wires the indicator and attaches the adapter. When position is not "today", and
 * whenever notifyParentAnchor is called, the fragment calls into its parent
 * EightRankDayFragmentDialog.
 */
package com.calrovel.live.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.model.EightRankModel;
import com.calrovel.live.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public  class EightRankHoursFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private final static String KEY_POSITION = "position";
    private final static String KEY_HOSTID = "hostid";

    public NBSTraceUnit traceUnit;

    private String position;
    private String hostId;

    /**
     * Tab labels: getCount returns their number, and index i also names detail page i, so this
     * array must stay in step with the three fragments built in initPages.
     */
    private String[] titles = new String[]{" 0- 8点"," 8-16点","16-24点"};
    private MagicIndicator indicator;
    private ViewPager viewPager;
    /**
     * Page shown first; initPages sets it before calling setCurrentItem.
     */
    private int  currentIndex = 0;

    /**
     * Values go through the arguments Bundle instead of fields, so the fragment framework restores
     * them when it recreates the fragment.
     */
    public static EightRankHoursFragment newInstance(String position, String hostId) {
        EightRankHoursFragment fragment = new EightRankHoursFragment();
        Bundle args = new Bundle();
        args.putString(KEY_POSITION, position);
        args.putString(KEY_HOSTID, hostId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments, position and hostId stay null; initPages then takes its non-"today"
     * branch, because "today".equals(null) is false.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if(b != null){
            position = b.getString(KEY_POSITION);
            hostId = b.getString(KEY_HOSTID);
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calrovel.live.fragment.EightRankHoursFragment", container);

        View view  = inflater.inflate(R.layout.fragment_rank_eight_hours, container, false);

        indicator = (MagicIndicator) view.findViewById(R.id.tabDate);
        viewPager = (ViewPager) view.findViewById(R.id.vpHoursPage);

        // Must run after both findViewById calls, because initIndicator and the adapter set-up use
        // indicator and viewPager.
        initPages();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calrovel.live.fragment.EightRankHoursFragment");
        return view;
    }

    /**
     * Selects the page for the current time slot (today only) and sets up the pager.
     */
    private void initPages(){
        // HOUR_OF_DAY runs from 0 to 23, so for "today" exactly one branch matches. For example,
        // at 13:40 the hour is 13, which falls in 8..15, so currentIndex becomes 1 and the "8-16"
        // page opens.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if("today".equals(position)){
            if(hour>=0 && hour<8){
               currentIndex = 0;
            }else if(hour>=8 && hour <16){
               currentIndex = 1;
            }else if(hour>=16 && hour <24){
               currentIndex = 2;
            }
        }else{
            // Any other position, including null, asks the parent dialog to select today and opens
            // on the first slot.
            notifyParentDialog();
            currentIndex = 0;
        }

        // The second argument "0", "1" or "2" is the slot index, in the same order as titles.
        ArrayList<Fragment> fragmentsList = new ArrayList<>();
        EightRnakHoursDetailsFragment fragment1 = EightRnakHoursDetailsFragment.newInstance(position,"0",hostId);
        EightRnakHoursDetailsFragment fragment2 = EightRnakHoursDetailsFragment.newInstance(position,"1", hostId);
        EightRnakHoursDetailsFragment fragment3 = EightRnakHoursDetailsFragment.newInstance(position,"2", hostId);
        fragmentsList.add(fragment1);
        fragmentsList.add(fragment2);
        fragmentsList.add(fragment3);

        initIndicator();

        // The child fragment manager nests the detail fragments inside this fragment.
        // setCurrentItem runs last, after the indicator is bound, so the indicator follows the
        // chosen start page.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Does nothing when this fragment is not nested in a parent.
     */
    private  void  notifyParentDialog(){
        if(getParentFragment()!=null){
            ((EightRankDayFragmentDialog)((EightRankDayFragmentDialog)getParentFragment())).selectToday();
        }
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.8f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                clipPagerTitleView.setText(titles[index]);
                clipPagerTitleView.setTextSize(ScreenUtils.sp2px(context,13.0f));
                clipPagerTitleView.setPadding(50, 0, 50, 0);
                clipPagerTitleView.setTextColor(Color.parseColor("#FD4F6F"));
                clipPagerTitleView.setClipColor(Color.WHITE);
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        viewPager.setCurrentItem(index);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                return clipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Gives a pill-shaped indicator. If dp2px(33) gives 66 px and the 1 dp line is 2
                // px, the bar is 66 - 4 = 62 px tall with a 31 px corner radius, offset 2 px from
                // the bottom.
                float radius = ScreenUtils.dp2px(context,33);
                float lineHeight = UIUtil.dip2px(context, 1.0D);
                indicator.setLineHeight(radius - 2 * lineHeight);
                indicator.setRoundRadius((radius - 2 * lineHeight) / 2f);
                indicator.setYOffset(lineHeight);
                indicator.setColors(Color.parseColor("#FF3065"));
                return indicator;
            }
        });

        // bind keeps the tab strip and the pager in step during both scrolling and selection.
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.EightRankHoursFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.EightRankHoursFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.EightRankHoursFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calrovel.live.fragment.EightRankHoursFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    /**
     * Passes the bean to the parent's showSelfRank; without a parent fragment the call does
     * nothing.
     */
    public  void notifyParentAnchor(EightRankModel.AnchorSelfBean bean){
        if(getParentFragment()!=null){
            ((EightRankDayFragmentDialog)((EightRankDayFragmentDialog)getParentFragment())).showSelfRank(bean);
        }
    }
}
