/*
 * Sets the spacing around each item of a RecyclerView grid from its layout position alone, with
 * the side gaps alternating by parity and a 12dp top gap on positions 2 and 3 instead of 7dp.
 */
package com.calrovel.live.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calrovel.live.utils.TCUtils;

public class GridTwoItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 获取item 的位置
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // A negative layout position leaves outRect exactly as RecyclerView passed it in.
        if (pos < 0) {
            return;
        }

        int smaller = TCUtils.dpToPx(view.getContext(),3);
        int larger = TCUtils.dpToPx(view.getContext(),12);
        int top = TCUtils.dpToPx(view.getContext(),7);
        int topLine = TCUtils.dpToPx(view.getContext(),12);
        int bottom = 0;
        int left = larger;
        int right = smaller;
        // Position 1 keeps its 12dp left gap and gets a 12dp right gap. Other odd positions get
        // 3dp left and 12dp right, and even ones keep 12dp left and 3dp right. Example: position 5
        // gives left 3dp, right 12dp, top 7dp.
        if (pos == 1){
            right = larger;
        }else {
            if (pos % 2 == 1) {
                left = smaller;
                right = larger;
            }
        }


        if (pos == 2 || pos == 3){
            outRect.set(left,topLine,right,bottom);
        }else {
            outRect.set(left,top,right,bottom);
        }
    }

}
