/*
 * Covers the start of the program: the first launch with its login panel and consent dialog,
 * phone-code login, a login kept across a restart, and a refused code. Each test runs against a
 * backend started anew in setUp and stopped in tearDown. The saved-login test logs in once and
 * then calls UserInfoManager.INSTANCE.init to read the stored login back. It then builds a second
 * StartActivity, which must go straight to the main screen with the same user id.
 */
package com.calrovel.live;

import static com.calrovel.live.AppRun.askCode;
import static com.calrovel.live.AppRun.consent;
import static com.calrovel.live.AppRun.loginPanel;
import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.settle;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.calrovel.live.activity.LoginSendCodeActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.galmeto.base.helper.UserInfoManager;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The start of the program: StartActivity, the login panel, the logins and the main screen, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void startReachesLoginPanel() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // On a first start both must hold at once: the login panel is shown and the consent dialog
        // is open.
        waitUntil("the login panel with the consent dialog", () -> start.findViewById(R.id.llLogin).isShown() && consent(start) != null);
        assertTrue(texts(start).contains("确定"));
    }

    @Test
    public void phoneCodeLoginReachesMainScreenWithLiveList() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13800000001");
        waitUntil("the hot live list", () -> texts(main).contains("老王钓鱼") && texts(main).contains("小鹿酱"));
        // The name the server gave this new account.
        assertEquals("用户0001", UserInfoManager.INSTANCE.getUserName());
        // The IM login user is the prefix live_ followed by the app's user id.
        assertEquals("live_" + UserInfoManager.INSTANCE.getUserIdtoString(), TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void savedLoginAutoLogsIn() {
        StartActivity start = loginPanel();
        // Logs in through the QQ button to create the first session.
        start.findViewById(R.id.btnQQ).performClick();
        TabMenuActivity first = next(start, TabMenuActivity.class);
        waitUntil("the user's profile", () -> UserInfoManager.INSTANCE.getUserInfo() != null);
        settle(first);
        // Clears the activities the first main screen started, so none of them is left pending.
        shadowOf(first).clearNextStartedActivities();
        String uid = UserInfoManager.INSTANCE.getUserIdtoString();
        UserInfoManager.INSTANCE.init(); // the saved login, read back as the next process start does
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        TabMenuActivity main = next(again, TabMenuActivity.class);
        // The second start goes to the main screen without ever showing the login panel.
        assertFalse(again.findViewById(R.id.llLogin).isShown());
        assertEquals(uid, UserInfoManager.INSTANCE.getUserIdtoString());
        waitUntil("the hot live list", () -> texts(main).contains("老王钓鱼"));
    }

    @Test
    public void wrongCodeIsRefused() {
        LoginSendCodeActivity login = askCode(loginPanel(), backend, "13800000002");
        String code = backend.smsCode("13800000002");
        ((EditText) login.findViewById(R.id.editCode)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.tvLogin).performClick();
        waitUntil("the refusal", () -> "登录失败验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // After the refusal the login page stays open and no token is stored.
        assertTrue(UserInfoManager.INSTANCE.getToken().isEmpty());
    }
}
