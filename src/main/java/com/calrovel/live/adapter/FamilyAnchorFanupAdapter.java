/*
 * Binds a family anchor fan-growth row by writing the user id, nickname and new-fans count into
 * three text views.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.FamilyAnchorFanupModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FamilyAnchorFanupAdapter extends CommonAdapter {

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        bindFanup(holder, (FamilyAnchorFanupModel) item, position);
    }

    public FamilyAnchorFanupAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    /**
     * Each value is shown exactly as the model returns it.
     */
    protected void bindFanup(ViewHolder holder, FamilyAnchorFanupModel model, int position) {
        holder.setText(R.id.tv_gift_item_id, model.getUid());
        holder.setText(R.id.tv_gift_anchor_item, model.getNickname());
        holder.setText(R.id.tv_gift_deduct_item_id, model.getNewfans());
    }
}
