/*
 * Routes live-room instant-messaging payloads to one RoomGroupMsgListener. receiveRoomGroupMsg
 * handles group messages keyed by a numeric chat type: it parses the JSON body into chat, gift or
 * danmaku models, or into nested JSON, and calls the matching callback. receiveGroupSystemMsg
 * handles system tips, which are either pipe-delimited share notices or Base64-encoded JSON
 * envelopes carrying a type and a msgBody. Many branches compare a user id in the payload with the
 * signed-in user from UserInfoManager, so moderation callbacks fire only on the targeted client.
 * The listener, context and room id are fixed at construction and shared by both entry points.
 */
package com.calrovel.live.room;

import android.content.Context;

import com.galmeto.base.utils.JsonUtil;
import com.quararen.logger.LogUtil;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.AllDanmuModel;
import com.calrovel.live.model.AllWorldModel;
import com.calrovel.live.model.AlltransferModel;
import com.calrovel.live.model.ChatLineModel;
import com.calrovel.live.model.DanmakuEntity;
import com.galmeto.im.MsgModel;
import com.calrovel.live.utils.string.security.Base64Utils;
import com.galmeto.base.bean.GiftAnimationModel;
import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.helper.UserInfoManager;
import com.calrovel.live.utils.TCUtils;
import com.tencent.imsdk.TIMUserProfile;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class keeps no state between messages, so each call to either public method is handled on
 * its own.
 */
public class RoomMessageProcess {
    /**
     * Every dispatch ends in a call on this listener. Many branches check it for null before
     * calling it.
     */
    private RoomGroupMsgListener roomGroupMsgListener;
    /**
     * This is read only by the normal_forceOffline broadcast-ban branch, which compares it with
     * the signed-in user's id.
     */
    private String chatRoomId; //当前聊天室号码
    /**
     * Used only to resolve the superManager_* string resources for the moderation messages.
     */
    private Context context;

    public RoomMessageProcess(Context context, RoomGroupMsgListener roomGroupMsgListener, String chatRoomId) {
        this.roomGroupMsgListener = roomGroupMsgListener;
        this.context = context;
        this.chatRoomId = chatRoomId;
    }

