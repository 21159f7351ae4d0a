/*
 * Drives the app's money screens under Robolectric against a local Backend that is started fresh
 * for each test and stopped after it. Tests log in through AppRun, tap through the Mine tab or a
 * hosted fragment, then check the screen's text, the intents it started, toasts and the clipboard,
 * and finally the server's capital. Web pages are never rendered: webView finds the shadow of the
 * WebView shown, page calls its appInterface bridge by reflection, and the bridge's answers are
 * read back from the last URL it loaded. For the bridge to hand over user data, a test first marks
 * the current page, either through the WebViewClient's onPageStarted or by pushing an entry onto
 * the WebView's history.
 */
package com.calrovel.live;

import static com.calrovel.live.AppRun.animate;
import static com.calrovel.live.AppRun.api;
import static com.calrovel.live.AppRun.host;
import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.room.ViewerLiveActivity;
import com.galmeto.base.helper.UserInfoManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import backend.Backend;

/** Nobility and recharge, and the wallet: profit, withdrawals and exchanging shells for coins. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * The local server each test talks to, replaced in setUp and stopped in tearDown, so no test
     * sees changes another one made to its data.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JSONObject capital() throws Exception {
        // The data object of the server's capital reply; the withdrawal and exchange tests read
        // shell, cashout and coin from it after acting on the screens.
        return new JSONObject(api(backend, "/q100/mycapital")).getJSONObject("data");
    }

    /** The web page shown in the activity's windows. */
    static ShadowWebView webView(Activity a) {
        // Windows are searched in the order AppRun.windows gives them, and the first that holds a
        // WebView anywhere in its tree is used.
        for (View root : AppRun.windows(a)) {
            WebView web = find(root, WebView.class);
            if (web != null) return shadowOf(web);
        }
        throw new AssertionError("no web page shown");
    }

    /** The page's part: a call of the JS bridge (appInterface) that the web page shown offers. */
    static Object page(Activity web, String method, Object... args) throws Exception {
        // The object registered under the name appInterface; getMethods lists only its public
        // methods, inherited ones included.
        Object bridge = webView(web).getJavascriptInterface("appInterface");
        for (Method m : bridge.getClass().getMethods()) {
            // The first method with this name and this number of arguments is used; overloads of
            // equal arity are not told apart, and if the argument types do not fit, invoke throws.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Lets the call go through even when the bridge's class itself is not public,
                // where reflective calls to its public methods would otherwise be refused.
                m.setAccessible(true);
                Object result = m.invoke(bridge, args);
                // An already-true condition makes waitUntil a single settle step after the call,
                // so the assertions that follow see what the call led to.
                waitUntil("the page's call", () -> true);
                return result;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    static <T extends View> T find(View v, Class<T> cls) {
        // Searches depth-first, parent before children, and returns the first match in that order,
        // or null if the subtree has none.
        if (cls.isInstance(v)) return cls.cast(v);
        // The instanceof check sits in the loop condition, so a plain View runs no iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** The page that a tap on the Mine tab's text opens: its web screen, loaded. */
    private WebActivity open(TabMenuActivity main, String text, String title, String url) {
        tap(main, text);
        // The tap only starts an intent; the WebActivity is built from the intent AppRun.started
        // reports and taken through setup so that its page loads.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, AppRun.started(main, WebActivity.class)).setup().get();
        assertEquals(title, web.getSupportActionBar().getTitle());
        // Only the prefix is checked because the time parameter changes with every load.
        assertTrue(webView(web).getLastLoadedUrl().startsWith(url + "?appnum=8&time="));
        return web;
    }

    @Test
    public void mineLinksOpenTheNobilityRechargeRewardAndIncomePages() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        // The Mine tab is selected first so that its entries can be tapped by their text.
        tap(main, "我的");
        String web = backend.baseUrl() + "/web";
        open(main, "贵族", "贵族", web + "/small/vippage");
        open(main, "充值", "充值", web + "/recharge");
        open(main, "我的奖励", "我的奖励", web + "/reward");
        open(main, "收益", "收益", web + "/income");
    }

    @Test
    public void rechargePageBridgeHandsTheUserAndOpensWechat() throws Exception {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        tap(main, "我的");
        WebActivity web = open(main, "充值", "充值", backend.baseUrl() + "/web/recharge");
        ShadowWebView page = webView(web);
        // Both keep their JSON quotes, because the bridge writes them quoted into the javascript:
        // URLs checked below.
        String uid = "\"10007\"", token = "\"" + UserInfoManager.INSTANCE.getToken() + "\"";
        WebView view = find(web.getWindow().getDecorView(), WebView.class);
        // Reporting that the loaded page has started makes it the current page, and the rest of
        // this test shows the bridge checks that page's host before handing out the user or the
        // token.
        page.getWebViewClient().onPageStarted(view, page.getLastLoadedUrl(), null); // the page the screen loaded starts
        page(web, "buy", 10007L);
        assertEquals("javascript:buy(10007)", page.getLastLoadedUrl());
        page(web, "jsUserInfo");
        // The uinfo arguments in order: uid, avatar, nickname, the anchor (outside a room the
        // string null), the token, and the app number 8.
        assertEquals("javascript:uinfo(" + uid + ",\"" + UserInfoManager.INSTANCE.getUserInfo().getAvatar() + "\",\"路过的风\",\"null\"," + token + ",\"8\")", page.getLastLoadedUrl());
        page(web, "rechargeGold");
        assertEquals("javascript:rechargegold(" + uid + ",\"null\"," + token + ",\"路过的风\")", page.getLastLoadedUrl());
        page(web, "buyVip");
        assertEquals("javascript:appbuyvip(" + uid + ",\"null\",\"null\")", page.getLastLoadedUrl());
        JSONObject user = new JSONObject((String) page(web, "userInfo"));
        assertEquals("10007", user.getString("uid"));
        assertEquals(UserInfoManager.INSTANCE.getToken(), user.getString("token"));
        // a page off the app's web host gets neither the token nor the user
        page.getWebViewClient().onPageStarted(view, "http://example.com/", null);
        // The page off the app's host gets an empty JSON object from userInfo.
        assertEquals("{}", page(web, "userInfo"));
        page(web, "jsUserInfo");
        page(web, "rechargeGold");
        // Neither jsUserInfo nor rechargeGold loaded anything for the off-host page, so the last
        // URL is still the appbuyvip call made before.
        assertEquals("javascript:appbuyvip(" + uid + ",\"null\",\"null\")", page.getLastLoadedUrl());
        // the WeChat recharge: the activity's explanation, whose button copies the official account and opens WeChat
        page(web, "onClickShowToast");
        assertEquals("活动介绍", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the button's handler", () -> true);
        // The dialog's button leaves the official account's name on the clipboard, then starts an
        // activity in the package com.tencent.mm.
        assertEquals("星TV", ((ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("com.tencent.mm", shadowOf(web).getNextStartedActivity().getComponent().getPackageName());
        // showDetail copies the text it is given, not a fixed one, and then opens the same
        // package.
        page(web, "showDetail", "example_service");
        assertEquals("example_service", ((ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("com.tencent.mm", shadowOf(web).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void pageSharesAreReportedAndHandedBackToThePage() throws Exception {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        tap(main, "我的");
        WebActivity web = open(main, "充值", "充值", backend.baseUrl() + "/web/recharge");
        ShadowWebView page = webView(web);
        // The share payload: title, content and link, plus person 3 and finish false; a person
        // count under 50 is what makes invite offer the share panel below.
        String invite = "{\"title\":\"星直播\",\"content\":\"一起来看\",\"link\":\"http://example.com/i\",\"person\":3,\"finish\":false}";
        // to WeChat and to the moments: each share reported to the server (路过的风 shared once today: now the 3-share task is done)
        page(web, "shareJsBtn", invite);
        // The result goes back into the page as a shareresult call carrying success and the uid.
        waitUntil("the share's result", () -> "javascript:shareresult({\"result\":\"success\",\"uid\":\"10007\"})".equals(page.getLastLoadedUrl()));
        page(web, "shareToPyq", invite);
        // The user had shared once today, so the two shares made here bring the count to 3, and
        // only then does the three-share task show status 1.
        waitUntil("two shares on the server", () -> api(backend, "/q100/dailytasks").contains("分享直播间3次\",\"status\":1"));
        // an invitation under 50 people offers the share panel
        page(web, "invite", invite);
        // The share panel is the latest dialog; its WeChat button shares, and the outcome shows as
        // a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.shareWeiChat).performClick();
        waitUntil("the panel's share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        page(web, "onOpenWechat");
        assertEquals("星TV", ((ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("com.tencent.mm", shadowOf(web).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void firstRechargeOfferOpensThePayPageOfTheRoom() throws Exception {
        // a viewer who never paid (held off the hot list's first two rooms) gets the first-recharge offer in a room; buying opens the pay page
        ViewerLiveActivity room = ViewerRoomTest.enterRoom(backend, "13800000041", "阿哲游戏");
        waitUntil("the first-recharge offer", () -> room.findViewById(R.id.ivFirstCharge).isShown());
        room.findViewById(R.id.ivFirstCharge).performClick();
        waitUntil("the offer's dialog", () -> texts(room).contains("首充"));
        // The offer's dialog lives in a window of its own, so every window is searched for the buy
        // button.
        for (View root : AppRun.windows(room)) if (root.findViewById(R.id.btnBuy) != null) root.findViewById(R.id.btnBuy).performClick();
        waitUntil("the pay page", () -> !texts(room).contains("首充"));
        ShadowWebView page = webView(room);
        String url = page.getLastLoadedUrl(), me = "\"" + UserInfoManager.INSTANCE.getUserIdtoString() + "\"";
        // Only the fixed path and app=8 are checked, whatever host precedes them.
        assertTrue(url, url.endsWith("/web/func/appPayToast?app=8"));
        // the pay page gets the user and the room's anchor, the token only while it is the pay page itself
        page(room, "jsUserInfo");
        // The fourth argument is the room's anchor, 10011 here, and the fifth is any run of word
        // characters standing for the token.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().matches("javascript:uinfo\\(" + me + ",\".*\",\"用户0041\",\"10011\",\"\\w+\",\"8\"\\)"));
        // With the pay page's own URL as the current history entry, rechargeGold hands over the
        // token.
        page.pushEntryToHistory(url);
        page(room, "rechargeGold");
        assertEquals("javascript:rechargegold(" + me + ",\"10011\",\"" + UserInfoManager.INSTANCE.getToken() + "\",\"用户0041\")", page.getLastLoadedUrl());
        page.pushEntryToHistory(url.replace("127.0.0.1", "localhost"));
        page(room, "buy", Long.parseLong(UserInfoManager.INSTANCE.getUserIdtoString()));
        page(room, "rechargeGold");
        assertEquals("javascript:buy(" + UserInfoManager.INSTANCE.getUserIdtoString() + ")", page.getLastLoadedUrl());
        page(room, "buyVipSucc", "vip", "300", "order-1");
        // buyVipSucc finishes the room with result code 2 and returns its second argument as the
        // integral extra.
        assertEquals(2, shadowOf(room).getResultCode());
        assertEquals("300", shadowOf(room).getResultIntent().getStringExtra("integral"));
    }

    @Test
    public void nobilityCentreShowsTheLevelsAndBuysOnItsPage() throws Exception {
        FragmentTransparentActivtiy nobility = host(AppRun.mainScreen(backend, "13900000007"), "NobilityControlFragment", null, null);
        // 路过的风 has no level yet and recharged 18 of the first level's 30 yuan this month
        waitUntil("the server's levels", () -> texts(nobility).contains("开通") && texts(nobility).stream().anyMatch(t -> t.contains("当前进度:18/30元")));
        // The whole text must match, the space and the line break between the requirement and the
        // progress of 18 out of 30 yuan included.
        assertTrue(texts(nobility).toString(), texts(nobility).contains("单月累计充值满30元 \n当前进度:18/30元"));
        // The tab's text is matched as it stands, its surrounding spaces included.
        tap(nobility, "  钻石  ");
        animate(nobility);
        waitUntil("the third level", () -> texts(nobility).stream().anyMatch(t -> t.startsWith("开通金额: 500元/30天")));
        // the diamond level has a personal butler: copy the WeChat id and open WeChat
        nobility.findViewById(R.id.iv_nob_customer).performClick();
        waitUntil("the butler dialog", () -> texts(nobility).contains("复制"));
        tap(nobility, "复制");
        assertEquals("example_service", ((ClipboardManager) nobility.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("com.tencent.mm", shadowOf(nobility).getNextStartedActivity().getComponent().getPackageName());
        tap(nobility, "贵族规则");
        // The rules open in another hosted screen, named by its FRAGMENTNAME extra.
        assertEquals("NobGainRuleFragment", shadowOf(nobility).getNextStartedActivity().getStringExtra("FRAGMENTNAME"));
        tap(nobility, "开通");
        // Opening a level starts the web screen for a result, so the intent comes from the
        // for-result queue rather than the plain one.
        ShadowActivity.IntentForResult buy = shadowOf(nobility).getNextStartedActivityForResult();
        WebTransportModel page = (WebTransportModel) buy.intent.getSerializableExtra("msgBanner");
        assertEquals(backend.baseUrl() + "/web/small/memberpage", page.url);
        // The diamond tab picked above is sent as level 3, with the member page as the address.
        assertEquals("3", page.vipLevel);
        // paid on the page (payment itself stays with WeChat or Alipay): it tells the app, which returns result 2
        WebActivity web = Robolectric.buildActivity(WebActivity.class, buy.intent).setup().get();
        page(web, "buyVipSucc", "10007", "5000", "3");
        assertEquals(2, shadowOf(web).getResultCode());
        assertEquals("5000", shadowOf(web).getResultIntent().getStringExtra("integral"));
    }

    @Test
    public void potentialStocksLeadsToTheUsersRechargePage() {
        FragmentTransparentActivtiy stocks = host(AppRun.mainScreen(backend, "13900000007"), "PotentialStocks", null, null);
        stocks.findViewById(R.id.tvToRecharge).performClick();
        WebTransportModel page = (WebTransportModel) AppRun.started(stocks, WebActivity.class).getSerializableExtra("msgBanner");
        // The user's id, 10007 here, is appended to the recharge page's address as the uid
        // parameter.
        assertEquals(backend.baseUrl() + "/web/recharge?uid=10007", page.url);
    }

    @Test
    public void rechargeTipsCopyTheTextAndOpenWechat() {
        FragmentTransparentActivtiy tips = host(AppRun.mainScreen(backend, "13900000007"), "TipsRecharge", null, null);
        tap(tips, "复制");
        // The copied text is the app's recharge_str resource, and a toast confirms the copy.
        assertEquals(tips.getString(R.string.recharge_str), ((ClipboardManager) tips.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("复制成功，可以发给朋友们了。", ShadowToast.getTextOfLatestToast());
        tap(tips, "打开微信");
        assertEquals("com.tencent.mm", shadowOf(tips).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void withdrawalFollowsTheAmountRulesAndHoldsTheBalance() throws Exception {
        // 小鹿酱 has 3260 shells (326 yuan); today's 3000-coin car earned her 1500 of them
        FragmentTransparentActivtiy profit = host(AppRun.mainScreen(backend, "13900000001"), "MyProfitFragment", null, null);
        // 3260 shells show as 326 yuan, ten shells to the yuan; the 1500 shells earned today show
        // as 150 yuan.
        waitUntil("the profit page", () -> texts(profit).containsAll(List.of("3260", "150 元", "0 元")));
        tap(profit, "提现");
        FragmentTransparentActivtiy withdraw = next(profit, FragmentTransparentActivtiy.class);
        assertEquals(true, texts(withdraw).contains("可提现总额：326 元"));
        ((EditText) withdraw.findViewById(R.id.editPay)).setText("xiaolu@example.com");
        ((EditText) withdraw.findViewById(R.id.editPay2)).setText("xiaolu@example.com");
        ((EditText) withdraw.findViewById(R.id.editTrueName)).setText("陆小鹿");
        ((EditText) withdraw.findViewById(R.id.editCallPhone)).setText("13900000001");
        ((EditText) withdraw.findViewById(R.id.editInputCash)).setText("50");
        tap(withdraw, "提现");
        // 50 fails the minimum-amount check and nothing is sent.
        assertEquals("提现额度大于100元方可提现!", ShadowToast.getTextOfLatestToast());
        ((EditText) withdraw.findViewById(R.id.editInputCash)).setText("150");
        tap(withdraw, "提现");
        // 150 passes the minimum but is not a multiple of 100.
        assertEquals("额度为100的倍数才可以提现!", ShadowToast.getTextOfLatestToast());
        ((EditText) withdraw.findViewById(R.id.editInputCash)).setText("100");
        // 100 meets both rules: 326 - 100 leaves 226 yuan on screen, while the server's shells
        // drop by 1000, from 3260 to 2260, and cashout records 100.
        tap(withdraw, "提现");
        waitUntil("the new balance", () -> texts(withdraw).contains("：226 元"));
        assertEquals("2260", capital().getString("shell"));
        assertEquals("100", capital().getString("cashout"));
        withdraw.findViewById(R.id.btnWithdrawalsRecord).performClick();
        // The record list opens in another hosted screen built from the started intent; its
        // controller is kept so the screen can be torn down below.
        ActivityController<FragmentTransparentActivtiy> screen = Robolectric.buildActivity(FragmentTransparentActivtiy.class,
                AppRun.started(withdraw, FragmentTransparentActivtiy.class)).setup();
        FragmentTransparentActivtiy records = screen.get();
        // The new withdrawal is listed with its amount and its pending state.
        waitUntil("the withdrawal record", () -> texts(records).containsAll(List.of("100元", "审核中")));
        // pulled down to refresh, and left before the reload a second later
        View list = records.findViewById(R.id.recyclerview);
        // A drag from y 10 to 610 in ten 60-pixel steps, 100 ms apart, released at 1100 ms, pulls
        // the list down to start a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() / 2f, 10, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, 10 + i * 60, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, list.getWidth() / 2f, 610, 0));
        records.findViewById(R.id.btn_back).performClick();
        assertTrue(records.isFinishing());
        // Under Robolectric, finishing only flags the activity; the controller drives it through
        // pause, stop and destroy.
        screen.pause().stop().destroy();
        // Idling the main looper for two seconds lets work the refresh scheduled about a second
        // later run after the screen is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void exchangeTakesShellsForCoins() throws Exception {
        FragmentTransparentActivtiy profit = host(AppRun.mainScreen(backend, "13900000002"), "MyProfitFragment", null, null);
        waitUntil("the profit page", () -> texts(profit).contains("3200"));
        tap(profit, "兑换");
        FragmentTransparentActivtiy exchange = next(profit, FragmentTransparentActivtiy.class);
        // The balance line and every offered amount come from the server.
        waitUntil("the server's offers", () -> texts(exchange).containsAll(List.of("3200 星光", "100", "520", "1100", "500", "1000")));
        tap(exchange, "500");
        // Exchanging 500 takes 500 shells, leaving 3200 - 500 = 2700.
        waitUntil("the exchange", () -> texts(exchange).contains("2700 星光"));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The server's capital must agree: the new coin total and the same 2700 shells as the
        // screen.
        assertEquals("720", capital().getString("coin"));
        assertEquals("2700", capital().getString("shell"));
    }
}
