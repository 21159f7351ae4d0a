// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): conversation kinds.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group, System
}
