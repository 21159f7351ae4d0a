// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): one result of a group info query.
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfoResult extends TIMGroupDetailInfo {
    public TIMGroupDetailInfoResult(String groupNotification) {
        super(groupNotification);
    }
}
