/*
 * Counts started activities in one static counter that onActivityStarted raises and
 * onActivityStopped lowers, so isForeground is true while the count is above zero. init must run
 * once with the Application before any activity starts: an activity started earlier is never
 * counted, yet its stop still lowers the count, which can then go below zero.
 */
package com.quararen.ut.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Tracks whether any activity of the app is started (the app is in the foreground). */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private static int started;

    public static void init(Application app) {
        app.registerActivityLifecycleCallbacks(new AppLifecycleHandler());
    }

    public static boolean isForeground() {
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
