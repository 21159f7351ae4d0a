/*
 * Assembles one Tencent IM message from ElemOption entries and sends it on a single conversation.
 * Options are built only inside send, so pairs added to an option after addElemOption still take
 * effect, and options that build to null are left out. The SDK result is passed on to the caller's
 * callback when one is given.
 */
package com.galmeto.im;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class MessageBuilder {

    private TIMConversation conversation = null;

    private List<ElemOption> elemList = new ArrayList<>();

    public MessageBuilder(TIMConversationType conversationType, String peer) {
        this(TIMManager.getInstance().getConversation(conversationType, peer));
    }

    public MessageBuilder(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public MessageBuilder addElemOption(ElemOption elem) {
        elemList.add(elem);
        return this;
    }

    public void send(final TIMValueCallBack<TIMMessage> callback) {
        TIMMessage msg = new TIMMessage();
        for (ElemOption eo : elemList) {
            TIMElem te = eo.build();
            // If every option builds null, the message is still sent with no elements.
            if (te == null) {
                continue;
            }
            msg.addElement(te);
        }
        // With a null conversation nothing is sent and the callback is never called.
        if (conversation != null) {
            conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                    if (callback != null) {
                        callback.onError(code, desc);
                    }
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    notifySuccess(timMessage);
                }

                public void notifySuccess(TIMMessage timMessage) {
                    if (callback != null) {
                        callback.onSuccess(timMessage);
                    }
                }
            });
        }
    }
}
