/*
 * Shows confirmation AlertDialogs through methods named like constructors: callers create a
 * CommDialog, then call CommDialog or CommDialog1, which run build and then showDialog. The built
 * dialog sits in one field, so each call replaces the previous one and cancelDialog dismisses only
 * the latest.
 */
package com.galmeto.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

/**
 * Confirmation dialog. CommDialog(...) builds and shows it: title and text, the confirm button in
 * the given colour, a cancel button only when its text is not empty; force makes it closable only
 * through its buttons.
 */
public class CommDialog {
    private AlertDialog dialog;

    public interface Callback {
        void onOK();

        void onCancel();
    }

    /**
     * A void method, not a constructor: new CommDialog() alone shows nothing.
     */
    public void CommDialog(Context context, String title, String content, boolean force, int okColor,
                           String okText, String cancelText, Callback callback) {
        build(context, title, content, force, okColor, okText, cancelText, callback);
        showDialog();
    }

    /** Without title, with the default buttons. */
    public void CommDialog(Context context, String content, int okColor, Callback callback) {
        // force is true, so this short form closes only through its confirm or cancel button.
        CommDialog(context, null, content, true, okColor, "确认", "取消", callback);
    }

    /** For long text: the text starts at the left. */
    public void CommDialog1(Context context, String title, String content, boolean force, int okColor,
                            String okText, String cancelText, Callback callback) {
        CommDialog(context, title, content, force, okColor, okText, cancelText, callback);
        // The message view exists only once the dialog is shown, which the call above has done;
        // before that the lookup finds nothing.
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setGravity(Gravity.START);
        }
    }

    private void build(Context context, String title, String content, boolean force, final int okColor,
                       String okText, String cancelText, final Callback callback) {
        // With force false, back and outside taps close the dialog without calling either callback
        // method.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setCancelable(!force)
                .setPositiveButton(okText, (d, w) -> {
                    if (callback != null) callback.onOK();
                });
        // A null or empty cancel text leaves a single confirm button.
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, (d, w) -> {
                if (callback != null) callback.onCancel();
            });
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!force);
        // Buttons exist only after show, so the colour is set here; okColor is a colour resource
        // id, not a colour value.
        dialog.setOnShowListener(d -> {
            Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ok.setTextColor(ok.getResources().getColor(okColor));
        });
    }

    public void showDialog() {
        // Needs build to have run; on a fresh object dialog is null.
        dialog.show();
    }

    public void cancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
