package com.calrovel.live.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small app settings kept as text in one preferences file.
 */
public class SPreferencesTool {
    private static final SPreferencesTool INSTANCE = new SPreferencesTool();

    public static SPreferencesTool getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("SPreferencesTool", Context.MODE_PRIVATE);
    }

    public void put(Context context, String key, Object value) {
        prefs(context).edit().putString(key, String.valueOf(value)).apply();
    }

    /** null when the key was never stored. */
    public String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }
}
