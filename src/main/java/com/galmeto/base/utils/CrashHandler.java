/*
 * Installs a process-wide uncaught exception handler that saves each crash's stack trace to its
 * own file, then passes the crash on. init must run once with a context before any crash can be
 * saved.
 */
package com.galmeto.base.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/** Writes each uncaught exception to crash/ in the app files, then hands it to the previous handler. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private File dir;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        dir = new File(context.getFilesDir(), "crash");
        // The existing handler is read before being replaced, so crashes still reach it
        // afterwards.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        dir.mkdirs();
        // One file per crash, named by the time in milliseconds.
        try (PrintWriter w = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".log")))) {
            e.printStackTrace(w);
        } catch (Exception ex) {
            Log.e("CrashHandler", "cannot save crash", ex);
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
