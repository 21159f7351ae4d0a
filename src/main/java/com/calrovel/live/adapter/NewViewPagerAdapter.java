/*
 * Pages a fixed list of RecyclerViews, adding the view for a position to the container in
 * instantiateItem and removing it in destroyItem. Each view is its own page key, so
 * isViewFromObject is an identity check, and a null list gives zero pages.
 */
package com.calrovel.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class NewViewPagerAdapter extends android.support.v4.view.PagerAdapter {
    private List<RecyclerView> pages;

    public NewViewPagerAdapter(List<RecyclerView> pages){
        this.pages=pages;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }
    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
