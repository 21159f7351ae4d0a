/*
 * Binds or unbinds the user's phone number through an SMS-code flow. The position argument picks
 * the mode: empty means bind (SMS type 4) and shows the input form, while non-empty means unbind
 * (type 6) and first shows the masked number with an unbind button that reveals the same form.
 * sendSmsCode requests a code and saves the returned smsid, which bindPhone and unbindPhone
 * require along with a typed code before calling the server. Network callbacks and the countdown
 * timer do not touch views; they post messages to fragmentHandler, and doHandler turns those into
 * UI changes, finishing the activity after a successful bind or unbind.
 */
package com.calrovel.live.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.TCUtils;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindFragment extends BaseFragment implements TextWatcher {

    // new Instance construction
    private static final String ARG_POSITION = "position";

    TextView titleStrTextView;
    TextView phoneTextView;
    ImageView backImageView;
    TextView titleTextView;
    RelativeLayout barLayout;
    RelativeLayout bindedLayout;
    EditText phoneEditText;
    EditText codeEditText;
    TextView sendCodeTextView;
    Button submitButton;
    RelativeLayout bindLayout;
    Button unbindButton;
    public NBSTraceUnit traceUnit;
    /**
     * Empty selects bind mode; any other value selects unbind mode and is passed to
     * TCUtils.maskPhoneNumber for display.
     */
    private String position;
    /**
     * 短信验证码类型：4 绑定，6 解绑
     */
    private static int bindMode = 4;
    /**
     * 发送验证码按钮的60s时间
     */
    private final int countdownSeconds = 60;
    /**
     * 倒计时handler，tick
     */
    private final int msgCountdownTick = 1;
    /**
     * 倒计时handler，resend提示
     */
    private final int msgResend = 2;
    /**
     * handler，绑定成功
     */
    private final int msgBindSuccess = 3;
    /**
     * handler，解绑成功
     */
    private final int msgUnbindSuccess = 5;
    /**
     * handler，请求失败
     */
    private final int msgError = 4;
    /**
     * The timer and its task exist only while a countdown runs; stopCountdown cancels and nulls
     * both, so a null pair means no countdown.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Counts timer runs since startCountdown reset it to 0; it is changed on the Timer's own
     * thread.
     */
    private int elapsedSeconds = 0;
    /**
     * Taken from the smsid of the last successful sendSmsCode response; it stays null until then,
     * and bindPhone and unbindPhone refuse to call the server without it.
     */
    private String smsId;


    /**
     * Stores the position under the ARG_POSITION key in the arguments bundle, which the fragment
     * keeps when it is re-created; onCreate reads it back with an empty-string default, so a null
     * position arrives as "".
     */
    public static PhoneBindFragment newInstance(String position) {
        PhoneBindFragment fragment = new PhoneBindFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public PhoneBindFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // position is set only when arguments exist, which newInstance always supplies.
        Bundle arg = getArguments();
        if (arg != null) {
            position = arg.getString(ARG_POSITION, "");
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.PhoneBindFragment", container);
        View view = inflater.inflate(R.layout.fragment_bind_phone, container, false);
        titleStrTextView = (TextView) view.findViewById(R.id.str);
        phoneTextView = (TextView) view.findViewById(R.id.strPhone);
        backImageView = (ImageView) view.findViewById(R.id.btn_back);
        titleTextView = (TextView) view.findViewById(R.id.title);
        barLayout = (RelativeLayout) view.findViewById(R.id.layout_bar);
        bindedLayout = (RelativeLayout) view.findViewById(R.id.IsBind);
        phoneEditText = (EditText) view.findViewById(R.id.userId);
        codeEditText = (EditText) view.findViewById(R.id.code);
        sendCodeTextView = (TextView) view.findViewById(R.id.strCode);
        submitButton = (Button) view.findViewById(R.id.btn_login);
        bindLayout = (RelativeLayout) view.findViewById(R.id.layoutBind);
        unbindButton = (Button) view.findViewById(R.id.btnUnBind);

        // setupViews needs every view looked up above and position already set in onCreate.
        setupViews();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.PhoneBindFragment");
        return view;
    }

    private void setupViews() {
        // bindMode is static, so this assignment also fixes the mode seen by any other instance;
        // it is set again each time the view is created.
        if (position.isEmpty()) {
            bindLayout.setVisibility(View.VISIBLE);
            bindedLayout.setVisibility(View.GONE);
            bindMode = 4;
        } else {
            bindLayout.setVisibility(View.GONE);
            bindedLayout.setVisibility(View.VISIBLE);
            bindMode = 6;
        }
        // Runs in both modes, with an empty string in bind mode.
        phoneTextView.setText(TCUtils.maskPhoneNumber(position));

        // 状态栏高度修改
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 按状态栏高度设置barLayout的上边距
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels: 15 on the left and App.statusBarHeight on top, so the bar
            // sits below the status bar; below Lollipop the layout's own params are kept.
            params.setMargins(15, App.statusBarHeight, 0, 0);
            barLayout.setLayoutParams(params);
        }

        // BaseFragment supplies the OnClickListener type, and onClick below handles these four
        // ids.
        backImageView.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        sendCodeTextView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // 输入框输入状态，监听
        phoneEditText.addTextChangedListener(this);
        // Both fields share this watcher, so a change in either re-runs updateButtonStates.
        codeEditText.addTextChangedListener(this);
    }

    /**
     * Only colors change here and the views stay clickable whatever their look; send code turns
     * red once the phone field has any text, and submit turns red once both fields do.
     */
    private void updateButtonStates() {
        if (phoneEditText.getText().toString().length() > 0) {
            sendCodeTextView.setBackgroundResource(R.drawable.btn_click_bg_red);
            sendCodeTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            sendCodeTextView.setBackgroundResource(R.drawable.btn_click_bg_grey2);
            sendCodeTextView.setTextColor(Color.parseColor("#484B59"));
        }

        if (phoneEditText.getText().toString().length() > 0 && codeEditText.getText().toString().length() > 0) {
            submitButton.setBackgroundResource(R.drawable.btn_click_bg_red);
            submitButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            submitButton.setBackgroundResource(R.drawable.btn_click_bg_grey2);
            submitButton.setTextColor(Color.parseColor("#484B59"));
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login ://提交按钮
                // The label changes before the request, and it stays changed if validation inside
                // bindPhone or unbindPhone stops early; a bindMode of 0, set by onDestroyView,
                // matches neither branch.
                if (bindMode == 4) {
                    submitButton.setText(R.string.str_binding);
                    bindPhone();
                } else if (bindMode == 6) {
                    submitButton.setText(R.string.str_unbinded);
                    unbindPhone();
                }
                break;
            case R.id.btnUnBind:// 解绑操作
                // Only switches to the input form; bindMode is already 6 from setupViews, so
                // submit will unbind.
                titleTextView.setText(R.string.str_unbinded);

                submitButton.setText(R.string.str_unbinded);
                codeEditText.setText("");
                bindLayout.setVisibility(View.VISIBLE);
                bindedLayout.setVisibility(View.GONE);
                break;
            case R.id.strCode ://发送短信验证码
                sendSmsCode();
                break;
            case R.id.btn_back:
                getActivity().finish();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case msgCountdownTick:
                // msg.obj holds the remaining seconds as an Integer, shown as plain text.
                sendCodeTextView.setText(msg.obj.toString());
                break;
            case msgResend:
                // Posted when the countdown ends, re-enabling the send button that message 299
                // disabled.
                sendCodeTextView.setText(R.string.str_resend_the_authentication_code);
                sendCodeTextView.setEnabled(true);
                sendCodeTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            case msgBindSuccess:
                ToastUtils.show(getActivity(), (String) msg.obj);
                titleTextView.setText(R.string.str_bind_phone);
                phoneEditText.setText(UserInfoManager.INSTANCE.getUserInfo().getCellphone());
                bindLayout.setVisibility(View.GONE);
                bindedLayout.setVisibility(View.VISIBLE);
                // The bind case, like the unbind case below, finishes the hosting activity after
                // updating the views.
                getActivity().finish();
                break;
            case msgUnbindSuccess:
                titleTextView.setText(R.string.str_bind_phone);
                bindLayout.setVisibility(View.VISIBLE);
                bindedLayout.setVisibility(View.GONE);
                submitButton.setText(R.string.str_binding);
                getActivity().finish();
                break;
            // Server-side failures carry the server's message text as obj.
            case msgError:
                ToastUtils.show(getActivity(), (String) msg.obj);
                break;
            // Sent by startCountdown to disable the send button while the countdown runs.
            case 299:
                sendCodeTextView.setEnabled(false);
                sendCodeTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            default:
                break;
        }
    }

    /**
     * 解绑手机号码
     */
    private void unbindPhone() {
        // Phone and code are trimmed; an invalid phone returns without a toast, while a missing
        // smsId or an empty code shows one.
        final String phone = phoneEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        if (!TCUtils.isPhoneNumber(phone)) {
            return;
        }
        if (smsId == null || smsId.isEmpty() || code.isEmpty()) {
            ToastUtils.show(getActivity(), getString(R.string.tips_incorrect_code));
            return;
        }
        // User id and token come from UserInfoManager and go with code, phone and smsId to the
        // unbind endpoint.
        HttpAction.getInstance().unbindPhone(
                AppConfig.UNBIND_PHONE_URL, code, phone, smsId,
                UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        DebugLogs.log("-------->" + s);
                        CommonParseModel model = JsonUtil.getInstance().fromJson(
                                s, CommonParseModel.class);
                        // A response that does not parse returns without any message, so the
                        // screen stays as it is.
                        if (model == null) {
                            return;
                        }

                        if (HttpFunction.isSuccess(model.code)) {
                            if (fragmentHandler != null) {
                                fragmentHandler.obtainMessage(msgUnbindSuccess,model.message).sendToTarget();
                            }
                            // The local user record is cleared to an empty number after the
                            // success message is posted.
                            UserInfoManager.INSTANCE.getUserInfo().setCellphone("");
                        } else {
                            if (fragmentHandler != null) {
                                fragmentHandler.obtainMessage(msgError,model.message).sendToTarget();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 绑定手机号码
     */
    private void bindPhone() {
        final String phone = phoneEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        if (!TCUtils.isPhoneNumber(phone)) {
            return;
        }
        // Same preconditions as unbindPhone, checked in the positive form: a known smsId and a
        // non-empty code.
        if (smsId != null && !smsId.isEmpty() && !code.isEmpty()) {
            HttpAction.getInstance().bindPhone(
                    AppConfig.BIND_PHONE_URL, code, phone, smsId,
                    UserInfoManager.INSTANCE.getUserIdtoString(),
                    UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            // 解析绑定返回值
                            CommonParseModel model = JsonUtil.getInstance().fromJson(
                                    s,
                                    CommonParseModel.class);
                            if (model == null) {
                                return;
                            }
                            if (HttpFunction.isSuccess(model.code)) {
                                if (fragmentHandler != null) {
                                    fragmentHandler.obtainMessage(msgBindSuccess,model.message).sendToTarget();
                                }
                                // The bound number is stored in the local user record; phone is
                                // final so this callback can capture it.
                                UserInfoManager.INSTANCE.getUserInfo().setCellphone(phone);
                            } else {
                                if (fragmentHandler != null) {
                                    fragmentHandler.obtainMessage(msgError,model.message).sendToTarget();
                                }
                            }
                        }
                    }
            );
        } else {
            ToastUtils.show(getActivity(), getString(R.string.tips_incorrect_code));
        }
    }

    private void sendSmsCode() {
        String phone = phoneEditText.getText().toString().trim();
        // An invalid phone shows a toast and sends nothing; otherwise bindMode goes out as the SMS
        // type string, "4" or "6".
        if (!TCUtils.isPhoneNumber(phone)) {
            ToastUtils.show(getActivity(), getString(R.string.tips_input_correct_phone));
        } else {
            HttpAction.getInstance().sendSmsCode(
                    AppConfig.SEND_SMS_URL, phone, String.valueOf(bindMode), new HttpBusinessCallback() {
                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            CommonParseModel model = JsonUtil.getInstance().fromJson(
                                    s,
                                    CommonParseModel.class);
                            if (model == null) {
                                return;
                            }
                            if (HttpFunction.isSuccess(model.code)) {
                                try {
                                    // model.data is turned into a string and parsed again as JSON;
                                    // optString gives "" when smsid is absent, which bind and
                                    // unbind then treat as no code sent.
                                    JSONObject obj = NBSJSONObjectInstrumentation.init(model.data.toString());
                                    smsId = obj.optString("smsid");
                                } catch (JSONException e) {
                                    // A parse failure leaves smsId as it was, and the countdown
                                    // below still starts.
                                    e.printStackTrace();
                                }
                                // 发送短信验证码成功，开始60秒倒计时
                                stopCountdown();
                                // Any running countdown is stopped first so a resend never leaves
                                // two timers; a new one starts only while the view exists.
                                if (getView() != null) {
                                    startCountdown();
                                }
                            } else if (fragmentHandler != null) {
                                fragmentHandler.obtainMessage(msgError,
                                        model.message).sendToTarget();
                            }
                        }
                    });
        }
    }

    /**
     * 开始60秒倒计时
     */
    private void startCountdown() {
        // Reset so a restarted countdown begins again at 59.
        elapsedSeconds = 0;
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {

            @Override
            public void run() {
                // Each run compares the old value and then increments: with countdownSeconds 60
                // the first run posts 59, the run that sees 59 posts 0, and the next run sees 60,
                // posts msgResend and stops, about 60 seconds after start.
                if ((elapsedSeconds++) >= countdownSeconds) {
                    fragmentHandler.sendEmptyMessage(msgResend);
                    stopCountdown();
                } else {
                    fragmentHandler.obtainMessage(msgCountdownTick,
                            countdownSeconds - elapsedSeconds).sendToTarget();
                }
            }
        };
        // First run is immediate, then once every 1000 ms on the Timer's own thread, so the task
        // only posts messages rather than touching views.
        countdownTimer.schedule(countdownTask, 0, 1000);
        // Message 299 disables the send button until msgResend enables it again.
        fragmentHandler.obtainMessage(299).sendToTarget();
    }

    /**
     * 结束倒计时
     */
    private void stopCountdown() {
        // The null checks let this run when no countdown exists; it is called from the task
        // itself, from sendSmsCode and from onDestroyView.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        countdownTask = null;
        countdownTimer = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer stops with the view so no more ticks are posted for a destroyed layout;
        // bindMode is set to 0 until setupViews sets it again.
        stopCountdown();
        bindMode = 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every keystroke in either field recolors both buttons.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 根据输入状态，更新按钮颜色
        updateButtonStates();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.PhoneBindFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.PhoneBindFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.PhoneBindFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.PhoneBindFragment");
    }

}
