/*
 * Turns incoming Tencent IM messages into IMMessage objects and fans them out to registered
 * listeners. init registers the built-in element parser and attaches this singleton to TIMManager,
 * after which the SDK calls onNewMessages with each batch. Each message goes first through the
 * registered parser set and then through the room parser as a fallback, and a message that neither
 * recognises is dropped. The parsed conversation type picks the route: one-to-one messages go to
 * link, partner or private listeners, group messages to listeners bound to that group id, and
 * system messages to group-system listeners.
 */
package com.galmeto.im.dispatcher;

import com.quararen.logger.LogUtil;
import com.galmeto.im.call.C2CLinkListener;
import com.galmeto.im.call.C2CPKListener;
import com.galmeto.im.call.C2CPartnerListener;
import com.galmeto.im.call.C2CPrivateListener;
import com.galmeto.im.call.GroupMsgListener;
import com.galmeto.im.call.GroupSystemMsgListener;
import com.galmeto.im.msg.FaceMessage;
import com.galmeto.im.msg.FileMessage;
import com.galmeto.im.msg.IMMessage;
import com.galmeto.im.msg.PicMessage;
import com.galmeto.im.msg.TextMessage;
import com.galmeto.im.msg.VoiceMessage;
import com.galmeto.im.parse.IMMessageParser;
import com.galmeto.im.parse.RoomMessageParser;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageReceiver implements TIMMessageListener {

    /**
     * Single shared instance; the constructor is private, so getInstance is the only way to reach
     * it.
     */
    private static MessageReceiver messageReceiver = new MessageReceiver();
    /**
     * Created on the first registMessageParser call and null until then, so parseTimMessage must
     * not run before init or a manual registration.
     */
    private static Set<IMMessageParser> msgParserSet = null;  // 注册解析器
    public static boolean isNeedDefault = false;
    /**
     * Fallback parser, consulted only after every parser in msgParserSet has returned null.
     */
    static RoomMessageParser defaultMessageParser = new RoomMessageParser();
    /**
     * Chooses a message class by the type of the first element only; a null message, one with no
     * elements, or a first element of any other type yields null so that another parser can try.
     */
    private static IMMessageParser internalMessageParser = new IMMessageParser() {
        @Override
        public IMMessage parse(TIMMessage timMessage) {
            if (null != timMessage && timMessage.getElementCount() > 0) {
                TIMElemType msgType = timMessage.getElement(0).getType();
                switch (msgType) {
                    case Text:
                        return new TextMessage(timMessage).parseFrom();
                    case Image:
                        return new PicMessage(timMessage).parseFrom();
                    case Sound:
                        return new VoiceMessage(timMessage).parseFrom();
                    case Face:
                        return new FaceMessage(timMessage).parseFrom();
                    case File:
                        return new FileMessage(timMessage).parseFrom();
                    default:
                        return null;
                }
            }
            return null;
        }
    };
    private HashSet<C2CLinkListener> c2CLinkListenerHashSet = new HashSet<>();
    private HashSet<C2CPartnerListener> c2CPartnerListenerHashSet = new HashSet<>();
    private HashSet<C2CPKListener> c2CPKListenerHashSet = new HashSet<>();
    private HashSet<C2CPrivateListener> c2CPrivateListenerHashSet = new HashSet<>();

    /**
     * Each group listener maps to the group ids it wants, and a group message reaches a listener
     * only when its conversation peer equals one of these ids.
     */
    private Map<GroupMsgListener, List<String>> groupIdBindListenerMap = new HashMap<>();
    private HashSet<GroupMsgListener> groupMsgListenerHashSet = new HashSet<>();

    private Map<GroupSystemMsgListener, List<String>> groupSystemListenerListHashMap = new HashMap<>();
    private HashSet<GroupSystemMsgListener> groupSystemListenerHashSet = new HashSet<>();


    public static MessageReceiver getInstance() {
        return messageReceiver;
    }

    private MessageReceiver() {

    }

    /**
     * Registers the built-in parser before attaching the listener, so the parser set exists when
     * the SDK first calls onNewMessages.
     */
    public void init() {
        registMessageParser(internalMessageParser);
        TIMManager.getInstance().addMessageListener(this);
    }

    //注册消息解析器
    public static void registMessageParser(IMMessageParser messageParser) {
        if (msgParserSet == null) {
            msgParserSet = new HashSet<>();
        }
        msgParserSet.add(messageParser);
    }


    public void removeMessageListener() {
        //这里将自己添加的监听删除
        TIMManager.getInstance().removeMessageListener(this);
    }

    public void addC2CPartnerListener(C2CPartnerListener listener) {
        c2CPartnerListenerHashSet.add(listener);
    }

    public void removeC2CPartnerListener(C2CPartnerListener listener) {
        c2CPartnerListenerHashSet.remove(listener);
    }

    public void addC2CPrivateListener(C2CPrivateListener listener) {
        c2CPrivateListenerHashSet.add(listener);
    }

    public void removeC2CPrivateListener(C2CPrivateListener listener) {
        c2CPrivateListenerHashSet.remove(listener);
    }

    public void addC2CLinkListener(C2CLinkListener c2CLinkListener) {
        c2CLinkListenerHashSet.add(c2CLinkListener);
    }

    public void removeC2CLinkListener(C2CLinkListener c2CLinkListener) {
        c2CLinkListenerHashSet.remove(c2CLinkListener);
    }

    public void addC2CPKListener(C2CPKListener c2CLinkListener) {
        c2CPKListenerHashSet.add(c2CLinkListener);
    }

    public void removeC2CPKListener(C2CPKListener c2CPKListener) {
        c2CPKListenerHashSet.remove(c2CPKListener);
    }

    /**
     * The id list is stored only when the listener is new; adding the same listener again with
     * another list keeps the first list, so remove it first to rebind.
     */
    public void addGroupListener(GroupMsgListener listener, List<String> groupIdList) {
        if (groupMsgListenerHashSet.add(listener)) {
            groupIdBindListenerMap.put(listener, groupIdList);
        }
    }

    /**
     * Clears both the set and the id map, so a later addGroupListener for the same listener stores
     * a fresh list.
     */
    public void removeGroupListener(GroupMsgListener listener) {
        groupMsgListenerHashSet.remove(listener);
        groupIdBindListenerMap.remove(listener);
    }

    /**
     * Same rule as addGroupListener: a repeated add keeps the original id list.
     */
    public void addGroupSystemListener(GroupSystemMsgListener listener, List<String> groupIdList) {
        if (groupSystemListenerHashSet.add(listener)) {
            groupSystemListenerListHashMap.put(listener, groupIdList);
        }
    }

    public void removeGroupSystemListener(GroupSystemMsgListener listener) {
        groupSystemListenerHashSet.remove(listener);
        groupSystemListenerListHashMap.remove(listener);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // This flag is never set to true, so the method returns false for every batch.
        boolean handleSucess = false;
        // Walks the batch from last to first. A message that no parser recognises is skipped, and
        // the rest of the batch is still dispatched.
        for (int i = list.size() - 1; i >= 0; i--) {
            IMMessage imMessage = parseTimMessage(list.get(i));
            if (imMessage == null) {
                imMessage = parseRoomMessage(list.get(i));
                if (imMessage == null) {
                    continue;
                }
            }

            LogUtil.tag("IMLOG:  ").e("MessageReceiver" + "消息" + imMessage.getConvShowContent());

            switch (imMessage.getConvType()) {
                case C2C:
                    // Text messages are split by isPrivateMsg: non-private text goes to every link
                    // listener and then to every partner listener.
                    if (imMessage.getMsgType() == TIMElemType.Text) {
                        TextMessage text = (TextMessage) imMessage;
                        if (!text.isPrivateMsg()) {
                            for (C2CLinkListener c2CLinkListener : c2CLinkListenerHashSet) {
                                c2CLinkListener.receiveLinkMsg(text);
                            }
                            for (C2CPartnerListener c2CPartnerListener : c2CPartnerListenerHashSet) {
                                c2CPartnerListener.receivePartnerMsg(imMessage);
                            }
                            // This moves on to the next message, so a non-private text is not
                            // passed to private listeners and the rest of the batch is dispatched.
                            continue;
                        }

                    }

                    // 私信文本及其他类型的单聊消息
                    for (C2CPrivateListener c2c : c2CPrivateListenerHashSet) {
                        // Reached by private text and by every non-text one-to-one message, such
                        // as an image or voice message.
                        c2c.receivePrivateMsg(imMessage);
                    }

                    break;
                case Group:
                    LogUtil.tag("IMLOG:  ").e("群消息 ");
                    // The conversation peer serves as the group id that is matched against each
                    // listener's bound list.
                    String title = imMessage.getTimMessage().getConversation().getPeer();
                    for (Map.Entry<GroupMsgListener, List<String>> entry : groupIdBindListenerMap.entrySet()) {
                        GroupMsgListener entryKey = entry.getKey();

                        if (entryKey == null) {
                            continue;
                        }
                        List<String> groupIdList = entry.getValue();

                        // A listener is called once per matching entry, so an id listed twice,
                        // e.g. ["g1", "g1"] for peer "g1", delivers the same message twice.
                        for (String groupId : groupIdList) {

                            if (title.equals(groupId)) {
                                entryKey.receiveGroupMsg(imMessage, title);
                            }
                        }
                    }

                    break;
                case System:
                    LogUtil.tag("IMLOG:  ").e("群系统消息 ");
                    // Only messages whose element is a TIMGroupSystemElem are dispatched; any
                    // other system message is dropped here.
                    if (imMessage.getTimElem() instanceof TIMGroupSystemElem) {

                        ((TIMGroupSystemElem) imMessage.getTimElem()).getGroupId();
                        for (Map.Entry<GroupSystemMsgListener, List<String>> entry : groupSystemListenerListHashMap.entrySet()) {
                            GroupSystemMsgListener entryKey2 = entry.getKey();
                            List<String> list1 = entry.getValue();
                            // Each system listener is called once for every id in its bound list
                            // and is passed that id: with ["a", "b"] it receives the message
                            // twice, once with "a" and once with "b".
                            for (String groupId : list1) {
                                entryKey2.receiveGroupSystemMsg(imMessage, groupId);
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
        return handleSucess;
    }


    /**
     * Tries the parsers in HashSet iteration order, which is unspecified, and returns the first
     * non-null result, or null when every parser declines.
     */
    public static IMMessage parseTimMessage(TIMMessage timMessage) {
        IMMessage innerObject = null;
        for (IMMessageParser messageParser : msgParserSet) {
            innerObject = messageParser.parse(timMessage);
            if (innerObject != null) {
                break;
            }
        }
        return innerObject;
    }

    /**
     * Delegates to the shared RoomMessageParser; onNewMessages uses it as the fallback for
     * messages that the registered parsers rejected.
     */
    public static IMMessage parseRoomMessage(TIMMessage timMessage) {
        return defaultMessageParser.parse(timMessage);
    }


}
