package com.calrovel.live.view;

import android.content.Context;

/**
 * Confirm/cancel prompt of the PK screens (e.g. blocking a requester).
 */
public class PkViewToastDialog extends CustomDialog {

    public PkViewToastDialog(Context context) {
        super(context);
    }
}
