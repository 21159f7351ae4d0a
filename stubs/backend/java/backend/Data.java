// Backend replacement: the server's in-memory data, seeded from backend/seed.json, and the rules that change it.
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

class Data {
    static final long DAY = 86_400_000L;

    static class User {
        int uid, authstatus, registeredDaysAgo;
        String nickname, avatar = "", sex = "0", level = "1", anchorLevel = "0", vip_level = "0", sign = "", cellphone = "", birthday = "";
        long coin, shell, recharged;
        /** Set by the change by SMS code; empty until then. */
        String password = "";
        String token, sig;
        /** The identity submitted for review: real name, ID card number, phone. */
        String[] identity;
        /** A site manager (超管); a sealed account can't log in. */
        boolean manager, sealed;
        /** wechat: the bound WeChat id; the sign-in streak and the days since the last sign-in (-1: never); today's watching and sharing.
         *  watchingSince: when the user entered the room watched now (0: none); watchedOn: the day of watchedSeconds. */
        String wechat = "";
        int streak, signedDaysAgo = -1, sharedToday;
        long watchedSeconds;
        transient long watchingSince;
        transient String signedOn;
        transient LocalDate watchedOn;
    }

    /** A task of watching inx minutes or sharing inx times today, for coins. */
    static class Task {
        int inx;
        String coins, desctxt;
    }

    static class Withdrawal {
        int uid;
        long money;
        String account, realname, cellphone, time, status = "审核中";
    }

    static class Room {
        int host, admireCount, startedMinutesAgo;
        String title, city = "", password;
        long watchCount, startedAt, receivedAtStart;
        String cover;
        List<Integer> audience = new ArrayList<>();
    }

    static class Gift {
        String id, cid, name, price, kind, multi_click = "0", comment = "", svga = "", charge_assign = "50";
        boolean is_luck;
        int viplimit;
    }

    static class Sent {
        /** hour: the hour of the day it was sent. */
        int from, to, num, daysAgo, hour;
        String gift;

        Sent() {
        }

        Sent(int from, int to, String gift, int num) {
            this.from = from;
            this.to = to;
            this.gift = gift;
            this.num = num;
            this.hour = LocalTime.now().getHour();
        }
    }

    /** A family (guild): its agent, the code anchors join with, its anchors and the agent's share of each one's gifts (percent). */
    static class Family {
        int agent;
        String name, code;
        List<Member> members;
    }

    static class Member {
        int uid;
        String percentage;
    }

    static class Seed {
        Map<String, Object> im, customerService, boot, release;
        Map<String, Boolean> switches;
        String activeUrl;
        List<String> announcements, liveAnnouncements, bannedWords, multiLick;
        List<Map<String, String>> banners, nobility, roomBanners;
        Map<String, String> prices;
        /** The web pages under /web: path → title, text. */
        Map<String, List<String>> pages;
        List<User> users;
        List<Room> rooms;
        List<int[]> follows;
        /** Room lists: {kind (1 blacklist, 2 muted, 3 admins), anchor, user, days ago}. */
        List<int[]> roomLists;
        List<Gift> gifts;
        List<Sent> giftLog;
        List<Family> families;
        List<String> attendance;
        Map<String, List<Task>> tasks;
        List<Map<String, String>> shell2coin;
        String familyPercentage;
        /** Live time: {anchor, days ago, minutes}. */
        List<int[]> liveLog;
        /** Per anchor and day: {anchor, days ago, new fans, WeChat visitors, shares}. */
        List<int[]> anchorDaily;
        /** Star and family levels: what a month must reach for each. */
        List<Map<String, String>> anchorStars, familyLevels;
        /** System messages: the pages they open. */
        List<String> sysmsgs;
        List<Map<String, String>> apps;
        /** Where the rooms' cities are: {latitude, longitude}. */
        Map<String, double[]> cities;
    }

    /** Shells per yuan of cash. */
    static final int SHELLS_PER_YUAN = 10;

