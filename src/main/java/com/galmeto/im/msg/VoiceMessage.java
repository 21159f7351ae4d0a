/*
 * A message whose conversation preview is a fixed bracketed label instead of the element type
 * name.
 */
package com.galmeto.im.msg;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

public class VoiceMessage extends IMMessage<TIMElem> {

    public VoiceMessage(TIMMessage timMessage) {
        super(timMessage);
    }

    @Override
    public String getConvShowContent() {
        return "[语音]";
    }
}
