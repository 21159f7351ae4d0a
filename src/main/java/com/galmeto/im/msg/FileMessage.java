/*
 * A message whose conversation preview is a fixed bracketed label in place of IMMessage's element
 * type name.
 */
package com.galmeto.im.msg;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

public class FileMessage extends IMMessage<TIMElem> {

    public FileMessage(TIMMessage timMessage) {
        super(timMessage);
    }

    @Override
    public String getConvShowContent() {
        return "[文件]";
    }
}