    final Seed seed;
    final long started = System.currentTimeMillis();
    /** The clock that the watching time counts by (a test may set it). */
    Clock clock = Clock.systemDefaultZone();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> openIds = new HashMap<>();
    final Set<String> follows = new LinkedHashSet<>();
    static final int BLACKLIST = 1, MUTED = 2, ADMINS = 3;
    /** Per anchor and kind ("1:10004" = the blacklist of 10004): user → seconds when listed. */
    final Map<String, Map<Integer, Long>> roomLists = new HashMap<>();
    /** smsId → {phone, code, sent millis}. */
    final Map<String, String[]> sms = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    /** uid/cate/inx/date of the task rewards taken. */
    final Set<String> claimed = new HashSet<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    /** Room (the anchor's uid) → the viewers in it; reports as {reporter, reported, reason}; shares as {sharer, anchor shared};
     *  partners as {user, anchor who invited them}. */
    final Map<Integer, Set<Integer>> audience = new HashMap<>();
    final List<String[]> reports = new ArrayList<>(), shares = new ArrayList<>(), partners = new ArrayList<>();
    /** Feedback {uid, link, content}; downloads reported per discover app; uploaded pictures by path. */
    final List<String[]> feedback = new ArrayList<>();
    final Map<String, Integer> downloads = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Users muted on the whole site; anchors whose room is closed until a time (millis). */
    final Set<Integer> siteMuted = new LinkedHashSet<>();
    final Map<Integer, Long> closedUntil = new HashMap<>();
    final Map<Integer, Room> closedRooms = new HashMap<>();
    /** Link-mic partners of each anchor; partner invitations, invited user → anchor. */
    final Map<Integer, Set<String>> linkMics = new HashMap<>();
    final Map<Integer, Integer> partnerInvites = new HashMap<>();
    /** Seconds each anchor was live today, lives ended. */
    final Map<Integer, Long> liveToday = new HashMap<>();
    private final Random random = new Random();

    Data() {
        seed = new Gson().fromJson(new InputStreamReader(Data.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) {
            users.put(u.uid, u);
            if (u.signedDaysAgo >= 0) u.signedOn = LocalDate.now().minusDays(u.signedDaysAgo).toString();
            u.watchedOn = LocalDate.now(clock);
        }
        for (int[] f : seed.follows) follows.add(f[0] + ">" + f[1]);
        for (Room r : seed.rooms) audience.put(r.host, new LinkedHashSet<>(r.audience));
        for (int[] l : seed.roomLists) roomList(l[0], l[1]).put(l[2], (started - l[3] * DAY) / 1000);
    }

    synchronized String sendSms(String phone) {
        String id = UUID.randomUUID().toString(), code = String.format("%06d", random.nextInt(1_000_000));
        sms.put(id, new String[]{phone, code, String.valueOf(System.currentTimeMillis())});
        lastCode.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": verification code " + code);
        return id;
    }

    /** The code is good once, for the phone it was sent to, within 5 minutes. */
    synchronized boolean checkSms(String id, String phone, String code) {
        String[] s = sms.get(id);
        if (s == null || !s[0].equals(phone) || !s[1].equals(code) || System.currentTimeMillis() - Long.parseLong(s[2]) > 300_000) return false;
        sms.remove(id);
        return true;
    }

    synchronized User byPhone(String phone, String nickname) {
        for (User u : users.values()) if (phone.equals(u.cellphone)) return u;
        User u = create(nickname);
        u.cellphone = phone;
        return u;
    }

    synchronized User byOpenId(String key, String nickname, String avatar, String sex) {
        Integer uid = openIds.get(key);
        if (uid != null) return users.get(uid);
        User u = create(nickname);
        u.avatar = avatar == null ? "" : avatar;
        u.sex = "f".equals(sex) || "2".equals(sex) ? "2" : "1";
        openIds.put(key, u.uid);
        return u;
    }

    private User create(String nickname) {
        User u = new User();
        u.uid = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(10000) + 1;
        u.nickname = nickname;
        users.put(u.uid, u);
        return u;
    }

    synchronized void login(User u) {
        if (u.sealed) throw new Backend.Refused("403", "您的账号已被封禁");
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.sig = UUID.randomUUID().toString().replace("-", "");
    }

