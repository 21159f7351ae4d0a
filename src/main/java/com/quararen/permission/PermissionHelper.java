package com.quararen.permission;

import android.support.v4.app.FragmentActivity;

/** Runtime permission requests made for one activity. */
public class PermissionHelper {
    private final FragmentActivity activity;

    public PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
    }
}
