// Backend replacement: room moderation – the enter-room check and the room's blacklist and muted lists (/live/groupmanage), the room admins (/live/groupadmin).
package backend;

import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.okList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RoomManageApi implements Backend.Area {
    private static final int PAGE = 20;
    private final Backend b;

    RoomManageApi(Backend b) {
        this.b = b;
    }

    @Override
    public Object route(String path, String method, Map<String, String> f, Data.User me) {
        switch (path) {
            case "/live/groupmanage": {
                if (f.getOrDefault("command", "").matches("blacklist|nowords")) { // the room's user card: list in command, action in type, user in cpi
                    Map<String, String> card = new java.util.HashMap<>(f);
                    card.put("type", f.get("command").equals("blacklist") ? "1" : "2");
                    card.put("command", String.valueOf(java.util.Arrays.asList("add", "del", "get", "search").indexOf(f.get("type")) + 1));
                    card.put("dellUid", f.getOrDefault("cpi", ""));
                    card.put("cpi", "1");
                    f = card;
                }
                // uid: the anchor; type 1 blacklist, 2 muted; command 1 add, 2 remove, 3 list, 4 find dellUid (id or nickname);
                // me: the token's user. Anyone may find themselves (the enter-room check); the rest is the room moderators'.
                int host = num(f.get("uid"), 0), kind = num(f.get("type"), 1), command = num(f.get("command"), 3);
                String who = f.getOrDefault("dellUid", "");
                if (kind != Data.BLACKLIST && kind != Data.MUTED) throw new Backend.Refused("400", "参数错误");
                if (command == 1 || command == 2) {
                    b.data.setListed(me, kind, host, num(who, 0), command == 1);
                } else if (!b.data.mayModerate(me, kind, host) && !(command == 4 && who.equals(String.valueOf(me.uid)))) {
                    throw new Backend.Refused("403", "没有权限");
                }
                return page(kind, host, command == 4 ? who : "", num(f.get("cpi"), 1));
            }
            case "/live/groupadmin": {
                // uid: the anchor (the token's user); type 1 add, 2 remove, 3 list; adminUid: the user
                int command = num(f.get("type"), 3);
                if (command == 1 || command == 2) b.data.setListed(me, Data.ADMINS, me.uid, num(f.get("adminUid"), 0), command == 1);
                return page(Data.ADMINS, me.uid, "", num(f.get("cpi"), 1));
            }
        }
        return null;
    }

    /** A page of the room list (those matching `find` when given); countNum is the number of all matches. */
    private Map<String, Object> page(int kind, int host, String find, int page) {
        List<Object> l = new ArrayList<>();
        synchronized (b.data) {
            for (Map.Entry<Integer, Long> e : b.data.roomList(kind, host).entrySet()) {
                Data.User u = b.data.users.get(e.getKey());
                if (find.isEmpty() || find.equals(String.valueOf(u.uid)) || u.nickname.contains(find)) {
                    l.add(m("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "join_time", String.valueOf(e.getValue())));
                }
            }
        }
        int p = Math.max(page, 1), from = Math.min((p - 1) * PAGE, l.size());
        Map<String, Object> reply = okList(l.subList(from, Math.min(from + PAGE, l.size())), from + PAGE < l.size() ? p + 1 : -1);
        reply.put("countNum", l.size());
        return reply;
    }
}