    synchronized User check(String uid, String token, boolean tokenRequired) {
        User u;
        try {
            u = users.get(Integer.parseInt(uid));
        } catch (NumberFormatException | NullPointerException e) {
            u = null;
        }
        if (u == null || u.token == null || (token != null || tokenRequired) && !u.token.equals(token)) throw new Backend.Refused();
        return u;
    }

    /** The family whose anchor or agent the user is, or null. */
    synchronized Family familyOf(int uid) {
        for (Family f : seed.families) {
            if (f.agent == uid) return f;
            for (Member m : f.members) if (m.uid == uid) return f;
        }
        return null;
    }

    synchronized boolean isAgent(User u) {
        for (Family f : seed.families) if (f.agent == u.uid) return true;
        return false;
    }

    /** The logged-in user holding this token (calls that name another user's uid, such as the enter-room check). */
    synchronized User byToken(String token) {
        for (User u : users.values()) if (u.token != null && u.token.equals(token)) return u;
        throw new Backend.Refused();
    }

    synchronized boolean follows(User from, int to) {
        return follows.contains(from.uid + ">" + to);
    }

    synchronized void follow(User from, int to, boolean on) {
        if (!users.containsKey(to) || to == from.uid) throw new Backend.Refused("400", "用户不存在");
        if (on) follows.add(from.uid + ">" + to); else follows.remove(from.uid + ">" + to);
    }

    synchronized int count(int uid, boolean fans) {
        return followList(uid, fans).size();
    }

    /** The fans of uid (or whom uid follows), the latest first. */
    synchronized List<User> followList(int uid, boolean fans) {
        List<User> l = new ArrayList<>();
        for (String f : follows) {
            String[] p = f.split(">");
            if (p[fans ? 1 : 0].equals(String.valueOf(uid))) l.add(0, users.get(Integer.parseInt(p[fans ? 0 : 1])));
        }
        return l;
    }

    /** The anchor's live room, null while offline. */
    synchronized Room room(int host) {
        for (Room r : seed.rooms) if (r.host == host) return r;
        return null;
    }

    Gift gift(String id) {
        for (Gift g : seed.gifts) if (g.id.equals(id)) return g;
        return null;
    }

    /** Coins given per user within the last days: by receiver (anchors) or by sender (spenders), highest first. */
    synchronized List<Map.Entry<Integer, Long>> ranking(boolean byReceiver, int days) {
        return ranking(byReceiver, s -> s.daysAgo < days);
    }

    /** Coins given per user in the gift records that match: by receiver or by sender, highest first. */
    synchronized List<Map.Entry<Integer, Long>> ranking(boolean byReceiver, Predicate<Sent> which) {
        Map<Integer, Long> sum = new HashMap<>();
        for (Sent s : seed.giftLog) {
            if (!which.test(s)) continue;
            sum.merge(byReceiver ? s.to : s.from, Long.parseLong(gift(s.gift).price) * s.num, Long::sum);
        }
        List<Map.Entry<Integer, Long>> l = new ArrayList<>(sum.entrySet());
        l.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return l;
    }

    /** A WeChat id is bound by binding it, or by logging in with it. */
    synchronized boolean wechatBound(User u) {
        return !u.wechat.isEmpty() || openIds.entrySet().stream().anyMatch(e -> e.getKey().startsWith("weixin:") && e.getValue() == u.uid);
    }

    synchronized void bindWechat(User u, String openid) {
        if (openid == null || openid.isEmpty()) throw new Backend.Refused("400", "微信授权失败");
        for (User other : users.values()) if (other != u && openid.equals(other.wechat)) throw new Backend.Refused("400", "该微信已绑定其他账号");
        u.wechat = openid;
    }

    /** The streak of days signed in up to yesterday or today, 0 once a day was missed. */
    synchronized int streak(User u) {
        LocalDate today = LocalDate.now();
        return today.toString().equals(u.signedOn) || today.minusDays(1).toString().equals(u.signedOn) ? u.streak : 0;
    }

    /** Signs in once a day with a bound WeChat: the streak's day (1 to 7, then again from 1) gives its coins. */
    synchronized long signIn(User u) {
        if (!wechatBound(u)) throw new Backend.Refused("403", "请先绑定微信");
        String today = LocalDate.now().toString();
        if (today.equals(u.signedOn)) throw new Backend.Refused("400", "今天已经签到过了");
        u.streak = streak(u) % 7 + 1;
        u.signedOn = today;
        long coins = Long.parseLong(seed.attendance.get(u.streak - 1));
        u.coin += coins;
        return coins;
    }

