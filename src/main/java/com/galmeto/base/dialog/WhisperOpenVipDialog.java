/*
 * A DialogFragment with a fixed VIP prompt and two buttons, whose confirm tap goes to a listener
 * held in a plain field.
 */
package com.galmeto.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/** Tells the user that whispering needs VIP; the confirm button goes to the listener. */
public class WhisperOpenVipDialog extends DialogFragment {
    /**
     * Not saved with the fragment state, so after the system recreates the dialog it is null and
     * the confirm tap only closes it.
     */
    private OnClickListener listener;

    public interface OnClickListener {
        void onDialogPositiveClick();
    }

    public void setDialogListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        // Uses the class name as fragment tag.
        show(manager, "WhisperOpenVipDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("开通VIP后才能发送私聊")
                .setPositiveButton("开通VIP", (d, w) -> {
                    if (listener != null) listener.onDialogPositiveClick();
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
