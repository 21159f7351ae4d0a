package com.calrovel.live.room;

import android.view.View;
import android.widget.RelativeLayout;

import com.calrovel.live.R;
import com.galmeto.base.BaseActivity;
import com.quararen.frame.mvvm.architecture.BaseViewModel;

/**
 * Base of the host's live screen. The camera itself is the LifecycleTXPusher of the layout; this class
 * shows and hides the beauty panel of the room container.
 */
public abstract class LiverCameraActivity<VM extends BaseViewModel> extends BaseActivity<VM> {
    private View beautyPanel;

    protected void onInit(RelativeLayout container, boolean isLive) {
        beautyPanel = container.findViewById(R.id.rlSTBeautyRoot);
        beautyPanel.setVisibility(View.GONE);
        beautyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
    }

    protected void showSTBeauty() {
        beautyPanel.setVisibility(View.VISIBLE);
    }
}
