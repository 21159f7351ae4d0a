/*
 * Shows a picture. onCreate inflates the layout and reads the "camera" extra into cameraPath;
 * doHandler puts the Bitmap from a message whose what equals mode into the image view.
 */
package com.calrovel.live.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.calrovel.live.R;

public class PicViewActivity extends BaseActivity {

    private ImageView pictureView;
    private String cameraPath;
    /**
     * Message code that doHandler accepts; messages with any other what value are ignored.
     */
    private final int mode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picview);
        if (getIntent().getExtras() != null) {
            cameraPath = (String) getIntent().getSerializableExtra("camera");
        }
        pictureView = (ImageView) findViewById(R.id.picture_view);
    }

    @Override
    public void doHandler(Message msg) {
        if (msg.what == mode) {
            // The message's obj must be a Bitmap, because the cast throws on any other type.
            Bitmap bitmap = (Bitmap) msg.obj;
            pictureView.setImageBitmap(bitmap);
        }
    }
}
