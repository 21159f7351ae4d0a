/*
 * Binds red-packet rows and turns each button tap into a (type, id) event for a RedPacketListener.
 * bindPacket works out the seconds left until end_time. It then picks the caption, button text,
 * background and event type from red_type, can_recevice and received. Last, it starts or hides the
 * countdown. The adapter only reports which action a tap stands for.
 */
package com.calrovel.live.adapter;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrovel.live.R;
import com.calrovel.live.model.RedPacketModel;
import com.calrovel.live.view.CountdownView.CountdownView;

import java.util.List;

public class RedPacketListAdapter extends BaseQuickAdapter {

    /**
     * Event types sent to the listener. TYPE_COUNTDOWN_END is sent while time is still left.
     * TYPE_RED_PACKET and TYPE_PACKET_RECORD are sent after the time runs out. TYPE_SHARE_ANCHOR
     * and TYPE_SEND_GIFT are sent whenever can_recevice is not 1.
     */
    private static final String TYPE_RED_PACKET = "red_packet";
    private static final String TYPE_SHARE_ANCHOR = "share_anchor";
    private static final String TYPE_SEND_GIFT = "send_gift";
    private static final String TYPE_PACKET_RECORD = "packet_record";
    private static final String TYPE_COUNTDOWN_END = "countdown_time_end";

    private List<RedPacketModel> packets;
    private RedPacketListener listener;

