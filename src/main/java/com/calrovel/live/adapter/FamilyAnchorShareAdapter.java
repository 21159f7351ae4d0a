/*
 * Shows one family anchor share record per row: the uid, the nickname and the times value. They go
 * into the same three text view ids that the live and new-access rows use. convert defers to the
 * protected bindItem hook.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.FamilyAnchorShareModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FamilyAnchorShareAdapter extends CommonAdapter<FamilyAnchorShareModel> {

    public FamilyAnchorShareAdapter(Context context, int layoutId, List<FamilyAnchorShareModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, FamilyAnchorShareModel giftDeductModel, int position) {

        bindItem(viewHolder, giftDeductModel, position);
    }

    protected void bindItem(ViewHolder holder, final FamilyAnchorShareModel model, int position) {
        holder.setText(R.id.tv_gift_item_id, model.getUid());
        holder.setText(R.id.tv_gift_anchor_item, model.getNickname());
        holder.setText(R.id.tv_gift_deduct_item_id, model.getTimes());


    }


}
