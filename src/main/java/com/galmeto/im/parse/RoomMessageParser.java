/*
 * Picks a wrapper by the type of a message's first element: custom data becomes a
 * BaseCustomMessage, a group system notice becomes a plain IMMessage, and any other type becomes
 * null.
 */
package com.galmeto.im.parse;

import com.galmeto.im.msg.BaseCustomMessage;
import com.galmeto.im.msg.IMMessage;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMMessage;

/** The room's own kinds: custom messages and group system notices. */
public class RoomMessageParser implements IMMessageParser {

    @Override
    public IMMessage parse(TIMMessage timMessage) {
        // A null or element-less message has no first element to read, so it yields null.
        if (timMessage == null || timMessage.getElementCount() == 0) {
            return null;
        }
        TIMElemType type = timMessage.getElement(0).getType();
        if (type == TIMElemType.Custom) {
            return new BaseCustomMessage(timMessage);
        }
        if (type == TIMElemType.GroupSystem) {
            return new IMMessage<TIMGroupSystemElem>(timMessage);
        }
        return null;
    }
}
