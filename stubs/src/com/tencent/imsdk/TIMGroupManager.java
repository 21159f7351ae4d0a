// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): groups: create (with a given id), join, quit, delete, info, notification.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();
    private static int seq;

    public static class CreateGroupParam {
        String groupId;

        /**
         * type and name are ignored here; the SDK creates the group with them.
         */
        public CreateGroupParam(String type, String name) {
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }

    /**
     * Only the notification is kept here; the SDK's parameter also carries the group's name,
     * introduction and face URL.
     */
    public static class ModifyGroupInfoParam {
        final String groupId;
        String notification;

        public ModifyGroupInfoParam(String groupId) {
            this.groupId = groupId;
        }

        public void setNotification(String notification) {
            this.notification = notification;
        }
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
        synchronized (LocalImServer.class) {
            String id = param.groupId != null ? param.groupId : "@TGS#" + ++seq;
            int code = LocalImServer.check();
            if (code == 0 && LocalImServer.groups.containsKey(id)) {
                code = 10021;
            }
            if (code == 0) {
                LocalImServer.groups.put(id, new LocalImServer.Group(LocalImServer.me()));
            }
            LocalImServer.done(cb, code, id);
        }
    }

    /**
     * Joins at once whatever the group type; in the SDK a group's join setting may require
     * approval or forbid applying.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        synchronized (LocalImServer.class) {
            LocalImServer.Group g = LocalImServer.groups.get(groupId);
            int code = LocalImServer.check();
            if (code == 0 && g == null) {
                code = 10010;
            }
            if (code == 0) {
                g.members.add(LocalImServer.me());
            }
            LocalImServer.done(cb, code);
        }
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        synchronized (LocalImServer.class) {
            LocalImServer.Group g = LocalImServer.groups.get(groupId);
            int code = LocalImServer.check();
            if (code == 0 && g != null) {
                g.members.remove(LocalImServer.me());
            }
            LocalImServer.done(cb, code);
        }
    }

    /** Only the owner may delete; the other members get a group-deleted system notice. */
    public void deleteGroup(String groupId, TIMCallBack cb) {
        synchronized (LocalImServer.class) {
            LocalImServer.Group g = LocalImServer.groups.get(groupId);
            String me = LocalImServer.me();
            int code = LocalImServer.check();
            if (code == 0) {
                code = g == null ? 10010 : !g.owner.equals(me) ? 10007 : 0;
            }
            if (code == 0) {
                g.members.remove(me);
                TIMMessage msg = new TIMMessage();
                msg.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, groupId, me, null));
                msg.conversation = new TIMConversation(TIMConversationType.System, groupId);
                LocalImServer.deliver("@TIM#SYSTEM", msg);
            }
            LocalImServer.done(cb, code);
        }
    }

    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> cb) {
        synchronized (LocalImServer.class) {
            List<TIMGroupDetailInfoResult> result = new ArrayList<>();
            for (String id : groupIds) {
                LocalImServer.Group g = LocalImServer.groups.get(id);
                if (g != null) {
                    result.add(new TIMGroupDetailInfoResult(g.notification));
                }
            }
            LocalImServer.done(cb, LocalImServer.check(), result);
        }
    }

    public void modifyGroupInfo(ModifyGroupInfoParam param, TIMCallBack cb) {
        synchronized (LocalImServer.class) {
            LocalImServer.Group g = LocalImServer.groups.get(param.groupId);
            int code = LocalImServer.check();
            if (code == 0 && g == null) {
                code = 10010;
            }
            if (code == 0 && param.notification != null) {
                g.notification = param.notification;
            }
            LocalImServer.done(cb, code);
        }
    }
}
