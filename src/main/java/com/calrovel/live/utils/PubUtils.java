package com.calrovel.live.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup of the live-room screens: full screen, screen kept on.
 */
public class PubUtils {

    public static void initActivity(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void setupActivity(Activity activity) {
        initActivity(activity);
    }
}
