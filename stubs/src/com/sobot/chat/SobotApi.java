// Stand-in for the Sobot customer-service SDK: there is no Sobot service here. It keeps the chat last started (its visitor's
// information) and counts the agent's messages the visitor has not read; agentMessage is the entry point for in-process code
// (tests) to post one as the agent, which sends the SDK's unread broadcast.
package com.sobot.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sobot.chat.api.model.Information;

public class SobotApi {
    private static final String TAG = "SobotApi";
    private static Information chat;
    private static int unread;

    /** Initialises the SDK with an app key and user id. */
    public static void initSobotSDK(Context context, String appkey, String uid) {
        Log.i(TAG, "init, app key " + appkey);
    }

    /** Opens a chat for the visitor described by info; the agent's messages so far are read. */
    public static synchronized void startSobotChat(Context context, Information info) {
        chat = info;
        unread = 0;
        Log.i(TAG, "chat with uid " + info.getUid() + "; no service here");
    }

    /** Chat screen options: hide the left button, title icon, right text colour. */
    public static void a(Context context, boolean hideLeft, int titleIconId, int rightTextColor) {
        Log.i(TAG, "chat options set");
    }

    /** The visitor of the chat last started, or null. */
    public static synchronized Information chat() {
        return chat;
    }

    /** A message from the agent, unread until a chat opens: broadcast as the SDK does, with the unread count. */
    public static synchronized void agentMessage(Context context, String content) {
        Intent intent = new Intent("sobot_unreadCountBrocast");
        intent.putExtra("noReadCount", ++unread);
        intent.putExtra("content", content);
        context.sendBroadcast(intent);
    }
}
