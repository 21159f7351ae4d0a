package com.calrovel.live.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * Pager listener of the tabbed screens: a selected page is passed on to the screen.
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

    public interface onPageChangeListener {
        default void onPageSelected(int position) {
        }

        default void onPageChanged(int position) {
        }
    }

    private final String tag;
    private final onPageChangeListener listener;

    public MyOnPageChangeListener(String tag, onPageChangeListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    /** Nothing to prepare: the pager reports straight to the listener. */
    public void init(Context context) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        DebugLogs.debug(tag + " page " + position);
        listener.onPageSelected(position);
        listener.onPageChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
