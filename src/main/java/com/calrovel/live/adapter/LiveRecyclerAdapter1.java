/*
 * Binds LiveModel items into grid cells through the CommonAdapter convert hook, which casts each
 * item and passes it to bindLiveItem. Each cell gets a square cover sized from the screen width,
 * the cover image, an optional iv_scret_img badge, an optional family label and the host's
 * username.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrovel.live.R;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.ScreenUtils;
import com.galmeto.base.bean.live.LiveModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class LiveRecyclerAdapter1 extends CommonAdapter  {


    /**
     * Kept for the ScreenUtils width lookups in bindLiveItem.
     */
    private Context context;


    public LiveRecyclerAdapter1(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
        this.context=context;

    }


    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        bindLiveItem(holder,(LiveModel) o,position);
    }

    protected void bindLiveItem(ViewHolder holder, LiveModel item, int position) {
        ViewGroup.LayoutParams params = holder.getView(R.id.live_cover).getLayoutParams();
        // Width and height both become a third of the screen width, so on a 1080-pixel-wide screen
        // the cover is 360 by 360. The params are set back on the view so it lays out again at
        // that size.
        params.height = ScreenUtils.getScreenWidth(context) / 3;
        params.width=ScreenUtils.getScreenWidth(context) / 3;
        holder.getView(R.id.live_cover).setLayoutParams(params);
        GlideHelper.loadImage((ImageView) holder.getView(R.id.live_cover),item.getCover());
        // Only the exact string "1" shows the badge. Null or any other value hides it with GONE.
        if (item.getRoom_password()!=null&&item.getRoom_password().equals("1")){
            holder.getView(R.id.iv_scret_img).setVisibility(View.VISIBLE);
        }else {
            holder.getView(R.id.iv_scret_img).setVisibility(View.GONE);
        }
        String family = item.getFamily();
        // The label is hidden for null, for empty and for the fixed placeholder string compared
        // here.
        if (family!=null && !family.equals("") && !family.equals("暂无公会")){
            holder.setVisible(R.id.textView3,true);
            holder.setText(R.id.textView3,family);
        }else{
            holder.setVisible(R.id.textView3,false);
        }
        // This id comes from com.luobo.video.R, unlike the other ids. getHost must be non-null or
        // this line throws.
        holder.setText(com.luobo.video.R.id.nickname, item.getHost().getUsername());
    }



}
