/*
 * Callbacks for chat-room events: mute lookup by user id, group join and quit, connection changes,
 * a user leaving, and a member entering with a type, profile and message.
 */
package com.calrovel.live.fragment.newChatRoom;

import com.tencent.imsdk.TIMUserProfile;

public interface ChatRoomListener {
    boolean isMuted(String userId);

    void onGroupJoined(String groupId);

    void onGroupQuit(String groupId);

    void onConnectedChronometer();

    void onDisconnected();

    void onUserLeft(String userId);

    void onMemberEnter(int type, String userId, TIMUserProfile profile, String message);
}
