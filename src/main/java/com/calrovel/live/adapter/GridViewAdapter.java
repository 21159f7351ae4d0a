/*
 * Shows one page of a gift list in a grid, keeps track of the selected gift, and reports that gift
 * to a listener. The adapter only sees the slice of the list that starts at page*pageSize, so
 * getCount, getItem, getItemId and getView all add that offset. A caller first calls
 * updateClickState with an index into the whole list and then makes the grid rebind. getView then
 * highlights and animates the selected cell and fires the listener callbacks while it binds that
 * cell. Selecting the same gift again moves a counter through App.multiLick, and the current entry
 * is what the callbacks receive for multi-click gifts.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.galmeto.base.bean.GiftModel;
import com.galmeto.base.helper.UserInfoManager;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<GiftModel> gifts;
    private  int page;
    /**
     * selectedPosition is an index into the whole list, and selected switches the highlight on.
     * Only updateClickState sets them, and getView reads them.
     */
    private  int selectedPosition;
    private boolean selected;
    /**
     * Index into the whole list for the cell being bound. Each getView call overwrites it.
     */
    private int position;
    private  int pageSize;
    /**
     * Index into App.multiLick that advances when the same gift is tapped again. It wraps to 0
     * after the last entry.
     */
    private  int multiClickCount  =0;
    /**
     * Id of the gift last passed to updateClickState. It tells a repeat tap apart from a tap on a
     * different gift.
     */
    private String lastGiftId = "";
    private Context context;
    /**
     * All cells share this one animation instance, so getView has to cancel and restart it when it
     * moves it from cell to cell.
     */
    private  Animation scaleAnimation;
    private OnClickItemListener listener;

    public GridViewAdapter(Context context, List<GiftModel> gifts, int page, int pageSize, OnClickItemListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.gifts = gifts;
        this.page = page;
        this.pageSize = pageSize;
        this.listener = listener;
        this.context = context;
        scaleAnimation = AnimationUtils.loadAnimation(this.context, R.anim.gift_select_scale_anim);
    }

    @Override
    public int getCount() {
        // The last page holds the remainder and every other page holds pageSize. With 20 gifts and
        // pageSize 8, page 0 gives 8 (20 > 8), and page 2 gives 20 - 16 = 4 (20 <= 24).
        return (gifts.size() <= (page + 1) * pageSize) ? gifts.size() - page * pageSize : pageSize;
    }

    @Override
    public Object getItem(int position) {
        // The position counts from the start of this page, so the page offset is added to reach
        // the item in the whole list.
        return gifts.get(position + page * pageSize);

    }

    @Override
    public long getItemId(int position) {
        return position + page * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gridview, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.strName);
            holder.picView = convertView.findViewById(R.id.strPic);
            holder.numView = convertView.findViewById(R.id.strNum);
            holder.giftImage = convertView.findViewById(R.id.giftView);
            holder.nobilityIcon = convertView.findViewById(R.id.iv_nobility_icon);
            holder.rootView  = convertView.findViewById(R.id.rootGiftView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Kept as an index into the whole list so that it can be compared with selectedPosition.
        this.position = position + page * pageSize;
        GiftModel recordModel = gifts.get(this.position);
        // Gifts whose multi-click flag is anything but "0" get the App.multiLick count and the VIP
        // badge check. Gifts flagged "0" always report a count of "1".
        if(!recordModel.getMulti_click().equals("0")){
            if(selectedPosition == this.position && selected){
                holder.numView.setVisibility(View.GONE);
                if (listener != null) {
                    // These callbacks run during binding, so they fire each time the selected cell
                    // is rebound and not only on the tap itself.
                    listener.onGiftClick(App.multiLick.get(multiClickCount),recordModel);
                    listener.onMultiClick(App.multiLick.get(multiClickCount),0);
                }
                holder.rootView.setBackgroundResource(R.drawable.giftview_bg);
            }else{
                holder.numView.setVisibility(View.GONE);
                holder.rootView.setBackgroundResource(R.drawable.giftview_tre);
            }
            // The user's VIP level is stored as a string, and Integer.parseInt throws if it is not
            // a whole number. The badge shows when the gift's limit is above the user's level, for
            // example a limit of 3 with a level of 2.
            int currentVip =  Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getVip_level());
            int  vipLimit = recordModel.getViplimit();
            if(vipLimit > currentVip){
                holder.nobilityIcon.setVisibility(View.VISIBLE);
            }else{
                holder.nobilityIcon.setVisibility(View.GONE);
            }
        }else{
            if(selectedPosition == this.position && selected){
                if (listener != null) {
                    // Single-tap gifts report "1" as the count and 1 as the second argument.
                    listener.onGiftClick("1", recordModel);
                    listener.onMultiClick("1",1);
                }
                holder.rootView.setBackgroundResource(R.drawable.giftview_bg);
            }else{
                holder.rootView.setBackgroundResource(R.drawable.giftview_tre);
            }
            holder.nobilityIcon.setVisibility(View.GONE);
        }
        // Cancelling first makes the shared scale effect start again from the beginning each time
        // the selected cell is rebound.
        if (selectedPosition == this.position && selected) {
            if (scaleAnimation.hasStarted()) {
                scaleAnimation.cancel();
            }
            holder.giftImage.startAnimation(scaleAnimation);
            scaleAnimation.start();

        } else {
            // The shared instance is only cancelled if this view holds it. clearAnimation then
            // detaches whatever animation the view still has.
            if (holder.giftImage.getAnimation() == scaleAnimation) {
                scaleAnimation.cancel();
            }
            holder.giftImage.clearAnimation();

        }
        holder.nameView.setText(recordModel.getName());
        holder.picView.setText(recordModel.getPrice());


        // The gift with id "1000" uses a drawable bundled with the app. Every other gift loads its
        // image URL through GlideHelper.
        if (recordModel.getId().equals("1000")){
            holder.giftImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pangxie));
        }else {
            GlideHelper.loadGiftImage(holder.giftImage, recordModel.getImg());
        }
        return convertView;
    }

    /**
     * Records a selection without redrawing anything. The change only shows on the next getView
     * pass, so the caller refreshes the grid afterwards. position indexes the whole list, not the
     * current page.
     */
    public void updateClickState(int oldPosition, int position, boolean selected) {
        //判断是否与上次点击的礼物一样
        GiftModel recordModel = gifts.get(position);
        // Tapping the same gift again advances the counter. With four entries in App.multiLick,
        // five taps on one gift give indices 0, 1, 2, 3, 0. Tapping a different gift resets the
        // counter to 0.
        if(recordModel.getId().equals(lastGiftId)){
            //与上次点击的礼物一致 重复点击
            multiClickCount++;
            if(multiClickCount == App.multiLick.size()){
                multiClickCount = 0;
            }
        }else{
            multiClickCount = 0;
            lastGiftId = recordModel.getId();
        }
        this.selectedPosition = position;
        this.selected = selected;
    }

    /**
     * Receives the selected gift from getView. onGiftClick gets the count string chosen there
     * together with the gift. onMultiClick gets the same string plus 0 for multi-click gifts or 1
     * for single-tap gifts.
     */
    public interface OnClickItemListener{
        void onGiftClick(String oldPosition, GiftModel model);
        void onMultiClick(String clickId,int position);
    }

    /**
     * Holds a cell's child views in the view's tag, so recycled cells skip the findViewById
     * lookups.
     */
    class ViewHolder {

        private TextView nameView;
        private TextView picView;
        private TextView numView;
        private ImageView giftImage;
        private RelativeLayout rootView;
        private ImageView nobilityIcon;

    }

}