    /** Done when today's watching or sharing reaches the task. */
    synchronized boolean done(User u, String cate, Task t) {
        return "watch".equals(cate) ? watched(u) >= t.inx * 60L : u.sharedToday >= t.inx;
    }

    /** Today's seconds of watching: the rooms left today, and the room still open up to now (from midnight, if entered before). */
    synchronized long watched(User u) {
        LocalDate today = LocalDate.now(clock);
        if (!today.equals(u.watchedOn)) {
            u.watchedOn = today;
            u.watchedSeconds = 0;
        }
        long midnight = today.atStartOfDay(clock.getZone()).toInstant().toEpochMilli();
        return u.watchedSeconds + (u.watchingSince == 0 ? 0 : (clock.millis() - Math.max(u.watchingSince, midnight)) / 1000);
    }

    synchronized boolean claimed(User u, String cate, int inx) {
        return claimed.contains(u.uid + "/" + cate + "/" + inx + "/" + LocalDate.now());
    }

    /** A done task's coins, once a day, with a bound WeChat. */
    synchronized long claim(User u, String cate, int inx) {
        Task task = null;
        for (Task t : seed.tasks.getOrDefault(cate, List.of())) if (t.inx == inx) task = t;
        if (task == null) throw new Backend.Refused("400", "任务不存在");
        if (!wechatBound(u)) throw new Backend.Refused("403", "请先绑定微信");
        if (!done(u, cate, task)) throw new Backend.Refused("400", "任务还没有完成");
        if (!claimed.add(u.uid + "/" + cate + "/" + inx + "/" + LocalDate.now())) throw new Backend.Refused("400", "奖励已经领取过了");
        u.coin += Long.parseLong(task.coins);
        return Long.parseLong(task.coins);
    }

    /** A withdrawal of whole yuan holds its shells at once; it waits for review. */
    synchronized Withdrawal withdraw(User u, long yuan, String account, String realname, String cellphone) {
        if (yuan <= 0) throw new Backend.Refused("400", "提现金额有误");
        if (yuan * SHELLS_PER_YUAN > u.shell) throw new Backend.Refused("400", "可提现余额不足");
        u.shell -= yuan * SHELLS_PER_YUAN;
        Withdrawal w = new Withdrawal();
        w.uid = u.uid;
        w.money = yuan;
        w.account = account;
        w.realname = realname;
        w.cellphone = cellphone;
        w.time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        withdrawals.add(0, w);
        return w;
    }

    /** One of the offered exchanges: its shells for its coins. */
    synchronized void exchange(User u, String shell) {
        Map<String, String> offer = null;
        for (Map<String, String> o : seed.shell2coin) if (o.get("shell").equals(shell)) offer = o;
        if (offer == null) throw new Backend.Refused("400", "没有这个兑换项");
        if (Long.parseLong(shell) > u.shell) throw new Backend.Refused("400", "贝壳不足");
        u.shell -= Long.parseLong(shell);
        u.coin += Long.parseLong(offer.get("coin"));
    }

    /** An identity goes under review (status 2) until the site approves it. */
    synchronized void submitIdentity(User u, String realname, String idcard, String phone) {
        u.identity = new String[]{realname, idcard, phone};
        u.authstatus = 2;
    }

    /** Keeps the picture and returns its path; an avatar becomes the user's, a cover the next live's. */
    synchronized String upload(User u, String type, byte[] img) {
        String path = "/static/upload/" + u.uid + "-" + (uploads.size() + 1) + ".jpg";
        uploads.put(path, img);
        if ("avatar".equals(type)) u.avatar = path;
        return path;
    }

