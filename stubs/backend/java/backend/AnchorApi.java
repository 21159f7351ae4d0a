// Backend replacement: the anchor's side – identity auth, the live room, going live and ending it, cover upload,
// link-mic state and addresses, partner invitations, the old room's report, and the site managers' speak bans, sealed accounts and closed rooms.
package backend;

import static backend.Backend.m;
import static backend.Backend.ok;

import com.google.gson.Gson;
import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

class AnchorApi implements Backend.Area {
    private final Backend b;

    AnchorApi(Backend b) {
        this.b = b;
    }

    @Override
    public Object route(String path, String method, Map<String, String> f, Data.User me) {
        Data data = b.data;
        switch (path) {
            case "/q100/identityauth": {
                String name = f.getOrDefault("realname", "").trim(), card = f.getOrDefault("idcard", "").trim(),
                        phone = f.getOrDefault("cellphone", "").trim();
                if (name.isEmpty() || !card.matches("\\d{15}|\\d{17}[\\dXx]") || !phone.matches("1\\d{10}")) {
                    throw new Backend.Refused("400", "认证信息有误，请检查后重新提交");
                }
                if (me.authstatus != 0) throw new Backend.Refused("400", me.authstatus == 1 ? "您已通过主播认证" : "认证正在审核中");
                data.submitIdentity(me, name, card, phone);
                return m("code", "200", "message", "提交成功");
            }
            case "/slive/myroom":
                if (me.authstatus == 0) throw new Backend.Refused("403", "请先完成主播认证");
                return ok(m("avRoomId", String.valueOf(me.uid), "chatRoomId", String.valueOf(me.uid)));
            case "/q100/uploadimg": {
                byte[] img;
                try {
                    img = Base64.getMimeDecoder().decode(f.getOrDefault("img", ""));
                } catch (IllegalArgumentException e) {
                    img = new byte[0];
                }
                if (img.length == 0) throw new Backend.Refused("400", "图片上传失败");
                String url = b.base + data.upload(me, f.get("type"), img);
                return m("code", "200", "message", url);
            }
            case "/slive/startlive": {
                String refusal = data.startLive(me, f.getOrDefault("title", ""), f.get("cover"), f.getOrDefault("location", ""),
                        f.getOrDefault("password", ""));
                if (refusal != null) return m("code", "200", "message", refusal, "errorCode", "1", "errorInfo", refusal);
                Map<String, Object> live = b.live(data.room(me.uid), me);
                return m("code", "200", "message", "开播成功", "errorCode", "0", "errorInfo", "",
                        "data", m("xanchor", live.get("xanchor"), "vip_level", me.vip_level, "star", live.get("star"), "steamurl", live.get("steamurl")));
            }
            case "/slive/pushurl": {
                Data.Room r = data.room(me.uid);
                if (r == null) throw new Backend.Refused("400", "您当前没有在直播");
                Map<String, Object> live = b.live(r, me);
                return ok(m("pushUrl", pushUrl(r), "playUrl", ((java.util.List<?>) live.get("steamurl")).get(1)));
            }
            case "/slive/endlive": {
                Data.Room r = data.room(me.uid) != null ? data.room(me.uid) : data.closedRooms.get(me.uid);
                Map<String, Object> record = r == null ? null : b.live(r, me);
                long[] end = data.endLive(me);
                return ok(m("record", record, "currentLiveGain", String.valueOf(end[2]), "todayGain", String.valueOf(data.received(me.uid, 1)),
                        "todayTimeSpan", String.valueOf(end[1])));
            }
            case "/live/setnospeaking": {
                // type oneroom (the room crid, timespan "0" lifts it), globalset or cancelglobal
                Data.User t = data.target(me, f.get("delluid"));
                String type = f.getOrDefault("type", "");
                synchronized (data) {
                    if (type.equals("oneroom")) {
                        int host = Backend.num(f.get("crid"), 0);
                        if ("0".equals(f.get("timespan"))) data.roomList(Data.MUTED, host).remove(t.uid);
                        else data.roomList(Data.MUTED, host).put(t.uid, System.currentTimeMillis() / 1000);
                    } else if (type.equals("globalset")) {
                        data.siteMuted.add(t.uid);
                    } else if (type.equals("cancelglobal")) {
                        data.siteMuted.remove(t.uid);
                    } else {
                        throw new Backend.Refused("400", "参数错误");
                    }
                }
                if (!type.equals("oneroom")) notice((String) data.seed.im.get("bigGroupId"), "normal_setnospeaking", m("uid", prefix() + t.uid, "type", type));
                return m("code", "200", "message", "操作成功");
            }
            case "/q101/setnologin": {
                Data.User t = data.target(me, f.get("delluid"));
                synchronized (data) {
                    t.sealed = true;
                    t.token = null;
                }
                notice((String) data.seed.im.get("bigGroupId"), "normal_forceOffline", m("uid", prefix() + t.uid, "type", "0", "contents", "您的账号已被封禁"));
                return m("code", "200", "message", "封号成功");
            }
            case "/slive/appControlLiveSteam": {
                // uid: the anchor whose room closes, endTS: for how many seconds
                Data.User t = data.target(me, f.get("uid"));
                long seconds = Backend.num(f.get("endTS"), 600);
                data.closeRoom(t, seconds);
                notice(prefix() + t.uid, "normal_forceOffline", m("uid", prefix() + t.uid, "type", "1", "contents", "您的直播间因违规被关闭",
                        "endTime", System.currentTimeMillis() / 1000 + seconds));
                return m("code", "200", "message", "禁播成功");
            }
            case "/slive/linkmicpush":
            case "/slive/linkmicplay": { // the old room's link-mic: a viewer's stream in the anchor auid's room (the partner suid's, for the anchor)
                int host = Backend.num(f.get("auid"), 0);
                if (data.room(host) == null) throw new Backend.Refused("400", "主播不在直播");
                String stream = "rtmp://" + b.base.substring("http://".length()) + "/live/" + host + "_" + f.getOrDefault("suid", String.valueOf(me.uid));
                return ok(m("pushUrl", stream, "playUrl", stream));
            }
            case "/slive/headimg": // the old room's report of its anchor auid, the reason in img
                if (!data.users.containsKey(Backend.num(f.get("auid"), 0))) throw new Backend.Refused("400", "用户不存在");
                synchronized (data) {
                    data.reports.add(new String[]{String.valueOf(me.uid), f.get("auid"), f.getOrDefault("img", "")});
                }
                return m("code", "200", "message", "举报成功");
            case "/slive/linkmicstatus":
                data.linkMic(me, f.getOrDefault("suid", ""), "start".equals(f.get("status")));
                return m("code", "200", "message", "成功");
            case "/slive/invitepartner":
                data.invitePartner(me, f.get("puid"));
                return m("code", "200", "message", "邀请已发送，等待对方回复");
            case "/q100/medaleffect":
                return m("code", "200", "message", "成功", "data", Backend.num(me.vip_level, 0) == 0 ? m()
                        : m("medal", m("chat_img", b.base + "/static/medal/vip" + me.vip_level + ".png")));
            case "/live/destroyGroup":
                LocalImServer.destroyGroup(data.seed.im.get("prefix") + String.valueOf(me.uid));
                return m("code", "200", "message", "成功");
        }
        return null;
    }

    private String prefix() {
        return (String) b.data.seed.im.get("prefix");
    }

    /** A system notice of the app's server to an IM group, as the rooms and the main screen read it (Base64 JSON). */
    void notice(String groupId, String type, Map<String, Object> body) {
        String json = new Gson().toJson(m("type", type, "msgBody", new Gson().toJson(body)));
        TIMMessage msg = new TIMMessage();
        msg.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO, groupId, "@TIM#SYSTEM",
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));
        LocalImServer.post(new TIMUserProfile("@TIM#SYSTEM", "", ""), TIMConversationType.System, groupId, msg);
    }

    /** The anchor's push address: the room's stream with a key from the live's start. */
    String pushUrl(Data.Room r) {
        return "rtmp://" + b.base.substring("http://".length()) + "/live/" + r.host + "?txTime=" + Long.toHexString(r.startedAt / 1000);
    }
}
