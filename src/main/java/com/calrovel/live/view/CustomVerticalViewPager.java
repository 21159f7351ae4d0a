/*
 * ViewPager that pages vertically. A page transformer cancels the horizontal layout and stacks
 * pages top to bottom, and touch events have x and y swapped before ViewPager sees them.
 * dispatchTouchEvent, which runs before intercept and touch handling, measures each gesture's
 * vertical travel on raw coordinates and reports long swipes to the slide listener.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that pages vertically (touch axes swapped, pages laid out top to bottom). Swiping can
 * be switched off; every vertical swipe is reported to the slide listener, with true when the
 * pager could move and false when it was locked.
 */
public class CustomVerticalViewPager extends ViewPager {
    private boolean scrollable = true;
    private SlideListener slideListener;
    private float downY;

    public CustomVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Over-scroll glow is turned off because it would show on the horizontal edges, which do
        // not match the vertical swipe.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void scrollToPage(int page, boolean smoothScroll) {
        setCurrentItem(page, smoothScroll);
    }

    /** Lays the pages out vertically, then applies the caller's transformer. */
    public void setVerticalTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        setPageTransformer(reverseDrawingOrder, (page, position) -> {
            // ViewPager places each page position widths to the side. Shifting back by width times
            // position cancels that, and the next line moves it down by height times position. For
            // example, page 1 sits one full height below page 0.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
            if (transformer != null) {
                transformer.transformPage(page, position);
            }
        });
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // The event is rescaled so each axis fits the other's size. For example, on 1080x1920 a
        // touch at y=960 becomes x=540. The event is changed in place, and applying the swap twice
        // restores it.
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The start is recorded on raw, unswapped coordinates, since dispatch runs before any
            // swapping.
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && slideListener != null
                && Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledPagingTouchSlop()) {
            slideListener.onSlide(scrollable);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            // When locked, the pager never steals the gesture, so children keep receiving it.
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The swap is undone so that, if the event is not intercepted, children receive their real
        // coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A locked pager consumes nothing, and the event is not fed to ViewPager.
        return scrollable && super.onTouchEvent(swapXY(ev));
    }

    public interface SlideListener {
        void onSlide(boolean isDeaccelerate);
    }
}
