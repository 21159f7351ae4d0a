/*
 * A message previewed in conversation lists by a fixed bracketed label, not the element type name.
 */
package com.galmeto.im.msg;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

public class PicMessage extends IMMessage<TIMElem> {

    public PicMessage(TIMMessage timMessage) {
        super(timMessage);
    }

    @Override
    public String getConvShowContent() {
        return "[图片]";
    }
}
