/*
 * Lists followed users or fans, filling each row with the nickname, the avatar loaded from its URL
 * through the Glide helper, and the sign text.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.luobo.video.R;
import com.calrovel.live.model.CpncernModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FollowOrFansRecyclerAdapter extends CommonAdapter<CpncernModel> {

    public FollowOrFansRecyclerAdapter(Context context, int layoutId, List<CpncernModel> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
    }

    @Override
    protected void convert(final ViewHolder viewHolder, final CpncernModel model, final int position) {

        bindItem(viewHolder, model, position);
    }

    protected void bindItem(ViewHolder holder, final CpncernModel model, int position) {
        // The nickname id comes from the R class imported from another package, while the head
        // image and content ids are qualified with this app's R. Both classes must therefore
        // define the ids used with them.
        holder.setText(R.id.nickname, model.getNickname());
        String headerUrl = model.getAvatar();
        GlideHelper.loadAvatar((ImageView) holder.getView(com.calrovel.live.R.id.headImg), headerUrl);
        holder.setText(com.calrovel.live.R.id.content, model.getSign());

    }


}
