// Backend replacement: anchor-versus-anchor PK – the anchors to pick or match, requests and answers, the scores that
// gifts raise (told to both rooms), the supporters, the end with its winner (told to both rooms), the record, refusing PKs.
package backend;

import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.ok;
import static backend.Backend.okList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PkApi implements Backend.Area {
    private final Backend b;
    private final Data data;

    PkApi(Backend b) {
        this.b = b;
        this.data = b.data;
        data.onPkScore = host -> {
            Data.Pk p = data.pk(host);
            for (int side : new int[]{p.a, p.b}) tell(side, "normal_pkprocess", current(side, p));
        };
    }

    @Override
    public Object route(String path, String method, Map<String, String> f, Data.User me) {
        switch (path) {
            case "/pk/list": // live anchors to pick (type 1: those followed), by nickname
            case "/pk/match": { // the candidates of a random match: live anchors who take PKs and are in none
                List<Object> l = new ArrayList<>();
                synchronized (data) {
                    for (Data.Room r : data.seed.rooms) {
                        Data.User u = data.users.get(r.host);
                        if (u.uid == me.uid || "1".equals(f.get("type")) && path.equals("/pk/list") && !data.follows(me, u.uid)
                                || !u.nickname.contains(f.getOrDefault("keyword", ""))
                                || path.equals("/pk/match") && (data.refusePk.contains(u.uid) || data.pk(u.uid) != null)) continue;
                        l.add(m("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "level", num(u.level, 1), "star", ""));
                    }
                }
                return okList(l, -1);
            }
            case "/pk/request":
                data.requestPk(me, num(f.get("pkuid"), 0));
                return m("code", "200", "message", "PK请求已发送");
            case "/pk/result": { // the answer to pkid's request: 1 accept, 2 refuse, 3 refuse and block
                Data.Pk p = data.answerPk(me, num(f.get("pkid"), 0), f.get("result"));
                return ok(m("timeout", p == null ? "" : String.valueOf(p.endsAt)));
            }
            case "/pk/status": { // the PK's stream plays ("start") or the anchor went back to a plain live ("cancel")
                Data.Pk p = data.pk(me.uid);
                if ("start".equals(f.get("status")) && (p == null || p.other(me.uid) != num(f.get("pkid"), 0))) throw new Backend.Refused("400", "当前没有PK");
                if ("cancel".equals(f.get("status")) && p != null) end(me.uid);
                return m("code", "200", "message", "成功");
            }
            case "/pk/end":
                end(me.uid);
                return m("code", "200", "message", "PK已结束");
            case "/pk/current": {
                int host = num(f.get("auid"), 0);
                Data.Pk p = data.pk(host);
                if (p == null) throw new Backend.Refused("400", "当前没有PK");
                return current(host, p);
            }
            case "/pk/apronlist": {
                Data.Pk p = data.pk(num(f.get("auid"), 0));
                return okList(p == null ? List.of() : supporters(p, num(f.get("auid"), 0), Integer.MAX_VALUE), -1);
            }
            case "/pk/record": {
                List<Object> l = new ArrayList<>();
                int won = 0;
                long coins = 0;
                synchronized (data) {
                    for (Data.Pk p : data.pks) {
                        if (!p.over || p.a != me.uid && p.b != me.uid) continue;
                        Data.User o = data.users.get(p.other(me.uid));
                        if (p.winner == me.uid) won++;
                        coins += p.score(me.uid);
                        l.add(0, m("pkUidAvatar", b.avatar(o), "pkUidNickname", o.nickname, "pkUid", String.valueOf(o.uid), "myPkShell", String.valueOf(p.score(me.uid)),
                                "pkResult", p.winner == 0 ? "0" : p.winner == me.uid ? "1" : "2", "isSendUid", p.a == me.uid ? 1 : 0));
                    }
                }
                return ok(m("myResult", m("pk_num", l.size(), "success_rate", l.isEmpty() ? 0 : won * 100 / l.size(), "all_mypkshell", String.valueOf(coins)), "myList", l));
            }
            case "/pk/refuse": // state 1: refuse PK requests from now on, 0: take them again
                synchronized (data) {
                    if ("1".equals(f.get("state"))) data.refusePk.add(me.uid); else data.refusePk.remove(me.uid);
                }
                return ok(m("type", "1".equals(f.get("state")) ? "1" : "0"));
        }
        return null;
    }

    /** The PK as the anchor's room sees it: its own side first, the other anchor's room, the end in seconds. */
    private Map<String, Object> current(int host, Data.Pk p) {
        synchronized (data) {
            Data.User me = data.users.get(host), other = data.users.get(p.other(host));
            Data.Room room = data.room(other.uid);
            return ok(m("thisUidData", m("nickname", me.nickname, "avatar", b.avatar(me), "all_shell", String.valueOf(p.score(host)), "topUid", supporters(p, host, 3)),
                    "otherUidData", m("nickname", other.nickname, "avatar", b.avatar(other), "all_shell", String.valueOf(p.score(other.uid)), "topUid", supporters(p, other.uid, 3)),
                    "otherUidLiveRoom", room == null ? null : b.live(room, me), "timeout", String.valueOf(p.endsAt)));
        }
    }

    /** The side's supporters, the most coins first. */
    private List<Object> supporters(Data.Pk p, int side, int max) {
        List<Object> l = new ArrayList<>();
        synchronized (data) {
            List<Map.Entry<Integer, Long>> all = new ArrayList<>(p.supporters.getOrDefault(side, Map.of()).entrySet());
            all.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
            for (Map.Entry<Integer, Long> e : all.subList(0, Math.min(max, all.size()))) {
                Data.User u = data.users.get(e.getKey());
                l.add(m("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "level", u.level, "vip_level", u.vip_level,
                        "shell", String.valueOf(e.getValue())));
            }
        }
        return l;
    }

    private void end(int host) {
        Data.Pk p = data.endPk(host);
        String message = p.winner == 0 ? "PK结束，平局" : "PK结束，" + data.users.get(p.winner).nickname + "获胜";
        for (int side : new int[]{p.a, p.b}) {
            tell(side, "normal_pkfinal", m("message", message, "data", m("suid", String.valueOf(p.winner), "is_abnormal", "0", "ptime", 180)));
        }
    }

    /** A system notice to the anchor's room. */
    private void tell(int host, String type, Map<String, Object> body) {
        new AnchorApi(b).notice(data.seed.im.get("prefix") + String.valueOf(host), type, body);
    }
}
