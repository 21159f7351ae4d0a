/*
 * Robolectric tests that click links across the app and check the web screen each one opens.
 * page() reads that screen's toolbar title and the URL its WebView last loaded. It then requests
 * the same path and query again from the Backend started in setUp, and checks the HTTP status and
 * the page's <title>. assertBundled does the same for pages loaded from the app's assets.
 * webView() and find() locate the WebView by walking the view tree. Every test depends on setUp
 * starting a fresh backend and tearDown stopping it.
 */
package com.calrovel.live;

import static com.calrovel.live.AppRun.consent;
import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.WebActivity;
import com.galmeto.base.helper.UserInfoManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The web pages the app opens in WebActivity (T, A1–A3): each loads its page from the backend replacement under the caller's title. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Created anew before each test and stopped after it, so tests share no server state.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.start(0);
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when a test fails, so the server is stopped in every case.
        backend.stop();
    }

    @Test
    public void consentDialogAndLoginPanelLinksOpenAgreementPages() throws IOException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitUntil("the consent dialog", () -> consent(start) != null);
        TextView links = consent(start).findViewById(R.id.tvUserInfo);
        // The test relies on the first span opening the user agreement and the second the privacy
        // statement; the titles checked below confirm that order. With fewer than two spans,
        // spans[1] throws.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        spans[0].onClick(links);
        // Each click is checked through next() before the following click, so every link is
        // matched to the activity it started.
        page(next(start, WebActivity.class), "用户协议");
        spans[1].onClick(links);
        page(next(start, WebActivity.class), "隐私声明");
        consent(start).findViewById(R.id.btnConfirm).performClick();
        // Both conditions must hold: the dialog is gone and the login panel is visible, so the
        // login buttons below are clicked only once they are shown.
        waitUntil("the login panel", () -> consent(start) == null && start.findViewById(R.id.llLogin).isShown());
        start.findViewById(R.id.btn_user_agreement).performClick();
        page(next(start, WebActivity.class), "用户协议");
        start.findViewById(R.id.btn_user_private).performClick();
        page(next(start, WebActivity.class), "隐私声明");
    }

    @Test
    public void splashLinkOpensItsPage() throws IOException {
        // The third argument is the title the splash link must open under, as page() checks below.
        backend.boot("/static/boot/1.png", "/web/activity/1", "新人有礼");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View splash = start.findViewById(R.id.welcome);
        waitUntil("the splash picture", () -> {
            // Idling the main looper for 200 ms on each check lets delayed posts run. The wait
            // also ends if the login panel appears, so it stops either way.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return splash.hasOnClickListeners() || start.findViewById(R.id.llLogin).isShown();
        });
        splash.performClick();
        assertTrue(page(next(start, WebActivity.class), "新人有礼").contains("新人礼包"));
        // A direct request, not made through the app, shows the backend answers 404 for a page
        // that is not served.
        assertEquals("a page taken down", 404, ((HttpURLConnection) new URL(backend.baseUrl() + "/web/activity/3").openConnection()).getResponseCode());
    }

    @Test
    public void mainScreenLinksOpenTheirPages() throws Exception {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        // The buttons are clicked only after UserInfoManager holds the user's profile.
        waitUntil("the user's profile", () -> UserInfoManager.INSTANCE.getUserInfo() != null);
        main.findViewById(R.id.btnInvite).performClick();
        WebActivity invite = next(main, WebActivity.class);
        String html = page(invite, "邀请好友");
        // each bridge call of the page is a method of the app's appInterface; the invite the page hands back opens the share sheet
        WebView web = webView(invite);
        Object bridge = shadowOf(web).getJavascriptInterface("appInterface");
        // Collects every "appInterface.name(" call in the HTML; for "appInterface.invite(",
        // group(1) is "invite".
        Matcher calls = Pattern.compile("appInterface\\.(\\w+)\\(").matcher(html);
        while (calls.find()) {
            boolean found = false;
            for (java.lang.reflect.Method m : bridge.getClass().getDeclaredMethods()) {
                // getDeclaredMethods lists only the bridge class's own methods, so a matching
                // method inherited from a superclass would not count as found.
                found |= m.getName().equals(calls.group(1)) && m.isAnnotationPresent(android.webkit.JavascriptInterface.class);
            }
            assertTrue(calls.group(1), found);
        }
        // Runs the WebView client's page-loaded callbacks before the page's hand-back is
        // simulated.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // The lazy match ends at the first "});" and "." does not cross line breaks, so the share
        // object must sit on a single line in the HTML.
        Matcher share = Pattern.compile("var share = (\\{.*?\\});").matcher(html);
        assertTrue(share.find());
        // getMethod finds only public methods, inherited ones included.
        java.lang.reflect.Method handBack = bridge.getClass().getMethod("invite", String.class);
        handBack.setAccessible(true); // as the WebView calls it
        handBack.invoke(bridge, share.group(1));
        // The share sheet counts as opened when the latest dialog Robolectric recorded is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        tap(main, "我的");
        main.findViewById(R.id.tvRecharge).performClick();
        page(next(main, WebActivity.class), "充值");
        main.findViewById(R.id.tvIncome).performClick();
        page(next(main, WebActivity.class), "我的奖励");
        main.findViewById(R.id.tvNoble).performClick();
        assertTrue(page(next(main, WebActivity.class), "贵族").contains("3级贵族：开通500元"));
        tap(main, "收益");
        page(next(main, WebActivity.class), "收益");

        // the settings' agreement pages are the ones bundled with the app
        tap(main, "设置");
        // The settings screen opens as a FragmentMgrActivity, and its agreement links open
        // FragmentTransparentActivtiy screens instead of WebActivity.
        FragmentMgrActivity settings = next(main, FragmentMgrActivity.class);
        settings.findViewById(R.id.tvUserAgreement).performClick();
        assertBundled(next(settings, FragmentTransparentActivtiy.class), "lanprotocol.html", "用户协议");
        settings.findViewById(R.id.tvUserPrivate).performClick();
        assertBundled(next(settings, FragmentTransparentActivtiy.class), "privateuser.html", "隐私");
    }

    /** Checks the screen's title and returns the page its WebView loaded, as the backend replacement serves it. */
    private String page(WebActivity web, String title) throws IOException {
        // assertEquals compares with String.equals, so the toolbar title must be a plain String; a
        // styled CharSequence with the same text would fail.
        assertEquals(title, ((Toolbar) web.findViewById(R.id.toolbar)).getTitle());
        // Only the raw path and query of the loaded URL are kept, so whatever host the app used is
        // replaced: ".../web/activity/1?a=b" is fetched as baseUrl + "/web/activity/1?a=b".
        URI url = URI.create(shadowOf(webView(web)).getLastLoadedUrl());
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + url.getRawPath() + "?" + url.getRawQuery()).openConnection();
        assertEquals(url.toString(), 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The page's title tag must equal the toolbar title exactly.
            assertTrue(html, html.contains("<title>" + title + "</title>"));
            return html;
        }
    }

    private static void assertBundled(Activity host, String asset, String text) throws IOException {
        // Exact string comparison, so the app must load the asset using this four-slash form.
        assertEquals("file:////android_asset/" + asset, shadowOf(webView(host)).getLastLoadedUrl());
        try (InputStream in = host.getAssets().open(asset)) {
            // The asset is decoded as UTF-8 and must contain the given text.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text));
        }
    }

    private static WebView webView(Activity a) {
        // The search starts at the decor view so it covers the whole window.
        WebView w = find(a.getWindow().getDecorView());
        if (w == null) throw new AssertionError("no WebView in " + a);
        return w;
    }

    /**
     * Depth-first and pre-order: returns the first WebView found and null when there is none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
