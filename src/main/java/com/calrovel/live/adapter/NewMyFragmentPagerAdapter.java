/*
 * Feeds a list of fragments to a ViewPager through FragmentStatePagerAdapter, showing and hiding
 * pages through the FragmentManager instead of removing them. instantiateItem shows whatever super
 * returns and destroyItem hides it. getItemPosition reports every page as changed, so
 * notifyDataSetChanged makes the pager run destroyItem and instantiateItem again for the pages it
 * holds.
 */
package com.calrovel.live.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class NewMyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The same manager given to super, used for the show and hide transactions.
     */
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;

    /**
     * This constructor leaves fragments null, and getCount then reports no pages.
     */
    public NewMyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    public NewMyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);

        this.fragments = fragments;
        fragmentManager = fm;

    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions at or beyond the list size return null.
        if (fragments.size() > position) {
            fragment = fragments.get(position);
            if (null != fragment) {
                return fragment;
            }
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Needed because destroyItem only hides fragments. commitAllowingStateLoss avoids an
        // exception when state has already been saved.
        fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
        return fragment;
    }

    // Hides the fragment instead of destroying it
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return super.isViewFromObject(view, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no page keeps its place.
        return POSITION_NONE;
    }
}
