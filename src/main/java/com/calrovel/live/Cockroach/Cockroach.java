/*
 * Keeps the app running after crashes and records crash reports to files on the device.
 * installHandler does two things. It posts a task that runs Looper.loop() again and again on the
 * main thread, so an exception thrown while handling a main-thread message goes to the
 * ExceptionHandler and message handling then resumes. It also replaces the default
 * uncaught-exception handler for other threads. reportCrash turns a Throwable into a JSON record
 * and appends it to a dated debug.txt file, skipping stack traces it has already seen. The
 * installed flag, exceptionHandler and the saved default handler are static, so install and
 * uninstall change state for the whole process.
 */
package com.calrovel.live.Cockroach;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.utils.Md5;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class Cockroach {
    public static final String LOG_PREF_NAME = "log";
    public static final String LOG_FLAG_KEY = "boolW";

    /**
     * Guards against installing or uninstalling twice; both methods are synchronized on the class,
     * so reading and writing this flag cannot interleave.
     */
    private static boolean installed = false;

    private Cockroach() {}//private constructor

    private static Thread.UncaughtExceptionHandler defaultUncaughtHandler;

    private static ExceptionHandler exceptionHandler;

    public static synchronized void installHandler(final ExceptionHandler handler) {
        if (installed) {
            return;
        }

        installed = true;
        exceptionHandler = handler;

        // The posted task runs inside the main looper's current loop and starts a nested
        // Looper.loop() of its own. From then on, main-thread messages are dispatched inside the
        // try block below.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Each exception ends the nested Looper.loop(), so the while loop enters it again
                // to keep dispatching messages.
                while (true) {
                    try {
                        //looper的run方法其实就是个消息死循环
                        Looper.loop();
                    } catch (Throwable e) {
                        // Thrown only by the task that uninstallHandler posts; returning here
                        // leaves the nested loop, and the outer loop that ran this task carries on
                        // normally.
                        if (e instanceof QuitCockroachException) {
                            return;
                        }
                        if (exceptionHandler != null) {
                            // Main-thread exceptions caught here are reported against the main
                            // looper's thread.
                            exceptionHandler.handleException(Looper.getMainLooper().getThread(), e);
                        }
                    }

                }
            }
        });

        // Saved so that uninstallHandler can restore it.
        defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Other threads' uncaught exceptions go only to exceptionHandler; the saved default
        // handler is used by uninstallHandler alone.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (exceptionHandler != null) {
                    exceptionHandler.handleException(thread, throwable);
                }
            }
        });
    }

    public static synchronized void uninstallHandler() {
        if (!installed) {
            return;
        }

        installed = false;
        exceptionHandler = null;

        // Restores the default handler first, so other threads stop reaching the cleared
        // exceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtHandler);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This exception escapes the nested Looper.loop() and is matched by the instanceof
                // check in installHandler's loop, which then returns.
                throw new QuitCockroachException("Quit Cockroach.....");//抛异常退出
            }
        });
    }

    public interface ExceptionHandler {
        void handleException(Thread thread, Throwable throwable);
    }

    /**
     * Nothing is recorded unless a user is logged in. The whole stack trace is the content and the
     * dedup key, and throwable.toString() is stored under "aa".
     */
    public static void reportCrash(final Context context, final Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        String strCrash = sw.toString();
        if(UserInfoManager.INSTANCE.hasLogin()) {
            String gmttime = Utility.formatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() / 1000);

            HashMap<String, String> logAsMap = new HashMap<>();
            logAsMap.put("time", gmttime);
            logAsMap.put("appname", context.getResources().getString(R.string.app_name));
            logAsMap.put("uid", UserInfoManager.INSTANCE.getUserIdtoString());
            logAsMap.put("version", Utility.getVersionName(context));
            logAsMap.put("device", Utility.getDeviceName());
            logAsMap.put("app", String.valueOf(AppConfig.platform));
            logAsMap.put("tune", AppConfig.channel);
            logAsMap.put("content", strCrash);
            logAsMap.put("aa", throwable.toString());
            String gson = JsonUtil.getInstance().formatJson(logAsMap);
            // The MD5 of the full stack trace names a marker directory. Identical crashes share
            // one directory, so only the first occurrence is written.
            String md5 = Md5.getMd5(strCrash);
            boolean exist = ensureCrashDir(context, md5);
            // Example: the same crash twice. The first call creates the md5 directory, gets false
            // and writes the log. The second finds the directory, gets true and skips the write.
            // The preference flag defaults to true when it is absent.
            if (!exist && SharedPreferencesTool.getBoolean2(context, LOG_PREF_NAME, LOG_FLAG_KEY, true)) {
                //写入本地,后方便查看
                writeDebugLog(gson, context);
            }
        }
    }

    /**
     * Shared by writeDebugLog calls; that method is synchronized, so only one call uses this field
     * at a time.
     */
    private static RandomAccessFile logFileWriter;

    // Builds the dated debug log paths; the results are not used.
    public static void buildDebugPaths(Context appContext) {
        // A null context returns at once, before any path is built.
        if (appContext == null) {
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String dataTime = sdf.format(new Date());
        String sdPath =
                dataTime + File.separator + appContext.getPackageName() + appContext.getResources().getString(R.string.app_name) + File.separator + android.os.Build.BRAND + File.separator + android.os.Build.MODEL + "/debug.txt";
        String nandPath =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appContext.getPackageName() + File.separator + dataTime + File.separator + "debug.txt";
    }

    /**
     * Returns true only when the md5 directory already existed. It returns false when the
     * directory was just created, whatever mkdirs reports, and also when an exception occurs.
     */
    private static boolean ensureCrashDir(Context appContext, String md5) {
        String packageName = "qiyu";
        if (null != appContext) {
            packageName = appContext.getPackageName();
        }

        String dirString = "";
        // Uses external storage when it is mounted; otherwise it uses the download cache
        // directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dirString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + packageName + File.separator + "crash" + File.separator + md5;
        } else {
            dirString =
                    Environment.getDownloadCacheDirectory().getAbsolutePath() + File.separator + packageName + File.separator + "crash" + File.separator + md5;
        }

        File file = null;
        try {
            file = new File(dirString);
            if (!file.exists()) {
                file.mkdirs();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appends one JSON line to <root>/<package>/<yyyy-MM-dd>/debug.txt, with the date taken in
     * GMT+08. The root is external storage or the download cache. The last date written is kept in
     * the "debug" preferences.
     */
    private static synchronized void writeDebugLog(String logMessage, Context appContext) {
        String packageName = "huangguan";
        if (null != appContext) {
            packageName = appContext.getPackageName();
        }

        String fileName = "";
        String dirString = "";
        boolean isExternalDeviceMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String dataTime = sdf.format(new Date());
        // Holds the date of the previous write, used below to detect the first write of a new day.
        String originDataTime = SharedPreferencesTool.getString2(App.getInstance(), "debug", "dataTime");
        if (isExternalDeviceMounted) {
            fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + packageName + File.separator + dataTime + File.separator + "debug.txt";
            dirString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + packageName + File.separator + dataTime;
        } else {
            fileName = Environment.getDownloadCacheDirectory().getAbsolutePath() + File.separator + packageName + File.separator + dataTime + File.separator + "debug.txt";
            dirString =
                    Environment.getDownloadCacheDirectory().getAbsolutePath() + File.separator + packageName + File.separator + dataTime;
        }

        //按照日期归集
        if (!dataTime.equals(originDataTime)) {
            // When the stored date differs from today, today's directory is deleted before writing
            // and today's date is saved. Later writes on the same day then append.
            File dir = new File(dirString);
            deleteFileTree(dir);
            SharedPreferencesTool.putValue(App.getInstance(), "debug", "dataTime", dataTime);
        }

        try {
            File logFile = new File(fileName);
            if (!logFile.exists()) {
                File parent = new File(logFile.getParent());
                parent.mkdirs();
                logFile.createNewFile();
            }
            // Opens in read-write mode and seeks to the current length, so each message is
            // appended after earlier ones.
            logFileWriter = new RandomAccessFile(logFile, "rw");
            logFileWriter.seek(logFile.length());
            logFileWriter.write(logMessage.getBytes());
            logFileWriter.write("\n".getBytes());
            logFileWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the shared writer and resets it to null whether or not the write succeeded.
            try {
                if (logFileWriter != null) {
                    logFileWriter.close();
                    logFileWriter = null;
                }
            } catch (IOException eb) {
                eb.printStackTrace();
            }
        }
    }

    /**
     * Deletes the whole package directory under the chosen storage root, including dated debug
     * logs and crash marker directories. Crashes already seen are therefore written again
     * afterwards.
     */
    public static void deleteAppFiles(Context appContext) {
        String dirString = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dirString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appContext.getPackageName();
        } else {
            dirString =
                    Environment.getDownloadCacheDirectory().getAbsolutePath() + File.separator + appContext.getPackageName();
        }

        File file = new File(dirString);
        deleteFileTree(file);
    }

    /**
     * Depth-first delete: children are removed before their directory, because File.delete fails
     * on a non-empty directory. A null listFiles result skips the children.
     */
    private static void deleteFileTree(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                deleteFileTree(files[i]);
            }
            file.delete();
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

}
