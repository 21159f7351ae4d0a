package com.quararen.toast;

import android.content.Context;
import android.widget.Toast;

/** Makes and shows a toast; a gravity of 0 keeps the system position. */
public class SimpleToastImpl {

    public Toast show(Context context, CharSequence msg, int duration, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, msg, duration);
        if (gravity != 0) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
        return toast;
    }
}
