/*
 * Routes the app's instant-messaging calls to the shared IMManager, and sends setup and
 * login-state callback registration to IMInitialize. Most entry points first return silently when
 * a required argument is null; the VIP-entrance sender also returns when a required argument is
 * empty. Room, group and login account identifiers then go through TCUtils.addImPrefix before the
 * call is delegated, while user ids, nicknames, payloads and list arguments pass through
 * unchanged. Each room-message sender replaces a null TIMValueCallBack with a default one, so the
 * manager always receives a callback. init2 configures IMInitialize, and nothing in this class
 * checks that it ran before the other calls.
 */
package com.galmeto.imengine;

import android.text.TextUtils;

import com.quararen.logger.LogUtil;
import com.quararen.ut.AppCache;
import com.calrovel.live.utils.TCUtils;
import com.galmeto.im.SdkConfig;
import com.galmeto.im.UserinfoProvider;
import com.galmeto.im.call.AddFriendListener;
import com.galmeto.im.call.CreateGroupListener;
import com.galmeto.im.call.GetGropInfoCallback;
import com.galmeto.im.call.GroupDeleteListener;
import com.galmeto.im.call.ImLoginListener;
import com.galmeto.im.call.ImLogoutListener;
import com.galmeto.im.call.JoinGroupListener;
import com.galmeto.im.call.QuitGroupListener;
import com.galmeto.im.call.TCChatRoomListener;
import com.galmeto.im.call.TCLinkMicListener;
import com.galmeto.im.call.TCPKListener;
import com.galmeto.im.call.TCPartnerListener;
import com.galmeto.im.call.UpdateGroupInfoListener;
import com.galmeto.im.manager.IMInitialize;
import com.galmeto.im.manager.IMManager;
import com.galmeto.im.msg.IMMessage;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

/**
 * Holds no IM state of its own beyond the manager reference and a log tag, so the threading,
 * result and error reporting of each operation are whatever IMManager or IMInitialize provide.
 */
public class ImEngine {
    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it,
     * another thread could see a non-null reference before the constructor's write to imManager
     * became visible.
     */
    private static volatile ImEngine instance;
    /**
     * Assigned once in the constructor from the IMManager singleton. Every delegating method
     * dereferences it without a null check, so each call relies on IMManager.getInstance() having
     * returned non-null.
     */
    protected IMManager imManager;
    /**
     * Tag under which the default error callbacks built in the send methods log failures through
     * LogUtil.
     */
    private String logTag = "ImEngineCall";

