/*
 * Manages one live room's group chat over the IM SDK. It creates, joins, leaves and deletes
 * groups, packs outgoing room actions as JSON text or custom elements, and turns incoming group
 * messages into listener callbacks. One shared instance holds the current conversation, which
 * every send path uses, so nothing goes out until createGroup2 or a successful joinGroup sets it.
 * Incoming messages reach onNewMessages only after setListener or setSystemMessageListener
 * registers this object with the SDK. Each element from another sender is rate-limited, its sender
 * profile is fetched, and it is then dispatched by element type to the TCChatRoomListener or the
 * SystemMessageListener.
 */
package com.calrovel.live.activity.mgr;

import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calrovel.live.activity.base.TCFrequeControl;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.galmeto.im.MsgModel;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.DebugLogs;
import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.env.EnvironmentConfig;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.calrovel.live.utils.TCUtils;
import com.galmeto.im.call.GetGropInfoCallback;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements the SDK message listener so that one object receives every incoming message and
 * routes it to whichever listeners are set at that moment.
 */
public class TCChatRoomMgr implements TIMMessageListener {
    public static final String logTag = TCChatRoomMgr.class.getSimpleName();

    private TIMManager timManager;

    /**
     * Prefixed id of the group most recently passed to joinGroup. It is cleared when that join
     * fails, and release uses it to delete the local conversation.
     */
    private String joiningGroupId;
    /**
     * Set only when a join succeeds and never cleared in this class. onGroupDissolved reports this
     * id, not the id of the group that sent the system element.
     */
    private String joinedGroupId;
    /**
     * Counts destroy-and-recreate attempts within one createGroup2 flow. Every terminal outcome of
     * that flow resets it to 0.
     */
    private int createRetryCount;
    /**
     * Assigned only inside joinSystemGroup's success callback, never directly by
     * setSystemMessageListener.
     */
    private SystemMessageListener systemMessageListener;

    /**
     * Static limiters built in the constructor; cmdFrequencyControl gates how many incoming
     * elements get processed.
     */
    private static TCFrequeControl msgFrequencyControl;
    private static TCFrequeControl cmdFrequencyControl;
    private static TCChatRoomMgr instance = new TCChatRoomMgr();

    /**
     * Builds both limiters and caches the SDK manager. It does not register for messages;
     * setListener or setSystemMessageListener does that.
     */
    public TCChatRoomMgr() {
        msgFrequencyControl = new TCFrequeControl();
        msgFrequencyControl.setLimit(10, 1);

        cmdFrequencyControl = new TCFrequeControl();
        cmdFrequencyControl.setLimit(20, 1);
        timManager = TIMManager.getInstance();
    }

    public static TCChatRoomMgr getInstance() {
        return instance;
    }

    /**
     * Both sendUserMessage and sendUserAction build the payload through sendRoomMessage and report
     * the outcome through listener.onMessageSent.
     */
    public void sendUserMessage(int userAction, String message, UserInfoModel userInfoModel) {
        sendCmdMessage(userAction, userInfoModel, message);

    }

    public void sendUserAction(int userAction, String message, UserInfoModel userInfoModel) {
        sendCmdMessage(userAction, userInfoModel, message);
    }

    /**
     * Only action 266 adds the follow fields; any other action sends msg built from a null model.
     */
    public void sendUserMessageWithExtra(int userAction, String message, UserInfoModel userInfoModel, String followerUid) {
        sendCmdMessageWithFollow(userAction, userInfoModel, message, followerUid);
    }

    /**
     * Both sendUserCommand and sendUserNotice go through sendActionMessage, whose payload differs
     * from sendRoomMessage's (no vipLevel or agent flags).
     */
    public void sendUserCommand(int userAction, String message, UserInfoModel userInfoModel) {
        sendRoomCommand(userAction, message, userInfoModel);
    }

