// Backend replacement: nobility, the daily sign-in and tasks, WeChat binding and the wallet (capital, withdrawals, shells to coins).
package backend;

import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.ok;
import static backend.Backend.okList;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MoneyApi implements Backend.Area {
    private static final int PAGE = 20;
    private final Backend b;

    MoneyApi(Backend b) {
        this.b = b;
    }

    @Override
    public Object route(String path, String method, Map<String, String> f, Data.User me) {
        Data data = b.data;
        switch (path) {
            case "/q100/noble": {
                // the level, the levels on offer and this month's recharge; a level from 2 up is kept month by month
                LocalDate month = LocalDate.now().withDayOfMonth(1);
                String end = month.plusMonths(1).minusDays(1).toString();
                return ok(m("viplevel", m("vip_level", me.vip_level, "expire_time", num(me.vip_level, 0) > 0 ? end : "", "url", "/small/memberpage"),
                        "items", data.seed.nobility, "nowmoeny", String.valueOf(me.recharged), "recharge_amount", String.valueOf(me.recharged),
                        "canRelegationBean", num(me.vip_level, 0) > 1 ? m("start_time", month.toString(), "expire_time", end) : null));
            }
            case "/q100/attendance":
                if (!"POST".equals(method)) {
                    // the sign-in state: the last day signed, the streak and the coins of the seven days
                    synchronized (data) {
                        return ok(m("date", me.signedOn == null ? "" : me.signedOn, "num", data.streak(me), "coin_list", data.seed.attendance));
                    }
                }
                return m("code", "200", "message", "签到成功，获得" + data.signIn(me) + "金币");
            case "/q100/dailytasks": {
                synchronized (data) {
                    return ok(m("watch", tasks(me, "watch"), "share", tasks(me, "share")));
                }
            }
            case "/q100/taskreward":
                return m("code", "200", "message", "领取成功，获得" + data.claim(me, f.get("cate"), num(f.get("pos"), 0)) + "金币");
            case "/live/bindwechat":
                data.bindWechat(me, f.get("openid"));
                return m("code", "200", "message", "绑定成功");
            case "/q100/mycapital":
                synchronized (data) {
                    return ok(capital(me));
                }
            case "/q100/withdraw": {
                Data.Withdrawal w = data.withdraw(me, num(f.get("money"), 0), f.get("account"), f.get("realname"), f.get("cellphone"));
                return ok(m("remainCash", String.valueOf(me.shell / Data.SHELLS_PER_YUAN), "amount", String.valueOf(w.money)));
            }
            case "/q100/withdrawrecord": {
                List<Object> l = new ArrayList<>();
                synchronized (data) {
                    for (Data.Withdrawal w : data.withdrawals) if (w.uid == me.uid) l.add(m("amount", w.money + "元", "time", w.time, "status", w.status));
                }
                int page = Math.max(num(f.get("page"), 1), 1), from = Math.min((page - 1) * PAGE, l.size());
                return okList(l.subList(from, Math.min(from + PAGE, l.size())), from + PAGE < l.size() ? page + 1 : -1);
            }
            case "/q100/shell2coinlist":
                return okList(data.seed.shell2coin, -1);
            case "/q100/shell2coin":
                synchronized (data) {
                    data.exchange(me, f.getOrDefault("shell", ""));
                    return ok(m("cash", String.valueOf(me.shell / Data.SHELLS_PER_YUAN), "shell", String.valueOf(me.shell), "coin", String.valueOf(me.coin)));
                }
        }
        return null;
    }

    /** The day's tasks of a kind: 0 open, 1 done, 2 rewarded. */
    private List<Object> tasks(Data.User me, String cate) {
        List<Object> l = new ArrayList<>();
        for (Data.Task t : b.data.seed.tasks.get(cate)) {
            int status = b.data.claimed(me, cate, t.inx) ? 2 : b.data.done(me, cate, t) ? 1 : 0;
            l.add(m("inx", t.inx, "coins", t.coins, "desctxt", t.desctxt, "status", status, "have_watch_time", b.data.watched(me)));
        }
        return l;
    }

    /** Coins, shells and their cash; the cash of the diamonds (shells) earned today and of all withdrawals; the red dot while today's sign-in is open. */
    private Map<String, Object> capital(Data.User me) {
        long today = 0, out = 0;
        for (Data.Sent s : b.data.seed.giftLog) {
            Data.Gift g = b.data.gift(s.gift);
            if (s.to == me.uid && s.daysAgo == 0) today += Long.parseLong(g.price) * s.num * Long.parseLong(g.charge_assign) / 100;
        }
        for (Data.Withdrawal w : b.data.withdrawals) if (w.uid == me.uid) out += w.money;
        return m("coin", String.valueOf(me.coin), "shell", String.valueOf(me.shell), "cash", String.valueOf(me.shell / Data.SHELLS_PER_YUAN),
                "todayCash", String.valueOf(today / Data.SHELLS_PER_YUAN), "cashout", String.valueOf(out), "vip_level", num(me.vip_level, 0),
                "redpointStatus", LocalDate.now().toString().equals(me.signedOn) ? 0 : 1, "pub_agent", false);
    }
}
