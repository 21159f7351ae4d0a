/*
 * Shows bound anchors in a RecyclerView: convert casts each item to BoundAnchorModel, and bindItem
 * writes its uid, nickname and percentage into three text views.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.BoundAnchorModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 已绑定主播列表
 */
public class BoundAnchorAdapter extends CommonAdapter {
    public BoundAnchorAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        // Items must be BoundAnchorModel instances; anything else fails this cast.
        BoundAnchorModel item = (BoundAnchorModel) o;
        bindItem(holder, item, position);
    }

    protected void bindItem(ViewHolder holder, final BoundAnchorModel item, int position) {
        holder.setText(R.id.tv_gift_item_id, item.getUid());
        holder.setText(R.id.tv_gift_anchor_item, item.getNickname());
        holder.setText(R.id.tv_gift_deduct_item_id, item.getPercentage());
    }
}
