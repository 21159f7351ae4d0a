/*
 * Simple AlertDialog pickers. The first two translate the tapped row index into the matching
 * DialogCallback method. The menu picker passes the tapped string itself to an
 * AdapterItemCallBack.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.calrovel.live.funaction.AdapterItemCallBack;
import com.calrovel.live.funaction.DialogCallback;

import java.util.List;

/**
 * Choice sheets: picture source (camera / album), sex, and a list of text items whose chosen
 * text goes to the callback.
 */
public class DialogchangHeadImage<T1> {

    public void showHeadDialog(Activity activity, final DialogCallback callback) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "相册"}, (d, which) -> {
                    // Row 0 is the camera and any other row is the album.
                    if (which == 0) {
                        callback.onCamera();
                    } else {
                        callback.onAlbum();
                    }
                })
                .show();
    }

    /** sex "1" is male and "2" female, as the profile stores it. */
    public void showSexDialog(Activity activity, final DialogCallback callback, String sex) {
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(new String[]{"男", "女"}, "2".equals(sex) ? 1 : 0, (d, which) -> {
                    if (which == 0) {
                        callback.onMalF();
                    } else {
                        callback.onFamale();
                    }
                    // Single-choice lists do not close on their own, unlike setItems lists, so the
                    // dialog is dismissed after the choice.
                    d.dismiss();
                })
                .show();
    }

    public void showMenuDialog(Activity activity, final AdapterItemCallBack callback, final List<String> items) {
        new AlertDialog.Builder(activity)
                .setItems(items.toArray(new String[0]), (d, which) -> callback.onItemClick(items.get(which)))
                .show();
    }
}
