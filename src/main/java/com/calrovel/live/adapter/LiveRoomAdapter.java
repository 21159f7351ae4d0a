/*
 * Binds MangerModel rows to a nickname text and an avatar image. convert casts each item and
 * passes it to bindManagerItem.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.luobo.video.R;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Every item must be a MangerModel. The nickname id comes from com.luobo.video.R, while the other
 * ids come from com.calrovel.live.R.
 */
public class LiveRoomAdapter extends CommonAdapter {



    public LiveRoomAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }


    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        bindManagerItem(holder,(MangerModel) o,position);
    }

    protected void bindManagerItem(ViewHolder holder, com.calrovel.live.model.MangerModel item, int position) {
        holder.setText(R.id.nickname, item.getNickname());
        String avatar = item.getAvatar();
        TextView view = holder.getView(com.calrovel.live.R.id.content);
        // The avatar URL, which may be whatever the model holds, goes to GlideHelper.loadAvatar to
        // fill headImg.
        GlideHelper.loadAvatar((ImageView) holder.getView(com.calrovel.live.R.id.headImg),avatar);
    }
}
