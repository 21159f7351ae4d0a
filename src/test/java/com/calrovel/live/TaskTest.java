package com.calrovel.live;

import static com.calrovel.live.AppRun.animate;
import static com.calrovel.live.AppRun.api;
import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.started;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.room.ViewerLiveActivity;
import com.galmeto.base.bean.live.LiveModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;

/** The daily sign-in, the daily tasks and the WeChat binding they ask for. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String coins() throws Exception {
        return new JSONObject(api(backend, "/q100/mycapital")).getJSONObject("data").getString("coin");
    }

    /** Signs in on the open sign-in dialog; the reward goes on into one of the first six hot rooms, which opens showing it. */
    private void signIn(TabMenuActivity main, String reward) {
        tap(main, "签到");
        Intent intent = started(main, ViewerLiveActivity.class);
        assertTrue(List.of("10004", "10001", "10011", "10002", "10008", "10009").contains(((LiveModel) intent.getExtras().getSerializable("chatRoomMsg")).getHost().getUid()));
        ViewerLiveActivity room = Robolectric.buildActivity(ViewerLiveActivity.class, intent).setup().get();
        waitUntil("the reward in the room", () -> texts(room).contains("获得" + reward + "金币"));
    }

    @Test
    public void signInOnceADayAddsTheStreaksCoins() throws Exception {
        // 土豪金 signed in the three days up to yesterday: today is the fourth day, worth 40 coins
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000006");
        waitUntil("the sign-in dialog", () -> texts(main).containsAll(List.of("您已签到3天", "10", "20", "30", "40", "50", "60", "100")));
        signIn(main, "40");
        animate(main);
        assertFalse(texts(main).contains("您已签到3天"));
        assertEquals("88040", coins());
        JSONObject again = new JSONObject(api(backend, "/q100/attendance"));
        assertEquals("400", again.getString("code"));
        assertEquals("88040", coins());
    }

    @Test
    public void signInWithoutWechatLeadsToBindingIt() throws Exception {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        waitUntil("the sign-in dialog", () -> texts(main).contains("您已签到0天"));
        tap(main, "签到");
        waitUntil("the bind-WeChat prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnRelogin) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRelogin).performClick();
        FragmentTransparentActivtiy bind = next(main, FragmentTransparentActivtiy.class);
        tap(bind, "绑定");
        waitUntil("the binding", () -> texts(bind).contains("绑定成功"));
        // bound now: the dialog signs in on the first day of a streak; 老王钓鱼 first lifts the user from the blacklist of his room, one the reward may open
        assertTrue(AppRun.postAs(backend, "13900000004", "/live/dellblacklist", "buid", "10007", "command", "cancel").contains("\"code\":\"200\""));
        signIn(main, "10");
        assertEquals("310", coins());
    }
}
