/*
 * Receives the non-private one-to-one text messages that MessageReceiver dispatches.
 */
package com.galmeto.im.call;

import com.galmeto.im.msg.IMMessage;

public interface C2CPartnerListener {
    void receivePartnerMsg(IMMessage baseCustomMessage);
}
