package com.calrovel.live.utils;

/**
 * Takes HTML tags out of user text.
 */
public class DelHtml {

    public static String removeHtml(String text) {
        return text.replaceAll("<[^>]*>", "");
    }

    public static String stripHtml(String text) {
        return removeHtml(text);
    }
}
