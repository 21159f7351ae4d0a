// Stand-in for the Tencent LiteAV SDK (no video): push settings (nothing is encoded, so none has an effect).
package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Every setter here ignores its argument, while the SDK's config keeps each setting for the
 * pusher.
 */
public class TXLivePushConfig {
    public void enableScreenCaptureAutoRotate(boolean enable) {
    }

    public void setCustomModeType(int type) {
    }

    public void enableAEC(boolean enable) {
    }

    public void setPauseImg(Bitmap bitmap) {
    }

    public void setPauseImg(int time, int fps) {
    }

    public void setPauseFlag(int flag) {
    }

    public void setAutoAdjustBitrate(boolean enable) {
    }

    public void setVideoBitrate(int bitrate) {
    }

    public void setMinVideoBitrate(int bitrate) {
    }

    public void setMaxVideoBitrate(int bitrate) {
    }

    public void setHardwareAcceleration(int mode) {
    }

    public void setAudioSampleRate(int rate) {
    }

    public void setVideoResolution(int resolution) {
    }

    public void enablePureAudioPush(boolean enable) {
    }

    public void setVideoFPS(int fps) {
    }
}
