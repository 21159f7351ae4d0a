package com.calrovel.live;

import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.WebActivity;
import com.galmeto.base.helper.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/** The H5 share (ShareUtil): a page hands its share to the app's bridge, ShareSDK shares it, and the server records it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pageShareToWechatIsReported() throws Exception {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        waitUntil("the user's profile", () -> UserInfoManager.INSTANCE.getUserInfo() != null);
        main.findViewById(R.id.btnInvite).performClick();
        WebActivity invite = next(main, WebActivity.class);
        WebView web = webView(invite.getWindow().getDecorView());
        String html = AppRun.api(backend, java.net.URI.create(shadowOf(web).getLastLoadedUrl()).getRawPath());
        Matcher share = Pattern.compile("var share = (\\{.*?\\});").matcher(html);
        assertTrue(html, share.find() && html.contains("appInterface.shareJsBtn("));
        Object bridge = shadowOf(web).getJavascriptInterface("appInterface");
        Method shareJsBtn = bridge.getClass().getMethod("shareJsBtn", String.class);
        shareJsBtn.setAccessible(true); // as the WebView calls it
        shareJsBtn.invoke(bridge, share.group(1));
        waitUntil("the report", () -> backend.shares().contains("10007>10007"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
