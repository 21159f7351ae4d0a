/*
 * Screen with three actions: one button copies the text of the string resource recharge_str to the
 * clipboard, another opens WeChat if ShareSDK reports its client as installed, and a back button
 * finishes the activity. onCreateView binds the views, moves the title bar below the status bar on
 * Lollipop and later, and routes all three clicks to this fragment's onClick, which dispatches on
 * the view id.
 */
package com.calrovel.live.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.utils.ToastUtils;

public class TipsRecharge extends BaseFragment {
    ImageView backButton;
    TextView copyButton;
    LinearLayout wechatButton;
    LinearLayout titleBar;
    public NBSTraceUnit traceUnit;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.TipsRecharge", container);
        View view = inflater.inflate(R.layout.fragment_tips_recharge, container, false);
        backButton = (ImageView) view.findViewById(R.id.btn_back);
        copyButton = (TextView) view.findViewById(R.id.btn_copy);
        wechatButton = (LinearLayout) view.findViewById(R.id.btn_open_wechat);
        titleBar = (LinearLayout) view.findViewById(R.id.layout_bar);
        LinearLayout.LayoutParams layoutParam = null;
        // On API 21 and later the title bar gets a top margin of App.statusBarHeight, so with a 24
        // px status bar the bar starts 24 px lower. The new params replace the bar's layout params
        // entirely, using full width and wrapped height. Earlier versions keep the layout's own
        // params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParam.setMargins(0, App.statusBarHeight, 0, 0);
            titleBar.setLayoutParams(layoutParam);
        }
        // Passing this works because BaseFragment implements View.OnClickListener; all three
        // clicks arrive in onClick.
        backButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.TipsRecharge");
        return view;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        super.onClick(view);
        // The open-wechat case has no break and falls into default, which only breaks.
        switch (view.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
            case R.id.btn_copy:
                copyToClipboard();
                break;
            case R.id.btn_open_wechat:
                openWechat();
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Checks the client through ShareSDK's Wechat platform first and only shows a toast if it is
     * missing. Otherwise it starts that app's launcher activity by explicit component, as a
     * main/launcher intent in a new task, with request code 0.
     */
    private void openWechat(){
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        boolean isExist = plat.isClientValid();
        if (!isExist) {
            ToastUtils.showToast(getActivity(),"您还未安装微信客户端");
        } else {
            Intent intent =new Intent();
            ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Uses the older android.text.ClipboardManager, whose setText replaces whatever the clipboard
     * held with the recharge_str text, then confirms with a toast. The fragment must be attached,
     * since both the service lookup and the toast need the activity.
     */
    public void copyToClipboard() {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(getString(R.string.recharge_str));
        ToastUtils.showToast(getActivity(),"复制成功，可以发给朋友们了。");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Like the other lifecycle overrides here, this only wraps the default behaviour in tracing
     * calls: the begin call runs before super and the end call after it.
     */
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.TipsRecharge");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.TipsRecharge");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.TipsRecharge");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.TipsRecharge");
    }
}
