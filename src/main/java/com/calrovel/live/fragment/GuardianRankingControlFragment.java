/*
 * Hosts three ranking pages in a ViewPager under a row of three tabs, with a back button that
 * closes the host activity. newInstance stores the ranking data string in the arguments, onCreate
 * reads it back, and initPager passes it to three GuardianRankingFragment pages that differ only
 * in their period key. Tab taps and page changes both go through resetTabs and then highlight one
 * tab, so the tabs' selected state and text colour follow the current page index. A
 * MyOnPageChangeListener, given this fragment as its callback, is added to the pager and is also
 * called directly with the index on each tap.
 */
package com.calrovel.live.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.utils.MyOnPageChangeListener;

import java.util.ArrayList;

public class GuardianRankingControlFragment extends BaseFragment implements MyOnPageChangeListener.onPageChangeListener {
    public static int currentTab;

    ImageView backButton;
    TextView titleView;
    RelativeLayout layoutBar;
    //按钮相关
    TextView tab1View, tab2View, tab3View;
    ImageView tabIndicator;
    RelativeLayout tabLayout;
    //滑动相关
    ViewPager viewPager;
    public NBSTraceUnit traceUnit;
    private MyOnPageChangeListener pageChangeListener;
    private TextView nicknameView;
    private ImageView headImageView;
    /**
     * Passed unchanged to each child page; it stays null when the fragment was created without
     * arguments.
     */
    private String rankingData;

    /**
     * Builds the fragment with its data in the arguments bundle, so the data survives the system
     * recreating the fragment.
     */
    public static GuardianRankingControlFragment newInstance(String rankingData) {
        GuardianRankingControlFragment fragment = new GuardianRankingControlFragment();
        Bundle args = new Bundle();
        // Stored with putSerializable but read back with getString in onCreate. A String is
        // Serializable and getString returns the stored object, so the two calls match.
        args.putSerializable("fragmentData", rankingData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Must be read here, before onCreateView, because initPager hands this value to the
            // child pages.
            rankingData = arguments.getString("fragmentData");
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calrovel.live.fragment.GuardianRankingControlFragment", container);
        // The status bar is set up before inflating. From Lollipop the layout extends beneath the
        // bar and the bar is coloured with color_000000; on KitKat only the translucent status
        // flag is set on the window's attributes object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_000000));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = getActivity().getWindow().getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
        }

        View rootView = inflater.inflate(R.layout.fragment_guarding_control, container, false);
        backButton = (ImageView) rootView.findViewById(R.id.btn_back);
        titleView = (TextView) rootView.findViewById(R.id.title);
        layoutBar = (RelativeLayout) rootView.findViewById(R.id.layout_bar);
        tab1View = (TextView) rootView.findViewById(R.id.tab_1);
        tab2View = (TextView) rootView.findViewById(R.id.tab_2);
        tab3View = (TextView) rootView.findViewById(R.id.tab_3);
        tabIndicator = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
        tabLayout = (RelativeLayout) rootView.findViewById(R.id.L1);
        viewPager = (ViewPager) rootView.findViewById(R.id.mAbSlidingTabView);
        nicknameView = (TextView) rootView.findViewById(com.luobo.video.R.id.nickname);
        headImageView = (ImageView) rootView.findViewById(R.id.headImg);
        initPager();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calrovel.live.fragment.GuardianRankingControlFragment");
        return rootView;
    }

    private void initPager() {
        // The order of this list fixes the page indices: 0 daily, 1 week, 2 total. These match
        // tab_1 to tab_3 and the cases in onClick and onPageSelected.
        ArrayList<Fragment> fragments = new ArrayList<>();
        GuardianRankingFragment dailyRanking = GuardianRankingFragment.newInstance(rankingData, "daily");
        GuardianRankingFragment weeklyRanking = GuardianRankingFragment.newInstance(rankingData, "week");
        GuardianRankingFragment monthlyRanking = GuardianRankingFragment.newInstance(rankingData, "total");
        fragments.add(dailyRanking);
        fragments.add(weeklyRanking);
        fragments.add(monthlyRanking);

        tab1View.setText(R.string.str_rank_today);
        tab2View.setText(R.string.str_rank_week);
        tab3View.setText(R.string.str_rank_total);

        tab1View.setOnClickListener(this);
        tab2View.setOnClickListener(this);
        tab3View.setOnClickListener(this);

        backButton.setOnClickListener(this);

        pageChangeListener = new MyOnPageChangeListener("GuardianRankingControlFragment", this);
        pageChangeListener.init(getActivity());

        // The child fragment manager ties the three pages to this fragment's lifecycle rather than
        // to the activity's.
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(
                getChildFragmentManager(), fragments);
        viewPager.setAdapter(myFragmentPagerAdapter);
        viewPager.setCurrentItem(0);

        // The first tab is highlighted by hand, and the listener is registered only afterwards, so
        // setting item 0 above does not reach it.
        pageChangeListener.onPageSelected(0);
        tab1View.setSelected(true);
        tab2View.setSelected(false);
        tab3View.setSelected(false);
        viewPager.addOnPageChangeListener(pageChangeListener);

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
            case R.id.tab_1:
                // Each tab case clears all tabs, passes the index to the page listener, moves the
                // pager to the same index and then highlights the tapped tab. Tab state is
                // therefore set here even if no page-change event follows.
                resetTabs();
                pageChangeListener.onPageSelected(0);
                viewPager.setCurrentItem(0);
                tab1View.setSelected(true);
                tab1View.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2B2B2B));
                break;
            case R.id.tab_2:
                resetTabs();
                pageChangeListener.onPageSelected(1);
                viewPager.setCurrentItem(1);
                tab2View.setSelected(true);
                tab2View.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2B2B2B));
                break;
            case R.id.tab_3:
                resetTabs();
                pageChangeListener.onPageSelected(2);
                viewPager.setCurrentItem(2);
                tab3View.setSelected(true);
                tab3View.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2B2B2B));
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns all three tabs to unselected and gray_text. Callers then highlight one tab, so
     * afterwards at most one tab appears selected.
     */
    private void resetTabs() {
        tab1View.setSelected(false);
        tab2View.setSelected(false);
        tab3View.setSelected(false);

        tab1View.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
        tab2View.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
        tab3View.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
    }

    @Override
    public void onPageSelected(int position) {
        resetTabs();
        if (position == 0) {
            tab1View.setSelected(true);
            tab1View.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2B2B2B));
        } else if (position == 1) {
            tab2View.setSelected(true);
            tab2View.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2B2B2B));
        } else if (position == 2) {
            tab3View.setSelected(true);
            tab3View.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2B2B2B));
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.GuardianRankingControlFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calrovel.live.fragment.GuardianRankingControlFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.GuardianRankingControlFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.calrovel.live.fragment.GuardianRankingControlFragment");
    }
}
