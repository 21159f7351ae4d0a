/*
 * Thin wrapper over one SharedPreferences file reached through AppCache's context, which must be
 * set before getInstance.
 */
package com.quararen.ut;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file. */
public class SpUtil {
    private final SharedPreferences sp;

    private SpUtil(String name) {
        sp = AppCache.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpUtil getInstance(String name) {
        // Each call builds a new wrapper, but the platform returns the same preferences object for
        // the same name.
        return new SpUtil(name);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    /** Reads a string, null when absent. */
    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /** Clears the file. */
    public void clear() {
        sp.edit().clear().apply();
    }
}
