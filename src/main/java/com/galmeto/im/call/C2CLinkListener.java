/*
 * Callback interface that hands each delivered TextMessage to its implementer.
 */
package com.galmeto.im.call;

import com.galmeto.im.msg.TextMessage;

public interface C2CLinkListener {
    void receiveLinkMsg(TextMessage message);
}
