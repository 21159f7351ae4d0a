/*
 * Exercises the viewer room end to end against a local backend and the in-process IM server
 * LocalImServer. Static helpers log in and enter a room from the hot list, find and tap views by
 * their exact text, and read what the app sent to a group or C2C peer. They also inject IM traffic
 * as other users or as the system. Each test enters a room or the main screen, acts through the UI
 * or by posting messages, then waits for shown text, a toast, a started intent, backend API state
 * or outgoing IM messages. IM ids are user ids with a "live_" prefix that the helpers add.
 */
package com.calrovel.live;

import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.fragment.DeblockingFragmentDialog;
import com.calrovel.live.fragment.IdentityAuthFragment;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.room.ViewerLiveActivity;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.env.WebUrlConfig;
import com.galmeto.base.helper.UserInfoManager;
import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Watching a room as a viewer (ViewerLiveActivity), entered from the hot list, against the backend and IM replacements. */
@RunWith(RobolectricTestRunner.class)
public class ViewerRoomTest {
    /**
     * A fresh backend per test, started in setUp and stopped in tearDown.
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

    /** Logs in by phone and taps the anchor's room in the hot list: the room, once its enter reply has come. */
    static ViewerLiveActivity enterRoom(Backend backend, String phone, String anchor) {
        // Logs in through AppRun.mainScreen, then enters from that main screen.
        return enterRoom(AppRun.mainScreen(backend, phone), anchor);
    }

    static ViewerLiveActivity enterRoom(TabMenuActivity main, String anchor) {
        // The hot list counts as ready once 老王钓鱼 is shown; that row is only used to reach the
        // list's RecyclerView for scrolling.
        waitUntil("the hot list", () -> texts(main).contains("老王钓鱼"));
        // find returns the first shown TextView whose whole text matches; the loop on the next
        // line climbs from it to the row whose parent is the RecyclerView.
        View first = find(main.getWindow().getDecorView(), "老王钓鱼");
        while (!(first.getParent() instanceof RecyclerView)) first = (View) first.getParent();
        // Scrolls down at most five times, 150 px each, settling after each so newly bound rows
        // show, and stops as soon as the anchor's name is visible. An anchor not reached in five
        // scrolls leaves find below returning null.
        for (int i = 0; i < 5 && !texts(main).contains(anchor); i++) {
            ((RecyclerView) first.getParent()).scrollBy(0, 150);
            AppRun.settle(main);
        }
        // Climbs from the name text to the whole row, a direct child of the RecyclerView, and
        // clicks the row rather than the text view.
        View item = find(main.getWindow().getDecorView(), anchor);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        // AppRun.next yields the ViewerLiveActivity the row click started; the waits below run
        // against it.
        ViewerLiveActivity room = next(main, ViewerLiveActivity.class);
        // Passes once the shown texts include the top bar's host id text, read back through
        // anchorId from the same view.
        waitUntil("the room's top bar", () -> texts(room).contains("ID" + anchorId(room)));
        // The JSON fragment of this user's id as a bare number, e.g. "userId":10022, as it appears
        // in the room's messages.
        String me = "\"userId\":" + UserInfoManager.INSTANCE.getUserIdtoString();
        // The entry counts as complete only when a userAction 261 message carrying this user's id
        // has reached the anchor's group. This ensures later checks of the group's messages start
        // after the enter.
        waitUntil("the IM enter message", () -> im(TIMConversationType.Group, anchorId(room)).stream().anyMatch(t -> t.contains("\"userAction\":261") && t.contains(me)));
        return room;
    }

    /**
     * Reads the top bar's hostId text and drops its first two characters, so "ID10004" gives
     * "10004". Returns an empty string while the fragment has no view or the text is two
     * characters or shorter.
     */
    static String anchorId(ViewerLiveActivity room) {
        String id = room.viewerLiveFragment.getView() == null ? "" : ((TextView) room.viewerLiveFragment.getView().findViewById(R.id.hostId)).getText().toString();
        return id.length() > 2 ? id.substring(2) : "";
    }

    /** Waits for a shown view with this text in the activity's windows (its dialogs included), then taps it. */
    static void click(Activity a, String text) {
        // Searches every window root AppRun.windows returns, dialogs included, so a button inside
        // a just-opened dialog is found before tapping.
        waitUntil(text, () -> AppRun.windows(a).stream().anyMatch(root -> find(root, text) != null));
        AppRun.tap(a, text);
    }

    /**
     * Depth-first search in child order; only a shown TextView whose entire text equals the
     * argument matches, so a partial text never matches. Null when nothing matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The texts (custom data as text) of the messages sent so far to a group or user, as IM ids without the prefix. */
    static List<String> im(TIMConversationType type, String peer) {
        // Only each message's first element is read: text elements give their text, and any other
        // element is read as custom data decoded as UTF-8.
        List<String> l = new ArrayList<>();
        // The peer is passed without its prefix, and "live_" is added here to form the IM id, e.g.
        // "10001" becomes "live_10001".
        for (TIMMessage m : LocalImServer.messages(type, "live_" + peer)) {
            TIMElem e = m.getElement(0);
            l.add(e instanceof TIMTextElem ? ((TIMTextElem) e).getText() : new String(((TIMCustomElem) e).getData(), StandardCharsets.UTF_8));
        }
        return l;
    }

    @Test
    public void enteringShowsTheRoom() {
        ViewerLiveActivity room = enterRoom(backend, "13900000021", "老王钓鱼");
        // Waits for the audience count and the enter line of a member present before this viewer
        // joined.
        waitUntil("the audience and the enter line", () -> texts(room).contains("3") && texts(room).stream().anyMatch(t -> t.contains("巡管小周 进入了直播间")));
        List<String> shown = texts(room);
        assertTrue(shown.containsAll(Arrays.asList("老王钓鱼", "520", "欢迎来到直播间，请文明发言", "严禁发布违规内容，违者封号处理")));
        // The banner is a fragment tagged ViewpageFragment in the room fragment's manager; waiting
        // for it keeps the IM checks after the room's setup.
        waitUntil("the room banner", () -> room.viewerLiveFragment.getFragmentManager().findFragmentByTag("ViewpageFragment") != null);
        // 10004 is the group of the room just entered, the same id its top bar shows.
        List<String> sent = im(TIMConversationType.Group, "10004");
        // Besides the enter message (userAction 261), the room is expected to have sent a
        // userAction 268 message to the group as well.
        assertTrue(sent.stream().anyMatch(t -> t.contains("\"userAction\":261")));
        assertTrue(sent.stream().anyMatch(t -> t.contains("\"userAction\":268")));
    }

