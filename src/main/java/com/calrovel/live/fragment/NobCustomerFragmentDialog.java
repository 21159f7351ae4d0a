/*
 * Shows a dismissable, translucent dialog that lets the user copy a customer-service WeChat ID and
 * then jump straight into WeChat. onCreateView inflates the layout, caches its views and routes
 * clicks on the copy text and the close icon to onClick. onClick either dismisses the dialog or
 * calls copyAndOpenWechat. That method checks through ShareSDK that the WeChat client is
 * installed, puts the ID on the system clipboard and launches WeChat's launcher activity so the
 * user can paste it. Each lifecycle override wraps its framework call in NBS tracing calls, so the
 * fragment session is recorded.
 */
package com.calrovel.live.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.utils.ToastUtils;

/**
 * Des: 贵族客服弹窗，复制客服微信号并打开微信
 */
public class NobCustomerFragmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * These view references are filled in onCreateView and stay null until then, and
     * bindClickListeners relies on them being set.
     */
    TextView customerWchatView;
    TextView copyWchatView;
    RelativeLayout nobCustomerLayout;
    ImageView closeView;
    public NBSTraceUnit nbsTraceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured, and
        // fragmentOnCreateEnd closes it afterwards.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // setStyle has to run here in onCreate, before the dialog is built, or the translucent
        // no-title theme would not apply to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calrovel.live.fragment.NobCustomerFragmentDialog", container);
        // attachToRoot is false because DialogFragment attaches the returned view to its dialog
        // itself.
        View contentView = inflater.inflate(R.layout.dialog_nob_customer, container, false);
        customerWchatView = (TextView) contentView.findViewById(R.id.tv_customer_wchat);
        copyWchatView = (TextView) contentView.findViewById(R.id.tv_copy_customer_wchat);
        nobCustomerLayout = (RelativeLayout) contentView.findViewById(R.id.rl_nob_customer);
        closeView = (ImageView) contentView.findViewById(R.id.iv_close);
        // Only the copy text and the close icon get this fragment as their listener, so onClick
        // only ever sees those two ids.
        bindClickListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calrovel.live.fragment.NobCustomerFragmentDialog");
        return contentView;
    }

    private void bindClickListeners() {
        copyWchatView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any id other than the two bound views falls through and does nothing.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_copy_customer_wchat:
                // The ID that is copied is a fixed argument here, not text read back from
                // customerWchatView.
                copyAndOpenWechat("example_service");
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 复制粘贴到微信并且打开微信
     */
    private void copyAndOpenWechat(String customerWechat) {
        // 判断本地有无微信客户端
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        // isClientValid reports whether the WeChat app is present; if it is not, a toast asks the
        // user to install it and nothing is copied.
        if (!platform.isClientValid()) {
            ToastUtils.show(getContext(), getString(R.string.wchat_install));
        } else {
            // Returns early when the fragment is detached, because both the clipboard service and
            // the launch go through the activity.
            if (null == getActivity()) {
                return;
            }
            // The string "clipboard" is the value of Context.CLIPBOARD_SERVICE.
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService("clipboard");
            ClipData clipData = ClipData.newPlainText("Label", customerWechat);
            // WeChat is opened only after the clipboard write, so the ID is already there to paste
            // when it appears.
            if (cmb != null && clipData != null) {
                //执行复制任务
                cmb.setPrimaryClip(clipData);
                //进入微信
                Intent intent = new Intent();
                // The intent names WeChat's launcher activity explicitly and carries
                // MAIN/LAUNCHER, so WeChat opens as if it were started from the home screen.
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK starts WeChat in its own task rather than on top of this
                // app's back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void onPause() {
        // The pause is recorded before super.onPause, together with whether the dialog is still
        // visible at that moment.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume and start are each bracketed by begin and end tracing calls around the super
        // call, keyed by the class name.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.NobCustomerFragmentDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calrovel.live.fragment.NobCustomerFragmentDialog");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.NobCustomerFragmentDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.NobCustomerFragmentDialog");
    }
}
