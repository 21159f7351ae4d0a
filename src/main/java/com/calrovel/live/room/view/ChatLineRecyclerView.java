/*
 * RecyclerView for chat lines that decides, move by move, whether its parent may take over a
 * vertical drag. On press it stops the parent from intercepting and records the finger's Y. Each
 * move compares the new Y with the previous one and with the list's scroll limits. The parent may
 * intercept only when the list is at an end and the drag pushes past it, and lifting or cancelling
 * always hands control back to the parent.
 */
package com.calrovel.live.room.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChatLineRecyclerView extends RecyclerView {
    /**
     * Y of the previous touch event; it is set on press and after each move, so every move is
     * compared with the one before it.
     */
    private float mLastY = 0;
    private boolean canIntercept = false;  // 是否拦截
    private int firstVisibleItemPosition;   // 第一个可见item的position
    private int lastVisibleItemPosition;    // 最后一个可见item的position

    public ChatLineRecyclerView(Context context) {
        this(context,null);
    }

    public ChatLineRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ChatLineRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY(); // 按下时的坐标
                // 申请父元素不要拦截touch事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                final float y = ev.getY();
                isIntercept(y); // 判断是否拦截事件
                if (canIntercept) {
                    // 允许父控件拦截
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // 不允许父控件拦截
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // 允许父控件拦截
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                // 可以拦截后续的事件了
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否允许父容器拦截事件
     * canIntercept为true表示允许父容器拦截该事件
     * canIntercept为false表示不允许父容器拦截该事件
     */
    private void isIntercept(float curY) {
        canIntercept = false;
        // This assumes a LinearLayoutManager; any other layout manager makes the cast fail.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // With no child views canIntercept stays false, so the list keeps the gesture.
        if(visibleItemCount > 0){
            // Example: 20 items with item 19 visible, no further downward scroll, and Y falling
            // from 300 to 280 (finger moving up) lets the parent intercept; the same state with Y
            // rising keeps the gesture unless the top is also reached.
            if(lastVisibleItemPosition == totalItemCount -1){  // 最后一个item已经显示出来了。
                if (!canScrollVertically(1) && curY < mLastY) { // 到底了,允许父容器拦截事件
                    canIntercept = true;
                } else if (!canScrollVertically(-1) && curY > mLastY) { // 到顶部了,允许父容器拦截事件
                    canIntercept = true;
                } else {
                    canIntercept = false;
                }
            }else if(firstVisibleItemPosition == 0){ // 第一个item显示在屏幕顶部了
                if (!canScrollVertically(-1) && curY > mLastY) { // 到顶部了
                    canIntercept = true;
                } else {
                    canIntercept = false;
                }
            }

        }

    }
}
