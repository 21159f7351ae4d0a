// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): a group's details.
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo {
    private final String groupNotification;

    TIMGroupDetailInfo(String groupNotification) {
        this.groupNotification = groupNotification;
    }

    public String getGroupNotification() {
        return groupNotification;
    }
}
