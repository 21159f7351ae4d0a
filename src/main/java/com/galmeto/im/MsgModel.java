/*
 * Serializable holder for one chat line's display data: sender level and VIP level, message text,
 * and extras for likes, room entry, follows, whispers, @ mentions, gift SVGA effects and medals.
 * Each constructor or MsgMode method fills only the fields for one kind of line. Every other field
 * keeps its initial value, which is an empty string for most fields but null for svga, numColor,
 * nameColor, uid, nickname and integral. Three constructors also record, as text, whether the
 * current user is a super admin.
 */
package com.galmeto.im;

import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.helper.UserInfoManager;

import java.io.Serializable;

public class MsgModel implements Serializable {
    /**
     * 用户等级
     */
    public String level = "";
    /**
     * vip等级
     */
    public String vipLevel = "";
    /**
     * 消息文字详细
     */
    public String normal_Msg = "";
    /**
     * 点亮爱心
     */
    public String n_loveMsg = "";
    /**
     * 进入直播间
     */
    public String enterRoom = "";
    /**
     * 被跟的用户的uid
     */
    public String n_Followuid = "";
    /**
     * 是否是超管
     */
    public String isManagerStr = "";

    public String n_SendUid = "";

    public String onuse = "";

    /**
     * Set only by the five-argument gift constructor, together with numColor, nameColor, uid and
     * nickname.
     */
    public String svga;
    //0表示赠送人 1表示被赠送人
    public String numColor;

    public String whisper_cmd = "";
    public String whisperToId = "";
    public String sendToName = "";

    public String atString = "";

    public String nameColor;

    public String uid;

    public String nickname;

    public String medalImg = "";

    public boolean is_viceAgent = false;

    public String integral;

    public MsgModel() {

    }

    /**
     * Leaves vipLevel and isManagerStr as empty strings.
     */
    public MsgModel(String level, String normal_Msg) {
        this.level = level;
        this.normal_Msg = normal_Msg;
    }

    /**
     * 礼物列表进入svga特效房间的实体
     *
     * @param numColor  展示数量颜色 0-表示是赠送人 1-- 表示是被赠送人
     */
    public MsgModel(String svga, String numColor, String nameColor, String uid, String nickname) {
        this.svga = svga;
        this.numColor = numColor;
        this.nameColor = nameColor;
        this.uid = uid;
        this.nickname = nickname;
    }

    /**
     * 填充礼物数据进行ui展示
     */
    public MsgModel(String level, String vipLevel, String normal_Msg, UserInfoModel m) {
        this.level = level;
        this.vipLevel = vipLevel;
        this.normal_Msg = normal_Msg;
        // The flag comes from the logged-in user held by UserInfoManager, not from m. A null login
        // info would throw NullPointerException here.
        if (UserInfoManager.INSTANCE.getLoginInfo().ismanager() == true) {
            isManagerStr = "是超管";
        } else {
            isManagerStr = "不是超管";
        }
    }

    public MsgModel(String level, String vipLevel, String normal_Msg, UserInfoModel m, String onuse) {
        this.level = level;
        this.vipLevel = vipLevel;
        this.normal_Msg = normal_Msg;
        this.onuse = onuse;
        if (UserInfoManager.INSTANCE.getLoginInfo().ismanager() == true) {
            isManagerStr = "是超管";
        } else {
            isManagerStr = "不是超管";
        }
    }

    /**
     * MsgMode overloads are plain methods that overwrite fields on an existing instance. They
     * leave all other fields unchanged, including isManagerStr.
     */
    public void MsgMode(String level, String n_SendUid, String n_Followuid, String normal_Msg, String vipLevel) {
        this.level = level;
        this.n_SendUid = n_SendUid;
        this.normal_Msg = normal_Msg;
        this.n_Followuid = n_Followuid;
        this.vipLevel = vipLevel;
    }

    /**
     * Sets no manager flag, so isManagerStr stays empty.
     */
    public MsgModel(String level, String vipLevel, String normal_Msg, String n_loveMsg) {
        this.level = level;
        this.vipLevel = vipLevel;
        this.normal_Msg = normal_Msg;
        this.n_loveMsg = n_loveMsg;
    }

    /**
     * Computes the manager flag, then stores the whisper and @ fields exactly as passed.
     */
    public MsgModel(String level, String vipLevel, String normal_Msg, String whisper_cmd, String whisperToId, String sendToName, String atString) {
        this.level = level;
        this.vipLevel = vipLevel;
        this.normal_Msg = normal_Msg;
        if (UserInfoManager.INSTANCE.getLoginInfo().ismanager() == true) {
            isManagerStr = "是超管";
        } else {
            isManagerStr = "不是超管";
        }
        this.whisper_cmd = whisper_cmd;
        this.whisperToId = whisperToId;
        this.sendToName = sendToName;
        this.atString = atString;
    }

    public void MsgMode(String level, String normal_Msg, String enterRoom) {
        this.level = level;
        this.normal_Msg = normal_Msg;
        this.enterRoom = enterRoom;
    }

    /**
     * The only method here that assigns is_viceAgent.
     */
    public void MsgMode(String level, String normal_Msg, String enterRoom,String vipLevel,boolean is_viceAgent) {
        this.level = level;
        this.normal_Msg = normal_Msg;
        this.enterRoom = enterRoom;
        this.vipLevel = vipLevel;
        this.is_viceAgent = is_viceAgent;
    }
}
