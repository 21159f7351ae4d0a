package com.quararen.frame.theme;

import com.quararen.ut.AppCache;

public class ThemeHelper {
    public static final ThemeHelper instance = new ThemeHelper();

    /** The style resource of the given name in the package, 0 when there is none. */
    public int getCurrentThemeRes(String name, String packageName) {
        return AppCache.getContext().getResources().getIdentifier(name, "style", packageName);
    }
}
