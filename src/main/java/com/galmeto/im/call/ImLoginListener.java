/*
 * Result of an IM login: success without data, or an error code and description.
 */
package com.galmeto.im.call;

public interface ImLoginListener {
    void onImLoginSuccess();

    void onImLoginError(int code, String desc);
}