    /**
     * The body is parsed as a ChatLineModel before the switch, whatever chatType is, and that one
     * model serves the join, exit, chat, moderation, kick and mute cases. The gift, danmaku and
     * nested-JSON cases parse msg again into their own types. The type argument is never read.
     */
    public void receiveRoomGroupMsg(int chatType, String msg, final TIMUserProfile model, String type) {
        ChatLineModel chatLineModel = JsonUtil.getInstance().fromJson(msg, ChatLineModel.class);
        // This is compared only in the kicked-out case, against chatLineModel.msg, which carries
        // the target user id there.
        String myLiveuid = String.valueOf(UserInfoManager.INSTANCE.getUserId());

        switch (chatType) {
            case 261: //加入直播间
                if (roomGroupMsgListener != null) {
                    roomGroupMsgListener.userJoined(chatLineModel);
                }
                break;
            case 262://退出直播间
                if (roomGroupMsgListener != null) {
                    roomGroupMsgListener.userExit(chatLineModel.userId + "");
                }
                break;
            case 260://收到聊天信息
            // Both 260 and 266 lead to the same addChatLine call.
            case 266:
                if (roomGroupMsgListener != null) {
                    roomGroupMsgListener.addChatLine(chatLineModel);
                }
                break;
            case 257://直播间收到礼物
                GiftAnimationModel giftAnimationModel = JsonUtil.getInstance().fromJson(msg, GiftAnimationModel.class);

                LogUtil.tag("IMLOG:  ").e("礼物消息-->---");
                if (null != giftAnimationModel) {
                    if (roomGroupMsgListener != null) {
                        // The gift model's uid comes from the sender's IM profile identifier with
                        // the IM prefix removed, not from the JSON body.
                        giftAnimationModel.setUid(TCUtils.delImPrefix(model.getIdentifier()));
                        roomGroupMsgListener.receiveGift(giftAnimationModel);
                    }
                }
                break;
            case 268:// --vip
                if (roomGroupMsgListener != null) {
                    roomGroupMsgListener.vipEnter(msg);
                }
                break;
            case 258:// 直播间发送弹幕回调
                DanmakuEntity danmakuEntity = JsonUtil.getInstance().fromJson(msg, DanmakuEntity.class);
                // A danmaku with a null or empty msg is dropped, so the listener never gets a
                // blank bullet.
                if (danmakuEntity != null && danmakuEntity.msg != null && !danmakuEntity.msg.isEmpty()) {
                    if (roomGroupMsgListener != null) {
                        // Type 0 and isTop false mark this as an in-room danmaku. The site-wide
                        // broadcast path in receiveGroupSystemMsg sends type 1 and true instead.
                        danmakuEntity.setType(0);
                        roomGroupMsgListener.addQuanzhanDanmu(false,danmakuEntity);
                    }
                }
                break;
            case 270://--超管操作
                LogUtil.tag("IMLOG:  ").e("超管操作-->---");
                String adminname = UserInfoManager.INSTANCE.getUserId() + "";
                // Moderation acts only when chatLineModel.userId equals the signed-in user's id,
                // so the other clients in the room ignore the message. Within this case the
                // model's fields are reused: msg holds the action keyword, nickName a scope flag
                // and headPic a duration.
                if (adminname.equals(chatLineModel.userId + "")) {
                    if (chatLineModel.msg.equals("禁言")) {
                        String msgname;
                        if (chatLineModel.nickName.equals("是全局")) {
                            // Any headPic other than this exact string is read as seconds and
                            // shown as whole minutes by integer division. For example, "600" gives
                            // 10 and "90" gives 1.
                            if (chatLineModel.headPic.equals("4294967296")) {
                                msgname = context.getString(R.string.superManager_nospeek_tips);
                            } else {
                                msgname = String.format(context.getString(R.string.superManager_nospeek_time), Integer.parseInt(chatLineModel.headPic) / 60);
                            }
                        } else {
                            msgname = context.getString(R.string.superManager_link_official);
                        }
                        //禁言 提示 msg
                        if (roomGroupMsgListener != null) {
                            roomGroupMsgListener.adminNoSpeak(msgname);
                        }
                    } else if (chatLineModel.msg.equals("踢人")) {//踢人
                        LogUtil.tag("IMLOG:  ").e("踢人-->---");
                        if (roomGroupMsgListener != null) {
                            roomGroupMsgListener.adminKickUser();
                        }
                    } else if (chatLineModel.msg.equals("禁播")) {//禁播
                        String msgname;
                        // Only the "不是全局" scope can carry a time limit. There a headPic of "0"
                        // yields the lift-ban text, and any other value is shown as seconds
                        // divided by 60.
                        if (chatLineModel.nickName.equals("不是全局")) {
                            if (!chatLineModel.headPic.equals("0")) {
                                //限时禁播
                                msgname = "您已经被公会长禁播：" + Integer.valueOf(chatLineModel.headPic) / 60 + "分钟! 如有问题请咨询公会长.";
                            } else {
                                msgname = "您已经被公会长解除禁播";
                            }
                        } else {
                            msgname = "您已经被公会长禁播,如有问题请咨询公会长";
                        }
                        // The time argument is always 0 here. Only normal_forceOffline passes a
                        // real endTime.
                        roomGroupMsgListener.adminBan(msgname,0);
                    } else if (chatLineModel.msg.equals("封号")) {//封号
                        LogUtil.tag("IMLOG:  ").e("封号-->---");
                        if (roomGroupMsgListener != null) {
                            roomGroupMsgListener.adminBanAccount("您的账号因违规被管理员封停! 如有问题请联系官方客服.");
                        }
                    }
                }
                break;
            case 269://--超管关闭直播间
                if (roomGroupMsgListener != null) {
                    roomGroupMsgListener.adminCloseRoom(context.getString(R.string.superManager_closeLive));
                }
                break;
            case 267://--被踢出直播间
                // The kick targets one user: the user id sits in the msg field, and only the
                // matching client calls kickMySelf.
                if (chatLineModel != null && chatLineModel.msg.equals(myLiveuid)) {
                    if (roomGroupMsgListener != null) {
                        roomGroupMsgListener.kickMySelf();
                    }
                }
                break;
            case 274://自己被禁言
                if (roomGroupMsgListener != null) {
                    roomGroupMsgListener.noSpeak(chatLineModel.msg);
                }
                break;
            case 277://连麦事件开始
                try {
                    // For mic events the outer JSON's "msg" field is itself a JSON string, so the
                    // body is parsed twice. If "msg" is missing, optString gives "", and the
                    // second parse throws a JSONException. That exception is caught below, so
                    // micBegin is not called.
                    JSONObject jsonMicOn = new JSONObject(new JSONObject(msg).optString("msg"));
                    String pushUid = jsonMicOn.optString("suid");
                    // The suid of the pushing user is passed through. optString gives "" when suid
                    // is absent.
                    roomGroupMsgListener.micBegin(pushUid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 278://连麦事件结束
                try {
                    // The body is double-parsed the same way as in mic begin, and then suid goes
                    // to micFinish.
                    JSONObject jsonMicOff = new JSONObject(new JSONObject(msg).optString("msg"));
                    String pushUid = jsonMicOff.optString("suid");
                    roomGroupMsgListener.micFinish(pushUid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 275://赛况
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    JSONObject info = new JSONObject(jsonObject.optString("msg"));
                    // getInt and getString throw when rank or differ_points is missing, so
                    // anchorRanking fires only when both are present.
                    int rank = info.getInt("rank");
                    String differ_points = info.getString("differ_points");
                    roomGroupMsgListener.anchorRanking(rank,differ_points);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 276://进入消息
                LogUtil.tag("IMLOG:  ").e("enterEffects-->---");
                try {
                    JSONObject jsonMicOff = new JSONObject(msg);
                    // getString throws if "msg" is absent. The JSONException is caught, so
                    // enterEffects is skipped.
                    String msgStr = jsonMicOff.getString("msg");
                    MsgModel msgModel = com.galmeto.base.utils.JsonUtil.getInstance().fromJson(msgStr, MsgModel.class);
                    if(msgModel == null){
                        // Returning here skips the callback. Nothing follows the switch, so this
                        // acts the same as a break.
                        return;
                    }
                    roomGroupMsgListener.enterEffects(msgModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Any chat type not listed is ignored without logging.
            default:
        }
    }

    /**
     * Builds a synthetic chat line with only userAction and nickName set, so the listener shows a
     * share notice in the chat list. The action codes come from receiveGroupSystemMsg.
     */
    private void welcome(String name, int action) {
        ChatLineModel chatLineModel = new ChatLineModel();
        chatLineModel.userAction = action;
        chatLineModel.nickName = name;
        if (roomGroupMsgListener != null) {
            roomGroupMsgListener.addChatLine(chatLineModel);
        }
    }

    /**
     * 群系统消息
     */
    public void receiveGroupSystemMsg(String tip) {
        LogUtil.tag("IMLOG:  ").e("群系统消息 receiveGroupSystemMsg-->---" + tip);
        try {
            // Any tip containing a pipe is treated as a share notice and never reaches the Base64
            // decoding path.
            if (tip.contains("|")) {
                // The pipe is escaped because String.split takes a regex, and a bare | would split
                // between every character.
                String[] split = tip.split("\\|");

                // Exactly three parts are needed: split[1] names the platform and split[2] the
                // user name. split also drops trailing empty strings, so "a|weixin|" yields two
                // parts and is ignored.
                if (split.length != 3) {
                    return;
                }
                switch (split[1]) {
                    case "weixin":
                        welcome(split[2], 255);//分享到微信
                        break;
                    case "qq":
                        welcome(split[2], 256);//分享到QQ
                        break;
                    case "weibo":
                        welcome(split[2], 257);//分享到新浪
                        break;
                    // An unknown platform name falls through here, so no welcome line is added.
                    default:
                }
            } else {
                // Tips that are not Base64 and contain no pipe are dropped without any callback.
                if (Base64Utils.isBase64(tip)) {
                    String decrypt = null;
                    try {
                        // Java guarantees the UTF-8 charset, so the catch below is not expected to
                        // run in practice.
                        decrypt = new String(Base64Utils.decode(tip), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String type;
                    String msgBody;
                    try {
                        // The decoded envelope carries a "type" selector and a "msgBody" string,
                        // and msgBody is parsed again per type. optString gives "" for absent
                        // keys, so a missing type falls to default.
                        JSONObject jsonObject = new JSONObject(decrypt);
                        type = jsonObject.optString("type");
                        msgBody = jsonObject.optString("msgBody");
                        switch (type) {
                            case "normal_broadcast"://全站广播 (系统私信)
                                AllDanmuModel allDanmuModel = com.galmeto.base.utils.JsonUtil.getInstance().fromJson(msgBody, AllDanmuModel.class);
                                if (allDanmuModel != null) {
                                    DanmakuEntity danmakuEntity = new DanmakuEntity();
                                    danmakuEntity.setHeadPic(allDanmuModel.getAvatar());
                                    danmakuEntity.setMsg(allDanmuModel.getContents());
                                    danmakuEntity.setUserId(allDanmuModel.getUid());
                                    danmakuEntity.setLevel(allDanmuModel.getLevel());
                                    danmakuEntity.setNickName(allDanmuModel.getNickname());
                                    // Type 1 and isTop true separate this site-wide broadcast from
                                    // the in-room danmaku that receiveRoomGroupMsg sends.
                                    danmakuEntity.setType(1);
                                    if (roomGroupMsgListener != null) {
                                        roomGroupMsgListener.addQuanzhanDanmu(true,danmakuEntity);
                                    }
                                }
                                break;
                            case "normal_luckGrab"://全站广播 幸运百宝箱
                                AllWorldModel allWorldModel1 = com.galmeto.base.utils.JsonUtil.getInstance().fromJson(msgBody, AllWorldModel.class);
                                if (allWorldModel1 != null) {
                                    // The lucky-box broadcast gets type 2 and isTop false. The
                                    // big-grab broadcast below uses type 1 and isTop true.
                                    allWorldModel1.setType(2);
                                    roomGroupMsgListener.addTopDanmu(false,allWorldModel1);
                                }
                                break;
                            case "normal_bigGrab"://全站广播 全站抢礼物
                                AllWorldModel allWorldModel2 = com.galmeto.base.utils.JsonUtil.getInstance().fromJson(msgBody, AllWorldModel.class);
                                if (allWorldModel2 != null) {
                                    allWorldModel2.setType(1);
                                    roomGroupMsgListener.addTopDanmu(true,allWorldModel2);
                                }
                                break;
                            case "normal_forceOffline"://封号
                                LogUtil.tag("IMLOG:  ").e("normal_forceOffline---" + msgBody);
                                String uid;
                                String contents;
                                long endTime;
                                JSONObject object = new JSONObject(msgBody);
                                uid = object.optString("uid");
                                // From here on this reuses the outer type variable to hold the
                                // body's own type, which the "0" and "1" checks below read.
                                type = object.optString("type");
                                contents = object.optString("contents");
                                // optLong gives 0 when endTime is absent.
                                endTime = object.optLong("endTime");
                                // The uid in the body carries the IM prefix, so the prefix is
                                // stripped before it is compared with the signed-in user's id.
                                if (TCUtils.delImPrefixForString(uid).equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                                    if (type.equals("0")) {
                                        roomGroupMsgListener.adminBanAccount(contents);
                                    } else if (type.equals("1")) {
                                        //禁播
                                        if (UserInfoManager.INSTANCE.getUserIdtoString().equals(chatRoomId)) {
                                            roomGroupMsgListener.adminBan(contents,endTime);
                                        }
                                    }
                                }
                                break;
                            case "normal_transfer"://全站 传送门
                                AlltransferModel transferModel = com.galmeto.base.utils.JsonUtil.getInstance().fromJson(msgBody, AlltransferModel.class);
                                if (transferModel != null && roomGroupMsgListener != null) {
                                    roomGroupMsgListener.addTransfer(transferModel);
                                }
                                break;
                            case "normal_viphonor"://vip 广播
                                AllDanmuModel allDanmuModel3 = com.galmeto.base.utils.JsonUtil.getInstance().fromJson(msgBody, AllDanmuModel.class);
                                if (allDanmuModel3 != null) {
                                    DanmakuEntity danmakuEntity = new DanmakuEntity();
                                    // The VIP avatar arrives as a relative path and is prefixed
                                    // with AppConfig.IMAGE_BASE_URL. The normal_broadcast branch
                                    // uses the avatar as given.
                                    danmakuEntity.setHeadPic(AppConfig.IMAGE_BASE_URL+allDanmuModel3.getAvatar());
                                    danmakuEntity.setMsg(allDanmuModel3.getContents());
                                    danmakuEntity.setUserId(allDanmuModel3.getUid());
                                    danmakuEntity.setLevel(allDanmuModel3.getLevel());
                                    danmakuEntity.setNickName(allDanmuModel3.getNickname());
                                    danmakuEntity.setType(1);
                                    // The "viphonor" danmu type lets the listener tell this apart
                                    // from other type-1 danmaku. The raw AllDanmuModel is also
                                    // passed along.
                                    danmakuEntity.setDanmuType("viphonor");
                                    if (roomGroupMsgListener != null) {
                                        roomGroupMsgListener.addDanmu(allDanmuModel3,danmakuEntity);
                                    }
                                }
                                break;
                            case "normal_waplogin"://网页 登录
                                String uid2 = new JSONObject(msgBody).optString("uid");

                                // The web-login notice is acted on only by the client whose plain
                                // user id matches uid.
                                if (uid2.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                                    roomGroupMsgListener.waplogin();
                                }
                                break;
                            case "normal_outLiveSendMsg"://后台 下麦
                                JSONObject mInfo = new JSONObject(msgBody);
                                UserInfoModel userInfoModel = new UserInfoModel();
                                // The uid must be numeric. An absent or non-numeric value throws
                                // NumberFormatException, which the outer catch handles, so
                                // MembersOffline is skipped.
                                userInfoModel.setUid(Integer.parseInt(mInfo.optString("uid")));
                                userInfoModel.setNickname(mInfo.optString("nickname"));
                                userInfoModel.setLevel(mInfo.optString("level"));
                                userInfoModel.setVip_level(mInfo.optString("vipLevel"));

                                if (roomGroupMsgListener != null)
                                    roomGroupMsgListener.MembersOffline(userInfoModel);
                                break;
                            case "normal_setnospeaking"://网页 禁言
                                JSONObject jsonObject1 = new JSONObject(msgBody);
                                String uidsNo = jsonObject1.optString("uid");
                                String typeBan = jsonObject1.optString("type");
                                // Unlike normal_forceOffline, this branch adds the IM prefix to
                                // the local id and does not strip it from the payload, so uid must
                                // arrive prefixed.
                                if (uidsNo.equals(TCUtils.addImPrefix(UserInfoManager.INSTANCE.getUserIdtoString()))) {
                                    // Only "cancelglobal" lifts the mute. Any other type value,
                                    // including an absent one, imposes it.
                                    if (typeBan.equals("cancelglobal")) {//取消封禁
                                        if (roomGroupMsgListener != null)
                                            roomGroupMsgListener.ackstageBan(false);
                                    } else {
                                        if (roomGroupMsgListener != null)
                                            roomGroupMsgListener.ackstageBan(true);
                                    }
                                }
                                break;
                            case "normal_sendMsgtoUser"://直播监察 底部弹幕
                                LogUtil.tag("IMLOG:  ").e("直播监察-->---");
                                JSONObject object1 = new JSONObject(msgBody);
                                String uidss = object1.optString("uid");
                                String contentss = object1.optString("contents");
                                // No user id check is done here. The uid and contents are passed
                                // straight through, and the listener decides whether they apply.
                                roomGroupMsgListener.liveMonitoring(uidss, contentss);
                                break;
                            case "normal_pkprocess":
                            case "normal_pkfinal":
                            // The PK progress and result types, and any unknown type, are ignored
                            // on purpose.
                            default:
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This is the callback surface the host room screen implements. Each method matches one branch
     * of the two dispatch methods, and each receives text or models that are already parsed.
     */
    public interface RoomGroupMsgListener {

        void waplogin();

        /**
         * The argument is true when a web-side mute is imposed and false when it is lifted with
         * "cancelglobal".
         */
        void ackstageBan(boolean bgok);

        void noSpeak(String msg);//自己被禁言

        void adminCloseRoom(String msg);//管理员关闭房间

        /**
         * The time argument is the endTime from normal_forceOffline, or 0 for the in-room
         * guild-ban notice.
         */
        void adminBan(String msg,long time);//禁播

        void adminKickUser();//踢人

        void adminBanAccount(String msg);//封号
        
        void addDanmu(AllDanmuModel allDanmuModel, DanmakuEntity danmakuEntity);

        void MembersOffline(UserInfoModel userInfoModel);

        /**
         * isTop is true for site-wide broadcasts (type 1) and false for in-room danmaku (type 0).
         */
        void addQuanzhanDanmu(boolean isTop, DanmakuEntity danmakuEntity);

        /**
         * isTop is true for big-grab broadcasts (type 1) and false for lucky-box broadcasts (type
         * 2).
         */
        void addTopDanmu(boolean isTop, AllWorldModel allWorldModel);

        void addTransfer(AlltransferModel transferModel);

        /**
         * This receives the raw, unparsed message body, so the implementation does its own
         * parsing.
         */
        void vipEnter(String msg);

        void anchorRanking(int rank, String differ_points);

        /**
         * pushUid is the suid from the nested mic event JSON, and it may be "" when absent.
         */
        void micBegin(String pushUid);

        void micFinish(String pushUid);

        void liveMonitoring(String uid, String contents);

        void enterEffects(MsgModel msgModel);

        void kickMySelf();

        void userJoined(ChatLineModel chatLineModel);

        /**
         * The id is the exit message's userId turned into a string.
         */
        void userExit(String id);

        void receiveGift(GiftAnimationModel giftAnimationModel);

        void addChatLine(ChatLineModel chatLineModel);

        /**
         * The message text is already resolved from the superManager string resources for the
         * signed-in user.
         */
        void adminNoSpeak(String msg);
    }


}
