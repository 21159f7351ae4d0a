// Stand-in for the Tencent LiteAV SDK (no video): a pusher whose start succeeds and reports PUSH_EVT_PUSH_BEGIN on the main looper.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    public interface VideoCustomProcessListener {
    }

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    private ITXLivePushListener listener;
    private TXLivePushConfig config;
    private boolean pushing;
    private int session;
    private TXCloudVideoView preview;

    public TXLivePusher(Context context) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    /**
     * Unlike the SDK pusher, which streams to the URL, this one only posts PUSH_EVT_PUSH_BEGIN
     * once on the main looper, and drops it if stopPusher or a newer start runs first.
     */
    public int startPusher(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        pushing = true;
        final int s = ++session;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (s == session && listener != null) {
                listener.onPushEvent(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, new Bundle());
            }
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        session++;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void pausePusher() {
    }

    public void resumePusher() {
    }

    public void startCameraPreview(TXCloudVideoView view) {
        preview = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        preview = null;
    }

    /** No video here: the frame is a blank picture of the preview's size, handed over on the main looper. */
    public void snapshot(ITXSnapshotListener listener) {
        TXCloudVideoView view = preview;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSnapshot(view == null ? null
                : Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    public void stopScreenCapture() {
    }

    public void switchCamera() {
    }

    public void setMirror(boolean mirror) {
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
    }

    public boolean setBeautyFilter(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
        return true;
    }

    public void setMicVolume(float volume) {
    }

    /**
     * Nothing is sent, and the result shows only whether the pusher is started.
     */
    public int sendCustomVideoTexture(int textureId, int width, int height) {
        return pushing ? 0 : -1;
    }

    public int sendCustomVideoData(byte[] data, int format, int width, int height) {
        return pushing ? 0 : -1;
    }

    public void setVideoProcessListener(VideoCustomProcessListener listener) {
    }
}
