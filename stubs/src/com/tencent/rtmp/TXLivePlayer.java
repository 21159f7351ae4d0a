// Stand-in for the Tencent LiteAV SDK (no video): a player whose start succeeds and reports the first video frame (2003) and PLAY_EVT_PLAY_BEGIN on the main looper.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_FLV = 2;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;

    private ITXLivePlayListener listener;
    private boolean playing;
    private int session;

    public TXLivePlayer(Context context) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK player, which connects to the URL, this one posts the first-frame event and
     * PLAY_EVT_PLAY_BEGIN once on the main looper, and drops them if stopPlay or a newer startPlay
     * runs first.
     */
    public int startPlay(String url, int type) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        playing = true;
        final int s = ++session;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (s == session && listener != null) {
                listener.onPlayEvent(2003, new Bundle());
                listener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
            }
        });
        return 0;
    }

    public void stopPlay(boolean clearLastFrame) {
        playing = false;
        session++;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setConfig(TXLivePlayConfig config) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setRenderMode(int mode) {
    }

    public void enableHardwareDecode(boolean enable) {
    }
}