    /** Opens the user's room (an approved or reviewed anchor only), or says why not. */
    synchronized String startLive(User u, String title, String cover, String city, String password) {
        if (u.authstatus == 0) return "您还没有通过主播认证";
        long closed = closedUntil.getOrDefault(u.uid, 0L) - System.currentTimeMillis();
        if (closed > 0) return "您的直播间已被关闭，请" + (closed / 60_000 + 1) + "分钟后再开播";
        for (String w : seed.bannedWords) if (title.contains(w)) return "直播标题含有违规内容：" + w;
        Room r = room(u.uid);
        if (r == null) seed.rooms.add(r = new Room());
        r.host = u.uid;
        r.title = title.isEmpty() ? u.nickname + "的直播间" : title;
        r.cover = cover;
        r.city = city;
        r.password = password == null || password.isEmpty() ? null : password;
        r.watchCount = 0;
        r.admireCount = 0;
        r.startedAt = System.currentTimeMillis();
        r.receivedAtStart = received(u.uid, Integer.MAX_VALUE);
        audience.putIfAbsent(u.uid, new LinkedHashSet<>());
        return null;
    }

    /** Coins the user received as gifts within the last days. */
    synchronized long received(int uid, int days) {
        for (Map.Entry<Integer, Long> e : ranking(true, days)) if (e.getKey() == uid) return e.getValue();
        return 0;
    }

    /** Ends the user's live: the room leaves the lists; returns {seconds of this live, seconds live today, coins received in it}. */
    synchronized long[] endLive(User u) {
        Room r = room(u.uid) != null ? room(u.uid) : closedRooms.remove(u.uid);
        if (r == null || r.startedAt == 0) throw new Backend.Refused("400", "您当前没有在直播");
        long seconds = (System.currentTimeMillis() - r.startedAt) / 1000;
        seconds = Math.max(seconds, 0);
        liveToday.merge(u.uid, seconds, Long::sum);
        seed.rooms.remove(r);
        audience.remove(u.uid);
        return new long[]{seconds, liveToday.get(u.uid), received(u.uid, Integer.MAX_VALUE) - r.receivedAtStart};
    }

    /** Entering a live room adds the viewer to its audience and starts their watching; leaving removes them and ends it. */
    synchronized void enter(int host, User u, boolean in) {
        u.watchedSeconds = watched(u);
        u.watchingSince = in && u.uid != host && audience.containsKey(host) ? clock.millis() : 0;
        Set<Integer> a = audience.get(host);
        if (a == null) throw new Backend.Refused("404", "主播不在直播");
        if (in && u.uid != host) a.add(u.uid); else a.remove(u.uid);
    }

    /** The room's viewers, the highest VIP first. */
    synchronized List<User> audience(int host) {
        List<User> l = new ArrayList<>();
        for (int uid : audience.getOrDefault(host, new LinkedHashSet<>())) l.add(users.get(uid));
        l.sort((a, b) -> Integer.compare(Backend.num(b.vip_level, 0), Backend.num(a.vip_level, 0)));
        return l;
    }

    /** Coins taken for something paid; a short balance is refused. Returns the coins left. */
    synchronized long spend(User u, long coins) {
        if (coins < 0 || u.coin < coins) throw new Backend.Refused("400", "金币不足，请先充值");
        u.coin -= coins;
        return u.coin;
    }

    /** A gift: the sender pays price × num, the receiver earns the gift's share as diamonds (shell), and the record feeds the rankings. */
    synchronized long sendGift(User from, User to, Gift g, int num) {
        if (to == null || to == from || num < 1) throw new Backend.Refused("400", "赠送对象无效");
        if (g.viplimit > Backend.num(from.vip_level, 0)) throw new Backend.Refused("400", "贵族等级不足，无法赠送此礼物");
        long cost = Long.parseLong(g.price) * num, left = spend(from, cost);
        to.shell += cost * Long.parseLong(g.charge_assign) / 100;
        seed.giftLog.add(new Sent(from.uid, to.uid, g.id, num));
        Pk p = pk(to.uid);
        if (p != null) {
            p.supporters.computeIfAbsent(to.uid, k -> new LinkedHashMap<>()).merge(from.uid, cost, Long::sum);
            onPkScore.accept(to.uid);
        }
        return left;
    }

    /** The diamonds an anchor has earned from all the gifts received. */
    synchronized long diamonds(int uid) {
        long sum = 0;
        for (Sent s : seed.giftLog) {
            Gift g = gift(s.gift);
            if (s.to == uid) sum += Long.parseLong(g.price) * s.num * Long.parseLong(g.charge_assign) / 100;
        }
        return sum;
    }

