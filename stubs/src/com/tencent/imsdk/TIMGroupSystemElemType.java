// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): group system notice kinds.
package com.tencent.imsdk;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, TIM_GROUP_SYSTEM_CUSTOM_INFO
}
