/*
 * Shows a bottom, non-cancelable dialog hosting a WebView that loads the pay page and talks to it
 * in both directions. init creates the WebView, points it at the pay URL and calls setView, which
 * enables JavaScript, registers AppInterface as window.appInterface and installs the clients. On
 * each page finish with a stored user id, the client pushes buy, user-info, VIP and recharge data
 * into page functions and defines invite and shareBtn wrappers. Page calls into AppInterface
 * arrive on a bridge thread, so the methods that touch mWebView move that work to the UI thread.
 * isPayPage decides which pages receive the token.
 */
package com.calrovel.live.room.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.calrovel.live.R;
import com.calrovel.live.fragment.WebFragment;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.ShareInvite;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.utils.ShareUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.ThirdShareDialog;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.dialog.lifecycledialog.BaseDialogFragment;
import com.galmeto.base.dialog.lifecycledialog.gravity.GravityEnum;
import com.galmeto.base.env.WebUrlConfig;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.HashMap;

/**
 * Function:购买会员 充值充值弹出框
 */
public class ChoosePayDialog extends BaseDialogFragment {
    private WebView mWebView;
    private WebTransportModel mWebTransportModel;
    private LinearLayout layout;
    private AppInterface appInterface;
    /**
     * Set by setAnchorId and sent as an argument of uinfo, appbuyvip and rechargegold; if it was
     * never set, string concatenation writes it as null.
     */
    private String agent_id;
   /**
    * No method here assigns it, so appbuyvip always gets the empty string as its third argument.
    */
   private String vip_level="";
    /**
     * Written in onPageStarted on the UI thread and read by userInfo on the JavaScript bridge
     * thread, hence volatile.
     */
    private volatile String currentPageUrl;

    @Override
    public void onStart() {
        super.onStart();
        applyGravityStyle(GravityEnum.Bottom);
        applyCancelable(false);
    }

    public void setAnchorId(String mAnchorId) {
        this.agent_id = mAnchorId;
    }



    @Override
    public int getViewLayoutId() {
        return R.layout.dialog_fragment_choose_pay;
    }


    @Override
    public void init() {
        layout = (LinearLayout) getView().findViewById(R.id.layou);
        // Of this model, only agentId is read later, in userInfo.
        mWebTransportModel = new WebTransportModel();
        mWebTransportModel.url = AppConfig.webUrl;
        // Built in code with the activity context and given MATCH_PARENT both ways, so it fills
        // the container it is added to.
        mWebView = new WebView(getActivity());
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(mLayoutParams);
        appInterface = new AppInterface(getActivity());
        // The query ?app=8 is appended here, but isPayPage compares only scheme and host, so the
        // query has no effect on that check.
        mWebView.loadUrl(WebUrlConfig.INSTANCE.getAppPayToast()+"?app=8");

        layout.addView(mWebView);
        setView();

    }

    private void setView() {
        mWebView.setScrollBarStyle(0x02000000);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach AppInterface as window.appInterface; only its @JavascriptInterface
        // methods are callable.
        mWebView.addJavascriptInterface(appInterface, "appInterface");
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);

        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        //适应屏幕
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setBackgroundColor(0);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setDomStorageEnabled(true);//设置适应Html5的一些方法
        // The marker is appended straight onto the default user agent, with no separator.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + "livemeng_android");

