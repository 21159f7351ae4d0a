/*
 * Static logger whose logging methods all funnel into print. Print writes the line to logcat under
 * the Printer's tag, else the configured tag, else "LogUtil", and appends it with a timestamp to
 * the configured file when there is one.
 */
package com.quararen.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtil {
    private static LogConfig config;

    public static void setLogConfig(LogConfig logConfig) {
        config = logConfig;
    }

    /** A logger with its own tag. */
    public static Printer tag(String tag) {
        return new Printer(tag);
    }

    public static void d(String msg) {
        print(Log.DEBUG, null, msg);
    }

    public static void debug(String msg, Object... args) {
        // Formats only when arguments are given, so a lone message containing a literal % is not
        // read as a format.
        print(Log.DEBUG, null, args.length > 0 ? String.format(msg, args) : msg);
    }

    public static void i(String msg) {
        print(Log.INFO, null, msg);
    }

    public static void info(String msg) {
        print(Log.INFO, null, msg);
    }

    public static void log(String msg) {
        print(Log.INFO, null, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, null, msg);
    }

    public static void error(String msg) {
        print(Log.ERROR, null, msg);
    }

    static void print(int level, String tag, String msg) {
        if (tag == null) {
            tag = config != null ? config.getTag() : "LogUtil";
        }
        Log.println(level, tag, String.valueOf(msg));
        File file = config != null ? config.getLogFile() : null;
        if (file != null) {
            file.getParentFile().mkdirs();
            // Opens the file in append mode for each line and drops write errors, so a failing
            // file never stops the logcat output already printed.
            try (FileWriter w = new FileWriter(file, true)) {
                // A line reads like 123 MyTag: hello, with epoch milliseconds first.
                w.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
            } catch (IOException ignored) {
            }
        }
    }

    public static class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void e(String msg) {
            print(Log.ERROR, tag, msg);
        }
    }
}
