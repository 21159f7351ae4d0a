/*
 * Shows each past keyword as a row and forwards taps on its text to an optional listener.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Past search keywords; tapping one reports it to the listener.
 */
public class SearchHistoryAdapter extends CommonAdapter<String> {
    private historyClickListener listener;

    public SearchHistoryAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, final String keyword, int position) {
        holder.setText(R.id.tv_history, keyword);
        // Only the tv_history view is clickable, not the whole row; the listener is read at tap
        // time, so a null listener means taps do nothing.
        holder.setOnClickListener(R.id.tv_history, v -> {
            if (listener != null) {
                listener.onHistoryClick(keyword);
            }
        });
    }

    public void setListener(historyClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        // Empties the keyword list and redraws, leaving no rows.
        mDatas.clear();
        notifyDataSetChanged();
    }

    public interface historyClickListener {
        void onHistoryClick(String data);
    }
}
