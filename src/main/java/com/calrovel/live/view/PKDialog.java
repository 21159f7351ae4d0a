package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.calrovel.live.R;
import com.calrovel.live.model.pk.RequestPKModel;

/**
 * PK dialogs of the anchor: an incoming request (accept / refuse / block) and a plain message.
 * The listener gets the uid the dialog was shown for.
 */
public class PKDialog {
    private String uid;
    private AlertDialog dialog;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** Accept and refuse close the dialog; block leaves it open until closeDialog (after its confirmation). */
    public void showRequest(Activity activity, RequestPKModel request, final setListener listener) {
        uid = request.getUid();
        dialog = new AlertDialog.Builder(activity)
                .setMessage(request.getNickname() + "向你发起PK请求")
                .setCancelable(false)
                .setPositiveButton("接受", (d, which) -> listener.onAccept(uid))
                .setNegativeButton("拒绝", (d, which) -> listener.onRefuse(uid))
                .setNeutralButton("屏蔽", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener((View v) -> listener.onBlock(uid));
    }

    public void showMessage(Activity activity, String message, final setListener listener) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_btn_confirm, (d, which) -> {
                    if (listener != null) {
                        listener.onAccept(uid);
                    }
                })
                .show();
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface setListener {
        void onAccept(String uid);

        void onRefuse(String uid);

        void onBlock(String uid);
    }
}
