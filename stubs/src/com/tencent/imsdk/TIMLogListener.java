// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): log sink.
package com.tencent.imsdk;

public interface TIMLogListener {
    void log(int level, String tag, String msg);
}
