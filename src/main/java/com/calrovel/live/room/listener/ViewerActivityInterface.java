package com.calrovel.live.room.listener;

/**
 * The viewer's room activity: the common room calls plus the link-mic close controls.
 */
public interface ViewerActivityInterface extends BaseRoomInterface {
    void startLinkMic();

    void showCloseLinkMac();

    void hideCloseLinkMac();
}
