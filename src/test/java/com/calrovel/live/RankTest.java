package com.calrovel.live;

import static com.calrovel.live.AppRun.animate;
import static com.calrovel.live.AppRun.host;
import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;

import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.TabMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;

/** The rankings: anchors and spenders from the server's gift records, the guardian, eight-hour and family lists. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {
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
        waitUntil("today's guardians of 阿凯唱歌", () -> texts(guard).containsAll(List.of("阿凯唱歌", "钻石: 1600", "路过的风", "200")));
        tap(guard, "周榜");
        animate(guard);
        waitUntil("this week's guardians", () -> texts(guard).containsAll(List.of("土豪金", "3000", "路过的风")));
    }

    @Test
    public void familyAnchorsAreRankedByWhatTheyReceived() {
        // a family's row in the rankings opens it with the family's id and the period of its page
        FragmentTransparentActivtiy family = host(AppRun.mainScreen(backend, "13900000007"), "FamilyAnchorListFragment", "10004", "week");
        waitUntil("the anchors of 星光家族", () -> texts(family).containsAll(List.of("阿凯唱歌", "财富值:3200", "小鹿酱", "财富值:3000")));
        assertEquals(List.of("阿凯唱歌", "小鹿酱"), texts(family).stream().filter(List.of("阿凯唱歌", "小鹿酱")::contains).collect(Collectors.toList()));
        tap(family, "小鹿酱");
        assertEquals("10001", next(family, FollewOrFansActivity.class).getIntent().getStringExtra("userinfo"));
    }

    @Test
    public void rankingsComeFromGiftRecordsAndOpenTheUsersPage() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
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
        assertEquals("10006", home.getIntent().getStringExtra("userinfo"));
    }
}
