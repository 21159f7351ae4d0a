/*
 * Asks whether to go live publicly or privately. The public choice clears the stored private code
 * and confirms at once. The private choice checks the user's nobility level, then shows a password
 * dialog through the support manager and confirms only after the code is verified. Callers must
 * set the listener and, for the private path, the fragment manager before the user can choose.
 */
package com.calrovel.live.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.calrovel.live.application.App;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;

/**
 * Asked before going live: a public room, or a private one with a four-digit code (nobility from level 3,
 * as on the start panel). The code dialog is a support fragment, shown through the support manager given.
 */
public class SecretFragmentDialog extends DialogFragment {
    private SecretDialogListener listener;
    private FragmentManager supportManager;

    public void setListener(SecretDialogListener listener) {
        this.listener = listener;
    }

    public void setFragmentManager(FragmentManager supportManager) {
        this.supportManager = supportManager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setItems(new String[]{"公开直播", "私密直播"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Resets the shared private-room state so a code from an earlier private
                    // session is not carried into a public one.
                    App.cryptCode = 0;
                    App.secretPsd = "";
                    listener.onConfirm();
                } else {
                    openPrivateRoom();
                }
            }
        }).create();
    }

    private void openPrivateRoom() {
        String vipLevel = UserInfoManager.INSTANCE.getUserInfo().getVip_level();
        // An empty level is refused like a low one: "2" is blocked and "3" is allowed.
        if (TextUtils.isEmpty(vipLevel) || Integer.parseInt(vipLevel) < 3) {
            ToastUtils.showToast(getActivity(), "银冠以下贵族无法开启私密直播间");
            return;
        }
        PasswordFragmentDialog dialog = new PasswordFragmentDialog();
        dialog.setListener(new PasswordFragmentDialog.PasswordDialogListener() {
            @Override
            public void onPasswordVerified() {
                listener.onConfirm();
            }
        });
        // Uses the manager from setFragmentManager, because the password dialog is a support
        // fragment while this dialog is not.
        dialog.show(supportManager, "dialog");
    }

    public interface SecretDialogListener {
        void onConfirm();
    }
}
