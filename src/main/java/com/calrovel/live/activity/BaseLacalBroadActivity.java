/*
 * Base activity that, on create, gets the LocalBroadcastManager, creates an ExitBroadcastRecevier
 * and registers itself as the IM room message listener for a fixed group id. By default the
 * listener is set only after the IM login callback succeeds. The room callbacks and onExitChatRoom
 * do nothing here, so subclasses override the ones they need. onDestroy calls deleteConversation
 * with null.
 */
package com.calrovel.live.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.galmeto.im.call.TCChatRoomListener;
import com.galmeto.imengine.ImEngine;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMUserProfile;

public class BaseLacalBroadActivity extends BaseActivity implements TCChatRoomListener {
    public LocalBroadcastManager localBroadcastManager;
    public BroadcastReceiver exitReceiver;
    private String chatRoomGroupId="00000";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        exitReceiver = new ExitBroadcastRecevier();
        // Passes true, so the listener waits for the login callback instead of being set at once.
        joinChatRoom(true);
    }

    /**
     * Joins the app-wide chat room. Subclasses start the IM first, then call this.
     */
    public void joinChatRoom(boolean waitForLogin) {
        initRoomListener(waitForLogin);
    }

    // Sets the room message listener, after the IM login callback when requested.
    public void initRoomListener(boolean waitForLogin) {
        // With true, the listener is set only in onSuccess; onError does nothing, so a failed
        // login leaves no listener set.
        if (waitForLogin) {
            ImEngine.getInstance().registTCLoginCallback2(new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess() {
                    // Uses the qualified outer this because a plain this inside the anonymous
                    // callback is the TIMCallBack.
                    ImEngine.getInstance().setRoomMsgListener(chatRoomGroupId,BaseLacalBroadActivity.this);
                }
            }, true);
        } else {
            ImEngine.getInstance().setRoomMsgListener(chatRoomGroupId, this);
        }
    }

    @Override
    public void onReceiveRoomSystemMsg(String msg) {

    }

    @Override
    public void onReceiveRoomGroupMsg(int cmd, String groupId, TIMUserProfile user, String message) {

    }

    @Override
    public void onGroupDelete(String s, String s1) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImEngine.getInstance().deleteConversation(null);
    }

    public void onExitChatRoom(String groupId) {

    }

    public class ExitBroadcastRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast this receiver gets calls onExitChatRoom with a null group id; the
            // intent's contents are not read.
            onExitChatRoom(null);
        }
    }
}
