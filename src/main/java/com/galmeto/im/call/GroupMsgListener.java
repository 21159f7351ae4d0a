package com.galmeto.im.call;

import com.galmeto.im.msg.IMMessage;

/** Messages of the groups the listener was registered for. */
public interface GroupMsgListener {
    void receiveGroupMsg(IMMessage message, String groupId);
}