        NBSWebViewClient webViewClient = new NBSWebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);

            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Recorded at start, so while a new page loads, userInfo already checks the new
                // page's URL.
                currentPageUrl = s;

            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Runs after every page finish, including navigations inside the dialog, and
                // pushes nothing when no user id is stored. Long.parseLong throws
                // NumberFormatException for a non-numeric id.
                if (appInterface != null && !TextUtils.isEmpty(UserInfoManager.INSTANCE.getUserIdtoString())) {
                    // This callback is already on the UI thread, so runOnUiThread runs each body
                    // at once and the scripts go out in the order buy, uinfo, appbuyvip,
                    // rechargegold.
                    appInterface.buy(Long.parseLong(UserInfoManager.INSTANCE.getUserIdtoString()));
                    appInterface.jsUserInfo();
                    appInterface.buyVip();
                    appInterface.rechargeGold();
                    if (null != mWebView) {
                        // Defines global invite and shareBtn page functions that pass their
                        // argument on to window.appInterface.
                        mWebView.loadUrl("javascript:" + "function invite(str) {window.appInterface.invite(str)}");
                        mWebView.loadUrl("javascript:" + "function shareBtn(str) {window.appInterface.shareBtn(str)}");
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no URL, the WebView loads as usual.
                if (url == null) {
                    return false;
                }
                try {
                    // These schemes open an external app through ACTION_VIEW instead of the
                    // WebView. startActivity throws when no app handles the scheme, and the catch
                    // turns that into a toast.
                    if (url.startsWith("weixin://")
                            || url.startsWith("alipays://")
                            || url.startsWith("mailto://")
                            || url.startsWith("tel://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    if (url.startsWith("weixin://")) {
                        ToastUtils.showToast(getActivity(), "请安装微信客户端");
                    }else {
                        ToastUtils.showToast(getActivity(), getString(R.string.ailpay_install));
                    }
                    return false;
                }

                // Returning false leaves any other URL to the WebView itself.
                return false;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);

            }
        };
        NBSWebLoadInstrument.setWebViewClient(mWebView, webViewClient);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onRequestFocus(WebView view) {
                super.onRequestFocus(view);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // Each progress update is also passed to the instrumentation's JS monitor.
                NBSWebChromeClient.initJSMonitor(webView,i);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the app handles file selection; no chooser is
                // opened here.
                return true;
            }
        });


    }

    class AppInterface {
        private Context context;

        private AppInterface(Context c) {
            this.context = c;
        }

        @JavascriptInterface
        public void buy(final long id) {
            // getActivity() is null once the fragment is detached, and the call is then dropped.
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The id is written as a bare number literal, e.g. id 1024 gives
                        // javascript:buy(1024).
                        if (null != mWebView)
                            mWebView.loadUrl("javascript:" + "buy(" + id + ")");
                    }
                });
            }
        }

        @JavascriptInterface
        public void jsUserInfo() {
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Six quoted, comma-separated arguments: uid, avatar, nickname, agent_id,
                        // token and appNum, e.g. "7","a.png","Nick","12","t","3". They are sent
                        // only when the WebView's current URL passes isPayPage.
                        String jsStr = "\"" + UserInfoManager.INSTANCE.getUserIdtoString() + "\",\"" + UserInfoManager.INSTANCE.getUserInfo().getAvatar() + "\",\"" + UserInfoManager.INSTANCE.getUserInfo().getNickname() + "\",\"" + agent_id + "\",\"" + UserInfoManager.INSTANCE.getToken() + "\"" + ",\"" + AppConfig.appNum + "\"";
                        if (null != mWebView && isPayPage(mWebView.getUrl()))
                            mWebView.loadUrl("javascript:" + "uinfo(" + jsStr + ")");
                    }
                });
            }
        }

        @JavascriptInterface
        public void buyVip() {
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Three quoted arguments (uid, agent_id, vip_level); unlike uinfo and
                        // rechargegold, this call is not gated by isPayPage.
                        String jsStr = "\"" + UserInfoManager.INSTANCE.getUserIdtoString() + "\",\"" + agent_id + "\",\"" + vip_level + "\"";
                        if (null != mWebView)
                            mWebView.loadUrl("javascript:" + "appbuyvip(" + jsStr + ")");
                    }
                });

            }
        }

        @JavascriptInterface
        public void rechargeGold() {
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Four quoted arguments (uid, agent_id, token and user name), sent only to
                        // a page that isPayPage accepts.
                        String jsStr = "\"" + UserInfoManager.INSTANCE.getUserIdtoString() + "\",\"" + agent_id + "\",\"" + UserInfoManager.INSTANCE.getToken() + "\",\"" + UserInfoManager.INSTANCE.getUserName() + "\"";
                        if (null != mWebView && isPayPage(mWebView.getUrl()))
                            mWebView.loadUrl("javascript:" + "rechargegold(" + jsStr + ")");
                    }
                });

            }
        }

        @JavascriptInterface
        public void shareResult(String result) {
            if (null != getActivity()) {
                // Copied into a final local so the anonymous Runnable can capture it.
                final String jsResultStr = result;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> mHashMap = new HashMap<>();
                        mHashMap.put("result", jsResultStr);
                        mHashMap.put("uid", UserInfoManager.INSTANCE.getUserIdtoString());
                        // The map is serialized as a JSON object argument, e.g.
                        // shareresult({"result":"success","uid":"7"}); HashMap does not fix the
                        // key order.
                        if (null != mWebView)
                            mWebView.loadUrl("javascript:" + "shareresult(" + JsonUtil.getInstance().toJson(mHashMap) + ")");
                    }
                });

            }
        }

        @JavascriptInterface
        public void showDetail(String content) {
            // Copies the content to the clipboard, then opens WeChat or shows a toast if the
            // client is not installed.
            openWechat(content);
        }

        @JavascriptInterface
        public void invite(String str) {
            // The share dialog opens only while the invite is unfinished and getPerson() is below
            // 50, e.g. 49 shows it and 50 does not.
            ShareInvite mShareInvite = JsonUtil.getInstance().fromJson(str, ShareInvite.class);
            if (!mShareInvite.isFinish()){
                if (mShareInvite.getPerson()<50){  //本次邀请达到一定的数值时 就不在弹出邀请分享框了
                    new ThirdShareDialog(getActivity(), mShareInvite, UserInfoManager.INSTANCE.getUserIdtoString(), false).showDialog();
                }
            }

        }

        @JavascriptInterface
        public void shareJsBtn(String content) {
            // Each share outcome reaches the page through shareResult as "success" or "fail".
            ShareUtil mShareUtil = new ShareUtil(content, getActivity());
            mShareUtil.shareToWechat();
            mShareUtil.setShareResultListener(new WebFragment.shareResultListener() {
                @Override
                public void onShareSuccess() {
                    shareResult("success");
                }

                @Override
                public void onShareFail() {
                    shareResult("fail");
                }
            });
        }

        @JavascriptInterface
        public void shareToPyq(String content) {
            // Same flow as shareJsBtn, but it shares through shareToMoments.
            ShareUtil mShareUtil = new ShareUtil(content, getActivity());
            mShareUtil.shareToMoments();
            mShareUtil.setShareResultListener(new WebFragment.shareResultListener() {
                @Override
                public void onShareSuccess() {
                    shareResult("success");
                }

                @Override
                public void onShareFail() {
                    shareResult("fail");
                }
            });
        }

        @JavascriptInterface
        public void buyVipSucc(String type, final String integral, final String orderID) {
          // Posted to mWebView so it runs on the UI thread; type and orderID are unused. A
          // non-empty integral sets the activity's result to code 2 with an integral extra, but
          // the activity is not finished here.
          mWebView.post(new Runnable() {
              @Override
              public void run() {
                  if (integral != null && !integral.isEmpty()) {
                      Intent mIntent = new Intent();
                      mIntent.putExtra("integral", integral);
                      getActivity().setResult(2, mIntent);


                  }
              }
          });
        }

        @JavascriptInterface
        public void onClickShowToast() {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The confirm button copies the fixed name and opens WeChat; cancel does
                    // nothing.
                    new CommDialog().CommDialog1(getActivity(), "活动介绍",getString(R.string.wechat_recharge_info), true, R.color.color_ff9600, "复制公众号并打开微信", "", new CommDialog.Callback() {
                        @Override
                        public void onOK() {
                            openWechat("星TV");
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void onOpenWechat() {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    openWechat("星TV");
                }
            });
        }

        @JavascriptInterface
        public String userInfo() {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("uid", UserInfoManager.INSTANCE.getUserIdtoString());
            hm.put("avatar", UserInfoManager.INSTANCE.getUserInfo().getAvatar());
            hm.put("nickname", UserInfoManager.INSTANCE.getUserInfo().getNickname());
            // The token key is added only when the loading page matches the pay URL's scheme and
            // host; the other keys are always present.
            if (isPayPage(currentPageUrl)) {
                hm.put("token", UserInfoManager.INSTANCE.getToken());
            }
            hm.put("anchorID", mWebTransportModel.agentId);
            hm.put("appnum", String.valueOf(AppConfig.appNum));
            hm.put("appChanic", AppConfig.appChannel);
            return JsonUtil.getInstance().toJson(hm);
        }
    }


    /**
     * Returns false for a null or empty URL or when the pay URL has no host. Otherwise it compares
     * scheme and host case-insensitively and ignores path, port and query, e.g. an uppercase
     * scheme and host with any path still match.
     */
    private boolean isPayPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri pay = Uri.parse(WebUrlConfig.INSTANCE.getAppPayToast());
        String scheme = page.getScheme();
        return pay.getHost() != null && pay.getHost().equalsIgnoreCase(page.getHost())
                && scheme != null && scheme.equalsIgnoreCase(pay.getScheme());
    }

    /**
     * Copying comes first, so the content is on the clipboard even when the client is missing;
     * otherwise the client's launcher activity starts in a new task.
     */
    private void openWechat(String content) {
        onClickCopy(content);
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        if (!wx.isClientValid()) {
            ToastUtils.showToast(getActivity(), getString(R.string.wchat_install));
        } else {
            Intent intent = new Intent();
            //ComponentName pkg:清单文件中要启动的Activity页面所在的包名 cls:完整包路径+类名组成全路径。
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction("android.intent.action.MAIN");//value是系统已经定义好的值,为启动一个Activity
            intent.addCategory("android.intent.category.LAUNCHER");//值是系统已经定义好的值,配合Action,选取启动方式:启动Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//Intent的另一个flag,说白就是设置启动模式
            intent.setComponent(cn);
            startActivityForResult(intent, 0);
        }
    }

    @SuppressWarnings("deprecation")
    public void onClickCopy(String content) {
        // Uses the deprecated android.text.ClipboardManager, hence the suppression; setText
        // replaces the current clip.
        ClipboardManager cmb = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);
    }


}
