/*
 * Shows the user's withdrawable cash, checks a withdrawal form, submits it, then reloads the
 * balance. Network callbacks never touch views. They post the raw reply to fragmentHandler as
 * message 261 (the withdrawal result) or 275 (the balance reply), and doHandler parses it on the
 * handler's thread. A successful 261 calls requestCapital. Its 275 reply updates the shared
 * App.cash, the cached user's coin count and the cash label. The record button opens
 * WithdrawalsRecordFragment in FragmentTransparentActivtiy, and the lifecycle overrides wrap the
 * superclass calls with tracing hooks.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.galmeto.base.bean.MyCapitalModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import org.json.JSONException;

/**
 * Serves as the click listener for its own back, submit and record buttons, which initViews
 * registers, and takes its network replies through doHandler.
 */
public class WithdrawalsFragment extends BaseFragment {

    ImageView backButton;

    TextView titleView;

    TextView recordButton;

    RelativeLayout barLayout;

    EditText cashInput;

    TextView cashText;

    EditText payInput;

    EditText payConfirmInput;

    EditText trueNameInput;

    EditText phoneInput;

    Button submitButton;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end marker comes after it, so the traced
        // span covers the superclass work.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.WithdrawalsFragment",
                container);
        // The view is inflated with attachToRoot false because the returned view is attached by
        // the fragment machinery. Every view field is bound before initViews runs, since initViews
        // uses them at once.
        View view = inflater.inflate(R.layout.fragment_withdrawals, container, false);
        backButton = (ImageView) view.findViewById(R.id.btn_back);
        titleView = (TextView) view.findViewById(R.id.title);
        recordButton = (TextView) view.findViewById(R.id.btnWithdrawalsRecord);
        barLayout = (RelativeLayout) view.findViewById(R.id.layout_bar);
        cashInput = (EditText) view.findViewById(R.id.editInputCash);
        cashText = (TextView) view.findViewById(R.id.strCash);
        payInput = (EditText) view.findViewById(R.id.editPay);
        payConfirmInput = (EditText) view.findViewById(R.id.editPay2);
        trueNameInput = (EditText) view.findViewById(R.id.editTrueName);
        phoneInput = (EditText) view.findViewById(R.id.editCallPhone);
        submitButton = (Button) view.findViewById(R.id.btnWithdrawals);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.WithdrawalsFragment");
        return view;
    }

    private void initViews(View view) {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        // App.cash is a shared string that the capital reply fills in. While it is still null the
        // label shows 0. str_cash is used as a format string with a fixed phrase in front and the
        // cash as its single argument.
        if (App.cash == null) {
            cashText.setText(String
                    .format("可提现总额" + getString(R.string.str_cash), "0"));
        } else {
            cashText.setText(String
                    .format("可提现总额" + getString(R.string.str_cash), App.cash));
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
            case R.id.btnWithdrawals:
                // Every field is trimmed, so input made only of spaces counts as empty.
                String cash = cashInput.getText().toString().trim();
                String pay = payInput.getText().toString().trim();
                String pay2 = payConfirmInput.getText().toString().trim();
                String name = trueNameInput.getText().toString().trim();
                String phone = phoneInput.getText().toString().trim();
                // Checks run in this order: the amount is present and at least 100, the two
                // account entries are non-empty and equal, then the name, then the phone. The
                // first check that fails shows a toast and returns. Each early return calls
                // onClickEventExit itself because returning skips the exit call at the end of the
                // method.
                if (cash.isEmpty()) {
                    ToastUtils.show(getContext(), "提现额度大于100元方可提现!");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                } else {
                    // The amount is parsed as a whole number. For example "250" becomes 250, which
                    // passes this minimum check.
                    long value = Long.valueOf(cash);
                    if (value < 100) {
                        ToastUtils.show(getContext(), "提现额度大于100元方可提现!");
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                }
                if (!pay.equals(pay2) || pay.isEmpty() || pay2.isEmpty()) {
                    ToastUtils.show(getContext(), "请确认输入的提现账户!");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (name.isEmpty()) {
                    ToastUtils.show(getContext(), "请输入真实姓名!");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (phone.isEmpty()) {
                    ToastUtils.show(getContext(), "请输入正确的手机号!");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // This check adds the rule that the amount must be a multiple of 100. For example
                // 300 passes, while 250 fails because 250 % 100 = 50. It uses break instead of
                // return, so the exit call after the switch still runs.
                long value = Long.valueOf(cash);
                if (value < 100 || value % 100 != 0 || !pay.equals(pay2)) {
                    ToastUtils.show(getContext(), "额度为100的倍数才可以提现!");
                    break;
                }
                // The argument order differs from the local names: the confirmed account pay2 goes
                // first, then the amount, the name and the phone.
                submitWithdrawal(pay2, cash, name, phone);
                break;
            case R.id.btnWithdrawalsRecord:
                // The FRAGMENTNAME extra carries the simple class name of the record fragment to
                // the host activity.
                Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                intent.putExtra("FRAGMENTNAME", "WithdrawalsRecordFragment");
                startActivity(intent);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Sends the withdrawal along with the current user id and token from UserInfoManager. The
     * callback forwards only a non-null reply, and only while fragmentHandler exists. It sends
     * that reply as message 261, so every view update happens in doHandler.
     */
    private void submitWithdrawal(String account, String money, String realname, String phone) {
        HttpAction.getInstance().withdraw(AppConfig.WITHDRAW_URL, UserInfoManager.INSTANCE.getUserIdtoString(), realname, phone,
                UserInfoManager.INSTANCE.getToken(),
                account, money, new HttpBusinessCallback() {
                    @Override
                    public void onResult(String mResultData) {
                        super.onResult(mResultData);
                        if (mResultData != null && fragmentHandler != null) {
                            fragmentHandler.obtainMessage(261, mResultData).sendToTarget();
                        }
                    }
                });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                try {
                    // The opt getters do not throw when a key is missing. Only a body that is not
                    // a JSON object reaches the catch below.
                    org.json.JSONObject object = NBSJSONObjectInstrumentation.init(msg.obj.toString());
                    String code = object.optString("code");
                    String message = object.optString("message");
                    org.json.JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        data.optString("remainCash");
                    }

                    // HttpFunction.isSuccess decides success from the code string. On success the
                    // balance is fetched again; otherwise the server's message is shown as a
                    // toast.
                    if (HttpFunction.isSuccess(code)) {
                        ToastUtils.show(getContext(), "提交成功!");
                        requestCapital();
                    } else {
                        ToastUtils.show(getContext(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 275:
                // The reply is parsed with a generic TypeToken so that mm.data comes out as a
                // MyCapitalModel. Because the raw CommonParseModel type is declared here, the
                // casts below are needed.
                CommonParseModel mm = (CommonParseModel) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<MyCapitalModel>>() {
                }.getType());
                if (mm != null) {
                    // The balance is applied only when the code is a success and a cached user
                    // exists. App.cash is updated as well as the label, so the next run of
                    // initViews on this screen starts from the new value.
                    if (HttpFunction.isSuccess(mm.code) && UserInfoManager.INSTANCE.getUserInfo() != null) {
                        App.cash = String.valueOf(((MyCapitalModel) mm.data).getCash());
                        UserInfoManager.INSTANCE.getUserInfo().setCoin(((MyCapitalModel) mm.data).getCoin());
                        cashText.setText(String
                                .format(getString(R.string.str_cash), App.cash));
                    } else {
                        ToastUtils.show(getContext(), mm.message);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the balance after a successful withdrawal. The reply is posted as message 275.
     */
    private void requestCapital() {
        HttpAction.getInstance().getMyCapital(AppConfig.MY_CAPITAL_URL, UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onResult(String mResultData) {
                        super.onResult(mResultData);
                        if (fragmentHandler != null) {
                            // Sets what to 275 and obj to the reply, the same pairing doHandler
                            // reads back.
                            Message message = fragmentHandler.obtainMessage(275);
                            message.obj = mResultData;
                            fragmentHandler.sendMessage(message);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        // The pause marker is recorded before super.onPause. The resume and start overrides below
        // instead place super between a begin marker and an end marker.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.WithdrawalsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.WithdrawalsFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.WithdrawalsFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.WithdrawalsFragment");
    }
}
