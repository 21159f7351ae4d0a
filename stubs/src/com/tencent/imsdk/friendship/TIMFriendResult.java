// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): result of a friend request.
package com.tencent.imsdk.friendship;

public class TIMFriendResult {
    private final int resultCode;
    private final String resultInfo;

    public TIMFriendResult(int resultCode, String resultInfo) {
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
