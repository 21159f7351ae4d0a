/*
 * Declares what a live chat room screen exposes to its collaborators. It covers room lifecycle
 * hooks, PK and mic-link switches and PK requests, and chat messages with viewer joins and leaves.
 * It also covers the end of a live show with its duration, result model and timer view, room
 * reset, loaded live info, and controls for close buttons, beauty settings, camera switching,
 * mirroring and screenshots.
 */
package com.calrovel.live.activity.roomInterface;

import android.view.View;
import android.widget.Chronometer;

import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.model.pk.RequestPKModel;
import com.galmeto.base.bean.live.LiveModel;

public interface NewChatRoomInterface {

    TCChatRoomMgr getChatRoomMgr();

    void onStatusChanged(int status);

    void onStart2();

    void onPause2();

    void onResume2();

    boolean isPkEnabled();

    boolean isLinkMicEnabled();

    void onPkRequested(RequestPKModel pkModel, String anchorid);

    void onMicStateChanged(boolean openOrClose);

    void onMessageReceived(String msg);

    void onLiveEnded(long interval, EndLiveModel model, Chronometer timeCountView);

    void onRoomReset();

    void onUserJoined(String message);

    void onUserLeft(String message);

    void endPk(String uid, boolean isSure);

    void onLiveInfoLoaded(LiveModel liveInfo);
    void showRoomCloseButton();

    void hideRoomCloseButton();

    void showCloseButtons();

    void hideCloseButtons();

    void showBeautySettings();

    void hideBeautySettings();

    void switchCamera();

    void setMirror(boolean mirror);

    void takeScreenshot(View videoCoverView, View view);
}
