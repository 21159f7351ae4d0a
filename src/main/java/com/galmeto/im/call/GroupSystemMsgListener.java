package com.galmeto.im.call;

import com.galmeto.im.msg.IMMessage;

/** Group system notices, once per group id the listener was registered for. */
public interface GroupSystemMsgListener {
    void receiveGroupSystemMsg(IMMessage message, String groupId);
}
