/*
 * Presents a bottom sheet with two tabs, today and yesterday, each holding an
 * EightRankHoursFragment, plus a panel for the host's own rank. onCreateDialog builds the
 * bottom-anchored window. onCreateView inflates the content, builds the pager and its
 * MagicIndicator tabs and hooks up the help icon. Callers set the date with setDate before the
 * view is created, because the pages read it only once. showSelfRank needs the widgets that
 * onCreateView assigns.
 */
package com.calrovel.live.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.adapter.MyFragmentPagerAdapter;
import com.calrovel.live.model.EightRankModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 底部Dialog，显示今日和昨日的榜单
 */

public class EightRankDayFragmentDialog extends DialogFragment implements View.OnClickListener {
    // 当前类型
    private static final String KEY_TYPE = "type";

    MagicIndicator magicIndicator;
    ImageView helpIcon;
    ViewPager dayPager;

    ImageView rankHostIcon;
    TextView rankHostText;
    FrameLayout rankHostLayout;
    ImageView hostAvatar;
    TextView hostName;
    TextView hostWealth;
    TextView hostRankDate;

    private String type;
    private final String[] dayTitles = {"今日", "昨日"};
    /**
     * Host context saved in onAttach; setupIndicator hands it to CommonNavigator.
     */
    private Context context;
    private int currentPage = 0;
    /**
     * Passed to both page fragments when setupPager runs; a later setDate does not reach pages
     * that already exist.
     */
    private String date;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            type = args.getString(KEY_TYPE);
        }
    }

    /**
     * 初始化Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rankings_eight_hours, null);

        //设置总布局的弹出效果
        Dialog bottomDialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        bottomDialog.setContentView(view);
        Window window = bottomDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Anchored at the bottom, full width and 400dp tall, converted to pixels through
        // ScreenUtils.
        params.gravity = Gravity.BOTTOM;//设置弹出位置
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;//设置横向全屏

        params.height = ScreenUtils.dp2px(getActivity(), 400);

        window.setAttributes(params);
        // show() is called before the dialog is returned, and setCancelable(true) lets the user
        // cancel it.
        bottomDialog.show();
        setCancelable(true);
        return bottomDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A second inflation of the same layout. Every widget field below refers to this view, not
        // to the one set as dialog content in onCreateDialog.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rankings_eight_hours, null);

        magicIndicator = view.findViewById(R.id.tabDate);
        helpIcon = view.findViewById(R.id.ivranks8help);
        dayPager = view.findViewById(R.id.vpDayPage);

        rankHostIcon = view.findViewById(R.id.ivRankHost);
        rankHostText = view.findViewById(R.id.tvRankHost);
        rankHostLayout = view.findViewById(R.id.flRankHost);
        hostAvatar = view.findViewById(R.id.ivAvatarHost);
        hostName = view.findViewById(R.id.tvNameHost);
        hostWealth = view.findViewById(R.id.tvWealthHost);
        hostRankDate = view.findViewById(R.id.tvRankDateHost);

        // setupPager needs dayPager and magicIndicator assigned above, and bindListeners needs
        // helpIcon.
        setupPager();
        bindListeners();
        return view;
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        helpIcon.setOnClickListener(this);
    }

    /**
     * 配置ViewPage和MagicIndicator
     */
    private void setupPager() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // Both pages get the same date value; only the first argument tells them apart.
        Fragment today = EightRankHoursFragment.newInstance("today", date);
        Fragment yesterday = EightRankHoursFragment.newInstance("yesterday", date);
        fragmentList.add(today);
        fragmentList.add(yesterday);
        // The indicator shows exactly the two dayTitles entries, matching the two fragments, so a
        // tab index maps straight to a page index.
        setupIndicator();
        MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        dayPager.setAdapter(fragmentPagerAdapter);
        // Opens on today's page, index 0.
        dayPager.setCurrentItem(0);
    }

    /**
     * 配置MagicIndicator
     */
    private void setupIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setScrollPivotX(0.8f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return dayTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(dayTitles[index]);
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(Color.parseColor("#FFD2D2"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FFFFFF"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab moves the pager; the bind call below handles the other
                        // direction, swipes moving the tab.
                        dayPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(UIUtil.dip2px(context, 3));
                indicator.setColors(Color.parseColor("#ffffff"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // ViewPagerHelper.bind forwards the pager's scroll and selection events to the indicator,
        // so the line follows the current page.
        ViewPagerHelper.bind(magicIndicator, dayPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The target activity receives this string under the FRAGMENTNAME extra.
            case R.id.ivranks8help:
                Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                intent.putExtra("FRAGMENTNAME", "EightRankExplainFragment");
                startActivity(intent);
                break;
        }
    }

    /**
     * 显示主播自己的排行信息
     *
     * @param model 收到的当前主播自己的榜单数据
     */
    public void showSelfRank(EightRankModel.AnchorSelfBean model) {
        // rank is a string. Null or empty shows the not-ranked text, and "1" to "3" show medal
        // images. Anything else is printed as-is, so "7" shows 7 with the icon hidden.
        String rank = model.getRank();

        // 显示前三和无名次的特殊处理
        if (TextUtils.isEmpty(rank)) {
            rankHostIcon.setVisibility(View.GONE);
            rankHostText.setVisibility(View.VISIBLE);
            rankHostText.setText("未上榜");
        } else if ("1".equals(rank)) {
            rankHostIcon.setVisibility(View.VISIBLE);
            rankHostText.setVisibility(View.GONE);
            rankHostIcon.setBackgroundResource(R.drawable.eight_rank_one);
        } else if ("2".equals(rank)) {
            rankHostIcon.setVisibility(View.VISIBLE);
            rankHostText.setVisibility(View.GONE);
            rankHostIcon.setBackgroundResource(R.drawable.eight_rank_two);
        } else if ("3".equals(rank)) {
            rankHostIcon.setVisibility(View.VISIBLE);
            rankHostText.setVisibility(View.GONE);
            rankHostIcon.setBackgroundResource(R.drawable.eight_rank_three);
        } else {
            rankHostIcon.setVisibility(View.GONE);
            rankHostText.setVisibility(View.VISIBLE);
            rankHostText.setText(rank);
        }

        GlideHelper.loadAvatar(hostAvatar, model.getAvatar());
        hostName.setText(model.getNickname());
        // Units are appended to the raw values, so points 120 and time_span 45 show as 120星光 and
        // 45分钟.
        hostWealth.setText(model.getPoints() + "星光");
        hostRankDate.setText(model.getTime_span() + "分钟");
    }

    public void setDate(String date) {
        this.date = date;
    }

    //切换到今日榜
    public void selectToday() {
        // dayPager is null until onCreateView runs, so calling this earlier does nothing.
        if (dayPager != null) {
            dayPager.setCurrentItem(0);
        }
    }
}
