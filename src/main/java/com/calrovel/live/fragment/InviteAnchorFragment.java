/*
 * Fetches the current user's invite code from the server, shows it in a text view and copies it to
 * the clipboard on tap. onCreateView binds the views, hooks up the copy button and starts the
 * request. The callback parses the JSON response and posts either the code (what 1) or the server
 * message (what 2) to fragmentHandler. doHandler then sets the text or shows a long toast. The
 * lifecycle overrides only wrap their super calls with tracing instrumentation.
 */
package com.calrovel.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请主播 fragment
 */
public class InviteAnchorFragment extends BaseFragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calrovel.live.fragment.InviteAnchorFragment", container);
        View view = inflater.inflate(R.layout.fragment_invite_anchor, container, false);

        inviteCodeTv = view.findViewById(R.id.tv_invited_code);
        copyRl = view.findViewById(R.id.rl_copy_invited_code);

        // The views must be bound before these calls, since both use the fields assigned just
        // above.
        initCopyButton();
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.InviteAnchorFragment");
        return view;
    }



    /**
     * Requests the code with the stored user id and token. Only onSuccess is overridden here, so
     * the text view changes only through a what-1 message posted from it.
     */
    private void initData(){
         HttpAction.getInstance()
                .getInviteCode(AppConfig.URL_INVITE_CODE,
                        UserInfoManager.INSTANCE.getUserIdtoString(),
                        UserInfoManager.INSTANCE.getToken(),
                        new HttpBusinessCallback() {
                            @Override
                            public void onSuccess(String data) {
                                super.onSuccess(data);
                                // A null body is dropped without posting a message, leaving the
                                // view unchanged.
                                if (data == null) {
                                    return;
                                }
                                try {
                                    JSONObject json = NBSJSONObjectInstrumentation.init(data);
                                    // optString returns an empty string for a missing key, so a
                                    // body without a code is treated as an error and its message,
                                    // possibly empty, is toasted.
                                    String code = json.optString("code");
                                    String message = json.optString("message");

                                    JSONObject dataObj = json.optJSONObject("data");
                                    // A missing or non-object data field yields an empty invite
                                    // code rather than an exception.
                                    String inviteCode = dataObj != null ? dataObj.optString("code") : "";

                                    // Only the string "200" counts as success; a numeric 200 also
                                    // matches, because optString turns it into text.
                                    if(code.equals("200")){
                                        //服务器返回正常
                                        if (null != fragmentHandler)
                                            fragmentHandler.obtainMessage(1, inviteCode).sendToTarget();
                                    }else {
                                        if (fragmentHandler != null) {
                                            fragmentHandler.obtainMessage(2, message).sendToTarget();
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Malformed JSON is only logged, so no message is posted and
                                    // the view stays as it is.
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);

        // Both what values posted by initData carry a String in obj, so the cast holds for them.
        String msgStr = (String)msg.obj;
        switch (msg.what) {
            case 1:
                inviteCodeTv.setText(msgStr);
                break;
            case 2:
                Toast.makeText(getActivity(), msgStr, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }


    private void initCopyButton(){
        copyRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        super.onClick(v);
        if (v.getId() == R.id.rl_copy_invited_code){
            // Copies whatever the text view currently shows; before the fetch succeeds, that is
            // the layout's initial text.
            ClipboardManager cmb = (ClipboardManager) this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(inviteCodeTv.getText());
            Toast.makeText(getActivity(), "成功复制到剪切板", Toast.LENGTH_SHORT).show();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Bound in onCreateView; doHandler and onClick both read inviteCodeTv, so both rely on the
     * view having been created.
     */
    TextView inviteCodeTv;
    RelativeLayout copyRl;
    public NBSTraceUnit traceUnit;

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.InviteAnchorFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.InviteAnchorFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.InviteAnchorFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.InviteAnchorFragment");
    }

}
