/*
 * Shows a bottom sheet listing the members of a room, fetched from the server one page at a time
 * and appended as the user scrolls. onCreateDialog reads the room id from the arguments, builds
 * the list and requests page 1. Each load-more raises currentPage and requests the next page.
 * Every response is posted to the handler, which parses it and appends to mDatas, the list the
 * adapter reads. Tapping a row passes that member's uid and the host id to the room fragment given
 * to setListener, so taps do nothing until setListener has been called.
 */
package com.calrovel.live.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.room.fragment.BaseRoomLiveFragment;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.galmeto.base.utils.WidgetBgUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NewMemberListFragmengDailog extends DialogFragment implements View.OnClickListener, XRecyclerView.LoadingListener {
    /**
     * newInstance writes under the same "position" key, and onCreateDialog reads that value back
     * as the room id.
     */
    private static final String ARG_POSITION = "position";
    private String roomid;
    private XRecyclerView xRecyclerView;
    private MemberListAdapter adapter;
    /**
     * Starts at 1. It is raised before each load-more request and lowered again when a response
     * fails, so it always names the page last asked for.
     */
    private int currentPage = 1;
    /**
     * The adapter is built over this same list, so appending here and then calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private ArrayList<MamberModel> mDatas = new ArrayList<>();
    /**
     * Null until setListener is called; row taps are ignored while it is null.
     */
    private BaseRoomLiveFragment chatLink;
    private String hostId;


    /**
     * The id passed in becomes the room id used by every member-list request.
     */
    public static NewMemberListFragmengDailog newInstance(String param1) {
        NewMemberListFragmengDailog fragment = new NewMemberListFragmengDailog();
        Bundle args = new Bundle();
        args.putString("position", param1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // With no arguments roomid stays null, and the request is still sent.
        if (arguments != null) {
            roomid = arguments.getString(ARG_POSITION);
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_member_list, null);
        xRecyclerView = view.findViewById(R.id.x_recycler);
        Dialog mShare = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        mShare.setContentView(view);
        Window mWindow = mShare.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Bottom gravity with full width makes the dialog sit across the bottom of the screen as a
        // sheet.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);

        mShare.show();
        setCancelable(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        adapter = new MemberListAdapter(getContext(), R.layout.item_member_list_dialog, mDatas);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Because of the header offset, tapping adapter position 1 opens the member at
                // mDatas index 0.
                if (chatLink != null) {
                   // position is offset by one for the XRecyclerView header
                   chatLink.showPersonalInfo(mDatas.get(position - 1).getUid(), hostId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setLayoutManager(linearLayoutManager);
        xRecyclerView.setLoadingListener(this);
        // Only paging down is used; onRefresh is left empty.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(true);
        // Requests page 1, since currentPage is still at its initial value here.
        getData();
        return mShare;
    }

    private void getData() {
        // The page number is sent as a string. Only onSuccess is overridden, and it hands the raw
        // response to the handler as message 1, so parsing and view changes happen on the
        // handler's thread.
        HttpAction.getInstance().getRoomMemberList(AppConfig.memberListUrl, "1",roomid, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), String.valueOf(currentPage), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                handler.obtainMessage(1, str).sendToTarget();
            }
        });
    }

    /**
     * A success code with an empty page shows "no more" and turns load-more off for good. A
     * non-empty page is appended. Responses that fail to parse or carry a failure code end the
     * load-more and step currentPage back so that page is requested again.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            CommonListResult<MamberModel> model = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<MamberModel>>() {
            }.getType());
            if (model != null && HttpFunction.isSuccess(model.code)) {
                // Drops the page once the activity is gone or finishing, so views are not touched
                // after the screen closes.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return false;
                }
                if (model.data.size() == 0) {
                    ToastUtils.show(getContext(), "没有更多了");
                    xRecyclerView.setLoadingMoreEnabled(false);
                } else {
                    mDatas.addAll(model.data);
                    adapter.notifyDataSetChanged();
                    xRecyclerView.loadMoreComplete();
                }
            } else {
                // For example, if loading page 3 fails, currentPage drops back to 2, and the next
                // onLoadMore asks for page 3 again. It never drops below 1.
                if (currentPage > 1) {
                    currentPage--;
                }
                xRecyclerView.loadMoreComplete();
            }
            return false;
        }
    });

    /**
     * Looks up a resource id by name and type in this app's package; getIdentifier returns 0 when
     * no match exists.
     */
    private int getResource(String type, String name) {
        return getResources().getIdentifier(name, type, getContext().getPackageName());
    }


    @Override
    public void onClick(View v) {
        // Only records the click for instrumentation; no view action is wired to it.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Raising the page before the request means a failed request has to undo this step, which
        // the handler does.
        currentPage++;
        getData();
    }

    /**
     * Must be called before the user taps a row; hostId is passed unchanged to showPersonalInfo.
     */
    public void setListener(BaseRoomLiveFragment chatLink,String hostId){
        this.chatLink = chatLink;
        this.hostId = hostId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Clears queued responses so that a reply arriving after destroy does not update views
            // that are already gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Binds each MamberModel to the item_member_list_dialog row layout.
     */
    class MemberListAdapter extends CommonAdapter<MamberModel> {

        public MemberListAdapter(Context context, int layoutId, List<MamberModel> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, MamberModel mamberModel, int position) {
            bindItem(holder, mamberModel, position);
        }

        protected void bindItem(ViewHolder holder, MamberModel mamberModel, int position) {
            GlideHelper.loadAvatar(holder.getView(R.id.iv_head), mamberModel.getAvatar());
            holder.setText(R.id.tv_nickname, mamberModel.getNickname());
            holder.setText(R.id.tv_user_id, "ID: " + mamberModel.getUid());

            // The font is loaded from assets again every time a row is bound.
            Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "DINCond-Bold.otf");
            TextView treasureLevel = (TextView) holder.getView(R.id.tv_treasure_level);
            treasureLevel.setTypeface(typeFace);
            WidgetBgUtils.setSmallLevelBg(holder.getView(R.id.tv_treasure_level), Integer.valueOf(mamberModel.getLevel()));
            setVipLevel(holder, mamberModel.getVip_level());
        }

        /**
         * Each level from "1" to "5" shows its matching small VIP image, and any other value, such
         * as "0" or "6", hides the icon. Making it visible first matters because a recycled row
         * may have been hidden by an earlier member.
         */
        private void setVipLevel(ViewHolder holder, String level) {
            holder.setVisible(R.id.iv_vip_level, true);
            if (level.equals("1")) {
                holder.setImageResource(R.id.iv_vip_level, R.drawable.vip_img_small_1);
            } else if (level.equals("2")) {
                holder.setImageResource(R.id.iv_vip_level, R.drawable.vip_img_small_2);
            } else if (level.equals("3")) {
                holder.setImageResource(R.id.iv_vip_level, R.drawable.vip_img_small_3);
            } else if (level.equals("4")) {
                holder.setImageResource(R.id.iv_vip_level, R.drawable.vip_img_small_4);
            } else if (level.equals("5")) {
                holder.setImageResource(R.id.iv_vip_level, R.drawable.vip_img_small_5);
            } else {
                holder.setVisible(R.id.iv_vip_level, false);
            }
        }
    }
}
