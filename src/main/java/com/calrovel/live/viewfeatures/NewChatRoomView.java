/*
 * Callbacks fall into groups: main play and push state, link-mic requests with their streams and
 * views, PK from request to result, and camera and beauty controls. Link-mic streams and views are
 * addressed by an int index rather than by user. The interface only names events and sets no order
 * between them.
 */
package com.calrovel.live.viewfeatures;

import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.model.linkmic.LinkMicModel;
import com.calrovel.live.model.linkmic.LinkMicRequestModel;
import com.calrovel.live.model.pk.RequestPKModel;
import com.calrovel.live.model.pk.ResponsePKModel;
import com.galmeto.base.bean.live.UinfoModel;

import java.util.ArrayList;

/**
 * The old room screen as NewRoomPresenter drives it: main play and push state, link-mic views and PK.
 */
public interface NewChatRoomView {
    void onMainPlayStart();

    void onLivePlayBegin();

    void onLiveEnded();

    void onNetworkBad();

    void onLiveInterrupted();

    void showToast(String toast);

    void onLiveStopped();

    void onLinkMicStarting();

    void onLinkMicRefused();

    void onLinkMicAgreed(String message);

    void onLinkMicResponse(String toast);

    /**
     * index picks the link-mic position, as in the other index-taking methods.
     */
    void onLinkMicRequest(CommonParseModel<UinfoModel> basemodel, String uid, int index);

    void onHostLinkMicRequest(LinkMicRequestModel request);

    /** The push url of this viewer's link-mic stream is ready. */
    void onLinkMicAccepted(String pushUrl, int type);

    void onLinkMicPushStart();

    void onLinkMicPushStop();

    /**
     * playLinkMicStream starts a stream at a position; updateLinkMicStream swaps the url at a
     * position.
     */
    void playLinkMicStream(String streamUrl, int index);

    void updateLinkMicStream(String streamUrl, int index);

    void onLinkMicPlayError();

    void onLinkMicClosed(int index);

    void onLinkMicModeChanged(int state);

    void onLinkMicListChanged(ArrayList<LinkMicModel> liveRooms);

    void showLinkMicViews(int index);

    void updateLinkMicViews(int index);

    void hideLinkMicView(int index);

    void hideFirstLinkMic();

    void hideSecondLinkMic();

    void onPkRequest(RequestPKModel request);

    /**
     * isAccept carries the answer to the PK request, together with the uid it concerns.
     */
    void onPkResponse(ResponsePKModel response, boolean isAccept, String uid);

    void onPkStart(String roomId, String pushUrl, String mode);

    void onPkStateChanged(boolean isAccept);

    void onPkResult(boolean isAccept, String uid);

    void onPkCanceled(String uid);

    void onPkFailed(String uid, String message);

    /**
     * The PK layout depends on whether the screen is full.
     */
    void setPkLayout(boolean isScreenFull);

    void resetPkInfo();

    /**
     * isFromUser separates a switch the user asked for from one made by the code.
     */
    void onFrontCameraChanged(boolean isFromUser);

    void onCameraSwitchRequested();

    void onRecordClick();

    void openBeautySettings();

    void closeBeautySettings();
}
