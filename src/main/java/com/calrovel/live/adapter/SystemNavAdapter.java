/*
 * Lists system message entries, binding only each entry's title into a row of the given layout.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.SystemNavModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * System message entries, one title per row.
 */
public class SystemNavAdapter extends CommonAdapter<SystemNavModel> {

    public SystemNavAdapter(Context context, int layoutId, List<SystemNavModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, SystemNavModel model, int position) {
        // Nothing else of the model is shown, and rows get no click handling here.
        holder.setText(R.id.title, model.getTitle());
    }
}
