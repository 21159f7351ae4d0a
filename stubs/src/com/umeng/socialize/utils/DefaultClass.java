// Stand-in for Umeng's DefaultClass: fallback values used when a real one cannot be had.
package com.umeng.socialize.utils;

public class DefaultClass {
    /** Default data: empty. */
    public static byte[] a() {
        return new byte[0];
    }

    /** Default cache path: the JVM's temporary directory. */
    public static String b() {
        return System.getProperty("java.io.tmpdir");
    }
}
