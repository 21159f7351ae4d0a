/*
 * Stacks four scrolling-message channels for a live room: regular, site-wide, top gift notices and
 * room-transfer banners. initDanmu binds each channel to its own manager, and the add methods
 * queue entries on the matching manager; manager calls are skipped while the managers are still
 * null. Gift banners are also turned into GiftInfoMsgModel objects and passed to the listener, and
 * removeDanmu stops and releases all four channels.
 */
package com.calrovel.live.room.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quararen.logger.LogUtil;
import com.calrovel.live.R;
import com.calrovel.live.model.AllDanmuModel;
import com.calrovel.live.model.AllWorldModel;
import com.calrovel.live.model.AlltransferModel;
import com.calrovel.live.model.DanmakuEntity;
import com.calrovel.live.model.GiftInfoMsgModel;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManager;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuActionManagercs;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuChannel;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuQuanzhan;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuQzActionManager;
import com.calrovel.live.view.danmu.DanmuBase.Danmakuchuansong;
import com.calrovel.live.view.danmu.DanmuBase.DanmuOnClick;
import com.calrovel.live.view.danmu.DanmuBase.TopNotifyAnimDanmu;
import com.calrovel.live.view.danmu.DanmuBase.TopNotifyDanmakuManager;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;

public class DanmuAnimView extends RelativeLayout {

    private Context context;
    protected DanmakuChannel danmu;
    protected DanmakuQuanzhan danmuQuanzhan;
    protected TopNotifyAnimDanmu topNotifyAnimDanmu;
    protected Danmakuchuansong danmuChuansongmen;
    private DanmakuActionManager danmakuActionManager;
    private DanmakuQzActionManager danmakuQzActionManager;
    private TopNotifyDanmakuManager danmakuTopActionManager;
    private GiftInfoMsgModel model;
    protected OnDanmuNotifyListener mOnDanmuNotifyListener;
    private DanmakuActionManagercs danmakuActionManagercs;

    public DanmuAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = View.inflate(getContext(), R.layout.live_room_danmuanim, null);
        addView(view);

