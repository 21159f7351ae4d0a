/*
 * Layout shown when an anchor is not live: it inflates a fixed view, setData fills in the host's
 * name and cover, and its confirm button closes the hosting screen.
 */
package com.calrovel.live.room.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.galmeto.base.bean.live.LiveModel;

public class AnchorNoLiveView extends RelativeLayout {
    Button btnConfirm;
    ImageView ivAnchorImg;
    TextView nickName;
    LiveModel mLiveModel;

    public void setData(LiveModel mLiveModel) {
        this.mLiveModel = mLiveModel;
        // A null model leaves the name and picture as they were; a non-null model must carry a
        // host, since getHost() is dereferenced directly.
        if (this.mLiveModel != null) {
            nickName.setText(mLiveModel.getHost().getUsername());
            GlideHelper.loadImage(ivAnchorImg, this.mLiveModel.getCover());
        }
    }

    public AnchorNoLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with a null parent and then added below, which makes it a child
        // of this RelativeLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_anchor_no_live, null);
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        ivAnchorImg = (ImageView) view.findViewById(R.id.img);
        nickName = (TextView) view.findViewById(R.id.str);
        // The click casts the constructor's context to Activity, so this view must be created
        // inside an Activity.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ((Activity) context).finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        this.addView(view);
    }

}
