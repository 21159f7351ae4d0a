// Stand-in for the Sobot customer-service SDK: there is no Sobot service here, so requests are only logged.
package com.sobot.chat;

import android.content.Context;
import android.util.Log;

import com.sobot.chat.api.model.Information;

public class SobotApi {
    private static final String TAG = "SobotApi";

    /** Initialises the SDK with an app key and user id. */
    public static void a(Context context, String appkey, String uid) {
        Log.i(TAG, "init, app key " + appkey);
    }

    /** Opens a chat for the visitor described by info. */
    public static void a(Context context, Information info) {
        Log.i(TAG, "chat requested by uid " + info.getUid() + "; no service here");
    }

    /** Chat screen options: hide the left button, title icon, right text colour. */
    public static void a(Context context, boolean hideLeft, int titleIconId, int rightTextColor) {
        Log.i(TAG, "chat options set");
    }
}
