/*
 * Shows a VIP purchase page made of two panels, a permanent VIP panel and a 31-day crown panel,
 * and opens a web page for buying. newInstance stores the position and agent id as arguments, and
 * onCreate reads them back into fields. doHandler takes a NobModel from message 261, keeps its VIP
 * level, recharge amount and item list, and rewrites the shared buy URL and the user's VIP level.
 * Either buy button then sends that URL, the agent id and the position to WebActivity.
 * updateVipViews picks a panel by selectedIndex and fills it from the same stored fields.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.NobModel;
import com.calrovel.live.model.WebTransportModel;
import com.galmeto.base.helper.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买的vip fragment
 */
public class BuyVipNewFragment extends BaseFragment {
    private static final String POSITION_KEY = "position";
    private static final String AGENT_ID_KEY = "agentid";
    /**
     * Defaults to 0 when no arguments are set, and is sent to the web page as the vipLevel string.
     */
    private int position = 0;
    private String agentId;
    TextView nobilityStateText1;
    LinearLayout nobilityStateLayout1;
    TextView crownStateText;
    LinearLayout crownStateLayout;
    TextView expireTimeText;
    TextView gradingSumText;
    Button buyButton1;
    RelativeLayout crownLayout;
    TextView currentPriceText;
    TextView nobilityStateText;
    LinearLayout nobilityStateLayout;
    Button buyButton;
    RelativeLayout vipLayout;
    public NBSTraceUnit traceUnit;
    private TextView vipInfoText;

    /**
     * Starts empty and is cleared and refilled in place by doHandler, so the same list instance is
     * kept.
     */
    private List<NobModel.ItemsBean> itemsList = new ArrayList<>();
    private NobModel.ViplevelBean vipLevelBean;
    /**
     * Starts as "0" so that Double.valueOf in updateVipViews can parse it before any data arrives.
     */
    private String currentRecharge = "0";
    private int selectedIndex;

    public static BuyVipNewFragment newInstance(int index, String agentId) {
        BuyVipNewFragment fragment = new BuyVipNewFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION_KEY, index);
        args.putString(AGENT_ID_KEY, agentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, position stays 0 and agentId stays null.
        if (args != null) {
            position = args.getInt(POSITION_KEY);
            agentId = args.getString(AGENT_ID_KEY);
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.BuyVipNewFragment",
                container);
        // The views must be bound before setClickListeners, because that method uses buyButton and
        // buyButton1.
        View view = inflater.inflate(R.layout.fragment_buy_vip_info_new, container, false);
        initViews(view);
        setClickListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.BuyVipNewFragment");
        return view;
    }

    private void initViews(View view) {
        nobilityStateText1 = view.findViewById(R.id.tv_nobility_state1);
        nobilityStateLayout1 = view.findViewById(R.id.ll_state1);
        crownStateText = view.findViewById(R.id.tv_crown_state);
        crownStateLayout = view.findViewById(R.id.ll_crown_state);
        expireTimeText = view.findViewById(R.id.tv_nobility_exrire_time1);
        gradingSumText = view.findViewById(R.id.tv_grading_sum);
        buyButton1 = view.findViewById(R.id.btnBuyNob1);
        crownLayout = view.findViewById(R.id.rl_nobility_crown);

        currentPriceText = view.findViewById(R.id.tv_current_price);
        nobilityStateText = view.findViewById(R.id.tv_nobility_state);
        nobilityStateLayout = view.findViewById(R.id.ll_state);
        buyButton = view.findViewById(R.id.btnBuyNob);
        vipLayout = view.findViewById(R.id.rl_nobility_v);
        vipInfoText = view.findViewById(R.id.tv_vip_info);
    }

