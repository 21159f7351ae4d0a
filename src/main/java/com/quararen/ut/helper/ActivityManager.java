/*
 * Tracks activities through application lifecycle callbacks: each created activity joins a list
 * and leaves it when destroyed, and finishAllActivities finishes every tracked one. Only
 * activities created after initActivityLifecycleCallback are tracked.
 */
package com.quararen.ut.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Keeps the live activities so they can all be finished at once. */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    public static final ActivityManager instance = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public void initActivityLifecycleCallback(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    public void finishAllActivities() {
        // A copy keeps the loop unaffected by callbacks that change the list.
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
        // Cleared at once, so later onActivityDestroyed calls remove nothing.
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
