package com.calrovel.live.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Banner pager that moves to the next page every timeOut seconds once it has data and auto-play
 * has started. The CarouselPagerAdapter wraps the positions around.
 */
public class CarouselViewPager extends ViewPager {
    private int timeOut = 3;
    private boolean hasData;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (hasData && getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, timeOut * 1000L);
        }
    };

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeOut(int seconds) {
        timeOut = seconds;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void startAutoPlay() {
        removeCallbacks(nextPage);
        postDelayed(nextPage, timeOut * 1000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
