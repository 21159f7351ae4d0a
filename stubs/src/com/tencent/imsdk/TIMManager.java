// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): init, login of one user, conversations and message listeners.
package com.tencent.imsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    volatile boolean inited;
    volatile String loginUser;
    TIMUserConfig userConfig;
    final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new HashMap<>();

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * Ignores context and config and always succeeds here, unlike the SDK, which sets up its core
     * from them.
     */
    public boolean init(Context context, TIMSdkConfig config) {
        inited = true;
        return true;
    }

    public boolean isInited() {
        return inited;
    }

    public void unInit() {
        inited = false;
        loginUser = null;
    }

    public String getVersion() {
        return "4.0-local";
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public void login(String identifier, String userSig, TIMCallBack cb) {
        int code = !inited ? 6013 : TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig) ? 6017 : 0;
        if (code == 0) {
            loginUser = identifier;
        }
        LocalImServer.done(cb, code);
    }

    public void logout(TIMCallBack cb) {
        loginUser = null;
        LocalImServer.done(cb, 0);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        TIMConversation c = conversations.get(type + ":" + peer);
        if (c == null) {
            c = new TIMConversation(type, peer);
            conversations.put(type + ":" + peer, c);
        }
        return c;
    }

    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        return conversations.remove(type + ":" + peer) != null;
    }

    /**
     * Only drops the cached conversation; LocalImServer's message history keeps its messages,
     * where the SDK deletes local messages too.
     */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return deleteConversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }
}
