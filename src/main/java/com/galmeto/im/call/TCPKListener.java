/*
 * Callbacks for PK events from another streamer: an incoming request with the caller's details, a
 * rejection or acceptance that each carry a stream id, and a cancellation.
 */
package com.galmeto.im.call;

public interface TCPKListener {
    /**
     * 有主播向我请求PK
     */
    void onReceivePKRequest(String userId, String userName, String avatar, String streamId);

    void onReceivePKReject(String userId, String streamId);

    void onReceivePKAccept(String userId, String streamId);

    void onReceivePKCancel(String userId);
}
