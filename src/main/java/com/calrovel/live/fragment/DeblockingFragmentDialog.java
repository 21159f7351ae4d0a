/*
 * Shows a dialog for entering an unlock code, mirrors each typed character into one of six boxes,
 * and submits the code to the server. setTarget must be called before the confirm button is
 * pressed, because targetValue is sent with the code and both target values are handed back
 * through onUnlocked. A "200" response posts handler message 1, which dismisses the dialog and
 * notifies the listener; any other code or a JSON error posts message 2, which shows a toast.
 * Cancelling the dialog reports onCancelled instead.
 */
package com.calrovel.live.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.galmeto.base.helper.UserInfoManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeblockingFragmentDialog extends DialogFragment implements View.OnClickListener{
    public NBSTraceUnit traceUnit;
    // 基本信息
    EditText psdInput;
    Button confirmButton;
    private String psd;
    private String targetValue;
    private int targetIndex;
    /**
     * Optional: every use checks it for null, so the dialog works without a listener.
     */
    private DeblockingDialogListener listener;
    TextView codeText1;
    TextView codeText2;
    TextView codeText3;
    TextView codeText4;
    TextView codeText5;
    TextView codeText6;

    /**
     * Server callbacks post here so the dismiss, the listener call and the toast all run on this
     * handler's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //解锁成功
                    dismiss();
                    if (listener != null)
                        listener.onUnlocked(targetIndex, targetValue);
                    break;

                case 2:
                    String message = (String) msg.obj;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.TranslucentNoTitle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.DeblockingFragmentDialog", container);
        View view = inflater.inflate(R.layout.dialog_deblocking_fragment, container, false);
        bindViews(view);
        bindListeners();

        // A back press or an outside tap cancels the dialog and reaches onCancel below.
        setCancelable(true);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.DeblockingFragmentDialog");
        return view;
    }

    private void bindListeners() {
        // The input also gets this click listener, but onClick handles only the confirm button, so
        // taps on the input do nothing there.
        psdInput.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        psdInput = view.findViewById(R.id.tv_import_deblocking_psd);
        confirmButton = view.findViewById(R.id.btn_affirm_deblocking);

        codeText1 = view.findViewById(R.id.tvCode1);
        codeText2 = view.findViewById(R.id.tvCode2);
        codeText3 = view.findViewById(R.id.tvCode3);
        codeText4 = view.findViewById(R.id.tvCode4);
        codeText5 = view.findViewById(R.id.tvCode5);
        codeText6 = view.findViewById(R.id.tvCode6);

        psdInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // For a length n from 1 to 6, character n goes into box n and every later box is
                // cleared. Earlier boxes are left as earlier edits set them, so deleting "123" to
                // "12" writes '2' into box 2 and clears boxes 3 to 6. A length of 0 or above 6
                // clears all six boxes.
                if (charSequence.length() == 1) {
                    codeText1.setText(String.valueOf(charSequence.charAt(0)));

                    codeText2.setText("");
                    codeText3.setText("");
                    codeText4.setText("");
                    codeText5.setText("");
                    codeText6.setText("");
                } else if (charSequence.length() == 2) {
                    codeText2.setText(String.valueOf(charSequence.charAt(1)));

                    codeText3.setText("");
                    codeText4.setText("");
                    codeText5.setText("");
                    codeText6.setText("");
                } else if (charSequence.length() == 3) {
                    codeText3.setText(String.valueOf(charSequence.charAt(2)));

                    codeText4.setText("");
                    codeText5.setText("");
                    codeText6.setText("");
                } else if (charSequence.length() == 4) {
                    codeText4.setText(String.valueOf(charSequence.charAt(3)));

                    codeText5.setText("");
                    codeText6.setText("");
                } else if (charSequence.length() == 5) {
                    codeText5.setText(String.valueOf(charSequence.charAt(4)));

                    codeText6.setText("");
                } else if (charSequence.length() == 6) {
                    codeText6.setText(String.valueOf(charSequence.charAt(5)));
                } else {
                    codeText1.setText("");
                    codeText2.setText("");
                    codeText3.setText("");
                    codeText4.setText("");
                    codeText5.setText("");
                    codeText6.setText("");
                }

            }

            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);switch (view.getId()) {
            case R.id.btn_affirm_deblocking: {
                submitPassword();
                break;
            }
        }NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled();
        }
    }

    //提交解锁密码
    private void submitPassword() {
        // The trimmed text is sent as it is; no length or empty check happens here.
        psd  = psdInput.getText().toString().trim();
        // targetValue from setTarget goes with the code, user id and token; a null result is
        // ignored.
        HttpAction.getInstance().submitDeblockingPassword(AppConfig.DEBLOCKING,psd,targetValue,UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(),new HttpBusinessCallback(){
            @Override
            public void onSuccessMap(Map<String, ?> result) {
                super.onSuccessMap(result);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                if (result != null) {
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
                        String resultCode = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        // optString returns "" for a missing key, so a response without a code is
                        // treated as a failure and shows its message.
                        if (resultCode.equals("200")) {
                            if (handler != null) {
                                handler.obtainMessage(1).sendToTarget();
                            }
                        } else {
                            if (handler != null) {
                                handler.obtainMessage(2, message).sendToTarget();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (handler != null) {
                            // A body that is not valid JSON shows a fixed failure text instead of
                            // a server message.
                            handler.obtainMessage(2, "解锁失败").sendToTarget();
                        }
                    }
                }
            }
        });
    }

    public void setListener(DeblockingDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The index is never sent; it is only passed back in onUnlocked together with the value.
     */
    public void setTarget(int index, String value) {
        this.targetIndex = index;
        this.targetValue = value;
    }

    /**
     * onUnlocked receives the values given to setTarget; onCancelled fires only when the dialog is
     * cancelled.
     */
    public interface DeblockingDialogListener {
        void onUnlocked(int index, String value);
        void onCancelled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Removes any pending message of either kind and nulls the handler; later server
            // callbacks check for null and then neither dismiss nor toast on a destroyed fragment.
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler = null;
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.DeblockingFragmentDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.DeblockingFragmentDialog");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.DeblockingFragmentDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.DeblockingFragmentDialog");
    }
}
