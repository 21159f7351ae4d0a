/*
 * Static helpers used across the app: number shortening, date and duration formatting with times
 * in seconds, click throttling, network and keyboard access, and app version and device details.
 * The only shared state is two static timestamps, one read by isFastDoubleClick and one by
 * checkClickInterval. Each is shared by every caller of its method. getNetworkTime opens an HTTP
 * connection and blocks until it answers or times out.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;

import com.calrovel.live.application.AppConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting, device, keyboard and click helpers. Times passed as long are in seconds unless a
 * name says otherwise.
 */
public class Utility {
    /**
     * Elapsed-realtime milliseconds of the last click seen and of the last accepted interval
     * check; 0 means none yet.
     */
    private static long lastClick, lastInterval;

    /** Amounts of 10,000 and more shorten to 万, of 100,000,000 and more to 亿 ("1.23万"). */
    public static String formatNumber(Object value) {
        // A null value counts as 0, and text that is not a number is returned as given.
        String text = value == null ? "0" : value.toString();
        double n;
        try {
            n = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return text;
        }
        // The pattern 0.## keeps up to two decimals and drops trailing zeros: 12345 becomes 1.23万,
        // 20000 becomes 2万, and 999 stays 999.
        DecimalFormat format = new DecimalFormat("0.##");
        // 亿 is checked first so that 100000000 shows as 1亿, not 10000万.
        if (n >= 100000000) return format.format(n / 100000000) + "亿";
        if (n >= 10000) return format.format(n / 10000) + "万";
        return format.format(n);
    }

    public static String formatCoins(Object value) {
        return formatNumber(value);
    }

    public static String formatCoin(Object value) {
        return formatNumber(value);
    }

    public static String formatCoinCount(Object value) {
        return formatNumber(value);
    }

    public static String formatAmount(Object value) {
        return formatNumber(value);
    }

    public static String formatCount(Object value) {
        return formatNumber(value);
    }

    public static String formatPoints(Object value) {
        return formatNumber(value);
    }

    public static String formatPrice(Object value) {
        return formatNumber(value);
    }

    public static String formatTime(String pattern, long seconds) {
        // Seconds are multiplied by 1000 because Date takes milliseconds; the device's time zone
        // applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    public static String formatTime(long seconds) {
        return formatTime("yyyy-MM-dd HH:mm:ss", seconds);
    }

    public static String formatDate(String pattern, long seconds) {
        return formatTime(pattern, seconds);
    }

    public static String formatDate(long seconds) {
        return formatTime("yyyy-MM-dd HH:mm", seconds);
    }

    /** "2024-3-5" to "2024-03-05"; text that is no such date comes back unchanged. */
    public static String formatDate(String date) {
        try {
            // Parsing with single-letter M and d also accepts two-digit parts, so "2024-03-05"
            // comes back the same.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** "2024-3-5" to the milliseconds of that day's start, as text. */
    public static String dateToTimestamp(String date) {
        try {
            // The time is midnight in the device's time zone. On a parse failure the input text is
            // returned, not a number.
            return String.valueOf(new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(date).getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    /** "01:02:03" */
    public static String formatDuration(long seconds) {
        // Hours are not capped: 90061 seconds gives 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** "02:05" */
    public static String formatSeconds(long seconds) {
        // Minutes are not capped: 3725 seconds gives 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean isToday(long seconds) {
        // DateUtils.isToday takes milliseconds and compares in the device's time zone.
        return DateUtils.isToday(seconds * 1000);
    }

    /** Seconds the chronometer has run, as text. */
    public static String getChronometerTime(Chronometer chronometer) {
        // getBase is on the elapsedRealtime clock, so the difference is the run time in
        // milliseconds; integer division drops the part second.
        return String.valueOf((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000);
    }

    /** The low-latency play address of an RTMP push address; other addresses have none (""). */
    public static String getAccelerateUrl(String pushUrl) {
        // For an rtmp address the push address itself is returned; anything else, null included,
        // gives "".
        return pushUrl != null && pushUrl.startsWith("rtmp://") ? pushUrl : "";
    }

    public static String toAccelerateUrl(String pushUrl) {
        return getAccelerateUrl(pushUrl);
    }

    /** The web server's clock in milliseconds (its Date header), 0 when it cannot be read. Not on the main thread. */
    public static long getNetworkTime() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.webBaseUrl).openConnection();
            // HEAD fetches only the headers.
            connection.setRequestMethod("HEAD");
            // Each timeout is 5 seconds, so a call can block for about 10 seconds in all.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // getDate returns 0 when the response has no Date header, the same value as a failure.
            long date = connection.getDate();
            connection.disconnect();
            return date;
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getServerTime() {
        return getNetworkTime();
    }

    /** valueIfFast when this click comes within a second of the last, otherwise the opposite. */
    public static boolean isFastDoubleClick(boolean valueIfFast) {
        long now = SystemClock.elapsedRealtime();
        // The stamp moves on every call, fast or not, so steady clicks 800 ms apart all count as
        // fast.
        boolean fast = now - lastClick < 1000;
        lastClick = now;
        // isFastDoubleClick(true) returns true for a click 500 ms after the last one;
        // isFastDoubleClick(false) returns true for a click 1500 ms after.
        return fast == valueIfFast;
    }

    /** true when at least intervalMillis passed since the last call that returned true. */
    public static boolean checkClickInterval(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        // A rejected call does not move the stamp, so calls 800 ms apart with interval 1000 pass
        // at 0, 1600 and 3200 ms. All callers share the one stamp, whatever interval each passes.
        if (lastInterval != 0 && now - lastInterval < intervalMillis) return false;
        lastInterval = now;
        return true;
    }

    public static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showKeyboard(EditText editText, Context context) {
        // The field takes focus first so that the soft input has a focused view to attach to.
        editText.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(EditText editText, Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static int getVersionCode(Context context) {
        try {
            // The fallbacks 0 and "" cover the app's own package not being found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        // This is the manufacturer, not a user-set device name.
        return Build.MANUFACTURER;
    }

    public static String getDeviceDetail() {
        // The result starts with a space and has no brand: the model, then "Android" and the
        // release.
        return " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        // The language code of the default locale, such as "zh".
        return Locale.getDefault().getLanguage();
    }
}
