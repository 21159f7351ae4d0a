/*
 * ViewPager adapter over a fixed list of ready-made page views. instantiateItem adds the view at a
 * position to the container and returns that same view as the page key, isViewFromObject compares
 * by identity to match them, and destroyItem removes the view again. The title, width and position
 * overrides keep the PagerAdapter defaults.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 自定义 ViewPager 适配器
 */

public class CustomerPageAdapter extends PagerAdapter {

    /**
     * The adapter keeps the caller's list; its size is the page count and each page is attached
     * when ViewPager asks for it.
     */
    private List<View> pages;

    public CustomerPageAdapter(Context context, List pages) {
        super();
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    /**
     * 滑动的权重，到当前view视图时，宽度为1，左右滑动时是根据这个值的变化来的
     */
    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    /**
     * CharSequence  用于存储文本，用接口来编写带有样式的标题文字
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    /**
     * 根据view的位置来刷新view，默认为POSITION_UNCHANGED
     * POSITION_NONE表示全部刷新一遍
     * POSITION_UNCHANGED表示都不需要刷新
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * 销毁给定位置的View
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the view at this index to the container and returns that same view, which is the
        // key later passed to isViewFromObject and destroyItem.
        container.addView(pages.get(position));
        return pages.get(position);
    }
}
