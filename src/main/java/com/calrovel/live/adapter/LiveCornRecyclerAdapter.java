/*
 * Binds live room rows. Each row shows a lock icon for password-protected rooms, plus the host's
 * avatar and username.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calrovel.live.R;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.galmeto.base.bean.live.LiveModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class LiveCornRecyclerAdapter extends CommonAdapter {
    private List<LiveModel> liveList;
    private Context context;

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        bindItem(holder, (LiveModel) item, position);
    }

    public LiveCornRecyclerAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
        this.context = context;
        liveList = datas;
    }

    // 在这里实现布局中控件与数据加载
    protected void bindItem(ViewHolder holder, LiveModel item, int position) {
        /*加密*/
        if(item.getRoom_password() != null && item.getRoom_password().equals("1")){
            // Only the exact string "1" shows the lock. Null or any other value hides it, which
            // also clears the icon on recycled rows.
            holder.getView(R.id.iv_scret_img).setVisibility(View.VISIBLE);
        }else {
            holder.getView(R.id.iv_scret_img).setVisibility(View.GONE);
        }
        // getHost() is dereferenced without a check, so every LiveModel in this list needs a host.
        String headImage = item.getHost().getAvatar();
        GlideHelper.loadImage((ImageView) holder.getView(R.id.headImg), headImage);
        holder.setText(com.luobo.video.R.id.nickname, item.getHost().getUsername());
    }

}
