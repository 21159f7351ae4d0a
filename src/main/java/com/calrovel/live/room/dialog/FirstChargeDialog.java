/*
 * A centred first-charge offer dialog with a close button and a buy button, which touches outside
 * or back presses cannot cancel. The buy tap goes to an optional OnClickBuyListener; without one,
 * the dialog opens ChoosePayDialog and closes itself.
 */
package com.calrovel.live.room.dialog;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.galmeto.base.dialog.lifecycledialog.BaseDialogFragment;
import com.galmeto.base.dialog.lifecycledialog.gravity.GravityEnum;

public class FirstChargeDialog extends BaseDialogFragment {
    private ImageView closeDialog;
    private ImageButton btnBuy;
    private OnClickBuyListener listener;

    /**
     * Centre gravity is applied first, and then the full width and zero dim are set on the same
     * window attributes.
     */
    @Override
    public void onStart() {
        super.onStart();
        applyGravityStyle(GravityEnum.Center);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;    //宽度
        wlp.dimAmount = 0f;
        window.setAttributes(wlp);
    }

    /**
     * With cancelling turned off, only the close button or the default buy path can dismiss this
     * dialog.
     */
    @Override
    public void init() {
        getDialog().setCancelable(false);//点击空白不消失
        getDialog().setCanceledOnTouchOutside(false);//点击外部不消失
        closeDialog = (ImageView) getView().findViewById(R.id.closeDialog);
        btnBuy = (ImageButton) getView().findViewById(R.id.btnBuy);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The listener decides what follows; without one the offer opens the pay page.
                if (listener != null) {
                    listener.onBuy();
                } else {
                    new ChoosePayDialog().show(getFragmentManager());
                    dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Set this before the buy tap; passing null restores the default pay-dialog flow.
     */
    public void setOnClickBuyListener(OnClickBuyListener listener) {
        this.listener = listener;
    }


    @Override
    public int getViewLayoutId() {
        return R.layout.dialog_fragment_first_charge;
    }

    public interface OnClickBuyListener {
        void onBuy();
    }
}
