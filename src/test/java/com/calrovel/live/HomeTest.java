/*
 * Covers the home tabs, search, users' home pages and the pop-ups and gates around them, logging
 * in through AppRun against a local Backend started anew for each test. Unlike the other suites,
 * it finds views through its own helpers: views walks every window of an activity and keeps only
 * views that are shown and visible on screen, and text, tap, row, byId and shown search that list,
 * so a view off screen or on a hidden page is never matched. Time moves only through pass, which
 * idles the main looper, and through drag and tapTab, which also feed touch events or draw frames.
 * startedAny and started read the activities a screen has launched.
 */
package com.calrovel.live;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.settle;
import static com.calrovel.live.AppRun.started;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static com.calrovel.live.AppRun.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.SreachActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.room.ViewerLiveActivity;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.env.ConstantCacha;
import com.galmeto.base.helper.UserInfoManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.youth.banner.Banner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Home tab, search and users' home pages, from the main screen against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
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
    public void hotListPullRefreshReloadsAndBannerOpensItsPage() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13800000000");
        waitUntil("the hot list", () -> texts(main).contains("老王钓鱼"));
        // The anchor's live ends on the server while the list still shows it, so only a real
        // reload can drop the row.
        backend.endLive(10004);
        pullDown(shown(main, XRecyclerView.class));
        waitUntil("the reloaded hot list", () -> !texts(main).contains("老王钓鱼") && texts(main).contains("小鹿酱"));
        ((ViewGroup) shown(main, Banner.class).getChildAt(0)).getChildAt(0).performClick();
        WebTransportModel page = (WebTransportModel) started(main, WebActivity.class).getSerializableExtra("msgBanner");
        // The banner's page address is built on the backend's own base URL.
        assertEquals(backend.baseUrl() + "/web/activity/1", page.url);
    }

    @Test
    public void newStarTabListsNewAnchors() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000006");
        tapTab(main, "新星");
        waitUntil("the new stars", () -> texts(main).contains("七七") && texts(main).contains("甜心小雨"));
        // The new-star tab must not list anchors from the hot list.
        assertFalse(texts(main).contains("老王钓鱼"));
    }

    @Test
    public void followedTabShowsLiveFollowsAndPagesRecommendations() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000006");
        tapTab(main, "关注");
        // The header counts the live follows; the first page of recommendations shows one name but
        // not the other.
        waitUntil("the followed header and the first page", () -> texts(main).contains("- 您关注的主播有2个在直播 -")
                && texts(main).contains("阿哲游戏") && !texts(main).contains("七七"));
        // The refresh label pages the recommendations, swapping one name for the other.
        tap(main, "换一换");
        waitUntil("the next page", () -> texts(main).contains("七七") && !texts(main).contains("阿哲游戏"));
        // A pull-down refresh whose reply is still pending when the tabs below change.
        pullDown(shown(main, XRecyclerView.class));
        tap(main, "热门"); // on through the tabs while the refresh's reply is still on its way
        tap(main, "新星");
        // Runs the pager's animation to its end before the next check.
        AppRun.animate(main);
        waitUntil("the new stars", () -> texts(main).contains("甜心小雨"));
        // Coming back, the followed tab must rebuild its header and list although its reply came
        // while it was away.
        tapTab(main, "关注");
        waitUntil("the followed list again", () -> texts(main).contains("- 您关注的主播有2个在直播 -") && texts(main).contains("阿哲游戏"));
    }

    @Test
    public void followFromRecommendedGridShowsInFollowedHeader() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        tapTab(main, "关注");
        waitUntil("one followed anchor live", () -> texts(main).contains("- 您关注的主播有1个在直播 -") && texts(main).contains("老王钓鱼"));
        // Following from a recommendation row must raise the header count from 1 to 2 without a
        // pull.
        row(main, "老王钓鱼").findViewById(R.id.iv_corn_follow).performClick();
        waitUntil("the new follow in the header", () -> texts(main).contains("- 您关注的主播有2个在直播 -"));
    }

    @Test
    public void openRoomOpensAndPasswordRoomAsksItsPassword() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000006");
        waitUntil("the hot list", () -> texts(main).contains("小鹿酱"));
        row(main, "小鹿酱").performClick();
        // An open room starts the viewer at once, with the room's host carried in the chatRoomMsg
        // extra.
        assertEquals("10001", host(started(main, ViewerLiveActivity.class)));
        tapTab(main, "新星");
        waitUntil("the new stars", () -> texts(main).contains("七七"));
        row(main, "七七").performClick();
        // A locked room asks for its password; a wrong one must start nothing.
        enterPassword(main, "1111");
        waitUntil("the refusal", () -> "房间密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // startedAny reads off every start so far, so the start after the right password is the
        // next one left.
        assertFalse(startedAny(main, ViewerLiveActivity.class));
        enterPassword(main, "2468");
        assertEquals("10005", host(started(main, ViewerLiveActivity.class)));
    }

    @Test
    public void blacklistedViewerStaysOut() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        waitUntil("the hot list", () -> texts(main).contains("老王钓鱼"));
        row(main, "老王钓鱼").performClick();
        // A blacklisted viewer gets the dialog instead of the room.
        waitUntil("the blacklist dialog", () -> texts(main).contains("您已经被该房间列入黑名单了!"));
        assertFalse(startedAny(main, ViewerLiveActivity.class));
    }

    @Test
    public void firstChargeGateHoldsUsersWhoNeverPaid() {
        // Set before login, so the check made at login can be seen clearing it and setting
        // isXBCharge.
        ConstantCacha.isReCharge = true;
        TabMenuActivity main = AppRun.mainScreen(backend, "13800000000");
        waitUntil("the first-charge state", () -> ConstantCacha.isXBCharge && !ConstantCacha.isReCharge);
        tap(main, "搜索");
        // With the gate on, the search entry opens the first-charge offer instead of the search
        // screen.
        waitUntil("the first-charge offer", () -> main.getSupportFragmentManager().findFragmentByTag("FirstChargeDialog") != null);
        tapTab(main, "关注");
        // Tabs still switch under the gate: index 1 is the tab tapped.
        assertEquals(1, shown(main, ViewPager.class).getCurrentItem());
        assertFalse(startedAny(main, SreachActivity.class));
        // The offer's buy button leads on to the choice of payment.
        main.getSupportFragmentManager().findFragmentByTag("FirstChargeDialog").getView().findViewById(R.id.btnBuy).performClick();
        waitUntil("the pay page", () -> main.getSupportFragmentManager().findFragmentByTag("ChoosePayDialog") != null);
    }

    @Test
    public void inviteOpensInvitePageAndRankOpensRankings() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000006");
        main.findViewById(R.id.btnInvite).performClick();
        assertEquals(backend.baseUrl() + "/web/inviteFriIndex",
                ((WebTransportModel) started(main, WebActivity.class).getSerializableExtra("msgBanner")).url);
        main.findViewById(R.id.btn_rank).performClick();
        // The rankings open as a fragment inside FragmentTransparentActivtiy, named by the
        // FRAGMENTNAME extra.
        assertEquals("RankingListControlFragment", started(main, FragmentTransparentActivtiy.class).getStringExtra("FRAGMENTNAME"));
    }

    @Test
    public void activityPopupShowsOncePerDay() {
        AppRun.mainScreen(backend, "13900000006");
        // After login one pop-up web view shows the activity page.
        waitUntil("the activity pop-up", () -> activityPages().size() == 1);
        assertEquals(backend.baseUrl() + "/web/activity/summer", shadowOf(activityPages().get(0)).getLastLoadedUrl());
        UserInfoManager.INSTANCE.init(); // the next start of the program, on the same day
        // A new StartActivity stands for the restart; next returns the main screen it goes on to.
        TabMenuActivity again = next(Robolectric.buildActivity(StartActivity.class).setup().get(), TabMenuActivity.class);
        waitUntil("the hot list", () -> texts(again).contains("小鹿酱"));
        // Settling lets any pop-up arrive before counting: still one, the one shown before the
        // restart.
        AppRun.settle(again);
        assertEquals(1, activityPages().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void keywordSearchPagesAndKeepsHistory() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000006");
        SreachActivity search = openSearch(main);
        search(search, "鹿");
        // The keyword must find both names containing it and no other.
        waitUntil("the users found", () -> texts(search).contains("小鹿酱") && texts(search).contains("小鹿叮当") && !texts(search).contains("老王钓鱼"));
        search(search, "100");
        XRecyclerView results = search.findViewById(R.id.recyclerview);
        // rows besides the users: the refresh header, the tip header and the load-more footer
        waitUntil("the first page", () -> results.getAdapter().getItemCount() - 3 == 10);
        // Dragging 400 dp upwards from near the bottom asks for the next page.
        drag(results, -400);
        waitUntil("the next page", () -> results.getAdapter().getItemCount() - 3 > 10);
        SreachActivity again = openSearch(main);
        // A new search screen must list both keywords under the history heading.
        assertTrue(texts(again).containsAll(Arrays.asList("搜索历史", "100", "鹿")));
    }

    @Test
    public void emptySearchRecommendsAndBrowsedRoomsCanBeCleared() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000006");
        SreachActivity search = openSearch(main);
        // Before anything is typed, the screen shows recommendations.
        waitUntil("the recommendations", () -> texts(search).contains("老王钓鱼"));
        search(search, "糖");
        waitUntil("the anchor found", () -> texts(search).contains("糖糖") && !texts(search).contains("老王钓鱼"));
        row(search, "糖糖").performClick();
        // Opening a found room also lets the next search screen show it under the browsed heading.
        assertEquals("10003", host(started(search, ViewerLiveActivity.class)));
        // The clear label empties the results and brings the recommendations back.
        tap(search, "清除");
        waitUntil("the recommendations again", () -> texts(search).contains("老王钓鱼"));
        SreachActivity again = openSearch(main);
        waitUntil("the browsed anchor", () -> texts(again).contains("最近浏览") && texts(again).contains("糖糖"));
        // The browsed list is cleared only after a confirmation dialog.
        byId(again, R.id.iv_search_clear_browse).performClick();
        waitUntil("the confirmation", () -> texts(again).contains("确定"));
        tap(again, "确定");
        waitUntil("the browse list cleared", () -> !texts(again).contains("最近浏览"));
        // A third screen checks that the clear was kept.
        SreachActivity third = openSearch(main);
        assertFalse(texts(third).contains("最近浏览"));
        search(third, "糖");
        waitUntil("the anchor found", () -> texts(third).contains("糖糖") && !texts(third).contains("老王钓鱼"));
        row(third, "糖糖").performClick();
        started(third, ViewerLiveActivity.class);
        getInstrumentation().callActivityOnPause(third); // back from the room
        getInstrumentation().callActivityOnResume(third);
        RecyclerView browsed = third.findViewById(R.id.rv_search_browse);
        // On resume the browsed list must be rebuilt with just this one anchor.
        waitUntil("the browsed anchor on return", () -> browsed.isShown() && browsed.getChildCount() == 1);
        assertEquals("糖糖", ((TextView) browsed.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
        byId(third, R.id.iv_search_clear_browse).performClick();
        waitUntil("the confirmation", () -> texts(third).contains("确定"));
        tap(third, "确定");
        waitUntil("the browse list cleared", () -> !texts(third).contains("最近浏览"));
    }

    @Test
    public void searchResultsOpenPasswordRoomsAndHomePages() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        SreachActivity search = openSearch(main);
        search(search, "七七");
        waitUntil("the anchor found", () -> texts(search).contains("七七"));
        row(search, "七七").performClick();
        // Rooms opened from search ask for the password too.
        enterPassword(search, "2468");
        assertEquals("10005", host(started(search, ViewerLiveActivity.class)));
        search(search, "土豪");
        waitUntil("the user found", () -> texts(search).contains("土豪金"));
        row(search, "土豪金").performClick();
        // A user who is not live opens the home page, with the uid in the userinfo extra.
        assertEquals("10006", started(search, FollewOrFansActivity.class).getStringExtra("userinfo"));
    }

    @Test
    public void followFromSearchResultIsRecorded() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        SreachActivity search = openSearch(main);
        search(search, "阿哲");
        waitUntil("the anchor found", () -> texts(search).contains("阿哲游戏") && texts(search).contains("关注"));
        row(search, "阿哲游戏").findViewById(R.id.btnFollow).performClick();
        waitUntil("the follow", () -> texts(search).contains("已关注"));
        // the row bound again, as after scrolling off and back, keeps the follow
        ((RecyclerView) row(search, "阿哲游戏").getParent()).getAdapter().notifyDataSetChanged();
        // The rows rebind during this pass; the followed state must survive it.
        pass(100);
        assertTrue(texts(search).toString(), texts(search).contains("已关注"));
        search(search, "土豪");
        waitUntil("another search", () -> texts(search).contains("土豪金"));
        search(search, "阿哲");
        // Searching away and back fetches the rows anew, so the followed state here must come from
        // the server.
        waitUntil("the follow from the server", () -> texts(search).contains("阿哲游戏") && texts(search).contains("已关注"));
    }

    @Test
    public void homePageFollowsAndListsFansAndFollows() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        SreachActivity search = openSearch(main);
        search(search, "小鹿酱");
        waitUntil("the anchor found", () -> texts(search).contains("小鹿酱"));
        // The avatar, not the row, opens the home page.
        row(search, "小鹿酱").findViewById(R.id.headImg).performClick();
        FollewOrFansActivity home = next(search, FollewOrFansActivity.class);
        TextView fans = home.findViewById(R.id.tvFanNum);
        // The fans count starts at 1, with that fan listed.
        waitUntil("the profile and the fans", () -> texts(home).contains("小鹿酱") && fans.getText().toString().equals("1") && texts(home).contains("土豪金"));
        tap(home, "＋关注");
        // Following raises the count to 2 and adds the logged-in user to the fans.
        waitUntil("the new fan", () -> fans.getText().toString().equals("2") && texts(home).contains("路过的风") && texts(home).contains("已关注"));
        home.findViewById(R.id.tvFollowNum).performClick();
        // The follows list shows whom the anchor follows, without the new fan.
        waitUntil("whom the anchor follows", () -> texts(home).contains("老王钓鱼") && !texts(home).contains("路过的风"));
        tap(home, "已关注");
        // Unfollowing brings the count back to 1 and the follow label back.
        waitUntil("the unfollow", () -> fans.getText().toString().equals("1") && texts(home).contains("＋关注"));
    }

    @Test
    public void recommendedFollowsFollowSeveralAtOnce() {
        TabMenuActivity main = AppRun.login(backend, "13900000007");
        // After this login the recommended-follow page is the next screen started.
        FragmentTransparentActivtiy page = next(main, FragmentTransparentActivtiy.class);
        assertEquals("NewFollowFragment", page.getIntent().getStringExtra("FRAGMENTNAME"));
        waitUntil("the recommended anchors", () -> texts(page).contains("老王钓鱼") && texts(page).contains("小鹿酱"));
        // Taps on rows only select; the single follow tap follows all selected and closes the
        // page.
        row(page, "老王钓鱼").performClick();
        row(page, "小鹿酱").performClick();
        tap(page, "关注");
        assertTrue(page.isFinishing());
        tapTab(main, "关注");
        pullDown(shown(main, XRecyclerView.class));
        // Both selections join the one live follow already there: 3 in the header.
        waitUntil("both in the followed header", () -> texts(main).contains("- 您关注的主播有3个在直播 -"));
    }

    // ---- helpers

    private static SreachActivity openSearch(TabMenuActivity main) {
        // The search entry on main; next returns the search activity it started.
        tap(main, "搜索");
        return next(main, SreachActivity.class);
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void search(SreachActivity search, String keyword) {
        EditText box = search.findViewById(R.id.edit);
        box.setText(keyword);
        // onEditorAction with the search action stands for the keyboard key, running the box's
        // action listener.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String host(Intent viewer) {
        // The uid of the room's host, read from the LiveModel the viewer intent carries under
        // chatRoomMsg.
        return ((LiveModel) viewer.getSerializableExtra("chatRoomMsg")).getHost().getUid();
    }

    /** The web views of the shown activity pop-ups. */
    private static List<WebView> activityPages() {
        List<WebView> pages = new ArrayList<>();
        // Dialogs closed since stay in the shadow's list, hence the isShowing check; a dialog
        // counts only when its content's first child is a WebView.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View content = d.getWindow().getDecorView().findViewById(android.R.id.content);
            if (d.isShowing() && ((ViewGroup) content).getChildAt(0) instanceof WebView) pages.add((WebView) ((ViewGroup) content).getChildAt(0));
        }
        return pages;
    }

    /** Taps the tab's title and lets the pager scroll there, drawing its frames. */
    private static void tapTab(TabMenuActivity main, String title) {
        settle(main); // the first lists have come in: a tab whose page the pager drops must not be waiting for its reply
        tap(main, title);
        View decor = main.getWindow().getDecorView();
        // 30 rounds of 40 ms, 1.2 s in all, each idling the looper and then drawing the whole
        // window into a bitmap of its size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            pass(40);
            decor.draw(canvas);
        }
    }

    private static void pass(long ms) {
        // Advances the main looper's clock by ms and runs the tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Types the room password into the password dialog and confirms. */
    private static void enterPassword(Activity a, String password) {
        // The field is found only once its dialog is shown, since byId searches shown views alone.
        waitUntil("the password dialog", () -> byId(a, R.id.tv_import_deblocking_psd) != null);
        ((EditText) byId(a, R.id.tv_import_deblocking_psd)).setText(password);
        byId(a, R.id.btn_affirm_deblocking).performClick();
    }

    /** Whether `from` has started an activity of class cls since the last look. */
    private static boolean startedAny(Activity from, Class<?> cls) {
        boolean any = false;
        // Every start not yet read is taken off, so the next look begins after these; intents
        // without a component, or of other classes, are passed over.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            any |= i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
        }
        return any;
    }

    /** Pulls the list down from its top, as far as a refresh needs. */
    private static void pullDown(View list) {
        // 200 dp down from the top, as in drag.
        drag(list, 200);
    }

    /** Drags a finger down (dy > 0) or up the view by dy dp, slowly, and lets a second pass. */
    private static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // A pull starts 10 px below the top and a push 10 px above the bottom; dy is turned from
        // dp into px and split into 10 moves, so dy 200 at density 2 gives 40 px steps and a
        // finger 400 px lower at the end.
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10, step = v.getResources().getDisplayMetrics().density * dy / 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves 100 ms apart make the drag slow; the up comes at 1100 ms, the time pass then lets
        // elapse.
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        pass(1100);
    }

    /** All shown views of the activity's windows. */
    private static List<View> views(Activity a) {
        List<View> all = new ArrayList<>();
        for (View root : windows(a)) collect(root, all);
        return all;
    }

    private static void collect(View v, List<View> into) {
        // A hidden view, or one with no part on screen, is skipped together with all its children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        into.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }

    private static <T extends View> T shown(Activity a, Class<T> cls) {
        // The first match in window and depth-first order, or null if none shows.
        for (View v : views(a)) if (cls.isInstance(v)) return cls.cast(v);
        return null;
    }

    private static View byId(Activity a, int id) {
        // Null when the view is absent or not shown, which lets callers wait for it.
        for (View v : views(a)) if (v.getId() == id) return v;
        return null;
    }

    private static TextView text(Activity a, String s) {
        for (View v : views(a)) if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return (TextView) v;
        // The failure lists the shown texts, to tell why the match missed.
        throw new AssertionError("no shown text " + s + " in " + texts(a));
    }

    /** Taps the shown text where it takes taps: the text itself or the nearest view around it that has a click listener. */
    private static void tap(Activity a, String s) {
        View v = text(a, s);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** The list row that shows this text, once the list is laid out. */
    private static View row(Activity a, String s) {
        // 50 ms for the list to lay out before the search.
        pass(50);
        for (View v : views(a)) {
            if (!(v instanceof TextView) || !((TextView) v).getText().toString().equals(s)) continue;
            for (View r = v; r.getParent() instanceof View; r = (View) r.getParent()) {
                // The row is the ancestor whose parent is a RecyclerView; climbing stops at the
                // first such one, so a text in a nested list gives the inner list's row.
                if (r.getParent() instanceof android.support.v7.widget.RecyclerView) return r;
            }
        }
        // Lists the shown texts when no row holds the text.
        throw new AssertionError("no list row shows " + s + " in " + texts(a));
    }
}
