/*
 * Stores the application, share config and debug flag in static fields; a later init replaces all
 * three.
 */
package com.quararen.share;

import android.app.Application;

/** Holds the share configuration set at start. */
public class UShare {
    private static Application app;
    private static ShareConfig config;
    private static boolean debug;

    public static void init(Application application, ShareConfig shareConfig, boolean isDebug) {
        app = application;
        config = shareConfig;
        debug = isDebug;
    }
}
