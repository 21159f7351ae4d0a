package com.galmeto.im.call;

import com.tencent.imsdk.TIMUserProfile;

/**
 * Callbacks for a live room's group chat: system notices, viewer messages, and dissolution of the
 * room.
 */
public interface TCChatRoomListener {

    /**
     * 收到系统消息
     */
    void onReceiveRoomSystemMsg(String message);

    /**
     * 收到观众发的弹幕
     *
     * @param messageType 消息类型
     * @param userId      userId
     * @param profile       用户资料
     * @param message     内容文本消息
     */
    void onReceiveRoomGroupMsg(int messageType, String userId, TIMUserProfile profile, String message);

    /**
     * 房间解散消息
     */
    void onGroupDelete(String groupId, String message);
}
