// Stand-in for Umeng analytics (the served jars fail bytecode verification under Robolectric): records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum EScenarioType { E_UM_NORMAL }

    public static void setScenarioType(Context context, EScenarioType type) {}

    public static void onResume(Context context) {}

    public static void onPause(Context context) {}

    public static void onEvent(Context context, String eventId) {}
}
