package com.galmeto.im.parse;

import com.galmeto.im.msg.IMMessage;
import com.tencent.imsdk.TIMMessage;

/** Turns a received message into an IMMessage, or null when it is not of its kinds. */
public interface IMMessageParser {
    IMMessage parse(TIMMessage timMessage);
}
