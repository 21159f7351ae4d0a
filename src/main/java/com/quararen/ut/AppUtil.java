/*
 * Package queries on a context: its version code, its debuggable flag, and whether the current
 * process is the main one.
 */
package com.quararen.ut;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

public class AppUtil {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields 0 instead of an exception.
            return 0;
        }
    }

    public static boolean isDebug(Context context) {
        // FLAG_DEBUGGABLE comes from the installed build's android:debuggable setting.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** True when this process is the one named after the package. */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                // A process named like com.app:push, set through android:process, differs from the
                // package name, so it is not the main process.
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
