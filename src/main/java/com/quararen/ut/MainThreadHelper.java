/*
 * Runs tasks on one shared cached pool, which reuses idle threads and creates new ones as needed.
 */
package com.quararen.ut;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainThreadHelper {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
