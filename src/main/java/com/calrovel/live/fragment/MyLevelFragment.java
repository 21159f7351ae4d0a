/*
 * Shows the signed-in user's level screen. Creating the view tints the host window's status bar,
 * binds the views and requests level data using the user id and token. The HTTP callback passes
 * the raw response text to the inherited fragmentHandler as message 261. doHandler then parses it
 * and fills the texts, the avatar and the progress ring. The lifecycle overrides wrap each
 * superclass call in NBS session and tracing calls.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.galmeto.base.helper.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLevelFragment extends BaseFragment {

    ImageView ivBack;
    ImageView ivAvatar;
    TextView tvLevelMin;
    TextView tvLevelMax;
    TextView tvLevelNeed;
    TextView tvExValue;
    TextView tvLevel;
    ProgressBar circleProgressBar;

    public NBSTraceUnit _nbs_trace;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.MyLevelFragment",container);
        View view = inflater.inflate(R.layout.fragment_my_level, container, false);

        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            // These flags and the colour apply to the whole host activity window, not just this
            // fragment's view.
            Window window = getActivity().getWindow();
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_ffff71b6));

        }
        // The fields must be bound before loadLevelInfo runs, because it sets the back listener
        // and the response handler writes into these views.
        this.ivBack = (ImageView) view.findViewById(R.id.btn_back);
        this.ivAvatar = (ImageView) view.findViewById(R.id.iv_mine_avatar);
        this.tvLevel = (TextView) view.findViewById(R.id.tv_mylevel);
        this.tvExValue = (TextView) view.findViewById(R.id.tv_my_ex_value);
        this.tvLevelMin = (TextView) view.findViewById(R.id.tv_mylevel_min);
        this.tvLevelMax = (TextView) view.findViewById(R.id.tv_mylevel_max);
        this.tvLevelNeed = (TextView) view.findViewById(R.id.tv_mylevel_need);
        this.circleProgressBar = (ProgressBar) view.findViewById(R.id.circle_progress_bar);
        // Level data is requested once per view creation; resuming the fragment does not refresh
        // it.
        loadLevelInfo();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.MyLevelFragment");
        return view;
    }


    /**
     * Starts the asynchronous request and then wires the back button; the response arrives later
     * on the handler, never inside this method.
     */
    private void loadLevelInfo() {
        HttpAction.getInstance().getMyLevel(AppConfig.MY_LEVEL_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // If the handler is null, the response is dropped and the screen keeps its layout
                // defaults.
                if (fragmentHandler != null) {
                    // What code 261 ties this message to the branch in doHandler; the raw JSON
                    // text travels as obj.
                    fragmentHandler.obtainMessage(261, s).sendToTarget();

                }
            }
        });
        ivBack.setOnClickListener(view -> onBackClick(view));
    }

    /**
     * Finishes the whole host activity rather than popping only this fragment.
     */
    private void onBackClick(View view) {
        getActivity().finish();
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        // Other message codes are left to the superclass handler alone.
        if (msg.what == 261) {
            try {
                // optString gives empty text for a missing key instead of throwing. Bad JSON, a
                // missing "data" object or a non-numeric exp or nextexp reaches the catch.
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(msg.obj.toString()).getJSONObject("data");
                String exValue = jsonObject.optString("exp");
                String level = jsonObject.optString("lev");
                String levelMin = jsonObject.optString("levelmin");
                String levelMax = jsonObject.optString("levelmax");
                String nextExValue = jsonObject.optString("nextexp");
                String avatar = jsonObject.optString("avatar");

                GlideHelper.loadImage(ivAvatar,avatar);
                // For example, a lev of "5" shows as "LV 5".
                tvLevel.setText(String.format("LV %s",level));
                tvExValue.setText(exValue);
                tvLevelMin.setText(levelMin);
                tvLevelMax.setText(levelMax);
                // Shows nextexp as the experience still needed to reach the next level.
                tvLevelNeed.setText(String.format("还需 %s 经验值可升级下一等级",nextExValue));

                // Percent of the way through the level, exp over exp plus nextexp; exp 300 and
                // nextexp 700 give 300*100/1000 = 30. The text views above are already set before
                // a parse failure here, so a bad number only skips the progress update.
                float progressValue = Float.parseFloat(exValue)*100/ (Float.parseFloat(exValue) + Float.parseFloat(nextExValue));

                // The int cast truncates, so 33.3 becomes 33.
                circleProgressBar.setProgress((int) progressValue);
            } catch (JSONException | NumberFormatException e) {
                // Errors are only logged; the screen keeps whatever was set before the failure.
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The current visibility is reported before the superclass pause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.MyLevelFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.MyLevelFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.MyLevelFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.MyLevelFragment");
    }
}
