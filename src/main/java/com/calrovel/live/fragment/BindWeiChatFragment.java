/*
 * Binds the logged-in user's account to WeChat. The bind button shows a loading dialog and starts
 * ShareSDK authorization through ShareUtils. On success, bindWeChatAccount reads the unionid from
 * the platform's exported data and sends it with the user id and token to the bind endpoint. The
 * result is posted to fragmentHandler as message 1 for success or 2 for failure. doHandler then
 * hides the bind layout and shows either the success or the fail layout with the server message.
 * Three separate back controls each finish the host activity, and the lifecycle overrides wrap
 * their super calls in NBS tracing calls.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.ShareUtils;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.LoadingDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定微信
 */

public class BindWeiChatFragment extends BaseFragment {
    LinearLayout bindLayout;
    LinearLayout bindSuccessLayout;
    LinearLayout bindFailLayout;
    TextView bindButton;
    TextView goBackButton;
    TextView backButton;
    TextView bindFailTip;
    TextView bindSuccessTip;
    ImageView backImage;
    public NBSTraceUnit traceUnit;
    /**
     * Created in onCreateView and used by the bind button to start authorization.
     */
    private ShareUtils shareUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.BindWeiChatFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_bind_weichat, container, false);
        bindLayout = (LinearLayout) view.findViewById(R.id.ll_bind);
        bindSuccessLayout = (LinearLayout) view.findViewById(R.id.ll_bind_success);
        bindFailLayout = (LinearLayout) view.findViewById(R.id.ll_bind_fail);
        bindButton = (TextView) view.findViewById(R.id.btn_bind);
        goBackButton = (TextView) view.findViewById(R.id.btn_go_back);
        backButton = (TextView) view.findViewById(R.id.btn_goback);
        bindFailTip = (TextView) view.findViewById(R.id.tv_bind_fail_tip);
        bindSuccessTip = (TextView) view.findViewById(R.id.tv_bind_success_tip);
        backImage = (ImageView) view.findViewById(R.id.iv_back);
        shareUtils = new ShareUtils();
        // The loading dialog shown by the bind button is dismissed on cancel or error. On
        // completion it stays up until doHandler handles the bind result.
        ShareUtils.ShareCallBack shareCallBack = new ShareUtils.ShareCallBack() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                // Only the unionid field is read from the authorized account. It is what gets sent
                // to the server.
                bindWeChatAccount(platform,"unionid","weixin");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                LoadingDialog.dismissLoading();
            }
        };
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The dialog is reset before authorization starts. If authorize returns false, it
                // is dismissed at once, because no callback will follow.
                LoadingDialog.resetLoading(getActivity());
                if (!shareUtils.authorize(getContext(), Wechat.NAME, shareCallBack)){
                    LoadingDialog.dismissLoading();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // goBackButton, backButton and backImage all do the same thing and finish the host
        // activity.
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                getActivity().finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                getActivity().finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                getActivity().finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.BindWeiChatFragment");
        return view;
    }


    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        // Message 1 carries the success text. Any other code, in practice 2, is handled as a
        // failure. Both paths toast msg.obj, dismiss the loading dialog and hide the bind layout.
        if (msg.what == 1){
            ToastUtils.show(getActivity(),msg.obj.toString());
            LoadingDialog.dismissLoading();
            bindLayout.setVisibility(View.GONE);
            bindSuccessLayout.setVisibility(View.VISIBLE);
            bindSuccessTip.setText(msg.obj.toString());
        }else {
            ToastUtils.show(getActivity(),msg.obj.toString());
            LoadingDialog.dismissLoading();
            bindLayout.setVisibility(View.GONE);
            bindFailLayout.setVisibility(View.VISIBLE);
            bindFailTip.setText(msg.obj.toString());
        }
    }

    private void bindWeChatAccount(Platform platform,String openName,String type){
        // The platform's stored account data is exported as a JSON string and parsed here. If it
        // is not valid JSON, the JSONException is printed and no bind request is sent.
        String userdata = platform.getDb().exportData();
        try {
            JSONObject object = NBSJSONObjectInstrumentation.init(userdata);
            // optString returns a default instead of throwing when the key is absent, so a missing
            // unionid still leads to a request.
            String openIdstring = object.optString(openName);
            HttpAction.getInstance().bindWeChat(AppConfig.BIND_WECHAT_URL,
                    UserInfoManager.INSTANCE.getUserIdtoString(), openIdstring, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                        @Override
                        public void onResponse(String json) {
                            super.onResponse(json);
                            if(json != null){
                                CommonModel model = JsonUtil.getInstance().fromJson(json,CommonModel.class);
                                // A null model or a failing code becomes message 2. That message
                                // carries the server text when a model exists, and "" otherwise.
                                if (model != null && HttpAction.isSuccess(model.code)){
                                    if (fragmentHandler != null) {
                                        fragmentHandler.obtainMessage(1,model.message).sendToTarget();
                                    }
                                }else {
                                    if (fragmentHandler != null) {
                                        fragmentHandler.obtainMessage(2,model != null ? model.message : "").sendToTarget();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onResponseData(Map<String, ?> data) {
                            super.onResponseData(data);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the end call marks its return.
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
                "com.calrovel.live.fragment.BindWeiChatFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.BindWeiChatFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.BindWeiChatFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.BindWeiChatFragment");
    }
}
