// Stand-in for Umeng's ContextUtil: the application context of this process.
package com.umeng.socialize.utils;

import android.app.ActivityThread;
import android.content.Context;

public class ContextUtil {
    public static Context a() {
        return ActivityThread.currentApplication();
    }
}
