/*
 * Callbacks for a group info update: success, or an error code and description.
 */
package com.galmeto.im.call;

public interface UpdateGroupInfoListener {
    void onUpdateGroupInfoSuccess();

    void onUpdateGroupInfoError(int code, String desc);
}
