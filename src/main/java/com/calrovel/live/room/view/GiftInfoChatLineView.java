/*
 * Shows a scrolling vertical list of gift summaries. The view owns the list and the adapter reads
 * the same instance. addGiftInfoMsg appends an entry, refreshes the adapter and scrolls the newest
 * entry into view, and cleanList empties the list.
 */
package com.calrovel.live.room.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrovel.live.R;
import com.calrovel.live.adapter.GiftInfoMsgOtherAdapter;
import com.calrovel.live.model.GiftInfoMsgModel;
import com.galmeto.base.bean.live.LiveModel;

import java.util.ArrayList;

public class GiftInfoChatLineView extends RelativeLayout {
    protected Context context;
    protected ChatLineRecyclerView giftInfoChatLine;
    protected LinearLayoutManager llChatLineManager;
    protected GiftInfoMsgOtherAdapter msgAdapter;
    /**
     * Handed to the adapter by reference, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<GiftInfoMsgModel> giftInfoMsgs = new ArrayList<>();

    public GiftInfoChatLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View chatLineView = View.inflate(getContext(), R.layout.live_room_giftinfo_chatline, null);
        addView(chatLineView);
        giftInfoChatLine = (ChatLineRecyclerView)chatLineView.findViewById(R.id.giftInfoChatLine);
        llChatLineManager = new LinearLayoutManager(getContext());
        llChatLineManager.setOrientation(LinearLayoutManager.VERTICAL);
        giftInfoChatLine.setLayoutManager(llChatLineManager);
        msgAdapter = new GiftInfoMsgOtherAdapter(context, R.layout.gift_info_msg,giftInfoMsgs);
        giftInfoChatLine.setAdapter(msgAdapter);
        msgAdapter.notifyDataSetChanged();
    }

    public void setLiveModel(LiveModel liveModel) {
        // Set without a refresh, so it only affects rows bound from now on.
        msgAdapter.liveModel = liveModel;
    }

    public void cleanList() {
        if (giftInfoMsgs != null) {
            giftInfoMsgs.clear();
            if (msgAdapter != null) {
                msgAdapter.notifyDataSetChanged();
            }
        }

    }

    public void addGiftInfoMsg(GiftInfoMsgModel msg) {
        giftInfoMsgs.add(msg);
        if (msgAdapter != null) {
            msgAdapter.notifyDataSetChanged();
            // Targets the last index: with 5 items, position 4.
            moveToPosition(msgAdapter.getItemCount() - 1);
        }
    }

    /**
     * A target before the first visible row, or after the last, is brought into view with
     * scrollToPosition. A visible target is scrolled to the top by its child's top offset,
     * counting children from the first visible row. For example, with rows 2 to 6 visible and
     * target 4, child 2 is used.
     */
    private void moveToPosition(final int position) {
        int firstItem = llChatLineManager.findFirstVisibleItemPosition();
        int lastItem = llChatLineManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            giftInfoChatLine.scrollToPosition(position);
        } else if (position <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = giftInfoChatLine.getChildAt(position - firstItem).getTop();
            giftInfoChatLine.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            giftInfoChatLine.scrollToPosition(position);
        }
    }
}
