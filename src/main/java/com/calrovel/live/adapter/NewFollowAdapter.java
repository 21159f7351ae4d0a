/*
 * Binds NewFollowModel rows with nickname, avatar and a choiceType image that reflects the item's
 * isChoice flag. The nickname id comes from com.luobo.video.R and the others from
 * com.calrovel.live.R.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.luobo.video.R;
import com.calrovel.live.model.NewFollowModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class NewFollowAdapter extends CommonAdapter {



    public NewFollowAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }


    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        bindFollowItem(holder,(NewFollowModel) o,position);
    }

    protected void bindFollowItem(ViewHolder holder, NewFollowModel item, int position) {

        holder.setText(R.id.nickname, item.getNickname());

        String avatar = item.getAvatar();
        GlideHelper.loadAvatar((ImageView) holder.getView(com.calrovel.live.R.id.headImg), avatar);
        // Chosen items get follow_selecter_per and others get follow_selecter. Both branches set
        // the image, so a recycled cell never keeps the previous item's state.
        if (item.isChoice()) {
            holder.setImageDrawable(com.calrovel.live.R.id.choiceType, ContextCompat.getDrawable(mContext, com.calrovel.live.R.drawable.follow_selecter_per));
        } else {
            holder.setImageDrawable(com.calrovel.live.R.id.choiceType, ContextCompat.getDrawable(mContext, com.calrovel.live.R.drawable.follow_selecter));
        }
    }
}
