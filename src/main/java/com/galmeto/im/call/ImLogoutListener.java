/*
 * Callbacks for an IM logout: success, or failure with code and description.
 */
package com.galmeto.im.call;

public interface ImLogoutListener {
    void onImLogoutSuccess();

    void onImLogoutError(int code, String desc);
}
