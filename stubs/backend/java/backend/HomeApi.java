// Backend replacement: the home screen's search, recommendations, browse list, room passwords and users' home pages.
package backend;

import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.ok;
import static backend.Backend.okList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HomeApi implements Backend.Area {
    private static final int PAGE = 10;
    private final Backend b;

    HomeApi(Backend b) {
        this.b = b;
    }

    @Override
    public Object route(String path, String method, Map<String, String> f, Data.User me) {
        Data d = b.data;
        synchronized (d) {
            switch (path) {
                case "/q100/search": {
                    // by part of the nickname or the start of the id
                    String kw = f.getOrDefault("keyword", "").trim();
                    List<Data.User> found = new ArrayList<>();
                    for (Data.User u : d.users.values()) {
                        if (!kw.isEmpty() && (u.nickname.contains(kw) || String.valueOf(u.uid).startsWith(kw))) found.add(u);
                    }
                    return page(found, num(f.get("page"), 1), me);
                }
                case "/q100/recommend":
                    return page(anchors(me, false), 1, me);
                case "/q100/browse": {
                    // the browsed users in the order given, with their room while live
                    List<Object> l = new ArrayList<>();
                    for (String id : f.getOrDefault("browse", "").split(",")) {
                        Data.User u = d.users.get(num(id, 0));
                        if (u == null) continue;
                        Data.Room r = d.room(u.uid);
                        l.add(m("status", r == null ? 0 : 1, "livedata", r != null ? b.live(r, me)
                                : m("host", m("uid", String.valueOf(u.uid), "username", u.nickname, "avatar", b.avatar(u)))));
                    }
                    return okList(l, -1);
                }
                case "/live/roompassword": {
                    Data.Room r = d.room(num(f.get("auid"), 0));
                    if (r == null) throw new Backend.Refused("404", "主播已下播");
                    if (r.password != null && !r.password.equals(f.get("password"))) throw new Backend.Refused("400", "房间密码错误");
                    return m("code", "200", "message", "验证成功");
                }
                case "/q100/recommendfollow": {
                    List<Object> l = new ArrayList<>();
                    for (Data.User u : anchors(me, true)) l.add(m("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "choice", false));
                    return okList(l, -1);
                }
                case "/q100/uinfo": {
                    // uid as seen by muid, in the room of auid
                    Data.User u = d.users.get(num(f.get("uid"), 0));
                    if (u == null) throw new Backend.Refused("400", "用户不存在");
                    int auid = num(f.get("auid"), 0);
                    long given = 0;
                    for (Map.Entry<Integer, Long> e : d.ranking(false, Integer.MAX_VALUE)) if (e.getKey() == u.uid) given = e.getValue();
                    return ok(m("showId", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "sex", u.sex, "sign", u.sign,
                            "level", num(u.level, 1), "vip_level", u.vip_level, "anchor_level", u.anchorLevel, "star", "", "type", "",
                            "fans", String.valueOf(d.count(u.uid, true)), "concern", String.valueOf(d.count(u.uid, false)), "give", String.valueOf(given),
                            "ismanager", u.manager, "liveManage", d.listed(Data.ADMINS, auid, u.uid), "myconcern", d.follows(me, u.uid),
                            "noWords_all", d.siteMuted.contains(u.uid), "noWords_live", d.listed(Data.MUTED, auid, u.uid)));
                }
                case "/q100/followlist": {
                    // type fans: who follows uid; else whom uid follows
                    List<Object> l = new ArrayList<>();
                    for (Data.User u : d.followList(num(f.get("uid"), 0), "fans".equals(f.get("type")))) {
                        l.add(m("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "sign", u.sign));
                    }
                    return okList(l, -1);
                }
            }
        }
        return null;
    }

    /** Anchors other than me (only those I don't follow yet, if asked), the most followed first, then the most watched. */
    private List<Data.User> anchors(Data.User me, boolean notFollowed) {
        Data d = b.data;
        List<Data.User> l = new ArrayList<>();
        for (Data.User u : d.users.values()) {
            if (u.authstatus == 1 && u.uid != me.uid && !(notFollowed && d.follows(me, u.uid))) l.add(u);
        }
        l.sort((x, y) -> d.count(x.uid, true) != d.count(y.uid, true) ? d.count(y.uid, true) - d.count(x.uid, true)
                : Long.compare(watching(y), watching(x)));
        return l.subList(0, Math.min(PAGE, l.size()));
    }

    private long watching(Data.User u) {
        Data.Room r = b.data.room(u.uid);
        return r == null ? -1 : r.watchCount;
    }

    /** A page of users as search results: their level, whether I follow them and their room while live. */
    private Map<String, Object> page(List<Data.User> users, int page, Data.User me) {
        Data d = b.data;
        int p = Math.max(page, 1), from = Math.min((p - 1) * PAGE, users.size());
        List<Object> l = new ArrayList<>();
        for (Data.User u : users.subList(from, Math.min(from + PAGE, users.size()))) {
            Data.Room r = d.room(u.uid);
            l.add(m("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "level", u.level,
                    "follow", d.follows(me, u.uid), "avroom", r == null ? null : b.live(r, me)));
        }
        return okList(l, from + PAGE < users.size() ? p + 1 : -1);
    }
}
