/*
 * Two-step prompt: setup builds an AlertDialog with confirm, neutral "never show" and optional
 * cancel buttons, and keeps it together with the resolved confirm colour. show() then displays it
 * and tints the confirm button. show() before setup() fails because the dialog field is still
 * null.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.content.ContextCompat;

/**
 * Prompt with a coloured confirm button, a "don't show again" button and, unless singleButton, a
 * cancel button. setup builds it, show shows it.
 */
public class CommDialogSelect {
    private AlertDialog dialog;
    private int confirmColor;

    public void setup(Activity activity, String title, String content, String neverShowText, boolean singleButton,
                      int confirmColor, String confirmText, String cancelText, final Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(confirmText, (d, which) -> callback.onConfirm())
                .setNeutralButton(neverShowText, (d, which) -> callback.onNeverShow());
        if (!singleButton) {
            builder.setNegativeButton(cancelText, (d, which) -> callback.onCancel());
        }
        // create() rather than show() so the caller decides when the dialog appears. The same
        // instance can be shown again later.
        dialog = builder.create();
        // The colour resource is resolved once here. show() only needs the Activity-free ARGB
        // value.
        this.confirmColor = ContextCompat.getColor(activity, confirmColor);
    }

    public void show() {
        dialog.show();
        // The button exists only once the dialog is showing, so tinting has to come after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(confirmColor);
    }

    public interface Callback {
        void onConfirm();

        void onNeverShow();

        void onCancel();
    }
}
