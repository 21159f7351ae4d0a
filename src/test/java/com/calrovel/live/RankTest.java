/*
 * Exercises the ranking screens against a backend that setUp starts anew for each test and
 * tearDown stops. Each test logs in by phone and opens a ranking, either by hosting its fragment
 * by name in FragmentTransparentActivtiy or through the main screen's rank button. It then checks
 * the names and amounts among the visible texts. Every tab tap is followed by animate, so the page
 * switch runs before the next check. The eight-hour test picks its slot tabs by position through
 * slot and slotTabs, which find them by view type rather than by text.
 */
package com.calrovel.live;

import static com.calrovel.live.AppRun.animate;
import static com.calrovel.live.AppRun.host;
import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.fragment.EightRankDayFragmentDialog;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;

/** The rankings: anchors and spenders from the server's gift records, the guardian, eight-hour and family lists. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {
    /**
     * Assigned in setUp and stopped in tearDown, so each test runs against its own instance.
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

    @Test
    public void guardianRankingListsWhoGaveTheAnchorMostPerPeriod() {
        // the room's diamonds count opens it for the room's anchor (BaseRoomLiveFragment.clickGuard)
        FragmentTransparentActivtiy guard = host(AppRun.mainScreen(backend, "13900000007"), "GuardianRankingFragment", "10002", null);
        // The daily tab must be the one shown without any tap, so this first check needs both the
        // anchor's header and a daily giver with 200.
        waitUntil("today's guardians of 阿凯唱歌", () -> texts(guard).containsAll(List.of("阿凯唱歌", "钻石: 1600", "路过的风", "200")));
        tap(guard, "周榜");
        animate(guard);
        // The weekly list holds a 3000 giver who is absent from the daily one.
        waitUntil("this week's guardians", () -> texts(guard).containsAll(List.of("土豪金", "3000", "路过的风")));
        tap(guard, "总榜");
        animate(guard);
        tap(guard, "日榜");
        animate(guard);
        // Returning to 日榜 by way of 总榜 checks that the daily rows are reloaded rather than left
        // from another period, so 土豪金 must be gone again.
        waitUntil("today's guardians again", () -> texts(guard).containsAll(List.of("路过的风", "200")) && !texts(guard).contains("土豪金"));
    }

    @Test
    public void familyAnchorsAreRankedByWhatTheyReceived() {
        // a family's row in the rankings opens it with the family's id and the period of its page
        FragmentTransparentActivtiy family = host(AppRun.mainScreen(backend, "13900000007"), "FamilyAnchorListFragment", "10004", "week");
        waitUntil("the anchors of 星光家族", () -> texts(family).containsAll(List.of("阿凯唱歌", "财富值:3200", "小鹿酱", "财富值:3000")));
        // Filtering the texts down to the two names keeps their on-screen order, so 3200 listed
        // before 3000 shows the list is sorted by value received, highest first.
        assertEquals(List.of("阿凯唱歌", "小鹿酱"), texts(family).stream().filter(List.of("阿凯唱歌", "小鹿酱")::contains).collect(Collectors.toList()));
        tap(family, "小鹿酱");
        // The row passes the anchor's user id as the userinfo extra of the opened page.
        assertEquals("10001", next(family, FollewOrFansActivity.class).getIntent().getStringExtra("userinfo"));
    }

    @Test
    public void rankingsComeFromGiftRecordsAndOpenTheUsersPage() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        // Enters through the main screen's button rather than hosting the fragment by name.
        main.findViewById(R.id.btn_rank).performClick();
        FragmentTransparentActivtiy rank = next(main, FragmentTransparentActivtiy.class);
        // today's anchors by diamonds received: 小鹿酱 got a 3000-coin car
        waitUntil("today's anchor ranking", () -> texts(rank).contains("钻石:3000") && texts(rank).contains("小鹿酱"));
        tap(rank, "财富榜");
        animate(rank);
        // today's spenders: 土豪金 sent 4040 coins, 路过的风 200
        waitUntil("today's wealth ranking", () -> texts(rank).contains("第一名") && texts(rank).contains("土豪金"));
        tap(rank, "土豪金");
        FollewOrFansActivity home = next(rank, FollewOrFansActivity.class);
        // The top spender's row opens that user's page with id 10006 as the userinfo extra.
        assertEquals("10006", home.getIntent().getStringExtra("userinfo"));
    }

    /** Taps the shown tab of an eight-hour slot (0: 0-8, 1: 8-16, 2: 16-24 o'clock). */
    private static void slot(Activity a, int i) {
        // Collected again on each call, because which tabs are shown changes after every tap.
        List<View> tabs = new ArrayList<>();
        // Every window is searched, because the eight-hour ranking sits in a dialog window over
        // the room rather than in the activity's own view tree.
        for (View root : AppRun.windows(a)) slotTabs(root, tabs);
        // Index i counts the collected tabs in depth-first order, and an index past the last one
        // throws IndexOutOfBoundsException.
        tabs.get(i).performClick();
        animate(a);
    }

    private static void slotTabs(View v, List<View> tabs) {
        // Hidden or off-screen subtrees are skipped, so only tabs actually on screen are counted
        // toward the index.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof ClipPagerTitleView) tabs.add(v);
        // The instanceof check in the loop condition stops the recursion at views that have no
        // children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) slotTabs(((ViewGroup) v).getChildAt(i), tabs);
    }

    @Test
    public void eightHourRankingListsTheSlotsAnchorsTheirCardsAndTheRules() {
        // the anchor's room (as TabMenuActivity opens it) shows the list as its list-info button does (NewChatLink)
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000001");
        // Opens room 10001, the id of the anchor logged in by this phone, so the card seen later
        // is shown in the anchor's own room.
        NewRoomActivity.startLiveRoom(main, "10001");
        NewRoomActivity room = next(main, NewRoomActivity.class);
        EightRankDayFragmentDialog eight = new EightRankDayFragmentDialog();
        // setDate receives the room's anchor id here, and the dialog is shown directly instead of
        // through the room's button.
        eight.setDate("10001");
        eight.show(room.getSupportFragmentManager(), "dialog");
        // Lets the dialog's show transaction run before its tabs are searched.
        animate(room);
        // today 0-8 o'clock: 小鹿酱's car (3000) with her live minutes in the slot (by the clock), then 老王钓鱼's two balloons (1040)
        slot(room, 0);
        // Joining the texts with commas and matching a pattern checks the order: the 3000 entry,
        // then a minute count of any number of digits, then the 1040 entry; (?s) lets .* cross
        // line breaks inside texts.
        waitUntil("today's first slot", () -> String.join(",", texts(room)).matches("(?s).*小鹿酱,3000星光,\\d+分钟,老王钓鱼,1040星光.*"));
        tap(room, "老王钓鱼");
        waitUntil("the user's card", () -> texts(room).contains("ID:10004 · 粉丝:2"));
        // in the anchor's own room the card offers no way to another room
        for (View root : AppRun.windows(room)) if (root.findViewById(R.id.btnGoToLiveRoom) != null) assertFalse(root.findViewById(R.id.btnGoToLiveRoom).isShown());
        // Closes the user card before the day tab is tapped.
        ShadowDialog.getLatestDialog().cancel();
        tap(room, "昨日");
        animate(room);
        // Index 2 is the 16-24 o'clock slot of yesterday's list.
        slot(room, 2);
        waitUntil("yesterday 16-24 o'clock", () -> texts(room).containsAll(List.of("糖糖", "66星光")));
        // The help icon is found in whichever window holds it, and its click starts the rules page
        // checked next.
        for (View root : AppRun.windows(room)) if (root.findViewById(R.id.ivranks8help) != null) root.findViewById(R.id.ivranks8help).performClick();
        FragmentTransparentActivtiy rules = next(room, FragmentTransparentActivtiy.class);
        assertEquals("EightRankExplainFragment", rules.getIntent().getStringExtra("FRAGMENTNAME"));
        rules.findViewById(R.id.btn_back).performClick();
        // The rules page's back button finishes that page itself.
        assertTrue(rules.isFinishing());
    }
}
