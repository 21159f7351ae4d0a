/*
 * Fills each gift deduct row with the uid, the shell value and the gain value, using the same
 * three text view ids as the family anchor rows. convert hands every item to the protected
 * bindItem.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.GiftDeductModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class GiftDeductAdapter extends CommonAdapter<GiftDeductModel> {

    public GiftDeductAdapter(Context context, int layoutId, List<GiftDeductModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, GiftDeductModel giftDeductModel, int position) {

        bindItem(viewHolder, giftDeductModel, position);
    }

    protected void bindItem(ViewHolder holder, final GiftDeductModel model, int position) {


        holder.setText(R.id.tv_gift_item_id, model.getUid());
        holder.setText(R.id.tv_gift_anchor_item, model.getShell());
        holder.setText(R.id.tv_gift_deduct_item_id, model.getGain());


    }


}