    private void setClickListeners() {
        buyButton.setOnClickListener(this);
        buyButton1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The base class handles the click first; after that, only the two buy buttons are matched
        // here.
        super.onClick(v);
        WebTransportModel model;

        switch (v.getId()) {
            // Both cases build the same model, so either button opens the same page with the same
            // data.
            case R.id.btnBuyNob1:
                // 打开购买VIP网页
                model = new WebTransportModel();
                model.url = AppConfig.buyVipUrl;
                model.title = "购买VIP";
                model.agentId = agentId;
                model.vipLevel = String.valueOf(position);
                // If buyVipUrl is still empty, for example before doHandler has set it, no
                // activity is started.
                if (!model.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("msgBanner", model);
                    intent.putExtras(b);
                    // The result comes back under request code 2.
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.btnBuyNob:
                // 打开购买VIP网页
                model = new WebTransportModel();
                model.url = AppConfig.buyVipUrl;
                model.title = "购买VIP";
                model.agentId = agentId;
                model.vipLevel = String.valueOf(position);
                if (!model.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("msgBanner", model);
                    intent.putExtras(b);
                    startActivityForResult(intent, 2);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        // Only messages whose what is 261 are handled here; any other message is left to the base
        // class.
        if (msg.what == 261) {
            NobModel nobModel = (NobModel) msg.obj;
            vipLevelBean = nobModel.getViplevel();
            // A null amount leaves the previous value in place, which is "0" if none has arrived
            // yet.
            if (nobModel.getNowmoeny() != null) {
                currentRecharge = nobModel.getNowmoeny();
            }
            if (itemsList != null) {
                itemsList.clear();
                itemsList.addAll(nobModel.getItems());
            }
            // The shared buy URL is the web base URL followed by the level's URL, so buy clicks
            // after this message open the page for this level.
            AppConfig.buyVipUrl = AppConfig.webBaseUrl + vipLevelBean.getUrl();
            // Copies the server's VIP level into the global user info, so other code reading it
            // sees the updated level.
            UserInfoManager.INSTANCE.getUserInfo().setVip_level(vipLevelBean.getVip_level());
        }
    }

    private void updateVipViews() {
        if (itemsList == null || itemsList.get(selectedIndex) == null) {
            return;
        }

        if (itemsList == null || itemsList.get(selectedIndex) == null) {
            return;
        }

        // Index 0 shows the permanent VIP panel; any higher index shows the crown panel. A
        // negative index would already have failed at get above, so in this branch selectedIndex
        // is 0, and get(0) below reads the selected item.
        if (selectedIndex < 1) {
            vipLayout.setVisibility(View.VISIBLE);
            crownLayout.setVisibility(View.GONE);

            if (vipLevelBean == null || itemsList == null) {
                return;
            }

            // The user owns this item when their VIP level string equals the item's id; in that
            // case the button is shown as opened and made unclickable.
            if (vipLevelBean.getVip_level().equals(itemsList.get(selectedIndex).getId())) {
                currentPriceText.setText("开通金额: " + itemsList.get(0).getBase_recharge() + "元/永久");
                nobilityStateText.setText("已获得");
                buyButton.setText("已开通");
                buyButton.setClickable(false);
                buyButton.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
            } else {
                currentPriceText.setText("开通金额: " + itemsList.get(0).getBase_recharge() + "元/永久");
                nobilityStateText.setText("永久获得");
                buyButton.setText("未开通");
                buyButton.setClickable(true);
                buyButton.setBackgroundResource(R.drawable.btn_corn_follow);
            }
        } else {
            // For crown items the price is per 31 days, and the panel also shows the hold time and
            // the progress toward keeping the level.
            crownLayout.setVisibility(View.VISIBLE);
            vipLayout.setVisibility(View.GONE);

            if (vipLevelBean == null || itemsList == null) {
                return;
            }

            if (vipLevelBean.getVip_level().equals(itemsList.get(selectedIndex).getId())) {
                nobilityStateText1.setText("开通金额: " + itemsList.get(selectedIndex).getBase_recharge() + "元/31天");
                crownStateText.setText("已开通");
                expireTimeText.setText("保级时间:" + vipLevelBean.getExpire_time());
                buyButton1.setClickable(true);
                buyButton1.setBackgroundResource(R.drawable.btn_click_nobility_bg_no);
                // The amounts are compared as doubles and the test is strict. With currentRecharge
                // "120" and more_recharge "100" the text reads success; with "100" and "100" it
                // reads "100/100元".
                if (Double.valueOf(currentRecharge) > Double.valueOf(itemsList.get(selectedIndex).getMore_recharge())) {
                    gradingSumText.setText("保级进度:保级成功");
                } else {
                    gradingSumText.setText("保级进度:" + currentRecharge + "/" + itemsList.get(selectedIndex).getMore_recharge() + "元");
                }
            } else {
                nobilityStateText1.setText("开通金额: " + itemsList.get(selectedIndex).getBase_recharge() + "元/31天");
                crownStateText.setText("未开通");
                expireTimeText.setText("保级时间:" + vipLevelBean.getExpire_time());
                buyButton1.setClickable(false);
                buyButton1.setBackgroundResource(R.drawable.btn_corn_follow);
            }
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.BuyVipNewFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.BuyVipNewFragment");
    }

    @Override
    public void onPause() {
        // The NBS session pause is recorded before super.onPause, and it passes whether the
        // fragment is still visible.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        // As in onResume, the NBS begin and end calls bracket the super call, so the tracing
        // covers the framework's own start work.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.BuyVipNewFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.BuyVipNewFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
