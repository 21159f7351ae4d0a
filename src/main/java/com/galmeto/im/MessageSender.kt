/*
 * Sends chat and control messages through the Tencent IM SDK, mostly as custom messages assembled
 * with MessageBuilder from an ElemOption of named entries keyed by "userAction" plus sender
 * profile fields. Several sendMessage overloads also turn a MsgModel into JSON under "msg",
 * choosing its contents by the command number. unionInvite chains three asynchronous steps: the
 * friend-list check, an add-friend request when the peer is missing, then the send, and after a
 * successful send it marks the conversation read. The class holds no fields, so calls share no
 * state, and the companion sends prebuilt IMMessage objects without an instance.
 */
package com.galmeto.im

import com.galmeto.base.utils.JsonUtil
import com.quararen.logger.LogUtil
import com.galmeto.base.bean.user.UserInfoModel
import com.galmeto.base.helper.UserInfoManager
import com.galmeto.im.call.AddFriendListener
import com.galmeto.im.msg.IMMessage
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.friendship.TIMFriend
import com.tencent.imsdk.friendship.TIMFriendRequest
import com.tencent.imsdk.friendship.TIMFriendResult

/**
 * 消息发送
 */
class MessageSender {


    /**
     * 发送消息，成功后将会话消息设为已读
     *
     * @param conversation
     * @param message
     */
    private fun sendMesg(conversation: TIMConversation, message: TIMMessage) {
        // Gives no result back to any caller: a failed send is only logged, and a successful one
        // leads to setAllReadMessage on the same conversation.
        conversation.sendMessage(message, object : TIMValueCallBack<TIMMessage> {
            override fun onError(code: Int, desc: String) {
                LogUtil.d("发送公会邀请消息失败" + code + desc)
            }

            override fun onSuccess(msg: TIMMessage) {
                setAllReadMessage(conversation)
            }
        })
    }

    /**
     * Marks the given message as read in that conversation; both callback outcomes are ignored, so
     * the caller never learns whether it worked.
     */
    fun setReadMessage(timConversation: TIMConversation, timMessage: TIMMessage) {
        timConversation.setReadMessage(timMessage, object : TIMCallBack {
            override fun onError(i: Int, s: String) {
            }

            /**
             * 消息已读回调通知
             */
            override fun onSuccess() {

            }
        })
    }

    // 设置消息为已读
    internal fun setAllReadMessage(conversation: TIMConversation) {
        // Passes null instead of a message; this is the read-marking step that the send paths call
        // after a successful send, and its errors are swallowed.
        conversation.setReadMessage(null, object : TIMCallBack {
            override fun onError(i: Int, s: String) {}

            /**
             * 消息已读回调通知
             */
            override fun onSuccess() {

            }
        })
    }

    /**
     * 公会、邀请信息发送
     * 如果对方不是好友，先申请添加好友，成功后再发送消息
     */
    fun unionInvite(conversation: TIMConversation, message: TIMMessage, peerId: String) {
        // Sending only starts inside onAddSuccess, after the peer was found in the friend list or
        // was added.
        judgeFriend(peerId, object : AddFriendListener {
            override fun onAddSuccess() {
                conversation.sendMessage(message, object : TIMValueCallBack<TIMMessage> {
                    override fun onError(code: Int, desc: String) {
                        LogUtil.d("发送c2c消息失败" + code + desc)
                    }

                    override fun onSuccess(msg: TIMMessage) {
                        // Qualified with the outer class because the call sits inside an anonymous
                        // callback object.
                        this@MessageSender.setAllReadMessage(conversation)
                    }
                })
            }

            // A failed friendship check or add request only logs; the message is dropped and there
            // is no retry.
            override fun onAddFail(code: Int, dec: String) {
                LogUtil.e("发送c2c消息失败$code$dec")
            }
        })
    }

