/*
 * A message whose conversation preview is a fixed bracketed label, not the element type name that
 * IMMessage shows.
 */
package com.galmeto.im.msg;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

public class FaceMessage extends IMMessage<TIMElem> {

    public FaceMessage(TIMMessage timMessage) {
        super(timMessage);
    }

    @Override
    public String getConvShowContent() {
        return "[表情]";
    }
}
