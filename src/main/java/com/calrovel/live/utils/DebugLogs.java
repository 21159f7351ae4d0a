/*
 * Static helpers that write a message to Logcat under the fixed tag "DebugLogs" at debug, verbose,
 * info or error level. log, debug and print make the same debug-level call.
 */
package com.calrovel.live.utils;

import android.util.Log;

/**
 * Log lines of the app under one tag.
 */
public class DebugLogs {
    private static final String TAG = "DebugLogs";

    public static void log(String msg) {
        // String.valueOf makes a null message log as the text "null" instead of reaching Log as
        // null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