    /**
     * Wraps sSuid as a one-key JSON object and sends it as a room command from the logged-in user.
     * Any failure is printed and dropped.
     */
    private void sendSuidCommand(int userAction, String sSuid) {
        try {
            JSONObject object = new JSONObject();
            object.put("suid", sSuid);
            sendRoomCommand(userAction, !(object instanceof JSONObject) ? object.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) object), UserInfoManager.INSTANCE.getUserInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendUserNotice(int userAction, String message, UserInfoModel userInfoModel) {
        sendRoomCommand(userAction, message, userInfoModel);
    }

    /**
     * Value is serialised to JSON on its own, then stored under Key in a one-entry map that is
     * serialised again, so the notification holds Value's JSON text nested as a string. The
     * notification is replaced by this single-key object, so keys stored there before are not
     * carried over.
     */
    public void modifyGroupNotification(String GroupId, String Key, Object Value) {
        String sDBValue = JsonUtil.getInstance().toJson(Value);
        HashMap<String, String> ATRValue = new HashMap<>();
        ATRValue.put(Key, sDBValue);
        TIMGroupManager.ModifyGroupInfoParam ModifyInfo = new TIMGroupManager.ModifyGroupInfoParam(GroupId);
        ModifyInfo.setNotification(JsonUtil.getInstance().toJson(ATRValue));
        // Both outcomes are only logged; callers get no result.
        TIMGroupManager.getInstance().modifyGroupInfo(ModifyInfo, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //return error code
                Log.e(logTag, "Modify group info failed: " + code + " desc" + desc);
            }

            @Override
            public void onSuccess() {
                Log.e(logTag, "Modify group info succ ");
            }

        });
    }

    /**
     * Nothing reaches the callback on error. On success the callback fires only for a non-null,
     * non-empty notification.
     */
    public void fetchGroupNotification(List<String> GroupIDs, GetGropInfoCallback callback) {
        TIMGroupManager.getInstance().getGroupInfo(GroupIDs, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int code, String desc) {
                //return error code
                Log.e(logTag, "Modify group info failed: " + code + " desc" + desc);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> result) {
                Log.e(logTag, "Modify group info succ ");
                String groups = null;
                // Each pass overwrites groups, so only the last result's notification is kept;
                // with several ids, the earlier ones are lost.
                for (TIMGroupDetailInfo detailInfo : result) {
                    groups = detailInfo.getGroupNotification();
                }
                if (groups != null && callback != null && !groups.equals(""))
                    callback.getGrioInfo(groups);
            }
        });
    }

    /**
     * Maps the SDK outcome to listener.onMessageSent: -1 with a null message on error, 0 with the
     * sent message on success.
     */
    private void sendCmdMessage(int userAction, UserInfoModel infoModel, String message) {
        sendRoomMessage(userAction, infoModel, message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                DebugLogs.debug("send cmd error:" + s);
                if (listener != null) {
                    listener.onMessageSent(-1, null);
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                handleSent(timMessage);
            }

            // A plain helper method of the anonymous callback; only onSuccess calls it.
            public void handleSent(TIMMessage message) {
                if (listener != null) {
                    listener.onMessageSent(0, message);
                }
            }
        });
    }

    /**
     * Same result mapping as sendCmdMessage, but the payload comes from
     * sendActionMessageWithFollow.
     */
    private void sendCmdMessageWithFollow(int userAction, UserInfoModel infoModel, String message, String followUid) {
        sendActionMessageWithFollow(userAction, infoModel, message, followUid, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                DebugLogs.debug("send cmd error:" + s);
                if (listener != null) {
                    listener.onMessageSent(-1, null);
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                handleSent(timMessage);
            }

            public void handleSent(TIMMessage message) {
                if (listener != null) {
                    listener.onMessageSent(0, message);
                }
            }
        });
    }

    /**
     * Same result mapping as sendCmdMessage, but the payload comes from sendActionMessage.
     */
    private void sendRoomCommand(int userAction, String message, UserInfoModel infoModel) {
        sendActionMessage(userAction, message, infoModel, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                DebugLogs.debug("send cmd error:" + s);
                if (listener != null) {
                    listener.onMessageSent(-1, null);
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                handleSent(timMessage);
            }

            public void handleSent(TIMMessage message) {
                if (listener != null) {
                    listener.onMessageSent(0, message);
                }
            }
        });
    }

    /**
     * Adds the IM prefix before quitting. It only logs the outcome and leaves conversation,
     * joinedGroupId and joiningGroupId as they were.
     */
    public void leaveGroup(final String GroupId) {
        String groupId = TCUtils.addImPrefix(GroupId);
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                DebugLogs.debug("quitGroup failed, code:" + code + ",msg:" + desc);
            }

            @Override
            public void onSuccess() {
                DebugLogs.debug("quitGroup success, groupid:" + GroupId);
            }
        });
    }

    /**
     * @param groupName group name
     * @param avRoomId  id
     */
    public void createGroup2(String groupName, String avRoomId) {
        // Creates an AVChatRoom-type group. The prefixed groupName is passed when building the
        // parameters, and the requested group id is the prefixed avRoomId.
        DebugLogs.debug("MAY_LOG------->createGroup");
        String groupId = TCUtils.addImPrefix(groupName);

        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("AVChatRoom", groupId);
        // setGroupId overrides the id part of the parameters with the prefixed avRoomId.
        param.setGroupId(TCUtils.addImPrefix(avRoomId));

        // conversation is bound to the prefixed groupName before the server replies, so later
        // sends target it whether or not creation succeeds.
        conversation = timManager.getConversation(TIMConversationType.Group, groupId);

        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                if (listener != null) {
                    // createRetryCount is reset once a creation attempt ends, so only the first
                    // conflict within one creation leads to destroyGroup. A further conflict in
                    // the recreate step goes straight to onError2.
                    if (code == 10021 || code == 10025 || code == 10036) {
                        // the group id is already taken: destroy the old group once, then give up
                        if (createRetryCount >= 1) {
                            // A second conflict within the same flow ends it; the counter is reset
                            // before reporting.
                            DebugLogs.verbose("MAY_LOG------->createGroup-->onError1--->" + code + desc);
                            createRetryCount = 0;
                            listener.onError2(code, desc);
                        } else {
                            // First conflict: count one retry and hand over to destroyGroup, which
                            // recreates the group and reports the final outcome. The listener
                            // hears nothing yet.
                            createRetryCount++;
                            destroyGroup(groupId);
                            DebugLogs.verbose("MAY_LOG------->createGroup-->onError2--->" + code + desc);
                            DebugLogs.debug("createGroup onError code == 10021 || code == 10025");
                        }
                    } else {
                        createRetryCount = 0;
                        DebugLogs.verbose("MAY_LOG------->createGroup-->onError3--->" + code + desc);
                        listener.onError2(code, desc);
                        DebugLogs.debug("createGroup onError ");
                    }

                } else {
                    // With no listener set, no retry is attempted and createRetryCount keeps its
                    // value, so a later flow's first conflict can go straight to onError2.
                    DebugLogs.debug("mTCChatRoomListener ==null");
                }
            }

            @Override
            public void onSuccess(String s) {
                handleCreated(s);
            }

            // Success is also reported through onError2, with code 0 and the group id returned by
            // the SDK as errInfo. Listeners must treat code 0 there as success.
            public void handleCreated(String s) {
                DebugLogs.verbose("MAY_LOG------->createGroup-->onSuccess--->" + s);
                createRetryCount = 0;
                if (listener != null) {
                    listener.onError2(0, s);
                } else {
                    DebugLogs.debug("mTCChatRoomListener ==null");
                }
            }
        });
    }

    /**
     * Destroys the group on the server and creates it again.
     *
     * @param GroupId group id
     */
    private void destroyGroup(String GroupId) {
        // The HTTP request carries the current user id and token, not this group id. On success
        // the group is recreated with this prefixed id as groupName and the current user id as
        // avRoomId.
        String groupId = TCUtils.addImPrefix(GroupId);
        HttpAction.getInstance().requestDestroyGroup(AppConfig.DESTROY_GROUP_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken()
                , new HttpBusinessCallback() {
                    @Override
                    public void onResponse(String result) {
                        super.onResponse(result);
                        // A response that does not parse, or a failure code, ends the create flow
                        // with a failure reported to the listener.
                        DebugLogs.verbose("MAY_LOG------->destroyGroup");
                        // A null parse result counts as a failure, the same as a non-success code.
                        CommonModel model = JsonUtil.getInstance().fromJson(result, CommonModel.class);
                        if (model != null && HttpAction.isSuccess(model.code)) {
                            // The recreate runs with createRetryCount already at 1, so another
                            // conflict ends the flow in createGroup2.
                            createGroup2(groupId, UserInfoManager.INSTANCE.getUserIdtoString());
                        } else {
                            createRetryCount = 0;
                            if (listener != null) listener.onError2(10021, "destroyGroup fail");
                        }
                    }

                    // A transport failure also ends the create flow with a failure reported to
                    // the listener.
                    @Override
                    public void onFailure(Map<String, ?> map) {
                        super.onFailure(map);
                        createRetryCount = 0;
                        if (listener != null) listener.onError2(10021, "destroyGroup fail");
                    }
                });
    }

    /**
     * If the IM SDK has no logged-in user, login is started and the callback is handed to
     * login(), so it receives that login's outcome.
     */
    private void ensureLogin(TCLoginMgr.TCLoginCallback tcLoginCallback) {
        TCLoginMgr loginMgr = TCLoginMgr.getInstance();

        // Login state comes from the IM SDK's current login user. An empty or null value means not
        // logged in.
        if (TextUtils.isEmpty(timManager.getLoginUser())) {
            loginMgr.login(tcLoginCallback);
        } else {
            // Already logged in: success is delivered at once on the calling thread, before
            // ensureLogin returns.
            if (null != tcLoginCallback)
                tcLoginCallback.onSuccess();
        }
    }

    /**
     * Null ids are ignored. The local conversation and its messages are removed before the server
     * delete, and the room listener is cleared on either outcome, so later room callbacks are
     * dropped.
     */
    public void deleteGroup2(String GroupId) {
        if (GroupId == null) return;
        String groupId = TCUtils.addImPrefix(GroupId);
        timManager.deleteConversationAndLocalMsgs(TIMConversationType.Group, groupId);
        TIMGroupManager.getInstance().deleteGroup(groupId, new TIMCallBack() {
            @Override
            public void onSuccess() {
                listener = null;
            }

            @Override
            public void onError(int i, String s) {
                listener = null;
            }
        });
    }

    /**
     * The id is prefixed once here, and joinGroup receives it unchanged.
     */
    public void rejoinGroup(String id) {
        final String GroupId = TCUtils.addImPrefix(id);
        ensureLogin(new TCLoginMgr.TCLoginCallback() {
            @Override
            public void onFailure(int code, String errmsg) {
                // Starts a second login whose success joins the group. If the app has a stored
                // login, it also starts a login with that user id and signature. The listener gets
                // 1265 right away, before either attempt finishes, so it may still get a join
                // result later.
                DebugLogs.debug("relogin fail. code: " + code + " errmsg: " + errmsg);
                TCLoginMgr.getInstance().login(new TCLoginMgr.TCLoginCallback() {
                    @Override
                    public void onSuccess() {
                        joinGroup(GroupId);
                    }
                    @Override
                    public void onFailure(int i, String s) {

                    }
                });
                if (UserInfoManager.INSTANCE.hasLogin()) {
                    TCLoginMgr.getInstance().login(UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getLoginInfo().getSig());
                }
                if (listener != null) listener.onJoinGroupResult(1265, "no login cache, user has been kicked out", GroupId);
            }

            @Override
            public void onSuccess() {
                joinGroup(GroupId);
            }

        });
    }

    /**
     * Requests to join with an empty reason. joiningGroupId is recorded before the request so that
     * release can find the group even while the join is pending.
     */
    private void joinGroup(final String groupId) {
        joiningGroupId = groupId;

        TIMGroupManager.getInstance().applyJoinGroup(groupId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                DebugLogs.debug("joingroup failed, code:" + code + ",msg:" + desc);
                joiningGroupId = null;
                if (listener != null) {
                    listener.onJoinGroupResult(code, desc, groupId);
                } else {
                    DebugLogs.debug("joingroup mPlayerListener not init");
                }
            }

            @Override
            public void onSuccess() {
                DebugLogs.debug("joingroup success, groupid:" + groupId);

                // On success the conversation switches to this group, so every later send goes
                // here.
                joinedGroupId = groupId;
                conversation = timManager.getConversation(TIMConversationType.Group, joinedGroupId);

                if (listener != null) {
                    // On success the group id is passed as both errinfo and groupId.
                    listener.onJoinGroupResult(0, joinedGroupId, joinedGroupId);
                } else {
                    DebugLogs.debug(" joingroup mPlayerListener not init");
                }
            }
        });
    }

    /**
     * Passing null unregisters this object from the SDK. That also stops room messages for the
     * TCChatRoomListener until setListener is called again. The system listener field itself
     * changes only after the rejoin below succeeds. If quitting fails, the group is joined
     * directly.
     */
    public void setSystemMessageListener(final SystemMessageListener listener) {

        // A null timManager skips registration, but the quit and rejoin below still run.
        if (timManager != null) {
            if (listener == null) {
                timManager.removeMessageListener(this);
            } else {
                timManager.addMessageListener(this);
            }
        }

        // rejoin the app-wide group that carries system messages
        TIMGroupManager.getInstance().quitGroup(EnvironmentConfig.IMSDK_BIGGROUDID, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //return error code
                joinSystemGroup(listener);
            }

            @Override
            public void onSuccess() {
                joinSystemGroup(listener);
            }
        });
    }

    /**
     * On join failure the previous systemMessageListener stays in place. Passing null therefore
     * clears the field only when the join succeeds.
     */
    private void joinSystemGroup(final SystemMessageListener listener) {
        TIMGroupManager.getInstance().applyJoinGroup(EnvironmentConfig.IMSDK_BIGGROUDID, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                DebugLogs.debug("joingroup failed, code:IMSDK_BIGGROUDID:" + code + ",msg:" + desc);
            }

            @Override
            public void onSuccess() {
                TCChatRoomMgr.this.systemMessageListener = listener;
                DebugLogs.debug("joingroup success, groupid:IMSDK_BIGGROUDID");
            }
        });
    }

    /**
     * Returning false does not consume the messages, so other listeners registered with the SDK
     * still receive them.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        if (list != null) {
            handleNewMessages(list);
        }
        return false;
    }

    /**
     * Target of every send. It is set by createGroup2 and a successful joinGroup and cleared by
     * release. While it is null, all send methods drop their message and never invoke the
     * callback.
     */
    private TIMConversation conversation;

    private TCChatRoomListener listener;

    /**
     * Registers this object with the SDK on every call, even when listener is null.
     */
    public void setListener(TCChatRoomListener listener) {
        this.listener = listener;
        timManager.addMessageListener(this);
    }

    /**
     * Messages are walked from last to first and each element is handled on its own. An element
     * not sent by the current user takes one permit from cmdFrequencyControl; without a permit,
     * break skips the rest of that message's elements, but the next message is still tried.
     * Decoding happens later in the sender-profile callback, and the element is dropped if the
     * profile fetch fails.
     */
    private void handleNewMessages(List<TIMMessage> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            final TIMMessage msg = list.get(i);
            for (int j = 0; j < msg.getElementCount(); ++j) {
                TIMElem timElem = null;
                if (msg.getElement(j) != null) {
                    timElem = msg.getElement(j);
                } else {
                    continue;
                }

                final TIMElem elem = timElem;
                final TIMElemType elemType = elem.getType();

                // skip messages sent by the current user
                if (!msg.getSender().equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                    if (!cmdFrequencyControl.tryAcquire()) {
                        break;
                    } else {
                        msg.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
                            @Override
                            public void onError(int i, String s) {
                            }

                            @Override
                            public void onSuccess(TIMUserProfile timUserProfile) {
                                handleProfile(timUserProfile);
                            }

                            public void handleProfile(TIMUserProfile sender) {
                                // Custom elements carry UTF-8 JSON with an int userAction and a
                                // string actionParam, the form that sendActionParam produces.
                                if (elemType == TIMElemType.Custom) {
                                    TIMCustomElem customElem = (TIMCustomElem) elem;
                                    try {
                                        if (listener != null) {

                                            byte[] data;

                                            try {
                                                data = customElem.getData();
                                                String customText = new String(data, "UTF-8");
                                                JSONObject jsonObj = (JSONObject) new JSONTokener(customText).nextValue();

                                                // A missing key throws JSONException, and a value of
                                                // the wrong type fails the cast with
                                                // ClassCastException; both drop the element after
                                                // printing the trace.
                                                final int userAction = (int) jsonObj.get("userAction");
                                                String userActionParam = (String) jsonObj.get("actionParam");

                                                // For action 258 the param is rebuilt. Sender id and
                                                // nickname come from the SDK profile, and vipLevel,
                                                // msg, level, location and headPic are copied as
                                                // strings from the param's JSON, each empty when
                                                // absent. optString never returns null, so vipLevel
                                                // is always added.
                                                if (userAction == 258) {
                                                    JSONObject giftParam = new JSONObject();
                                                    try {
                                                        giftParam.put("userId", sender.getIdentifier());
                                                        giftParam.put("nickName", sender.getNickName());
                                                        // If actionParam isn't valid JSON, the catch below
                                                        // keeps what was put so far (userId and nickName),
                                                        // and that partial object is still passed on.
                                                        JSONObject param = NBSJSONObjectInstrumentation.init(userActionParam);

                                                        if (param.optString("vipLevel") != null) {
                                                            giftParam.put("vipLevel", param.optString("vipLevel"));
                                                        }

                                                        giftParam.put("msg", param.optString("msg"));
                                                        giftParam.put("level", param.optString("level"));
                                                        giftParam.put("location", param.optString("location"));
                                                        giftParam.put("headPic", param.optString("headPic"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    userActionParam = !(giftParam instanceof JSONObject) ? giftParam.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) giftParam);
                                                }

                                                // The subject is the peer of the message's
                                                // conversation, which for group messages is the
                                                // group id.
                                                listener.onCustomMessage(
                                                        userAction,
                                                        userActionParam,
                                                        sender,
                                                        msg.getConversation().getPeer());
                                            } catch (JSONException | ClassCastException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (elemType == TIMElemType.GroupSystem) {
                                    if (TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE == ((TIMGroupSystemElem) elem).getSubtype()) {
                                        // The dissolve event reports joinedGroupId, and only after
                                        // some join has succeeded.
                                        if (listener != null && !TextUtils.isEmpty(joinedGroupId)) {
                                            listener.onGroupDissolved(joinedGroupId);
                                        }
                                    }

                                    // Custom group system data is decoded as UTF-8, and the same
                                    // text is given to both listeners when they are set.
                                    if (TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO == ((TIMGroupSystemElem) elem).getSubtype()) {
                                        try {
                                            byte[] data = ((TIMGroupSystemElem) elem).getUserData();
                                            String customText = new String(data, "UTF-8");
                                            if (listener != null) {
                                                listener.onGroupCustomInfo(customText);
                                            }

                                            if (systemMessageListener != null) {
                                                systemMessageListener.onSystemMessage(customText);
                                            }

                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Text elements are dispatched only when the conversation and its
                                // peer are non-null.
                                if (msg.getConversation() != null &&
                                        msg.getConversation().getPeer() != null &&
                                        elemType == TIMElemType.Text) {
                                    dispatchTextMessage(elem, sender, msg.getConversation().getPeer());
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Clears listener and conversation so that sends stop, and unregisters from the SDK, which
     * also stops system messages. It then deletes the local conversation of the last group passed
     * to joinGroup. No group is quit here.
     */
    public void release() {
        listener = null;
        conversation = null;
        timManager.removeMessageListener(this);
        timManager.deleteConversation(TIMConversationType.Group, joiningGroupId);
    }

    /**
     * Without a conversation the message is dropped and the callback is never called, so the
     * listener gets no onMessageSent.
     */
    private void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        if (conversation != null) {
            conversation.sendMessage(msg, callback);
        }
    }

    /**
     * Payload has userAction, userId, nickName, headPic and msg. For 268, msg is a MsgModel
     * serialised to JSON, built from the level as a string with msgContent used twice; otherwise
     * msg is msgContent as given. A JSONException stops filling fields, but the partial object is
     * still sent.
     */
    private void sendActionMessage(int msgType, String msgContent, UserInfoModel userInfo, final TIMValueCallBack<TIMMessage> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userAction", msgType);
            jsonObj.put("userId", userInfo.getUid());
            jsonObj.put("nickName", userInfo.getNickname());
            jsonObj.put("headPic", userInfo.getAvatar());

            if (268 == msgType) {
                MsgModel msgModel = new MsgModel();
                msgModel.MsgMode(String.valueOf(userInfo.getLevel()), msgContent, userInfo.getNickname(), msgContent, userInfo.is_viceAgent());
                String msgModelStrings = JsonUtil.getInstance().toJson(msgModel);
                jsonObj.put("msg", msgModelStrings);

            } else {
                jsonObj.put("msg", msgContent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // jsonObj is always a JSONObject here, so the instrumentation helper produces the text;
        // every builder below repeats this pattern.
        String cmd = !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObj);
        if (null != conversation) {
            DebugLogs.debug("send cmd : " + msgType + "|" + cmd + "|" + conversation.toString());
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(cmd);

        // A non-zero result means the SDK rejected the element, so the message is dropped and the
        // callback never fires.
        if (msg.addElement(elem) != 0) {
            DebugLogs.debug("addElement failed");
            return;
        }

        sendMessage(msg, callback);
    }

    /**
     * For 266, adds level, n_SendUid, normal_Msg and n_Followuid, and msg becomes a MsgModel of
     * level, sender uid, follower uid, content and vip level. For any other action msgModel stays
     * null, and msg holds whatever JsonUtil produces for null.
     */
    private void sendActionMessageWithFollow(int msgType, UserInfoModel userInfo, String msgContent, String followerUid, final TIMValueCallBack<TIMMessage> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userAction", msgType);
            jsonObj.put("userId", userInfo.getUid());
            jsonObj.put("nickName", userInfo.getNickname());
            jsonObj.put("headPic", userInfo.getAvatar());
            jsonObj.put("vipLevel", userInfo.getVip_level());

            MsgModel msgModel = null;

            if (266 == msgType) {
                jsonObj.put("level", userInfo.getLevel());
                jsonObj.put("n_SendUid", userInfo.getUid());
                jsonObj.put("normal_Msg", msgContent);
                jsonObj.put("n_Followuid", followerUid);
            }

            if (266 == msgType) {
                msgModel = new MsgModel();
                msgModel.MsgMode(String.valueOf(userInfo.getLevel()), String.valueOf(userInfo.getUid()), followerUid, msgContent, userInfo.getVip_level());
            }

            jsonObj.put("msg", JsonUtil.getInstance().toJson(msgModel));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cmd = !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObj);
        if (null != conversation) {
            DebugLogs.debug("send cmd : " + msgType + "|" + cmd + "|" + conversation.toString());
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(cmd);

        if (msg.addElement(elem) != 0) {
            DebugLogs.debug("addElement failed");
            return;
        }

        sendMessage(msg, callback);
    }


    /**
     * Extra fields depend on the action: 261 adds normal_Msg, enterRoom and level; 262 adds level
     * and normal_Msg; 260 adds none; any other action adds n_loveMsg, level and normal_Msg. For
     * example, 265 takes the last branch, then gets a msg built from level, vip level, content and
     * nickname.
     */
    public void sendRoomMessage(int msgType, UserInfoModel userInfo, String msgContent, final TIMValueCallBack<TIMMessage> callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userAction", msgType);
            jsonObj.put("userId", userInfo.getUid());
            jsonObj.put("nickName", userInfo.getNickname());
            jsonObj.put("headPic", userInfo.getAvatar());
            jsonObj.put("vipLevel", userInfo.getVip_level());
            jsonObj.put("isNewAgent", App.isNewAgent ? 1 : 0);
            jsonObj.put("isPotential", App.isPotential ? 1 : 0);
            if (261 == msgType) {
                jsonObj.put("normal_Msg", msgContent);
                jsonObj.put("enterRoom", userInfo.getNickname());
                jsonObj.put("level", userInfo.getLevel());
            } else if (262 == msgType) {
                jsonObj.put("level", userInfo.getLevel());
                jsonObj.put("normal_Msg", msgContent);
            } else if (260 != msgType) {
                jsonObj.put("n_loveMsg", userInfo.getNickname());
                jsonObj.put("level", userInfo.getLevel());
                jsonObj.put("normal_Msg", msgContent);
            }

            // Actions other than 261, 265, 260 and 262 keep this empty MsgModel. Action 261 fills
            // it in place, while the others replace it.
            MsgModel msgModel = new MsgModel();
            if (261 == msgType) {

                msgModel.MsgMode(String.valueOf(userInfo.getLevel()), msgContent, userInfo.getNickname(),
                        userInfo.getVip_level(), userInfo.is_viceAgent());

            } else if (265 == msgType) {
                msgModel = new MsgModel(String.valueOf(userInfo.getLevel()), userInfo.getVip_level(), msgContent, userInfo.getNickname());
            }
            else if (260 == msgType) {
                msgModel = new MsgModel(String.valueOf(userInfo.getLevel()), userInfo.getVip_level(), msgContent, userInfo);

            } else if (262 == msgType) {
                msgModel = new MsgModel(String.valueOf(userInfo.getLevel()), msgContent);
            }

            // 272 sends msgContent raw as msg, and 273 sends it as playUrl with no msg key. Every
            // other action sends the serialised model.
            if (272 == msgType) {
                jsonObj.put("msg", msgContent);
            } else if (273 == msgType) {
                jsonObj.put("playUrl", msgContent);
            } else {
                jsonObj.put("msg", JsonUtil.getInstance().toJson(msgModel));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cmd = !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObj);
        if (null != conversation) {
            DebugLogs.debug("send cmd : " + msgType + "|" + cmd + "|" + conversation.toString());
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(cmd);

        if (msg.addElement(elem) != 0) {
            DebugLogs.debug("addElement failed");
            return;
        }

        sendMessage(msg, callback);
    }

    /**
     * Same layout as sendRoomMessage, plus medalImg from App and is_viceAgent carrying
     * protectRightDobs. For 260 the model also takes msgModelType, fightType, channelType and
     * protectLeftDobs. There are no 272 or 273 cases here, so msg is always the serialised model.
     */
    public void sendRoomMessageFull(int msgType, UserInfoModel userInfo, String msgContent, String msgModelType, String fightType, String channelType,String protectLeftDobs,String protectRightDobs,boolean isipoMsg, final TIMValueCallBack<TIMMessage> callback) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userAction", msgType);
            jsonObj.put("userId", userInfo.getUid());
            jsonObj.put("nickName", userInfo.getNickname());
            jsonObj.put("headPic", userInfo.getAvatar());
            jsonObj.put("vipLevel", userInfo.getVip_level());
            jsonObj.put("isNewAgent", App.isNewAgent ? 1 : 0);
            jsonObj.put("isPotential", App.isPotential ? 1 : 0);
            jsonObj.put("medalImg", App.medalImg);
            jsonObj.put("is_viceAgent", protectRightDobs);
            if (261 == msgType) {
                jsonObj.put("normal_Msg", msgContent);
                jsonObj.put("enterRoom", userInfo.getNickname());
                jsonObj.put("level", userInfo.getLevel());
            } else if (262 == msgType) {
                jsonObj.put("level", userInfo.getLevel());
                jsonObj.put("normal_Msg", msgContent);
            } else if (260 != msgType) {
                jsonObj.put("n_loveMsg", userInfo.getNickname());
                jsonObj.put("level", userInfo.getLevel());
                jsonObj.put("normal_Msg", msgContent);
            }

            MsgModel msgModel = new MsgModel();
            if (261 == msgType) {
                msgModel.MsgMode(String.valueOf(userInfo.getLevel()), msgContent, userInfo.getNickname());
            } else if (265 == msgType) {
                msgModel = new MsgModel(String.valueOf(userInfo.getLevel()), userInfo.getVip_level(), msgContent, userInfo.getNickname());
            }
            else if (260 == msgType) {
                msgModel = new MsgModel(String.valueOf(userInfo.getLevel()), userInfo.getVip_level(), msgContent, msgModelType, fightType, channelType, protectLeftDobs);

            } else if (262 == msgType) {
                msgModel = new MsgModel(String.valueOf(userInfo.getLevel()), msgContent);
            }

            jsonObj.put("msg", JsonUtil.getInstance().toJson(msgModel));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cmd = !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObj);
        if (null != conversation) {
            DebugLogs.debug("send cmd : " + msgType + "|" + cmd + "|" + conversation.toString());
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(cmd);

        if (msg.addElement(elem) != 0) {
            DebugLogs.debug("addElement failed");
            return;
        }

        sendMessage(msg, callback);
    }

    /**
     * Identity fields come from the arguments instead of a UserInfoModel. Success is only logged
     * and errors are ignored, so the room listener hears nothing.
     */
    public void sendUserInfoMessage(int msgType, String userId, String nickName, String headPic, String msgContent) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userAction", msgType);
            jsonObj.put("userId", userId);
            jsonObj.put("nickName", nickName);
            jsonObj.put("headPic", headPic);
            jsonObj.put("msg", msgContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cmd = !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObj);
        if (null != conversation) {
            DebugLogs.debug("send cmd : " + msgType + "|" + cmd + "|" + conversation.toString());
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(cmd);

        if (msg.addElement(elem) != 0) {
            DebugLogs.debug("addElement failed");
            return;
        }

        sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                handleSent(timMessage);
            }

            public void handleSent(TIMMessage message) {
                DebugLogs.verbose("----->onSuccess" + message);
            }
        });
    }

    /**
     * userAction is read only to check that the text is a JSON object with an int userAction; the
     * listener receives the full text. For example, plain text hello makes nextValue return a
     * String, so the cast throws ClassCastException and the element is dropped.
     */
    private void dispatchTextMessage(final TIMElem elem, final TIMUserProfile sender, String subject) {
        try {
            if (elem.getType() != TIMElemType.Text)
                return;
            String text = ((TIMTextElem) elem).getText();

            JSONObject jsonObj = (JSONObject) new JSONTokener(text).nextValue();
            final int userAction = (int) jsonObj.get("userAction");

            if (listener != null) {
                listener.onCustomMessage(userAction, text, sender, subject);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent as a custom element of UTF-8 bytes, the form that handleNewMessages decodes through
     * userAction and actionParam. The outcome reaches onMessageSent like the room commands, but
     * the payload is not logged.
     */
    public void sendActionParam(int action, String param) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userAction", action);
            jsonObj.put("actionParam", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cmd = !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObj);

        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        try {
            elem.setData(cmd.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        elem.setDesc("this is one custom message");

        if (msg.addElement(elem) != 0) {
            return;
        }
        sendMessageDirect(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                DebugLogs.debug("send cmd error:" + s);
                if (listener != null) {
                    listener.onMessageSent(-1, null);
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                handleSent(timMessage);
            }

            public void handleSent(TIMMessage message) {
                if (listener != null) {
                    listener.onMessageSent(0, message);
                }
            }
        });
    }

    /**
     * Delegates to sendMessage, so it has the same rule about a null conversation.
     */
    private void sendMessageDirect(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        sendMessage(msg, callback);
    }

    /**
     * Payload is only userAction and msg. The send outcome is ignored.
     */
    public void sendSimpleMessage(int action, String param) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userAction", action);
            jsonObj.put("msg", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cmd = !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObj);
        if (null != conversation) {
            DebugLogs.debug("send cmd : " + action + "|" + cmd + "|" + conversation.toString());
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(cmd);

        if (msg.addElement(elem) != 0) {
            DebugLogs.debug("addElement failed");
            return;
        }

        sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                handleSent(timMessage);

            }

            public void handleSent(TIMMessage message) {
            }
        });
    }

    /**
     * msg is a MsgModel of the five strings serialised to JSON, and the outcome is ignored. The
     * SDK message is named msg3 because msg is already the text parameter.
     */
    public void sendMsgModelMessage(int action, String level, String nickName, String msg, String nickName2, String msg2) {

        JSONObject jsonObj = new JSONObject();

        MsgModel msgModel = new MsgModel(level, nickName, msg, nickName2, msg2);
        String msgModelStrings = JsonUtil.getInstance().toJson(msgModel);

        try {
            jsonObj.put("userAction", action);
            jsonObj.put("msg", msgModelStrings);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cmd = !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObj);
        if (null != conversation) {
            DebugLogs.debug("send cmd : " + action + "|" + cmd + "|" + conversation.toString());
        }
        TIMMessage msg3 = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(cmd);

        if (msg3.addElement(elem) != 0) {
            DebugLogs.debug("addElement failed");
            return;
        }

        sendMessage(msg3, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                handleSent(timMessage);

            }

            public void handleSent(TIMMessage message) {
            }
        });


    }

    /**
     * onMessageSent gets 0 or -1, and onError2 also reports createGroup2 success with code 0.
     * onJoinGroupResult uses 0 for success, the SDK code for a failed join, and 1265 when the
     * rejoin login fails.
     */
    public interface TCChatRoomListener {
        void onMessageSent(int code, TIMMessage message);

        void onCustomMessage(int cmd, String msg, TIMUserProfile sender, String subject);

        void onJoinGroupResult(int code, String errinfo, String groupId);

        /**
         * Receives joinedGroupId, not the id of the group that sent the delete event.
         */
        void onGroupDissolved(String who);

        void onGroupCustomInfo(String msg);

        void onError2(int errCode, String errInfo);

    }

    /**
     * Receives the UTF-8 text of custom group system elements from any group whose messages reach
     * this object, not only the app-wide group.
     */
    public interface SystemMessageListener {
        void onSystemMessage(String badgeNumber);
    }

}
