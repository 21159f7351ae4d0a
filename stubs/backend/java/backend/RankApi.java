// Backend replacement: the rankings beyond /q100/ranking – an anchor's guardians, the eight-hour board, the room anchor's place, a family's anchors – all from the gift records.
package backend;

import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.ok;
import static backend.Backend.okList;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RankApi implements Backend.Area {
    private static final int PAGE = 20;
    private final Backend b;

    RankApi(Backend b) {
        this.b = b;
    }

    @Override
    public Object route(String path, String method, Map<String, String> f, Data.User me) {
        switch (path) {
            case "/q100/guardianrank":
                return guardians(num(f.get("auid"), 0), f.getOrDefault("type", "daily"), num(f.get("page"), 1));
            case "/q100/eightrank":
                return eightHours(me, num(f.get("auid"), 0), "yesterday".equals(f.get("time")) ? 1 : 0, num(f.get("position"), 0));
            case "/live/rank": {
                // the anchor's place today among anchors by diamonds (charm) and by lucky gifts (luck), 0 when unranked
                int host = num(f.get("liveid"), 0);
                long[] charm = place(b.data.ranking(true, 1), host), luck = place(b.data.ranking(true, s -> s.daysAgo == 0 && b.data.gift(s.gift).is_luck), host);
                return ok(m("rank", charm[0], "differ_points", String.valueOf(charm[1]), "luck_rank", luck[0], "differ_coins", String.valueOf(luck[1])));
            }
            case "/family/anchors":
                // time: the family's id (its agent's); type: daily / week / month, as the family's row in the rankings gives it
                return familyAnchors(f.getOrDefault("time", ""), days(f.get("type")));
        }
        return null;
    }

    static int days(String period) {
        return "daily".equals(period) ? 1 : "week".equals(period) ? 7 : "month".equals(period) ? 30 : Integer.MAX_VALUE;
    }

    /** {place from 1 (0 when absent), the coins it lacks to the place above}. */
    private static long[] place(List<Map.Entry<Integer, Long>> ranking, int uid) {
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).getKey() == uid) return new long[]{i + 1, i == 0 ? 0 : ranking.get(i - 1).getValue() - ranking.get(i).getValue()};
        }
        return new long[]{0, 0};
    }

    /** Who gave the anchor most, in the period (daily, week, else all time); the anchor's name, avatar and diamonds on top. */
    private Map<String, Object> guardians(int host, String period, int page) {
        Data.User anchor = b.data.users.get(host);
        if (anchor == null) throw new Backend.Refused("400", "主播不存在");
        int days = days(period);
        List<Object> l = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : b.data.ranking(false, s -> s.to == host && s.daysAgo < days)) {
            Data.User u = b.data.users.get(e.getKey());
            l.add(m("uid", String.valueOf(u.uid), "ouid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "level", u.level,
                    "amount", String.valueOf(e.getValue())));
        }
        int from = Math.min((Math.max(page, 1) - 1) * PAGE, l.size());
        Map<String, Object> reply = okList(l.subList(from, Math.min(from + PAGE, l.size())), from + PAGE < l.size() ? page + 1 : -1);
        reply.put("headurl", b.avatar(anchor));
        reply.put("username", anchor.nickname);
        reply.put("shell", String.valueOf(b.data.diamonds(host)));
        return reply;
    }

    /** Anchors by diamonds received in an eight-hour slot of today or yesterday, with the room's own anchor (auid) apart. */
    private Map<String, Object> eightHours(Data.User me, int host, int daysAgo, int slot) {
        List<Map.Entry<Integer, Long>> ranking = b.data.ranking(true, s -> s.daysAgo == daysAgo && s.hour / 8 == slot);
        List<Object> l = new ArrayList<>();
        Object self = m("rank", "", "nickname", "", "avatar", "", "points", "0", "time_span", "0");
        for (int i = 0; i < ranking.size(); i++) {
            Data.User u = b.data.users.get(ranking.get(i).getKey());
            Data.Room room = null;
            for (Data.Room r : b.data.seed.rooms) if (r.host == u.uid) room = r;
            String minutes = String.valueOf(daysAgo == 0 && room != null ? liveMinutes(room, slot) : 0);
            l.add(m("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "points", String.valueOf(ranking.get(i).getValue()),
                    "time_span", minutes, "status", room != null ? 1 : 0, "livedata", room != null ? b.live(room, me) : null));
            if (u.uid == host) self = m("rank", String.valueOf(i + 1), "nickname", u.nickname, "avatar", b.avatar(u),
                    "points", String.valueOf(ranking.get(i).getValue()), "time_span", minutes);
        }
        Data.User anchor = b.data.users.get(host);
        if (anchor != null && "".equals(((Map<?, ?>) self).get("rank"))) {
            self = m("rank", "", "nickname", anchor.nickname, "avatar", b.avatar(anchor), "points", "0", "time_span", "0");
        }
        return ok(m("anchor_self", self, "ranking_list", l));
    }

    /** The minutes of today's slot during which the room has been live. */
    private static long liveMinutes(Data.Room room, int slot) {
        int now = LocalTime.now().toSecondOfDay() / 60, start = now - room.startedMinutesAgo;
        return Math.max(0, Math.min(now, (slot + 1) * 480) - Math.max(start, slot * 480));
    }

    /** The family's anchors (the family named by its agent's id) by diamonds received in the period, those with none last. */
    private Map<String, Object> familyAnchors(String id, int days) {
        Data.Family family = null;
        for (Data.Family fa : b.data.seed.families) if (String.valueOf(fa.agent).equals(id)) family = fa;
        if (family == null) throw new Backend.Refused("400", "家族不存在");
        List<Integer> anchors = new ArrayList<>();
        for (Data.Member a : family.members) anchors.add(a.uid);
        List<Object> l = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : b.data.ranking(true, s -> anchors.contains(s.to) && s.daysAgo < days)) {
            l.add(row(b.data.users.get(e.getKey()), family, e.getValue()));
            anchors.remove(e.getKey());
        }
        for (int uid : anchors) l.add(row(b.data.users.get(uid), family, 0));
        return okList(l, -1);
    }

    private Map<String, Object> row(Data.User u, Data.Family family, long coins) {
        return m("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "level", num(u.level, 1), "star", "",
                "familyname", family.name, "numval", String.valueOf(coins), "diff_numval", "0");
    }
}
