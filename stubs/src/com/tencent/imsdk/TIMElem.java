// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): one element of a message.
package com.tencent.imsdk;

public class TIMElem {
    private final TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }
}
