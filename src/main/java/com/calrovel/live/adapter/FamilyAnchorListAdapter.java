/*
 * Binds a family anchor list row: avatar through GlideHelper, nickname, and a wealth label
 * formatted by Utility.formatNumber. The row at adapter position 1 gets the host icon and every
 * other row gets the member icon.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.calrovel.live.R;
import com.calrovel.live.model.RankingListModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FamilyAnchorListAdapter extends CommonAdapter {
    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        bindAnchor(holder, (RankingListModel) item, position);
    }

    public FamilyAnchorListAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    protected void bindAnchor(ViewHolder holder, RankingListModel model, int position) {
        String path = model.getAvatar();
        GlideHelper.loadAvatar((ImageView) holder.getView(R.id.iv_family_anchor_img), path);
        holder.setText(R.id.tv_family_anchor_name, model.getNickname());
        // The wealth value goes through Utility.formatNumber and gets a fixed label prefix.
        holder.setText(R.id.tv_family_anchor_coin, "财富值:" + Utility.formatNumber(model.getNumval()));
        // Only position 1 is treated as the host row; position 0 and all later positions get the
        // member icon.
        if (position == 1) {
            holder.setBackgroundRes(R.id.iv_family_list_icon, R.drawable.family_host);
        } else {
            holder.setBackgroundRes(R.id.iv_family_list_icon, R.drawable.family_member);
        }
    }
}
