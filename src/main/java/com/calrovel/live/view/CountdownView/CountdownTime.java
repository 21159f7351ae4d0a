package com.calrovel.live.view.CountdownView;

/**
 * Shared hook run each time a red packet countdown reaches zero (the room refreshes its packet icon).
 */
public class CountdownTime {
    public static Runnable callback;
}
