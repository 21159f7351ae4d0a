package com.galmeto.im.call;

/** Outcome of making sure a peer is a friend before messaging it. */
public interface AddFriendListener {
    void onAddSuccess();

    void onAddFail(int code, String desc);
}
