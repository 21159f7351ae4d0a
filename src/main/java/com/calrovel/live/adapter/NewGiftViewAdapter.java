/*
 * Binds one page of GiftModel items into gift cells and marks the selected cell. The caller
 * records a selection with updateClickState, which also advances a repeat counter for multi-click
 * gifts, and resetState clears it. bindGift then compares each cell's index across all pages with
 * the stored one. Selection state, the click counter and one scale animation are shared by all
 * cells. The listener is notified while the selected cell is being bound, so its calls repeat each
 * time that cell is bound again.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.bean.GiftModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class NewGiftViewAdapter extends CommonAdapter {


    private Context context;
    /**
     * pageSize and pageNumber turn a page-local position into an index across all pages.
     */
    private int pageSize;
    private int pageNumber;
    private OnClickItemListener listener;
    private Animation scaleAnimation;


    /**
     * Index across all pages of the selected gift. resetState sets it to -1.
     */
    private int selectedIndex;
    /**
     * Selection shows only while this is true, so clearing it stops the highlight for every cell.
     */
    private boolean isActive = false;
    /**
     * Name of the gift last passed to updateClickState, used to tell a repeated click from a new
     * one.
     */
    private String lastGiftName = "";
    /**
     * Overwritten on every bind, so it only holds the index of the cell currently being bound.
     */
    private int itemIndex;
    /**
     * Index into App.multiLick for the current repeat count.
     */
    private int clickCount = 0;

    public NewGiftViewAdapter(Context context, int layoutId, List<GiftModel> datas, int pageSize, int pageNumber,
                              OnClickItemListener listener) {
        super(context, layoutId, datas);
        this.context = context;
        this.mDatas = datas;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
        this.listener = listener;

        scaleAnimation = AnimationUtils.loadAnimation(this.context, R.anim.gift_select_scale_anim);
    }


    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        bindGift(holder,(GiftModel) o,position);
    }

    protected void bindGift(ViewHolder holder, GiftModel model, int position) {
        // Example: with pageSize 8 and pageNumber 2, position 3 gives itemIndex 19, which must
        // match the index given to updateClickState.
        itemIndex = position + pageSize * pageNumber;
        TextView pric = holder.getView(R.id.strPic);
        TextView text = holder.getView(R.id.strName);
        holder.getView(R.id.iv_nobility_icon).setVisibility(View.GONE);
        String picUrl = model.getImg();
        GlideHelper.loadImage((ImageView) holder.getView(R.id.giftView), picUrl);
        // Gifts with cid "3" show no price. getCid must be non-null.
        if (!model.getCid().equals("3")){
            pric.setVisibility(View.VISIBLE);
            pric.setText(Utility.formatPrice(model.getPrice()));
        }else{
            pric.setVisibility(View.GONE);
        }
        text.setText(model.getName());
        applyVipLabel(holder,model);
        // A selected multi-click gift shows "x" plus the current App.multiLick entry and reports
        // that entry with 0. A selected single-click gift always reports "1" with 1.
        if (model.getMulti_click().equals("1")) {
            if (selectedIndex == itemIndex && isActive) {
                holder.setVisible(R.id.strNum, true);
                holder.setText(R.id.strNum, String.format("x%s", App.multiLick.get(clickCount)));
                if (null != listener) {
                    listener.onGiftClick(App.multiLick.get(clickCount), model);
                    listener.onMultiClick(App.multiLick.get(clickCount), 0);
                }
            } else {
                holder.setVisible(R.id.strNum, false);
                holder.setBackgroundRes(R.id.rootGiftView, R.drawable.giftview_tre);
            }
        } else if (selectedIndex == itemIndex && isActive) {
            holder.setVisible(R.id.strNum, false);
            if (null != listener) {
                listener.onGiftClick("1", model);
                listener.onMultiClick("1", 1);
            }
        } else {
            holder.setVisible(R.id.strNum, false);
        }
        // A single Animation is shared by all cells. It is cancelled before restarting, and
        // binding an unselected cell cancels it only if that cell's view is running it.
        if (selectedIndex == itemIndex && isActive) {
            if (scaleAnimation.hasStarted()) {
                scaleAnimation.cancel();
            }
            holder.getView(R.id.giftView).startAnimation(scaleAnimation);
            scaleAnimation.start();
            holder.getView(R.id.rootGiftView).setBackgroundResource(R.drawable.giftview_bg);
        }else {
            if (scaleAnimation!=null && holder.getView(R.id.giftView).getAnimation() == scaleAnimation){
                scaleAnimation.cancel();
            }
            holder.getView(R.id.giftView).clearAnimation();
            holder.setVisible(R.id.strNum, false);
            holder.getView(R.id.rootGiftView).setBackgroundResource(R.drawable.giftview_tre);
        }
    }


    /**
     * Viplimit 1 to 5 picks the matching label drawable. Any other value leaves the icon GONE, as
     * bindGift set it before this call.
     */
    private void applyVipLabel(ViewHolder holder, GiftModel model) {
        int vipLabel = model.getViplimit();
        if (vipLabel ==1) {
            holder.getView(R.id.iv_nobility_icon).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_nobility_icon).setBackgroundResource(R.drawable.gift_label_img_1);
        }
        if (vipLabel==2) {
            holder.getView(R.id.iv_nobility_icon).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_nobility_icon).setBackgroundResource(R.drawable.gift_label_img_2);
        }
        if (vipLabel==3) {
            holder.getView(R.id.iv_nobility_icon).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_nobility_icon).setBackgroundResource(R.drawable.gift_label_img_3);
        }
        if (vipLabel==4) {
            holder.getView(R.id.iv_nobility_icon).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_nobility_icon).setBackgroundResource(R.drawable.gift_label_img_4);
        }
        if (vipLabel==5) {
            holder.getView(R.id.iv_nobility_icon).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_nobility_icon).setBackgroundResource(R.drawable.gift_label_img_5);
        }
    }


    /**
     * Receives the selected gift's count and model while that cell is bound.
     */
    public interface OnClickItemListener {
        void  onMultiClick(String name, int cid);
        void  onGiftClick(String name,GiftModel model);
    }

    // Repeated clicks on the same gift cycle through App.multiLick
    public void updateClickState(int selected, int index, boolean state, String name) {
        // The same name with a selection other than -1 advances the count, wrapping at the list
        // size: with four entries the count runs 0, 1, 2, 3, 0. A new name, or selected equal to
        // -1, restarts at 0 and records the name. name must be non-null. The cells show the new
        // state only after they are next bound.
        if (name.equals(lastGiftName) && selected != -1) {
            clickCount++;
            if (clickCount == App.multiLick.size()) {
                clickCount = 0;
            }
        } else {
            clickCount = 0;
            lastGiftName = name;
        }
        this.selectedIndex = index;
        this.isActive = state;
    }

    /**
     * Returns to the unselected start, so the next click on any gift counts from 0.
     */
    public void resetState() {
        selectedIndex = -1;
        isActive = false;
        itemIndex = 0;
        clickCount = 0;
        lastGiftName = "";
    }

}
