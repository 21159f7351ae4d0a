/*
 * Sets the spacing around each item of a RecyclerView grid from its layout position alone: every
 * item gets a 6dp right gap, only every third item gets a left gap, and positions 0 to 3 get a
 * smaller top gap.
 */
package com.calrovel.live.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calrovel.live.utils.TCUtils;

public class GridThreeItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 获取item 的位置
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // A negative layout position leaves outRect exactly as RecyclerView passed it in.
        if (pos < 0) {
            return;
        }

        int top = 0;
        int mleft = 0;
        int right = 0;
        int bottom = 0;

        top = TCUtils.dpToPx(view.getContext(),8);
        int topLine = TCUtils.dpToPx(view.getContext(),10);
        mleft = TCUtils.dpToPx(view.getContext(),12);
        right = TCUtils.dpToPx(view.getContext(),6);
        // only the item at pos % 3 == 1 gets a left offset
        if (pos % 3 != 1){
            mleft = 0;
        }
        // Example: position 4 gives 4 % 3 = 1, so left 12dp, top 10dp, right 6dp; position 3 gives
        // left 0 and top 8dp.
        if (pos <= 3){
            outRect.set(mleft,top,right,bottom);
        }else {
            outRect.set(mleft,topLine,right,bottom);
        }
    }

}
