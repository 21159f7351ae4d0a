/*
 * Shows one app-wide, centered dialog held in a static field, in one of two forms. The first is a
 * loading animation on a transparent, undimmed window; the second is a progress layout over a
 * half-dimmed screen. While the field holds a dialog, both show methods only update its title, so
 * switching forms needs dismissLoading first, as resetLoading does. The singleton instance carries
 * no state; every member that does work is static.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovel.live.R;

public class LoadingDialog {
    /**
     * The holder class defers creating the instance until getInstance first runs, and class
     * initialization makes that creation thread-safe.
     */
    private static class LoadingDialogHolder {
        private static LoadingDialog instance = new LoadingDialog();
    }

    public static LoadingDialog getInstance() {
        return LoadingDialogHolder.instance;
    }

    /**
     * Shared by both show methods and cleared only on the paths named in showLoading.
     */
    public static AlertDialog dialog = null;

    /**
     * Animation of the most recently built loading dialog. The cancel and dismiss listeners read
     * this field when they fire and stop it if it is running.
     */
    private static AnimationDrawable loadingAnimation;

    public static void showLoading(Activity context, String title) {
        try {
            // The static dialog is cleared by dismissLoading, by a failed show and by showProgress
            // for a finishing activity. While it is set, from either show method, calls just
            // update the title, and a null title changes nothing.
            if (dialog != null) {
                TextView textView = (TextView) dialog.getWindow().findViewById(R.id.dialog_loading_title);
                if (title != null) {
                    textView.setText(title);
                }
                return;
            }
            // As in showProgress, nothing is shown for a finishing activity. Any exception from
            // here on is printed and swallowed by the outer catch, which clears the field.
            if (context.isFinishing()) {
                return;
            }
            dialog = new AlertDialog.Builder(context).create();
            if (dialog != null) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Transparent window background with zero dim, so only the layout's own content is
                // visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.getWindow().setDimAmount(0);
                dialog.setCanceledOnTouchOutside(false);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                Window window = dialog.getWindow();
                // 可以设置dialog的位置
                window.setGravity(Gravity.CENTER);
                window.setContentView(R.layout.dialog_loading);
                ImageView img_loading = (ImageView) window.findViewById(R.id.dialog_loading_iamge);
                TextView textView = (TextView) window.findViewById(R.id.dialog_loading_title);
                if (title != null) {
                    textView.setText(title);
                }
                // The image view in dialog_loading must hold an AnimationDrawable; any other
                // drawable makes this cast throw.
                loadingAnimation = (AnimationDrawable) img_loading.getDrawable();
                loadingAnimation.start();
                // A back press can still cancel, since only outside taps are disabled. Cancelling
                // also dismisses, so the animation is stopped however the dialog closes.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (loadingAnimation.isRunning()) {
                            loadingAnimation.stop();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (loadingAnimation.isRunning()) {
                            loadingAnimation.stop();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }

    public static void showProgress(Activity context, String title) {
        // Unlike showLoading, nothing in this method is inside a catch, so errors reach the
        // caller.
        if (dialog != null) {
            TextView textView = (TextView) dialog.getWindow().findViewById(R.id.dialog_loading_title);
            if (title != null) {
                textView.setText(title);
            }
            return;
        }
        // When the activity is finishing, the dialog is never shown and the field is cleared again.
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Half dim behind the progress layout, unlike the undimmed loading dialog.
        dialog.getWindow().setDimAmount(0.5f);

        if (!context.isFinishing()) {
            dialog.show();
            Window window = dialog.getWindow();
            // 可以设置dialog的位置
            window.setGravity(Gravity.CENTER);
            // Content is set after show(), because AlertDialog installs its own layout on its
            // first show.
            window.setContentView(R.layout.dialog_progress);
            TextView textView = (TextView) window.findViewById(R.id.dialog_loading_title);
            if (title != null) {
                textView.setText(title);
            }
        } else {
            dialog = null;
        }
    }

    public static void resetLoading(Activity activity) {
        // Any current dialog is dismissed first, because showProgress would otherwise only retitle
        // it; the rebuilt dialog uses the progress layout with its default title.
        dismissLoading();
        showProgress(activity, null);
    }

    public static void dismissLoading() {
        try {
            if (dialog != null) {
                // The field is cleared only if dismiss returns normally; after an exception it
                // still holds the old dialog.
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
