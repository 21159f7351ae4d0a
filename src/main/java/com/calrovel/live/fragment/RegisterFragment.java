/*
 * Handles phone sign-up and the forgotten-password entry through an SMS code. A tap on the send
 * button asks the view model for a code, and the returned sms id is kept from its live data. A tap
 * on the login button sends the phone number, the typed code and that id. On success the login
 * flags and model are stored, then the screen opens either the password change or the main tabs
 * and finishes its activity.
 */
package com.calrovel.live.fragment;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calrovel.live.R;
import com.calrovel.live.activity.ModifyPasswordActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.viewModel.LoginByCodeViewModel;
import com.calrovel.live.application.App;
import com.calrovel.live.utils.TCUtils;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.BaseFragment;
import com.galmeto.base.bean.SmsOverseas;
import com.galmeto.base.bean.user.LoginModel;
import com.galmeto.base.helper.UserInfoManager;

/**
 * Phone sign-up by SMS code (the code login creates the account). Type 3 is the forgotten-password
 * path: after the code login it opens the password change.
 */
public class RegisterFragment extends BaseFragment<LoginByCodeViewModel> implements View.OnClickListener {
    private EditText phoneInput, codeInput;
    /**
     * Empty until a send-code reply arrives, and onClick refuses to log in while it is empty.
     */
    private String smsId = "";

    public static RegisterFragment newInstance(int type) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int requestLayoutId() {
        return R.layout.activity_login_send_code;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View view) {
        phoneInput = (EditText) view.findViewById(R.id.editPhone);
        codeInput = (EditText) view.findViewById(R.id.editCode);
        // All four buttons share one listener; onClick tells them apart by id.
        for (int id : new int[]{R.id.tvSendCode, R.id.tvLogin, R.id.tvJumpLogin, R.id.ivBack}) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void observeLiveData() {
        viewModel.getSendSmsLiveData().observe(this, new Observer<SmsOverseas>() {
            @Override
            public void onChanged(SmsOverseas sms) {
                // Each new send replaces the id, so login always uses the id of the most recent
                // code request.
                smsId = sms.getSmsId();
            }
        });
        viewModel.setResultListener(new LoginByCodeViewModel.LoginResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(LoginModel loginModel) {
                // The flags and login model are stored before the next activity starts, so that
                // screen reads the new values; isUnionHost, for example, decides whether
                // SettingFragment shows the agent entry.
                App.isUnionHost = loginModel.isIsagent();
                App.havesendgrab = loginModel.isHavesendgrab();
                UserInfoManager.INSTANCE.updateLoginModel(loginModel);
                // Type 3 opens the password change. Any other value, including a missing argument
                // that reads as 0, goes to the main tabs.
                boolean resetPassword = getArguments().getInt("type") == 3;
                startActivity(new Intent(getActivity(), resetPassword ? ModifyPasswordActivity.class : TabMenuActivity.class));
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(getActivity(), "登录失败" + e.getMessage());
            }
        });
    }

    @Override
    protected void setViewData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        String phone = phoneInput.getText().toString();
        // Leaving is checked first so it works even with an invalid number. After that, phone
        // validity gates both sending a code and logging in.
        if (v.getId() == R.id.tvJumpLogin || v.getId() == R.id.ivBack) {
            getActivity().finish();
        } else if (!TCUtils.isPhoneNumValid(phone)) {
            ToastUtils.show(getActivity(), "请输入正确的手机号码");
        } else if (v.getId() == R.id.tvSendCode) {
            // The country code is fixed at "86" regardless of the number typed.
            viewModel.sendSms(phone, "86");
        } else if (TextUtils.isEmpty(smsId)) {
            ToastUtils.show(getActivity(), "验证码无效");
        } else {
            viewModel.loginByCode(phone, codeInput.getText().toString(), smsId);
        }
    }
}
