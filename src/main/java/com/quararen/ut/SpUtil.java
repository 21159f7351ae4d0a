package com.quararen.ut;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file; the short names are the ones its callers use. */
public class SpUtil {
    private final SharedPreferences sp;

    private SpUtil(String name) {
        sp = AppCache.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpUtil getInstance(String name) {
        return new SpUtil(name);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    /** Reads a string, null when absent. */
    public String b(String key) {
        return sp.getString(key, null);
    }

    public void a(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void a(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /** Clears the file. */
    public void c() {
        sp.edit().clear().apply();
    }
}
