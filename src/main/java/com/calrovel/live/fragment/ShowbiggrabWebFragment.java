/*
 * Hosts a transparent web page loaded from AppConfig.webBaseUrl plus /webview/showbiggrab and
 * bridges it to native code. initView builds the JavaScript bridge, configures the WebView and
 * loads the page. reloadWithParams stores a start and end value and reloads; the page-finished
 * hook then hands those values to the page's showStart function. The page can ask to close through
 * the bridge's closeWebview, and a title containing 404 also closes it; both paths hide the
 * WebView and notify the host's CallBack. onDestroy destroys the WebView and nulls the field, and
 * the bridge's null checks depend on that.
 */
package com.calrovel.live.fragment;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.view.MyWebView;

public class ShowbiggrabWebFragment extends BaseFragment {
    public NBSTraceUnit traceUnit;
    /**
     * Listener supplied by the host and told when the web content ends; it may stay null, so each
     * call to it is guarded.
     */
    private CallBack callBack;
    private AppInterface appInterface;
    private MyWebView webView;
    //state
    private int loadState = -1;
    /**
     * Set only by reloadWithParams. loadState starts at -1, and only the value 2 makes
     * onPageFinished push startValue and endValue to the page, so until then these stay null and
     * are never sent.
     */
    private String startValue;
    private String endValue;

    /**
     * Implemented by the host to react when the page asks to close or its title reports a 404.
     */
    public interface CallBack {
        void onClose();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // getActivity() is null while the fragment is detached. The translucent format gives the
        // window an alpha channel for the WebView's transparent background, and the soft-input
        // flags keep the keyboard hidden at first and resize the window when it opens.
        if (getActivity()!=null){
            getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.ShowbiggrabWebFragment", container);
        View view = null;
        // With a null inflater nothing is inflated and null is returned, so initView never runs
        // and webView stays null.
        if(inflater != null) {
            view = inflater.inflate(R.layout.fragment_webview, container, false);
            initView(view);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.ShowbiggrabWebFragment");
        return view;
    }

    /**
     * The bridge must exist before configureWebView, because the page-finished hook calls
     * appInterface. It is registered before loadPage so that the page's script can see it as
     * appInterface from the first load.
     */
    private void initView(View view) {
        appInterface = new AppInterface(getContext());
        webView = (MyWebView) view.findViewById(R.id.webView);
        webView.setScrollContainer(false);
        webView.setScrollbarFadingEnabled(false);
        configureWebView();
        webView.addJavascriptInterface(appInterface, "appInterface");
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        loadPage();
    }

    /**
     * Always loads the same URL with no query string; the start and end values reach the page only
     * through showStart, after the load finishes.
     */
    private void loadPage() {
        String url = AppConfig.webBaseUrl + "/webview/showbiggrab";
        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Can be called before the view exists: with webView still null the values are only stored,
     * and the first load in initView then pushes them because loadState is already 2. loadState is
     * never reset afterwards, so each later page finish sends the latest stored values again.
     */
    public void reloadWithParams(String startValue, String endValue) {
        this.loadState = 2;
        this.startValue = startValue;
        this.endValue = endValue;
        if (webView!=null){
            loadPage();
        }
    }

    /**
     * JavaScript must be on for both the bridge and the javascript: URLs that showStart loads.
     * LOAD_NO_CACHE loads the page from the network instead of the cache, and wide viewport with
     * overview mode fits the page to the screen width.
     */
    private void configureWebView() {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        // Both setters exist only from API 16, hence the version check; they stop scripts in file
        // URLs from reading other files or other origins.
        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setBackgroundColor(0); // 背景透明色
        // 支持html 5.0元素
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new NBSWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, but values are sent only once reloadWithParams
                // has set loadState to 2.
                if (loadState==2) {
                    appInterface.showStart(startValue, endValue);
                }
                view.invalidate();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title serves as the error signal: any title containing 404, such as a
                // server's not-found page, hides the WebView and closes through the callback.
                if (title.contains("404")) {
                    hideWebView();
                    if (callBack != null) {
                        callBack.onClose();
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clears anything still queued on the base class's handler, so nothing runs against a view
        // that is gone.
        super.onDestroyView();
        fragmentHandler.removeCallbacksAndMessages(null);
    }

    private void removeFragment() {
        if (getFragmentManager() != null) {
            Fragment daggerGrabFragment = getFragmentManager().findFragmentByTag("showbiggrabWebFragment");
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(daggerGrabFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (webView!=null){
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the view and replaces the page with about:blank, which unloads the page and its
     * scripts. It needs webView to be non-null.
     */
    public void hideWebView() {
        webView.setVisibility(View.GONE);
        webView.loadUrl("about:blank");
    }

    private static String jsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '-' || c == '_' || c == ',' || c == ':') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**************************** 向页面交互 ****************************/
    private class AppInterface {
        private Context context;

        private AppInterface(Context context) {
            this.context = context;
        }

        /**
         * Called natively from onPageFinished. Posting to the WebView runs the javascript: URL on
         * the UI thread, and the second null check covers a WebView destroyed between the post and
         * the run.
         */
        @JavascriptInterface
        private void showStart(String startValue, String endValue) {
            if (webView!=null){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl("javascript:showStart('" + jsString(startValue) + "','" + jsString(endValue) +"')");
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void closeWebview() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            hideWebView();
                        }
                        if (callBack != null) {
                            callBack.onClose();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.ShowbiggrabWebFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.ShowbiggrabWebFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.ShowbiggrabWebFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.ShowbiggrabWebFragment");
    }
}
