// Backend replacement: the viewer room's API (enter and leave, members, banners, user cards, follow and report,
// prices and paid danmu, gifts and balances, share, link-mic, first charge, partner invites).
package backend;

import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.ok;
import static backend.Backend.okList;

import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Answers viewer-room requests from the shared Data store. The constructor creates one local IM
 * group per seeded room, named by the IM prefix plus the anchor's uid. Handlers refuse with
 * Backend.Refused before changing state when the user, room, host or price is missing. Coins are
 * spent through Data.spend or Data.sendGift. Paid broadcasts and teleports reach every client
 * through broadcast, which wraps the type and JSON body in Base64 as a custom system element on
 * the big group. Member pages hold 20 users each. Link-mic builds one RTMP address from the
 * backend base minus its scheme and returns it as both the push and the play address.
 */
class RoomApi implements Backend.Area {
    private final Backend b;
    private final Data data;

    RoomApi(Backend b) {
        this.b = b;
        this.data = b.data;
        String prefix = (String) data.seed.im.get("prefix");
        // A live room's IM group is the anchor's, made when the anchor went live.
        for (Data.Room r : data.seed.rooms) LocalImServer.createGroup(prefix + r.host, prefix + r.host);
    }

    @Override
    public Object route(String path, String method, Map<String, String> f, Data.User me) {
        switch (path) {
            case "/live/enterroom": {
                int host = num(f.get("rid"), 0);
                data.enter(host, me, true);
                boolean admin = data.listed(Data.ADMINS, host, me.uid);
                return ok(m("accumulate_points", String.valueOf(data.diamonds(host)), "vipLevel", num(me.vip_level, 0),
                        "followed", data.follows(me, host), "noWords", data.listed(Data.MUTED, host, me.uid),
                        "blacklist", data.listed(Data.BLACKLIST, host, me.uid), "firstRecharge", me.recharged == 0,
                        "ismanager", me.manager || admin, "isnewviplabel", false, "liveManage", admin, "my_agent", false));
            }
            case "/live/outroom":
                data.enter(num(f.get("rid"), 0), me, false);
                return ok(m());
            case "/live/roommember": {
                List<Data.User> all = data.audience(num(f.get("rid"), 0));
                int page = Math.max(1, num(f.get("cpi"), 1)), size = 20;
                List<Object> l = new ArrayList<>();
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                    Data.User u = all.get(i);
                    l.add(m("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", b.avatar(u), "level", u.level,
                            "vip_level", u.vip_level, "ismanager", u.manager));
                }
                Map<String, Object> reply = okList(l, page * size < all.size() ? page + 1 : -1);
                reply.put("count", all.size());
                reply.put("realCount", all.size());
                reply.put("frequence", 10);
                int host = num(f.get("rid"), 0), partners = 0;
                synchronized (data) {
                    for (String[] p : data.partners) if (p[1].equals(String.valueOf(host))) partners++;
                }
                reply.put("invitecount", partners); // the anchor's partners, shown to the anchor's room
                reply.put("invitestatus", partners > 0);
                return reply;
            }
            case "/q100/roomLunbo": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> x : data.seed.roomBanners) l.add(m("img", b.url(x.get("img")), "href", b.url(x.get("href")), "title", x.get("title")));
                return okList(l, -1);
            }
            case "/q100/report":
                if (!data.users.containsKey(num(f.get("ruid"), 0))) throw new Backend.Refused("400", "用户不存在");
                synchronized (data) {
                    data.reports.add(new String[]{String.valueOf(me.uid), f.get("ruid"), f.getOrDefault("reason", "")});
                }
                return m("code", "200", "message", "举报成功");
            case "/q100/sharereport":
                synchronized (data) {
                    data.shares.add(new String[]{String.valueOf(me.uid), f.getOrDefault("auid", "")});
                    me.sharedToday++;
                }
                return ok(m());
            case "/q100/allprice":
                return ok(data.seed.prices);
            case "/q100/useprop": {
                String field = f.getOrDefault("field", ""), price = data.seed.prices.get(field), text = f.getOrDefault("contents", "");
                if (price == null || text.isEmpty()) throw new Backend.Refused("400", "参数错误");
                Data.Room room = data.room(num(f.get("auid"), 0));
                if (field.equals("transfer") && room == null) throw new Backend.Refused("400", "主播不在直播");
                long left = data.spend(me, Long.parseLong(price));
                if (field.equals("broadcast")) {
                    broadcast("normal_broadcast", m("uid", String.valueOf(me.uid), "nickname", me.nickname, "avatar", b.avatar(me),
                            "level", me.level, "contents", text));
                }
                if (field.equals("transfer")) { // a teleport to the anchor's room, site-wide
                    broadcast("normal_transfer", m("uid", String.valueOf(me.uid), "nickname", me.nickname, "avatar", b.avatar(me), "level", me.level,
                            "contents", m("show_msg", me.nickname + "：" + text, "living", b.live(room, me))));
                }
                Map<String, Object> d = m("remainCoins", String.valueOf(left));
                d.putAll(data.seed.prices);
                return ok(d);
            }
            case "/q100/buygrab": {
                Data.Gift g = data.gift(f.getOrDefault("grabid", ""));
                if (g == null) throw new Backend.Refused("400", "礼物不存在");
                long left = data.sendGift(me, data.users.get(num(f.get("auid"), 0)), g, num(f.get("num"), 1));
                // No prize pool: no gift wins a multiple.
                return ok(m("mutil", "0", "remainCoins", String.valueOf(left)));
            }
            case "/q100/getAuthInfo":
                return ok(m("authstatus", String.valueOf(me.authstatus)));
            case "/slive/smpushurl": { // link-mic: the viewer's push address in the anchor's room
                int host = num(f.get("muid"), 0);
                if (data.room(host) == null) throw new Backend.Refused("400", "主播不在直播");
                String stream = "rtmp://" + b.base.substring("http://".length()) + "/live/" + host + "_" + me.uid;
                return ok(m("pushUrl", stream, "playUrl", stream));
            }
            case "/q100/enterh5after": // back from a pay page: the VIP level and the first-charge offer as they are now
                return ok(m("vip_level", me.vip_level, "isnewviplabel", false, "firstRecharge", me.recharged == 0));
            case "/invite/inviteUser": // the user agrees to the anchor's partner invite
                if (!data.users.containsKey(num(f.get("inviteid"), 0))) throw new Backend.Refused("400", "邀请人不存在");
                synchronized (data) {
                    data.partners.add(new String[]{String.valueOf(me.uid), f.get("inviteid")});
                }
                return m("code", "200", "message", "已同意邀请");
            case "/q101/mycoinremain":
                return ok(m("coin_ramin", String.valueOf(me.coin)));
        }
        return null;
    }

    /** A site-wide system message on the app-wide IM group: Base64 of {type, msgBody}. */
    void broadcast(String type, Map<String, Object> body) {
        String json = new com.google.gson.Gson().toJson(m("type", type, "msgBody", new com.google.gson.Gson().toJson(body)));
        TIMMessage msg = new TIMMessage();
        String group = (String) data.seed.im.get("bigGroupId");
        msg.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO, group, "@TIM#SYSTEM",
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));
        LocalImServer.post(new TIMUserProfile("@TIM#SYSTEM", "", ""), TIMConversationType.System, group, msg);
    }
}
