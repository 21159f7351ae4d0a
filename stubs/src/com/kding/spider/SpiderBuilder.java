// Replacement for the spider fetcher: a plain HTTP GET of the URL (params as its query) on a background thread, result on the main thread.
package com.kding.spider;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SpiderBuilder {
    private int timeout = 10000;
    private String params;
    private SpiderCallback callback;
    private String url;

    public SpiderBuilder setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public SpiderBuilder setParams(String params) {
        this.params = params;
        return this;
    }

    public SpiderBuilder setCallback(SpiderCallback callback) {
        this.callback = callback;
        return this;
    }

    public SpiderBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public void start() {
        final String target = params == null || params.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + params;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + conn.getResponseCode() + " from " + target);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                }
                final String body = out.toString("UTF-8").trim();
                main.post(() -> callback.onSuccess(body, new SpiderDoc(target, body)));
            } catch (final Exception e) {
                main.post(() -> callback.onError(e));
            }
        }).start();
    }

    public interface SpiderCallback {
        void onSuccess(String msg, SpiderDoc doc);

        void onError(Exception e);
    }
}
