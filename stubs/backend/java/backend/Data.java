// Backend replacement: the server's in-memory data, seeded from backend/seed.json, and the rules that change it.
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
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
        String nickname, avatar = "", sex = "0", level = "1", anchorLevel = "0", vip_level = "0", sign = "", cellphone = "";
        long coin, shell, recharged;
        String token, sig;
    }

    static class Room {
        int host, admireCount, startedMinutesAgo;
        String title, city = "";
        long watchCount;
        boolean password;
    }

    static class Gift {
        String id, cid, name, price, kind, multi_click = "0", comment = "", svga = "";
        boolean is_luck;
        int viplimit;
    }

    static class Sent {
        /** hour: the hour of the day it was sent. */
        int from, to, num, daysAgo, hour;
        String gift;
    }

    static class Family {
        String id, name;
        List<Integer> anchors;
    }

    static class Seed {
        Map<String, Object> im, customerService, boot, release;
        Map<String, Boolean> switches;
        String activeUrl;
        List<String> announcements, multiLick;
        List<Map<String, String>> banners, nobility;
        List<User> users;
        List<Room> rooms;
        List<int[]> follows;
        List<Gift> gifts;
        List<Sent> giftLog;
        List<Family> families;
    }

    final Seed seed;
    final long started = System.currentTimeMillis();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> openIds = new HashMap<>();
    final Set<String> follows = new LinkedHashSet<>();
    /** smsId → {phone, code, sent millis}. */
    final Map<String, String[]> sms = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    private final Random random = new Random();

    Data() {
        seed = new Gson().fromJson(new InputStreamReader(Data.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) users.put(u.uid, u);
        for (int[] f : seed.follows) follows.add(f[0] + ">" + f[1]);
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

    synchronized boolean follows(User from, int to) {
        return follows.contains(from.uid + ">" + to);
    }

    synchronized void follow(User from, int to, boolean on) {
        if (!users.containsKey(to) || to == from.uid) throw new Backend.Refused("400", "用户不存在");
        if (on) follows.add(from.uid + ">" + to); else follows.remove(from.uid + ">" + to);
    }

    synchronized int count(int uid, boolean fans) {
        int n = 0;
        for (String f : follows) if (f.split(">")[fans ? 1 : 0].equals(String.valueOf(uid))) n++;
        return n;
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
}
