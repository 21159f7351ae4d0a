/*
 * Changes the account password using an SMS code. The send button asks the view model to send a
 * code to the typed phone, and only when the sms LiveData delivers a non-null result is its id
 * stored and the 60-second countdown started. Text watchers copy the phone, code and password
 * fields into member strings as they change, and submitPasswordChange validates those copies in
 * order before calling changePassword. A modify result whose code is "200" shows a success toast
 * and closes the screen. The password field accepts only a fixed set of letters, digits and
 * symbols and stays masked.
 */
package com.calrovel.live.activity;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.calrovel.live.activity.viewModel.SettingViewModel;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.bean.SmsOverseas;
import com.calrovel.live.model.base.CommonParseModel;
import com.galmeto.base.helper.UserInfoManager;
import com.calrovel.live.utils.TCUtils;

public class ModifyPasswordActivity extends com.galmeto.base.BaseActivity<SettingViewModel> implements View.OnClickListener {

    public NBSTraceUnit nbsTraceUnit;

    private EditText phoneInput, codeInput, passwordInput;
    private ImageView backButton;
    private TextView sendCodeButton, userIdText;
    private Button confirmButton;

    /**
     * Each of these is null until its watcher or the sms observer first sets it; TextUtils.isEmpty
     * treats null and empty alike for the code, password and sms id checks.
     */
    private String smsId, smsCode, newPassword, phoneNumber;

    /**
     * True while the resend countdown runs; startCountDown uses it to refuse a second start.
     */
    private boolean countingDown;

    private CountDownTimer countDownTimer;

    public ModifyPasswordActivity() {
        this.countingDown = false;
    }

    @Override
    protected void observeLiveData() {
        viewModel.getSendSmsLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onSmsIdReceived((SmsOverseas) o);
            }

            public void onSmsIdReceived(SmsOverseas o) {
                // A null result leaves smsId and the countdown untouched, so a later submit stops
                // at the empty smsId check.
                if (o != null) {
                    smsId = o.getSmsId();
                    startCountDown();
                }
            }
        });
        viewModel.getModifyPasswordLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onModifyResult((CommonParseModel) o);
            }

            public void onModifyResult(CommonParseModel o) {
                // Calling equals on the literal avoids a NullPointerException when code is null;
                // any other code leaves the screen open with no toast here.
                if ("200".equals(o.code)) {
                    ToastUtils.show(ModifyPasswordActivity.this, "密码修改成功");
                    finish();
                }
            }
        });
    }

    @Override
    protected void setViewData(Bundle savedInstanceState) {
        hideToolbar();
        sendCodeButton = (TextView) findViewById(R.id.tvSendCode);
        phoneInput = (EditText) findViewById(R.id.etInputPhone);
        codeInput = (EditText) findViewById(R.id.etInputCode);
        passwordInput = (EditText) findViewById(R.id.etInputPassword);
        backButton = (ImageView) findViewById(R.id.ivBack);
        userIdText = (TextView) findViewById(R.id.tvUserId);
        confirmButton = findViewById(R.id.btnConfirm);

        // DigitsKeyListener drops any typed character not returned by getAcceptedChars, so for
        // example a space never reaches the field; getInputType keeps the password variation so
        // the text stays masked.
        passwordInput.setKeyListener(new DigitsKeyListener() {

            @Override
            protected char[] getAcceptedChars() {
                return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()_+{}|:?\"<>/.,';\\][=-`".toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });

        // The timer runs 60 seconds with one-second ticks and disables the send button while
        // counting, so taps during the countdown cannot trigger another sendSms.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(String.format("%ds后重发", millisUntilFinished / 1000));
                countingDown = true;
                sendCodeButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                sendCodeButton.setText("重新发送");
                countingDown = false;
                sendCodeButton.setEnabled(true);
            }
        };


        // The current user's id is read once during setup and is not refreshed afterwards.
        userIdText.setText("当前ID " + UserInfoManager.INSTANCE.getUserIdtoString());

        sendCodeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneNumber = s.toString();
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
                smsCode = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPassword = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * This is called from the sms observer, so the countdown starts only after a send result
     * arrives; if a countdown is already running, the user gets a retry-later toast and the timer
     * is not restarted.
     */
    private void startCountDown() {
        if (!countingDown) {
            countDownTimer.start();
        } else {
            ToastUtils.show(ModifyPasswordActivity.this, "请稍后再试");
        }
    }

    /**
     * The checks run in the order phone, code, password, sms id and stop at the first failure; for
     * example, a valid phone with an empty code shows the code toast even when smsId is also
     * missing.
     */
    private void submitPasswordChange() {
        if (!TCUtils.isPhoneNumValid(phoneNumber)) {
            ToastUtil.show(this, "请输入正确手机号码");
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.show(this, "请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show(this, "请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(smsId)) {
            ToastUtil.show(this, "获取验证码失败");
            return;
        }
        viewModel.changePassword(phoneNumber, smsCode, smsId, newPassword);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tvSendCode:
                // The phone is read straight from the field rather than from the phoneNumber copy;
                // the countdown is started later by the sms observer, not here.
                viewModel.sendSms(phoneInput.getText().toString());
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnConfirm:
                submitPasswordChange();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
    protected void onDestroy() {
        // The null check covers the case where the activity is destroyed before setViewData has
        // created the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected int requestLayoutId() {
        return R.layout.activity_modify_password;
    }
}
