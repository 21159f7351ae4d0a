package com.quararen.ut.constans;

public class Constants {
    /** Set at start from the application's debuggable flag. */
    public static boolean isDebug;
}
