/*
 * Shows a web page inside a WebView built at runtime and links it to the native app in both
 * directions. Call setTransportModel first to build the address; initView then creates and
 * configures the WebView, loads that address and starts an async fetch of the share link. On each
 * page load, onPageStarted decides whether the page is on the app's web host, and onPageFinished
 * pushes user data into the page through javascript: URLs. The page calls back through
 * AppInterface, whose methods move UI work onto the main thread. A file chooser request from the
 * page is kept in filePathCallback until the camera or album result, or a dialog cancel, answers
 * it.
 */
package com.calrovel.live.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.ShareInvite;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.model.shareuser;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.PictureObtain;
import com.calrovel.live.utils.ShareUtil;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.ThirdShareDialog;
import com.galmeto.base.BaseFragment;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Fragment that hosts the page; setTransportModel must run before initView, because initView loads
 * loadUrl and the back logic compares against transportModel.url.
 */
public class WebFragment extends BaseFragment {

    /**
     * Source of the page URL, vip level and agent id; also read later by the back logic and by
     * AppInterface.userInfo for anchorID.
     */
    private WebTransportModel transportModel;
    /**
     * 带 appnum 和时间戳参数的页面地址
     */
    private String loadUrl = null;
    private PictureObtain pictureObtain;
    private LinearLayout contentLayout;
    private Toolbar toolbar;

    /**
     * Copies vipLevel and agentId out of the model and builds loadUrl once; a fresh millisecond
     * timestamp is appended so each fragment instance requests a distinct URL.
     */
    public void setTransportModel(WebTransportModel transportModel) {
        this.transportModel = transportModel;
        vipLevel = transportModel.vipLevel;
        agentId = transportModel.agentId;

        if (transportModel.url.contains("?")) {
            loadUrl = transportModel.url + "&appnum=8&time=" + System.currentTimeMillis();
        } else {
            loadUrl = transportModel.url + "?appnum=8&time=" + System.currentTimeMillis();
        }
    }

    @Override
    protected int requestLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void observeLiveData() {

    }

    /**
     * Page load progress; hidden once a load reports 100.
     */
    private ProgressBar progressBar;

    private WebView webView;
    /**
     * Share link from the server, filled in by loadShareInfo; it stays empty until that response
     * arrives, so shareBtn can run with an empty link.
     */
    private String sharePath = "";
    private String vipLevel = "";
    private String agentId = "";
    /** Whether the page now loading or shown is on the app's web host; only its scripts get the login token. */
    private volatile boolean ownPage;

    @Override
    protected void setViewData(Bundle savedInstanceState) {

    }

    /**
     * Pending answer to the page's file input, set by onShowFileChooser; it must receive exactly
     * one onReceiveValue call and is then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Request codes for the two picker routes; onActivityResult ignores every other code,
     * including the 0 used by openWechat.
     */
    private static final int REQUEST_ALBUM = 10000;
    private static final int REQUEST_CAMERA = 10001;