    public RedPacketListAdapter(List<RedPacketModel> packets, RedPacketListener redPacketListener, Activity context) {
        super(R.layout.item_red_packet_list, packets);
        this.packets = packets;
        listener = redPacketListener;
    }
    /**
     * Each item is cast to RedPacketModel, so the data list must hold only that type.
     */
    @Override
    protected void convert(BaseViewHolder i, Object o) {
        bindPacket(i, (RedPacketModel) o);
    }
    protected void bindPacket(BaseViewHolder holder, RedPacketModel packet) {

        // end_time is compared with the current epoch time in seconds, e.g. an end_time 90 seconds
        // ahead gives timeLeft 90. Zero or less means the countdown is over.
        Long timeLeft = packet.getEnd_time() - System.currentTimeMillis() / 1000;
        // Type 0 has no condition, so its caption is hidden, while types 1 and 2 show theirs. For
        // any other red_type only the countdown is updated, and the rest of the recycled row stays
        // as it was.
        if (packet.getRed_type() == 0) {
            //普通红包


            holder.setText(R.id.tv_nickname, packet.getNickname() + "的普通红包");
            holder.getView(R.id.tv_packet_info).setVisibility(View.GONE);

            holder.setText(R.id.btn_packet, "抢红包");
            holder.setBackgroundRes(R.id.btn_packet, R.drawable.btn_click_red_packet_list_bg);

            // While time is left, a tap reports TYPE_COUNTDOWN_END. Afterwards it reports
            // TYPE_RED_PACKET when received is 0 and TYPE_PACKET_RECORD otherwise. The button is
            // enabled in every branch.
            if (timeLeft > 0) {
                //倒计时中
                holder.getView(R.id.btn_packet).setEnabled(true);
                setPacketClickListener(holder.getView(R.id.btn_packet), TYPE_COUNTDOWN_END, packet.getId());

            } else {
                //倒计时结束
                holder.getView(R.id.btn_packet).setEnabled(true);

                if (packet.getReceived() == 0) {
                    //是否已经抢过
                    //未抢过
                    holder.setText(R.id.btn_packet, "抢红包");


                    setPacketClickListener(holder.getView(R.id.btn_packet), TYPE_RED_PACKET, packet.getId());
                } else {
                    //已经抢过
                    holder.setText(R.id.btn_packet, "已抢过");
                    setPacketClickListener(holder.getView(R.id.btn_packet), TYPE_PACKET_RECORD, packet.getId());
                }
            }
        } else if (packet.getRed_type() == 1) {
            //分享红包
            holder.setText(R.id.tv_nickname, packet.getNickname() + "的分享红包");
            //判断是否达成条件


            holder.setText(R.id.tv_packet_info, "分享主播即可领取");
            holder.setVisible(R.id.tv_packet_info, true);

            // Types 1 and 2 follow type 0's time and received flow only when can_recevice is 1.
            // Otherwise the tap goes straight to the share or gift action with the _un background,
            // whatever time is left.
            if (packet.getCan_recevice() == 1) {
                //达成

                holder.setText(R.id.btn_packet, "抢红包");
                holder.setBackgroundRes(R.id.btn_packet, R.drawable.btn_click_red_packet_list_bg);

                if (timeLeft > 0) {
                    //倒计时中
                    holder.getView(R.id.btn_packet).setEnabled(true);
                    setPacketClickListener(holder.getView(R.id.btn_packet), TYPE_COUNTDOWN_END, packet.getId());

                } else {
                    //倒计时结束
                    holder.getView(R.id.btn_packet).setEnabled(true);
                    if (packet.getReceived() == 0) {
                        //是否已经抢过
                        //未抢过
                        holder.setText(R.id.btn_packet, "抢红包");

                        setPacketClickListener(holder.getView(R.id.btn_packet), TYPE_RED_PACKET, packet.getId());
                    } else {
                        //已经抢过
                        holder.setText(R.id.btn_packet, "已抢过");
                        setPacketClickListener(holder.getView(R.id.btn_packet), TYPE_PACKET_RECORD, packet.getId());

                    }
                }
            } else {
                //未达成
                holder.setText(R.id.btn_packet, "去分享");
                holder.setBackgroundRes(R.id.btn_packet, R.drawable.btn_click_red_packet_list_bg_un);
                setPacketClickListener(holder.getView(R.id.btn_packet), TYPE_SHARE_ANCHOR, packet.getId());
                holder.getView(R.id.btn_packet).setEnabled(true);
            }
        } else if (packet.getRed_type() == 2) {
            //送礼红包
            holder.setText(R.id.tv_nickname, packet.getNickname() + "的送礼红包");

            //判断是否达成条件
            holder.setText(R.id.tv_packet_info, "给主播送礼即可领取");
            holder.setVisible(R.id.tv_packet_info, true);

            if (packet.getCan_recevice() == 1) {
                //达成
                holder.setText(R.id.btn_packet, "抢红包");
                holder.setBackgroundRes(R.id.btn_packet, R.drawable.btn_click_red_packet_list_bg);

                if (timeLeft > 0) {
                    //倒计时中
                    holder.getView(R.id.btn_packet).setEnabled(true);
                    setPacketClickListener(holder.getView(R.id.btn_packet), TYPE_COUNTDOWN_END, packet.getId());

                } else {
                    //倒计时结束
                    holder.getView(R.id.btn_packet).setEnabled(true);
                    if (packet.getReceived() == 0) {
                        //是否已经抢过
                        //未抢过
                        holder.setText(R.id.btn_packet, "抢红包");

                        setPacketClickListener(holder.getView(R.id.btn_packet), TYPE_RED_PACKET, packet.getId());
                    } else {
                        //已经抢过
                        holder.setText(R.id.btn_packet, "已抢过");
                        setPacketClickListener(holder.getView(R.id.btn_packet), TYPE_PACKET_RECORD, packet.getId());

                    }
                }
            } else {
                //未达成
                holder.setText(R.id.btn_packet, "去送礼");
                holder.setBackgroundRes(R.id.btn_packet, R.drawable.btn_click_red_packet_list_bg_un);
                setPacketClickListener(holder.getView(R.id.btn_packet), TYPE_SEND_GIFT, packet.getId());
                holder.getView(R.id.btn_packet).setEnabled(true);
            }
        }

        //倒计时
        if (timeLeft > 0) {
            holder.setVisible(R.id.tv_countdown, true);
            ((CountdownView) holder.getView(R.id.tv_countdown)).start(timeLeft, packet.getId());
        } else {
            holder.setVisible(R.id.tv_countdown, false);
        }


    }

    /**
     * Each bind replaces the button's listener, so a recycled button reports the packet it now
     * shows. The listener field is read at tap time.
     */
    private void setPacketClickListener(View packet, final String type, final String id) {
        packet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPacketClick(type, id);
                }
            }
        });
    }

    /**
     * Receives one of the type constants above together with the packet id.
     */
    public interface RedPacketListener {
        void onPacketClick(String type, String id);
    }
}