    //判断是否是好友
    private fun judgeFriend(peerId: String, addFriendResult: AddFriendListener) {
        // Fetches the whole friend list and scans it in order. Example: peerId "42" with friends
        // "7" and "42" gives onAddSuccess on the second entry, and no friend request is sent.
        TIMFriendshipManager.getInstance().getFriendList(object : TIMValueCallBack<List<TIMFriend>> {

            override fun onError(code: Int, desc: String) {
                LogUtil.e("获取好友状态关系失败" + desc)
                // A failure to load the list is passed on with the SDK's own code and text, and no
                // add request is tried.
                addFriendResult.onAddFail(code, desc)
            }

            override fun onSuccess(timFriends: List<TIMFriend>) {
                for (friend in timFriends) {
                    if (friend.identifier == peerId) {
                        addFriendResult.onAddSuccess()
                        return
                    }
                }
                // This point is reached only when peerId is not in the list. Only a zero result
                // code in the TIMFriendResult counts as added.
                addFriend(peerId, object : TIMValueCallBack<TIMFriendResult> {
                    override fun onError(code: Int, desc: String) {
                        LogUtil.e("加好友关系失败" + desc)
                        addFriendResult.onAddFail(code, desc)
                    }

                    override fun onSuccess(timFriendResults: TIMFriendResult) {
                        // The SDK callback can succeed while the add itself was refused. Example:
                        // resultCode 5 leads to onAddFail(5, resultInfo), with a null resultInfo
                        // replaced by an empty string.
                        if (timFriendResults.resultCode != 0) {
                            LogUtil.e("加好友关系失败" + timFriendResults.resultInfo)
                            addFriendResult.onAddFail(timFriendResults.resultCode, timFriendResults.resultInfo ?: "")
                            return
                        }
                        addFriendResult.onAddSuccess()
                    }
                })
            }
        })
    }

    // 申请成为好友
    fun addFriend(identifier: String, callBack: TIMValueCallBack<TIMFriendResult>) {

        // The identifier is set both in the constructor and through the setter, and every request
        // uses the same fixed group name; the SDK result goes to the caller's callback unchanged.
        val request = TIMFriendRequest(identifier)
        request.identifier = identifier
        request.friendGroup = "好友"
        TIMFriendshipManager.getInstance().addFriend(request, callBack)
    }

    /**
     * @param cmd 聊天命令
     * @param msg 文字消息
     */
    fun sendMessage(conversation: TIMConversation, cmd: Int, msg: String, userInfo: UserInfoModel, callback: TIMValueCallBack<TIMMessage>?) {
        // Shadows the parameter so that command 268 can replace the text with JSON.
        var msg = msg
        // Only command 268 wraps the text: level as a string (level 5 gives "5"), the text twice,
        // the nickname and is_viceAgent go into a MsgModel. Every other command sends the text as
        // given.
        if (268 == cmd) {
            val msgMode = MsgModel()
            val url = userInfo.level.toString()
            msgMode.MsgMode(url, msg, userInfo.nickname, msg, userInfo.is_viceAgent)
            msg = JsonUtil.getInstance().toJson(msgMode)
        }
        // Level is also sent as its own entry, so receivers can read it without parsing "msg".
        MessageBuilder(conversation)
                .addElemOption(
                        ElemOption().addData("userAction", cmd)
                                .addData("userId", userInfo.uid)
                                .addData("nickName", userInfo.nickname)
                                .addData("headPic", userInfo.avatar)
                                .addData("msg", msg)
                                .addData("level", userInfo.level))
                .send(callback)
    }

    /**
     * The callback, when given, learns whether the send succeeded.
     */
    fun sendMessage(conversation: TIMConversation, cmd: Int, msg: String, callback: TIMValueCallBack<TIMMessage>?) {
        // The lightest form: only the command and text are sent, with no sender identity.
        MessageBuilder(conversation)
                .addElemOption(
                        ElemOption().addData("userAction", cmd)
                                .addData("msg", msg))
                .send(callback)
    }

