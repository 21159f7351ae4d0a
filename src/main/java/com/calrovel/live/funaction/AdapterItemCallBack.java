package com.calrovel.live.funaction;

/**
 * A choice dialog reports the chosen item's text; callers override the hook their dialog calls.
 */
public abstract class AdapterItemCallBack<T> {

    public void onItemClick(String data) {
    }

    public void onItemCallBack(String data) {
    }
}
