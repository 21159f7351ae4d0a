/*
 * Covers the pages reached from Settings, each test logging in through ProfileTest.mine against a
 * backend started anew per test. The password and feedback tests first make a wrong or incomplete
 * attempt and check that the server's records did not change. Only then do they make the valid one
 * and read the stored result back from the backend. The system-message, blacklist and logout tests
 * open a page again after a change to see what was kept: the first page after a load-more, the
 * removed blacklist entry, the cleared login. The settings helper needs a main screen already on
 * Mine, where the 设置 entry is tapped.
 */
package com.calrovel.live;

import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.calrovel.live.activity.CancelAccountActivity;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.LoginSendCodeActivity;
import com.calrovel.live.activity.ModifyPasswordActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.fragment.SystemNavMsgFragment;
import com.calrovel.live.model.WebTransportModel;
import com.galmeto.base.helper.UserInfoManager;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Settings and what it opens (jobs R1–R6): password, cancelling the account, feedback, system messages, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SettingsTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Taps 设置 on the given main screen and returns the settings activity it started.
     */
    private FragmentMgrActivity settings(TabMenuActivity main) {
        tap(main, "设置");
        return next(main, FragmentMgrActivity.class);
    }

    @Test
    public void changePasswordWithTheServersCode() throws Exception {
        FragmentMgrActivity settings = settings(ProfileTest.mine(backend, "13900000001", "小鹿酱"));
        tap(settings, "修改密码");
        ModifyPasswordActivity modify = next(settings, ModifyPasswordActivity.class);
        // The page shows the logged-in user's id, 10001 for this phone.
        assertTrue(texts(modify).contains("当前ID 10001"));
        ((EditText) modify.findViewById(R.id.etInputPhone)).setText("13900000001");
        tap(modify, "获取验证码");
        // A disabled send button is the sign that the code request went through.
        waitUntil("the code sent", () -> !modify.findViewById(R.id.tvSendCode).isEnabled());
        String code = backend.smsCode("13900000001");
        ((EditText) modify.findViewById(R.id.etInputCode)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) modify.findViewById(R.id.etInputPassword)).setText("abc123");
        tap(modify, "确定");
        waitUntil("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the stored password is still the empty string.
        assertEquals("", backend.user(10001, "password"));
        ((EditText) modify.findViewById(R.id.etInputCode)).setText(code);
        tap(modify, "确定");
        // A success finishes the page, and the new password is read back from the backend.
        waitUntil("the password changed", modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", backend.user(10001, "password"));
    }

    @Test
    public void cancelAccountReachesCustomerService() {
        FragmentMgrActivity settings = settings(ProfileTest.mine(backend, "13900000002", "阿凯唱歌"));
        tap(settings, "注销账号");
        CancelAccountActivity cancel = next(settings, CancelAccountActivity.class);
        tap(cancel, "官方客服");
        assertTrue(ShadowLog.getLogsForTag("SobotApi").stream().anyMatch(l -> l.msg.contains("uid 10002")));
    }

    @Test
    public void feedbackIsRecordedUnlessEmpty() {
        FragmentMgrActivity settings = settings(ProfileTest.mine(backend, "13900000002", "阿凯唱歌"));
        tap(settings, "意见反馈");
        FragmentMgrActivity feedback = next(settings, FragmentMgrActivity.class);
        ((EditText) feedback.findViewById(R.id.editText)).setText("qq 12345");
        // The send button is a menu item, so it is clicked through the activity's shadow.
        shadowOf(feedback).clickMenuItem(R.id.btnSend);
        // Empty content is refused with a toast; the single record checked below shows that this
        // attempt sent nothing.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.editSign)).setText("直播间偶尔卡顿");
        shadowOf(feedback).clickMenuItem(R.id.btnSend);
        waitUntil("the feedback sent", feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.feedback().size());
        // The record holds the user id, the contact and the content, in that order.
        assertArrayEquals(new String[]{"10002", "qq 12345", "直播间偶尔卡顿"}, backend.feedback().get(0));
    }

    @Test
    public void systemMessagesFromTheServerOpenTheirPages() {
        FragmentMgrActivity settings = settings(ProfileTest.mine(backend, "13900000002", "阿凯唱歌"));
        tap(settings, "系统消息");
        FragmentMgrActivity messages = next(settings, FragmentMgrActivity.class);
        waitUntil("the messages", () -> texts(messages).contains("系统维护通知") && texts(messages).contains("文明直播公约"));
        tap(messages, "新人主播扶持计划");
        // The tapped message starts WebActivity, whose msgBanner extra carries the page's url and
        // title.
        Intent web = shadowOf(messages).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebTransportModel page = (WebTransportModel) web.getSerializableExtra("msgBanner");
        // The url is built from the backend's base url and the path /web/notice/2.
        assertEquals(backend.baseUrl() + "/web/notice/2", page.url);
        assertEquals("新人主播扶持计划", page.title);
        // after a load-more past the last page, the list opened again starts from the first page
        for (Fragment f : messages.getSupportFragmentManager().getFragments()) {
            // onLoadMore is called directly on each SystemNavMsgFragment found, to page past the
            // last page.
            if (f instanceof SystemNavMsgFragment) ((SystemNavMsgFragment) f).onLoadMore();
        }
        // Gives the load-more request one second of main-looper time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(settings, "系统消息");
        FragmentMgrActivity again = next(settings, FragmentMgrActivity.class);
        // Reopened from the still-open settings screen, the list must start with the first page's
        // message again.
        waitUntil("the first page again", () -> texts(again).contains("系统维护通知"));
    }

    @Test
    public void myBlacklistEntryRemovedOnTheServer() {
        FragmentMgrActivity settings = settings(ProfileTest.mine(backend, "13900000004", "老王钓鱼"));
        tap(settings, "黑名单");
        FragmentMgrActivity blacklist = next(settings, FragmentMgrActivity.class);
        // This account's blacklist holds 路过的风.
        waitUntil("the blacklist", () -> texts(blacklist).contains("路过的风"));
        tap(blacklist, "解除");
        // The success toast marks the end of the server call before the list is checked.
        waitUntil("the entry removed", () -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(blacklist).contains("路过的风"));
        tap(settings, "黑名单");
        FragmentMgrActivity again = next(settings, FragmentMgrActivity.class);
        AppRun.settle(again);
        // A freshly opened and settled list proves the entry was removed on the server.
        assertFalse(texts(again).contains("路过的风"));
    }

    @Test
    public void logoutGoesBackToTheLoginPanelAndAnotherUserLogsIn() {
        TabMenuActivity main = ProfileTest.mine(backend, "13900000002", "阿凯唱歌");
        UserInfoManager.INSTANCE.init(); // the saved login, read back as a later process start does
        FragmentMgrActivity settings = settings(main);
        tap(settings, "退出登录");
        StartActivity start = next(settings, StartActivity.class);
        waitUntil("the login panel", () -> start.findViewById(R.id.llLogin).isShown());
        // Reading the saved login back after logout must find none, so logout cleared what was
        // stored as well as what was in memory.
        UserInfoManager.INSTANCE.init();
        assertFalse(UserInfoManager.INSTANCE.hasLogin());

        // Another user logs in by code from the same start screen, and the stored id must switch
        // to 10001.
        LoginSendCodeActivity login = AppRun.askCode(start, backend, "13900000001");
        ((EditText) login.findViewById(R.id.editCode)).setText(backend.smsCode("13900000001"));
        login.findViewById(R.id.tvLogin).performClick();
        next(login, TabMenuActivity.class);
        assertEquals(10001, UserInfoManager.INSTANCE.getUserId());
    }
}
