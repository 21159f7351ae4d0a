/*
 * Wraps the TIM instant-messaging SDK for a live-streaming app. It creates, joins, quits and
 * deletes group chat rooms, logs the user in and out, and builds outgoing room and one-to-one
 * messages through a shared MessageSender. The same object implements the receiver callbacks: it
 * registers itself with MessageReceiver and turns incoming group, group-system, link-mic and
 * partner messages into calls on whichever TC listeners were last set. The listener fields, the
 * last room ID and the group-creation error counter are state shared across these paths. Incoming
 * room messages reach a listener only while one is set through setRoomMsgListener.
 */
package com.galmeto.im.manager;

import android.os.Build;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quararen.logger.LogUtil;
import com.quararen.ut.AppCache;
import com.quararen.ut.SpUtil;
import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.env.EnvironmentConfig;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.calrovel.live.utils.TCUtils;
import com.galmeto.im.MessageSender;
import com.galmeto.im.TCConstants;
import com.galmeto.im.call.AddFriendListener;
import com.galmeto.im.call.C2CLinkListener;
import com.galmeto.im.call.C2CPKListener;
import com.galmeto.im.call.C2CPartnerListener;
import com.galmeto.im.call.CreateGroupListener;
import com.galmeto.im.call.GetGropInfoCallback;
import com.galmeto.im.call.GroupDeleteListener;
import com.galmeto.im.call.GroupMsgListener;
import com.galmeto.im.call.GroupSystemMsgListener;
import com.galmeto.im.call.ImLoginListener;
import com.galmeto.im.call.ImLogoutListener;
import com.galmeto.im.call.JoinGroupListener;
import com.galmeto.im.call.QuitGroupListener;
import com.galmeto.im.call.TCChatRoomListener;
import com.galmeto.im.call.TCLinkMicListener;
import com.galmeto.im.call.TCPKListener;
import com.galmeto.im.call.TCPartnerListener;
import com.galmeto.im.call.UpdateGroupInfoListener;
import com.galmeto.im.dispatcher.MessageReceiver;
import com.galmeto.im.msg.BaseCustomMessage;
import com.galmeto.im.msg.IMMessage;
import com.galmeto.im.msg.TextMessage;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the dispatcher that MessageReceiver calls back, and each receive method forwards to the
 * matching listener field. getInstance returns one static instance created eagerly when the class
 * loads. Constructing another gives a separate object with its own listener fields and counter,
 * but it shares the same static mute map.
 */
public class IMManager implements C2CLinkListener, C2CPKListener, C2CPartnerListener, GroupMsgListener, GroupSystemMsgListener {
    private static final String TAG = IMManager.class.getSimpleName();
    private TIMManager timManager;
    /**
     * Holds the last room ID, set by joinGroup or by an explicit deleteConversation argument.
     * deleteConversation falls back to it when called with no arguments.
     */
    private String mRoomId;
    private MessageSender messageSender;
    private TCChatRoomListener mTCChatRoomListener;
    private TCLinkMicListener mLinkMicListener;
    private TCPartnerListener mPartnerListener;
    private TCPKListener tcpkListener;
    /**
     * Counts group-creation failures with code 6013 or 10021 across createGroup calls. It is reset
     * to 0 on success or once it reaches 3. receiveGroupSystemMsg also reads it to decide what to
     * report for a deleted group.
     */
    private int createErrorCount = 0;

    /**
     * Keeps per-group mute flags in memory for the life of the process, shared by all instances. A
     * group missing from the map falls back to one stored preference that is not keyed by group.
     */
    private static Map<String, Boolean> guildMsgUnDisturbMap = new HashMap<>();

    private static IMManager instance = new IMManager();

    public IMManager() {
        // Reapplies the SDK's current user config to the same TIMManager. The constructor then
        // creates the MessageSender that every send method below delegates to.
        timManager = TIMManager.getInstance();
        TIMManager.getInstance().setUserConfig(timManager.getUserConfig());
        if (messageSender == null) {
            messageSender = new MessageSender();
        }
    }

    public static IMManager getInstance() {
        return instance;
    }

