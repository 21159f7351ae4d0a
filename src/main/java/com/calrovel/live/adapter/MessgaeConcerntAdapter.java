/*
 * Casts each item to CpncernModel in convert and passes it to bindConcernItem, whose body sets
 * nothing, so each cell shows its inflated layout as is.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.model.CpncernModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MessgaeConcerntAdapter extends CommonAdapter {



    public MessgaeConcerntAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }


    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        bindConcernItem(holder,(CpncernModel) o,position);
    }

    protected void bindConcernItem(ViewHolder holder, CpncernModel item, int position) {
    }
}
