/*
 * Builds and shows an AlertDialog in one call. The confirm button is tinted with a colour
 * resource, and button clicks go to the Callback. Without a cancel button, onCancel is never
 * called from a button.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.content.ContextCompat;

/**
 * Prompt with a coloured confirm button and, unless singleButton, a cancel button (e.g. "real-name
 * check needed before link mic").
 */
public class AuthDialog {

    public void showDialog(Activity activity, String title, String content, boolean singleButton, int confirmColor,
                           String confirmText, String cancelText, final Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(confirmText, (d, which) -> callback.onConfirm());
        // In single-button mode there is only the confirm button, and onCancel never fires from a
        // click.
        if (!singleButton) {
            builder.setNegativeButton(cancelText, (d, which) -> callback.onCancel());
        }
        AlertDialog dialog = builder.show();
        // getButton returns null until the dialog is shown, so the tint must follow show().
        // confirmColor is a colour resource id resolved here, not an ARGB value.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, confirmColor));
    }

    public interface Callback {
        void onConfirm();

        void onCancel();
    }
}
