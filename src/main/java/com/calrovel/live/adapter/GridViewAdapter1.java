/*
 * Binds member rows in a recycler list. Each MamberModel shows its avatar and a VIP level badge
 * drawn by UserMemberLevel, and shows an identity icon only when the member is a manager.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.calrovel.live.R;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.UserMemberLevel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class GridViewAdapter1  extends CommonAdapter {
    private UserMemberLevel memberLevel;

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        // Each raw item is cast to MamberModel, so a list holding any other type throws
        // ClassCastException here.
        bindItem(holder, (MamberModel) item, position);
    }

    public GridViewAdapter1(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);


        memberLevel = new UserMemberLevel(context);
    }

    // 在这里实现布局中控件与数据加载
    protected void bindItem(ViewHolder holder, MamberModel item, int position) {
        GlideHelper.loadImage(holder.getView(R.id.headImg),item.getAvatar() );
        // The badge view is hidden before showMemberLevel handles it, so each row starts without
        // the previous member's badge state.
        holder.setVisible(R.id.headImage1 , false);
        memberLevel.showMemberLevel((ImageView) holder.getView(R.id.headImage1), item.getVip_level());
        if (item.isIsmanager()){
            holder.setVisible(R.id.ivIdentity ,true);
        }else {
            holder.setVisible(R.id.ivIdentity , false);
        }

    }


}
