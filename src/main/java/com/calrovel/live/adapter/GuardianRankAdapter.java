/*
 * Binds guardian ranking rows from GuardianModel items. Each row shows a level view, the nickname,
 * the contribution amount formatted by Utility.formatAmount after the "贡献:" label, the avatar, and
 * a rank image with a number. The rank is the row position plus 2, so the first row of this list
 * is numbered 2.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrovel.live.R;
import com.calrovel.live.model.GuardianModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.RankLevelView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class GuardianRankAdapter extends CommonAdapter {
    private UserMemberLevel memberLevel;

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        bindItem(holder, (GuardianModel) item, position);
    }

    public GuardianRankAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
        // mContext is the base class's context field. One UserMemberLevel is built from it here
        // and reused for every row.
        mContext = context;
        memberLevel = new UserMemberLevel(mContext);
    }

    // 在这里实现布局中控件与数据加载
    protected void bindItem(ViewHolder holder, GuardianModel item, int position) {
        RankLevelView rankLevelView  = holder.getView(R.id.levelView);
        rankLevelView.setLevel(item.getLevel());
        holder.setText(com.luobo.video.R.id.nickname, item.getNickname());
        holder.setText(R.id.content, "贡献:" + Utility.formatAmount(item.getAmount()));
        String headImage = item.getAvatar();
        GlideHelper.loadImage((ImageView) holder.getView(R.id.headImg ), headImage);
        ViewGroup.LayoutParams headParams = holder.getView(R.id.headImg).getLayoutParams();
        holder.setVisible(R.id.rankTop , false);

        // Rank is position + 2, so position 0 shows 2 and position 3 shows 5. The same value picks
        // the bitmap from UserMemberLevel and fills the strRankTop text.
        holder.setImageBitmap(R.id.rankTop ,memberLevel.loadRankTopBitmap(position+2));
        holder.getView(R.id.headImg).setLayoutParams(headParams);
        holder.setText(R.id.strRankTop ,String.valueOf(position+2));



    }


    /**
     * Maps the rank strings "1" to "6" to their background drawables and makes the view visible.
     * Any other string, such as "7", hides the view.
     */
    private void setRankBackground(View rankTop, String rank) {
        rankTop.setVisibility(View.VISIBLE);
        switch (rank) {
            case "1":
                rankTop.setBackgroundResource(R.drawable.anchor_start_1);

                break;
            case "2":
                rankTop.setBackgroundResource(R.drawable.anchor_start_2);

                break;
            case "3":
                rankTop.setBackgroundResource(R.drawable.anchor_start_3);

                break;
            case "4":
                rankTop.setBackgroundResource(R.drawable.anchor_start_4);

                break;
            case "5":
                rankTop.setBackgroundResource(R.drawable.anchor_start_5);

                break;
            case "6":
                rankTop.setBackgroundResource(R.drawable.anchor_start_6);

                break;
            default:
                rankTop.setVisibility(View.GONE);
                break;
        }
    }
}
