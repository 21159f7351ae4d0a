package com.quararen.ut;

import android.content.Context;

/** Holds the application context for code that has no other way to reach it. */
public class AppCache {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
