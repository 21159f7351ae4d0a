/*
 * Drives the anchor's room management opened from Mine, its mute list and its admin list, against
 * a backend started anew for each test. It also checks that a viewer account is refused. The mute
 * test searches by an exact id and by part of a nickname, lifts one mute, and then builds a fresh
 * management activity to confirm the lift came from the server. Admin changes go through a
 * ManagerFragment3 host created with ProfileTest.host.
 */
package com.calrovel.live;

import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static com.calrovel.live.ProfileTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.TabMenuActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The anchor's live-room management from Mine (job O1): the room's blacklist, mute list and admins, search and lifting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class RoomListsTest {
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
    public void anchorSearchesAndLiftsTheRoomsListsAndSetsAdmins() {
        // Logs in by phone as the anchor whose id is 10001 and opens the Mine tab.
        TabMenuActivity main = ProfileTest.mine(backend, "13900000001", "小鹿酱");
        tap(main, "直播间管理");
        FragmentMgrActivity manage = next(main, FragmentMgrActivity.class);
        tap(manage, "禁言");
        // Advances the main looper by one second so that the tab switch's scroll can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = manage.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888))); // the frame that ends the pager's scroll
        waitUntil("the muted list", () -> texts(manage).contains("路过的风"));
        // 10006 is not on the mute list (路过的风 is 10007), so an id search for it leaves no row
        // showing that name.
        AppRun.field(manage, "请输入要解除禁言的用户ID").setText("10006");
        tap(manage, "搜索");
        waitUntil("no muted 10006", () -> !texts(manage).contains("路过的风"));
        // Part of the nickname finds the row again, so the search matches names as well as ids.
        AppRun.field(manage, "请输入要解除禁言的用户ID").setText("路过");
        tap(manage, "搜索");
        waitUntil("the muted user found", () -> texts(manage).contains("路过的风"));
        tap(manage, "解除");
        waitUntil("the mute lifted", () -> !texts(manage).contains("路过的风"));
        // The new activity, built for ManagerFragment1 with room 10001, loads the list again, so
        // an absent row shows the lift reached the server and not only the shown list.
        FragmentMgrActivity again = Robolectric.buildActivity(FragmentMgrActivity.class,
                new Intent().putExtra("FRAGMENTNAME", "ManagerFragment1").putExtra("fragmentData", "10001")).setup().get();
        AppRun.settle(again);
        assertFalse(texts(again).contains("路过的风"));

        FragmentMgrActivity admins = host(FragmentMgrActivity.class, "ManagerFragment3");
        waitUntil("the admins", () -> texts(admins).contains("土豪金"));
        ((EditText) admins.findViewById(R.id.edit)).setText("10007");
        tap(admins, "添加");
        waitUntil("the new admin", () -> texts(admins).contains("路过的风") && texts(admins).contains("土豪金"));
        tap(admins, "解除");
        // One 解除 tap must remove only the newly added admin; the older one remains.
        waitUntil("the last admin removed", () -> !texts(admins).contains("路过的风") && texts(admins).contains("土豪金"));
    }

    @Test
    public void aViewerIsNoAnchor() {
        TabMenuActivity main = ProfileTest.mine(backend, "13900000007", "路过的风");
        tap(main, "直播间管理");
        // The refusal appears only as a toast with this text.
        assertEquals("你还不是主播~", ShadowToast.getTextOfLatestToast());
    }
}
