/*
 * Receives private text and every non-text one-to-one message from MessageReceiver.
 */
package com.galmeto.im.call;

import com.galmeto.im.msg.IMMessage;

public interface C2CPrivateListener {
    /**
     * 接收到私信消息
     */
    void receivePrivateMsg(IMMessage imMessage);
}
