/*
 * Collects a four-digit numeric code in a dialog and, when it is valid, stores it in
 * App.secretPsd, sets App.cryptCode to 1, tells the registered listener and closes. The close icon
 * dismisses without storing anything, and the dialog can also be cancelled. A caller that wants
 * the result must call setListener before the user confirms; with no listener the code is still
 * stored.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.application.App;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordFragmentDialog extends DialogFragment implements View.OnClickListener {
    public NBSTraceUnit traceUnit;
    private ImageView closeImageView;
    private EditText passwordEditText;
    private Button affirmButton;
    private PasswordDialogListener listener;

    //输入的密码
    private String password;

    /**
     * Called once per accepted code, after the App fields are set and before the dialog dismisses.
     */
    public interface PasswordDialogListener {
        void onPasswordVerified();
    }

    public PasswordFragmentDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog window is built, for the translucent
        // no-title theme to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.PasswordFragmentDialog", container);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_password_fragment, container, false);
        // bindViews must run before bindClickListeners, which dereferences the views it looks up.
        bindViews(view);
        bindClickListeners();
        setCancelable(true);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.PasswordFragmentDialog");
        return view;
    }


    private void bindClickListeners() {
        closeImageView.setOnClickListener(this);
        // The edit text's id has no case in onClick, so its clicks do nothing beyond the NBS enter
        // and exit calls.
        passwordEditText.setOnClickListener(this);
        affirmButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        closeImageView = (ImageView) view.findViewById(R.id.iv_close_password_dialog);
        passwordEditText = (EditText) view.findViewById(R.id.tv_import_password);
        affirmButton = (Button) view.findViewById(R.id.btn_affirm_password);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.iv_close_password_dialog:
                dismiss();
                break;
            case R.id.btn_affirm_password:
                checkPassword();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void checkPassword() {
        // Trimmed first, so " 1234 " counts as "1234"; the result is kept in the password field.
        password = passwordEditText.getText().toString().trim();
        // Both checks must pass: "123" fails on length, "12a4" fails on isNumeric, "0123" passes;
        // a rejected entry leaves the dialog open and shows a toast.
        if (password.length() != 4 || !isNumeric(password)) {
            Toast.makeText(getActivity(), String.format(getString(R.string.please_input_exact_psd)),
                    Toast.LENGTH_LONG).show();
        } else {
            // These are static App fields, so the accepted code is visible app-wide once stored.
            App.secretPsd = password;
            App.cryptCode = 1;
            if (listener != null) {
                listener.onPasswordVerified();
            }
            dismiss();
        }
    }
    /**
     * matches() needs the whole string to be ASCII digits, at least one, so an empty string
     * returns false; the pattern is compiled again on each call.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.PasswordFragmentDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.PasswordFragmentDialog");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.PasswordFragmentDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.PasswordFragmentDialog");
    }
}
