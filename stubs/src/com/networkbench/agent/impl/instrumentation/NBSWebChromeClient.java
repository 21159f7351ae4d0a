// Stand-in for the Tingyun (NetworkBench) APM agent: JS monitor hook, nothing is reported.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;

public class NBSWebChromeClient {
    public static void initJSMonitor(WebView view, int progress) {
    }
}
