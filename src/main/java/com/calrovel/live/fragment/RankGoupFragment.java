/*
 * Shows a cancelable dialog announcing that a rank has risen. The caller stores rank, gap and type
 * with setData, then shows the dialog. onCreateView inflates the layout, finds the views and fills
 * them once through updateContent, choosing backgrounds and wording by type. Any click on the
 * close icon dismisses the dialog. The lifecycle methods wrap their superclass calls with tracing
 * session calls.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

public class RankGoupFragment extends DialogFragment implements View.OnClickListener {

    TextView rankInfoView, rankView, pointsView;
    RelativeLayout rankLayout;

    ImageView closeButton;
    public NBSTraceUnit traceUnit;
    /**
     * These three fields are read only by updateContent during onCreateView. Calling setData after
     * the view exists therefore does not change what is shown.
     */
    private int rank;
    private String gap;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // setStyle has to run in onCreate, before the dialog is built, for the TranslucentNoTitle
        // theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.RankGoupFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_dialog_rank_goup, container, false);
        rankInfoView = (TextView) view.findViewById(R.id.tv_charm_rankinfo);
        rankView = (TextView) view.findViewById(R.id.tv_charm_rank);
        pointsView = (TextView) view.findViewById(R.id.tv_charm_points);
        rankLayout = (RelativeLayout) view.findViewById(R.id.rl_rank);

        closeButton = (ImageView) view.findViewById(R.id.iv_close);

        setCancelable(true);
        closeButton.setOnClickListener(this);

        // The view references are assigned above, so updateContent must run after them to avoid
        // null views.
        updateContent();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.RankGoupFragment");
        return view;
    }

    private void updateContent() {
        // If type is null, or is anything other than "1" or "2", the views keep the text and
        // backgrounds from the layout.
        if (type != null) {
            if (type.equals("1")) {
                rankLayout.setBackgroundResource(R.drawable.anchor_charm_bg);
                rankInfoView.setText("主播排名上升到");
                // For example, rank 3, gap "120" and type "1" give "第3名" and "距离上一名还差120星光". Type
                // "2" uses the second set of backgrounds and the unit 金币 instead.
                rankView.setText("第" + rank + "名");
                rankView.setBackgroundResource(R.drawable.anchor_charm_rank_bg);
                pointsView.setText("距离上一名还差" + gap + "星光");
            } else if (type.equals("2")) {
                rankLayout.setBackgroundResource(R.drawable.anchor_charm_bg1);
                rankInfoView.setText("您的排名上升到");
                rankView.setText("第" + rank + "名");
                rankView.setBackgroundResource(R.drawable.anchor_charm_rank_bg1);
                pointsView.setText("距离上一名还差" + gap + "金币");
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * This must be called before the dialog is shown, because the values are only read when the
     * view is created.
     */
    public void setData(int rank, String gap, String type) {
        this.rank = rank;
        this.gap = gap;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // The close icon is the only view given this listener, so this dismisses the dialog
        // whenever that icon is tapped.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.RankGoupFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.RankGoupFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.RankGoupFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.RankGoupFragment");
    }
}
