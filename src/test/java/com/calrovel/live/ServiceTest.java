/*
 * Checks what logging in and the service entries leave behind: the push alias set for the user and
 * the customer-service chats started for the user. The first test starts from the live icon's
 * prompt, then goes through Mine's service entry and the cancel-account page's link. It passes
 * each chat into assertChat, which requires a new chat object and returns it as the baseline for
 * the next entry. The second test registers a receiver through CustomerserviceManager and sends
 * two agent messages. It expects unread counts of 1 and then 2 once the main looper has run.
 */
package com.calrovel.live;

import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.calrovel.live.activity.CancelAccountActivity;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.customerservicemodule.CustomerserviceManager;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

/** W and X: the push alias and the customer-service chats (through the JPush and Sobot stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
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
    public void mainScreenSetsPushAliasAndStartsCustomerServiceChatsForTheUser() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        // The alias is looked for only after the profile has loaded.
        waitUntil("the user's profile", () -> UserInfoManager.INSTANCE.getUserInfo() != null);
        boolean alias = false;
        // Scans the JPushInterface log tag for a line naming user 10007; the |= keeps the flag
        // true once any line matches.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("JPushInterface")) alias |= log.msg.equals("alias 10007");
        assertTrue(alias);

        ((ViewGroup) main.findViewById(R.id.bottomTabLayout)).getChildAt(1).performClick(); // the live icon
        // For this user, who is not an anchor, the live icon shows a prompt to contact service
        // instead of starting a stream.
        waitUntil("the prompt", () -> texts(main).contains("开播请联系客服"));
        // Captured before the tap, so assertChat can tell that a new chat was started.
        Information before = SobotApi.chat();
        tap(main, "确定");
        before = assertChat(before, "官方客服");

        tap(main, "我的");
        tap(main, "客服");
        // Mine's 客服 entry is the second chat start.
        before = assertChat(before, "客服");

        tap(main, "设置");
        FragmentMgrActivity settings = next(main, FragmentMgrActivity.class);
        settings.findViewById(R.id.tvCancelAccount).performClick();
        next(settings, CancelAccountActivity.class).findViewById(R.id.btnLink).performClick();
        // The cancel-account page's link is the third chat start, checked against the second chat.
        assertChat(before, "注销账号");
    }

    @Test
    public void unreadBroadcastReachesItsReceiver() {
        Context app = RuntimeEnvironment.getApplication();
        List<Integer> unread = new ArrayList<>();
        CustomerserviceManager.getInstance().initWithReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unread.add(intent.getIntExtra("noReadCount", 0));
            }
        });
        SobotApi.agentMessage(app, "您好，请问有什么可以帮您？");
        SobotApi.agentMessage(app, "还在吗？");
        // Broadcasts are delivered on the main looper, so it is drained before the collected
        // counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Two messages give 1 and then 2, so the unread count grows by one per agent message.
        assertEquals(java.util.Arrays.asList(1, 2), unread);
    }

    /** A new chat was started for the logged-in user (where: the entry tapped). */
    private static Information assertChat(Information before, String where) {
        Information chat = SobotApi.chat();
        // assertNotSame compares references, so a reused chat object fails even when its fields
        // match; where names the failing entry in the message.
        assertNotSame(where, before, chat);
        assertEquals(where, "10007", chat.getUid());
        assertEquals(where, "路过的风", chat.getUname());
        return chat;
    }
}
