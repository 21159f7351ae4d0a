package com.galmeto.im.call;

/**
 * Link-mic signalling callbacks. streamId names the stream being joined or stopped, and status
 * carries the other side's reply.
 */
public interface TCLinkMicListener {

    /**
     * 有用户向我请求连麦
     */
    void onReceiveLinkMicRequest(String userId, String streamId);

    /**
     * 告诉别人同意连麦申请
     *
     * @param userId   userId
     * @param streamId 同哪个人连麦
     */
    void onAcceptLinkmicInformOther(String userId, String streamId);

    /**
     * 告诉别人停止连麦
     *
     * @param userId   userId
     * @param streamId 哪个人连麦
     */
    void onStopLinkmic(String userId, String streamId);

    /**
     * 我正请求用户连麦的回应
     *
     * @param userId   userId
     * @param status   同意连麦
     * @param streamId 连麦的流id
     */
    void onReceiveLinkMicResponse(String userId, int status, String streamId);
}
