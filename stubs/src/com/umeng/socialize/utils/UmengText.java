// Stand-in for Umeng's UmengText: log messages of the cache and image helpers.
package com.umeng.socialize.utils;

public class UmengText {
    public static class CACHE {
        public static final String c = "no external storage, using a fallback cache directory";
    }

    public static class IMAGE {
        public static final String c = "closing the cache file streams failed";
        public static final String h = "reading the cache file failed";
    }
}
