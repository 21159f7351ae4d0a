/*
 * Bottom-anchored dialog that lists members page by page. newInstance stores a position string in
 * the arguments; onCreateDialog reads it, builds a full-width dialog at the bottom, sets up the
 * XRecyclerView for load-more only and requests page 1. Each request posts its response string, or
 * an empty string on failure, to resultHandler, which appends the new members, turns load-more off
 * on an empty page or steps the page back. Tapping a row calls chatLink.showPersonalInfo with that
 * member's uid and the roomId given to setChatLink, so taps do nothing until setChatLink is
 * called.
 */
package com.calrovel.live.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.newChatRoom.NewChatLink;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.model.base.CommonListResult;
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
import java.util.Map;

public class MemberListFragmengDailog extends DialogFragment implements View.OnClickListener, XRecyclerView.LoadingListener {

    private static final String positionArgKey = "position";
    private String positionArg;
    private XRecyclerView memberList;
    private MemberListAdapter adapter;
    /**
     * 1-based number of the page last requested; onLoadMore raises it before each request.
     */
    private int page = 1;
    /**
     * Backing list shared with the adapter; it is only appended to, and the adapter shows the new
     * rows after notifyDataSetChanged.
     */
    private ArrayList<MamberModel> members = new ArrayList<>();
    private NewChatLink chatLink; // 房间内部接口
    /**
     * Room ID passed along with row taps; null until setChatLink is called.
     */
    private String roomId;