    /** Drags the pager one screen up (to the next room) or down (to the previous one), as a finger does, and lets it settle. */
    static void swipe(ViewerLiveActivity room, boolean up) {
        View pager = room.findViewById(R.id.rv_viewpage);
        // The drag runs down the pager's vertical middle: up goes from 80% to 20% of its height,
        // and down goes the reverse way.
        float x = pager.getWidth() / 2f, from = pager.getHeight() * (up ? 0.8f : 0.2f), to = pager.getHeight() * (up ? 0.2f : 0.8f);
        long t = SystemClock.uptimeMillis();
        // All events share down time t; ten moves follow 10 ms apart, each a tenth of the way, and
        // the up comes at t + 110 ms. This gives the pager a real fling to settle on.
        room.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) room.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        room.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
        // Lets two seconds of main-looper time pass so the pager's settle and the room switch that
        // follows run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void swipingLeavesTheRoomForTheNext() {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "老王钓鱼");
        String me = UserInfoManager.INSTANCE.getUserIdtoString();
        // Until the backend lists this user among room 10004's members, the later absence check
        // could not tell a leave call from a missing enter.
        waitUntil("the enter reply", () -> AppRun.api(backend, "/live/roommember", "rid", "10004").contains("\"" + me + "\""));
        swipe(room, true);
        // Swiping up moves to the room with id 10001, 小鹿酱's room, within the same activity.
        waitUntil("the next room", () -> texts(room).contains("ID10001") && texts(room).contains("小鹿酱"));
        // Both backend calls must have happened: the user is gone from 10004's member list and
        // present in 10001's.
        waitUntil("the out-room and enter calls", () -> !AppRun.api(backend, "/live/roommember", "rid", "10004").contains("\"" + me + "\"")
                && AppRun.api(backend, "/live/roommember", "rid", "10001").contains("\"" + me + "\""));
        // The old group received the leave message (262) and the new group received the enter
        // message (261).
        assertTrue(im(TIMConversationType.Group, "10004").stream().anyMatch(t -> t.contains("\"userAction\":262")));
        assertTrue(im(TIMConversationType.Group, "10001").stream().anyMatch(t -> t.contains("\"userAction\":261")));
        swipe(room, false);
        // Swiping down from 10001 returns to 10004, so the pager keeps the previous room.
        waitUntil("the previous room again", () -> texts(room).contains("ID10004"));
    }

    @Test
    public void closingLeavesTheRoom() {
        ViewerLiveActivity room = enterRoom(backend, "13900000023", "老王钓鱼");
        String me = UserInfoManager.INSTANCE.getUserIdtoString();
        room.findViewById(R.id.ivCloseRoom).performClick();
        // isFinishing is true right after the click, while the leave call to the backend is
        // asynchronous and waited for below.
        assertTrue(room.isFinishing());
        waitUntil("the out-room call", () -> !AppRun.api(backend, "/live/roommember", "rid", "10004").contains("\"" + me + "\""));
        assertTrue(im(TIMConversationType.Group, "10004").stream().anyMatch(t -> t.contains("\"userAction\":262")));
    }

    @Test
    public void anEndedRoomShowsTheEndDialog() {
        ViewerLiveActivity room = enterRoom(backend, "13900000006", "老王钓鱼");
        TIMMessage end = new TIMMessage();
        // A group-deletion system element for the room's IM group, posted from the IM system
        // sender on the System conversation. This is how a room ending arrives.
        end.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, "live_10004", "live_10004", null));
        LocalImServer.post(new TIMUserProfile("@TIM#SYSTEM", "", ""), TIMConversationType.System, "live_10004", end);
        waitUntil("the end dialog", () -> texts(room).contains("直播已结束"));
        // Besides the end dialog, the room's no-live view is shown under it.
        assertTrue(room.findViewById(R.id.noLiveView).isShown());
        click(room, "确定");
        assertTrue(room.isFinishing());
    }

    /** Another user logs in over the API (not in the app): their {uid, token}, to send as them in api calls. */
    static String[] other(Backend backend, String phone) throws JSONException {
        // Logs in by API in two steps: the SMS request returns an smsid, which goes back as cid
        // together with the code read from the backend.
        String cid = new JSONObject(AppRun.api(backend, "/live/sendSmsOverseas", "cellphone", phone)).getJSONObject("data").getString("smsid");
        JSONObject login = new JSONObject(AppRun.api(backend, "/live/login", "cellphone", phone, "cid", cid, "code", backend.smsCode(phone))).getJSONObject("data");
        // Returns alternating keys and values, {"uid", uid, "token", token}, ready to be extended
        // by as().
        return new String[]{"uid", login.getString("uid"), "token", login.getString("token")};
    }

    /**
     * Appends key-value pairs to a user's credentials, e.g. as({"uid","u","token","t"},
     * "rid","10001") gives {"uid","u","token","t","rid","10001"}.
     */
    static String[] as(String[] user, String... kv) {
        String[] all = Arrays.copyOf(user, user.length + kv.length);
        System.arraycopy(kv, 0, all, user.length, kv.length);
        return all;
    }

    /** Posts a room message (the text JSON the room's IM messages carry) into the anchor's group as another user. */
    static void postToRoom(String uid, String nick, String anchor, int action, String text, String... msgFields) throws JSONException {
        // The inner message fields the room reads; for non-zero whisper_cmd and atString, callers
        // pass overrides.
        JSONObject msg = new JSONObject().put("level", "10").put("vipLevel", "0").put("normal_Msg", text).put("whisper_cmd", "0").put("atString", "");
        // Extra fields are read in pairs, key then value, and may replace the defaults above; an
        // odd count leaves a key without a value and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < msgFields.length; i += 2) msg.put(msgFields[i], msgFields[i + 1]);
        // The outer line carries userId as an int and the inner object as a JSON string. Checks on
        // inner fields in sent messages therefore match escaped quotes, as in the @ and whisper
        // tests.
        JSONObject line = new JSONObject().put("userAction", action).put("userId", Integer.parseInt(uid)).put("nickName", nick).put("headPic", "")
                .put("normal_Msg", text).put("msg", msg.toString());
        TIMTextElem e = new TIMTextElem();
        e.setText(line.toString());
        TIMMessage m = new TIMMessage();
        m.addElement(e);
        // The sender profile uses the other user's IM id, so the room sees the line as coming from
        // that user.
        LocalImServer.post(new TIMUserProfile("live_" + uid, nick, ""), TIMConversationType.Group, "live_" + anchor, m);
    }

    @Test
    public void theAudienceIsRefreshedAndListed() throws Exception {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "小鹿酱");
        RecyclerView heads = room.findViewById(R.id.grid_online);
        // Two heads in the audience row and a shown count of "2" before anyone else arrives.
        waitUntil("the audience", () -> heads.getAdapter().getItemCount() == 2 && texts(room).contains("2"));
        // The other user enters on the backend first, so the refresh triggered by the IM enter
        // line below finds three members.
        AppRun.api(backend, "/live/enterroom", as(other(backend, "13900000006"), "rid", "10001"));
        postToRoom("10006", "土豪金", "10001", 261, "进入了直播间");
        waitUntil("the refreshed audience", () -> heads.getAdapter().getItemCount() == 3 && texts(room).contains("3"));
        // Tapping the shown count opens the member list, whose names are checked next.
        click(room, "3");
        waitUntil("the member list", () -> texts(room).containsAll(Arrays.asList("土豪金", "路过的风", "小白兔")));
    }

    @Test
    public void theUserCardFollowsAndChats() throws Exception {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "小鹿酱");
        String me = UserInfoManager.INSTANCE.getUserIdtoString();
        postToRoom("10006", "土豪金", "10001", 260, "主播好");
        waitUntil("the chat line", () -> texts(room).stream().anyMatch(t -> t.contains("主播好")));
        // The chat line is tapped by its full shown text, which starts with the sender's name.
        click(room, texts(room).stream().filter(t -> t.contains("主播好")).findFirst().get());
        // The card is ready when its ID text for 10006 and its @ button both show.
        waitUntil("the card from the chat name, its info loaded", () -> texts(room).contains("ID 10006") && texts(room).contains("@TA"));
        click(room, "@TA");
        waitUntil("the @ input", () -> texts(room).contains("你对土豪金说"));
        send(room, null, "一起聊");
        waitUntil("the @ line", () -> texts(room).stream().anyMatch(t -> t.contains("我对土豪金:") && t.contains("一起聊")));
        // The inner message is a JSON string inside the line, so its quotes appear escaped in the
        // sent text.
        assertTrue(im(TIMConversationType.Group, "10001").stream().anyMatch(t -> t.contains("atString\\\":\\\"土豪金") && t.contains("一起聊")));

        RecyclerView heads = room.findViewById(R.id.grid_online);
        waitUntil("the audience", () -> heads.getAdapter().getItemCount() == 2);
        // The first audience head opens the card of user 10007 (路过的风), with a follow button.
        heads.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil("the card from the avatar", () -> texts(room).contains("路过的风") && texts(room).contains("＋关注"));
        click(room, "＋关注");
        // Both the button label and the backend's relation flag must change; the same pair is
        // checked again for the unfollow.
        waitUntil("the follow", () -> texts(room).contains("已关注")
                && AppRun.api(backend, "/q100/uinfo", "muid", me, "uid", "10007").contains("\"myconcern\":true"));
        click(room, "已关注");
        waitUntil("the unfollow", () -> texts(room).contains("＋关注")
                && AppRun.api(backend, "/q100/uinfo", "muid", me, "uid", "10007").contains("\"myconcern\":false"));
        // The card's private-message button opens the whisper input addressed to that user.
        click(room, "私信");
        waitUntil("the whisper input", () -> texts(room).contains("悄悄对路过的风说:"));
    }

    @Test
    public void followingAndReportingTheAnchor() {
        ViewerLiveActivity room = enterRoom(backend, "13900000023", "小鹿酱");
        String me = UserInfoManager.INSTANCE.getUserIdtoString();
        click(room, "关注");
        // After following, the follow button is hidden and the room shows the follow notice line.
        waitUntil("the follow", () -> !room.findViewById(R.id.btnFollow).isShown() && texts(room).stream().anyMatch(t -> t.contains("关注主播，不错过每一次直播")));
        assertTrue(AppRun.api(backend, "/q100/uinfo", "muid", me, "uid", "10001").contains("\"myconcern\":true"));
        // The follow is also announced to the group as userAction 266 with its notice text.
        assertTrue(im(TIMConversationType.Group, "10001").stream().anyMatch(t -> t.contains("\"userAction\":266") && t.contains("关注了主播")));
        click(room, "举报");
        // Picking a reason in the report menu sends the report, which ends with the success toast.
        click(room, "广告骚扰");
        waitUntil("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDiamondsOpenTheGuardianRankingAndTheBannerItsPage() {
        ViewerLiveActivity room = enterRoom(backend, "13900000023", "老王钓鱼");
        waitUntil("the diamonds", () -> texts(room).contains("520"));
        // The anchor's diamond count opens the guardian ranking through
        // FragmentTransparentActivtiy, naming the fragment and the room id in extras.
        click(room, "520");
        Intent guard = shadowOf(room).getNextStartedActivity();
        assertEquals(FragmentTransparentActivtiy.class.getName(), guard.getComponent().getClassName());
        assertEquals("GuardianRankingFragment", guard.getStringExtra("FRAGMENTNAME"));
        assertEquals("10004", guard.getStringExtra("fragmentData"));
        ViewPager[] banners = new ViewPager[1];
        // Waits for the banner pager to have at least one page child, then taps the first.
        waitUntil("the room banner", () -> (banners[0] = room.findViewById(R.id.id_viewpager)) != null && banners[0].getChildCount() > 0);
        banners[0].getChildAt(0).performClick();
        WebActivity page = next(room, WebActivity.class);
        // The banner's target URL travels in the msgBanner extra as a WebTransportModel.
        assertEquals(backend.baseUrl() + "/web/activity/room1", ((WebTransportModel) page.getIntent().getSerializableExtra("msgBanner")).url);
    }

    /** Opens the chat input from the bottom bar (unless it is open), picks the mode button (none: plain chat), types and sends. */
    static void send(ViewerLiveActivity room, Integer mode, String text) {
        DialogFragment[] edit = new DialogFragment[1];
        // Each poll that finds the input not added clicks the bottom bar's edit button again, and
        // passes once the dialog has a view and is showing. An input already open is reused
        // without a click.
        waitUntil("the chat input", () -> {
            edit[0] = (DialogFragment) room.viewerLiveFragment.getChildFragmentManager().findFragmentByTag("editDialog");
            if (edit[0] == null || !edit[0].isAdded()) room.findViewById(R.id.btnEdit).performClick();
            return edit[0] != null && edit[0].getView() != null && edit[0].getDialog().isShowing();
        });
        // mode is the view id of a mode button such as btnDanmu or btnWhisper, tapped before the
        // text is set.
        if (mode != null) edit[0].getView().findViewById(mode).performClick();
        ((EditText) edit[0].getView().findViewById(R.id.editContent)).setText(text);
        edit[0].getView().findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void chatGoesToTheRoomWithinTheRules() throws Exception {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "小鹿酱");
        send(room, null, "大家晚上好");
        waitUntil("the line", () -> texts(room).stream().anyMatch(t -> t.contains("小白兔") && t.contains("大家晚上好")));
        waitUntil("the IM message", () -> im(TIMConversationType.Group, "10001").stream().anyMatch(t -> t.contains("\"userAction\":260") && t.contains("大家晚上好")));
        // This message is longer than the limit for this user, so sending it only brings the
        // toast.
        send(room, null, "这是一条超过二十五个字的很长很长很长很长很长的聊天消息");
        waitUntil("the level rule", () -> "字数超限".equals(ShadowToast.getTextOfLatestToast()));
        // An action-274 line from the anchor naming this viewer's id with isNoSpeek "1" mutes the
        // viewer.
        postToRoom("10001", "小鹿酱", "10001", 274, "", "uid", "10022", "isNoSpeek", "1");
        waitUntil("the mute", () -> "您被禁言了".equals(ShadowToast.getTextOfLatestToast()));
        send(room, null, "还能说话吗");
        waitUntil("the block", () -> "您已经被禁言了.".equals(ShadowToast.getTextOfLatestToast()));
        // The muted message is refused in the app and never reaches the group.
        assertFalse(im(TIMConversationType.Group, "10001").stream().anyMatch(t -> t.contains("还能说话吗")));
    }

    /** Records the texts of the danmu that cross the room's danmu lanes from now on (they cross at once under the test clock). */
    static List<View> danmu(ViewerLiveActivity room) {
        List<View> seen = new ArrayList<>();
        // Watches the four danmu lanes of the room fragment's danmu view.
        for (int id : new int[]{R.id.danmu, R.id.danmu_quanzhan, R.id.danmu_big_gift, R.id.danmu_chuansongmen}) {
            ((ViewGroup) room.viewerLiveFragment.danmuAnimView.findViewById(id)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // Only additions are recorded, so a row that crossed and was removed stays in
                    // the list.
                    seen.add(child);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
        // The returned list fills as rows are added, so callers keep polling it with row().
        return seen;
    }

    /** The danmu row among those recorded that reads this text, or null. */
    static View row(List<View> danmu, String text) {
        for (View v : danmu) {
            ViewGroup row = (ViewGroup) v;
            // Compares the whole text of the row's last child, e.g. "阿明：弹幕来了", the sender's name
            // and text joined by a full-width colon.
            if (((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString().equals(text)) return v;
        }
        return null;
    }

    @Test
    public void paidDanmuAndBroadcastTakeCoins() throws Exception {
        ViewerLiveActivity room = enterRoom(backend, "13900000023", "小鹿酱");
        List<View> danmu = danmu(room);
        send(room, R.id.btnDanmu, "弹幕来了");
        // The coin balance must drop to "20" in the same wait, proving the danmu was paid.
        waitUntil("the danmu", () -> row(danmu, "阿明：弹幕来了") != null
                && AppRun.api(backend, "/q101/mycoinremain").contains("\"coin_ramin\":\"20\""));
        assertTrue(im(TIMConversationType.Group, "10001").stream().anyMatch(t -> t.contains("\"userAction\":258") && t.contains("弹幕来了")));
        send(room, R.id.btnWorld, "全站喊话");
        // The world broadcast costs more than the remaining coins, so it is refused and the
        // balance stays at "20".
        waitUntil("the refusal", () -> "金币不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppRun.api(backend, "/q101/mycoinremain").contains("\"coin_ramin\":\"20\""));
        // Another user's broadcast prop, used by API in room 10004, still crosses this room's
        // lanes.
        AppRun.api(backend, "/q100/useprop", as(other(backend, "13900000006"), "auid", "10004", "field", "broadcast", "contents", "土豪来了"));
        waitUntil("the site broadcast", () -> row(danmu, "土豪金：土豪来了") != null);
    }

    /** Posts a system message of the app-wide group as the server does: Base64 of {type, msgBody}. */
    static void system(String type, JSONObject body) throws JSONException {
        // msgBody is the body as a JSON string nested in the outer object, e.g.
        // {"type":"normal_viphonor","msgBody":"{…}"}.
        String json = new JSONObject().put("type", type).put("msgBody", body.toString()).toString();
        TIMMessage m = new TIMMessage();
        // A custom-info system element for the app-wide group "live_all", its data being the
        // Base64 text of that JSON, as UTF-8 bytes.
        m.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO, "live_all", "@TIM#SYSTEM",
                java.util.Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));
        LocalImServer.post(new TIMUserProfile("@TIM#SYSTEM", "", ""), TIMConversationType.System, "live_all", m);
    }

    @Test
    public void aNobilityDanmuOpensTheNobilityPage() throws Exception {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "小鹿酱");
        List<View> danmu = danmu(room);
        system("normal_viphonor", new JSONObject().put("uid", "10006").put("nickname", "土豪金").put("avatar", "").put("level", "3")
                .put("contents", "开通了钻石VIP").put("agent_id", "10004").put("shell", "100"));
        waitUntil("the nobility danmu", () -> row(danmu, "土豪金：开通了钻石VIP") != null);
        // Tapping the danmu row itself, not its text, opens the member page.
        row(danmu, "土豪金：开通了钻石VIP").performClick();
        WebActivity page = next(room, WebActivity.class);
        assertEquals(backend.baseUrl() + "/web/small/memberpage", ((WebTransportModel) page.getIntent().getSerializableExtra("msgBanner")).url);
    }

    @Test
    public void whisperNeedsVip() {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "小鹿酱");
        // A user without VIP tries to whisper and is offered VIP instead.
        send(room, R.id.btnWhisper, "悄悄话");
        click(room, "开通VIP");
        WebActivity page = next(room, WebActivity.class);
        assertEquals(backend.baseUrl() + "/web/small/vippage", ((WebTransportModel) page.getIntent().getSerializableExtra("msgBanner")).url);
        // The whisper never reaches the group.
        assertFalse(im(TIMConversationType.Group, "10001").stream().anyMatch(t -> t.contains("悄悄话")));
    }

    @Test
    public void aVipWhispersAndIsWhisperedTo() throws Exception {
        ViewerLiveActivity room = enterRoom(backend, "13900000021", "小鹿酱");
        send(room, R.id.btnWhisper, "只说给你听");
        waitUntil("my whisper line", () -> texts(room).stream().anyMatch(t -> t.contains("你悄悄对 小鹿酱 说:") && t.contains("只说给你听")));
        // The whisper's inner fields carry whisper_cmd "1" and the target id 10001, both in
        // escaped form inside the line.
        assertTrue(im(TIMConversationType.Group, "10001").stream().anyMatch(t -> t.contains("whisper_cmd\\\":\\\"1") && t.contains("whisperToId\\\":\\\"10001") && t.contains("只说给你听")));
        postToRoom("10006", "土豪金", "10001", 260, "悄悄问一句", "whisper_cmd", "1", "whisperToId", "10021", "sendToName", "巡管小周");
        waitUntil("the whisper to me", () -> texts(room).stream().anyMatch(t -> t.contains("土豪金 悄悄对你说:") && t.contains("悄悄问一句")));
        // The same target id with a different sendToName still shows as a whisper to this user.
        postToRoom("10006", "土豪金", "10001", 260, "还记得我吗", "whisper_cmd", "1", "whisperToId", "10021", "sendToName", "小周");
        waitUntil("the whisper to my old name", () -> texts(room).stream().anyMatch(t -> t.contains("土豪金 悄悄对你说:") && t.contains("还记得我吗")));
        // A whisper addressed to the anchor is posted before a public line.
        postToRoom("10006", "土豪金", "10001", 260, "只给主播看", "whisper_cmd", "1", "whisperToId", "10001", "sendToName", "小鹿酱");
        postToRoom("10006", "土豪金", "10001", 260, "公开说");
        // Once the public line shows, the whisper before it has been handled too, so its absence
        // below means it was hidden rather than not yet received.
        waitUntil("the public line", () -> texts(room).stream().anyMatch(t -> t.contains("公开说")));
        assertFalse(texts(room).stream().anyMatch(t -> t.contains("只给主播看")));
    }

    @Test
    public void aGiftPaysTheAnchor() {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "老王钓鱼");
        waitUntil("the diamonds", () -> texts(room).contains("520"));
        room.findViewById(R.id.btnGift).performClick();
        click(room, "幸运星");
        click(room, "赠送");
        // The anchor's diamonds go from 520 to 530 and this user's coins show 980.
        waitUntil("the gift sent", () -> texts(room).contains("530") && texts(room).contains("980"));
        assertTrue(texts(room).contains("小白兔 送给主播幸运星 1 个"));
        assertTrue(AppRun.api(backend, "/q101/mycoinremain").contains("\"980\""));
        assertTrue(im(TIMConversationType.Group, "10004").stream().anyMatch(t -> t.contains("\"userAction\":257") && t.contains("幸运星")));
        // The daily consume ranking must report 1060 and the rich ranking must list this user
        // after the gift.
        assertTrue(AppRun.api(backend, "/q100/ranking", "type", "consume", "time", "daily").contains("\"numval\":\"1060\""));
        assertTrue(AppRun.api(backend, "/q100/ranking", "type", "rich", "time", "daily").contains("小白兔"));
    }

    /** The page the last started activity opens: WebActivity's url. */
    static String page(Activity from) {
        Intent[] started = new Intent[1];
        // Consumes the next started intent; it must be a WebActivity, and its URL is taken from
        // the msgBanner extra.
        waitUntil("a page to open", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Intent i = started[0];
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        return ((WebTransportModel) i.getSerializableExtra("msgBanner")).url;
    }

    @Test
    public void giftRulesAndLinks() {
        ViewerLiveActivity room = enterRoom(backend, "13900000023", "老王钓鱼");
        String web = backend.baseUrl() + "/web";
        room.findViewById(R.id.btnGift).performClick();
        // The 贵族 tab holds gifts a non-noble user is refused or cannot afford.
        click(room, "贵族");
        click(room, "城堡");
        click(room, "赠送");
        waitUntil("the nobility refusal", () -> "贵族才能赠送此礼物".equals(ShadowToast.getTextOfLatestToast()));
        room.findViewById(R.id.btnGift).performClick();
        click(room, "贵族");
        click(room, "跑车");
        click(room, "赠送");
        // The recharge offer opens the recharge page with this user's uid in the query.
        click(room, "前往充值");
        assertEquals(web + "/recharge?uid=10023", page(room));
        // Neither refused gift took coins; the balance stays at "30".
        assertTrue(AppRun.api(backend, "/q101/mycoinremain").contains("\"30\""));
        // Parallel arrays: tapping links[i] in the gift panel must open web + pages[i].
        int[] links = {R.id.tv_nobility_dredge, R.id.btnExchangeDiamond, R.id.ivDayWards};
        String[] pages = {"/small/vippage", "/func/changeCoin", "/dailyreward"};
        for (int i = 0; i < links.length; i++) {
            room.findViewById(R.id.btnGift).performClick();
            // The panel is opened again each round and looked up by its giftDialog tag before the
            // link is tapped.
            DialogFragment[] panel = new DialogFragment[1];
            waitUntil("the gift panel", () -> (panel[0] = (DialogFragment) room.viewerLiveFragment.getChildFragmentManager().findFragmentByTag("giftDialog")) != null
                    && panel[0].getView() != null && panel[0].getDialog().isShowing());
            panel[0].getView().findViewById(links[i]).performClick();
            assertEquals(web + pages[i], page(room));
        }
    }

    @Test
    public void sharingIsTold() {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "小鹿酱");
        String[] platforms = {"微信", "朋友圈", "QQ", "QQ空间"};
        for (int i = 0; i < platforms.length; i++) {
            room.findViewById(R.id.btnShare).performClick();
            click(room, platforms[i]);
            // A copy the lambda can capture; after the i-th platform the group must hold exactly i
            // + 1 share messages, so each share is counted once.
            int shared = i + 1;
            waitUntil("the share on " + platforms[i], () -> im(TIMConversationType.Group, "10001").stream().filter(t -> t.contains("分享了主播")).count() == shared);
        }
        assertTrue(texts(room).stream().anyMatch(t -> t.contains("小白兔 分享了主播")));
    }

    /** Sends a C2C command (the JSON text the link-mic and partner messages carry) to user `to` as user `from`. */
    static void c2c(String from, String to, int action, String param) throws JSONException {
        TIMTextElem e = new TIMTextElem();
        // Unlike postToRoom, the userId goes in as a string, with the command's argument in param.
        e.setText(new JSONObject().put("userAction", action).put("userId", from).put("nickName", "").put("param", param).toString());
        TIMMessage m = new TIMMessage();
        m.addElement(e);
        // Sent as a C2C message from the sender's IM id to the target's.
        LocalImServer.post(new TIMUserProfile("live_" + from, "", ""), TIMConversationType.C2C, "live_" + to, m);
    }

    /** Taps the link-mic button, then the video link in its dialog: the request goes to the anchor. */
    static void askLinkMic(ViewerLiveActivity room, int requests) {
        room.findViewById(R.id.btnLinkMic).performClick();
        waitUntil("the link-mic dialog", () -> {
            Fragment d = room.viewerLiveFragment.getChildFragmentManager().findFragmentByTag("linkMicDialog");
            // Ready only when the video button of the dialog is enabled.
            return d != null && d.getView() != null && d.getView().findViewById(R.id.iv_video_linkmic).isEnabled();
        });
        room.viewerLiveFragment.getChildFragmentManager().findFragmentByTag("linkMicDialog").getView().findViewById(R.id.iv_video_linkmic).performClick();
        // requests is the expected running total of 100001 requests to the anchor, so a second ask
        // passes 2.
        waitUntil("the link-mic request", () -> im(TIMConversationType.C2C, "10001").stream().filter(t -> t.contains("\"userAction\":100001")).count() == requests);
    }

    @Test
    public void linkMicWithTheAnchor() throws Exception {
        ViewerLiveActivity room = enterRoom(backend, "13900000021", "小鹿酱");
        askLinkMic(room, 1);
        // The first request names the anchor and the viewer joined by an underscore.
        assertTrue(im(TIMConversationType.C2C, "10001").get(0).contains("10001_10021"));
        // A 100003 reply from the anchor shows its param text as the refusal.
        c2c("10001", "10021", 100003, "主播正忙，稍后再试");
        waitUntil("the refusal", () -> texts(room).contains("主播正忙，稍后再试"));
        click(room, "确定");
        askLinkMic(room, 2);
        // A 100002 reply carries the anchor's uid and a stream URL.
        c2c("10001", "10021", 100002, new JSONObject().put("uid", "10001").put("accelerateUrl", "rtmp://127.0.0.1/live/10001").toString());
        // Accepting shows the link-mic video view and sends a 10004 notice back to the anchor.
        waitUntil("the link-mic window and the join notice", () -> room.findViewById(R.id.linkMicVideoView).isShown()
                && im(TIMConversationType.C2C, "10001").stream().anyMatch(t -> t.contains("\"userAction\":10004")));
        // Leaving the room by swipe must also end the link, sending a 100006 message to the
        // anchor.
        swipe(room, true);
        waitUntil("the next room", () -> texts(room).contains("ID10011"));
        waitUntil("the link-mic exit", () -> im(TIMConversationType.C2C, "10001").stream().anyMatch(t -> t.contains("\"userAction\":100006")));
    }

    @Test
    public void linkMicNeedsIdentity() {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "小鹿酱");
        room.findViewById(R.id.btnLinkMic).performClick();
        // This user has no identity check, so the dialog offers 去认证.
        click(room, "去认证");
        waitUntil("the identity page", () -> {
            Intent i = shadowOf(room).getNextStartedActivity();
            // Polls the started intents until one names IdentityAuthFragment as its component
            // class.
            return i != null && i.getComponent().getClassName().equals(IdentityAuthFragment.class.getName());
        });
    }

    @Test
    public void linkMicWaitsForTheIdentityCheck() {
        ViewerLiveActivity room = enterRoom(backend, "13900000023", "小鹿酱");
        room.findViewById(R.id.btnLinkMic).performClick();
        // This user's identity check is pending, so only the toast appears.
        waitUntil("the pending check", () -> "实名认证中,请稍后~".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstRechargeOpensThePayPage() {
        // A different login and room, one in which the first-charge icon is shown.
        ViewerLiveActivity room = enterRoom(backend, "13800000021", "阿凯唱歌");
        waitUntil("the first-charge icon", () -> room.findViewById(R.id.ivFirstCharge).isShown());
        room.findViewById(R.id.ivFirstCharge).performClick();
        Fragment[] offer = new Fragment[1];
        waitUntil("the first-charge offer", () -> (offer[0] = room.viewerLiveFragment.getChildFragmentManager().findFragmentByTag("firstChargeDialog")) != null
                && offer[0].getView() != null);
        offer[0].getView().findViewById(R.id.btnBuy).performClick();
        Fragment[] pay = new Fragment[1];
        waitUntil("the pay page", () -> (pay[0] = room.viewerLiveFragment.getChildFragmentManager().findFragmentByTag("choosePay")) != null && pay[0].getView() != null);
        // The pay page's WebView is the first child of its container.
        WebView web = (WebView) ((ViewGroup) pay[0].getView().findViewById(R.id.layou)).getChildAt(0);
        // The loaded URL is the configured pay address with "?app=8" appended.
        assertEquals(WebUrlConfig.INSTANCE.getAppPayToast() + "?app=8", shadowOf(web).getLastLoadedUrl());
        // Calling onResume directly re-runs the room fragment's resume path; the icon must still
        // show afterwards.
        room.viewerLiveFragment.onResume();
        AppRun.settle(room);
        assertTrue(room.findViewById(R.id.ivFirstCharge).isShown());
    }

    @Test
    public void aSignInRewardShowsInTheRoom() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000022");
        // Waits for the IM login as well, since the reward is shown in a room entered after it.
        waitUntil("the hot list and IM", () -> texts(main).contains("老王钓鱼") && TIMManager.getInstance().getLoginUser() != null);
        AppRun.settle(main);
        // The amount passed here reappears in the reward text, "获得10金币".
        main.onDaySigned("10");
        ViewerLiveActivity room = next(main, ViewerLiveActivity.class);
        waitUntil("the reward", () -> texts(room).contains("获得10金币"));
    }

    /** The partner dialog's view once it is shown again for a new invite. */
    static View partnerDialog(ViewerLiveActivity room) {
        Fragment[] d = new Fragment[1];
        // The partner dialog lives in the activity's own fragment manager, not the room fragment's
        // child manager.
        waitUntil("the partner invite", () -> (d[0] = room.getSupportFragmentManager().findFragmentByTag("partnerStatusTips")) != null
                && d[0].getView() != null && ((DialogFragment) d[0]).getDialog().isShowing());
        return d[0].getView();
    }

    @Test
    public void aPartnerInviteIsAnswered() throws Exception {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "小鹿酱");
        // A 200001 command from anchor 10001 invites this viewer.
        c2c("10001", "10022", 200001, "");
        View invite = partnerDialog(room);
        assertTrue(invite.findViewById(R.id.rlAcceptInvite).isShown());
        invite.findViewById(R.id.btnAgreeInvite).performClick();
        // Agreeing switches the dialog to its accepted layout and sends 200002 back to the
        // inviter.
        waitUntil("the agreement", () -> invite.findViewById(R.id.rlAcceptInvited).isShown()
                && im(TIMConversationType.C2C, "10001").stream().anyMatch(t -> t.contains("\"userAction\":200002")));
        ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("partnerStatusTips")).dismiss();
        // The first dialog was dismissed above, so partnerDialog waits for the one this second
        // invite, from 10002, shows.
        c2c("10002", "10022", 200001, "");
        partnerDialog(room).findViewById(R.id.btnRefuseInvite).performClick();
        // Refusing sends 200003 to 10002 and removes the dialog fragment.
        waitUntil("the refusal", () -> im(TIMConversationType.C2C, "10002").stream().anyMatch(t -> t.contains("\"userAction\":200003"))
                && room.getSupportFragmentManager().findFragmentByTag("partnerStatusTips") == null);
    }

    /** Posts a line object (as the room's IM messages carry it, text or custom) into the anchor's group as user `from`. */
    static void roomLine(String from, String anchor, JSONObject line, boolean custom) {
        TIMElem e;
        // With custom set, the line goes as UTF-8 bytes in a custom element; otherwise as text.
        if (custom) {
            TIMCustomElem c = new TIMCustomElem();
            c.setData(line.toString().getBytes(StandardCharsets.UTF_8));
            e = c;
        } else {
            TIMTextElem t = new TIMTextElem();
            t.setText(line.toString());
            e = t;
        }
        TIMMessage m = new TIMMessage();
        m.addElement(e);
        LocalImServer.post(new TIMUserProfile("live_" + from, "", ""), TIMConversationType.Group, "live_" + anchor, m);
    }

    @Test
    public void roomEventsShowWhatTheirHandlersShow() throws Exception {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "老王钓鱼");
        RecyclerView heads = room.findViewById(R.id.grid_online);
        // Three heads and 520 diamonds before the injected events.
        waitUntil("the audience", () -> heads.getAdapter().getItemCount() == 3 && texts(room).contains("520"));
        List<View> danmu = danmu(room);
        JSONObject gift = new JSONObject().put("uid", 10006).put("userName", "土豪金").put("otherUserId", "10004").put("otherName", "老王钓鱼")
                .put("id", "5").put("name", "跑车").put("cid", 3).put("price", 3000).put("charge_assign", "50").put("giftAmount", 1).put("giftCount", 1)
                .put("data", new JSONObject().put("mutil", "0").put("remainCoins", "85000"));
        // The gift goes in as a custom element whose actionParam is the gift JSON as a string.
        roomLine("10006", "10004", new JSONObject().put("userAction", 257).put("actionParam", gift.toString()), true);
        // The expected 2020 equals 520 plus half of the 3000 price, matching the "50"
        // charge_assign.
        waitUntil("another's gift", () -> texts(room).contains("2020") && texts(room).contains("土豪金 送给主播跑车 1 个"));
        postToRoom("10006", "土豪金", "10004", 262, "离开了");
        // A 262 leave line from 10006 takes one head away.
        waitUntil("the exit", () -> heads.getAdapter().getItemCount() == 2);
        system("normal_bigGrab", new JSONObject().put("nickname", "土豪金").put("contents", new JSONObject().put("grab", "跑车").put("anchor", "阿凯唱歌").put("mutil", 0)));
        // The big-gift notice row joins nickname, anchor name and gift into a single line.
        waitUntil("the big-gift notice", () -> row(danmu, "土豪金在阿凯唱歌的房间送出一个跑车") != null);
        system("normal_outLiveSendMsg", new JSONObject().put("uid", "10007").put("nickname", "路过的风").put("level", "7").put("vipLevel", "0"));
        waitUntil("the offline line", () -> texts(room).stream().anyMatch(t -> t.contains("路过的风 离开了")));
        system("normal_setnospeaking", new JSONObject().put("uid", "live_10022").put("type", "global"));
        // A global mute naming this user's IM id brings the mute toast.
        waitUntil("the site mute", () -> "您已被禁言了".equals(ShadowToast.getTextOfLatestToast()));
        system("normal_sendMsgtoUser", new JSONObject().put("uid", "live_10004").put("contents", "请主播注意直播内容"));
        // The system message to a user brings a dialog whose confirm button must be tapped before
        // the next event.
        click(room, "确定");
        // Two action-270 lines from the anchor differ in nickName, headPic and msg; this one must
        // bring the mute notice, and the last one the kick.
        roomLine("10004", "10004", new JSONObject().put("userAction", 270).put("userId", 10022).put("nickName", "是全局").put("headPic", "4294967296").put("msg", "禁言"), false);
        waitUntil("the mute notice", () -> texts(room).contains("禁言提示"));
        click(room, "确定");
        system("normal_forceOffline", new JSONObject().put("uid", "live_10022").put("type", "0").put("contents", "账号违规已被封停"));
        waitUntil("the ban notice", () -> texts(room).contains("封号提示") && texts(room).contains("账号违规已被封停"));
        // The ban notice is dismissed with 取消, and the room stays open for the kick.
        click(room, "取消");
        roomLine("10004", "10004", new JSONObject().put("userAction", 270).put("userId", 10022).put("nickName", "").put("headPic", "4294967295").put("msg", "踢人"), false);
        // The kick finishes the room and shows its notice.
        waitUntil("the kick", () -> room.isFinishing() && texts(room).contains("您已被踢出房间"));
    }

    @Test
    public void aBanInTheRoomLogsOut() throws Exception {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "老王钓鱼");
        // Here an action-270 line with "封号" as msg brings the ban notice.
        roomLine("10004", "10004", new JSONObject().put("userAction", 270).put("userId", 10022).put("nickName", "").put("headPic", "4294967295").put("msg", "封号"), false);
        waitUntil("the ban notice", () -> texts(room).contains("封号提示"));
        // The click on the notice's confirm button runs inside AppRun.noExit, whose result must be
        // 0.
        assertEquals(Integer.valueOf(0), AppRun.noExit(() -> click(room, "确定")));
        assertEquals(StartActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        // After confirming, the app goes to StartActivity and the user is no longer logged in.
        assertFalse(UserInfoManager.INSTANCE.hasLogin());
    }

    @Test
    public void theMainScreenActsOnSystemMessages() throws Exception {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000022");
        waitUntil("the hot list and IM", () -> texts(main).contains("老王钓鱼") && TIMManager.getInstance().getLoginUser() != null);
        // a room listens to its own group while it is open; the main screen shown again listens to the app's
        getInstrumentation().callActivityOnPause(main);
        // The room is entered from the paused main screen and closed right away.
        enterRoom(main, "老王钓鱼").findViewById(R.id.ivCloseRoom).performClick();
        getInstrumentation().callActivityOnResume(main);
        AppRun.settle(main);
        // Clears earlier logs so the count below is exactly one upload.
        ShadowLog.clear();
        system("normal_UPLOG", new JSONObject().put("uid", "live_10022").put("type", "log"));
        // The upload shows as one log entry under the KdingCosManager tag.
        waitUntil("the log upload", () -> ShadowLog.getLogsForTag("KdingCosManager").size() == 1);
        system("normal_waplogin", new JSONObject().put("uid", "10022").put("showMsg", "您的账号已在网页登录"));
        waitUntil("the forced logout", () -> texts(main).contains("您的账号已在网页登录"));
        // The web-login notice is confirmed inside AppRun.noExit, then leads to StartActivity and
        // a logout.
        assertEquals(Integer.valueOf(0), AppRun.noExit(() -> click(main, "确认")));
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserInfoManager.INSTANCE.hasLogin());
    }

    @Test
    public void aBanOnTheMainScreenLogsOut() throws Exception {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000022");
        waitUntil("the hot list and IM", () -> texts(main).contains("老王钓鱼") && TIMManager.getInstance().getLoginUser() != null);
        AppRun.settle(main);
        // The same ban system message as in the room, received by the main screen.
        system("normal_forceOffline", new JSONObject().put("uid", "live_10022").put("type", "0").put("contents", "账号违规已被封停"));
        waitUntil("the ban notice", () -> texts(main).contains("封号提示") && texts(main).contains("账号违规已被封停"));
        assertEquals(Integer.valueOf(0), AppRun.noExit(() -> click(main, "确认")));
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After the ban is confirmed, the IM session has no logged-in user.
        assertEquals(null, TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void aRoomAdminMutesFromTheUserCard() throws Exception {
        // This login is a room admin, whose card on a user offers a menu.
        ViewerLiveActivity room = enterRoom(backend, "13900000006", "小鹿酱");
        postToRoom("10022", "小白兔", "10001", 260, "打扰了");
        waitUntil("the chat line", () -> texts(room).stream().anyMatch(t -> t.contains("打扰了")));
        click(room, texts(room).stream().filter(t -> t.contains("打扰了")).findFirst().get());
        Fragment[] card = new Fragment[1];
        // The card is ready once it is shown with user 10022's ID and its menu button visible.
        waitUntil("the card with its menu", () -> (card[0] = room.getSupportFragmentManager().findFragmentByTag("dialog")) != null && card[0].getView() != null
                && texts(room).contains("ID 10022") && card[0].getView().findViewById(R.id.btnMore_click).isShown());
        card[0].getView().findViewById(R.id.btnMore_click).performClick();
        click(room, "禁言");
        waitUntil("the mute", () -> "禁言成功".equals(ShadowToast.getTextOfLatestToast())
                && AppRun.api(backend, "/q100/uinfo", "muid", "10006", "uid", "10022", "auid", "10001").contains("\"noWords_live\":true"));
        // The mute is also announced to the group as userAction 274 naming 10022.
        assertTrue(im(TIMConversationType.Group, "10001").stream().anyMatch(t -> t.contains("\"userAction\":274") && t.contains("10022")));
    }

    @Test
    public void aSiteManagerMutesSealsAndClosesFromTheUserCard() throws Exception {
        ViewerLiveActivity room = enterRoom(backend, "13900000021", "小鹿酱");
        postToRoom("10022", "小白兔", "10001", 260, "打扰了");
        waitUntil("the chat line", () -> texts(room).stream().anyMatch(t -> t.contains("打扰了")));
        // Each pair is a menu item and its success toast; each round opens the card again from the
        // chat line.
        for (String[] item : new String[][]{{"全站禁言", "禁言成功"}, {"封号", "封号成功"}, {"关闭直播间10分钟", "禁播成功"}}) {
            click(room, texts(room).stream().filter(t -> t.contains("打扰了")).findFirst().get());
            Fragment[] card = new Fragment[1];
            waitUntil("the card with its menu", () -> (card[0] = room.getSupportFragmentManager().findFragmentByTag("dialog")) != null && card[0].getView() != null
                    && texts(room).contains("ID 10022") && card[0].getView().findViewById(R.id.btnMore_click).isShown());
            card[0].getView().findViewById(R.id.btnMore_click).performClick();
            click(room, item[0]);
            waitUntil(item[0], () -> item[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // The site-wide mute must be recorded on the backend as noWords_all.
        assertTrue(AppRun.api(backend, "/q100/uinfo", "muid", "10021", "uid", "10022", "auid", "10001").contains("\"noWords_all\":true"));
    }

    @Test
    public void aTeleportDanmuAsksToGoToItsRoom() throws Exception {
        ViewerLiveActivity room = enterRoom(backend, "13900000022", "老王钓鱼");
        List<View> danmu = danmu(room);
        String[] rich = other(backend, "13900000006");
        // A teleport aimed at room 10004, the room already entered, is refused when tapped.
        AppRun.api(backend, "/q100/useprop", as(rich, "auid", "10004", "field", "transfer", "contents", "来看大鱼"));
        waitUntil("the teleport here", () -> row(danmu, "土豪金：来看大鱼") != null);
        row(danmu, "土豪金：来看大鱼").performClick();
        waitUntil("the refusal", () -> "您已经在本房间无法传送".equals(ShadowToast.getTextOfLatestToast()));
        // A teleport to room 10005 asks for confirmation before leaving.
        AppRun.api(backend, "/q100/useprop", as(rich, "auid", "10005", "field", "transfer", "contents", "来看画画"));
        waitUntil("the teleport there", () -> row(danmu, "土豪金：来看画画") != null);
        row(danmu, "土豪金：来看画画").performClick();
        waitUntil("the question", () -> texts(room).contains("确定要退出吗？"));
        click(room, "确定");
        DeblockingFragmentDialog[] lock = {null};
        // Room 10005 is locked; its password dialog is tagged "dialog" in the room fragment's
        // manager.
        waitUntil("the room's password", () -> (lock[0] = (DeblockingFragmentDialog) room.viewerLiveFragment.getFragmentManager().findFragmentByTag("dialog")) != null);
        ((EditText) lock[0].getView().findViewById(R.id.tv_import_deblocking_psd)).setText("2468");
        lock[0].getView().findViewById(R.id.btn_affirm_deblocking).performClick();
        // The started room intent's LiveModel must name host 10005, and the current room finishes.
        Intent there = AppRun.started(room, ViewerLiveActivity.class);
        assertEquals("10005", ((LiveModel) there.getSerializableExtra("chatRoomMsg")).getHost().getUid());
        assertTrue(room.isFinishing());
    }
}
