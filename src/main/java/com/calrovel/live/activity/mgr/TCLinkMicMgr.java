package com.calrovel.live.activity.mgr;

import com.galmeto.im.TCConstants;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Link-mic answers and push-url notices over IM one-to-one messages, in the same JSON form as
 * TCMultiLinkMicMgr: action 1 accepts and 2 refuses a request (TCConstants LINKMIC_RESPONSE_TYPE_*),
 * 10004 tells the host the play url of a viewer who started pushing (LINKMIC_CMD_MEMBER_JOIN_NOTIFY).
 */
public class TCLinkMicMgr implements TIMMessageListener {
    private static TCLinkMicMgr instance;
    private TCLinkMicListener listener;

    private TCLinkMicMgr() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static synchronized TCLinkMicMgr getInstance() {
        if (instance == null) {
            instance = new TCLinkMicMgr();
        }
        return instance;
    }

    public void setListener(TCLinkMicListener listener) {
        this.listener = listener;
    }

    /**
     * mode is the link-mic type (0 video, 1 audio).
     */
    public void sendLinkMicMessage(String toUserId, int action, String param, int mode) {
        JSONObject json = new JSONObject();
        try {
            json.put("mode", mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TCMultiLinkMicMgr.send(toUserId, action, param, json);
    }

    public void notifyPushUrl(String hostId, String userId, String playUrl) {
        TCMultiLinkMicMgr.send(hostId, TCConstants.LINKMIC_CMD_MEMBER_JOIN_NOTIFY, playUrl, null);
    }

    public void release() {
        listener = null;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        if (listener == null) return false;
        TCMultiLinkMicMgr.forEachCommand(msgs, new TCMultiLinkMicMgr.CommandHandler() {
            @Override
            public void handle(int cmd, String from, JSONObject json) {
                if (cmd == 1 || cmd == 2) {
                    listener.onLinkMicResponse(from, cmd, json.optString("param"));
                } else if (cmd == TCConstants.LINKMIC_CMD_MEMBER_JOIN_NOTIFY) {
                    listener.onPushUrlReady(from, json.optString("param"));
                }
            }
        });
        return false;
    }

    public interface TCLinkMicListener {
        void notifyVersionTooLow(String partnerId, String reason, int roomId);

        /** action 1 accepted (message set), 2 refused with the reason. */
        void onLinkMicResponse(String partnerId, int action, String message);

        void onPushUrlReady(String partnerId, String playUrl);

        void onLinkMicConnected(String playUrl);

        void onLinkMicDisconnected();
    }
}
