// Stand-in for Tencent's IM cloud: in-memory state of the com.tencent.imsdk stand-in, and the entry point for in-process code (backend replacement, tests).
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the whole IM cloud in memory for this process: groups, profiles, friendships and message
 * history, shared by the other com.tencent.imsdk classes under this class's lock. The Tencent
 * cloud serves many devices, but this delivers messages only to the one user logged in through
 * TIMManager, posting them to listeners on the main looper.
 */
public final class LocalImServer {
    static final class Group {
        final String owner;
        final Set<String> members = new LinkedHashSet<>();
        String notification = "";

        Group(String owner) {
            this.owner = owner;
            members.add(owner);
        }
    }

    static final Map<String, Group> groups = new HashMap<>();
    static final Map<String, TIMUserProfile> profiles = new HashMap<>();
    static final Map<String, Set<String>> friends = new HashMap<>();
    private static final Map<String, List<TIMMessage>> history = new HashMap<>();
    private static int seq;

    private LocalImServer() {
    }

    /** Posts msg from sender into a C2C (peer = user), Group or System (peer = group id) conversation. */
    public static synchronized void post(TIMUserProfile sender, TIMConversationType type, String peer, TIMMessage msg) {
        profiles.put(sender.getIdentifier(), sender);
        msg.conversation = new TIMConversation(type, peer);
        deliver(sender.getIdentifier(), msg);
    }

    /** Forgets every group, profile, friendship and message, as a cloud started afresh. */
    public static synchronized void reset() {
        groups.clear();
        profiles.clear();
        friends.clear();
        history.clear();
    }

    /** Creates a group (e.g. the app-wide group) unless it exists. */
    public static synchronized void createGroup(String groupId, String owner) {
        if (!groups.containsKey(groupId)) {
            groups.put(groupId, new Group(owner));
        }
    }

    /** Dissolves a group as the app's server does (whoever owns it); its members get the group-deleted notice. */
    public static synchronized void destroyGroup(String groupId) {
        if (groups.containsKey(groupId)) {
            TIMMessage msg = new TIMMessage();
            msg.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, groupId, "@TIM#SYSTEM", null));
            msg.conversation = new TIMConversation(TIMConversationType.System, groupId);
            deliver("@TIM#SYSTEM", msg);
        }
    }

    /** Logs the user out as if it had logged in on another device. */
    public static void forceOffline(String identifier) {
        TIMManager m = TIMManager.getInstance();
        if (identifier.equals(m.loginUser)) {
            m.loginUser = null;
            final TIMUserStatusListener l = m.userConfig != null ? m.userConfig.userStatusListener : null;
            if (l != null) {
                main(l::onForceOffline);
            }
        }
    }

    /** Every message sent so far to this peer (user or group), oldest first. */
    public static synchronized List<TIMMessage> messages(TIMConversationType type, String peer) {
        List<TIMMessage> l = history.get(type + ":" + peer);
        return l == null ? new ArrayList<TIMMessage>() : new ArrayList<>(l);
    }

    static String me() {
        return TIMManager.getInstance().loginUser;
    }

    static int check() {
        return !TIMManager.getInstance().inited ? 6013 : me() == null ? 6014 : 0;
    }

    static synchronized void send(TIMConversation conv, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        int code = check();
        if (code == 0 && conv.getType() == TIMConversationType.Group) {
            Group g = groups.get(conv.getPeer());
            code = g == null ? 10010 : !g.members.contains(me()) ? 10007 : 0;
        }
        if (code == 0) {
            msg.conversation = conv;
            deliver(me(), msg);
        }
        done(cb, code, msg);
    }

    /** Records msg and hands it, as seen by the receiver, to the logged-in user's listeners if it is addressed to them. */
    static void deliver(String sender, TIMMessage msg) {
        TIMConversationType type = msg.conversation.getType();
        String peer = msg.conversation.getPeer();
        msg.sender = sender;
        msg.msgId = String.valueOf(++seq);
        List<TIMMessage> l = history.get(type + ":" + peer);
        if (l == null) {
            history.put(type + ":" + peer, l = new ArrayList<>());
        }
        l.add(msg);
        String me = me();
        Group g = groups.get(peer);
        boolean forMe = me != null && !me.equals(sender)
                && (type == TIMConversationType.C2C ? peer.equals(me) : g != null && g.members.contains(me));
        if (type == TIMConversationType.System && msg.getElementCount() > 0 && msg.getElement(0) instanceof TIMGroupSystemElem
                && ((TIMGroupSystemElem) msg.getElement(0)).getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE) {
            groups.remove(peer);
        }
        if (!forMe) {
            return;
        }
        final TIMMessage in = new TIMMessage();
        in.elems.addAll(msg.elems);
        in.sender = sender;
        in.msgId = msg.msgId;
        in.conversation = type == TIMConversationType.C2C ? new TIMConversation(type, sender) : msg.conversation;
        main(() -> {
            for (TIMMessageListener listener : TIMManager.getInstance().listeners) {
                if (listener.onNewMessages(Collections.singletonList(in))) {
                    break;
                }
            }
        });
    }

    static synchronized TIMUserProfile profile(String identifier) {
        TIMUserProfile p = profiles.get(identifier);
        return p != null ? p : new TIMUserProfile(identifier, "", "");
    }

    static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Codes not listed give an empty description here, whereas the SDK reports its own text for
     * every error.
     */
    static String desc(int code) {
        switch (code) {
            case 6013: return "sdk not initialized";
            case 6014: return "not logged in";
            case 6017: return "invalid parameters";
            case 10007: return "no permission";
            case 10010: return "group does not exist";
            case 10021: return "group id already used";
            default: return "";
        }
    }

    static void done(final TIMCallBack cb, final int code) {
        if (cb != null) {
            main(() -> {
                if (code == 0) cb.onSuccess(); else cb.onError(code, desc(code));
            });
        }
    }

    static <T> void done(final TIMValueCallBack<T> cb, final int code, final T value) {
        if (cb != null) {
            main(() -> {
                if (code == 0) cb.onSuccess(value); else cb.onError(code, desc(code));
            });
        }
    }
}
