package com.calrovel.live.fragment.newChatRoom;

import com.tencent.imsdk.TIMUserProfile;

/**
 * Chat room callbacks. RoomFragment installs a NewChatLink as the activity's chatRoomListener to
 * receive them.
 */
public interface ChatRoomListener {
    boolean isMuted(String userId);

    void onGroupJoined(String groupId);

    void onGroupQuit(String groupId);

    void onConnected();

    void onDisconnected();

    void onMessageReceived(String message);

    void onMemberEnter(int type, String userId, TIMUserProfile profile, String message);
}
