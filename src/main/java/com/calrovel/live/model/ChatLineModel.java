package com.calrovel.live.model;

import com.calrovel.live.application.App;
import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.galmeto.im.MsgModel;

/**
 * One line of the room chat, in the form the room IM messages carry it; msg holds a MsgModel as
 * JSON.
 */
public class ChatLineModel {
    public int userAction;
    public int userId;
    public String nickName;
    public String headPic;
    public String vipLevel;
    public int isNewAgent;
    public int isPotential;
    public boolean isnewviplabel;
    public String normal_Msg;
    public String msg;

    /** A new line: the current user's "entered" (action 261). */
    public ChatLineModel setEnterRoomMedel() {
        return new ChatLineModel().fillMine(261, "进入了直播间");
    }

    /** A new line: the given user's "left" (action 262). */
    public ChatLineModel setExitRoomMedel(UserInfoModel user) {
        ChatLineModel line = new ChatLineModel();
        line.fill(262, user, "离开了");
        line.msg = JsonUtil.getInstance().toJson(new MsgModel(user.getLevel(), line.normal_Msg));
        return line;
    }

    /** A new line: the current user's VIP entrance (action 268); its msg carries the VIP level. */
    public ChatLineModel setVVipModel() {
        return new ChatLineModel().fillMine(268, UserInfoManager.INSTANCE.getUserInfo().getVip_level());
    }

    private ChatLineModel fillMine(int action, String text) {
        UserInfoModel me = UserInfoManager.INSTANCE.getUserInfo();
        fill(action, me, text);
        isNewAgent = App.isNewAgent ? 1 : 0;
        isPotential = App.isPotential ? 1 : 0;
        MsgModel m = new MsgModel();
        m.MsgMode(me.getLevel(), text, me.getNickname(), me.getVip_level(), me.is_viceAgent());
        msg = JsonUtil.getInstance().toJson(m);
        return this;
    }

    private void fill(int action, UserInfoModel user, String text) {
        userAction = action;
        userId = user.getUid();
        nickName = user.getNickname();
        headPic = user.getAvatar();
        vipLevel = user.getVip_level();
        isnewviplabel = user.getIsnewviplabel();
        normal_Msg = text;
    }
}
