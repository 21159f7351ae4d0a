/*
 * Chat panel for a live room: it owns a vertical list of chat lines backed by an adapter, appends
 * received or locally built messages, keeps the newest line in view, and forwards avatar clicks
 * and super-admin notices to a listener. Local messages from buildMsgModle pass through the same
 * setChatLine filter as received ones, so both follow the same skip rules and the same
 * scroll-to-bottom step.
 */
package com.calrovel.live.room.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrovel.live.R;
import com.calrovel.live.adapter.ChatMsgOhterAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.model.ChatLineModel;
import com.galmeto.im.MsgModel;
import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;

public class ChatLineView extends RelativeLayout implements AdapterCallBack {

    protected Context context;
    protected ChatLineRecyclerView rcvChatLine;

    protected LinearLayoutManager llChatLineManager;
    /**
     * The adapter holds this same list, so changes made here show only after a notify call.
     */
    protected ArrayList<ChatLineModel> chatLists = new ArrayList<>();

    protected ChatMsgOhterAdapter chatMsgAdapter;


    public ChatLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = View.inflate(getContext(), R.layout.live_room_chatline, null);
        addView(view);

        rcvChatLine = (ChatLineRecyclerView) view.findViewById(R.id.rcvChatLine);
        llChatLineManager = new LinearLayoutManager(getContext());
        llChatLineManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvChatLine.setLayoutManager(llChatLineManager);
        chatMsgAdapter = new ChatMsgOhterAdapter(context, R.layout.item_chat_line, chatLists, this);
        rcvChatLine.setAdapter(chatMsgAdapter);
        chatMsgAdapter.notifyDataSetChanged();
    }

    public void cleanList() {
        if (chatLists != null) {
            chatLists.clear();
            if (chatMsgAdapter != null) {
                chatMsgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * uid is compared with the line's sender first and must not be null; a match drops the line
     * without adding it.
     */
    public void setChatLine(ChatLineModel model, String uid) {

        try {
            if (uid.equals(model.userId)) {
                return;
            }

            if (chatLists != null) {
                if (chatLists.size() > 0) {
                    ChatLineModel models = chatLists.get(chatLists.size() - 1);
                }
                if (model.userId == UserInfoManager.INSTANCE.getUserId() && model.userAction == 262){
                    //如果自己发出去的信息,socket回来的，就不显示
                    return;
                }
                // Each accepted line is appended, the adapter is refreshed, and the list scrolls
                // to the new last position.
                chatLists.add(model);
                if (chatMsgAdapter != null) {
                    chatMsgAdapter.notifyDataSetChanged();
                    moveToPosition(chatMsgAdapter.getItemCount() - 1);
                }
                // The line's msg JSON is parsed again only to find the super-admin marker, which
                // asks the listener to reload the online list.
                MsgModel mode = JsonUtil.getInstance().fromJson(model.msg, MsgModel.class);
                if (mode != null && mode.isManagerStr != null && mode.isManagerStr.equals("是超管")) {
                    if (mOnChatLineChangeListener != null) {
                        mOnChatLineChangeListener.getOnLineList();
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings position n into view: outside the visible range scrollToPosition is enough; inside
     * it, the child's top offset is scrolled away so that n sits at the top. Example: with
     * positions 3 to 8 visible, n = 5 gives child index 2, and that child's top value is the
     * scroll distance.
     */
    private void moveToPosition(int n) {
        int firstItem = llChatLineManager.findFirstVisibleItemPosition();
        int lastItem = llChatLineManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            rcvChatLine.scrollToPosition(n);
        } else if (n <= lastItem) {
            int top = rcvChatLine.getChildAt(n - firstItem).getTop();
            rcvChatLine.scrollBy(0, top);
        } else {
            rcvChatLine.scrollToPosition(n);
        }
    }

    /**
     * Builds a line for the current user from the stored profile and the app-wide agent and
     * potential flags, with msg holding the JSON of a MsgModel, then hands it to setChatLine; a
     * uid equal to the user's own uid therefore hides the line.
     */
    public void buildMsgModle(int UserAction, String msg, String uid) {
        UserInfoModel mine = UserInfoManager.INSTANCE.getUserInfo();
        ChatLineModel chatLineModel = new ChatLineModel();
        chatLineModel.isnewviplabel = mine.getIsnewviplabel();
        chatLineModel.userAction = UserAction;
        chatLineModel.userId = mine.getUid();
        chatLineModel.headPic = mine.getAvatar();
        chatLineModel.nickName = mine.getNickname();
        chatLineModel.vipLevel = mine.getVip_level();
        chatLineModel.isnewviplabel = mine.getIsnewviplabel();
        chatLineModel.isNewAgent = App.isNewAgent ? 1 : 0;
        chatLineModel.isPotential = App.isPotential ? 1 : 0;
        chatLineModel.normal_Msg = msg;
        MsgModel mMsgModel = new MsgModel(String.valueOf(mine.getLevel()), mine.getVip_level(), msg, mine);
        chatLineModel.msg = JsonUtil.getInstance().toJson(mMsgModel);
        setChatLine(chatLineModel, uid);
    }
    protected OnChatLineChangeListener mOnChatLineChangeListener;
    public void setOnChatLineChangeListener(OnChatLineChangeListener mOnChatLineChangeListener){
        this.mOnChatLineChangeListener = mOnChatLineChangeListener;
    }
    /**
     * openPersionDialog receives the id from an avatar click; getOnLineList is called when a
     * super-admin message arrives.
     */
    public interface OnChatLineChangeListener{
        void openPersionDialog(String uid);
        void getOnLineList();
    }

    @Override
    public void onClickImage(String id) {
        if (mOnChatLineChangeListener!= null){
            mOnChatLineChangeListener.openPersionDialog(id);
        }
    }
}