    /**
     * Builds the view tree in order: the bridge object first, because initWebView registers it,
     * then the WebView, which is configured before the first load.
     */
    @Override
    protected void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.myProgressBar);
        appInterface = new AppInterface(getActivity());
        contentLayout = (LinearLayout) view.findViewById(R.id.layou);
        // The WebView is created in code and added to the layout container so that onDestroy can
        // remove and destroy it explicitly.
        webView = new WebView(getActivity());
        pictureObtain = new PictureObtain();
        LinearLayout.LayoutParams params
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        contentLayout.addView(webView);
        initWebView();
        webView.loadUrl(loadUrl);
        loadShareInfo();

    }

    /**
     * Requests the current user's share record with the stored user id and token; only a parsed
     * response with non-null data updates sharePath, and a failed or empty response leaves the
     * previous value.
     */
    private void loadShareInfo() {
        HttpAction.getInstance().getShareUser(AppConfig.SHARE_USER_API, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override()
            public void onSuccess(String json) {
                super.onSuccess(json);
                CommonParseModel<shareuser> shareuserCommonParseModel = JsonUtil.getInstance().fromJson(json, new TypeToken<CommonParseModel<shareuser>>() {
                }.getType());
                if (shareuserCommonParseModel != null && shareuserCommonParseModel.data != null) {
                    sharePath = shareuserCommonParseModel.data.getShare_path();
                }
            }
        });
    }

    /**
     * Sets the title and a white-tinted back arrow; when toolbar is set, its navigation click
     * follows the same back rules as handleBackKey.
     */
    public void setupActionBar(ActionBar actionBar, String toolbarTitle) {
        if (actionBar != null) {
            actionBar.setTitle(toolbarTitle);
            Drawable upArrow = getResources().getDrawable(R.drawable.nav_back_white);
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            if (toolbar != null) toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override()
                public void onClick(View v) {
                    // Steps back inside the page history only while the current URL no longer
                    // contains the starting URL; on the start page, or with no history, the
                    // hosting activity is closed.
                    if (webView.canGoBack() && !webView.getUrl().contains(transportModel.url)) {
                        // From a payment home page, the history is cleared and the start URL is
                        // reloaded rather than stepping back through the payment pages.
                        if ((webView.getUrl()).contains("https://mclient.alipay.com/home/")) {
                            webView.clearHistory();
                            webView.loadUrl(loadUrl);
                        } else {
                            webView.goBack(); //goBack()表示返回WebView的上一页面
                        }
                    } else {
                        getActivity().finish(); //关闭当前页面
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the activity at once, without walking the web history.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up JavaScript, the window.appInterface bridge, storage, display, download handling and
     * both client callbacks; it must run before the first loadUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(appInterface, "appInterface");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 设置WebView是否允许访问文件数据
        webView.getSettings().setAllowFileAccess(true);
        // 设置WebView是否支持缩放
        webView.getSettings().setSupportZoom(true);
        // 设置WebView是否启用应用缓存API。
        webView.getSettings().setAppCacheEnabled(true);
        // 允许无需用户手势自动播放媒体
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only when the application itself is
            // marked debuggable.
            WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        // Downloads are not saved here; MyWebViewDownLoadListener hands the link to another app.
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        // 隐藏水平滚动条
        webView.setHorizontalScrollBarEnabled(false);
        // 隐藏垂直滚动条
        webView.setVerticalScrollBarEnabled(false);
        // 自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        // Together with the wide viewport, this starts pages zoomed out to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        // 透明背景
        webView.setBackgroundColor(Color.TRANSPARENT);
        // 使用软件渲染
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // 设置 WebView 的User-Agent
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + "livemeng_android");
        // 加载超链接的时候重定向微信插件
        webView.setWebViewClient(new NBSWebViewClient() {
            @Override()
            public void onLoadResource(WebView view, String url) {    //页面加载回调
                super.onLoadResource(view, url);
            }

            @Override()
            public void onPageStarted(WebView view, String url, Bitmap favicon) {   //页面开始加载回调
                super.onPageStarted(view, url, favicon);
                // Recomputed at the start of every navigation, so a redirect to another host
                // clears the flag before any user data is pushed to it.
                ownPage = isOwnPage(url);
            }

            @Override()
            public void onPageFinished(WebView view, String url) {  //页面加载成功回调
                super.onPageFinished(view, url);
                // Data is pushed only for a logged-in user; the user id string is parsed as a long
                // for buy.
                if (appInterface != null && !TextUtils.isEmpty(UserInfoManager.INSTANCE.getUserIdtoString())) {
                    appInterface.buy(Long.parseLong(UserInfoManager.INSTANCE.getUserIdtoString()));
                    appInterface.jsUserInfo();
                    appInterface.buyVip();
                    appInterface.rechargeGold();
                    if (webView != null) {
                        // Defines global invite and shareBtn functions in the page that forward to
                        // the bridge, so page scripts can call them without referring to
                        // window.appInterface.
                        webView.loadUrl("javascript:" + "function invite(str) {window.appInterface.invite(str)}");
                        webView.loadUrl("javascript:" + "function shareBtn(str) {window.appInterface.shareBtn(str)}");
                    }
                }
            }

            @Override()
            public boolean shouldOverrideUrlLoading(WebView view, String url) {     //点击url加载回调
                // Schemes for the messaging app, the payment app, mail and phone are opened in an
                // external app and return true so the WebView does not load them; every other URL
                // returns false and loads in place.
                if (url == null) return false;
                try {
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("mailto:") //邮箱
                            || url.startsWith("tel:")) {//电话
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // When no app can take the intent, the user sees an install prompt: the
                    // messaging app for weixin links, otherwise the ailpay_install string;
                    // returning false then hands the URL back to the WebView.
                    if (url.startsWith("weixin://")) {
                        ToastUtils.show(getActivity(), "请安装微信客户端");
                    } else {
                        ToastUtils.show(getActivity(), getString(R.string.ailpay_install));
                    }
                    return false;
                }
                return false;
            }


            @Override()
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 断网或者网络连接超时
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override()
            public void onRequestFocus(WebView view) {
                super.onRequestFocus(view);
            }

            @Override()
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Passes the progress to the monitoring library's script hook before updating the
                // bar.
                NBSWebChromeClient.initJSMonitor(view, newProgress);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override()
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Keeps the page's callback and returns true, which tells the WebView the app will
                // answer it later through handleFileResult or the dialog cancel.
                WebFragment.this.filePathCallback = filePathCallback;
                showPhotoDialog();
                return true;
            }
        });
    }

    private AlertDialog dialog = null;

    private void showPhotoDialog() {
        // The dialog is built once and reused; later calls only show it again, and its click
        // handlers read the current filePathCallback field.
        if (dialog == null) {

            // A cancel here, by back or outside touch, answers the page with null so the file
            // input is not left waiting.
            dialog = new AlertDialog.Builder(getActivity(), R.style.NormalDialog).create();

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override()
                public void onCancel(DialogInterface d) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                }
            });
            // The dialog is shown before its window content is set; the camera and album views are
            // looked up only after setContentView.
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
            window.setContentView(R.layout.dialog_show_camera);
            LinearLayout camera = (LinearLayout) window.findViewById(R.id.btnCamera);
            LinearLayout Album = (LinearLayout) window.findViewById(R.id.btnAlbum);

            camera.setOnClickListener(new View.OnClickListener() {
                @Override()
                public void onClick(View v) {
                    // The camera result comes back as REQUEST_CAMERA, and the photo Uri is then
                    // read from pictureObtain.
                    pictureObtain.takePhoto(getActivity(), REQUEST_CAMERA);
                    dialog.dismiss();
                }
            });
            Album.setOnClickListener(new View.OnClickListener() {
                @Override()
                public void onClick(View v) {
                    openImagePicker(REQUEST_ALBUM);
                    dialog.dismiss();
                }
            });
        } else {
            dialog.show();
        }
    }

    public void openImagePicker(int requestCode) {
        Intent intent;
        // From API 19 the image is picked straight from external media storage; older versions use
        // an openable GET_CONTENT chooser limited to images.
        if (Build.VERSION.SDK_INT >= 19) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        startActivityForResult(intent, requestCode);
    }

    @Override()
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two picker codes are handled, and only while a page is still waiting for a
        // file.
        if (requestCode == REQUEST_ALBUM || requestCode == REQUEST_CAMERA) {
            if (null == filePathCallback) {
                return;
            } else {
                if (filePathCallback != null) {
                    handleFileResult(requestCode, resultCode, data);
                }

            }
        }
    }

    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        if (filePathCallback == null) return;
        // A cancelled picker answers null and returns early, which leaves filePathCallback set to
        // its old value.
        if (resultCode == Activity.RESULT_CANCELED) {
            filePathCallback.onReceiveValue(null);
            return;
        }

        if (requestCode == REQUEST_ALBUM) {

            Uri[] result = null;
            if (resultCode == Activity.RESULT_OK && null != data) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Several selected items fill one Uri each; for example three clip items give a
                // three-element array.
                if (clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        result[i] = item.getUri();
                    }
                }
                // A single data string replaces any clip list, so when both are present the page
                // gets only that one Uri.
                if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                }
            }

            filePathCallback.onReceiveValue(result);
        } else if (requestCode == REQUEST_CAMERA) {
            Uri[] result = null;
            // The camera route always answers with the Uri that pictureObtain reports for the
            // photo, whatever the result code other than cancel.
            result = new Uri[]{pictureObtain.getPhotoUri(getActivity())};
            filePathCallback.onReceiveValue(result);
        }
        // Cleared after answering so a later result cannot answer the same request twice.
        filePathCallback = null;
    }


    @Override()
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override()
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override()
    public void onDestroy() {
        // The window manager reference is cleared before super.onDestroy and before the WebView is
        // destroyed.
        fixWindowManager(null);
        super.onDestroy();
        // destroy runs first, then child views are removed and the field is nulled, so later
        // posted bridge calls find webView null.
        if (webView != null) {
            webView.destroy();
        }

        try {
            if (webView != null) {
                webView.removeAllViews();
                webView = null;
            }
            if (contentLayout != null) {
                contentLayout.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 通过反射替换 WebView 内部配置回调中持有的 WindowManager
    public void fixWindowManager(WindowManager windowManager) {
        try {
            Class<?> webviewClassicClass = null;
            webviewClassicClass = WebView.class;
            // Walks WebView to mWebViewCore, then to mBrowserFrame, then to the static
            // sConfigCallback field; if any field is missing, the exception is printed and nothing
            // changes.
            Field mWebViewCore = webviewClassicClass.getDeclaredField("mWebViewCore");
            Class<?> webviewCoreClass = null;
            webviewCoreClass = mWebViewCore.getType();
            Field mBrowserFrame = webviewCoreClass.getDeclaredField("mBrowserFrame");
            Class<?> browserFrame = null;
            browserFrame = mBrowserFrame.getType();
            Field sConfigCallback = browserFrame.getDeclaredField("sConfigCallback");
            sConfigCallback.setAccessible(true);//sConfigCallback可访问
            Object oldValue = sConfigCallback.get(null);
            // A null static callback means there is nothing to replace.
            if (oldValue == null) {
                return;
            }
            Class<?> configCallback = sConfigCallback.getType();
            Field mWindowManager = configCallback.getDeclaredField("mWindowManager");
            mWindowManager.setAccessible(true);//mWindowManager可访问
            // Writes the given window manager, null from onDestroy, into the callback's
            // mWindowManager field.
            mWindowManager.set(oldValue, windowManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开微信
     */
    private void openWechat(String privatecharacter) {
        // The text is copied to the clipboard first, so it is available even if the messaging app
        // cannot be opened.
        copyToClipboard(privatecharacter);
        // The messaging app's launcher screen is opened only when ShareSDK reports its client as
        // installed; otherwise a toast asks the user to install it.
        if (ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            // Request code 0 is ignored by onActivityResult.
            startActivityForResult(intent, 0);
        } else {
            ToastUtils.show(getActivity(), getString(R.string.wchat_install));
        }
    }

    @SuppressLint("NewApi")
    public void copyToClipboard(String content) {
        // Uses the older text clipboard service and replaces the clipboard with plain text.
        android.text.ClipboardManager cmb = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);
    }

    /**
     * Sends any download link to an app that can view it via ACTION_VIEW instead of downloading
     * inside the WebView.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override()
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Returns true for the back key, whether it stepped back in the page or closed the activity,
     * and false for every other key so the caller can handle it.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same rules as the toolbar navigation click in setupActionBar.
            if (webView.canGoBack() && !webView.getUrl().contains(transportModel.url)) {
                if ((webView.getUrl()).contains("https://mclient.alipay.com/home/")) {
                    webView.clearHistory();
                    webView.loadUrl(loadUrl);
                } else {
                    webView.goBack(); //goBack()表示返回WebView的上一页面
                }
                return true;
            } else {
                getActivity().finish(); //关闭当前页面
            }
            return true;
        }
        return false;
    }

    /**
     * True only when both the host and the scheme match AppConfig.webBaseUrl, ignoring case; the
     * path and port are not compared, so an http page on the same host as an https base gives
     * false.
     */
    private boolean isOwnPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri web = Uri.parse(AppConfig.webBaseUrl);
        String scheme = page.getScheme();
        // A base URL with no host makes every page false.
        return web.getHost() != null && web.getHost().equalsIgnoreCase(page.getHost())
                && scheme != null && scheme.equalsIgnoreCase(web.getScheme());
    }

    private AppInterface appInterface;

    /**
     * Exposed to page scripts as window.appInterface; its annotated methods are called on a
     * WebView background thread, so UI and loadUrl work is moved to the main thread by
     * runOnUiThread or webView.post.
     */
    class AppInterface {
        private Context context;

        private AppInterface(Context context) {
            this.context = context;
        }

        // 转义双引号字符串中的特殊字符，避免拼接进 JS 时被注入
        private String escapeJs(String value) {
            // Escapes backslash first, so the backslashes added for quotes and line breaks are not
            // doubled; for example Tom "T" becomes Tom \"T\" inside a double-quoted JS string.
            if (value == null) {
                return null;
            }
            return value.replace("\\", "\\\\")
                    .replace("\"", "\\\"")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r");
        }

        @JavascriptInterface()
        public void buy(final long userId) {
            // Calls the page's global buy function with the numeric user id; no ownPage check is
            // made.
            getActivity().runOnUiThread(new Runnable() {
                @Override()
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:buy(" + userId + ")");//将当前用户 id 传给 H5
                    }
                }
            });
        }


        @JavascriptInterface()
        public void jsUserInfo() {
            getActivity().runOnUiThread(new Runnable() {
                @Override()
                public void run() {
                    // Builds six quoted arguments in order: uid, avatar, nickname, agentId, token
                    // and app number; avatar and nickname pass through escapeJs.
                    String uinfo = "\"" + UserInfoManager.INSTANCE.getUserIdtoString() + "\","
                            + "\"" + escapeJs(UserInfoManager.INSTANCE.getUserInfo().getAvatar()) + "\","
                            + "\"" + escapeJs(UserInfoManager.INSTANCE.getUserInfo().getNickname()) + "\","
                            + "\"" + agentId + "\","
                            + "\"" + UserInfoManager.INSTANCE.getToken() + "\","
                            + "\"" + AppConfig.APP_NUM + "\"";
                    // The call carries the login token, so it is sent only while the current page
                    // is on the app's host.
                    if (webView != null && ownPage) {
                        webView.loadUrl("javascript:uinfo(" + uinfo + ")");//将当前登录用户的 uid，avatar，nickname，anchorID，token，appnum 传给 H5
                    }
                }
            });
        }


        @JavascriptInterface()
        public void buyVip() {
            getActivity().runOnUiThread(new Runnable() {
                @Override()
                public void run() {
                    // Sends uid, agentId and vipLevel to the page's appbuyvip function; no token
                    // is included.
                    String uinfo = "\"" + UserInfoManager.INSTANCE.getUserIdtoString() + "\","
                            + "\"" + agentId + "\","
                            + "\"" + vipLevel + "\"";
                    if (webView != null) {
                        webView.loadUrl("javascript:appbuyvip(" + uinfo + ")");//当前用户的 uid，anchorID，vipLevel
                    }
                }
            });
        }

        @JavascriptInterface()
        public void rechargeGold() {
            getActivity().runOnUiThread(new Runnable() {
                @Override()
                public void run() {
                    // Sends uid, agentId, token and the escaped user name, again only to pages on
                    // the app's host.
                    String uinfo = "\"" + UserInfoManager.INSTANCE.getUserIdtoString() + "\","
                            + "\"" + agentId + "\","
                            + "\"" + UserInfoManager.INSTANCE.getToken() + "\","
                            + "\"" + escapeJs(UserInfoManager.INSTANCE.getUserName()) + "\"";
                    if (webView != null && ownPage) {
                        webView.loadUrl("javascript:rechargegold(" + uinfo + ")");//当前用户的 uid，anchorID，token，userName
                    }
                }
            });
        }

        @JavascriptInterface()
        public void shareResult(final String share) {
            getActivity().runOnUiThread(new Runnable() {
                @Override()
                public void run() {
                    HashMap<String, String> shareinfo = new HashMap();
                    shareinfo.put("result", share);
                    shareinfo.put("uid", UserInfoManager.INSTANCE.getUserIdtoString());
                    if (webView != null) {
                        webView.loadUrl("javascript:shareresult(" + JsonUtil.getInstance().toJson(shareinfo) + ")");//将分享结果通知 H5
                    }
                }
            });
        }

        @JavascriptInterface()
        public void showDetail(String privatecharacter) {
            // Copies the given text and opens the messaging app through openWechat.
            openWechat(privatecharacter);
        }

        @JavascriptInterface()
        public void invite(String data) {
            // Parses the page's JSON into a share invite; the dialog opens only while the invite
            // is not finished and fewer than 50 people have joined, so 49 opens it and 50 does
            // not.
            ShareInvite shareInvite = JsonUtil.getInstance().fromJson(data, ShareInvite.class);
            if (!shareInvite.isFinish() && shareInvite.getPerson() < 50) {
                new ThirdShareDialog(getActivity(), shareInvite, UserInfoManager.INSTANCE.getUserIdtoString(), false).showDialog();
            }
        }

        /**
         * js端调用此方法调出分享对话框
         */
        @JavascriptInterface()
        public void shareBtn(String data) {
            // Ignores its argument and shares fixed texts with the sharePath loaded at startup.
            ShareInvite share = new ShareInvite();
            share.setContent("欢迎来到星直播!");
            share.setTitle("星直播");
            share.setLink(sharePath);
            share.setAvatar("http://cdn.example/default/user-avatar.png");
            new ThirdShareDialog(getActivity(), share, UserInfoManager.INSTANCE.getUserIdtoString(), false).showDialog();
        }

        /**
         * js端调用此方法，调起分享，并回调
         * 分享到微信聊天
         */
        @JavascriptInterface()
        public void shareJsBtn(String data) {
            // The JSON from the page configures the share; its success or failure is sent back
            // through shareResult as "success" or "fail".
            ShareUtil shareUtil = new ShareUtil(data, getActivity());
            shareUtil.shareToWechat();
            shareUtil.setShareResultListener(new shareResultListener() {
                @Override()
                public void onShareSuccess() {
                    shareResult("success");
                }

                @Override()
                public void onShareFail() {
                    shareResult("fail");
                }
            });
        }

        /**
         * 分享到朋友圈
         */
        @JavascriptInterface()
        public void shareToPyq(String data) {
            // Same flow as shareJsBtn, but the share goes to the moments feed.
            ShareUtil shareUtil = new ShareUtil(data, getActivity());
            shareUtil.shareToMoments();
            shareUtil.setShareResultListener(new shareResultListener() {
                @Override()
                public void onShareSuccess() {
                    shareResult("success");
                }

                @Override()
                public void onShareFail() {
                    shareResult("fail");
                }
            });
        }

        // VIP 购买成功后回传积分
        @JavascriptInterface()
        public void buyVipSucc(String uid, final String integral, String vipLevel) {
            webView.post(new Runnable() {
                @Override()
                public void run() {
                    // Only a non-empty integral sets the activity result code 2 with the integral
                    // extra; the uid and vipLevel arguments are not read.
                    if (integral != null && !"".equals(integral)) {
                        Intent intent = new Intent();
                        intent.putExtra("integral", integral);
                        getActivity().setResult(2, intent);
                    }
                }
            });

        }

        // 弹出活动介绍对话框
        @JavascriptInterface()
        public void onClickShowToast() {
            webView.post(new Runnable() {
                @Override()
                public void run() {
                    // The OK button copies a fixed account name and opens the messaging app;
                    // cancel does nothing.
                    new CommDialog().CommDialog1(getActivity(), "活动介绍", getString(R.string.wechat_recharge_info), true, R.color.color_ff9600, "复制公众号并打开微信", "", new CommDialog.Callback() {
                        @Override()
                        public void onOK() {
                            openWechat("星TV");
                        }

                        @Override()
                        public void onCancel() {
                        }
                    });

                }
            });

        }

        // 打开微信
        @JavascriptInterface()
        public void onOpenWechat() {
            // Posted to the view so openWechat runs on the main thread.
            webView.post(new Runnable() {
                @Override()
                public void run() {
                    openWechat("星TV");
                }
            });

        }

        // 返回用户基本信息 JSON
        @JavascriptInterface()
        public String userInfo() {
            // Pages outside the app's host get an empty JSON object, since the full result
            // includes the token.
            if (!ownPage) {
                return "{}";
            }
            HashMap<String, String> userinfo = new HashMap<>();
            userinfo.put("uid", UserInfoManager.INSTANCE.getUserIdtoString());
            userinfo.put("avatar", UserInfoManager.INSTANCE.getUserInfo().getAvatar());
            userinfo.put("nickname", UserInfoManager.INSTANCE.getUserInfo().getNickname());
            userinfo.put("token", UserInfoManager.INSTANCE.getToken());
            // anchorID is read from transportModel rather than the agentId field, though
            // setTransportModel makes the two equal.
            userinfo.put("anchorID", transportModel.agentId);
            userinfo.put("appnum", String.valueOf(AppConfig.APP_NUM));
            userinfo.put("appChanic", AppConfig.APP_CHANNEL);
            DebugLogs.print("------------>" + JsonUtil.getInstance().toJson(userinfo));
            // The JSON string is returned to the calling script directly, with no javascript: URL.
            return JsonUtil.getInstance().toJson(userinfo);
        }


    }

    /**
     * Callbacks that report a share's success or failure; AppInterface turns each into a
     * shareResult call.
     */
    public interface shareResultListener {
        public void onShareSuccess();//分享成功

        public void onShareFail();//分享失败
    }

}
