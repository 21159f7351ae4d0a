/*
 * Checks and decodes Base64 text carried in IM messages. isBase64 is a strict shape test, and
 * decode hands the text to Android's Base64 decoder.
 */
package com.calrovel.live.utils.string.security;

import android.util.Base64;

import java.util.regex.Pattern;

/**
 * Base64 payloads of IM messages.
 */
public class Base64Utils {
    /**
     * Groups of four alphabet characters, optionally ending in one padded group ("xx==" or
     * "xxx="). Whitespace and line breaks are not allowed.
     */
    private static final Pattern BASE64 = Pattern.compile("([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?");

    public static boolean isBase64(String text) {
        // The pattern alone also matches an empty string, so empty input is rejected separately.
        // Null is rejected before the matcher is built.
        return text != null && !text.isEmpty() && BASE64.matcher(text).matches();
    }

    public static byte[] decode(String text) {
        // Android's decoder throws IllegalArgumentException on bad input, so callers should check
        // with isBase64 first.
        return Base64.decode(text, Base64.DEFAULT);
    }
}