    fun sendMessage(conversation: TIMConversation, cmd: Int, userInfo: UserInfoModel, normal: String, liveUid: String, timValueCallBack: TIMValueCallBack<TIMMessage>) {
        val elemOption = ElemOption().addData("userAction", cmd)
                .addData("userId", userInfo.uid)
                .addData("nickName", userInfo.nickname)
                .addData("headPic", userInfo.avatar)
                .addData("vipLevel", userInfo.vip_level)
                .addData("isnewviplabel", userInfo.isnewviplabel)

        // Created for every command, but only 266 fills it, so other commands still send the JSON
        // of an unfilled MsgModel under "msg".
        val msgMode = MsgModel()
        if (266 == cmd) {
            // For 266 the model carries level, sender uid, live uid, text and VIP level, and the
            // same values are repeated as separate entries below.
            msgMode.MsgMode(userInfo.level.toString(), userInfo.uid.toString(), liveUid, normal, userInfo.vip_level)
            elemOption.addData("level", userInfo.level)// 等级
                    .addData("n_SendUid", userInfo.uid)// uid
                    .addData("normal_Msg", normal)// 内容
                    .addData("n_Followuid", liveUid)// 直播Id
        }
        // Added after the branch so that "msg" reflects whatever the 266 branch put into the
        // model.
        elemOption.addData("msg", JsonUtil.getInstance().toJson(msgMode))

        MessageBuilder(conversation)
                .addElemOption(elemOption)
                .send(timValueCallBack)
    }

    /**
     * 发送连麦相关的信息
     *
     * @param cmd            命令相关
     * @param param          参数
     * @param timValueCallBack 结果回调
     */
    fun sendLinkMicMessage(strUserId: String, cmd: Int, param: String, timValueCallBack: TIMValueCallBack<TIMMessage>) {
        // Always a one-to-one conversation with strUserId; sender fields come from
        // UserInfoManager, and the !! calls throw if no user info is loaded.
        MessageBuilder(TIMConversationType.C2C, strUserId)
                .addElemOption(ElemOption()
                        .addData("userAction", cmd)
                        .addData("userId", UserInfoManager.getUserId().toString())
                        .addData("nickName", UserInfoManager.getUserInfo()!!.nickname)
                        .addData("headPic", UserInfoManager.getUserInfo()!!.avatar)
                        .addData("param", param)).send(timValueCallBack)

    }

    /**
     * 发送招募主播信息 以及 回复
     *
     * @param cmd            命令相关
     * @param param          参数
     * @param timValueCallBack 结果回调
     */
    fun sendInvitePartnerMessage(strUserId: String, cmd: Int, param: String, timValueCallBack: TIMValueCallBack<TIMMessage>) {

        // Same shape as the mic-link message but without headPic.
        MessageBuilder(TIMConversationType.C2C, strUserId)
                .addElemOption(ElemOption()
                        .addData("userAction", cmd)
                        .addData("userId", UserInfoManager.getUserId().toString())
                        .addData("nickName", UserInfoManager.getUserInfo()!!.nickname)
                        .addData("param", param)).send(timValueCallBack)

    }

    /**
     * 自定义发送C2C消息
     *
     * @param cmd
     * @param param
     * @param timValueCallBack
     */
    fun sendC2CMessage(peerId: String, cmd: Int, param: String, timValueCallBack: TIMValueCallBack<TIMMessage>) {
        // Unlike the builders above, this one asks for TIMElemType.Custom by name in ElemOption's
        // constructor.
        val message: MessageBuilder = MessageBuilder(TIMConversationType.C2C, peerId)
        message.addElemOption(
                ElemOption(TIMElemType.Custom).addData("userAction", cmd)
                        .addData("userId", UserInfoManager.getUserId().toString())
                        .addData("nickName", UserInfoManager.getUserInfo()!!.nickname)
                        .addData("headPic", UserInfoManager.getUserInfo()!!.avatar)
                        .addData("param", param)).send(timValueCallBack)
    }

