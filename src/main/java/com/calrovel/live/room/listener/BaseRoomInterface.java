/*
 * Callbacks shared by the anchor and viewer live-room screens: closing the room, PK start and end
 * notices, showing or hiding the close view, and switching rooms.
 */
package com.calrovel.live.room.listener;

import com.galmeto.base.bean.live.LiveModel;

/**
 * 主播和观众直播Activity的公共方法
 */
public interface BaseRoomInterface {

    void closeRoomLogin(String content); //手机登录 关闭房间

    void closeRoom(boolean isForce); //关闭直播间

    void serviceNotifyPKEnd();

    void serviceNotifyPkStart(long pkId);

    void showCloseView();

    void hideCloseView();

    void switchFamilyRoom(LiveModel liveModel);

    boolean isSecretRoom();

    void jumpToNext(LiveModel liveModel);
}
