/*
 * Sends and receives PK commands as JSON text in one-to-one IM messages. Outgoing calls go from
 * sendPkCommand, sendPkRequest or sendPkResponse to sendActionMessage, which builds a JSON body
 * with the action code, own user id, nickname and param; sendC2CMessage then posts it to the
 * prefixed peer id. Incoming batches reach onNewMessages through the message listener that the
 * singleton's constructor registers. Each text element is checked in handleElement once the sender
 * profile loads, and its action code picks a TCPKMgrListener callback. A listener must be set with
 * setListener before any message is handled, and release unregisters the instance and drops the
 * singleton.
 */
package com.calrovel.live.activity.mgr;

import android.util.Log;

import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.TCUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.im.TCConstants;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * PK功能相关实现类
 */
public class TCPKMgr implements TIMMessageListener {
    private static final String TAG = "x.j";
    private TIMManager timManager;
    private TCPKMgrListener listener = null;
    private static TCPKMgr instance = null;
    /**
     * Private: creating the single instance also registers it with the IM manager, so messages
     * start flowing to onNewMessages as soon as getInstance is first called.
     */
    private TCPKMgr() {
        timManager = TIMManager.getInstance();
        timManager.addMessageListener(this);
    }
    public static TCPKMgr getInstance() {
        if (instance == null) {
            synchronized (TCPKMgr.class) {
                // Checks again inside the class lock so that a thread which waited on the lock
                // does not build a second instance.
                if (instance == null) {
                    instance = new TCPKMgr();
                }
            }
        }
        return instance;
    }

    /**
     * 当前版本是否支持PK功能
     */
    public static boolean isSdkVersionSupported() {
        // True on API level 18 (JELLY_BEAN_MR2) and above; on older devices incoming requests and
        // acceptances are answered with a refusal.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        return false;
    }

    /**
     * Holds one listener only: a new call replaces the previous one, and null makes onNewMessages
     * ignore every batch.
     */
    public void setListener(TCPKMgrListener listener) {
        this.listener = listener;
    }

    /**
     * 发送PK命令。等同于sendPkRequest。
     *
     * @param cmd       发出命令
     * @param toUserId  发送对象ID
     * @param param    附加文本信息
     */
    public void sendPkCommand(int cmd, String toUserId, String param) {
        sendActionMessage(toUserId, cmd, param);
    }

    /**
     * 发送PK指令，等同于sendPkCommand。
     *
     * @param cmd       发出命令
     * @param toUserId  发送对象ID
     * @param param    附加文本信息
     */
    public void sendPkRequest(int cmd, String toUserId, String param) {
        sendActionMessage(toUserId, cmd, param);
    }

    /**
     * The callback only logs the outcome, so callers of the public send methods learn nothing
     * about a failure.
     */
    private void sendActionMessage(final String toUserId, final int cmd, String param) {
        sendJsonMessage(toUserId, cmd, param, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "sendMessage failed, cmd = " + cmd + " toUserId = " + toUserId);
            }

