// Stand-in for Umeng's SLog: logs to android.util.Log.
package com.umeng.socialize.utils;

import android.util.Log;

public class SLog {
    private static final String TAG = "umengsocial";

    public static void a(String msg) {
        Log.i(TAG, msg);
    }

    public static void a(Throwable t) {
        Log.e(TAG, "error", t);
    }

    public static void a(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
