/*
 * Base for a looping ViewPager: subclasses supply the real page count and build pages, while the
 * adapter reports a count ten times larger and maps each position back onto a real page. In
 * finishUpdate it jumps from either end back toward the middle without animation. Pages must be
 * the View objects themselves, since destroyItem casts them to View and isViewFromObject compares
 * by identity.
 */
package com.calrovel.live.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calrovel.live.view.CarouselViewPager;

public abstract class CarouselPagerAdapter <V extends CarouselViewPager> extends PagerAdapter{

    private static final int PAGE_MULTIPLIER = 10;

    private V viewPager;

    public CarouselPagerAdapter(V viewPager){
        this.viewPager=viewPager;
    }

    /**
     * The original pager count
     */
    public abstract int getRealCount();

    @Override
    public final int getCount(){
        long count=this.getRealCount();

        // With 0 or 1 real pages the count is left as is, so a single page does not loop; with 3
        // pages it becomes 30.
        if(count>1L){

            count=this.getRealCount()*PAGE_MULTIPLIER;            //provide a big number but not too big

            //just in case
            if(count>Integer.MAX_VALUE)
                count=Integer.MAX_VALUE;
        }

        return (int)count;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object){
        return view==object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position){
        // Position 17 with 3 real pages builds real page 2.
        return this.instantiatePage(container, position % this.getRealCount());
    }

    public abstract Object instantiatePage(ViewGroup container, int position);

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object){
        container.removeView((View)object);
    }

    @Override
    public final void finishUpdate(ViewGroup container){
        if(this.getCount()<=1)
            return;
        int curr=this.viewPager.getCurrentItem();

        // With 3 real pages and 30 positions, position 0 jumps to 3 and position 29 jumps to 2;
        // each pair shows the same real page (0 and 2), so the jump is not visible.
        if(curr==0)
            this.viewPager.setCurrentItem(this.getRealCount(),false);
        else if(curr==this.getCount()-1)
            this.viewPager.setCurrentItem(this.getRealCount()-1,false);

    }


}
