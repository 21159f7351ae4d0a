/*
 * Lets a user log in with a phone number and an SMS code. Text watchers track whether the phone
 * field holds a valid number and tint the login button. The send button asks the view model for a
 * code and starts a 60-second countdown, and the view model's sms LiveData stores the returned sms
 * id. Login is only submitted once both a valid phone and a non-empty sms id exist; on success the
 * login model is stored in UserInfoManager and TabMenuActivity replaces this screen. The countdown
 * flag blocks repeat sends until the timer finishes, and onDestroy cancels the timer.
 */
package com.calrovel.live.activity;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.quararen.toast.ToastUtil;
import com.calrovel.live.R;
import com.calrovel.live.activity.viewModel.LoginByCodeViewModel;
import com.calrovel.live.application.App;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.bean.SmsOverseas;
import com.galmeto.base.bean.user.LoginModel;
import com.galmeto.base.helper.UserInfoManager;
import com.calrovel.live.utils.TCUtils;

public class LoginSendCodeActivity extends com.galmeto.base.BaseActivity<LoginByCodeViewModel> implements View.OnClickListener {

    public NBSTraceUnit nbsTraceUnit;

    private EditText phoneInput;
    private TextView loginButton;
    private EditText codeInput;
    private TextView sendCodeButton;
    private TextView jumpLoginButton;
    private ImageView backButton;

    /**
     * phoneValid reflects the most recent edit of the phone field; countingDown is set by the
     * timer's ticks and cleared by onFinish, and sendCode reads it to decide whether a new send is
     * allowed.
     */
    private boolean phoneValid, countingDown;
    /**
     * smsId starts as an empty string so the login click can tell that no code has been received
     * yet; phoneNumber stays null until the phone field is first edited.
     */
    private String phoneNumber, smsId;

    private CountDownTimer countDownTimer;

    public LoginSendCodeActivity() {
        smsId = "";
        countingDown = false;
    }

    @Override
    protected void observeLiveData() {
        // Each emitted SmsOverseas overwrites smsId, so after a resend, login submits the id from
        // the latest result.
        viewModel.getSendSmsLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                saveSmsId((SmsOverseas) o);
            }

            public void saveSmsId(SmsOverseas nums) {
                smsId = nums.getSmsId();
            }
        });


        // The view model reports login progress through this listener; onStart shows the load
        // dialog, and both onError and onSuccess hide it again.
        viewModel.setResultListener(new LoginByCodeViewModel.LoginResultListener() {
            @Override
            public void onStart() {
                showLoadDialog("");
            }

            @Override
            public void onError(Throwable e) {
                hideLoadDialog();
                ToastUtil.show(LoginSendCodeActivity.this, "登录失败" + e.getMessage());
            }

            @Override
            public void onSuccess(LoginModel loginModel) {
                hideLoadDialog();
                // The agent and havesendgrab flags from the login result are copied into static
                // App fields before the user info is stored and the tab screen opens.
                App.isUnionHost = loginModel.isIsagent();
                App.havesendgrab = loginModel.isHavesendgrab();

                UserInfoManager.INSTANCE.updateLoginModel(loginModel);
                Intent intent = new Intent(LoginSendCodeActivity.this, TabMenuActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back in
                // TabMenuActivity does not return here.
                finish();
            }
        });
    }


    @Override
    protected void setViewData(Bundle savedInstanceState) {
        hideToolbar();
        phoneInput = findViewById(R.id.editPhone);
        loginButton = findViewById(R.id.tvLogin);
        codeInput = findViewById(R.id.editCode);
        sendCodeButton = findViewById(R.id.tvSendCode);
        jumpLoginButton = findViewById(R.id.tvJumpLogin);
        backButton = findViewById(R.id.ivBack);
        // The timer runs 60000 ms with a tick every 1000 ms; the label uses integer division, so
        // 59400 ms remaining shows as 59s.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(String.format("%ds后重发", millisUntilFinished / 1000));
                countingDown = true;
            }

            @Override
            public void onFinish() {
                sendCodeButton.setText("重新发送");
                countingDown = false;
            }
        };
        loginButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        jumpLoginButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validity and phoneNumber are both recomputed from the full text on every change,
                // so they always describe the same string.
                phoneValid = TCUtils.isPhoneNumValid(String.valueOf(s));
                phoneNumber = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the button's background changes here; the code text itself is read when
                // login is clicked.
                if (phoneValid && s.length() > 0) {
                    loginButton.setBackgroundResource(R.drawable.shape_round_gold_6radius);
                } else {
                    loginButton.setBackgroundResource(R.drawable.shape_round_dark_gold_6radius);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Login needs a valid phone and a non-empty smsId; the inner break leaves the switch
            // early so loginByCode is never reached without an sms id.
            case R.id.tvLogin:
                if (phoneValid) {
                    if (TextUtils.isEmpty(smsId)) {
                        ToastUtils.show(LoginSendCodeActivity.this, "验证码无效");
                        break;
                    }
                    viewModel.loginByCode(phoneNumber, codeInput.getText().toString(), smsId);
                } else {
                    ToastUtils.show(LoginSendCodeActivity.this, "请输入正确的手机号码");
                }
                break;
            // The jump-login text and the back arrow share one case, and both simply close this
            // screen.
            case R.id.tvJumpLogin:
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSendCode:
                if (phoneValid) {
                    sendCode();
                } else {
                    ToastUtils.show(LoginSendCodeActivity.this, "请输入正确的手机号码");
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Sends with the fixed country code "86" and starts the countdown immediately, without waiting
     * for the sms LiveData; while countingDown is true, a retry-later toast is shown and nothing
     * is sent.
     */
    private void sendCode() {
        if (!countingDown) {
            viewModel.sendSms(phoneNumber, "86");
            countDownTimer.start();
        } else {
            ToastUtils.show(LoginSendCodeActivity.this, "请稍后再试");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks that would otherwise keep updating sendCodeButton after
        // the activity is destroyed.
        countDownTimer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the base activity's creation runs inside
        // the trace; the lifecycle overrides below wrap their super calls with the matching
        // instrumentation calls.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    protected int requestLayoutId() {
        return R.layout.activity_login_send_code;
    }

}
