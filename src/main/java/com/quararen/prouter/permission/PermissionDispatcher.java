/*
 * A process-wide singleton holding one callback; setting another replaces it, and null clears it.
 */
package com.quararen.prouter.permission;

import java.util.List;

/** Hands permission results of routed pages to the callback the application sets. */
public class PermissionDispatcher {
    private static final PermissionDispatcher instance = new PermissionDispatcher();
    private PermissionInterceptorCallback callback;

    public static PermissionDispatcher getInstance() {
        return instance;
    }

    public void setPermissionInterceptorCallback(PermissionInterceptorCallback callback) {
        this.callback = callback;
    }

    public interface PermissionInterceptorCallback {
        /**
         * Each result reports the request code with the permissions split into granted and denied
         * lists.
         */
        void onResult(int requestCode, List<String> grantedPermissions, List<String> deniedPermissions);
    }
}
