/*
 * Formats gift broadcast messages for a RecyclerView, one text line per item. Types 1 and 2 set a
 * fixed colour and join sender, receiver room and gift, with type 2 appending the multiple. Other
 * types build HTML with coloured spans. That HTML line shows a large win or a plain gift depending
 * on the multiple and price, and the caller-set liveModel decides how the receiver is named.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.model.GiftInfoMsgModel;
import com.galmeto.base.bean.live.LiveModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class GiftInfoMsgOtherAdapter extends CommonAdapter<GiftInfoMsgModel> {

    /**
     * Left null, the receiver is always named. When set, getHost must return a non-null host for
     * the username comparison.
     */
    public  LiveModel liveModel;

    public GiftInfoMsgOtherAdapter(Context context, int layoutId, List<GiftInfoMsgModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, GiftInfoMsgModel giftInfoMsgModel, int position) {
        // Null items are skipped, so the bound view keeps whatever it showed before.
        if(giftInfoMsgModel == null) {
            return;
        }
        if(giftInfoMsgModel.getType() == 1) {
            viewHolder.setTextColor(R.id.gift_info_msg, Color.parseColor("#FFEB8E"));
            viewHolder.setText(R.id.gift_info_msg, giftInfoMsgModel.getSenderName() + "  在  "
                + giftInfoMsgModel.getReceiveName() + "直播间" + "送出了 " + giftInfoMsgModel.getGiftName());
        } else if(giftInfoMsgModel.getType() == 2) {
            viewHolder.setTextColor(R.id.gift_info_msg, Color.parseColor("#FFEB8E"));
            viewHolder.setText(R.id.gift_info_msg, giftInfoMsgModel.getSenderName() + "  在  "
                + giftInfoMsgModel.getReceiveName() + "直播间" + "送出了 " + giftInfoMsgModel.getGiftName() +
                " 中了 " + giftInfoMsgModel.getMultiple() + "倍大奖");
        } else{
            TextView textView = (TextView) viewHolder.getView(R.id.gift_info_msg);
            // The && short-circuits: a null multiple skips both parses, and the price is parsed
            // only after the multiple exceeds 500. Example: multiple 800 and price 2500 give the
            // win line, while multiple 400 gives the plain line whatever the price.
            if (giftInfoMsgModel.getMultiple() != null && Integer.valueOf(giftInfoMsgModel.getMultiple()) > 500 && Integer.valueOf(giftInfoMsgModel.getPrice()) > 2000) {
                textView.setText(Html.fromHtml("<font color='#d8d8d8'>" + giftInfoMsgModel.getSenderName() + "  送出了" + "</font>" + "<font color='#ffd800'>" + giftInfoMsgModel.getGiftName() + " " + giftInfoMsgModel.getGiftCount() + "  个 " + "中了 " + "</font>" + "<font color='#ffd800'>" + giftInfoMsgModel.getMultiple() + "  " + "倍大奖" + "</font>"));
            } else {
                Boolean compare = false;
                if(liveModel != null){
                    String receiveName = giftInfoMsgModel.getReceiveName();
                    String liveuserName =  liveModel.getHost().getUsername();
                    // A null receiver name with a room set is shown with the host label rather
                    // than a name.
                    if (receiveName == null) {
                        compare = true;
                    } else {
                        compare = receiveName.equals(liveuserName);
                    }
                }
                String liveuser = "主播";
                // If the names differ, or no room is set, the receiver's name is followed by the
                // user label. Example: receiver Ann in a room hosted by Bo shows Ann plus that
                // label.
                if(!compare){
                    liveuser  = giftInfoMsgModel.getReceiveName() + "用户";
                }
                textView.setText(Html.fromHtml("<font color='#d8d8d8'>" + giftInfoMsgModel.getSenderName() + "  送给" +
                        liveuser + "</font>" + "<font color='#ffd800'>" + giftInfoMsgModel.getGiftName() + " " + giftInfoMsgModel.getGiftCount() + "  个" + "</font>"));
            }

        }
    }
}
