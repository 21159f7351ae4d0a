/*
 * Sends and receives link-mic signals as JSON text inside one-to-one IM messages. The singleton
 * registers itself with TIMManager once, in its constructor, so getInstance must be called before
 * any message can be seen. Incoming messages go through forEachCommand, which keeps only C2C
 * elements that parse as JSON and come from another user. onNewMessages then maps each command
 * number to one listener method. send and forEachCommand are also used by TCLinkMicMgr, so both
 * managers share one wire format.
 */
package com.calrovel.live.activity.mgr;

import com.calrovel.live.utils.TCUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.im.TCConstants;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Link-mic signalling between the host and viewers over IM one-to-one messages. Each message is a JSON
 * text {"userAction": cmd, "userId", "nickName", "param"}; cmd is one of TCConstants' 100001-100007
 * link-mic commands, or 200002/200003 for a partner invitation answer.
 */
public class TCMultiLinkMicMgr implements TIMMessageListener {
    /**
     * Created lazily under the class lock in getInstance; it lives for the process and stays
     * registered as an IM listener.
     */
    private static TCMultiLinkMicMgr instance;
    /**
     * Holds a single listener; setting a new one replaces the old, and while it is null incoming
     * commands are dropped, not queued.
     */
    private TCMultiLinkMicListener listener;

    private TCMultiLinkMicMgr() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static synchronized TCMultiLinkMicMgr getInstance() {
        if (instance == null) {
            instance = new TCMultiLinkMicMgr();
        }
        return instance;
    }

    public void setListener(TCMultiLinkMicListener listener) {
        this.listener = listener;
    }

    public void sendCommand(int cmd, String toUserId, String param) {
        send(toUserId, cmd, param, null);
    }

    /**
     * Sends one command to a user; shared with TCLinkMicMgr. extra fields are added to the JSON when given.
     */
    static void send(String toUserId, int cmd, String param, JSONObject json) {
        try {
            // Caller fields are kept, but the four fields below overwrite any caller keys of the
            // same names.
            if (json == null) json = new JSONObject();
            json.put("userAction", cmd);
            json.put("userId", UserInfoManager.INSTANCE.getUserIdtoString());
            json.put("nickName", UserInfoManager.INSTANCE.getUserName());
            json.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TIMTextElem elem = new TIMTextElem();
        elem.setText(json.toString());
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        // The conversation key is the user id after addImPrefix, so callers pass the plain user
        // id; send errors and success are both ignored.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, TCUtils.addImPrefix(toUserId)).sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMMessage message) {
            }
        });
    }

    /**
     * The JSON commands of the one-to-one messages sent by other users, text or custom elements.
     */
    static void forEachCommand(List<TIMMessage> msgs, CommandHandler handler) {
        for (TIMMessage msg : msgs) {
            // Group and other conversation types are skipped, so room-wide messages never reach
            // link-mic handling.
            if (msg.getConversation().getType() != TIMConversationType.C2C) continue;
            for (int i = 0; i < msg.getElementCount(); i++) {
                TIMElem elem = msg.getElement(i);
                // Each element is parsed on its own; an element that is not JSON, or a handler
                // that throws, is logged and the rest are still handled.
                try {
                    String text = elem instanceof TIMTextElem ? ((TIMTextElem) elem).getText()
                            : elem instanceof TIMCustomElem ? new String(((TIMCustomElem) elem).getData(), "UTF-8") : null;
                    // Custom elements are decoded as UTF-8; elements that are neither text nor
                    // custom give null and are skipped.
                    if (text == null) continue;
                    JSONObject json = new JSONObject(text);
                    String from = json.optString("userId");
                    // Drops messages that carry the current user's own id; a missing userId gives
                    // an empty string, which passes this check.
                    if (!from.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                        // A missing userAction reads as 0, which matches no command below.
                        handler.handle(json.optInt("userAction"), from, json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    interface CommandHandler {
        void handle(int cmd, String from, JSONObject json);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        if (listener == null) return false;
        forEachCommand(msgs, new CommandHandler() {
            @Override
            public void handle(int cmd, String from, JSONObject json) {
                String param = json.optString("param");
                switch (cmd) {
                    case TCConstants.IMCMD_LINKMIC_REQUEST:
                        listener.onLinkMicRequest(from, param);
                        break;
                    case TCConstants.IMCMD_LINKMIC_RESPONSE_ACCEPT:
                        listener.onLinkMicAnswer(from, param);
                        break;
                    case TCConstants.IMCMD_LINKMIC_RESPONSE_REFUSE:
                    // Both refusal commands reach the same callback, with the reason in param.
                    case TCConstants.IMCMD_LINKMIC_RESPONSE_THIS_REFUSE:
                        listener.onLinkMicMessage(from, param);
                        break;
                    case TCConstants.IMCMD_STOP_LINKMIC:
                    case TCConstants.IMCMD_STOP_LINKMIC_INFORM_OTHER:
                        listener.onLinkMicClosed(from, param);
                        break;
                    // Partner invitation answers use literal numbers rather than TCConstants.
                    case 200002:
                        listener.onPartnerStatusNotice(param);
                        break;
                    case 200003:
                        listener.onPartnerStatusWarning(param);
                        break;
                }
            }
        });
        // Returning false leaves the messages for other listeners, such as TCLinkMicMgr, which
        // parses the same batch.
        return false;
    }

    public interface TCMultiLinkMicListener {
        /** param is the requester's LinkMicRequestModel JSON. */
        void onLinkMicRequest(String partnerId, String param);

        /** param is the host's LinkMicResponseModel JSON. */
        void onLinkMicAnswer(String partnerId, String param);

        void onLinkMicMessage(String partnerId, String reason);

        void onLinkMicClosed(String partnerId, String reason);

        void onPartnerStatusNotice(String msg);

        void onPartnerStatusWarning(String msg);

        void onSystemMessage(String partnerId, String reason);
    }
}
