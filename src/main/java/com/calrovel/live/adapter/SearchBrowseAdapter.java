/*
 * Binds each browsed entry's host avatar and name, and forwards row taps to an optional listener.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.SearchBroweModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Recently browsed anchors (avatar and name); tapping one reports it to the listener.
 */
public class SearchBrowseAdapter extends CommonAdapter<SearchBroweModel> {
    private BrowseClickListener listener;

    public SearchBrowseAdapter(Context context, int layoutId, List<SearchBroweModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, final SearchBroweModel model, int position) {
        // Entries without live data or a host are not bound and lose any click listener left from
        // a recycled row, so tapping them reports nothing.
        if (model.getLivedata() == null || model.getLivedata().getHost() == null) {
            holder.itemView.setOnClickListener(null);
            return;
        }
        GlideHelper.loadAvatar(holder.getView(R.id.headImg), model.getLivedata().getHost().getAvatar());
        holder.setText(R.id.nickname, model.getLivedata().getHost().getUsername());
        // The listener is read at tap time, so setListener can be called after binding, and a null
        // listener makes taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBrowseClick(model);
            }
        });
    }

    public void setListener(BrowseClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        // Empties the data list and redraws, leaving no rows.
        mDatas.clear();
        notifyDataSetChanged();
    }

    public interface BrowseClickListener {
        void onBrowseClick(SearchBroweModel model);
    }
}
