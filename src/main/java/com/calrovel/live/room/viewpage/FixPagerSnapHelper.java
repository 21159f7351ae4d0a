/*
 * Extends PagerSnapHelper so each page snaps its centre to the container centre, except when the
 * first item already sits at the start edge or the last item at the end edge. In that case the
 * scroll is stopped and no snap offset is returned, so the list can rest flush against either end.
 * attachToRecyclerView keeps the RecyclerView, which distanceToCenter reads for adapter positions
 * and the item count. Orientation helpers are built lazily and cached.
 */
package com.calrovel.live.room.viewpage;

import android.support.annotation.NonNull;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FixPagerSnapHelper extends PagerSnapHelper {
    /**
     * Built from the first layout manager passed in and reused afterwards, even if another manager
     * is given later.
     */
    private OrientationHelper mVerticalHelper;
    private OrientationHelper mHorizontalHelper;

    private RecyclerView mRecyclerView;
    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        mRecyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // An axis the layout manager cannot scroll gets 0, so the snap only moves along the
        // scrolling axis.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    /**
     * Calculates the distance from the center of the target child to the center of the container, in the given orientation.
     */
    private int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager,
                                 @NonNull View targetView, OrientationHelper helper){

        // The first-item test compares the raw decorated start with 0, not with the start after
        // padding. The last-item test reads the adapter's item count, so an adapter must be set.
        if ((helper.getDecoratedStart(targetView) == 0 && mRecyclerView.getChildAdapterPosition(targetView) == 0)
                || (helper.getDecoratedEnd(targetView) == helper.getEndAfterPadding()
                && mRecyclerView.getChildAdapterPosition(targetView) == mRecyclerView.getAdapter().getItemCount() - 1)) {
            //第一个或最后一个已贴边时停止滚动，不再吸附
            mRecyclerView.stopScroll();
            return 0;
        }
        // Example: decorated start 100 and measurement 400 give a child centre of 300; with
        // start-after-padding 0 and total space 1000 the container centre is 500, so -200 is
        // returned and the list scrolls 200 pixels back.
        final int childCenter = helper.getDecoratedStart(targetView)
                + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() +
                    helper.getTotalSpace() / 2;
        } else {
            // Without clip-to-padding the centre is half of the full end, so padding is ignored.
            containerCenter = helper.getEnd() / 2;
        }
        return childCenter - containerCenter;
    }

    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }
}