    /**
     * Private, so instances come only from getInstance. The null check is always true here because
     * a new object's field starts as null, so each engine fetches the manager exactly once.
     */
    private ImEngine() {
        if (imManager == null) {
            imManager = IMManager.getInstance();
        }
    }
    /**
     * The first check runs without a lock, so calls after creation cost no synchronization. The
     * second check inside the lock stops two threads that both saw null from each building an
     * engine.
     */
    public static ImEngine getInstance() {
        if (instance == null) {
            synchronized (ImEngine.class) {
                if (instance == null) {
                    instance = new ImEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 实始化im
     */
    public void init2(SdkConfig sdkConfig, UserinfoProvider userinfoProvider) {
        // The config and user-info provider are stored in IMInitialize statics before init is
        // called, so both are already assigned when initialization starts with the application
        // context from AppCache. No guard stops init2 from running more than once.
        IMInitialize.setSdkConfig(sdkConfig);
        IMInitialize.setUserinfoProvider(userinfoProvider);
        IMInitialize.getInstance().init(AppCache.getContext());
    }

    /**
     * @description 加入全局大通道
     */
    public void applyJoinBigGroup() {
        // Delegates with no arguments or checks; which group is joined is decided inside
        // IMManager.
        imManager.applyJoinBigGroup();
    }

    public void login(String account, String password, final ImLoginListener loginListener) {
        // A null account or password ends the call without invoking loginListener, so the caller
        // gets neither a success nor an error callback in that case.
        if (account == null || password == null) {
            return;
        }

        // Only the account gets the IM prefix; the password is forwarded unchanged. The same
        // helper is applied to group and room ids below, which keeps the account form consistent
        // with them.
        account = TCUtils.addImPrefix(account);

        imManager.imLogin(account, password, loginListener);
    }

    public void logout(final ImLogoutListener logoutListener) {
        // No argument check; the listener, even a null one, goes straight to the manager.
        imManager.imLogout(logoutListener);
    }

    //设置自己的昵称
    public void setNickName(String nickName, TIMCallBack timCallBack) {
        // The nickname is sent as given, without the IM prefix, and the callback is passed through
        // even if null.
        imManager.setNickName(nickName, timCallBack);
    }

    public void createGroup(String guid, String name, final CreateGroupListener callback) {
        // Both arguments are required. On null, the method returns before the callback can ever be
        // called.
        if (guid == null || name == null) {
            return;
        }
        guid = TCUtils.addImPrefix(guid);
        // The display name is prefixed as well as the id, so the group is created with the
        // prefixed form of the name.
        name = TCUtils.addImPrefix(name);
        imManager.createGroup(guid, name, callback);
    }

    public void joinGroup(String guid, final JoinGroupListener callback) {
        if (guid == null) {
            return;
        }
        // Prefixing here gives the same id form that createGroup used, so a raw id passed to both
        // refers to the same group.
        guid = TCUtils.addImPrefix(guid);
        imManager.joinGroup(guid,callback);
    }

    public void deleteGroup(String guid, final GroupDeleteListener callback) {
        if (guid == null) {
            return;
        }
        guid = TCUtils.addImPrefix(guid);
        imManager.deleteGroup(guid,callback);
    }

    public void quitGroup(String guid, final QuitGroupListener listener) {
        if (guid == null) {
            return;
        }
        guid = TCUtils.addImPrefix(guid);
        imManager.quitGroup(guid,listener);
    }

    public void  deleteConversation(String uid) {

        // Unlike the group methods, a null uid is not rejected. It only skips prefixing, and null
        // still reaches deleteConversation.
        if (uid != null) {
            uid = TCUtils.addImPrefix(uid);
        }
        imManager.deleteConversation(uid);
    }

    public void getGroupInfo(List<String> list, final GetGropInfoCallback callback) {
        // The list entries get no prefix and no null check, unlike the single-id group methods
        // above, which prefix a raw id.
        imManager.getGropInfo(list, callback);
    }

    public void updateGroupInfo(String name, String guild, Object value, final UpdateGroupInfoListener callback) {
        // name, guild and value are forwarded unchecked and unprefixed. value is typed Object, so
        // whether its type fits the field is left to the manager.
        imManager.updateGroupInfo(name,guild ,value, callback);
    }

    /**
     * 公会消息免打扰
     */
    public boolean isGuildMsgUnDisturb(String gid) {
        // gid is neither null-checked nor prefixed here, while the setter below rejects null. The
        // boolean is whatever the manager reports.
        return imManager.isGuildMsgUnDisturb(gid);
    }
    /**
     * 更改公会消息免打扰
     */
    public void updateGuildMsgUnDisturb(String gid, boolean b) {
        // A null gid is dropped silently. A non-null gid is forwarded without the IM prefix,
        // matching the query above.
        if (gid == null) {
            return;
        }
        imManager.updateGuildMsgUnDisturb(gid,b);
    }

    public void unionInvite(IMMessage message, String toId, final AddFriendListener listener) {
        // message, toId and listener all go through unchanged; toId is not prefixed and nothing is
        // null-checked.
        imManager.unionInvite(message, toId, listener);
    }

    public void sendVIPInter(String roomId, String nickName, TIMValueCallBack<TIMMessage> callBack) {
        // The only sender that uses TextUtils.isEmpty, so an empty roomId or nickName is rejected
        // as well as null. The other senders check only for null.
        if(TextUtils.isEmpty(roomId) || TextUtils.isEmpty(nickName)){
            return;
        }
        // A null callback is replaced by one that logs failures under logTag as code plus message
        // and ignores success. The same default is built in every sender below except
        // sendQuitLive, whose default logs nothing.
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        // Only the room id is prefixed, inside the call itself; nickName is sent as given.
        imManager.sendVIPInter(TCUtils.addImPrefix(roomId), nickName, callBack);
    }

    public void sendKickingPlayer(String roomId, String userId, TIMValueCallBack<TIMMessage> callBack) {
        // Both roomId and userId are required here; the userId is then forwarded without the
        // prefix.
        if (roomId == null || userId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendkickingPlayer(TCUtils.addImPrefix(roomId), userId, callBack);
    }

    public void sendBannedPost(String roomId, String userId, boolean isBanned, String nickname, TIMValueCallBack<TIMMessage> callBack) {
        // isBanned and nickname are not checked, so a null nickname still reaches the manager.
        if (roomId == null || userId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendBannedPost(TCUtils.addImPrefix(roomId), userId, isBanned, nickname, callBack);
    }

    public void sendAttentionAnchor(String roomId, String userId, TIMValueCallBack<TIMMessage> callBack) {
        // Same rule as the kick sender: a null roomId or userId ends the call, and only roomId is
        // prefixed.
        if (roomId == null || userId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendAttentionAnchor(TCUtils.addImPrefix(roomId), userId, callBack);
    }

    public void sendShareLive(String roomId, String nickname, TIMValueCallBack<TIMMessage> callBack) {
        // nickname is required here, unlike sendBannedPost, where nickname may be null.
        if (roomId == null || nickname == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendShareLive(TCUtils.addImPrefix(roomId), nickname, callBack);
    }

    public void sendQuitLive(String roomId, TIMValueCallBack<TIMMessage> callBack) {
        if (roomId == null) {
            return;
        }
        // Both methods of this default callback are empty, so when the caller passes null, a
        // failed quit-live send is neither logged nor reported.
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendQuitLive(TCUtils.addImPrefix(roomId), callBack);
    }

    public void sendEnterRoom(String roomId, TIMValueCallBack<TIMMessage> callBack) {
        // Only the room id is needed; its default callback logs errors like the other senders.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendEnterRoom(TCUtils.addImPrefix(roomId), callBack);
    }


    public void sendFirstLike(String roomId, TIMValueCallBack<TIMMessage> callBack) {
        // Same null check and default callback pattern as sendEnterRoom, with the room id as the
        // only argument.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendFirstLike(TCUtils.addImPrefix(roomId), callBack);
    }

    public void sendMessage(String roomId, String head, String violetResId, String rose, String mConfigId, String content, TIMValueCallBack<TIMMessage> callBack) {
        // Only roomId is checked. head, violetResId, rose, mConfigId and content all pass through
        // unchecked and unprefixed, in the order the manager takes them.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendMessage(TCUtils.addImPrefix(roomId), head, violetResId, rose, mConfigId, content, callBack);
    }

    public void sendDanmu(String roomId, String content, TIMValueCallBack<TIMMessage> callBack) {
        // content is not checked, so a null or empty message body is still handed to the manager.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendDanmu(TCUtils.addImPrefix(roomId), content, callBack);
    }

    public void sendGiftAnim(String roomId, String content, TIMValueCallBack<TIMMessage> callBack) {
        // Like sendDanmu: content is forwarded unchecked, and only the room id is prefixed.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendGiftAnim(TCUtils.addImPrefix(roomId), content, callBack);
    }

    public void sendAdministratorShutup(String roomId, TIMValueCallBack<TIMMessage> callBack) {
        // This administrator notice takes only the room, with no user or content argument, so a
        // null roomId is the only early exit.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendAdministratorShutup(TCUtils.addImPrefix(roomId), callBack);
    }

    public void sendAdministratorGlobalShutup(String roomId, TIMValueCallBack<TIMMessage> callBack) {
        // Same shape as sendAdministratorShutup: the room id is the only argument and the only
        // check.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendAdministratorGlobalShutup(TCUtils.addImPrefix(roomId), callBack);
    }

    public void sendAdministratorSealNumber(String roomId, TIMValueCallBack<TIMMessage> callBack) {
        // The room id is the only argument and the only check; the default callback logs failures
        // under logTag.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendAdministratorSealNumber(TCUtils.addImPrefix(roomId), callBack);
    }

    public void sendAdministratorKickingPlayer(String roomId, TIMValueCallBack<TIMMessage> callBack) {
        // No target user is passed here, unlike sendKickingPlayer, which also takes a userId.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendAdministratorkickingPlayer(TCUtils.addImPrefix(roomId), callBack);
    }

    public void sendAdministratorCloseRoom(String roomId, String avRoomId, String content, TIMValueCallBack<TIMMessage> callBack) {
        // Only roomId is required and prefixed; avRoomId and content are forwarded as given, even
        // if null.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendAdministratorCloseRoom(TCUtils.addImPrefix(roomId), avRoomId, content, callBack);
    }

    public void sendAdministratorBanned(String roomId, String userrId, TIMValueCallBack<TIMMessage> callBack) {
        // userrId is neither checked nor prefixed, so a null user id still reaches the manager.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendAdministratoBanned(TCUtils.addImPrefix(roomId), userrId, callBack);
    }

    /**
     * ---------------------------互动连麦------------------------------
     */
    public void sendInviteRequest(int type, String roomId, String userId, TIMValueCallBack<TIMMessage> callBack) {
        // type is passed through as an int without validation. userId is not checked, so only a
        // null roomId stops the invite.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendInviteRequest(type, TCUtils.addImPrefix(roomId), userId, callBack);
    }

    public void sendLinkMicRequest(String roomId, String userId, TIMValueCallBack<TIMMessage> callBack) {
        // userId may be null; only roomId is checked and prefixed before the link-mic request is
        // sent.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendLinkMicRequest(TCUtils.addImPrefix(roomId), userId, callBack);
    }

    public void sendLinkMicResponse(String roomId, boolean result, String nickname, TIMValueCallBack<TIMMessage> callBack) {
        // The boolean result and the nickname are forwarded as given; the nickname is not checked
        // here.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendLinkMicResponse(TCUtils.addImPrefix(roomId), result, nickname, callBack);
    }

    public void sendMemberJoinNotify(String roomId, String streamId, String data, TIMValueCallBack<TIMMessage> callBack) {
        // streamId and data are forwarded unchecked and unprefixed; only roomId is prefixed.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendMemberJoinNotify(TCUtils.addImPrefix(roomId), streamId, data, callBack);
    }

    public void sendMemberExitNotify(String roomId, String roomNumber, TIMValueCallBack<TIMMessage> callBack) {
        // roomNumber is sent as given, without the prefix that roomId receives.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendMemberExitNotify(TCUtils.addImPrefix(roomId), roomNumber, callBack);
    }

    public void sendMemberExitNotifyAgain(String roomId, String roomNumber, TIMValueCallBack<TIMMessage> callBack) {
        // Same checks, same default callback and the same manager call, sendMemberExitNotify, with
        // the same arguments as the method above, so each call sends one more exit notice.
        if (roomId == null) {
            return;
        }
        if (callBack == null) {
            callBack = new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int arg1, String arg2) {
                    LogUtil.tag(logTag).e("code: " + arg1 + "msg= " + arg2);
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                }
            };
        }
        imManager.sendMemberExitNotify(TCUtils.addImPrefix(roomId), roomNumber, callBack);
    }

    public void setRoomMsgListener(String tag, TCChatRoomListener listener) {
        // The tag is passed along with the listener. The engine keeps no reference to either, so
        // registration is handled entirely inside IMManager.
        imManager.setRoomMsgListener(tag, listener);
    }

    public void setLinkMicListener(TCLinkMicListener listener) {
        // Each listener setter from here on forwards its argument without a null check, so passing
        // null hands null to the manager.
        imManager.setLinkMicListener(listener);
    }

    public void setPartnerListener(TCPartnerListener listener) {
        imManager.setPartnerListener(listener);
    }

    public void setPKListener(TCPKListener listener) {
        imManager.setPKListener(listener);
    }

    public void registTCLoginCallback2(final TIMCallBack callBack, final boolean isLogined) {
        // Goes to IMInitialize rather than imManager, forwarding the callback and the isLogined
        // flag unchanged.
        IMInitialize.getInstance().registTCLoginCallback(callBack, isLogined);
    }

    public void removeSystemListener() {
        // Takes no argument; which system listener is removed, and its relation to the setters
        // above, is decided by IMManager.
        imManager.removeSystemListener();
    }

    public void removeMessageListener() {
        // Takes no argument, so the message listener to drop is chosen by IMManager, not by the
        // caller.
        imManager.removeMessageListener();
    }
}