    synchronized Map<Integer, Long> roomList(int kind, int host) {
        return roomLists.computeIfAbsent(kind + ":" + host, k -> new LinkedHashMap<>());
    }

    synchronized boolean listed(int kind, int host, int uid) {
        return roomList(kind, host).containsKey(uid);
    }

    /** The anchor moderates the room, and so do the room's admins, except for the admin list itself. */
    synchronized boolean mayModerate(User u, int kind, int host) {
        return u.uid == host || u.manager && kind != ADMINS || kind != ADMINS && listed(ADMINS, host, u.uid);
    }

    /** Puts a user on or off a room list; the anchor can't be listed in their own room. */
    synchronized void setListed(User by, int kind, int host, int uid, boolean on) {
        if (!mayModerate(by, kind, host)) throw new Backend.Refused("403", "没有权限");
        if (!users.containsKey(uid) || uid == host) throw new Backend.Refused("400", "用户不存在");
        if (on) roomList(kind, host).putIfAbsent(uid, System.currentTimeMillis() / 1000); else roomList(kind, host).remove(uid);
    }

    /** A site manager acts on a user; no one acts on a site manager. */
    synchronized User target(User by, String uid) {
        if (!by.manager) throw new Backend.Refused("403", "没有权限");
        User t = users.get(Backend.num(uid, 0));
        if (t == null) throw new Backend.Refused("400", "用户不存在");
        if (t.manager) throw new Backend.Refused("403", "不能对超管操作");
        return t;
    }

    /** Closes the anchor's room for the seconds given: the live ends and no new one starts before then. */
    synchronized void closeRoom(User anchor, long seconds) {
        closedUntil.put(anchor.uid, System.currentTimeMillis() + seconds * 1000);
        Room r = room(anchor.uid);
        if (r != null) closedRooms.put(anchor.uid, r);
        seed.rooms.remove(r);
        audience.remove(anchor.uid);
    }

    /** The anchor's link with a partner starts ("start", the anchor live) or ends. */
    synchronized void linkMic(User anchor, String partners, boolean start) {
        if (start && room(anchor.uid) == null) throw new Backend.Refused("400", "您当前没有在直播");
        Set<String> l = linkMics.computeIfAbsent(anchor.uid, k -> new LinkedHashSet<>());
        for (String p : partners.split(",")) if (start) l.add(p); else l.remove(p);
    }

    /** An anchor invites a user (not an anchor, not invited before) to be a partner. */
    synchronized void invitePartner(User anchor, String uid) {
        User t = users.get(Backend.num(uid, 0));
        if (t == null || t.uid == anchor.uid) throw new Backend.Refused("400", "用户不存在");
        if (t.authstatus == 1) throw new Backend.Refused("400", "对方已是主播，无法邀请");
        if (partnerInvites.containsKey(t.uid)) throw new Backend.Refused("400", "已邀请过该用户，请等待对方回复");
        partnerInvites.put(t.uid, anchor.uid);
    }

    /** A red packet: its coins shared out in num grabs, once per user; grabbed maps the user to the coins taken. */
    static class RedPacket {
        int id, from, host, coins, num;
        long sentAt;
        final Map<Integer, Integer> grabbed = new LinkedHashMap<>();

        int left() {
            return coins - grabbed.values().stream().mapToInt(Integer::intValue).sum();
        }
    }

    final List<RedPacket> redPackets = new ArrayList<>();

    /** The sender pays the packet's coins at once; each share gets at least one coin. */
    synchronized RedPacket sendRedPacket(User from, int host, int coins, int num) {
        if (room(host) == null) throw new Backend.Refused("400", "主播不在直播");
        if (num < 1 || coins < num) throw new Backend.Refused("400", "每个红包至少1金币");
        spend(from, coins);
        RedPacket p = new RedPacket();
        p.id = redPackets.size() + 1;
        p.from = from.uid;
        p.host = host;
        p.coins = coins;
        p.num = num;
        p.sentAt = System.currentTimeMillis();
        redPackets.add(p);
        return p;
    }

