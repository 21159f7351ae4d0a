/*
 * Shows announcement text in a centred, full-width, undimmed dialog that closes only through its
 * button. init copies the stored string into the TextView once, so setAnnouncement must be called
 * before the view is built; a later call does not update the text.
 */
package com.calrovel.live.room.dialog;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.galmeto.base.dialog.lifecycledialog.BaseDialogFragment;
import com.galmeto.base.dialog.lifecycledialog.gravity.GravityEnum;

/**
 * 公告弹窗
 */

public class AnnouncementDialog extends BaseDialogFragment{
    private TextView tvAnnounce;
    private Button btnCancel;

    private String announcementStr;
    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart so the dialog window exists to adjust: width becomes
        // MATCH_PARENT and dimAmount 0 leaves the screen behind undimmed.
        applyGravityStyle(GravityEnum.Center);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width =  WindowManager.LayoutParams.MATCH_PARENT;
        p.dimAmount = 0.0f;
        dialogWindow.setAttributes(p);
    }

    public void setAnnouncement(String announcementStr){
        this.announcementStr = announcementStr;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.dialog_announcement;
    }

    @Override
    public void init() {
        // Back presses and outside touches are both turned off, so btnCancel is the only way out.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        tvAnnounce = (TextView)getView().findViewById(R.id.tvAnnounce);
        btnCancel = (Button)getView().findViewById(R.id.btnCancel);
        tvAnnounce.setText(announcementStr);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss is bracketed by the instrumentation's enter and exit calls, which record
                // the click around it.
                NBSActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

}
