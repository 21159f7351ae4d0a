/*
 * Lets the user join a family by typing a code. The confirm button is visible only while the input
 * has text. A tap with a non-blank trimmed code sends it to the join endpoint, and the raw
 * response comes back as message 261 to doHandler. doHandler parses it and then either shows the
 * joined notice and closes the host activity, or shows the server's message.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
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

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.JoinFamilyModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

public class MyFamilyFragment extends BaseFragment{

    ImageView backButton;
    TextView titleView;
    RelativeLayout titleBar;
    EditText codeInput;
    Button confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.MyFamilyFragment", container);
        View view = inflater.inflate(R.layout.fragment_my_family,container,false);
        backButton = view.findViewById(R.id.btn_back);
        titleView = view.findViewById(R.id.title);
        titleBar = view.findViewById(R.id.layout_bar);
        codeInput = view.findViewById(R.id.code);
        confirmButton = view.findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Tapping the input turns its cursor on, through the onClick switch.
        codeInput.setOnClickListener(this);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button is shown on every change. afterTextChanged runs next and hides it if
                // the text is now empty, so deleting the last character leaves it hidden.
                confirmButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() > 0){
                    confirmButton.setVisibility(View.VISIBLE);
                }else{
                    confirmButton.setVisibility(View.GONE);
                }

            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.MyFamilyFragment");
        return view;
    }

    private void joinFamily(String code){
        // Sent with the cached user id and token, plus the trimmed code from the input.
        HttpAction.getInstance().joinFamily(AppConfig.joinFamilyUrl, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), code, new HttpBusinessCallback(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // A null response sends no message, so no toast appears and the page stays open.
                if(response != null){
                    if(fragmentHandler != null){
                        // The raw JSON string is posted as msg.obj and parsed later in doHandler.
                        fragmentHandler.obtainMessage(261,response).sendToTarget();
                    }
                }
            }

        });
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        super.onClick(view);

        switch (view.getId()){
            case R.id.code:
            {
                codeInput.setCursorVisible(true);
                break;
            }
            case R.id.btnConfirm:
            {
                // Trimmed so that a code made only of spaces counts as empty and gets the hint
                // toast instead of a request.
                String code = codeInput.getText().toString().trim();
                if(code.isEmpty()){
                    ToastUtils.show(getContext(),getString(R.string.tips_input_invitation_code));
                }else{

                    joinFamily(code);
                }
                break;
            }
            case R.id.btn_back: {
                // Back closes the whole host activity rather than only this fragment.
                getActivity().finish();
                break;
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        if(msg.what == 261){
            // Parses the string posted by joinFamily into the common envelope with a
            // JoinFamilyModel payload.
            CommonParseModel<JoinFamilyModel> model = JsonUtil.getInstance().fromJson(msg.obj.toString(),new TypeToken<CommonParseModel<JoinFamilyModel>>(){}.getType());
            // On success the notice is shown and the host activity is closed. Otherwise the
            // server's message is shown and the page stays open, so the user can try another code.
            if(HttpFunction.isSuccess(model.code)){
                ToastUtils.show(getContext(),getString(R.string.tips_inform_family));
                getActivity().finish();
            }else{
                ToastUtils.show(getContext(),model.message);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle paramBundle) {
        // Tracing starts before super.onCreate, so the base class's creation work is timed as
        // well.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(paramBundle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.MyFamilyFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.MyFamilyFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.MyFamilyFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.MyFamilyFragment");
    }
}
