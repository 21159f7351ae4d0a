/*
 * Base activity that runs the camera preview through a TXLivePusher created in onCreate and
 * stopped in onDestroy. Subclasses call initCameraView to attach the preview; until then
 * captureFrame falls back to drawing the window. The facing is tracked locally, so setFrontCamera
 * switches only on a change.
 */
package com.calrovel.live.activity.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calrovel.live.R;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Base of the host's room screen: owns the camera. The preview runs on a TXLivePusher into a view
 * placed in the room's big-video layout; beauty is the pusher's own filter.
 */
public abstract class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Handler on the main looper for subclasses; all its pending posts are dropped in onDestroy.
     */
    protected Handler mainHandler;
    private TXLivePusher cameraPusher;
    private View previewView;
    /**
     * Kept in step with the pusher only through switchCamera, starting at front; it is never read
     * back from the pusher.
     */
    private boolean frontCamera = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        cameraPusher = new TXLivePusher(this);
    }

    /**
     * Opens the camera preview inside the container's big-video layout (host only).
     */
    protected void initCameraView(RelativeLayout container, boolean isLive) {
        // The preview view goes in at index 0 of rl_big_video, so later-added children of that
        // layout draw above it.
        TXCloudVideoView view = new TXCloudVideoView(this);
        ((ViewGroup) container.findViewById(R.id.rl_big_video)).addView(view, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A non-null previewView switches captureFrame from a window drawing to a pusher snapshot.
        previewView = view;
        cameraPusher.startCameraPreview(view);
    }

    protected void loadBeautyParams() {
        cameraPusher.setBeautyFilter(0, 5, 3, 2);
    }

    protected void refreshBeautyPanel() {
    }

    protected void setFrontCamera(boolean front) {
        // Switches only when the wanted facing differs, because switchCamera toggles rather than
        // sets.
        if (front != frontCamera) {
            switchCamera();
        }
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        cameraPusher.switchCamera();
    }

    /**
     * Hands the current preview picture to the listener.
     */
    protected void captureFrame(final CaptureListener listener) {
        // With a preview, the picture comes later from the pusher's snapshot callback; without
        // one, it is drawn from the window right away.
        if (previewView != null) {
            cameraPusher.snapshot(new TXLivePusher.ITXSnapshotListener() {
                @Override
                public void onSnapshot(Bitmap bmp) {
                    listener.onCaptured(bmp);
                }
            });
            return;
        }
        View view = getWindow().getDecorView();
        // Width and height are clamped to at least 1 because Bitmap.createBitmap rejects zero
        // sizes, which a window not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        listener.onCaptured(bitmap);
    }

    public void onRecordFinished(String originalPath) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraPusher.stopCameraPreview(true);
        // Drops anything subclasses posted so it does not run against a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public interface CaptureListener {
        void onCaptured(Bitmap bitmap);
    }
}
