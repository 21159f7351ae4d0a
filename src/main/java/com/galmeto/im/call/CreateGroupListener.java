/*
 * Callback pair for group creation: the new group's id on success, or an error code and
 * description.
 */
package com.galmeto.im.call;

public interface CreateGroupListener {
    void onCreateGroupSuccess(String groupId);

    void onCreateGroupError(int code, String desc);
}
