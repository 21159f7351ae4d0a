/*
 * Fills each row of a family anchor new-access list with the model's uid, its nickname and the
 * value from getWeixin_num, in that order, across three text views. convert passes every item
 * straight to bindItem, which is protected so a subclass can change the row.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.FamilyAnchorNewaccessModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FamilyAnchorNewaccessAdapter extends CommonAdapter<FamilyAnchorNewaccessModel> {

    public FamilyAnchorNewaccessAdapter(Context context, int layoutId, List<FamilyAnchorNewaccessModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, FamilyAnchorNewaccessModel giftDeductModel, int position) {

        bindItem(viewHolder, giftDeductModel, position);
    }

    protected void bindItem(ViewHolder holder, final FamilyAnchorNewaccessModel model, int position) {

        holder.setText(R.id.tv_gift_item_id, model.getUid());
        holder.setText(R.id.tv_gift_anchor_item, model.getNickname());
        holder.setText(R.id.tv_gift_deduct_item_id, model.getWeixin_num());


    }


}
