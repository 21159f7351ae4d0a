package com.calrovel.live.funaction;

/**
 * A list row reports a tap on its image or button with the row's id.
 */
public interface AdapterCallBack {
    void onClickImage(String id);
}
