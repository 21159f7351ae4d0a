// Backend replacement: the user's own account – profile edit and avatar, levels, phone and password by SMS code,
// family join and the agent's tools, feedback, system messages, the discover list, nearby lives.
package backend;

import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.ok;
import static backend.Backend.okList;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class UserApi implements Backend.Area {
    private static final int PAGE = 20, MONTH = 30, EFFECTIVE_MINUTES = 60;
    private final Backend b;
    private final Data data;

    UserApi(Backend b) {
        this.b = b;
        this.data = b.data;
    }

    @Override
    public Object route(String path, String method, Map<String, String> f, Data.User me) {
        synchronized (data) {
            switch (path) {
                case "/q100/editinfo":
                    return "avatar".equals(f.get("type")) ? avatar(me, f.getOrDefault("img", "")) : edit(me, f);
                case "/q100/mylevel": {
                    // Exp: a coin given as gifts is one exp; the level is at least the one the exp reaches.
                    long[] lv = level(num(me.level, 1), coins(me.uid, false), 1);
                    return ok(m("lev", String.valueOf(lv[0]), "exp", String.valueOf(lv[1]), "levelmin", String.valueOf(expFor(lv[0])),
                            "levelmax", String.valueOf(expFor(lv[0] + 1)), "nextexp", String.valueOf(expFor(lv[0] + 1) - lv[1]), "avatar", b.avatar(me)));
                }
                case "/q100/anchorlevel": {
                    // Charm: a coin received as gifts is one point; an anchor level needs ten times a user level's exp.
                    long[] lv = level(num(me.anchorLevel, 0), coins(me.uid, true), 10);
                    return ok(m("level", String.valueOf(lv[0]), "my_points", String.valueOf(lv[1]), "next_need_points", String.valueOf(10 * expFor(lv[0] + 1) - lv[1])));
                }
                case "/q100/anchorstarlevel":
                    return ok(m("lastMonthData", m("star", String.valueOf(star(me.uid, MONTH))),
                            "thisMonthData", m("effective_days", String.valueOf(effectiveDays(me.uid, 0)),
                                    "all_points", String.valueOf(points(Set.of(me.uid), 0, MONTH)), "vip_num", String.valueOf(vips(Set.of(me.uid), 0))),
                            "anchorStarConfig", data.seed.anchorStars));
                case "/family/starlevel":
                    return familyStarLevel(family(me, false));
                case "/family/liverooms": { // the old room's same-family rooms: the lives of the family of the anchor auid
                    Data.Family fam = data.familyOf(num(f.get("auid"), 0));
                    if (fam == null) throw new Backend.Refused("400", "该主播没有家族");
                    Set<Integer> anchors = new HashSet<>();
                    for (Data.Member a : fam.members) anchors.add(a.uid);
                    anchors.add(fam.agent);
                    List<Object> lives = new ArrayList<>();
                    for (Data.Room r : data.seed.rooms) if (anchors.contains(r.host) && r.password == null) lives.add(b.live(r, me));
                    return ok(m("level", String.valueOf(familyLevel(anchors, MONTH)), "liveList", lives));
                }
                case "/live/bindphone":
                case "/live/unbindphone":
                    return phone(me, path.equals("/live/bindphone"), f);
                case "/live/changePasswordBySms": {
                    String phone = f.getOrDefault("cellphone", ""), password = f.getOrDefault("password", "");
                    if (!phone.equals(me.cellphone)) throw new Backend.Refused("400", "请输入绑定的手机号码");
                    if (!data.checkSms(f.get("smsId"), phone, f.get("smsCode"))) throw new Backend.Refused("400", "验证码错误");
                    if (password.length() < 6) throw new Backend.Refused("400", "密码至少6位");
                    me.password = password;
                    return m("code", "200", "message", "密码修改成功");
                }
                case "/live/blacklist": {
                    // The user's own blacklist (the one that keeps them out of the user's room): page inx of those listed by seq.
                    int page = Math.max(num(f.get("inx"), 1), 1);
                    long seq = page == 1 ? System.currentTimeMillis() / 1000 : Long.parseLong(f.getOrDefault("seq", "0"));
                    List<Object> l = new ArrayList<>();
                    for (Map.Entry<Integer, Long> e : data.roomList(Data.BLACKLIST, me.uid).entrySet()) {
                        Data.User u = data.users.get(e.getKey());
                        if (e.getValue() <= seq) l.add(m("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "level", u.level, "sex", u.sex));
                    }
                    int from = Math.min((page - 1) * PAGE, l.size());
                    return ok(m("inx", page + 1, "seq", seq, "list", l.subList(from, Math.min(from + PAGE, l.size()))));
                }
                case "/live/dellblacklist": {
                    int buid = num(f.get("buid"), 0);
                    if (!"cancel".equals(f.get("command")) || !data.listed(Data.BLACKLIST, me.uid, buid)) throw new Backend.Refused("400", "该用户不在黑名单中");
                    data.setListed(me, Data.BLACKLIST, me.uid, buid, false);
                    return ok("");
                }
                case "/family/join": {
                    if (data.familyOf(me.uid) != null) throw new Backend.Refused("400", "您已加入家族");
                    for (Data.Family fam : data.seed.families) {
                        if (fam.code.equalsIgnoreCase(f.getOrDefault("code", "").trim())) {
                            Data.Member member = new Data.Member();
                            member.uid = me.uid;
                            member.percentage = data.seed.familyPercentage;
                            fam.members.add(member);
                            return m("code", "200", "message", "已加入" + fam.name);
                        }
                    }
                    throw new Backend.Refused("400", "邀请码错误");
                }
                case "/q100/invitecode":
                    return ok(m("code", family(me, true).code));
                case "/family/boundanchors": {
                    List<Object> l = new ArrayList<>();
                    for (Data.Member a : family(me, true).members) {
                        l.add(m("uid", String.valueOf(a.uid), "nickname", data.users.get(a.uid).nickname, "percentage", a.percentage + "%"));
                    }
                    return page(l, num(f.get("page"), 1), m());
                }
                case "/family/unbindanchor":
                    if (!family(me, true).members.removeIf(a -> String.valueOf(a.uid).equals(f.get("auid")))) {
                        throw new Backend.Refused("400", "该主播不在您的家族");
                    }
                    return m("code", "200", "message", "移除成功");
                case "/q100/giftdeduct":
                    return giftDeduct(family(me, true), daysAgo(f.get("startTime")), daysAgo(f.get("endTime")), num(f.get("page"), 1));
                case "/family/live":
                case "/family/fanup":
                case "/family/newaccess":
                case "/family/share":
                    return anchorDay(family(me, true), path.substring("/family/".length()), f);
                case "/q100/feedback": {
                    String content = f.getOrDefault("content", "").trim();
                    if (content.isEmpty()) throw new Backend.Refused("400", "内容不能为空");
                    data.feedback.add(new String[]{String.valueOf(me.uid), f.getOrDefault("link", ""), content});
                    return m("code", "200", "message", "提交成功");
                }
                case "/q100/sysmsg": {
                    List<Object> l = new ArrayList<>();
                    for (String page : data.seed.sysmsgs) l.add(m("title", data.seed.pages.get(page).get(0), "href", b.url("/web" + page)));
                    return page(l, num(f.get("page"), 1), m());
                }
                case "/q100/found": {
                    List<Object> l = new ArrayList<>();
                    for (Map<String, String> app : data.seed.apps) {
                        l.add(m("aid", app.get("aid"), "title", app.get("title"), "desctxt", app.get("desctxt"), "icon", b.url(app.get("icon")),
                                "linkurl", b.url(app.get("linkurl")), "packagename", app.get("packagename")));
                    }
                    return okList(l, -1);
                }
                case "/live/nearby": {
                    // The live rooms whose city is known, nearest first, with their distance in km.
                    double lat = Double.parseDouble(f.getOrDefault("latitude", "0")), lng = Double.parseDouble(f.getOrDefault("longitude", "0"));
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (Data.Room r : data.seed.rooms) {
                        double[] at = data.seed.cities.get(r.city);
                        if (at == null || r.host == me.uid) continue;
                        Map<String, Object> live = b.live(r, me);
                        live.put("distance", String.format("%.1f", km(lat, lng, at[0], at[1])));
                        l.add(live);
                    }
                    l.sort((x, y) -> Double.compare(Double.parseDouble((String) x.get("distance")), Double.parseDouble((String) y.get("distance"))));
                    return okList(l, -1);
                }
                case "/q100/founddownload": {
                    String aid = f.getOrDefault("aid", "");
                    if (data.seed.apps.stream().noneMatch(app -> app.get("aid").equals(aid))) throw new Backend.Refused("400", "应用不存在");
                    data.downloads.merge(aid, 1, Integer::sum);
                    return m("code", "200", "message", "成功");
                }
            }
        }
        return null;
    }

    /** Great-circle distance. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Saves the picture under /static/upload/ (the app sends a Base64 JPEG); the avatar needs no review here. */
    private Map<String, Object> avatar(Data.User me, String img) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(img);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) throw new Backend.Refused("400", "图片格式错误");
        me.avatar = "/static/upload/" + me.uid + "-" + (data.uploads.size() + 1) + ".jpg";
        data.uploads.put(me.avatar, bytes);
        return ok(m("avatar", b.avatar(me), "avatarstatus", 0));
    }

    /** Nickname and sign are required as given; an empty birthday or sex keeps the old one. */
    private Map<String, Object> edit(Data.User me, Map<String, String> f) {
        String nickname = f.getOrDefault("nickname", "").trim(), sign = f.getOrDefault("sign", ""),
                birthday = f.getOrDefault("birthday", ""), sex = f.getOrDefault("sex", "");
        if (nickname.isEmpty()) throw new Backend.Refused("400", "昵称不能为空");
        if (nickname.length() > 16) throw new Backend.Refused("400", "昵称不能超过16个字");
        if (sign.length() > 50) throw new Backend.Refused("400", "签名只能50字以内");
        if (birthday.isEmpty()) birthday = me.birthday;
        if (!sex.equals("1") && !sex.equals("2")) sex = me.sex;
        if (nickname.equals(me.nickname) && sign.equals(me.sign) && birthday.equals(me.birthday) && sex.equals(me.sex)) {
            throw new Backend.Refused("201", "资料无修改");
        }
        me.nickname = nickname;
        me.sign = sign;
        me.birthday = birthday;
        me.sex = sex;
        return m("code", "200", "message", "保存成功");
    }

    /** Binding needs a phone no other account holds; unbinding the phone the account holds; both the code sent to it. */
    private Map<String, Object> phone(Data.User me, boolean bind, Map<String, String> f) {
        String phone = f.getOrDefault("cellphone", "");
        if (bind && !me.cellphone.isEmpty()) throw new Backend.Refused("400", "已绑定手机号码");
        if (bind && data.users.values().stream().anyMatch(u -> phone.equals(u.cellphone))) throw new Backend.Refused("400", "该手机号码已被绑定");
        if (!bind && !phone.equals(me.cellphone)) throw new Backend.Refused("400", "请输入绑定的手机号码");
        if (!data.checkSms(f.get("smsId"), phone, f.get("smsCode"))) throw new Backend.Refused("400", "验证码错误");
        me.cellphone = bind ? phone : "";
        return m("code", "200", "message", bind ? "绑定成功" : "解绑成功");
    }

    /** The user's family; for the agent tools it must be the family the user is agent of. */
    private Data.Family family(Data.User me, boolean asAgent) {
        Data.Family fam = data.familyOf(me.uid);
        if (asAgent && (fam == null || fam.agent != me.uid)) throw new Backend.Refused("403", "您还不是代理");
        if (fam == null) throw new Backend.Refused("400", "您还没有加入家族");
        return fam;
    }

    private Map<String, Object> familyStarLevel(Data.Family fam) {
        Set<Integer> anchors = new HashSet<>();
        for (Data.Member a : fam.members) anchors.add(a.uid);
        return ok(m("lastMonthData", m("level", String.valueOf(familyLevel(anchors, MONTH))),
                "thisMonthData", m("effective_anchors", String.valueOf(effectiveAnchors(anchors, 0)),
                        "all_points", String.valueOf(points(anchors, 0, MONTH)), "vip_num", String.valueOf(vips(anchors, 0))),
                "familyLevelConfig", data.seed.familyLevels));
    }

    /** The highest family level whose anchors, points and VIP senders the month (starting `from` days ago) reached; 0 for none. */
    private int familyLevel(Set<Integer> anchors, int from) {
        int level = 0;
        for (Map<String, String> c : data.seed.familyLevels) {
            if (effectiveAnchors(anchors, from) < num(c.get("anchor_num"), 0) || points(anchors, from, from + MONTH) < num(c.get("all_points"), 0)
                    || vips(anchors, from) < num(c.get("vip_num"), 0)) break;
            level++;
        }
        return level;
    }

    /** The anchor's star of the month starting `from` days ago: the stars whose days, points and VIP senders were all reached. */
    private int star(int uid, int from) {
        int star = 0;
        for (Map<String, String> c : data.seed.anchorStars) {
            if (effectiveDays(uid, from) < num(c.get("days"), 0) || points(Set.of(uid), from, from + MONTH) < num(c.get("all_points"), 0)
                    || vips(Set.of(uid), from) < num(c.get("vip_num"), 0)) break;
            star++;
        }
        return star;
    }

    /** Exp needed for a level (and a tenth of the charm points for an anchor level). */
    private static long expFor(long level) {
        return 50L * level * (level - 1);
    }

    /** {level, points}: the points are at least what the given level needs, and the level rises as far as they reach. */
    private static long[] level(int given, long earned, int scale) {
        long level = given, points = Math.max(earned, scale * expFor(given));
        while (scale * expFor(level + 1) <= points) level++;
        return new long[]{level, points};
    }

    /** All coins the user received (or gave) as gifts. */
    private long coins(int uid, boolean received) {
        long sum = 0;
        for (Data.Sent s : data.seed.giftLog) if ((received ? s.to : s.from) == uid) sum += Long.parseLong(data.gift(s.gift).price) * s.num;
        return sum;
    }

    /** Minutes live on the day `daysAgo`: the live log, and for today the room that is live now. */
    private int liveMinutes(int uid, int daysAgo) {
        int minutes = 0;
        for (int[] l : data.seed.liveLog) if (l[0] == uid && l[1] == daysAgo) minutes += l[2];
        if (daysAgo == 0) for (Data.Room r : data.seed.rooms) if (r.host == uid) minutes += r.startedMinutesAgo;
        return minutes;
    }

    private int effectiveDays(int uid, int from) {
        int days = 0;
        for (int d = from; d < from + MONTH; d++) if (liveMinutes(uid, d) >= EFFECTIVE_MINUTES) days++;
        return days;
    }

    private int effectiveAnchors(Set<Integer> anchors, int from) {
        int n = 0;
        for (int uid : anchors) if (effectiveDays(uid, from) > 0) n++;
        return n;
    }

    /** Coins the anchors received from `from` up to (not including) `to` days ago. */
    private long points(Set<Integer> anchors, int from, int to) {
        long sum = 0;
        for (Data.Sent s : data.seed.giftLog) {
            if (anchors.contains(s.to) && s.daysAgo >= from && s.daysAgo < to) sum += Long.parseLong(data.gift(s.gift).price) * s.num;
        }
        return sum;
    }

    /** Senders with a VIP level who gave the anchors gifts in the month starting `from` days ago. */
    private int vips(Set<Integer> anchors, int from) {
        Set<Integer> senders = new HashSet<>();
        for (Data.Sent s : data.seed.giftLog) {
            if (anchors.contains(s.to) && s.daysAgo >= from && s.daysAgo < from + MONTH && num(data.users.get(s.from).vip_level, 0) > 0) senders.add(s.from);
        }
        return senders.size();
    }

    /** Days between today and a "yyyy-MM-dd" date, or a millisecond timestamp. */
    private static int daysAgo(String date) {
        LocalDate today = LocalDate.now(), day;
        try {
            day = date.matches("\\d{10,}") ? java.time.Instant.ofEpochMilli(Long.parseLong(date)).atZone(ZoneId.systemDefault()).toLocalDate()
                    : LocalDate.parse(date);
        } catch (RuntimeException e) {
            throw new Backend.Refused("400", "日期格式错误");
        }
        return (int) ChronoUnit.DAYS.between(day, today);
    }

    /** The family's anchors' gift income from the start to the end day, and the agent's share of it. */
    private Map<String, Object> giftDeduct(Data.Family fam, int from, int to, int page) {
        if (to > from) throw new Backend.Refused("400", "开始时间不能晚于结束时间");
        List<Object> l = new ArrayList<>();
        double total = 0;
        for (Data.Member a : fam.members) {
            long shell = points(Set.of(a.uid), to, from + 1);
            double gain = shell * Double.parseDouble(a.percentage) / 100;
            total += gain;
            l.add(m("uid", String.valueOf(a.uid), "shell", String.valueOf(shell), "gain", String.format("%.1f", gain)));
        }
        return page(l, page, m("countGain", String.format("%.1f", total)));
    }

    /** One day's figure per family anchor (or the one anchor asked for): live seconds, new fans, WeChat visitors or shares. */
    private Map<String, Object> anchorDay(Data.Family fam, String kind, Map<String, String> f) {
        int day = daysAgo(f.getOrDefault("timestamp", ""));
        String only = f.getOrDefault("auid", f.getOrDefault("keyword", "")); // the live overview names the anchor as its keyword
        List<Object> l = new ArrayList<>();
        for (Data.Member a : fam.members) {
            if (!only.isEmpty() && !only.equals(String.valueOf(a.uid))) continue;
            String nickname = data.users.get(a.uid).nickname;
            if (kind.equals("live")) {
                l.add(m("uid", String.valueOf(a.uid), "nickname", nickname, "timeSpan", String.valueOf(liveMinutes(a.uid, day) * 60)));
                continue;
            }
            int n = 0, column = kind.equals("fanup") ? 2 : kind.equals("newaccess") ? 3 : 4;
            for (int[] s : data.seed.anchorDaily) if (s[0] == a.uid && s[1] == day) n += s[column];
            String key = kind.equals("fanup") ? "newfans" : kind.equals("newaccess") ? "weixin_num" : "times";
            l.add(m("uid", String.valueOf(a.uid), "nickname", nickname, key, String.valueOf(n)));
        }
        return page(l, num(f.get("page"), 1), m());
    }

    private static Map<String, Object> page(List<Object> l, int page, Map<String, Object> extra) {
        int p = Math.max(page, 1), from = Math.min((p - 1) * PAGE, l.size());
        Map<String, Object> reply = okList(l.subList(from, Math.min(from + PAGE, l.size())), from + PAGE < l.size() ? p + 1 : -1);
        reply.putAll(extra);
        return reply;
    }
}
