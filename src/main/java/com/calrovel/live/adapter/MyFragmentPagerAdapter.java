/*
 * Pager adapter over a caller-supplied list of fragments, one page per entry in list order.
 */
package com.calrovel.live.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of a fixed list.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference; getItem returns these same fragment instances, and getCount reads the
     * size on each call.
     */
    private final List<? extends Fragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
