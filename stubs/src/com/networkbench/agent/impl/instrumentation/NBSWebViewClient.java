// Stand-in for the Tingyun (NetworkBench) APM agent: the WebViewClient the app's web clients extend.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