    /**
     * The position string is kept in the arguments bundle so it outlives a recreated fragment;
     * loadMembers sends it as a request parameter.
     */
    public static MemberListFragmengDailog newInstance(String position) {
        MemberListFragmengDailog fragment = new MemberListFragmengDailog();
        Bundle args = new Bundle();
        args.putString(positionArgKey, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            positionArg = bundle.getString(positionArgKey);
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_member_list, null);
        memberList = view.findViewById(R.id.x_recycler);
        Dialog dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM; // 底部
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   // 宽度持平
        mWindow.setAttributes(lp);
        dialog.show();
        setCancelable(true);

        // 初始化列表
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new MemberListAdapter(getContext(), R.layout.item_member_list_dialog,members);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (chatLink != null) {
                    // The reported position is one ahead of the list index, for example a tap
                    // reported at position 1 reads members.get(0).
                    chatLink.showPersonalInfo(members.get(position - 1).getUid(), roomId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        memberList.setAdapter(adapter);
        memberList.setLayoutManager(manager);
        memberList.setLoadingListener(this);
        // Only load-more is used; with pull refresh off, onRefresh is left empty.
        memberList.setPullRefreshEnabled(false);
        memberList.setLoadingMoreEnabled(true);

        // The first page is requested as soon as the dialog is built.
        loadMembers();

        return dialog;
    }

    private void loadMembers() {
        // Sends the fixed "1", positionArg, user ID, token and page; page is read at call time, so
        // onLoadMore must raise it before calling here.
        HttpAction.getInstance().getMemberList(AppConfig.memberListUrl,"1", positionArg,UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(),String.valueOf(page),new HttpBusinessCallback()
        {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                resultHandler.obtainMessage(1,response).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> map) {
                super.onFailure(map);
                // A failed request is handled as an unparsable response.
                resultHandler.obtainMessage(1,"").sendToTarget();
            }
        });
    }

    /**
     * Looks up a resource ID by name and type in the app's package; Resources.getIdentifier
     * returns 0 when no such resource exists.
     */
    private int getResourceId(String type, String name) {
        return getResources().getIdentifier(name, type, getContext().getPackageName());
    }

    @Override
    public void onClick(View v) {
        // The two instrumentation calls are the only work, so a click routed here does nothing
        // else.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // For example, after page 1 has loaded, the first load-more requests page 2.
        page ++;
        loadMembers();
    }

    private Handler resultHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg) {
            // Failed requests, unparsable or unsuccessful responses end the load-more and step page back so that
            // page is requested again. Results that arrive after the activity is gone or finishing
            // are dropped.
            CommonListResult<MamberModel> result = JsonUtil.getInstance().fromJson(msg.obj.toString(),new TypeToken<CommonListResult<MamberModel>>(){}.getType());
            if(result != null && HttpFunction.isSuccess(result.code)){
                // The activity check guards only the success branch; the failure branch below
                // still touches the list.
                if(getActivity() == null || getActivity().isFinishing()){
                    return false;
                }
                // An empty page ends paging: load-more is switched off, loadMoreComplete is not
                // called and page keeps the empty page's number.
                if (result.data.size() == 0) {
                    // 禁止上拉加载
                    ToastUtils.showToast(getContext(), "没有更多了");
                    memberList.setLoadingMoreEnabled(false);
                } else {
                    // 追加到原列表
                    members.addAll(result.data);
                    adapter.notifyDataSetChanged();
                    memberList.loadMoreComplete();
                }
            } else {
                // page never drops below 1, so a failed first page is requested again as page 1.
                if (page > 1) {
                    page--;
                }
                memberList.loadMoreComplete();
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resultHandler != null) {
            // Clears any queued results so none are handled after the fragment is destroyed.
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Raw CommonAdapter over members; convert casts each item to MamberModel and forwards it to
     * bindItem.
     */
    class MemberListAdapter extends CommonAdapter {
        public MemberListAdapter(Context mContext, int layoutId, List<MamberModel> datas) {
            super(mContext, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, Object item, int position) {
            bindItem(holder, (MamberModel)item, position);
        }

        protected void bindItem(ViewHolder holder, MamberModel item, int position) {
            GlideHelper.loadAvatar((ImageView)holder.getView(R.id.iv_head),item.getAvatar());
            holder.setText(R.id.tv_nickname,item.getNickname());
            holder.setText(R.id.tv_user_id,"ID: " + item.getUid());
            // 加载字体
            Typeface font = Typeface.createFromAsset(mContext.getAssets(), "DINCond-Bold.otf");
            TextView treasureTextView = holder.getView(R.id.tv_treasure_level);
            treasureTextView.setTypeface(font);
            //设置宝箱等级背景颜色
            WidgetBgUtils.setSmallLevelBg(holder.getView(R.id.tv_treasure_level), Integer.valueOf(item.getLevel()));

            bindVipLevel(holder, item.getVip_level());
        }

        /**
         * Levels "1" to "5" map to the five small VIP images, and any other string such as "0" or
         * "6" hides the icon. The icon is set visible first because rows are recycled and an
         * earlier row may have hidden it; a null vipLevel throws on equals.
         */
        private void bindVipLevel(ViewHolder holder, String vipLevel) {
            holder.setVisible(R.id.iv_vip_level, true);
            if (vipLevel.equals("1")) {
                holder.setImageResource(R.id.iv_vip_level, R.drawable.vip_img_small_1);
            } else if (vipLevel.equals("2")) {
                holder.setImageResource(R.id.iv_vip_level, R.drawable.vip_img_small_2);
            } else if (vipLevel.equals("3")) {
                holder.setImageResource(R.id.iv_vip_level, R.drawable.vip_img_small_3);
            } else if (vipLevel.equals("4")) {
                holder.setImageResource(R.id.iv_vip_level, R.drawable.vip_img_small_4);
            } else if (vipLevel.equals("5")) {
                holder.setImageResource(R.id.iv_vip_level, R.drawable.vip_img_small_5);
            } else {
                holder.setVisible(R.id.iv_vip_level, false);
            }
        }
    }

    /**
     * Must be called after newInstance for row taps to reach the room; without it a tap is
     * ignored.
     */
    public void setChatLink(NewChatLink link, String roomId) {
        chatLink  = link;
        this.roomId = roomId;
    }
}
