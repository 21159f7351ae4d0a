/*
 * Binds each online member to a recycler row: loads the avatar, hands the badge view and vip_level
 * to UserMemberLevel, and shows the identity icon only when the member is a manager.
 */
package com.calrovel.live.room.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.calrovel.live.R;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.UserMemberLevel;
import com.galmeto.base.bean.MemberModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MemberOnlineAdapter extends CommonAdapter<MemberModel> {

    private UserMemberLevel userMemberLevel;
    public MemberOnlineAdapter(Context context, int layoutId, List<MemberModel> datas) {
        super(context, layoutId, datas);

        // One UserMemberLevel, built from the adapter's context, is shared by every row bind.
        userMemberLevel = new UserMemberLevel(context);
    }

    @Override
    protected void convert(ViewHolder holder, MemberModel s, int position) {
        GlideHelper.loadAvatar((ImageView) holder.getView(R.id.headImg),s.getAvatar());
        // The badge is hidden before showMemberLevel gets the view, so a recycled row starts each
        // bind from the same state.
        holder.setVisible(R.id.headImage1,false);
        userMemberLevel.showMemberLevel((ImageView) holder.getView(R.id.headImage1),s.getVip_level());
        userMemberLevel.showMemberLevel((ImageView) holder.getView(R.id.headImage1),s.getVip_level());
        // Visibility is set in both branches because rows are recycled, so a manager's icon would
        // otherwise stay on the next member bound to that row.
        if(s.isIsmanager()){
            holder.setVisible(R.id.ivIdentity,true);
        }else holder.setVisible(R.id.ivIdentity,false);
    }
}
