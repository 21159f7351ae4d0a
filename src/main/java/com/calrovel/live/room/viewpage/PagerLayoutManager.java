/*
 * Pages a RecyclerView of rooms with FixPagerSnapHelper and keeps one shared room container inside
 * the current page. The first layout that has children settles on its first child. After that,
 * each scroll that goes idle on a different snapped page first calls onDestroyPage for the old
 * page and then settles on the new one. settle moves the container into the page and calls
 * onReloadPage. setViewGroup must run first, because settle returns early while the listener is
 * null.
 */
package com.calrovel.live.room.viewpage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Pages through the rooms one screen at a time and moves the single room container into the page that
 * settles. The first page is reported as position -1000 (the room the screen was opened with); later pages
 * by their index in the adapter's data.
 */
public class PagerLayoutManager extends LinearLayoutManager {
    private final FixPagerSnapHelper snapHelper = new FixPagerSnapHelper();
    private RecyclerView recyclerView;
    private RelativeLayout container;
    private IreloadInterface listener;
    /**
     * Stays -1 until the first settle, which also keeps onLayoutChildren settling only once.
     * Comparing the snapped page with it skips repeated idle events on the same page.
     */
    private int currentAdapterPosition = -1;
    private int currentPosition;

    public PagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setViewGroup(RelativeLayout container, IreloadInterface listener) {
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if (currentAdapterPosition == -1 && getChildCount() > 0) {
            settle(getChildAt(0), -1000, false);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        View view = snapHelper.findSnapView(this);
        if (state != RecyclerView.SCROLL_STATE_IDLE || view == null || getPosition(view) == currentAdapterPosition) {
            return;
        }
        // isBottom is true when the new page has a later adapter position.
        boolean isBottom = getPosition(view) > currentAdapterPosition;
        listener.onDestroyPage(isBottom, currentPosition, (View) container.getParent());
        int size = ((BaseQuickAdapter<?, ?>) recyclerView.getAdapter()).getData().size();
        // Wraps the adapter position by the data size; for example, page 7 of a 5-room list is
        // reported as 2.
        settle(view, getPosition(view) % size, isBottom);
    }

    private void settle(View page, int position, boolean isBottom) {
        if (listener == null) return;
        currentAdapterPosition = getPosition(page);
        currentPosition = position;
        // The container is detached from its old page first, because a view can have only one
        // parent and addView throws IllegalStateException otherwise.
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        ((ViewGroup) page).addView(container);
        listener.onReloadPage(position, isBottom, page);
    }

    public interface IreloadInterface {
        void onReloadPage(int position, boolean isBottom, View holder);

        void onDestroyPage(boolean isBottom, int position, View holder);
    }
}
