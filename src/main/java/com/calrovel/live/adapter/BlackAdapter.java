/*
 * Fills RecyclerView rows for the blacklist. Each row shows the user's nickname, a level bitmap, a
 * sex icon and a Glide-loaded avatar, and its button reports the row's uid to the AdapterCallBack.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.luobo.video.R;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.model.BlackListModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.UserMemberLevel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class BlackAdapter extends CommonAdapter{
    private AdapterCallBack callBack;
    private UserMemberLevel memberLevel;

    public BlackAdapter(Context mContext, int layoutid, List<BlackListModel.ListBean> list, AdapterCallBack callBack) {
        super(mContext, layoutid, list);
        // Sets the context field inherited from the base adapter, which the sex icon lookup below
        // reads.
        this.mContext = mContext;
        this.callBack = callBack;
        memberLevel= new UserMemberLevel(mContext);
    }

    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        BlackListModel.ListBean item = (BlackListModel.ListBean) o;
        bindItem(holder, item, position);
    }

    protected void bindItem(ViewHolder holder, final BlackListModel.ListBean item, int position) {
        holder.setText(R.id.nickname, item.getNickname());
        holder.setImageBitmap(com.calrovel.live.R.id.iconLv, memberLevel.loadLevelBitmapFromString(item.getLevel()));
        // Only the value "2" picks the female icon; any other value picks the male one, and a null
        // sex throws here.
        if (item.getSex().equals("2")) {
            holder.setImageDrawable(com.calrovel.live.R.id.iconSex, ContextCompat.getDrawable(this.mContext, com.calrovel.live.R.drawable.female));
        } else {
            holder.setImageDrawable(com.calrovel.live.R.id.iconSex, ContextCompat.getDrawable(this.mContext, com.calrovel.live.R.drawable.male));
        }


        String icon = item.getAvatar();
        GlideHelper.loadImage((ImageView) holder.getView(com.calrovel.live.R.id.headImg), icon);
        // The listener is set again on every bind and captures this row's item, so a recycled
        // holder always reports the uid of the row it currently shows.
        holder.setOnClickListener(com.calrovel.live.R.id.btn, new View.OnClickListener() {
            public void onClick(View view) {
                // A null callback is allowed; clicks are then ignored.
                if (BlackAdapter.this.callBack != null) {
                    BlackAdapter.this.callBack.onClickImage(item.getUid());
                }
            }
        });
    }
}
