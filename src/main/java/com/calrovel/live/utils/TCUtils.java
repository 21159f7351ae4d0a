package com.calrovel.live.utils;

import android.content.Context;

import com.calrovel.live.application.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * IM id prefixes, phone numbers and small conversions.
 */
public class TCUtils {

    /** The IM id of an app id: the host config's prefix before it (an IM id stays as it is). */
    public static String addImPrefix(String id) {
        return id != null && !AppConfig.imPrefix.isEmpty() && id.startsWith(AppConfig.imPrefix) ? id : AppConfig.imPrefix + id;
    }

    public static String delImPrefixForString(String imId) {
        return imId != null && imId.startsWith(AppConfig.imPrefix) ? imId.substring(AppConfig.imPrefix.length()) : imId;
    }

    /** The numeric app id of an IM id. */
    public static int delImPrefix(String imId) {
        return Integer.parseInt(delImPrefixForString(imId));
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isPhoneNumValid(String phone) {
        return isPhoneNumber(phone);
    }

    /** "13812345678" shows as "138****5678". */
    public static String maskPhoneNumber(String phone) {
        return phone != null && phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone;
    }

    public static int dip2px(Context context, float dp) {
        return ScreenUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return ScreenUtils.dp2px(context, dp);
    }

    /** value on a 0..fromMax scale, moved to a 0..toMax scale. */
    public static int scaleValue(int toMax, int fromMax, int value) {
        return value * toMax / fromMax;
    }

    /** The activity page is shown once a day: false when the stored day is today. */
    public static boolean shouldShow(String shownDay) {
        return !new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()).equals(shownDay);
    }
}
