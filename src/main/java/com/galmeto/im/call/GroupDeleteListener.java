/*
 * Callback pair for deleting a group, naming the group on both success and error.
 */
package com.galmeto.im.call;

public interface GroupDeleteListener {
    void onGroupDeleteSuccess(String groupId);

    void onGroupDeleteError(String groupId, int code, String desc);
}
