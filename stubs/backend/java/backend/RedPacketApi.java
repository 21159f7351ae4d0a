// Backend replacement: red packets in a live room – sending one (coins taken, the room told), the room's list, grabbing and the record.
package backend;

import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.ok;
import static backend.Backend.okList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes red-packet requests, reading the shared Data store under its lock. Sending and grabbing
 * leave the coins to Data. A send posts the room's count of unfinished packets to the site-wide IM
 * group, and so does the grab that takes the last share. A grab refusal comes back with an empty
 * data map, and the record flags the biggest share only once every share is taken.
 */
class RedPacketApi implements Backend.Area {
    private final Backend b;
    private final Data data;

    RedPacketApi(Backend b) {
        this.b = b;
        this.data = b.data;
    }

    @Override
    public Object route(String path, String method, Map<String, String> f, Data.User me) {
        switch (path) {
            case "/q100/sendredpacket": {
                Data.RedPacket p = data.sendRedPacket(me, num(f.get("auid"), 0), num(f.get("coin"), 0), num(f.get("num"), 0));
                tell(p.host, "normal_sendLiveRed");
                return m("code", "200", "message", "红包已发出");
            }
            case "/q100/redpackets": { // the room's packets still open, and those the user took
                List<Object> l = new ArrayList<>();
                synchronized (data) {
                    for (Data.RedPacket p : data.redPackets) {
                        if (p.host != num(f.get("auid"), 0) || p.grabbed.size() == p.num && !p.grabbed.containsKey(me.uid)) continue;
                        l.add(m("id", String.valueOf(p.id), "nickname", data.users.get(p.from).nickname, "red_type", 0, "can_recevice", 1,
                                "received", p.grabbed.containsKey(me.uid) ? 1 : 0, "end_time", p.sentAt / 1000));
                    }
                }
                return okList(l, -1);
            }
            case "/q100/openredpacket": {
                Data.RedPacket p = data.redPacket(f.get("redid"));
                int amount;
                try {
                    amount = data.grab(me, p);
                } catch (Backend.Refused r) { // the app reads data on a refusal too
                    return m("code", r.code, "message", r.getMessage(), "data", m());
                }
                if (p.grabbed.size() == p.num) tell(p.host, "normal_liveRedOver");
                return ok(m("amount", String.valueOf(amount), "myCoins", String.valueOf(me.coin)));
            }
            case "/q100/redpacketrecord": {
                Data.RedPacket p = data.redPacket(f.get("redid"));
                List<Object> l = new ArrayList<>();
                synchronized (data) {
                    int big = p.grabbed.values().stream().mapToInt(Integer::intValue).max().orElse(0);
                    for (Map.Entry<Integer, Integer> e : p.grabbed.entrySet()) {
                        Data.User u = data.users.get(e.getKey());
                        l.add(m("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "amount", String.valueOf(e.getValue()),
                                "is_big", p.grabbed.size() == p.num && e.getValue() == big));
                    }
                }
                return ok(m("send_red_info", m("title", data.users.get(p.from).nickname + "的红包 " + p.grabbed.size() + "/" + p.num + "个，共"
                        + p.coins + "金币"), "list", l));
            }
        }
        return null;
    }

    /** The site-wide notice that the room has open packets (their number), or none left. */
    private void tell(int host, String type) {
        int open = 0;
        synchronized (data) {
            for (Data.RedPacket p : data.redPackets) if (p.host == host && p.grabbed.size() < p.num) open++;
        }
        new AnchorApi(b).notice((String) data.seed.im.get("bigGroupId"), type, m("live_id", String.valueOf(host), "red_number", String.valueOf(open)));
    }
}
