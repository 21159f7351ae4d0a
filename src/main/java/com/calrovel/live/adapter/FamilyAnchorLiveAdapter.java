/*
 * Binds each family anchor live record into a row with the anchor's uid, nickname and live
 * duration in whole minutes. The list library's convert hook passes every item to bindItem, which
 * fills three text views.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.FamilyAnchorLiveModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FamilyAnchorLiveAdapter extends CommonAdapter<FamilyAnchorLiveModel> {

    public FamilyAnchorLiveAdapter(Context context, int layoutId, List<FamilyAnchorLiveModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, FamilyAnchorLiveModel giftDeductModel, int position) {

        bindItem(viewHolder, giftDeductModel, position);
    }

    protected void bindItem(ViewHolder holder, final FamilyAnchorLiveModel model, int position) {


        // The time span must be a numeric string of seconds, because a null or non-numeric value
        // makes parseLong throw. Integer division truncates, so 125 seconds shows as 2.
        String timespan = model.getTimeSpan();
        // 秒转换为分钟
        long m = Long.parseLong(timespan) / 60L;
        String info = String.valueOf(m);


        holder.setText(R.id.tv_gift_item_id, model.getUid());
        holder.setText(R.id.tv_gift_anchor_item, model.getNickname());
        holder.setText(R.id.tv_gift_deduct_item_id, info);


    }


}
