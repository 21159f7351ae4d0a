/*
 * Reusable AlertDialog wrapper. The setters only store title, message, button texts, cancel
 * visibility and listener. showDialog dismisses any dialog still showing and builds a fresh one
 * from the current values. Button clicks are forwarded to the listener when one is set.
 */
package com.calrovel.live.view;

import android.app.AlertDialog;
import android.content.Context;

import com.calrovel.live.R;

/**
 * Title, message and confirm/cancel buttons; the texts come from the caller. An instance can be
 * filled again and shown again.
 */
public class CustomDialog {
    private final Context context;
    private String title;
    private String content;
    private String confirmText;
    private String cancelText;
    private boolean showCancel = true;
    private OnClickListener listener;
    private AlertDialog dialog;

    public CustomDialog(Context context) {
        this.context = context;
        // Button texts default to the app's confirm and cancel strings until the caller replaces
        // them.
        confirmText = context.getString(R.string.dialog_btn_confirm);
        cancelText = context.getString(R.string.dialog_btn_cancel);
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void hideCancelButton() {
        // Once hidden, the cancel button stays hidden for later shows until setRetryStyle turns it
        // back on.
        showCancel = false;
    }

    /** The cancel button becomes a retry button (the listener's onCancel retries). */
    public void setRetryStyle() {
        showCancel = true;
        cancelText = "重试";
    }

    public void showDialog() {
        // Only one dialog from this instance is on screen at a time, because the previous one is
        // dismissed before the next is built.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A new dialog is built on every call, so setter changes made after an earlier show take
        // effect here.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(confirmText, (d, which) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(cancelText, (d, which) -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
        }
        dialog = builder.show();
    }

    public interface OnClickListener {
        void onConfirm();

        void onCancel();
    }
}