    synchronized RedPacket redPacket(String id) {
        int i = Backend.num(id, 0);
        if (i < 1 || i > redPackets.size()) throw new Backend.Refused("400", "红包不存在");
        return redPackets.get(i - 1);
    }

    /** A grab takes a random share (at most twice the average left, one coin for each share still to come), the last one
     *  the rest; a second grab by the same user or a grab of an empty packet is refused (500). */
    synchronized int grab(User u, RedPacket p) {
        if (p.grabbed.containsKey(u.uid)) throw new Backend.Refused("500", "您已经抢过这个红包了");
        int shares = p.num - p.grabbed.size(), left = p.left();
        if (shares == 0) throw new Backend.Refused("500", "手慢了，红包已被抢完");
        int amount = shares == 1 ? left : 1 + random.nextInt(Math.max(1, Math.min(left - shares + 1, 2 * left / shares)));
        p.grabbed.put(u.uid, amount);
        u.coin += amount;
        return amount;
    }

    /** A PK between two live anchors: the requester a, the one who accepted b; the coins each side's supporters gave in it. */
    static class Pk {
        int a, b, winner;
        long endsAt;
        boolean over;
        final Map<Integer, Map<Integer, Long>> supporters = new HashMap<>();

        long score(int side) {
            return supporters.getOrDefault(side, Map.of()).values().stream().mapToLong(Long::longValue).sum();
        }

        int other(int side) {
            return side == a ? b : a;
        }
    }

    static final long PK_SECONDS = 300;
    final List<Pk> pks = new ArrayList<>();
    /** PK requests waiting for an answer, requester → anchor asked; anchors who refuse PKs. */
    final Map<Integer, Integer> pkRequests = new HashMap<>();
    final Set<Integer> refusePk = new LinkedHashSet<>();
    /** "requester>anchor": requests the anchor blocked. */
    final Set<String> pkBlocks = new LinkedHashSet<>();
    /** Told the anchor whose PK score a gift raised. */
    java.util.function.IntConsumer onPkScore = host -> { };

    /** The PK the anchor is in now, or null. */
    synchronized Pk pk(int host) {
        for (Pk p : pks) if (!p.over && (p.a == host || p.b == host)) return p;
        return null;
    }

    /** An anchor asks another (live, not refusing PKs, not in a PK) for a PK. */
    synchronized void requestPk(User from, int to) {
        User t = users.get(to);
        if (t == null || to == from.uid || room(to) == null) throw new Backend.Refused("400", "对方不在直播");
        if (room(from.uid) == null) throw new Backend.Refused("400", "您当前没有在直播");
        if (refusePk.contains(to)) throw new Backend.Refused("400", "对方已关闭PK");
        if (pkBlocks.contains(from.uid + ">" + to)) throw new Backend.Refused("400", "对方已拒绝您的PK请求");
        if (pk(to) != null || pk(from.uid) != null) throw new Backend.Refused("400", "对方正在PK中");
        pkRequests.put(from.uid, to);
    }

    /** The anchor asked answers (1 accept, 2 refuse, 3 refuse and block the requester): accepted, the PK starts and runs
     *  PK_SECONDS; else the request ends. */
    synchronized Pk answerPk(User me, int requester, String answer) {
        Integer asked = pkRequests.remove(requester);
        if (asked == null || asked != me.uid) throw new Backend.Refused("400", "PK请求已失效");
        if ("3".equals(answer)) pkBlocks.add(requester + ">" + me.uid);
        if (!"1".equals(answer)) return null;
        Pk p = new Pk();
        p.a = requester;
        p.b = me.uid;
        p.endsAt = System.currentTimeMillis() / 1000 + PK_SECONDS;
        pks.add(p);
        return p;
    }

    /** Ends the anchor's PK: the side with more coins wins (0 for a draw). */
    synchronized Pk endPk(int host) {
        Pk p = pk(host);
        if (p == null) throw new Backend.Refused("400", "当前没有PK");
        p.over = true;
        p.winner = p.score(p.a) == p.score(p.b) ? 0 : p.score(p.a) > p.score(p.b) ? p.a : p.b;
        return p;
    }
}
