/*
 * Binds leaderboard rows: rank badge, avatar, nickname, points with a unit suffix and a time span
 * with a minutes suffix. Positions 1, 2 and 3 show a medal image in place of the number; every
 * other position, including 0, shows its number as text.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.model.EightRankModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class EightRankAdapter extends CommonAdapter {
    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        bindRank(holder, (EightRankModel.RankingListBean) item, position);
    }

    public EightRankAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    protected void bindRank(ViewHolder holder, EightRankModel.RankingListBean model, int position) {
        // The adapter position is used directly as the rank, so the row at position 1 gets the
        // first-place image.
        if (position == 1) {
            holder.getView(R.id.ivRank).setVisibility(View.VISIBLE);
            holder.getView(R.id.tvRank).setVisibility(View.GONE);
            holder.getView(R.id.ivRank).setBackgroundResource(R.drawable.eight_rank_one);
        } else if (position == 2) {
            holder.getView(R.id.ivRank).setVisibility(View.VISIBLE);
            holder.getView(R.id.tvRank).setVisibility(View.GONE);
            holder.getView(R.id.ivRank).setBackgroundResource(R.drawable.eight_rank_two);
        } else if (position == 3) {
            holder.getView(R.id.ivRank).setVisibility(View.VISIBLE);
            holder.getView(R.id.tvRank).setVisibility(View.GONE);
            holder.getView(R.id.ivRank).setBackgroundResource(R.drawable.eight_rank_three);
        } else {
            holder.getView(R.id.ivRank).setVisibility(View.GONE);
            holder.getView(R.id.tvRank).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.tvRank)).setText(String.valueOf(position));
        }

        // Avatar loading is delegated to GlideHelper using the bean's avatar URL.
        GlideHelper.loadAvatar(((ImageView) holder.getView(R.id.ivAvatar)), model.getAvatar());

        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvWealth = (TextView) holder.getView(R.id.tvWealth);
        TextView tvRankDate = (TextView) holder.getView(R.id.tvRankDate);

        tvName.setText(model.getNickname());
        // Points and time span are shown with fixed unit suffixes appended.
        tvWealth.setText(model.getPoints() + "星光");
        tvRankDate.setText(model.getTime_span() + "分钟");
    }
}
