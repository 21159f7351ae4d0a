/*
 * Fills RecyclerView rows with anchor star level configurations: the CommonAdapter base calls
 * convert for each row, which casts the raw item to AnchorStarConfigBean and passes it to
 * bindStarLevel to set four text views.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.model.AnchorStarLevelModel;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 主播星级
 */
public class AnchorStarLevelAdapter extends CommonAdapter {
    public AnchorStarLevelAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        // The raw List given to the constructor must hold only AnchorStarConfigBean objects; any
        // other item fails this cast.
        AnchorStarLevelModel.AnchorStarConfigBean bean = (AnchorStarLevelModel.AnchorStarConfigBean) o;
        bindStarLevel(holder,bean,position);
    }

    /**
     * 主播星级
     */
    protected void bindStarLevel(ViewHolder holder,
                                 AnchorStarLevelModel.AnchorStarConfigBean configBean,
                                 int position){
        TextView tvLevel = (TextView) holder.getView(R.id.tv_anchor_level);
        TextView tvDay = (TextView) holder.getView(R.id.tv_anchor_day);
        TextView tvRechage = (TextView) holder.getView(R.id.tv_anchor_rechage);
        TextView tvVip = (TextView) holder.getView(R.id.tv_anchor_vip);

        tvLevel.setText(configBean.getStarName());
        // The day count and VIP count are shown as plain numbers with 天 and 个 appended, while the
        // points total goes through Utility.formatCoins before display.
        tvDay.setText(configBean.getDays() + "天");
        String prices = Utility.formatCoins(configBean.getAll_points());
        tvRechage.setText(prices);
        tvVip.setText(configBean.getVip_num() + "个");
    }
}
