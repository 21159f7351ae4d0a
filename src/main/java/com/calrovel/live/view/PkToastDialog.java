package com.calrovel.live.view;

import android.content.Context;

/**
 * Confirm/cancel prompt with a caller-set confirm text (e.g. ending a running PK).
 */
public class PkToastDialog extends CustomDialog {

    public PkToastDialog(Context context) {
        super(context);
    }

    public void setMessage(String message) {
        setContent(message);
    }

    public void setOnClickListener(OnClickListener listener) {
        setListener(listener);
    }
}
