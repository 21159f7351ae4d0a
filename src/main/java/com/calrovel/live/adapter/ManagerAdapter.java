/*
 * Binds MangerModel rows showing the nickname, a coloured " ID " prefix with the uid, the join
 * time and the avatar. Taps on btnFollow are forwarded to an AdapterCallBack with the row's uid.
 * The colours are read from resources and put into HTML font tags, and each HTML piece is
 * concatenated with plain text.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luobo.video.R;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ManagerAdapter extends CommonAdapter {

    /**
     * May be null, and taps on btnFollow then do nothing.
     */
    private AdapterCallBack callBack;

    public ManagerAdapter(Context mContext, int layoutId, List<MangerModel> datas, AdapterCallBack callBack) {
        super(mContext, layoutId, datas);
        // mContext is the inherited CommonAdapter field, used for the colour and string lookups
        // during binding.
        this.mContext = mContext;
        this.callBack=callBack;
    }


    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        bindManagerItem(holder,(MangerModel) o,position);
    }

    /**
     * item is final so the click listener can read its uid when the tap happens.
     */
    protected void bindManagerItem(ViewHolder holder, final MangerModel item, int position) {
        holder.setText(R.id.nickname, item.getNickname());
        ((TextView) holder.getView(com.calrovel.live.R.id.userId)).setText(TextUtils.concat(Html.fromHtml("<font color='"+ContextCompat.getColor(mContext,com.calrovel.live.R.color.font_b)+"'> ID </font>"),String.valueOf(item.getUid())));
        // join_time must be a numeric string. Null or non-numeric values make parseLong throw.
        String timeFormat = Utility.formatDate(Long.parseLong(item.getJoin_time()));
        ((TextView) holder.getView(com.calrovel.live.R.id.content)).setText(TextUtils.concat(Html.fromHtml(String.format(mContext.getString(com.calrovel.live.R.string.add_time),ContextCompat.getColor(mContext,com.calrovel.live.R.color.color_929292))),timeFormat));
        String avatar = item.getAvatar();
        GlideHelper.loadAvatar((ImageView) holder.getView(com.calrovel.live.R.id.headImg),avatar);
        holder.setOnClickListener(com.calrovel.live.R.id.btnFollow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack!=null){
                    callBack.onClickImage(item.getUid());
                }
            }
        });

    }

}
