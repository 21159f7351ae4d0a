/*
 * Receives the PK events that TCPKMgr decodes from incoming IM text messages, each carrying the
 * sender's id and, for most events, the message's param text.
 */
package com.calrovel.live.activity.mgr;

import com.tencent.imsdk.TIMMessage;

public interface TCPKMgrListener {

    /**
     * 收到PK发起申请的通知。
     */
    void onPkRequest(String userId, String param);

    /**
     * 收到PK邀请后，对方返回同意的通知。
     */
    void onPkAccepted(String userId, String current_id);

    /**
     * 收到拒绝PK邀请的通知
     */
    void onPkRefused(String userId, String param);

    /**
     * TCPKMgr calls this for the cancel action code.
     */
    void onPkScore(String userId, String param);

    void onPkUpdate(String userId, String param);

    /**
     * 收到PK停止的通知
     */
    void onPkStop(String userId);

    /**
     * 收到IM消息的回调
     */
    void onSessionMessage(TIMMessage msg);
}
