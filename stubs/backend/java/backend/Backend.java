// Backend replacement: the app's HTTP API on loopback (JDK HttpServer), answering from Data in the app's reply shapes.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.LocalImServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Backend {
    public static final int DEFAULT_PORT = 18080;

    /** A refused request: answered with its code and message instead of data. */
    static class Refused extends RuntimeException {
        final String code;

        Refused() {
            this("401", "登录已失效，请重新登录");
        }

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An area of the API beyond the start: answers its own paths for the logged-in user `me`, null for the rest. */
    interface Area {
        Object route(String path, String method, Map<String, String> f, Data.User me) throws IOException;
    }

    private final HttpServer server;
    final String base;
    final Data data = new Data();
    private final Gson gson = new Gson();
    private final List<Area> areas = new ArrayList<>();
    private final WebApi web = new WebApi(this);

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        areas.add(new AnchorApi(this));
        areas.add(new UserApi(this));
        areas.add(new RoomManageApi(this));
        areas.add(new HomeApi(this));
        areas.add(new RedPacketApi(this));
        areas.add(new PkApi(this));
        areas.add(new RankApi(this));
        areas.add(new MoneyApi(this));
        server.createContext("/", this::handle);
        server.start();
        Map<String, Object> im = data.seed.im;
        LocalImServer.createGroup((String) im.get("bigGroupId"), im.get("prefix") + (String) im.get("admin"));
        areas.add(new RoomApi(this));
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public String baseUrl() {
        return base;
    }

    public String hostConfigUrl() {
        return base + "/hostconfig";
    }

    /** The last verification code sent to this phone (the SMS itself is only logged). */
    public String smsCode(String phone) {
        synchronized (data) {
            return data.lastCode.get(phone);
        }
    }

    /** The shares reported so far, "sharer>anchor". */
    public List<String> shares() {
        synchronized (data) {
            List<String> l = new ArrayList<>();
            for (String[] s : data.shares) l.add(s[0] + ">" + s[1]);
            return l;
        }
    }

    /** A user's field as the server holds it ("nickname", "cellphone", "password"...). */
    public Object user(int uid, String field) throws ReflectiveOperationException {
        synchronized (data) {
            return Data.User.class.getDeclaredField(field).get(data.users.get(uid));
        }
    }

    /** The feedback received so far, {uid, link, content} each, and the downloads reported of a discover app. */
    public List<String[]> feedback() {
        synchronized (data) {
            return new ArrayList<>(data.feedback);
        }
    }

    public int downloads(String aid) {
        synchronized (data) {
            return data.downloads.getOrDefault(aid, 0);
        }
    }

    /** The users linked by mic with the anchor now, as the anchor reported them. */
    public List<String> linkMics(int anchor) {
        synchronized (data) {
            return new ArrayList<>(data.linkMics.getOrDefault(anchor, new java.util.HashSet<>()));
        }
    }

    /** Publishes a new release of the app: the update check answers it, and its package is served. */
    public void publish(String code, String version, String updateType, String notes) {
        synchronized (data) {
            data.seed.release = m("code", code, "version", version, "destxt", notes, "url", "/download/live-" + version + ".apk", "update_type", updateType);
        }
    }

    /** Sets the splash of the boot config: its picture, and the page a tap on it opens. */
    public void boot(String img, String href, String title) {
        synchronized (data) {
            data.seed.boot = m("img", img, "href", href, "title", title);
        }
    }

    /** Sets the server's clock, which the watching time counts by, to this time, where it stays. */
    public void clock(LocalDateTime at) {
        synchronized (data) {
            data.clock = Clock.fixed(at.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        }
    }

    /** The anchor ends the live show: the room leaves the live lists. */
    public void endLive(int host) {
        synchronized (data) {
            data.seed.rooms.removeIf(r -> r.host == host);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        parse(query, f);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
        }
        String path = ex.getRequestURI().getPath();
        Object reply;
        try {
            reply = route(path, ex.getRequestMethod(), f);
        } catch (Refused r) {
            reply = m("code", r.code, "message", r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = m("code", "500", "message", "服务器错误");
        }
        byte[] body;
        String type;
        if (reply == null) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (reply instanceof byte[]) {
            body = (byte[]) reply;
            type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
        } else if (reply instanceof String) {
            body = ((String) reply).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply == null ? 404 : 200, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        if (s.startsWith("{")) { // a JSON body (the signed link-mic calls)
            for (Map.Entry<String, Object> e : gson.<Map<String, Object>>fromJson(s, Map.class).entrySet()) into.put(e.getKey(), String.valueOf(e.getValue()));
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, String method, Map<String, String> f) throws IOException {
        if (path.startsWith("/static/")) return data.uploads.containsKey(path) ? data.uploads.get(path) : png(path);
        Object open = web.route(path, method, f, null);
        if (open != null || path.startsWith("/web/")) return open; // a page the seed doesn't have: 404
        Map<String, Object> im = data.seed.im;
        switch (path) {
            case "/hostconfig":
                return ok(m("zsapi", base, "zsweb", base + "/web", "zsstatic", base + "/static",
                        "zsimSdkAppId", ((Number) im.get("sdkAppId")).intValue(), "zsimAccountType", ((Number) im.get("accountType")).intValue(), "zsimPrefix", im.get("prefix"),
                        "zsimBigGroupID", im.get("bigGroupId"), "zhichi", data.seed.customerService, "android_push_cert", m()));
            case "/q100/bootmsg":
                return ok(m("img", url((String) data.seed.boot.get("img")), "href", url((String) data.seed.boot.get("href")),
                        "title", data.seed.boot.get("title")));
            case "/q100/liveannounce":
                return okList(data.seed.liveAnnouncements, -1);
            case "/q100/qrcode":
                return ok(m("ercode_image", base + "/static/qrcode/app.png"));
            case "/live/sendSmsOverseas":
                if (f.getOrDefault("cellphone", "").length() < 5) throw new Refused("400", "请输入正确的手机号码");
                return ok(m("smsid", data.sendSms(f.get("cellphone"))));
            case "/live/login": {
                String phone = f.getOrDefault("cellphone", "");
                if (!data.checkSms(f.get("cid"), phone, f.get("code"))) throw new Refused("400", "验证码错误");
                return ok(login(data.byPhone(phone, "用户" + phone.substring(Math.max(0, phone.length() - 4)))));
            }
            case "/live/thirdlogin": {
                String type = f.getOrDefault("type", ""), openid = f.getOrDefault("openid", "");
                if (openid.isEmpty() || !(type.equals("qq") || type.equals("weixin") || type.equals("weibo"))) {
                    throw new Refused("400", "授权信息无效");
                }
                return ok(login(data.byOpenId(type + ":" + openid, f.getOrDefault("nickname", "").isEmpty() ? type + "用户" : f.get("nickname"),
                        f.get("avatar"), f.get("gender"))));
            }
            case "/live/autologin": {
                Data.User u = data.check(f.get("uid"), f.get("token"), true);
                return ok(m("sig", u.sig, "token", u.token, "utype", "0", "isIsagent", data.isAgent(u), "isIsmanager", u.manager, "havesendgrab", false));
            }
        }
        // The acting user: the token's holder for the room checks, which name the anchor as uid (adminUid where the user card sends
        // no token); muid where uid is the user looked at; suid in the signed link-mic calls (where muid is the anchor).
        Data.User me = path.equals("/live/groupmanage") || path.equals("/slive/appControlLiveSteam") ? (f.containsKey("token") ? data.byToken(f.get("token")) : data.check(f.get("adminUid"), null, false))
                : data.check(path.equals("/slive/smpushurl") ? f.get("suid") : f.getOrDefault("muid", f.get("uid")), f.get("token"), false);
        switch (path) {
            case "/q100/switch":
                return ok(m("switchs", Boolean.TRUE.equals(data.seed.switches.get(f.get("key")))));
            case "/q100/giftlist":
                return giftList();
            case "/q100/announce":
                return okList(data.seed.announcements, -1);
            case "/q100/active":
                return ok(m("url", url(data.seed.activeUrl)));
            case "/q100/firstcharge":
                return ok(m("potential", me.recharged == 0));
            case "/q100/uinfo":
                if (f.containsKey("muid")) break; // another user's card or home page: HomeApi
            case "/q102/settingcenter":
                return ok(profile(me));
            case "/q100/lunbo": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> b : data.seed.banners) l.add(m("img", url(b.get("img")), "href", url(b.get("href")), "title", b.get("title")));
                return okList(l, -1);
            }
            case "/live/list":
                return liveList(me, f.getOrDefault("type", "rm"), num(f.get("page"), 1), num(f.get("size"), 20));
            case "/q100/follow": {
                boolean on = !"cancel".equals(f.get("type"));
                for (String uid : f.getOrDefault("followuid", "").split(",")) data.follow(me, num(uid, 0), on);
                return m("code", "200", "message", on ? "关注成功" : "已取消关注");
            }
            case "/q100/ranking":
                return ranking(f.get("type"), f.get("time"));
        }
        for (Area a : areas) {
            Object reply = a.route(path, method, f, me);
            if (reply != null) return reply;
        }
        return null;
    }

    private Map<String, Object> login(Data.User u) {
        data.login(u);
        return m("uid", String.valueOf(u.uid), "token", u.token, "sig", u.sig, "utype", "0", "nickname", u.nickname,
                "avatar", avatar(u), "sex", u.sex, "age", u.birthday, "level", u.level, "ismanager", u.manager, "isagent", data.isAgent(u),
                "havesendgrab", false, "auth", u.authstatus == 1 || u.authstatus == 2);
    }

    Map<String, Object> profile(Data.User u) {
        long received = 0, spent = 0;
        for (Map.Entry<Integer, Long> e : data.ranking(true, Integer.MAX_VALUE)) if (e.getKey() == u.uid) received = e.getValue();
        for (Map.Entry<Integer, Long> e : data.ranking(false, Integer.MAX_VALUE)) if (e.getKey() == u.uid) spent = e.getValue();
        return m("uid", u.uid, "nickname", u.nickname, "avatar", avatar(u), "sex", u.sex, "sign", u.sign, "level", u.level,
                "anchorLevel", u.anchorLevel, "vip_level", u.vip_level, "coin", String.valueOf(u.coin), "shell", String.valueOf(u.shell),
                "fans", String.valueOf(data.count(u.uid, true)), "concern", String.valueOf(data.count(u.uid, false)),
                "cellphone", u.cellphone, "authstatus", u.authstatus, "isRealName", u.authstatus == 1 || u.authstatus == 2,
                "authName", u.authstatus == 1 ? "已认证" : u.authstatus == 2 ? "认证审核中" : "未认证", "age", u.birthday, "avatarstatus", 0,
                "isfirstrecharge", u.recharged == 0, "popularity", String.valueOf(received), "consume", String.valueOf(spent));
    }

    private Map<String, Object> giftList() {
        Map<String, List<Object>> kinds = new LinkedHashMap<>();
        for (String k : new String[]{"coin", "luck", "luxurious", "special", "member", "privilege"}) kinds.put(k, new ArrayList<>());
        for (Data.Gift g : data.seed.gifts) {
            kinds.get(g.kind).add(m("id", g.id, "cid", g.cid, "name", g.name, "img", base + "/static/gift/" + g.id + ".png",
                    "svga", url(g.svga), "price", g.price, "comment", g.comment, "multi_click", g.multi_click, "is_luck", g.is_luck,
                    "viplimit", g.viplimit, "charge_assign", g.charge_assign));
        }
        return ok(m("multiLick", data.seed.multiLick, "coinGrabs", kinds.get("coin"), "lucklist", kinds.get("luck"),
                "luxuriouslist", kinds.get("luxurious"), "speciallist", kinds.get("special"), "memberlist", kinds.get("member"),
                "luckyGrabsPrivileges", kinds.get("privilege")));
    }

    /** gz: rooms of followed anchors; gxx: live anchors not yet followed (paged); xx: anchors of the last 30 days; else by viewers. */
    private Map<String, Object> liveList(Data.User me, String type, int page, int size) {
        List<Data.Room> rooms = new ArrayList<>(data.seed.rooms);
        rooms.sort((a, b) -> Long.compare(b.watchCount, a.watchCount));
        if (type.equals("gz")) rooms.removeIf(r -> !data.follows(me, r.host));
        if (type.equals("gxx")) rooms.removeIf(r -> r.host == me.uid || data.follows(me, r.host));
        if (type.equals("xx")) {
            rooms.removeIf(r -> data.users.get(r.host).registeredDaysAgo > 30);
            rooms.sort((a, b) -> Integer.compare(data.users.get(a.host).registeredDaysAgo, data.users.get(b.host).registeredDaysAgo));
        }
        List<Object> l = new ArrayList<>();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < Math.min(rooms.size(), from + size); i++) l.add(live(rooms.get(i), me));
        return okList(l, from + size < rooms.size() ? page + 1 : -1);
    }

    Map<String, Object> live(Data.Room r, Data.User viewer) {
        Data.User h = data.users.get(r.host);
        String id = String.valueOf(h.uid), host = base.substring("http://".length());
        List<String> streams = List.of("rtmp://" + host + "/live/" + id, "http://" + host + "/live/" + id + ".flv");
        return m("rid", id, "avRoomId", id, "chatRoomId", id, "title", r.title, "cover", r.cover != null ? url(r.cover) : base + "/static/cover/" + id + ".png",
                "host", m("uid", id, "username", h.nickname, "avatar", avatar(h)), "lbs", m("address", r.city), "distance", "",
                "family", data.familyOf(h.uid) != null ? data.familyOf(h.uid).name : "暂无公会", "level", num(h.level, 1), "vip_level", h.vip_level, "anchor_level", h.anchorLevel, "star", "",
                "xanchor", "", "watchCount", r.watchCount, "admireCount", r.admireCount, "follow", data.follows(viewer, h.uid),
                "show", true, "pre", "", "room_password", r.password != null ? "1" : "0", "steamurl", streams, "pk_uid", "", "pk_uid_avatar", "");
    }

    /** type consume = anchors by coins received, else spenders by coins given; time daily / week / month. */
    private Map<String, Object> ranking(String type, String time) {
        int days = "daily".equals(time) ? 1 : "week".equals(time) ? 7 : 30;
        List<Object> l = new ArrayList<>();
        long previous = -1;
        for (Map.Entry<Integer, Long> e : data.ranking("consume".equals(type), days)) {
            Data.User u = data.users.get(e.getKey());
            l.add(m("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", avatar(u), "level", num(u.level, 1), "star", "",
                    "familyname", "", "numval", String.valueOf(e.getValue()), "diff_numval", String.valueOf(previous < 0 ? 0 : previous - e.getValue())));
            previous = e.getValue();
        }
        return okList(l, -1);
    }

    String avatar(Data.User u) {
        return u.avatar.isEmpty() ? base + "/static/avatar/" + u.uid + ".png" : url(u.avatar);
    }

    String url(String s) {
        return s != null && s.startsWith("/") ? base + s : s;
    }

    /** A plain colour picture for every static image path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static int num(String s, int orElse) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return orElse;
        }
    }

    static Map<String, Object> ok(Object data) {
        return m("code", "200", "message", "成功", "data", data);
    }

    static Map<String, Object> okList(List<?> data, int npi) {
        return m("code", "200", "message", "成功", "data", data, "npi", npi);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
}
