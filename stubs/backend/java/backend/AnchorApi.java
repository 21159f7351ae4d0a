// Backend replacement: the anchor's side – identity auth, the live room, going live and ending it, cover upload, shares.
package backend;

import static backend.Backend.m;
import static backend.Backend.ok;

import com.tencent.imsdk.LocalImServer;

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
            case "/q100/getAuthInfo":
                return ok(m("authstatus", String.valueOf(me.authstatus)));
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
                Data.Room r = data.room(me.uid);
                Map<String, Object> record = r == null ? null : b.live(r, me);
                long[] end = data.endLive(me);
                return ok(m("record", record, "currentLiveGain", String.valueOf(end[2]), "todayGain", String.valueOf(data.received(me.uid, 1)),
                        "todayTimeSpan", String.valueOf(end[1])));
            }
            case "/q100/sharereport":
                data.share(me, Backend.num(f.get("auid"), me.uid), f.getOrDefault("type", "0"));
                return m("code", "200", "message", "分享成功");
            case "/live/destroyGroup":
                LocalImServer.destroyGroup(data.seed.im.get("prefix") + String.valueOf(me.uid));
                return m("code", "200", "message", "成功");
        }
        return null;
    }

    /** The anchor's push address: the room's stream with a key from the live's start. */
    String pushUrl(Data.Room r) {
        return "rtmp://" + b.base.substring("http://".length()) + "/live/" + r.host + "?txTime=" + Long.toHexString(r.startedAt / 1000);
    }
}
