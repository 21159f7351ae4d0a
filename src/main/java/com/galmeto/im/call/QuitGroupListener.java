/*
 * Callbacks for quitting a group; the error gives the group id first, then code and description.
 */
package com.galmeto.im.call;

public interface QuitGroupListener {
    void onQuitGroupSuccess(String groupId);

    void onQuitGroupError(String groupId, int code, String desc);
}
