// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): receives new messages; returning true stops delivery to later listeners.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
