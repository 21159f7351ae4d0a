/*
 * Sends every toast through the creator that ToastFactory holds, so replacing that creator changes
 * all of these.
 */
package com.quararen.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String msg) {
        // Gravity 0 keeps the system position for short toasts.
        ToastFactory.creator.show(context, msg, Toast.LENGTH_SHORT, 0, 0, 0);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showError(Context context, String msg) {
        // Errors and warnings show the same way: long, centered and without offset.
        ToastFactory.creator.show(context, msg, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
    }

    public static void showWarning(Context context, String msg) {
        ToastFactory.creator.show(context, msg, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
    }
}
