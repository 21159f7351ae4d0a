/*
 * A bottom toolbar for the live room that inflates six buttons and forwards each click, by view
 * id, to one method of a single listener. initData chooses which buttons to reveal for a host or a
 * viewer. Clicks do nothing until a listener is set.
 */
package com.calrovel.live.room.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;

public class LiveRoomBottomView extends RelativeLayout implements View.OnClickListener {
    private OnBottomViewClickListener mListener;
    private TextView btnEdit;
    private ImageView btnLinkMic;
    private ImageView btnShare;
    private ImageView btnTool;
    private ImageView btnBeauty;
    private ImageView btnGift;

    public LiveRoomBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(getContext(), R.layout.live_room_bottom_view, null);
        btnEdit = (TextView) view.findViewById(R.id.btnEdit);
        btnLinkMic = (ImageView) view.findViewById(R.id.btnLinkMic);
        btnShare = (ImageView) view.findViewById(R.id.btnShare);
        btnTool = (ImageView) view.findViewById(R.id.btnTool);
        btnBeauty = (ImageView) view.findViewById(R.id.btnBeauty);
        btnGift = (ImageView) view.findViewById(R.id.btnGift);


        btnEdit.setOnClickListener(this);
        btnLinkMic.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnTool.setOnClickListener(this);
        btnBeauty.setOnClickListener(this);
        btnGift.setOnClickListener(this);
        addView(view);
    }

    /**
     * Only makes buttons visible and never hides any, so calling it with true and then false
     * leaves beauty, tool, gift and link-mic all visible; edit and share keep whatever visibility
     * the layout gives them.
     */
    public void initData(boolean ISOpen) {
        if (ISOpen) {
            //如果是直播间主播显示工具和美颜按钮
            btnBeauty.setVisibility(VISIBLE);
            btnTool.setVisibility(VISIBLE);
        } else {
            //如果是观众显示礼物和连麦按钮
            btnGift.setVisibility(VISIBLE);
            btnLinkMic.setVisibility(VISIBLE);
        }
    }

    /**
     * May be set at any time; a null listener turns every click into a no-op.
     */
    public void setOnBottomViewClickListener(OnBottomViewClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each button id maps to exactly one callback; an id not listed here falls through with no
        // action.
        switch (v.getId()) {
            case R.id.btnEdit:
                if (mListener != null) mListener.clickBtnEdit();
                break;
            case R.id.btnLinkMic:
                if (mListener != null) mListener.clickBtnLinkMic();
                break;
            case R.id.btnShare:
                if (mListener != null) mListener.clickBtnShare();
                break;
            case R.id.btnTool:
                if (mListener != null) mListener.clickBtnTool();
                break;
            case R.id.btnBeauty:
                if (mListener != null) mListener.clickBtnBeauty();
                break;
            case R.id.btnGift:
                if (mListener != null) mListener.clickBtnGift();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Implemented by the room screen, one callback per button, called on click only when a
     * listener is set.
     */
    public interface OnBottomViewClickListener {
        void clickBtnEdit();

        void clickBtnLinkMic();

        void clickBtnShare();

        void clickBtnTool();

        void clickBtnBeauty();

        void clickBtnGift();
    }
}
