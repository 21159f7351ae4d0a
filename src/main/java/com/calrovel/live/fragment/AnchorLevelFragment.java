/*
 * Shows the logged-in user's anchor level, charm points and the points still needed for the next
 * level. onCreateView styles the status bar, binds the views, wires the back button and starts the
 * level request for the stored user id and token. The HTTP callback does not parse anything. It
 * posts the raw JSON to fragmentHandler as message 261, and doHandler parses it and fills the
 * three texts and the circular progress bar. The lifecycle overrides wrap their super calls in NBS
 * tracing calls, and onDestroyView releases the progress bar.
 */
package com.calrovel.live.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.AnchorLevelModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.CustomCircleProgressBar;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.Map;

/**
 * 主播等级(新的)
 */

public class AnchorLevelFragment extends BaseFragment {
    ImageView backView;
    TextView levelText;
    TextView experienceText;
    TextView nextExperienceText;
    CustomCircleProgressBar levelProgressBar;
    public NBSTraceUnit traceUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.AnchorLevelFragment",
                container);
        // On Lollipop and later the layout flags let content extend under the status bar, which is
        // tinted app_bg. On KitKat the translucent-status flag is ORed into the window's current
        // layout params instead.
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
        View view = inflater.inflate(R.layout.fragment_anchor_level, container, false);
        backView = (ImageView) view.findViewById(R.id.btn_back);
        levelText = (TextView) view.findViewById(R.id.tv_anchor_level);
        experienceText = (TextView) view.findViewById(R.id.tv_anchor_experience);
        nextExperienceText = (TextView) view.findViewById(R.id.tv_anchor_next_experience);
        levelProgressBar = (CustomCircleProgressBar) view.findViewById(R.id.circle_progress_bar);
        // The back arrow finishes the host activity. getActivity() is checked because a click can
        // arrive after the fragment has been detached.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (getActivity() != null) {
                    getActivity().finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // This request starts only after every view field is assigned, because the response ends
        // up in doHandler, which writes to those views.
        loadLevelInfo();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.AnchorLevelFragment");
        return view;
    }

    private void loadLevelInfo(){
        HttpAction.getInstance().requestAnchorLevel(AppConfig.ANCHOR_LEVEL_URL,
                UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onResponse(String json) {
                        super.onResponse(json);
                        // The JSON string travels as msg.obj under the code 261, so the parsing
                        // and view updates happen in doHandler rather than inside the HTTP
                        // callback.
                        fragmentHandler.obtainMessage(261, json).sendToTarget();
                    }

                    @Override
                    public void onResponseData(Map<String, ?> data) {
                        super.onResponseData(data);
                    }
                });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                // msg.obj is turned back into a string and parsed with a TypeToken so that the
                // generic data field comes back as an AnchorLevelModel.
                CommonParseModel<AnchorLevelModel> commonParseModel = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<AnchorLevelModel>>() {
                }.getType());
                // When the parse yields null or the code is not a success, the texts and progress
                // bar keep their previous content and no message is shown.
                if (null != commonParseModel && HttpAction.isSuccess(commonParseModel.code)) {
                    levelText.setText(String.format("LV.%s",commonParseModel.data.getLevel()));
                    experienceText.setText(String.format("当前魅力：%s",commonParseModel.data.getMy_points()));
                    nextExperienceText.setText(String.format("距离下一级还需：%s", commonParseModel.data.getNext_need_points()));
                    try {
                        // Progress is the share of current points in the total needed for this
                        // level, scaled to 0–100. For example, my_points "30" and next_need_points
                        // "70" give 30 * 100 / (30 + 70) = 30. The float result is truncated to
                        // int.
                        int progress = (int) (Float.parseFloat(commonParseModel.data.getMy_points()) * 100 / (Float.parseFloat(commonParseModel.data.getMy_points()) + Float.parseFloat(commonParseModel.data.getNext_need_points())));
                        levelProgressBar.setProgress(progress);
                    } catch (Exception e) {
                        // Any exception from parsing the two point strings or setting the progress
                        // is caught here. The user sees a generic server-error toast, and the
                        // texts that were already set stay on screen.
                        ToastUtils.show(getContext(), "服务器错误，请稍后再试");
                    }
                }
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The progress bar is released after super.onDestroyView, once the view hierarchy is going
        // away.
        levelProgressBar.release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the end call follows it, so the traced session
        // covers the base class's creation work.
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
                "com.calrovel.live.fragment.AnchorLevelFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.AnchorLevelFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.AnchorLevelFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.AnchorLevelFragment");
    }

}
