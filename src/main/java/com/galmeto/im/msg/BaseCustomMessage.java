/*
 * Wraps a message whose first element is custom data and decodes its bytes as UTF-8 text, which
 * also becomes the conversation list preview.
 */
package com.galmeto.im.msg;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.nio.charset.StandardCharsets;

/** A custom message carrying JSON data. */
public class BaseCustomMessage extends IMMessage<TIMCustomElem> {

    public BaseCustomMessage(TIMMessage timMessage) {
        super(timMessage);
    }

    public String getDataJson() {
        return new String(getTimElem().getData(), StandardCharsets.UTF_8);
    }

    @Override
    public String getConvShowContent() {
        return getDataJson();
    }
}
