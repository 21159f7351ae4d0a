// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): a C2C, group or system conversation.
package com.tencent.imsdk;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        LocalImServer.send(this, msg, cb);
    }

    public void setReadMessage(TIMMessage msg, TIMCallBack cb) {
        LocalImServer.done(cb, LocalImServer.check());
    }
}
