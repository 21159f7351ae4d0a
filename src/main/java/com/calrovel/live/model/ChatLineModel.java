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

    /** The current user's "entered" line (action 261). */
    public ChatLineModel setEnterRoomMedel() {
        return fillMine(261, "进入了直播间");
    }

    /** The given user's "left" line (action 262). */
    public ChatLineModel setExitRoomMedel(UserInfoModel user) {
        fill(262, user, "离开了");
        msg = JsonUtil.getInstance().toJson(new MsgModel(user.getLevel(), normal_Msg));
        return this;
    }

    /** The current user's VIP entrance (action 268); its msg carries the VIP level. */
    public ChatLineModel setVVipModel() {
        return fillMine(268, UserInfoManager.INSTANCE.getUserInfo().getVip_level());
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
