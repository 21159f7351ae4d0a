/*
 * Shows a centred tip dialog with a text set from outside, closed by its confirm button.
 * setContent has to be called before init runs, because init copies mContentStr into the view only
 * once and later calls do not refresh it.
 */
package com.calrovel.live.room.dialog;

import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.galmeto.base.dialog.lifecycledialog.BaseDialogFragment;
import com.galmeto.base.dialog.lifecycledialog.gravity.GravityEnum;

/**
 * 合作直播提示弹窗
 */
public class PartnerOperationTipsDialog extends BaseDialogFragment {

    private TextView tvConfirm;
    private TextView tvContent;
    private String mContentStr;

    @Override
    public void onStart() {
        super.onStart();
        // Centre gravity is applied again on every onStart, so it also holds when the dialog comes
        // back into view.
        applyGravityStyle(GravityEnum.Center);
    }

    public void setContent(String contentStr) {
        this.mContentStr = contentStr;
    }

    @Override
    public void init() {
        tvConfirm = getView().findViewById(R.id.tvConfirm);
        tvContent = getView().findViewById(R.id.tvContent);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A null mContentStr leaves the text view empty.
        tvContent.setText(mContentStr);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.dialog_fragment_partner_tips;
    }
}