    /**
     * 创建群聊
     *
     * @param groupName
     * @param groupId
     * @param callback
     */
    public void createGroup(final String groupName, final String groupId, final CreateGroupListener callback) {
        // Rooms are always created with the "AVChatRoom" group type and the caller's own group ID,
        // so the SDK does not choose the ID.
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("AVChatRoom", groupName);
        param.setGroupId(groupId);
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    // Error 6013 re-runs IMInitialize and retries recursively with the same
                    // arguments, and the counter ends the chain on the third consecutive failure.
                    // Example: failures one and two raise createErrorCount to 1 and 2 and retry.
                    // The third raises it to 3, resets it to 0 and reports the error to the
                    // callback.
                    if (code == 6013) {
                        createErrorCount++;
                        if (createErrorCount >= 3) {
                            createErrorCount = 0;
                            callback.onCreateGroupError(code, desc);
                            return;
                        } else {
                            IMInitialize.getInstance().init(AppCache.getContext());
                            createGroup(groupName, groupId, callback);
                            return;
                        }
                    }
                    // For 10021 the error is reported at once in both branches. The counter is
                    // reset to 0 if it had reached 3 and is then incremented, so after a reset it
                    // stands at 1.
                    if (code == 10021) {
                        if (createErrorCount >= 3) {
                            createErrorCount = 0;
                            callback.onCreateGroupError(code, desc);
                        } else {
                            callback.onCreateGroupError(code, desc);
                        }
                        createErrorCount++;
                    } else {
                        if (code == 10025) {
                            callback.onCreateGroupError(code, desc);
                        } else {
                            callback.onCreateGroupError(code, desc);
                        }
                    }
                } else {
                    LogUtil.e("mTCChatRoomListener ==null");
                }
            }

            @Override
            public void onSuccess(String s) {
                // Success clears the failure count, so a later 6013 gets the full retry budget
                // again. It also makes receiveGroupSystemMsg report the operator instead of
                // "error".
                createErrorCount = 0;
                if (callback != null) {
                    callback.onCreateGroupSuccess(s);
                } else {
                    LogUtil.e("mTCChatRoomListener ==null");
                }
            }
        });
    }

    /**
     * @param roomId
     * @param callback
     */
    public void joinGroup(final String roomId, final JoinGroupListener callback) {
        // mRoomId is recorded before the login check, so it changes even if the join that follows
        // fails.
        mRoomId = roomId;
        // If the SDK already reports a login user, the join goes straight ahead. Otherwise it logs
        // in with the provider's uid and sign first, and only when both are non-empty.
        if (checkLoginState()) {
            applyJoinGroup(roomId, callback);
        } else {
            if (!TextUtils.isEmpty(IMInitialize.userinfoProvider.getUid()) && !TextUtils.isEmpty(IMInitialize.userinfoProvider.getSign())) {
                TIMManager.getInstance().login(IMInitialize.userinfoProvider.getUid(), IMInitialize.userinfoProvider.getSign(), new TIMCallBack() {//登录IM
                    @Override
                    public void onError(int code, String desc) {
                        if (callback != null) {
                            // A login failure is reported with the fixed code 1265 and a fixed
                            // message, not with the SDK's code and description.
                            callback.onJoinGroupError(1265, "群组账号登陆失败，请退出重新登录", roomId);
                        }
                    }

                    @Override
                    public void onSuccess() {//登录成功后再加入群组
                        applyJoinGroup(roomId, callback);
                    }
                });
            }
        }
    }

    /**
     * 获取群聊详情
     *
     * @param groupIds
     * @param callback
     */
    public void getGropInfo(List<String> groupIds, final GetGropInfoCallback callback) {
        // Requests details for all given groups in one call; the callback receives one result per
        // group.
        TIMGroupManager.getInstance().getGroupInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                String attributes = null;
                // Each pass overwrites attributes, so only the last result's notification counts.
                // Example: for IDs [a, b] the callback sees only b's notification.
                for (TIMGroupDetailInfo detailInfo : timGroupDetailInfoResults) {
                    attributes = detailInfo.getGroupNotification();
                }
                // A null or empty notification, or an SDK error, produces no callback at all.
                if (attributes != null && callback != null && !attributes.equals("")) {
                    callback.getGrioInfo(attributes);
                }

            }
        });
    }

    /**
     * 修改群公告，公告内容为 key 对应 value 的 JSON
     * @param groupID  房间群组ID
     * @param key      名称的KEY
     * @param value     名称的信息
     * @param callback
     */
    public void updateGroupInfo(final String groupID, String key, Object value, final UpdateGroupInfoListener callback) {
        // The value is serialized on its own and stored as a string. The notification therefore
        // holds a one-entry JSON object whose value is the JSON text of value.
        String jsonValueString = JsonUtil.getInstance().toJson(value);
        Map<String, String> map = new HashMap<>();
        map.put(key, jsonValueString);
        TIMGroupManager.ModifyGroupInfoParam param = new TIMGroupManager.ModifyGroupInfoParam(groupID);
        // This single entry replaces the whole notification, so keys written by earlier calls
        // under other names are not kept. getGropInfo reads this same notification text back.
        param.setNotification(JsonUtil.getInstance().toJson(map));

        TIMGroupManager.getInstance().modifyGroupInfo(param, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onUpdateGroupInfoError(i, s);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onUpdateGroupInfoSuccess();
                }
            }
        });
    }

    /**
     * 退出群组
     *
     * @param groupId
     * @param callback
     */

    public void quitGroup(final String groupId, final QuitGroupListener callback) {
        // Both callbacks carry groupId back, so one listener can tell several concurrent quits
        // apart.
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onQuitGroupError(groupId, i, s);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onQuitGroupSuccess(groupId);
                }
            }
        });
    }

    /**
     * 删除群组
     *
     * @param groupId
     * @param callback
     */
    public void deleteGroup(final String groupId, final GroupDeleteListener callback) {
        // The local conversation and its stored messages are removed before the server delete is
        // requested. This happens whether or not that delete succeeds.
        timManager.deleteConversationAndLocalMsgs(TIMConversationType.Group, groupId);
        TIMGroupManager.getInstance().deleteGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onGroupDeleteError(groupId, i, s);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onGroupDeleteSuccess(groupId);
                }
            }
        });
    }

    public void deleteConversation(String... groupId) {
        // With at least one argument, the first ID replaces mRoomId and any others are ignored.
        // With none, the last stored room is used. Example: deleteConversation("r1", "r2") deletes
        // r1 and leaves mRoomId as r1.
        if (groupId != null && groupId.length > 0) {
            mRoomId = groupId[0];
        }
        timManager.deleteConversation(TIMConversationType.Group, mRoomId);
    }

    public boolean isGuildMsgUnDisturb(String groupID) {
        // An in-memory entry for this group takes precedence. The containsKey check keeps a
        // missing group from reaching get and unboxing null.
        if (guildMsgUnDisturbMap.containsKey(groupID)) {
            return guildMsgUnDisturbMap.get(groupID);
        }
        // The fallback is a single flag under "msg_disturb" in the "config:guild" preferences,
        // defaulting to false and shared by every group.
        return SpUtil.getInstance("config:guild").getBoolean("msg_disturb", false);
    }


    /**
     * 更新消息屏蔽状态
     *
     * @param groupID
     * @param unDisturb
     */
    public void updateGuildMsgUnDisturb(String groupID, boolean unDisturb) {
        // The map keeps the per-group value, but the preference keeps only the last value written
        // for any group. Example: muting group A and then unmuting group B stores false. In a new
        // process the map starts empty, so A also reads false until it is updated again.
        guildMsgUnDisturbMap.put(groupID, unDisturb);
        SpUtil.getInstance("config:guild").putBoolean("msg_disturb", unDisturb);
    }

    /**
     * IM  登录操作
     *
     * @param identifier
     * @param userSig
     * @param callback
     */

    public void imLogin(String identifier, String userSig, final ImLoginListener callback) {
        // Passes straight through to SDK login; the outcome goes to the callback only when it is
        // non-null.
        TIMManager.getInstance().login(identifier, userSig, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onImLoginError(i, s);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onImLoginSuccess();
                }
            }
        });
    }

    /**
     * 修改 IM 昵称
     *
     * @param nickName
     * @param callBack
     */
    public void setNickName(String nickName, TIMCallBack callBack) {
        HashMap<String, Object> profileMap = new HashMap<>();
        // The nickname is written under the SDK's profile-field key for the IM nickname.
        profileMap.put("Tag_Profile_IM_Nick", nickName);
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, callBack);
    }

    /**
     * 获取当前 User 是否登录了 IM
     */
    public boolean checkLoginState() {
        // "Logged in" means the SDK reports a non-empty login user. joinGroup uses this to decide
        // whether to log in first.
        return !TextUtils.isEmpty(TIMManager.getInstance().getLoginUser());
    }

    /**
     * 登出im
     */
    public void imLogout(final ImLogoutListener callback) {
        // Passes straight through to SDK logout, with results forwarded to a non-null callback.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onImLogoutError(i, s);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onImLogoutSuccess();
                }
            }
        });
    }

    /**
     * 申请加入群组
     *
     * @param roomId
     */
    public void applyJoinGroup(final String roomId, final JoinGroupListener callback) {
        // A quit is requested before every join, and the join runs only inside the quit's success
        // callback. A quit error ends the flow without calling the listener.
        TIMGroupManager.getInstance().quitGroup(roomId, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
                TIMGroupManager.getInstance().applyJoinGroup(roomId, "", new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        if (callback != null) {
                            // Codes 10010 and 6013 get fixed Chinese descriptions in place of the
                            // SDK text; every other code passes through unchanged.
                            if (i == 10010) {
                                s = "房间群组不存在";
                            } else if (i == 6013) {
                                s = "群组通讯未初始化";
                            }
                            callback.onJoinGroupError(i, s, roomId);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onJoinGroupSuccess(roomId);
                        }
                    }
                });
            }
        });
    }

    /**
     * 加入到大群
     */
    public void applyJoinBigGroup() {
        // Runs the same quit-then-join sequence as applyJoinGroup on the group ID from
        // EnvironmentConfig, but the results are only logged.
        TIMGroupManager.getInstance().quitGroup(EnvironmentConfig.IMSDK_BIGGROUDID, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LogUtil.tag("IMLOG:  ").e("onQuitBigGroupError  code=" + i + "  msg=" + s);
            }

            @Override
            public void onSuccess() {
                LogUtil.tag("IMLOG:  ").e("onQuitBigGroupSuccess");
                TIMGroupManager.getInstance().applyJoinGroup(EnvironmentConfig.IMSDK_BIGGROUDID, "", new TIMCallBack() {
                    @Override
                    public void onError(int i, String msg) {
                        LogUtil.tag("IMLOG:  ").e("onQuitBigGroupSuccess  code=" + i + "  msg=" + msg);
                    }

                    @Override
                    public void onSuccess() {
                        LogUtil.tag("IMLOG:  ").e("onJoinBigGroupSuccess ");
                    }
                });
            }
        });
    }

    // ------------------------------------------------------------------------------------------------------------//

    public void sendLinkMicRequest(String anchorId, String param, TIMValueCallBack<TIMMessage> callBack) {
        // Link-mic messages go one-to-one to anchorId. The command constant tells the receiving
        // side how to read param.
        messageSender.sendLinkMicMessage(anchorId, TCConstants.LINKMIC_CMD_REQUEST, param, callBack);
    }

    public void sendLinkMicResponse(String anchorId, boolean accept, String param, TIMValueCallBack<TIMMessage> callBack) {
        // The answer is carried as one of two command constants rather than a flag inside param.
        // On the receiving side, actionProcess maps them to response status 1 and 2.
        int action = accept ? TCConstants.LINKMIC_CMD_ACCEPT : TCConstants.LINKMIC_CMD_REJECT;
        messageSender.sendLinkMicMessage(anchorId, action, param, callBack);
    }

    public void sendMemberJoinNotify(String anchorId, String joinerId, String playUrl, TIMValueCallBack<TIMMessage> timValueCallBack) {
        try {
            // The joiner ID and play URL travel as a JSON object in the param slot of the link-mic
            // message. Any exception while building or sending is only printed.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("joinerID", joinerId);
            jsonObject.put("playUrl", playUrl);
            messageSender.sendLinkMicMessage(anchorId, TCConstants.LINKMIC_CMD_MEMBER_JOIN_NOTIFY, jsonObject.toString(), timValueCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMemberExitNotify(String anchorId, String userId, TIMValueCallBack<TIMMessage> timValueCallBack) {
        try {
            // The exiting user's ID itself is the param. On the receiving side it is forwarded to
            // onStopLinkmic only when non-empty.
            messageSender.sendLinkMicMessage(anchorId, TCConstants.LINKMIC_CMD_MEMBER_EXIT_NOTIFY, userId, timValueCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendInviteRequest(int actionType, String userId, String param, TIMValueCallBack<TIMMessage> callBack) {
        // Note the argument order differs from this method's signature: the recipient comes first,
        // then the action type.
        messageSender.sendInvitePartnerMessage(userId, actionType, param, callBack);

    }

    public void unionInvite(IMMessage imMessage, String uid, AddFriendListener addFriendListener) {
        // The message is built from imMessage and sent through the one-to-one conversation with
        // uid.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, uid);
        messageSender.unionInvite(conversation, imMessage.buildTimMsg(), uid);
    }

    public void sendVIPInter(String groupId, String action, TIMValueCallBack<TIMMessage> msgCallBack) {
        // Each group send here looks up the conversation by groupId and attaches the current
        // user's info from UserInfoManager. The numeric constant selects how receivers read
        // action.
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        UserInfoModel userInfo = UserInfoManager.INSTANCE.getUserInfo();
        messageSender.sendMessage(conversation, 268, action, userInfo, msgCallBack);
    }

    public void sendkickingPlayer(String groupId, String action, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        UserInfoModel userInfo = UserInfoManager.INSTANCE.getUserInfo();
        messageSender.sendMessage(conversation, 267, action, userInfo, msgCallBack);
    }

    public void sendBannedPost(String groupId, String uid, boolean isNoSpeek, String name, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            // isNoSpeek is encoded as 1 or 0 in the JSON. A JSONException stops the send and is
            // only printed.
            jsonObject.put("isNoSpeek", isNoSpeek ? 1 : 0);
            jsonObject.put("name", name);
            messageSender.sendMessage(conversation, 274, jsonObject.toString(), msgCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void sendAttentionAnchor(String groupId, String uid, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        UserInfoModel userInfo = UserInfoManager.INSTANCE.getUserInfo();
        // Follow and share notices share message type 266 and differ only in their fixed text,
        // with uid carried as an extra field.
        messageSender.sendMessage(conversation, 266, userInfo, "关注了主播", uid, msgCallBack);


    }

    public void sendShareLive(String groupId, String uid, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        UserInfoModel userInfo = UserInfoManager.INSTANCE.getUserInfo();
        messageSender.sendMessage(conversation, 266, userInfo, "分享了主播", uid, msgCallBack);

    }

    public void sendQuitLive(String groupId, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        UserInfoModel userInfo = UserInfoManager.INSTANCE.getUserInfo();
        // Leave, enter and first-like notices pass null for all four optional fields, so they
        // carry only the user info and a fixed text.
        messageSender.sendMessage(conversation, 262, userInfo, "离开了", null, null, null, null, msgCallBack);
    }

    public void sendEnterRoom(String groupId, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        UserInfoModel userInfo = UserInfoManager.INSTANCE.getUserInfo();
        messageSender.sendMessage(conversation, 261, userInfo, "进入了直播间", null, null, null, null, msgCallBack);
    }

    public void sendFirstLike(String groupId, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        UserInfoModel userInfo = UserInfoManager.INSTANCE.getUserInfo();
        messageSender.sendMessage(conversation, 265, userInfo, "点亮了爱心", null, null, null, null, msgCallBack);
    }

    public void sendMessage(String groupId, String uid, String nickName, String headPic, String msg, String extra, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        UserInfoModel userInfo = UserInfoManager.INSTANCE.getUserInfo();
        // Chat text goes out as type 260 with the caller's uid, nickname, head picture, text and
        // extra, plus the current user's info.
        messageSender.sendMessage(conversation, 260, userInfo, uid, nickName, headPic, msg, extra, msgCallBack);

    }


    public void sendAdministratorShutup(String groupId, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        // The four admin notices below share type 270 and the fixed value "4294967295". They
        // differ only in the scope text and the action label.
        messageSender.sendMessageManager(conversation, 270, groupId, "不是全局", "4294967295", "禁言", msgCallBack);
    }

    public void sendAdministratorGlobalShutup(String groupId, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        messageSender.sendMessageManager(conversation, 270, groupId, "是全局", "4294967295", "禁言", msgCallBack);
    }

    public void sendAdministratorSealNumber(String groupId, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        messageSender.sendMessageManager(conversation, 270, groupId, "", "4294967295", "封号", msgCallBack);
    }

    public void sendAdministratorkickingPlayer(String groupId, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        messageSender.sendMessageManager(conversation, 270, groupId, "", "4294967295", "踢人", msgCallBack);
    }

    public void sendAdministratorCloseRoom(String groupId, String isNoSpeek, String code, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        // Type 269 notices: here the caller supplies the scope flag and the code, and the group ID
        // is sent a second time as the label.
        messageSender.sendMessageManager(conversation, 269, groupId, isNoSpeek, code, groupId, msgCallBack);
    }

    public void sendAdministratoBanned(String groupId, String code, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        messageSender.sendMessageManager(conversation, 269, groupId, "不是全局", code, "禁播", msgCallBack);
    }


    public void sendDanmu(String groupId, String action, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        // Danmu and gift animations send action as the raw custom payload with types 258 and 257.
        // receiveGroupMsg rebuilds type 258 payloads with sender details.
        messageSender.sendCustomMessage(conversation, 258, action, msgCallBack);
    }

    public void sendGiftAnim(String groupId, String action, TIMValueCallBack<TIMMessage> msgCallBack) {
        TIMConversation conversation = timManager.getConversation(TIMConversationType.Group, groupId);
        messageSender.sendCustomMessage(conversation, 257, action, msgCallBack);
    }

    /**
     * Always unregisters this object from both group receivers and clears the room listener first.
     * Calling it with a null listener or an empty groupId therefore just stops room messages.
     * Otherwise it registers for exactly one prefixed group ID, so only one room is listened to at
     * a time.
     */
    public void setRoomMsgListener(String groupId, final TCChatRoomListener listener) {
        //此时要求绑定的键值对都不是 null 对象
        MessageReceiver.getInstance().removeGroupListener(this);
        MessageReceiver.getInstance().removeGroupSystemListener(this);
        mTCChatRoomListener = null;

        if (listener != null && !TextUtils.isEmpty(groupId)) {
            // The receiver matches on the ID after TCUtils.addImPrefix, so callers pass the bare
            // room ID.
            String goodId = TCUtils.addImPrefix(groupId);
            mTCChatRoomListener = listener;
            List<String> goodGroupList = new ArrayList<>();
            goodGroupList.add(goodId);
            MessageReceiver.getInstance().addGroupSystemListener(this, goodGroupList);
            MessageReceiver.getInstance().addGroupListener(this, goodGroupList);
        }
    }

    /**
     * Stops group-system notices only. Group-message registration stays, but those messages are no
     * longer forwarded because mTCChatRoomListener is now null.
     */
    public void removeSystemListener() {
        mTCChatRoomListener = null;
        MessageReceiver.getInstance().removeGroupSystemListener(this);
    }

    /**
     * Passing null both clears the field and unregisters; a non-null listener sets the field and
     * registers. The partner and PK setters below follow the same pattern.
     */
    public void setLinkMicListener(TCLinkMicListener listener) {
        if (listener == null) {
            mLinkMicListener = null;
            MessageReceiver.getInstance().removeC2CLinkListener(this);
        } else {
            mLinkMicListener = listener;
            MessageReceiver.getInstance().addC2CLinkListener(this);
        }
    }

    public void setPartnerListener(TCPartnerListener listener) {
        if (listener == null) {
            mPartnerListener = null;
            MessageReceiver.getInstance().removeC2CPartnerListener(this);
        } else {
            mPartnerListener = listener;
            MessageReceiver.getInstance().addC2CPartnerListener(this);
        }
    }

    public void setPKListener(TCPKListener listener) {
        if (listener == null) {
            tcpkListener = null;
            MessageReceiver.getInstance().removeC2CPKListener(this);
        } else {
            tcpkListener = listener;
            MessageReceiver.getInstance().addC2CPKListener(this);
        }
    }

    public void removeMessageListener() {
        MessageReceiver.getInstance().removeMessageListener();
    }

    @Override
    public void receiveGroupMsg(final IMMessage message, final String groupID) {
        // The group echoes the user's own messages back; these are skipped by comparing the sender
        // with the provider's uid.
        if (message.getSender().equals(IMInitialize.userinfoProvider.getUid())) {
            return;
        }

        // Parsing runs only after the sender profile arrives, and a profile error drops the
        // message.
        message.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {

                if (message.getMsgType() == TIMElemType.Custom) {//判断自定义消息
                    TIMCustomElem timCustomElem = (TIMCustomElem) message.getTimElem();
                    try {
                        if (mTCChatRoomListener != null) {
                            try {
                                byte[] datas = timCustomElem.getData();
                                // Custom payload bytes are decoded as UTF-8 and must parse to a
                                // JSON object. Any other payload fails the cast and the message is
                                // dropped.
                                String messageStr = new String(datas, "UTF-8");

                                LogUtil.d("receiveGroupMsg-->" + messageStr);
                                JSONObject jsonObject = (JSONObject) new JSONTokener(messageStr).nextValue();
                                int userAction = jsonObject.optInt("userAction");
                                String actionParam = jsonObject.optString("actionParam");
                                // For type 258, actionParam is rebuilt. The user ID and nickname
                                // come from the sender profile, and headPic comes from the payload
                                // or else the profile's face URL; the other fields are copied
                                // across. Example: a payload with no headPic is sent on with the
                                // sender's face URL.
                                if (userAction == 258) {
                                    JSONObject jsonObject1 = new JSONObject();
                                    try {

                                        JSONObject param = NBSJSONObjectInstrumentation.init(actionParam);
                                        jsonObject1.put("userId", timUserProfile.getIdentifier());
                                        jsonObject1.put("nickName", timUserProfile.getNickName());
                                        if (param.optString("headPic") != null && !param.optString("headPic").isEmpty()) {
                                            jsonObject1.put("headPic", param.optString("headPic"));
                                        } else {
                                            jsonObject1.put("headPic", timUserProfile.getFaceUrl());
                                        }
                                        // org.json's optString returns an empty string for a
                                        // missing key, so vipLevel is written as empty text in
                                        // that case.
                                        if (param.optString("vipLevel") != null) {
                                            jsonObject1.put("vipLevel", param.optString("vipLevel"));
                                        }
                                        jsonObject1.put("msg", param.optString("msg"));
                                        jsonObject1.put("level", param.optString("level"));
                                        jsonObject1.put("location", param.optString("location"));
                                        jsonObject1.put("isnewviplabel", param.optString("isnewviplabel"));

                                    } catch (JSONException e) {
                                        // If building fails part-way, jsonObject1 still holds the
                                        // fields put so far and is passed on in that state.
                                        e.printStackTrace();
                                    }

                                    actionParam = NBSJSONObjectInstrumentation.toString(jsonObject1);
                                }
                                // Every other type passes actionParam through exactly as received.
                                mTCChatRoomListener.onReceiveRoomGroupMsg(userAction, actionParam, timUserProfile, groupID);
                            } catch (JSONException | ClassCastException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (message.getMsgType() == TIMElemType.Text) {//判断文本消息
                    try {
                        String message_str = ((TextMessage) message).getText();
                        JSONObject jsonObject = (JSONObject) new JSONTokener(message_str).nextValue();
                        // Text messages must carry an Integer userAction. A missing key raises
                        // JSONException and another value type raises ClassCastException; both
                        // drop the message. The listener receives the whole text, not a separate
                        // parameter.
                        Integer userAction = (Integer) jsonObject.get("userAction");
                        if (mTCChatRoomListener != null) {
                            mTCChatRoomListener.onReceiveRoomGroupMsg(userAction, message_str, timUserProfile, groupID);
                        }

                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void receiveGroupSystemMsg(IMMessage message, String groupId) {
        if (message.getMsgType() == TIMElemType.GroupSystem) {
            TIMGroupSystemElem e = (TIMGroupSystemElem) message.getTimElem();
            // Delete notices report the operator only when createErrorCount is 0. While a creation
            // failure is counted, "error" is reported instead.
            if (TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE == e.getSubtype()) {
                if (mTCChatRoomListener != null) {
                    String result = "";
                    if (createErrorCount == 0) {
                        result = e.getOpUser();
                    } else {
                        result = "error";
                    }
                    mTCChatRoomListener.onGroupDelete(groupId, result);
                }
            } else if (TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO == e.getSubtype()) {
                String customString = "";
                try {
                    // Custom group-system data is decoded as UTF-8 and passed on to the room
                    // listener as raw text.
                    customString = new String(e.getUserData(), "UTF-8");
                    if (mTCChatRoomListener != null) {
                        mTCChatRoomListener.onReceiveRoomSystemMsg(customString);
                    }

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();

                }
            }
        }
    }

    @Override
    public void receiveLinkMsg(final TextMessage message) {
        if (message.getSender().equals(IMInitialize.userinfoProvider.getUid())) {
            return;
        }
        message.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                String message_str = message.getText();
                try {
                    JSONObject jsonObject = (JSONObject) new JSONTokener(message_str).nextValue();
                    int userAction = jsonObject.optInt("userAction");
                    String userId = jsonObject.optString("userId");
                    String param = jsonObject.optString("param");
                    // The message is marked read before dispatch. Any exception from parsing or
                    // from actionProcess is caught below, and the message is dropped.
                    messageSender.setReadMessage(message.getTimMessage().getConversation(), message.getTimMessage());
                    actionProcess(timUserProfile, userAction, userId, param);
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public void receivePKMsg(BaseCustomMessage message) {
        if (message.getSender().equals(IMInitialize.userinfoProvider.getUid())) {
            return;
        }
        // The payload comes from the custom message's data JSON; after parsing, the message is
        // marked read in its conversation.
        String message_str = message.getDataJson();
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(message_str).nextValue();
            int userAction = jsonObject.optInt("userAction");
            String userId = jsonObject.optString("userId");
            String nickName = jsonObject.optString("nickName");
            String headPic = jsonObject.optString("headPic");
            String param = jsonObject.optString("param");
            messageSender.setReadMessage(message.getTimMessage().getConversation(), message.getTimMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps incoming link-mic commands to TCLinkMicListener calls. Accept and reject become status
     * 1 and 2 in onReceiveLinkMicResponse. Responses, exit notices and inform notices are
     * forwarded only when param is non-empty.
     */
    private void actionProcess(TIMUserProfile timUserProfile, int userAction, String userId, String param) throws JSONException {
        if (TCConstants.LINKMIC_CMD_REQUEST == userAction) { //连麦请求消息
            if (supportLinkMic()) {
                mLinkMicListener.onReceiveLinkMicRequest(userId, param);
            } else {
                // Below API 18 a request is rejected automatically with a fixed reason and no send
                // callback.
                sendLinkMicResponse(userId, false, "主播端不支持连麦", null);
            }

        } else if (TCConstants.LINKMIC_CMD_ACCEPT == userAction) { //连麦请求响应
            if (param != null && param.length() > 0) {
                mLinkMicListener.onReceiveLinkMicResponse(userId, 1, param);
            }
        } else if (TCConstants.LINKMIC_CMD_REJECT == userAction) { //请求拒绝
            if (param != null && param.length() > 0) {
                mLinkMicListener.onReceiveLinkMicResponse(userId, 2, param);
            }
        } else if (TCConstants.LINKMIC_CMD_MEMBER_EXIT_NOTIFY == userAction) { // 通知旁路观众有人退出
            if (param != null && param.length() > 0) {
                mLinkMicListener.onStopLinkmic(userId, param);
            }
        } else if (100007 == userAction) { // 通知主播有人连麦
            if (param != null && param.length() > 0) {
                mLinkMicListener.onAcceptLinkmicInformOther(userId, param);
            }
        }
    }

    public boolean supportLinkMic() {
        // JELLY_BEAN_MR2 is API level 18.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    @Override
    public void receivePartnerMsg(IMMessage message) {
        // Only text messages are read, and only INVITE_CMD_REQUEST is forwarded, carrying just the
        // sender's user ID.
        if (message instanceof TextMessage) {
            try {
                String message_str = ((TextMessage) message).getText();
                JSONObject jsonObject = (JSONObject) new JSONTokener(message_str).nextValue();
                int userAction = jsonObject.optInt("userAction");
                String userId = jsonObject.optString("userId");
                String param = jsonObject.optString("param");
                if (userAction == TCConstants.INVITE_CMD_REQUEST) {
                    mPartnerListener.receiveInvitePartnerMsg(userId);
                }
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }

        }
    }
}
