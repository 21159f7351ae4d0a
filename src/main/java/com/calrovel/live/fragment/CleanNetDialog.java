/*
 * Shows a dialog that the user cannot cancel and must answer, with text holding two red clickable
 * spans that open the user agreement and privacy statement in WebActivity. The cancel and confirm
 * buttons report 0 or 1 through DialogClick, save the answer as the boolean cleannetread in the
 * cleannet preferences, and then dismiss. setDialogClick must be called before either button is
 * tapped, because onClick calls the callback without a null check.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.utils.SharedPreferencesTool;

//隐私声明详情
public class CleanNetDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Callback for the two buttons; id is 1 for confirm and 0 for cancel.
     */
    public interface DialogClick {
        public void onResult(int id);
    }

    TextView userInfoText;
    TextView cancelText;
    TextView confirmText;
    //按钮点击回调，确认回调1，取消回调0
    DialogClick dialogClick;
    public NBSTraceUnit traceUnit;

    public static CleanNetDialog newInstance() {
        return new CleanNetDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called in onCreate
        // and not in onCreateView.
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.CleanNetDialog",
                container);
        View view = inflater.inflate(R.layout.dialog_clean_net, container, false);
        bindViews(view);

        // With this off, back presses and outside touches do not close the dialog, so only the two
        // buttons dismiss it.
        setCancelable(false);

        setAgreementText();

        // 设置点击事件
        setClickListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.CleanNetDialog");
        return view;
    }

    private void bindViews(View view) {
        userInfoText = view.findViewById(R.id.tvUserInfo);
        cancelText = view.findViewById(R.id.btnCancel);
        confirmText = view.findViewById(R.id.btnConfirm);
    }

    private void setAgreementText() {
        // The spans are placed by fixed character offsets into this string resource, so the
        // resource must be at least 47 characters long, or setSpan throws.
        SpannableString userInfoString = new SpannableString(getString(R.string.login_toast_info));
        userInfoString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // super sets the default link style first; the color and underline lines after it
                // override that style.
                super.updateDrawState(ds);
                // 设置字体颜色
                ds.setColor(Color.parseColor("#FF0000"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View p1) {
                NBSActionInstrumentation.onClickEventEnter(p1, this);
                // 用户服务协议内容
                WebTransportModel webTransportModel = new WebTransportModel();
                webTransportModel.url = AppConfig.USER_AGREEMENT;
                webTransportModel.title = "用户协议";

                // When the agreement URL is empty, the tap does nothing.
                if (!webTransportModel.url.isEmpty()) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", webTransportModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        }, 34, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second span uses the same styling as the first but opens the privacy statement URL.
        userInfoString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // 设置字体颜色
                ds.setColor(Color.parseColor("#FF0000"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View p1) {
                NBSActionInstrumentation.onClickEventEnter(p1, this);
                // 隐私声明内容
                WebTransportModel webTransportModel = new WebTransportModel();
                webTransportModel.url = AppConfig.PRIVACY_URL;
                webTransportModel.title = "隐私声明";

                if (!webTransportModel.url.isEmpty()) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", webTransportModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        }, 41, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        userInfoText.setText(userInfoString);
        userInfoText.setTextColor(Color.parseColor("#757575"));
        // Without LinkMovementMethod, the TextView would not send taps to the ClickableSpans, so
        // the links would do nothing.
        userInfoText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void setClickListeners() {
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.btnCancel:
                // The callback runs first, then the false answer is saved, then the dialog is
                // closed.
                dialogClick.onResult(0);
                SharedPreferencesTool.putValue(getActivity(), "cleannet", "cleannetread",  false);
                dismiss();
                break;

            case R.id.btnConfirm:
                dialogClick.onResult(1);
                // Confirm saves true under the same key, so the stored value always reflects the
                // last button pressed.
                SharedPreferencesTool.putValue(getActivity(), "cleannet", "cleannetread",  true);
                dismiss();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //设置按钮点击回调
    public void setDialogClick(DialogClick click) {
        this.dialogClick = click;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.CleanNetDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.CleanNetDialog");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.CleanNetDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.CleanNetDialog");
    }

}
