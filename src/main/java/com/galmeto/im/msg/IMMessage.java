package com.galmeto.im.msg;

import com.calrovel.live.utils.TCUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

/** A received message, typed by its first element. */
public class IMMessage<T extends TIMElem> {
    protected final TIMMessage timMessage;

    public IMMessage(TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    /** Reads the element's content; returns this. */
    public IMMessage<T> parseFrom() {
        return this;
    }

    public TIMMessage getTimMessage() {
        return timMessage;
    }

    @SuppressWarnings("unchecked")
    public T getTimElem() {
        return (T) timMessage.getElement(0);
    }

    public TIMElemType getMsgType() {
        return getTimElem().getType();
    }

    public TIMConversationType getConvType() {
        return timMessage.getConversation().getType();
    }

    /** The sender's user id, without the IM prefix. */
    public String getSender() {
        return TCUtils.delImPrefixForString(timMessage.getSender());
    }

    public void getSenderProfile(TIMValueCallBack<TIMUserProfile> callBack) {
        timMessage.getSenderProfile(callBack);
    }

    /** What a conversation list shows for it. */
    public String getConvShowContent() {
        return "[" + getMsgType() + "]";
    }

    /** A new message with the same elements, to send on. */
    public TIMMessage buildTimMsg() {
        TIMMessage msg = new TIMMessage();
        for (int i = 0; i < timMessage.getElementCount(); i++) {
            msg.addElement(timMessage.getElement(i));
        }
        return msg;
    }
}
