package com.quararen.ut.constans;

import android.content.Context;

import java.io.File;

/** App file locations, set once at start. */
public class FileConstants {
    public static File ROOT;
    public static File LOG;

    public static void init(Context context) {
        ROOT = context.getFilesDir();
        LOG = new File(ROOT, "log");
    }
}