            @Override
            public void onSuccess(TIMMessage TIMMessage) {
                Log.e(TAG, "sendMessage success, cmd = " + cmd + " toUserId = " + toUserId);

            }
        });
    }

    private void sendJsonMessage(final String toUserId, int action, String param, TIMValueCallBack<TIMMessage> cb) {
        JSONObject jsonObj = new JSONObject();
        // A JSONException is only printed, so a partly filled object still goes out; the receiver
        // reads userAction and param but takes the sender id from the message, not from the userId
        // field written here.
        try {
            jsonObj.put("userAction", action);
            jsonObj.put("userId", UserInfoManager.INSTANCE.getUserIdtoString());
            jsonObj.put("nickName", UserInfoManager.INSTANCE.getUserName());
            jsonObj.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TIMTextElem elem = new TIMTextElem();
        elem.setText(jsonObj.toString());

        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);

        sendC2CMessage(toUserId, msg, cb);
    }

    public void sendC2CMessage(String userid, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        // The peer id gets the IM prefix here, matching delImPrefixForString on the receive side;
        // if no conversation comes back, the message is dropped after a log and cb is never
        // called.
        TIMConversation conversation = timManager.getConversation(TIMConversationType.C2C, TCUtils.addImPrefix(userid));
        if (conversation != null) {
            conversation.sendMessage(msg, cb);
        }
        else {
            Log.e(TAG, "TIMManager GetConversation failed");
        }
    }

    @Override
    public boolean onNewMessages(final List<TIMMessage> msgs) {
        DebugLogs.log("receive pk message: ");
        // Without a listener the whole batch is ignored before any message is inspected.
        if (listener == null){
            DebugLogs.log("receive onNewMessages ----》2 TCPKMgrListener == null ");
            return false;
        }
        // Walks the batch from last to first and looks only at one-to-one conversations, so group
        // messages are skipped.
        for (int i = msgs.size() - 1; i >= 0; --i) {
            TIMMessage msg = msgs.get(i);
            if (msg.getConversation().getType() == TIMConversationType.C2C){
                for (int j = 0; j < msg.getElementCount(); ++j) {
                    if (msg.getElement(j) == null) continue;
                    TIMElem elem = msg.getElement(j);
                    // 只处理文本消息，其它类型无法转换为TIMTextElem
                    if (!(elem instanceof TIMTextElem)) continue;
                    final TIMElemType elemType = elem.getType();
                    final String sender = TCUtils.delImPrefixForString(msg.getSender());

                    // Each text element is handled on its own, so a message carrying two text
                    // elements triggers two callbacks.
                    handleElement(msg, (TIMTextElem) elem, elemType, sender);
                }
            }
        }
        // Returns false on every path, never reporting the batch as handled.
        return false;
    }

    private void handleElement(TIMMessage msg, final TIMTextElem elem, final TIMElemType elemType, final String sender) {
        // The decision waits for the sender profile to load, but the profile itself is not read;
        // because onError is empty, a failed lookup drops the element silently.
        msg.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onSuccess(TIMUserProfile profile) {
                handleSenderProfile(profile);
            }

            private void handleSenderProfile(TIMUserProfile profile) {
                // Own messages are dropped by comparing the unprefixed sender with the local user
                // id.
                if (sender.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                    // 自己发的消息，不收
                    return;
                }
                if (elemType != TIMElemType.Text){
                    return;
                }

                try {
                    String text = elem.getText();
                    DebugLogs.log("receive pk message: " + text);
                    // Text that is not a JSON object throws (ClassCastException or JSONException)
                    // and is swallowed by the catch below; a missing userAction reads as 0 and a
                    // missing param as an empty string.
                    JSONTokener jsonTokener = new JSONTokener(text);
                    JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
                    int userAction = jsonObj.optInt("userAction");
                    String userId = sender;
                    String param = jsonObj.optString("param");
                    // The listener is checked again because release may have cleared it while the
                    // profile was loading; for a request or an acceptance, that case is answered
                    // with a refusal, as an old SDK level is.
                    if (TCConstants.LIVE_PK_REQUEST == userAction){
                        // 接到PK对方发出邀请，判断本机是否支持PK
                        if (isSdkVersionSupported() && listener != null)
                            listener.onPkRequest(userId, param);
                        else {
                            sendPkResponse(userId, TCConstants.LIVE_PK_RESPONSE_REFUSE, "主播端不支持PK");
                        }
                    }
                    else if (TCConstants.LIVE_PK_RESPONSE_ACCEPT == userAction){
                        // 接到PK对方同意，判断本机是否支持PK
                        if (isSdkVersionSupported() && listener != null)
                            listener.onPkAccepted(userId, param);
                        else {
                            sendPkResponse(userId, TCConstants.LIVE_PK_RESPONSE_REFUSE, "主播端不支持PK");
                        }
                    }
                    else if (TCConstants.LIVE_PK_RESPONSE_REFUSE == userAction){
                        // 收到拒绝消息
                        if (listener != null)
                            listener.onPkRefused(userId, param);
                    }
                    else if (TCConstants.LIVE_PK_FINISH == userAction){
                        // 收到停止消息
                        if (listener != null)
                            listener.onPkStop(userId);
                    }
                    else if (TCConstants.LIVE_PK_CANCEL == userAction){
                        // The cancel code is routed to onPkScore and the busy code to onPkUpdate,
                        // each receiving the raw param.
                        if (listener != null) {
                            listener.onPkScore(userId, param);
                        }
                    }
                    else if (TCConstants.LIVE_PK_ANCHOR_BUSY == userAction){
                        if (listener != null) {
                            listener.onPkUpdate(userId, param);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * 发送PK同意、拒绝的响应指令。
     *
     *
     * @param userid    发送对象ID
     * @param code      发出命令
     * @param sessionStr    文本信息。同意时为sessionID
     */
    public void sendPkResponse(String userid, int code, String sessionStr) {
        try {
            JSONObject jsonObj = new JSONObject();
            // realCode stays -1 for any code other than refuse or accept, and then nothing is
            // sent.
            int realCode = -1;
            switch (code) {
                case TCConstants.LIVE_PK_RESPONSE_REFUSE:
                    realCode = TCConstants.LIVE_PK_RESPONSE_REFUSE;
                    break;
                case TCConstants.LIVE_PK_RESPONSE_ACCEPT:
                    realCode = TCConstants.LIVE_PK_RESPONSE_ACCEPT;
                    // For an accept the session string is wrapped as JSON: with sessionStr "abc"
                    // the param sent becomes {"sessionID":"abc"}, nested as a string inside the
                    // outer message.
                    jsonObj.put("sessionID", sessionStr);
                    sessionStr = jsonObj.toString();
                    break;
            }
            if (realCode == TCConstants.LIVE_PK_RESPONSE_REFUSE || realCode == TCConstants.LIVE_PK_RESPONSE_ACCEPT)
                sendActionMessage(userid, realCode, sessionStr);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void release() {
        // After release this instance receives no messages and is dropped as the singleton, so the
        // next getInstance builds and registers a new one.
        if (listener != null)
            listener = null;
        if (timManager != null) {
            timManager.removeMessageListener(this);
        }
        synchronized (TCPKMgr.class) {
            if (instance == this) instance = null;
        }
    }
}
