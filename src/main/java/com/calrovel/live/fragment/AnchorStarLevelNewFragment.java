/*
 * Shows the anchor's star rating from last month, this month's effective live days, income and VIP
 * count, and a list of star-level rules. onCreateView styles the status bar, binds the views,
 * builds the list through initRecyclerView and then requests the data. The response JSON is posted
 * to fragmentHandler as message 261. doHandler parses it into the two month beans, refills the
 * shared starConfigs list in place and calls updateViews. onDestroyView empties and nulls that
 * list, and the lifecycle overrides wrap their super calls in NBS tracing calls.
 */
package com.calrovel.live.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.AnchorStarLevelAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.AnchorStarLevelModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class AnchorStarLevelNewFragment extends BaseFragment {
    ImageView backImage;
    RelativeLayout titleBar;
    ImageView starImage;
    TextView validDaysText;
    TextView monthIncomeText;
    TextView vipNumText;
    XRecyclerView recyclerView;
    public NBSTraceUnit traceUnit;
    /**
     * Last month's data supplies only the star value for the icon.
     */
    private AnchorStarLevelModel.LastMonthDataBean lastMonthData;
    /**
     * This month's data supplies the days, income and VIP count shown in the three texts.
     */
    private AnchorStarLevelModel.ThisMonthDataBean thisMonthData;
    /**
     * This is the same list instance handed to starLevelAdapter, so the adapter sees changes made
     * to it only through clear/addAll followed by a notify. Replacing the reference would break
     * that link.
     */
    private List<AnchorStarLevelModel.AnchorStarConfigBean> starConfigs;
    private AnchorStarLevelAdapter starLevelAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calrovel.live.fragment.AnchorStarLevelNewFragment", container);
        // On Lollipop and later, content is laid out under a status bar tinted app_bg. On KitKat,
        // the translucent-status flag is ORed into the window attributes instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.app_bg));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = getActivity().getWindow().getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
        }
        View view = inflater.inflate(R.layout.fragment_new_anchor_star_level, container, false);
        backImage = (ImageView) view.findViewById(R.id.btn_back);
        titleBar = (RelativeLayout) view.findViewById(R.id.layout_bar);
        // This id is taken from com.luobo.video.R, not com.calrovel.live.R, so it must exist in that
        // package's resources.
        starImage = (ImageView) view.findViewById(com.luobo.video.R.id.iv_anchor_star);
        validDaysText = (TextView) view.findViewById(R.id.tv_valid_live_day);
        monthIncomeText = (TextView) view.findViewById(R.id.tv_month_income);
        vipNumText = (TextView) view.findViewById(R.id.tv_vip_num);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        // initRecyclerView must run before loadStarLevelInfo. It creates starConfigs and the
        // adapter, and doHandler relies on both when the response arrives.
        initRecyclerView();
        loadStarLevelInfo();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calrovel.live.fragment.AnchorStarLevelNewFragment");
        return view;
    }

    private void initRecyclerView() {
        starConfigs = new ArrayList<>();
        // The fragment itself is the listener, so back presses go to the onClick override below.
        backImage.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh and load-more are both turned off, so the list holds only what one
        // response supplies.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        // The adapter receives starConfigs by reference, which is how doHandler's later refill
        // reaches it.
        starLevelAdapter = new AnchorStarLevelAdapter(getContext(), R.layout.anchor_star_level_item,starConfigs);
        recyclerView.setAdapter(starLevelAdapter);
    }

    private void loadStarLevelInfo() {
        HttpAction.getInstance().requestAnchorStarLevel(AppConfig.ANCHOR_STAR_LEVEL_URL,
                UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onResponse(String json) {
                        super.onResponse(json);
                        // Nothing is posted for a null body, or when fragmentHandler is missing,
                        // so doHandler always receives a non-null string.
                        if (json != null && fragmentHandler != null) {
                            fragmentHandler.obtainMessage(261, json).sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                CommonParseModel<AnchorStarLevelModel> commonParseModel = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<AnchorStarLevelModel>>() {
                }.getType());
                // Success here is judged by HttpFunction.isSuccess on the response code. A null
                // parse result or a failing code leaves every view unchanged.
                if (null != commonParseModel && HttpFunction.isSuccess(commonParseModel.code)) {
                    lastMonthData = commonParseModel.data.getLastMonthData();
                    thisMonthData = commonParseModel.data.getThisMonthData();
                    // starConfigs is null once onDestroyView has run. This check stops a late
                    // response from refilling a list that the destroyed view no longer shows.
                    if (starConfigs != null) {
                        starConfigs.clear();
                        // The list is cleared before the add, so a repeated response replaces the
                        // rows rather than appending duplicates.
                        starConfigs.addAll(commonParseModel.data.getAnchorStarConfig());
                    }
                    updateViews();
                }
                break;
        }
    }

    private void updateViews() {
        // Each block runs only when its bean is present. A response missing one month's data
        // leaves that part of the screen as it was.
        if (lastMonthData != null) {
            setStarIcon(lastMonthData.getStar());
        }
        if (thisMonthData != null) {
            // Days get the suffix 天 and the VIP count gets 个. Income goes through
            // Utility.formatPoints before being shown.
            validDaysText.setText(thisMonthData.getEffective_days() + "天");
            monthIncomeText.setText(Utility.formatPoints(thisMonthData.getAll_points()));
            vipNumText.setText(thisMonthData.getVip_num() + "个");
        }
        // The adapter is notified after the list has been refilled in doHandler, so the rows are
        // redrawn from the new contents.
        if (starConfigs != null && starLevelAdapter != null) {
            starLevelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Star strings "0" through "6" each select their own background drawable. Any other string,
     * for example "7" or "", falls back to the star-0 image.
     */
    private void setStarIcon(String star) {
        switch (star) {
            case "0":
                starImage.setBackgroundResource(R.drawable.grade_img_anchor_star_0);
                break;
            case "1":
                starImage.setBackgroundResource(R.drawable.grade_img_anchor_star_1);
                break;
            case "2":
                starImage.setBackgroundResource(R.drawable.grade_img_anchor_star_2);
                break;
            case "3":
                starImage.setBackgroundResource(R.drawable.grade_img_anchor_star_3);
                break;
            case "4":
                starImage.setBackgroundResource(R.drawable.grade_img_anchor_star_4);
                break;
            case "5":
                starImage.setBackgroundResource(R.drawable.grade_img_anchor_star_5);
                break;
            case "6":
                starImage.setBackgroundResource(R.drawable.grade_img_anchor_star_6);
                break;
            default:
                starImage.setBackgroundResource(R.drawable.grade_img_anchor_star_0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        int i = v.getId();
        // Only the back button is handled here. super.onClick runs first for every click.
        if (i == R.id.btn_back) {
            getActivity().finish();

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is emptied and then dropped. Afterwards, both doHandler and updateViews skip
        // their list work.
        if(starConfigs != null){
            starConfigs.clear();
            starConfigs = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and is closed right after it.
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
                "com.calrovel.live.fragment.AnchorStarLevelNewFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calrovel.live.fragment.AnchorStarLevelNewFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.AnchorStarLevelNewFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.AnchorStarLevelNewFragment");
    }
}
