// Backend replacement: the web pages the app opens in WebActivity (plain pages under /web, from the seed's pages, with the calls they make to the app's JS bridge appInterface), the update check and the release's package.
package backend;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class WebApi implements Backend.Area {
    /** The functions the app calls on every page when it has loaded (WebFragment, ChoosePayDialog): here the page shows the user. */
    private static final String APP_CALLS = "<p id=\"user\"></p><script>"
            + "function uinfo(uid, avatar, nickname) { document.getElementById('user').textContent = nickname + ' (ID ' + uid + ')'; }"
            + "function shareresult(r) { document.getElementById('user').textContent = r.result == 'success' ? '分享成功' : '分享失败'; }"
            + "</script>";

    private final Backend backend;

    WebApi(Backend backend) {
        this.backend = backend;
    }

    /** Pages, the update check and the release's package: answered without a login (the agreement pages show before one). */
    @Override
    public Object route(String path, String method, Map<String, String> f, Data.User me) throws IOException {
        if (path.equals("/q100/noble") && !"POST".equals(method)) return page("/small/vippage"); // NOBLE_URL opened as a page
        if (path.startsWith("/web/")) return page(path.substring("/web".length()));
        if (!path.equals("/q100/checkupdate") && !path.startsWith("/download/")) return null;
        Map<String, Object> release;
        synchronized (backend.data) {
            release = new LinkedHashMap<>(backend.data.seed.release);
        }
        if (path.equals("/q100/checkupdate")) {
            release.put("url", backend.url((String) release.get("url")));
            return Backend.ok(release);
        }
        return path.equals(release.get("url")) ? apk(release) : null;
    }

    private String page(String path) {
        List<String> p = backend.data.seed.pages.get(path);
        if (p == null) return null;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(p.get(0)).append("</title></head><body><h3>").append(p.get(0)).append("</h3><p>").append(p.get(1)).append("</p>");
        switch (path) {
            case "/inviteFriIndex":
                // invite() and shareBtn() are defined on the page by the app when it has loaded
                String share = new Gson().toJson(Backend.m("title", "一起来看直播", "content", p.get(1), "link", backend.base + "/share/",
                        "avatar", "", "person", 0, "finish", false));
                html.append("<script>var share = ").append(share).append(";</script>")
                        .append("<button onclick=\"invite(JSON.stringify(share))\">立即邀请</button>")
                        .append("<button onclick=\"appInterface.shareJsBtn(JSON.stringify(share))\">微信好友</button>")
                        .append("<button onclick=\"appInterface.shareToPyq(JSON.stringify(share))\">朋友圈</button>")
                        .append("<script>var info = JSON.parse(appInterface.userInfo()); share.link += info.uid; share.avatar = info.avatar;</script>");
                break;
            case "/small/vippage":
            case "/small/memberpage":
                html.append("<ul>");
                for (Map<String, String> n : backend.data.seed.nobility) {
                    html.append("<li>").append(n.get("id")).append("级贵族：开通").append(n.get("base_recharge")).append("元，续费")
                            .append(n.get("more_recharge")).append("元/月，赠").append(n.get("coin")).append("金币</li>");
                }
                html.append("</ul><button onclick=\"appInterface.showDetail('").append(backend.data.seed.customerService.get("wechat"))
                        .append("')\">联系客服</button>");
                break;
            case "/recharge":
            case "/func/appPayToast":
                html.append("<button onclick=\"appInterface.onClickShowToast()\">活动介绍</button>");
                break;
        }
        return html.append(APP_CALLS).append("</body></html>").toString();
    }

    /** The release's package: an archive that names its version. */
    private static byte[] apk(Map<String, Object> release) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("release.json"));
            zip.write(new Gson().toJson(release).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
