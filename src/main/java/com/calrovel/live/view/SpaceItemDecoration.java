/*
 * RecyclerView decoration that gives every item the same four offsets set at construction.
 */
package com.calrovel.live.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same left, top, right and bottom offsets around every item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left, top, right, bottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets all four offsets, so gaps between neighbours add up. For example, left
        // and right of 8 give 16 px between items.
        outRect.set(left, top, right, bottom);
    }
}
