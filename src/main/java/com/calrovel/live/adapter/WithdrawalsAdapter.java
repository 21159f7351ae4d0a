/*
 * Lists past withdrawals by binding three text fields of each record into a row of the given
 * layout.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.WithdrawalsModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Past withdrawals: amount, time and state.
 */
public class WithdrawalsAdapter extends CommonAdapter<WithdrawalsModel> {

    public WithdrawalsAdapter(Context context, int layoutId, List<WithdrawalsModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, WithdrawalsModel model, int position) {
        // The model's strings are set as given, with no formatting, so they appear unchanged.
        holder.setText(R.id.tv_amount, model.getAmount());
        holder.setText(R.id.tv_time, model.getTime());
        holder.setText(R.id.tv_status, model.getStatus());
    }
}