    /**
     * @param cmd 聊天命令
     * @param normal 文字消息
     */
    fun sendMessage(conversation: TIMConversation?, cmd: Int, userInfo: UserInfoModel, normal: String, whisper_cmd: String?, whisperToId: String?, sendToName: String?, atString: String?, timValueCallBack: TIMValueCallBack<TIMMessage>?) {
        // A null conversation returns quietly, and the callback is never invoked.
        if (conversation == null) {
            return
        }
        val elemOption = ElemOption()
                .addData("userAction", cmd)
                .addData("userId", userInfo.uid)
                .addData("nickName", userInfo.nickname)
                .addData("headPic", userInfo.avatar)
                .addData("isnewviplabel", userInfo.isnewviplabel)

        // Declared var because the 262, 260 and 265 branches replace the model with one built by a
        // different constructor.
        var msgMode = MsgModel()

        // 261 fills the default model and also sends the nickname as "enterRoom"; commands not
        // listed here send an unfilled model.
        if (261 == cmd) {
            val level = userInfo.level.toString()
            msgMode.MsgMode(level, normal, userInfo.nickname, userInfo.vip_level, userInfo.is_viceAgent)
            elemOption.addData("normal_Msg", normal)// 内容
                    .addData("enterRoom", userInfo.nickname)
                    .addData("level", userInfo.level)// 等级
        } else if (262 == cmd) {
            msgMode = MsgModel(userInfo.level.toString(), normal)
            elemOption.addData("level", userInfo.level)// 等级
                    .addData("normal_Msg", normal)// 内容
        } else if (260 == cmd) {
            // The whisper and @ fields may be null and are passed into the model unchanged; only
            // 260 uses them.
            msgMode = MsgModel(userInfo.level.toString(), userInfo.vip_level, normal, whisper_cmd, whisperToId, sendToName, atString)
            elemOption.addData("n_loveMsg", userInfo.nickname)// 昵称
                    .addData("level", userInfo.level)// 等级
                    .addData("normal_Msg", normal)// 内容
        } else if (265 == cmd) {

            // For 265 only the model changes; no extra entries are added to elemOption.
            msgMode = MsgModel(userInfo.level.toString(), userInfo.vip_level.toString(), normal, userInfo.nickname.toString())

        }
        // Set for every command, so "msg" always holds the model JSON, even when no branch
        // matched.
        elemOption.addData("msg", JsonUtil.getInstance().toJson(msgMode))

        MessageBuilder(conversation)
                .addElemOption(elemOption).send(timValueCallBack)

    }

    //用户管理接口
    fun sendMessageManager(conversation: TIMConversation, cmd: Int, uid: String, SilenceType: String, silenceTime: String, type: String, timValueCallBack: TIMValueCallBack<TIMMessage>?) {
        // Reuses the profile keys for other data: nickName carries SilenceType, headPic carries
        // silenceTime and msg carries type, and receivers must read them under those keys.
        MessageBuilder(conversation)
                .addElemOption(
                        ElemOption().addData("userAction", cmd)
                                .addData("userId", uid)
                                .addData("nickName", SilenceType)
                                .addData("headPic", silenceTime)
                                .addData("msg", type))
                .send(timValueCallBack)
    }

    /**
     * Carries only the command and actionParam, with no sender profile fields.
     */
    fun sendCustomMessage(conversation: TIMConversation, cmd: Int, actionParam: String, callback: TIMValueCallBack<TIMMessage>) {
        MessageBuilder(conversation)
                .addElemOption(
                        ElemOption(TIMElemType.Custom)
                                .addData("userAction", cmd)
                                .addData("actionParam", actionParam))
                .send(callback)
    }


    /**
     * Lets callers send an IMMessage without creating a MessageSender.
     */
    companion object {


        fun sendMessage(type: TIMConversationType, peer: String, imMessage: IMMessage<*>, callback: TIMValueCallBack<TIMMessage>) {
            // Looks up the conversation from TIMManager on each call, based on type and peer.
            val c = TIMManager.getInstance().getConversation(type, peer)
            sendMessage(c, imMessage, callback)
        }

        fun sendMessage(conv: TIMConversation, imMessage: IMMessage<*>, callback: TIMValueCallBack<TIMMessage>) {
            // buildTimMsg produces the SDK message, and the callback goes straight to the SDK with
            // no logging or read marking.
            conv.sendMessage(imMessage.buildTimMsg(), callback)
        }
    }

}
