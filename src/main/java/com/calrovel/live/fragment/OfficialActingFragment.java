/*
 * Shows a menu of seven tiles for anchor management and turns each tile tap into a launch of
 * FragmentMgrActivity, naming the screen to host in the FRAGMENTNAME extra. Four tiles
 * (attendance, fans growth, WeChat visitor, anchor share) open the same RelatedDataQueryFragment
 * and differ only in the type extra, "1" to "4". onCreateView looks up the tiles and then
 * registers this fragment as their single click listener, and onClick dispatches by view id. Each
 * lifecycle callback and each click is bracketed by NBS session or trace calls placed around the
 * super call.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentMgrActivity;

/**
 * 主播官方代管
 */
public class OfficialActingFragment extends BaseFragment implements View.OnClickListener {
    LinearLayout boundAnchorButton; // 绑定主播
    LinearLayout inviteAnchorButton; // 邀请主播
    LinearLayout giftDeductButton;
    LinearLayout anchorAttendanceButton;
    LinearLayout fansGrowthButton;
    LinearLayout wechatVisitorButton;
    LinearLayout anchorShareButton;
    public NBSTraceUnit traceUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.OfficialActingFragment", container);
        // attachToRoot is false because the fragment returns this view and the framework adds it
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_official_acting, container, false);
        // 初始化控件
        boundAnchorButton = (LinearLayout) view.findViewById(R.id.btn_bound_anchor); // 对应绑定主播
        inviteAnchorButton = (LinearLayout) view.findViewById(R.id.btn_invite_anchor); // 对应邀请主播
        giftDeductButton = (LinearLayout) view.findViewById(R.id.btn_gift_deduct);
        anchorAttendanceButton = (LinearLayout) view.findViewById(R.id.btn_anchor_attendance);
        fansGrowthButton = (LinearLayout) view.findViewById(R.id.btn_fans_growth);
        wechatVisitorButton = (LinearLayout) view.findViewById(R.id.btn_wechat_visitor);
        anchorShareButton = (LinearLayout) view.findViewById(R.id.btn_anchor_share);

        // 初始化控件点击事件
        setClickListener();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.OfficialActingFragment");
        return view;
    }

    /**
     * Registers the fragment itself for all seven tiles; it dereferences the fields, so it may
     * only run after onCreateView has looked them up, as it does there.
     */
    private void setClickListener() {
        boundAnchorButton.setOnClickListener(this);
        inviteAnchorButton.setOnClickListener(this);
        giftDeductButton.setOnClickListener(this);
        anchorAttendanceButton.setOnClickListener(this);
        fansGrowthButton.setOnClickListener(this);
        wechatVisitorButton.setOnClickListener(this);
        anchorShareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every case ends in break, so control always reaches onClickEventExit at the end and the
        // enter and exit calls stay paired.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // BaseFragment's own click handling runs first, then the id switch below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_bound_anchor:
                // 进入绑定主播页面
                Intent boundAnchorIntent = new Intent(getActivity(), FragmentMgrActivity.class);
                boundAnchorIntent.putExtra("FRAGMENTNAME", "BoundAnchorFragment");
                startActivity(boundAnchorIntent);
                break;
            case R.id.btn_invite_anchor:
                // 进入邀请主播页面
                Intent inviteAnchorIntent = new Intent(getActivity(), FragmentMgrActivity.class);
                inviteAnchorIntent.putExtra("FRAGMENTNAME", "InviteAnchorFragment");
                startActivity(inviteAnchorIntent);
                break;
            case R.id.btn_anchor_attendance:
                Intent anchorAttendanceIntent = new Intent(getActivity(), FragmentMgrActivity.class);
                anchorAttendanceIntent.putExtra("FRAGMENTNAME", "RelatedDataQueryFragment");
                // The type goes out as a String ("1"), not an int, so the receiving screen has to
                // read it as a string extra; attendance is 1, fans growth 2, WeChat visitor 3 and
                // anchor share 4.
                anchorAttendanceIntent.putExtra("type", String.valueOf(1));
                startActivity(anchorAttendanceIntent);
                break;
            case R.id.btn_fans_growth:
                Intent fansGrowthIntent = new Intent(getActivity(), FragmentMgrActivity.class);
                fansGrowthIntent.putExtra("FRAGMENTNAME", "RelatedDataQueryFragment");
                fansGrowthIntent.putExtra("type", String.valueOf(2));
                startActivity(fansGrowthIntent);
                break;
            case R.id.btn_wechat_visitor:
                Intent wechatVisitorIntent = new Intent(getActivity(), FragmentMgrActivity.class);
                wechatVisitorIntent.putExtra("FRAGMENTNAME", "RelatedDataQueryFragment");
                wechatVisitorIntent.putExtra("type", String.valueOf(3));
                startActivity(wechatVisitorIntent);
                break;
            case R.id.btn_anchor_share:
                Intent anchorShareIntent = new Intent(getActivity(), FragmentMgrActivity.class);
                anchorShareIntent.putExtra("FRAGMENTNAME", "RelatedDataQueryFragment");
                anchorShareIntent.putExtra("type", String.valueOf(4));
                startActivity(anchorShareIntent);
                break;

            // Case order does not matter here; the gift tile is matched by its id like the others.
            case R.id.btn_gift_deduct:
                // 进入礼物扣减页面
                Intent giftDeductIntent = new Intent(getActivity(), FragmentMgrActivity.class);
                giftDeductIntent.putExtra("FRAGMENTNAME", "GiftDeductFragment");
                startActivity(giftDeductIntent);
                break;
            // Any id other than the seven tiles does nothing.
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end marker follows it, so the recorded span
        // covers the base class's creation work.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The session pause is reported before the base pause, together with whether the fragment
        // is still visible.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume and start are wrapped the same way: begin marker, super call, end marker.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.OfficialActingFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.OfficialActingFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.OfficialActingFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.OfficialActingFragment");
    }

}
