/*
 * Shows a ranking screen whose ViewPager holds three RankingDetailsNewFragment pages for the
 * daily, week and month periods, each built from the position string passed through newInstance.
 * onCreate reads that string from the arguments. onCreateView looks up the tab views and then
 * calls setupTabs, which depends on those views being set. Tab clicks move the pager, and
 * pageChangeListener restyles the tab row whenever a page is selected, so the two paths together
 * keep the highlighted tab and the visible page in step. Lifecycle callbacks are wrapped in NBS
 * session calls placed around the super calls.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class RankingListFragment extends BaseFragment {

    /**
     * Argument key shared by newInstance, which writes it, and onCreate, which reads it back.
     */
    private static final String POSITION_KEY = "position";
    TextView tabOne;
    TextView tabTwo;
    TextView tabThree;
    TextView tabFour;
    ImageView bottomLine;
    RelativeLayout rootLayout;
    ViewPager viewPager;
    /**
     * Ranking category string from the arguments, forwarded unchanged to every detail page; it
     * stays null when the fragment was created without arguments.
     */
    private String position;

    /**
     * Factory that stores the category in the arguments Bundle rather than in a field, so onCreate
     * can still read it when the system recreates the fragment from its saved arguments; for
     * example newInstance("recharge") leads every page to be built with "recharge".
     */
    public static RankingListFragment newInstance(String position) {
        RankingListFragment fragment = new RankingListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(POSITION_KEY, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the superclass's create work falls inside the
        // trace, which fragmentOnCreateEnd closes after the arguments are read.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The "recharge" default applies only when arguments exist but lack the key; with no
            // arguments at all, position is left null.
            this.position = bundle.getString(POSITION_KEY, "recharge");
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.RankingListFragment", container);
        // Inflated with attachToParent false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_rank_list, container, false);
        tabOne = (TextView) view.findViewById(R.id.tab_1);
        tabTwo = (TextView) view.findViewById(R.id.tab_2);
        tabThree = (TextView) view.findViewById(R.id.tab_3);
        tabFour = (TextView) view.findViewById(R.id.tab_4);
        bottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
        rootLayout = (RelativeLayout) view.findViewById(R.id.L1);
        viewPager = (ViewPager) view.findViewById(R.id.mAbSlidingTabView);
        // setupTabs runs only after every view field is assigned, since it calls methods on tabOne
        // to tabThree and on viewPager.
        setupTabs();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.RankingListFragment");
        return view;
    }

     /*
     *初始化tab布局
     * */

    private void setupTabs() {
        // Page order in this list fixes the pager index: 0 is daily, 1 is week and 2 is month,
        // matching the indices that onClick and onPageSelected use for the first three tabs.
        ArrayList<Fragment> fragments = new ArrayList<>();
        Fragment fragment_one = RankingDetailsNewFragment.newInstance(position, "daily");
        Fragment fragment_two = RankingDetailsNewFragment.newInstance(position, "week");
        Fragment fragment_three = RankingDetailsNewFragment.newInstance(position, "month");
        fragments.add(fragment_one);
        fragments.add(fragment_two);
        fragments.add(fragment_three);
        tabOne.setText(getString(R.string.str_rank_today));
        tabTwo.setText(getString(R.string.str_rank_week));
        tabThree.setText(getString(R.string.str_rank_monthlyList));
        // Listeners point at this fragment, so taps arrive in onClick below; tabFour gets no text
        // or listener here.
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        // The child fragment manager is used because the pages are nested inside this fragment and
        // follow its lifecycle.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        tabOne.setSelected(true);
        tabTwo.setSelected(false);

        tabThree.setSelected(false);

        /* 监听滑动事件 */
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The listener is registered after setCurrentItem(0), so it is called directly here to
        // apply the first tab's colours and background to the initial page.
        pageChangeListener.onPageSelected(0);
    }

    /**
     * Each branch clears selection with resetTabs, moves the pager and marks the tapped tab; when
     * the index changes, the pager also calls pageChangeListener, which repeats the selection and
     * applies the colours. For example, tapping tab_2 selects index 1, the week page.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // super.onClick runs first so that BaseFragment's handling of the same click is kept.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tab_1:
                resetTabs();
                viewPager.setCurrentItem(0);
                tabOne.setSelected(true);
                break;
            case R.id.tab_2:
                resetTabs();

                viewPager.setCurrentItem(1);
                tabTwo.setSelected(true);

                break;
            case R.id.tab_3:
                resetTabs();

                viewPager.setCurrentItem(2);
                tabThree.setSelected(true);
                break;

            case R.id.tab_4:
                resetTabs();
                viewPager.setCurrentItem(3);
                tabFour.setSelected(true);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 重置tab布局中的文字样式
     **/
    private void resetTabs() {

        // Only the selected state of the first three tabs is cleared here; text colour and
        // background are left for pageChangeListener to set.
        tabOne.setSelected(false);
        tabTwo.setSelected(false);
        tabThree.setSelected(false);

    }


    /**
     * tab页面滑动监听
     **/
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Only the final selection matters to this screen, so scroll progress is ignored.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // The position parameter here is the page index, which shadows the ranking category field
        // of the same name. Each branch for indices 0 to 3 marks one tab selected and gives it
        // white text and the shape_tab_detail_rank drawable, and gives the other three the w999999
        // text colour and a transparent background, so every tab is restyled on each call. Index
        // 1, for example, highlights tabTwo. Any other index leaves the tabs unchanged.
        @Override
        public void onPageSelected(int position) {
            // The enter and exit instrumentation calls bracket the whole body, so any new early
            // return would need to call onPageSelectedExit first.
            NBSActionInstrumentation.onPageSelectedEnter(position, this);

            if (position == 0) {
                tabOne.setSelected(true);

                tabTwo.setSelected(false);

                tabThree.setSelected(false);
                tabFour.setSelected(false);

                // Text colours come from getResources().getColor, while backgrounds come from
                // ContextCompat; both resolve against the fragment's current context.
                tabOne.setTextColor(getResources().getColor(R.color.white));
                tabThree.setTextColor(getResources().getColor(R.color.w999999));
                tabTwo.setTextColor(getResources().getColor(R.color.w999999));
                tabFour.setTextColor(getResources().getColor(R.color.w999999));

                tabOne.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_tab_detail_rank));
                tabTwo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tabThree.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tabFour.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));


            } else if (position == 1) {
                tabOne.setSelected(false);

                tabTwo.setSelected(true);

                tabThree.setSelected(false);
                tabFour.setSelected(false);


                tabThree.setTextColor(getResources().getColor(R.color.w999999));
                tabOne.setTextColor(getResources().getColor(R.color.w999999));
                tabFour.setTextColor(getResources().getColor(R.color.w999999));
                tabTwo.setTextColor(getResources().getColor(R.color.white));

                tabOne.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tabTwo.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_tab_detail_rank));
                tabThree.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tabFour.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));


            } else if (position == 2) {
                tabOne.setSelected(false);

                tabTwo.setSelected(false);

                tabThree.setSelected(true);

                tabFour.setSelected(false);

                tabThree.setTextColor(getResources().getColor(R.color.white));
                tabTwo.setTextColor(getResources().getColor(R.color.w999999));
                tabOne.setTextColor(getResources().getColor(R.color.w999999));
                tabFour.setTextColor(getResources().getColor(R.color.w999999));

                tabOne.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tabTwo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tabThree.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_tab_detail_rank));
                tabFour.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

            } else if (position == 3) {

                tabOne.setSelected(false);

                tabTwo.setSelected(false);

                tabThree.setSelected(false);


                tabFour.setSelected(true);

                tabFour.setTextColor(getResources().getColor(R.color.white));
                tabTwo.setTextColor(getResources().getColor(R.color.w999999));
                tabOne.setTextColor(getResources().getColor(R.color.w999999));
                tabThree.setTextColor(getResources().getColor(R.color.w999999));


                tabOne.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tabTwo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tabThree.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                tabFour.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_tab_detail_rank));


            }
            NBSActionInstrumentation.onPageSelectedExit();
        }

        // Scroll state changes are likewise not needed, so this callback is empty.
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Only defers to BaseFragment; the view fields are not cleared here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The pause call runs before super.onPause and passes whether the fragment is visible at that
     * moment.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this.isVisible());
        super.onPause();
    }

    /**
     * Begin and end calls surround super.onResume, so the superclass's resume work happens between
     * the two NBS calls.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.RankingListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.RankingListFragment");
    }

    /**
     * Start follows the same pattern, with one NBS call before super.onStart and one after it.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.RankingListFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.RankingListFragment");
    }
}
