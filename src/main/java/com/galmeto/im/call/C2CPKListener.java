/*
 * Callback through which a PK custom message from one-to-one chat is delivered.
 */
package com.galmeto.im.call;

import com.galmeto.im.msg.BaseCustomMessage;

public interface C2CPKListener {
    void receivePKMsg(BaseCustomMessage baseCustomMessage);
}
