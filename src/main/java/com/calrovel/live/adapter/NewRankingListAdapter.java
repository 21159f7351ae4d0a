/*
 * Binds one ranking row per RankingListModel, switching views and labels on the rankType fixed at
 * construction. convert hands every row to bindItem. The "family" type shows the family block,
 * with rank artwork, text colour and avatar size chosen by position. Every other type hides that
 * block and fills level, nickname, a type-specific count, the avatar and, for "consume", a star
 * icon. Rows are recycled, so each branch resets the visibility and sizes it relies on.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calrovel.live.R;
import com.calrovel.live.model.RankingListModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.RankLevelView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class NewRankingListAdapter extends CommonAdapter<RankingListModel> {
    private UserMemberLevel userMemberLevel;
    /**
     * Must be non-null, because bindItem calls equals on it for every row.
     */
    private String rankType;

    @Override
    protected void convert(ViewHolder holder, RankingListModel rankingListModel, int i) {
        bindItem(holder,rankingListModel,i);
    }


    public NewRankingListAdapter(Context context, int layoutId, List<RankingListModel> datas,String rankType) {
        super(context, layoutId, datas);
        this.mContext=context;
        userMemberLevel=new UserMemberLevel(mContext);
        this.rankType=rankType;

    }

    protected void bindItem(ViewHolder holder, RankingListModel item, int i) {
        if(!rankType.equals("family")) {
            holder.setVisible(R.id.family_rank,false);
            RankLevelView levelView=holder.getView(R.id.icon_lv);
            levelView.setLevel(item.getLevel()+"");
            holder.setText(com.luobo.video.R.id.nickname,item.getNickname());
            // The count label depends on the type: "recharge" shows diff_numval as the gap to the
            // entry above, and "spend" and every other type show numval, each through
            // Utility.formatCount.
            if(rankType.equals("recharge")) {
                holder.setText(R.id.content,"距上一名:" + Utility.formatCount(item.getDiff_numval()));
            }else if (rankType.equals("spend")){

                holder.setText(R.id.content,"幸运值:" + Utility.formatCount(item.getNumval()));
            }else {
                holder.setText(R.id.content,"钻石:" + Utility.formatCount(item.getNumval()));
            }
            String avatar=item.getAvatar();
            // An empty avatar skips the load, and the string must be non-null because isEmpty is
            // called on it.
            if(!avatar.isEmpty()) {

                GlideHelper.loadAvatar(holder.getView(R.id.headImg), avatar);
            }
            // The avatar is reset to 40dp on every non-family bind, because the family branch may
            // have left this recycled view at 64dp.
            ViewGroup.LayoutParams params=holder.getView(R.id.headImg).getLayoutParams();
            holder.setVisible(R.id.splash,true);
            params.width=params.height=ScreenUtils.dp2px(mContext,40);

            holder.getView(R.id.headImg).setLayoutParams(params);
            // The shown rank is the position plus two, e.g. position 0 shows "2" and position 3
            // shows "5"; the family branch shows the raw position instead.
            holder.setText(R.id.strRankTop,String.valueOf(i +2));
            // Only "consume" touches the star icon: it is shown and chosen when star is non-empty
            // and hidden when star is empty or null. Other types leave it as the recycled row had
            // it.
            if("consume".equals(rankType)&& !TextUtils.isEmpty(item.getStar())){
                setAnchorLevelIcon(holder.getView(R.id.iv_anchor_level),item.getStar());
            }else if("consume".equals(rankType)){
                holder.setVisible(R.id.iv_anchor_level,false);
            }
        }else{

            holder.setImageBitmap(R.id.rankTop,userMemberLevel.loadRankTopBitmap(i));

            holder.setVisible(R.id.family_rank,true);
            holder.setText(R.id.family_rank_name,item.getFamilyname());
            holder.setText(R.id.family_rank_coin,"财富值:" + Utility.formatCount(item.getNumval()));
            ViewGroup.LayoutParams params=holder.getView(R.id.headImg).getLayoutParams();

            // Positions 0 to 3 get red text and a 64dp avatar, and later ones get white text and
            // 40dp, e.g. position 2 is red at 64dp and position 4 is white at 40dp.
            if(i>3) {
                holder.setTextColor(R.id.family_rank_name, Color.parseColor("#ffffff"));
                holder.setTextColor(R.id.family_rank_coin, Color.parseColor("#ffffff"));
                params.width=params.height=ScreenUtils.dp2px(mContext,40);

            }else{
                holder.setTextColor(R.id.family_rank_name,Color.parseColor("#ff2818"));
                holder.setTextColor(R.id.family_rank_coin,Color.parseColor("#ff2818"));
                params.width=params.height=ScreenUtils.dp2px(mContext,64);

            }
            holder.getView(R.id.headImg).setLayoutParams(params);
            holder.setText(R.id.strRankTop,String.valueOf(i));
        }
    }

    /**
     * Shows iv, turns star "1" to "6" into indexes 0 to 5, and index n then picks
     * anchor_start_(n+1), e.g. "3" becomes 2 and selects anchor_start_3. Any other string becomes
     * -1, so Integer.valueOf always gets a number and the default case hides the view again.
     */
    private void setAnchorLevelIcon(View iv, String star) {
        iv.setVisibility(View.VISIBLE);
        switch (star){
            case  "1":
                star="0";
                break;
            case "2":
                star="1";
                break;
            case "3":
                star="2";
                break;
            case "4":
                star="3";
                break;
            case "5":
                star="4";
                break;
            case "6":
                star="5";
                break;
            default:
                star=-1+"";
        }

        switch (Integer.valueOf(star)){

            case 0:
                iv.setBackgroundResource(R.drawable.anchor_start_1);
                break;
            case 1:
                iv.setBackgroundResource(R.drawable.anchor_start_2);
                break;
            case 2:
                iv.setBackgroundResource(R.drawable.anchor_start_3);
                break;
            case 3:
                iv.setBackgroundResource(R.drawable.anchor_start_4);
                break;
            case 4:
                iv.setBackgroundResource(R.drawable.anchor_start_5);
                break;
            case 5:
                iv.setBackgroundResource(R.drawable.anchor_start_6);
                break;
            default:
                iv.setVisibility(View.GONE);
                break;

        }

    }
}
