package com.calrovel.live.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Video view of the room layouts (main picture, link-mic and PK windows) that players and
 * pushers render into.
 */
public class TCVideoView extends TXCloudVideoView {

    public TCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
