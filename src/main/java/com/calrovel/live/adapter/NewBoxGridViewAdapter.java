/*
 * Binds BoxBean prop items into a grid of gift cells and highlights one selected cell. The
 * selection is a tab and position pair stored by setSelection. A cell is highlighted only when
 * this adapter's tabId equals the stored tab and its layout position equals the stored position.
 * Both fields default to 0, so an adapter built for tab 0 highlights its first cell until
 * setSelection is called. setSelection only stores values, and cells reflect them when they are
 * next bound.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrovel.live.R;
import com.calrovel.live.model.BoxBean;
import com.calrovel.live.utils.Gilde.GlideHelper;

import java.util.List;

public class NewBoxGridViewAdapter extends BaseQuickAdapter {

    /**
     * One animation, loaded in the constructor and shared by every cell. It is cancelled and
     * restarted on the selected cell.
     */
    private Animation scaleAnimation;

    private int selectedPosition = 0;
    private int selectedTab;

    private int tabId;


    public NewBoxGridViewAdapter(int layoutResId, List<BoxBean.DataBean.PropBean> datas, int tabId, Context context) {
        super(layoutResId, datas);
        this.mData=datas;
        this.tabId=tabId;
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.gift_select_scale_anim);
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindGift(helper,(BoxBean.DataBean.PropBean) item);
    }


    protected void bindGift(BaseViewHolder holder, BoxBean.DataBean.PropBean model) {
        // The holder's layout position is what gets compared with selectedPosition.
        int position = holder.getLayoutPosition();
        ImageView giftView = (ImageView) holder.getView(R.id.giftView);
        GlideHelper.loadImage((ImageView) holder.getView(R.id.giftView), model.getImg());
        holder.setText(R.id.strName, model.getProp());
        holder.setBackgroundRes(R.id.rootGiftView, R.drawable.giftview_tre);
        // Cateid "1" shows the count in strNum and removes iv_nobility_icon with GONE. Any other
        // category makes the icon INVISIBLE and removes the count. getCateid must be non-null.
        if (model.getCateid().equals("1")) {
            holder.setVisible(R.id.strNum, true);
            holder.setGone(R.id.iv_nobility_icon, false);
            holder.setText(R.id.strNum, model.getNum());
        } else {
            holder.setVisible(R.id.iv_nobility_icon, false);
            holder.setGone(R.id.strNum, false);
        }
        // For categories other than "1" whose is_used is "1", the icon is shown after all.
        if (!model.getCateid().equals("1")&&model.getIs_used().equals("1")){
            holder.setVisible(R.id.iv_nobility_icon, true);
            holder.setGone(R.id.strNum, false);
        }
        if (tabId == selectedTab) {
            if (position == selectedPosition) {
                if (scaleAnimation.hasStarted()) {
                    scaleAnimation.cancel();
                }
                giftView.startAnimation(scaleAnimation);
                scaleAnimation.start();
                // The selected cell swaps the giftview_tre background set above for giftview_bg.
                holder.setBackgroundRes(R.id.rootGiftView, R.drawable.giftview_bg);
                if (model.getCateid().equals("1")) {

                    holder.setVisible(R.id.strNum, true);
                    holder.setText(R.id.strNum, model.getNum());
                } else {
                    holder.setGone(R.id.strNum, false);
                }
            }
        }
    }


    public void setSelection(int giftTabSelected, int giftNext) {
        selectedTab = giftTabSelected;
        selectedPosition = giftNext;
    }
}
