/*
 * Builds the live room header: it inflates the layout, wires every clickable child to one click
 * handler, starts a chronometer at construction and sets up a horizontal member strip. Callers
 * must pass room data through initData before member updates or item clicks, because those read
 * the host from mLiveModel. Member updates and leave events change the shared mMemberList in place
 * and then refresh the adapter. Clicks and chronometer ticks are forwarded to the two optional
 * listeners. The chronometer is stopped when the observed lifecycle reaches ON_DESTROY.
 */
package com.calrovel.live.room.view;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.room.adapter.MemberOnlineAdapter;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.MarqueTextView;
import com.galmeto.base.bean.EntenModel;
import com.galmeto.base.bean.GiftAnimationModel;
import com.galmeto.base.bean.MemberModel;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.helper.UserInfoManager;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomTopView extends RelativeLayout implements LifecycleObserver, View.OnClickListener {
    private Chronometer chronometer;
    private Button btnFollow, btnMoreOnline;
    private ImageView headImg;
    private MarqueTextView adminUserName;
    private TextView hostId, tvMyDiamond, btnLiveReport;

    private EntenModel mEntenModel;
    private LiveModel mLiveModel;

    /**
     * The adapter is built over this exact list object, so notifyMemberList and clearLeaveUserHead
     * change its contents rather than replacing it; a new list would leave the adapter showing
     * stale members.
     */
    private List<MemberModel> mMemberList = new ArrayList<>();
    private RecyclerView onlineRecycler;
    private MemberOnlineAdapter onlineAdapter;
    private OnTopViewClickListener mListener;
    private OnTimeTickListener mOnTimeTickListener;

    public LiveRoomTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent and then added with addView at the end, so the header sits as a
        // child inside this RelativeLayout.
        View view = View.inflate(getContext(), R.layout.live_room_headview, null);
        chronometer = view.findViewById(R.id.liveTime);
        btnFollow = view.findViewById(R.id.btnFollow);
        headImg = view.findViewById(R.id.headImg);
        onlineRecycler = view.findViewById(R.id.grid_online);
        btnMoreOnline = view.findViewById(R.id.btn_online);
        adminUserName = view.findViewById(R.id.adminUserName);
        tvMyDiamond = view.findViewById(R.id.tvMyDiamond);
        btnLiveReport = view.findViewById(R.id.btnLiveReport);
        hostId = view.findViewById(R.id.hostId);
        btnFollow.setOnClickListener(this);
        btnMoreOnline.setOnClickListener(this);
        tvMyDiamond.setOnClickListener(this);
        btnLiveReport.setOnClickListener(this);
        headImg.setOnClickListener(this);
        // The clock starts counting as soon as the view is built, before any room data arrives;
        // ticks reach a listener only after setOnTimeTickListener is called.
        timeGoing();
        setMemberRecyclerView();
        addView(view);
    }

    public void initData(boolean isLiving, LiveModel liveModel, EntenModel entenModel) {
        // A live session shows the timer and hides follow; otherwise the host name is shown.
        if (isLiving) {
            chronometer.setVisibility(VISIBLE);
            btnFollow.setVisibility(GONE);
        } else {
            adminUserName.setVisibility(VISIBLE);
        }
        mLiveModel = liveModel;
        mEntenModel = entenModel;
        // setData then sets follow visibility again from mEntenModel, so the GONE above lasts only
        // if entenModel is null or already followed.
        setData();
    }

    /**
     * size and secrectSize are both counts; which one the button shows depends on whether the room
     * is secret or viewed by its host.
     */
    public void notifyMemberList(List<MemberModel> list , long size , long secrectSize) {
        mMemberList.clear();
        mMemberList.addAll(list);
        if (onlineAdapter != null) {
            onlineAdapter.notifyDataSetChanged();
        }
        // Because && binds tighter than ||, this reads as (password is "1") or (current user is
        // the host and App.secretPsd is non-empty); either case shows secrectSize. It needs
        // mLiveModel, so initData must come first.
        if (!TextUtils.isEmpty(mLiveModel.getRoom_password())&&mLiveModel.getRoom_password().equals("1") || (UserInfoManager.INSTANCE.getUserIdtoString().equals(mLiveModel.getHost().getUid()) && !TextUtils.isEmpty(App.secretPsd))){
            btnMoreOnline.setText(String.valueOf(secrectSize));
        }else {
            btnMoreOnline.setText(String.valueOf(size));
        }
    }

    //房间成员列表
    private void setMemberRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        onlineRecycler.setLayoutManager(manager);
        // Adapter and layout manager are created once here, bound to mMemberList for the view's
        // whole life.
        onlineAdapter = new MemberOnlineAdapter(getContext(), R.layout.item_member_list, mMemberList);
        onlineRecycler.setAdapter(onlineAdapter);
        onlineAdapter.notifyDataSetChanged();

        onlineAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (mListener != null) {
                    // The position indexes mMemberList directly, so it relies on the list and
                    // adapter staying in step after each change.
                    mListener.clickMember(mMemberList.get(position).getUid(), mLiveModel.getHost().getUid());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    //设置显示数据
    private void setData() {
        if (mEntenModel != null) {
            if (mEntenModel.isFollowed()) {
                btnFollow.setVisibility(GONE);
                btnFollow.setEnabled(false);
            } else {
                btnFollow.setVisibility(VISIBLE);
                btnFollow.setEnabled(true);
            }
        }
        // mLiveModel and its host must be non-null here; initData is the only place that sets
        // them.
        GlideHelper.loadImage(headImg, mLiveModel.getHost().getAvatar());
        // A uid of "123" is shown as "ID123".
        hostId.setText(String.format("ID%s", mLiveModel.getHost().getUid()));
        adminUserName.setText(mLiveModel.getHost().getUsername());
        if (mEntenModel != null) {
            // The diamond text written here is later parsed back by updataAnchorDiamondNum, so its
            // format must stay one it can read.
            tvMyDiamond.setText(Utility.formatNumber(mEntenModel.getAccumulate_points()));
        }
    }

    //开始计时
    private void timeGoing() {
        chronometer.start();
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Runs on each chronometer tick and reports total elapsed seconds derived from the
                // displayed text.
                if (mOnTimeTickListener != null)
                    mOnTimeTickListener.timeTick(getChronometerSeconds(chronometer));
            }
        });
    }

    //当有人送礼成功时，主播的钻石就会有所变化
    public void updataAnchorDiamondNum(GiftAnimationModel giftAnimationModel) {
        // The count is rebuilt from the formatted text on screen, not from a stored number.
        String diamondNumStr = tvMyDiamond.getText().toString();
        Float diamondNum;
        // The 万 suffix scales the leading number by 10000 and 亿 by 100000000; text without either
        // must parse directly as a float or parseFloat throws.
        if (diamondNumStr.contains("万")) {
            Float diamond = Float.valueOf(Float.parseFloat(diamondNumStr.split("万")[0]) * 10000F);
            // Increase is charge_assign/100 × gift amount × price; for "1.5万", charge "50", amount
            // 2, price 10: 15000 + 0.5×2×10 = 15010.
            diamondNum = Float.valueOf(diamond + Float.parseFloat(giftAnimationModel.getCharge_assign()) / 100 * giftAnimationModel.getGiftAmount() * giftAnimationModel.getPrice());
        } else if (diamondNumStr.contains("亿")) {
            Float diamond = Float.valueOf(Float.parseFloat(diamondNumStr.split("亿")[0]) * 100000000F);
            diamondNum = Float.valueOf(diamond + Float.parseFloat(giftAnimationModel.getCharge_assign()) / 100 * giftAnimationModel.getGiftAmount() * giftAnimationModel.getPrice());
        } else {
            diamondNum = Float.valueOf(Float.valueOf(Float.parseFloat(diamondNumStr)) + Float.parseFloat(giftAnimationModel.getCharge_assign()) / 100 * giftAnimationModel.getGiftAmount() * giftAnimationModel.getPrice());
        }
        // The sum is formatted again with the same helper, so the text keeps its suffix style.
        tvMyDiamond.setText(Utility.formatNumber(String.valueOf(diamondNum)));
    }

    //清除离开房间用户
    public void clearLeaveUserHead(String uid) {
        if (mMemberList != null && mMemberList.size() > 0) {
            for (int i = 0; i < mMemberList.size(); i++) {
                // Every entry whose uid matches is removed; uid must be non-null since equals is
                // called on it.
                if (uid.equals(mMemberList.get(i).getUid())) {
                    mMemberList.remove(i);
                }
            }
            if (onlineAdapter != null) {
                onlineAdapter.notifyDataSetChanged();
            }
        }
    }

    //获取开始计时的时长
    private int getChronometerSeconds(Chronometer chronometer) {
        int m, s, h;
        String time = chronometer.getText().toString();
        // Seven or more characters is read as H:MM:SS; "1:02:03" gives 3600 + 120 + 3 = 3723.
        if (time.length() >= 7) {
            String[] times = time.split(":");

            int times0 = Integer.parseInt(times[0]);
            int times1 = Integer.parseInt(times[1]);
            int times2 = Integer.parseInt(times[2]);

            h = times0 * 3600;
            m = times1 * 60;
            s = times2;
            return h + m + s;
        } else if (time.length() == 5) {
            String[] times = time.split(":");
            int times0 = Integer.parseInt(times[0]);
            int times1 = Integer.parseInt(times[1]);
            m = times0 * 60;
            s = times1;
            return m + s;
        } else {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls wrap the whole dispatch so the instrumentation sees each click
        // as one action.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnFollow:
                if (mListener != null)//关注
                    mListener.payAttentionTo();
                break;
            case R.id.btnLiveReport:
                if (mListener != null)
                    mListener.reportAnchor();
                break;
            case R.id.btn_online:
                if (mListener != null)
                    mListener.clickMoreMembers();
                break;
            case R.id.headImg:
                if (mListener != null)
                    mListener.clickAnchorHead();
                break;
            case R.id.tvMyDiamond://守护榜
                if (mListener != null) mListener.clickGuard();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Hides and disables the button together, so a hidden follow button cannot also be clicked.
     */
    public void setBtnFollowGone() {
        btnFollow.setVisibility(GONE);
        btnFollow.setEnabled(false);
    }

    public void setBtnFollowVisible() {
        btnFollow.setVisibility(VISIBLE);
        btnFollow.setEnabled(true);
    }

    public interface OnTopViewClickListener {
        void clickGuard();

        void clickMember(String memberId, String anchorId);

        void clickMoreMembers();

        void clickAnchorHead();

        void reportAnchor();

        void payAttentionTo();
    }

    public interface OnTimeTickListener {
        void timeTick(int seconds);
    }

    public void setOnTimeTickListener(OnTimeTickListener listener) {
        mOnTimeTickListener = listener;
    }

    /**
     * Only one click listener is held; a later call replaces the earlier one.
     */
    public void SetOnTopViewClickListener(OnTopViewClickListener listener) {
        mListener = listener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        DebugLogs.log("ON_CREATE");

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        DebugLogs.log("ON_RESUME");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        // Stops the ticks that timeGoing started at construction, so no more timeTick calls
        // follow.
        chronometer.stop();
        DebugLogs.log("ON_DESTROY");
    }
}
