/*
 * Binds red-packet claim records with nickname, formatted amount plus a coin suffix, and avatar.
 * It also shows two badges: one when the record is the largest share, one when it belongs to the
 * signed-in user.
 */
package com.calrovel.live.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrovel.live.R;
import com.calrovel.live.model.RedPacketRecordModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.helper.UserInfoManager;

public class RedPacketRecordAdapter  extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder i, Object o) {
        // Each item is cast to RedPacketRecordModel.ListBean, so the data list must hold only that
        // type.
        bindRecord(i, (RedPacketRecordModel.ListBean) o);
    }

    /**
     * Starts with no data; items are supplied later through the base adapter.
     */
    public RedPacketRecordAdapter() {
        super(R.layout.item_packet_record_list);
    }



    protected void bindRecord(BaseViewHolder holder, RedPacketRecordModel.ListBean data) {
        holder.setText(R.id.tv_nickname, data.getNickname());
        holder.setText(R.id.tv_packet_coins, Utility.formatAmount(data.getAmount()) + "金币");
        if (data.isIs_big()) {
            holder.setVisible(R.id.iv_best_luck,true);
        } else {
            holder.setVisible(R.id.iv_best_luck,false);
        }

        // Matches when the signed-in user's id string equals the record's uid. Both badges are set
        // in both cases, so recycled rows don't keep a badge from an earlier record.
        if (UserInfoManager.INSTANCE.getUserIdtoString().equals(data.getUid())) {
            holder.setVisible(R.id.iv_mine, true);
        } else {
            holder.setVisible(R.id.iv_mine, false);
        }
        GlideHelper.loadAvatar((ImageView) holder.getView(R.id.iv_cover),data.getAvatar());
    }
}