        danmu = (DanmakuChannel) view.findViewById(R.id.danmu);
        danmuQuanzhan = (DanmakuQuanzhan) view.findViewById(R.id.danmu_quanzhan);
        topNotifyAnimDanmu = (TopNotifyAnimDanmu) view.findViewById(R.id.danmu_big_gift);
        danmuChuansongmen = (Danmakuchuansong) view.findViewById(R.id.danmu_chuansongmen);
    }

    /**
     * Must run before any add call. It creates one manager per channel and links them both ways:
     * the channel receives the manager, and the manager binds the channel. The click handler goes
     * only to the regular and transfer managers.
     */
    public void initDanmu(DanmuOnClick danmuOnClick) {

        this.danmakuActionManager = new DanmakuActionManager(danmuOnClick);
        danmu.setDanAction(this.danmakuActionManager);
        this.danmakuActionManager.bindChannel(danmu);

        this.danmakuQzActionManager = new DanmakuQzActionManager();
        danmuQuanzhan.setDanAction(this.danmakuQzActionManager);
        this.danmakuQzActionManager.bindChannel(danmuQuanzhan);

        this.danmakuTopActionManager = new TopNotifyDanmakuManager();
        topNotifyAnimDanmu.setDanAction(this.danmakuTopActionManager);
        this.danmakuTopActionManager.bindChannel(topNotifyAnimDanmu);

        this.danmakuActionManagercs = new DanmakuActionManagercs(danmuOnClick);
        danmuChuansongmen.setDanAction(this.danmakuActionManagercs);
        this.danmakuActionManagercs.bindChannel(danmuChuansongmen);

    }

    /**
     * 添加全站弹幕
     */
    public void addQuanzhanDanmu(boolean isQuanzhan, DanmakuEntity entity) {
        // Site-wide entries go to their manager as given; regular entries are passed as a new
        // DanmakuEntity built from the argument.
        if (isQuanzhan) {//判断是否为全站弹幕
            LogUtil.tag("IMLOG:  ").e("全站弹幕==>");
            if (danmakuQzActionManager != null) {
                danmakuQzActionManager.addDanmaku(entity);
            }
        } else {
            if (danmakuActionManager != null) {
                LogUtil.tag("IMLOG:  ").e("普通弹幕==>");
                danmakuActionManager.addDanmaku(new DanmakuEntity(entity));
            }
        }

    }

    /**
     * 添加开通贵族弹幕，当前用户是该用户的代理时弹出奖励提示
     */
    public void addDanmu(AllDanmuModel allDanmuModel, DanmakuEntity entity, String isAgentRoom, Activity activity) {

        LogUtil.tag("IMLOG:  ").e("开通贵族弹幕==>");

        if (danmakuActionManager != null) {
            danmakuActionManager.addDanmaku(entity);
        }
        // Only whether isAgentRoom is non-null matters; its value is not read. The reward dialog
        // appears when the current user's id string equals the model's agent id.
        if (isAgentRoom != null) {
            if (UserInfoManager.INSTANCE.getUserIdtoString().equals(allDanmuModel.getAgent_id())) {
                String title = "";
                // Levels "1" to "4" map to the four VIP titles; any other level leaves the title
                // empty in the message.
                switch (entity.getLevel()) {
                    case "1":
                        title = "VIP";
                        break;
                    case "2":
                        title = "黄金VIP";
                        break;
                    case "3":
                        title = "钻石VIP";
                        break;
                    case "4":
                        title = "至尊VIP";
                        break;
                }
                String content = allDanmuModel.getNickname() + "用户在您的直播间办理" + title + ";你已获得" + allDanmuModel.getShell()
                        + "星光奖励，详情请至个人中心-我的奖励页面查看";
                CommDialog dialog = new CommDialog();
               // The dialog's confirm button only dismisses it; cancel does nothing.
               dialog. CommDialog(activity, "提示", content, true, R.color.main_red, "确定", "", new CommDialog.Callback() {
                    @Override
                    public void onOK() {
                        dialog.cancelDialog();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

        }
    }

    /**
     * 添加弹幕，主要是针对大礼物、幸运礼物显示
     */
    public void addTopDanmu(boolean isbiggift, AllWorldModel entity) {
        // A big gift is reported with type 1 and cid 2, and a lucky gift with type 2 and cid 1;
        // either way the entry is also queued as a top notice.
        if (isbiggift) {
            LogUtil.tag("IMLOG:  ").e("大礼物弹幕==>");
            addGiftInfoMsg(entity, 1, 2);
        } else {
            LogUtil.tag("IMLOG:  ").e("幸运礼物弹幕==>");
            addGiftInfoMsg(entity, 2, 1);
        }
        if (danmakuTopActionManager != null) {
            danmakuTopActionManager.addTopNotify(entity);
        }
    }

    /**
     * 添加传送门弹幕，点击可前往其直播间
     */
    public void addTransfer(AlltransferModel model) {
        if (danmakuActionManagercs != null) {
            danmakuActionManagercs.addTransfer(model);
        }
    }

    /**
     * 把礼物信息通知给监听者
     */
    public void addGiftInfoMsg(AllWorldModel entity, int goodType, int cid) {
        // The model is kept in a field and replaced on each call; the gift count is always "1",
        // and the multiple comes from the entity's contents.
        model = new GiftInfoMsgModel();
        model.setSenderName(entity.getNickname());
        model.setGiftName(entity.getContents().getGrab());
        model.setReceiveName(entity.getContents().getAnchor());
        model.setGiftCount(String.valueOf(1));
        model.setCid(String.valueOf(cid));
        model.setMultiple(String.valueOf(entity.getContents().getMutil()));
        model.setType(goodType);
        // setOnDanmuNotifyListener must be called before addTopDanmu or addGiftInfoMsg, because
        // the listener is invoked directly here.
        mOnDanmuNotifyListener.danmuNotify(model);
    }

    /**
     * Stops each channel before releasing it; null channels are skipped.
     */
    public void removeDanmu() {
        if (danmu != null) {
            danmu.stopDanmu();
            danmu.release();
        }
        if (danmuQuanzhan != null) {
            danmuQuanzhan.stopDanmu();
            danmuQuanzhan.release();
        }
        if (topNotifyAnimDanmu != null) {
            topNotifyAnimDanmu.stopDanmu();
            topNotifyAnimDanmu.release();
        }
        if (danmuChuansongmen != null) {
            danmuChuansongmen.stopDanmu();
            danmuChuansongmen.release();
        }
    }

    public void setOnDanmuNotifyListener(OnDanmuNotifyListener mOnDanmuNotifyListener) {
        this.mOnDanmuNotifyListener = mOnDanmuNotifyListener;
    }

    public interface OnDanmuNotifyListener {
        public void danmuNotify(GiftInfoMsgModel giftInfoMsgModel);
    }
}
