/*
 * Shows the family's star level: last month's level as a badge, this month's figures, and the
 * requirements for up to four levels in fixed rows. onCreateView binds the views, creates the
 * empty levelConfigs list and the back-button listener, then requests the data. The JSON reply
 * comes back through fragmentHandler as message 261, and doHandler parses it into lastMonthData,
 * thisMonthData and levelConfigs before calling updateViews to fill the text views. The back
 * button finishes the host activity.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.FamilyStarLevelModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilyStarLevelFragment extends BaseFragment {

    public NBSTraceUnit _nbs_trace;

    ImageView starImage;
    /**
     * The unnumbered row shows this month's own figures; rows 1 to 4 show levelConfigs entries 0
     * to 3.
     */
    TextView validLiveDay;
    TextView monthIncome;
    TextView vipNum;
    TextView validLiveDay1;
    TextView monthIncome1;
    TextView vipNum1;
    TextView validLiveDay2;
    TextView monthIncome2;
    TextView vipNum2;
    TextView validLiveDay3;
    TextView monthIncome3;
    TextView vipNum3;
    TextView validLiveDay4;
    TextView monthIncome4;
    TextView vipNum4;
    ImageView backButton;
    LinearLayout titleBar;

    /**
     * Replaced on each successful reply; only its level is read, to pick the star badge.
     */
    private FamilyStarLevelModel.LastMonthDataBean lastMonthData;
    private FamilyStarLevelModel.ThisMonthDataBean thisMonthData;
    /**
     * Created in initConfigList and nulled in onDestroyView; a reply that arrives after that
     * leaves the config rows unchanged.
     */
    private List<FamilyStarLevelModel.FamilyLevelConfigBean> levelConfigs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.calrovel.live.fragment.FamilyStarLevelFragment", container);
        View view = inflater.inflate(R.layout.fragment_family_star_level, container, false);
        backButton = (ImageView) view.findViewById(R.id.btn_back);
        titleBar = (LinearLayout) view.findViewById(R.id.layout_bar);
        starImage = (ImageView) view.findViewById(R.id.iv_family_star);
        validLiveDay = (TextView) view.findViewById(R.id.tv_valid_live_day);
        monthIncome = (TextView) view.findViewById(R.id.tv_month_income);
        vipNum = (TextView) view.findViewById(R.id.tv_vip_num);
        validLiveDay1 = (TextView) view.findViewById(R.id.tv_valid_live_day1);
        monthIncome1 = (TextView) view.findViewById(R.id.tv_month_income1);
        vipNum1 = (TextView) view.findViewById(R.id.tv_vip_num1);
        validLiveDay2 = (TextView) view.findViewById(R.id.tv_valid_live_day2);
        monthIncome2 = (TextView) view.findViewById(R.id.tv_month_income2);
        vipNum2 = (TextView) view.findViewById(R.id.tv_vip_num2);
        validLiveDay3 = (TextView) view.findViewById(R.id.tv_valid_live_day3);
        monthIncome3 = (TextView) view.findViewById(R.id.tv_month_income3);
        vipNum3 = (TextView) view.findViewById(R.id.tv_vip_num3);
        validLiveDay4 = (TextView) view.findViewById(R.id.tv_valid_live_day4);
        monthIncome4 = (TextView) view.findViewById(R.id.tv_month_income4);
        vipNum4 = (TextView) view.findViewById(R.id.tv_vip_num4);
        // initConfigList must run before requestStarLevel so that levelConfigs exists when the
        // reply is handled.
        initConfigList();
        requestStarLevel();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.calrovel.live.fragment.FamilyStarLevelFragment");
        return view;
    }

    /**
     * Also wires the back button; the list starts empty.
     */
    private void initConfigList() {
        levelConfigs = new ArrayList<>();
        backButton.setOnClickListener(this);

    }

    /**
     * Fetches the star-level data for the signed-in user with the session token; a non-null result
     * is forwarded as message 261 while fragmentHandler exists.
     */
    private void requestStarLevel() {
        HttpAction.getInstance().getFamilyStarLevel(AppConfig.FAMILY_STAR_LEVEL_URL, UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (result != null && fragmentHandler != null) {
                            fragmentHandler.obtainMessage(261, result).sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                CommonParseModel<FamilyStarLevelModel> result = JsonUtil.getInstance().fromJson(msg.obj.toString(),
                        new TypeToken<CommonParseModel<FamilyStarLevelModel>>() {
                        }.getType());
                // A failed or unparsable reply leaves the earlier fields and views as they were.
                if (result != null && HttpFunction.isSuccess(result.code)) {
                    lastMonthData = result.data.getLastMonthData();
                    thisMonthData = result.data.getThisMonthData();
                    // When levelConfigs is null after onDestroyView, updateViews still fills the
                    // badge and this month's figures.
                    if (levelConfigs != null) {
                        levelConfigs.clear();
                        // Refilled in place, so a shorter list leaves the extra rows with their
                        // old text; for example, 2 configs after a reply with 4 update rows 1 and
                        // 2, while rows 3 and 4 keep the earlier values.
                        levelConfigs.addAll(result.data.getFamilyLevelConfig());
                    }
                    updateViews();
                }

                break;
        }
    }

    /**
     * Each section is guarded separately, so a reply missing one part still fills the others.
     * Counts get a fixed counter suffix, and point totals go through Utility.formatPoints.
     */
    private void updateViews() {
        if (lastMonthData != null) {
            setStarImage(lastMonthData.getLevel());
        }
        if (thisMonthData != null) {
            validLiveDay.setText(thisMonthData.getEffective_anchors()+"个");
            monthIncome.setText(Utility.formatPoints(thisMonthData.getAll_points()));
            vipNum.setText(thisMonthData.getVip_num()+"个");
        }
        if (levelConfigs!=null){
            // Example: 3 configs fill rows 1 to 3 from indexes 0 to 2, and row 4 is not touched.
            if (levelConfigs.size()>=1) {
                validLiveDay1.setText(levelConfigs.get(0).getAnchor_num()+"个");
                monthIncome1.setText(Utility.formatPoints(levelConfigs.get(0).getAll_points()));
                vipNum1.setText(levelConfigs.get(0).getVip_num()+"个");
            }
            if (levelConfigs.size()>=2) {
                validLiveDay2.setText(levelConfigs.get(1).getAnchor_num()+"个");
                monthIncome2.setText(Utility.formatPoints(levelConfigs.get(1).getAll_points()));
                vipNum2.setText(levelConfigs.get(1).getVip_num()+"个");
            }
            if (levelConfigs.size()>=3) {
                validLiveDay3.setText(levelConfigs.get(2).getAnchor_num()+"个");
                monthIncome3.setText(Utility.formatPoints(levelConfigs.get(2).getAll_points()));
                vipNum3.setText(levelConfigs.get(2).getVip_num()+"个");
            }
            if (levelConfigs.size()>=4) {
                validLiveDay4.setText(levelConfigs.get(3).getAnchor_num()+"个");
                monthIncome4.setText(Utility.formatPoints(levelConfigs.get(3).getAll_points()));
                vipNum4.setText(levelConfigs.get(3).getVip_num()+"个");
            }
        }

    }

    /**
     * "0" and any unrecognised string both show the level 0 badge; "1" to "4" map to the level_4
     * to level_7 drawables, so "2" shows grade_img_union_level_5. A null level throws in the
     * switch.
     */
    private void setStarImage(String levels) {
        switch (levels) {
            case "0":
                starImage.setBackgroundResource(R.drawable.grade_img_union_level_0);
                break;
            case "1":
                starImage.setBackgroundResource(R.drawable.grade_img_union_level_4);
                break;
            case "2":
                starImage.setBackgroundResource(R.drawable.grade_img_union_level_5);
                break;
            case "3":
                starImage.setBackgroundResource(R.drawable.grade_img_union_level_6);
                break;
            case "4":
                starImage.setBackgroundResource(R.drawable.grade_img_union_level_7);
                break;
            default:
                starImage.setBackgroundResource(R.drawable.grade_img_union_level_0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            // Back closes the whole host activity, not just this fragment.
            case R.id.btn_back:
                getActivity().finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Drops the config list, so later replies skip the config rows.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (levelConfigs != null) {
            levelConfigs.clear();
            levelConfigs = null;
        }
    }

    /**
     * Like the other lifecycle overrides, this wraps the super call in tracing-session hooks
     * without changing behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.calrovel.live.fragment.FamilyStarLevelFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.calrovel.live.fragment.FamilyStarLevelFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.calrovel.live.fragment.FamilyStarLevelFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.calrovel.live.fragment.FamilyStarLevelFragment");
    }
}
