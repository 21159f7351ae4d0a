/*
 * Enters the older room screen as a viewer, against a fresh local Backend per test, and checks
 * what only a viewer gets there: reporting the anchor, link-mic requests and refusals, the VIP
 * gate after watch time, the player's network and end events, switching to a family room, and
 * claiming daily task rewards. Every test goes through enter, which logs in, finds the anchor's
 * entry in the server's home list and opens the room, remembering it in the room field so that
 * tearDown can cancel the room's watch timer. Incoming IM messages are injected through
 * AnchorTest.imFrom, and player events go straight to the player's listener, fetched by
 * reflection.
 */
package com.calrovel.live;

import static com.calrovel.live.AnchorTest.imFrom;
import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.application.App;
import com.calrovel.live.fragment.IdentityAuthFragment;
import com.galmeto.base.bean.live.LiveModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;

import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** The old room (NewRoomActivity) as a viewer sees it: the anchor room's features of NewChatLink that only a viewer gets, and its daily tasks. */
@RunWith(RobolectricTestRunner.class)
public class OldRoomTest {
    private Backend backend;
    /**
     * The last room entered, set by enter and read by tearDown; each test's local room variable
     * hides this field.
     */
    private NewRoomActivity room;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
        // the room's once-a-second watch timer stops, as the test's process would end (it counts the daily watch time in App)
        java.util.Timer timer = room == null ? null : ReflectionHelpers.getField(room.roomFragment.chatLink, "watchTimer");
        if (timer != null) timer.cancel();
    }

    @Test
    public void reportTheAnchorAndLinkMicNeedsAnAuth() {
        NewRoomActivity room = enter("13900000006", "10004");
        tap(room, "举报");
        tap(room, "广告骚扰");
        waitUntil("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's stored reports, read from its data field by reflection, each an array of
        // reporter, anchor and reason.
        List<String[]> reports = ReflectionHelpers.getField(ReflectionHelpers.getField(backend, "data"), "reports");
        assertEquals("10006>10004>广告骚扰", String.join(">", reports.get(0)));
        room.findViewById(R.id.btnLinkMic).performClick();
        waitUntil("the auth offer", () -> texts(room).contains("连麦前需要实名认证"));
        tap(room, "去认证");
        next(room, IdentityAuthFragment.class);
    }

    @Test
    public void linkMicAskedFromTheRoomAndRefusedByTheAnchor() throws Exception {
        NewRoomActivity room = enter("13900000021", "10004");
        room.findViewById(R.id.btnLinkMic).performClick();
        waitUntil("the link-mic choice", () -> texts(room).contains("点击按钮向主播发起连麦"));
        // The link-mic choice opens in the newest window, so its video button is looked up in the
        // last one.
        AppRun.windows(room).get(AppRun.windows(room).size() - 1).findViewById(R.id.iv_video_linkmic).performClick();
        // The request reaches the anchor as a C2C text message to live_10004 whose text holds the
        // anchor's and the viewer's ids joined by an underscore.
        waitUntil("the request", () -> LocalImServer.messages(TIMConversationType.C2C, "live_10004").stream()
                .anyMatch(m -> ((TIMTextElem) m.getElement(0)).getText().contains("10004_10021")));
        // The anchor's answer is injected as a C2C message to the viewer's conversation; its param
        // carries the text the toast must show.
        imFrom("10004", "老王钓鱼", TIMConversationType.C2C, "live_10021", new JSONObject().put("userAction", 100003).put("userId", "10004")
                .put("param", "主播拒绝了您的连麦请求"));
        waitUntil("the refusal", () -> "主播拒绝了您的连麦请求".equals(ShadowToast.getTextOfLatestToast()) && !texts(room).contains("正在连麦中…"));
    }

    @Test
    public void badNetworkEndedLiveWatchTimeAndTheVipGate() {
        NewRoomActivity room = enter("13900000007", "10002");
        // Two minutes are 120 seconds, so starting the count at 118 brings the VIP offer after
        // about two more seconds in the room instead of two minutes.
        App.roomalrWatchTime = 118;
        waitUntil("the VIP offer after two minutes watched", () -> texts(room).contains("成为VIP，感受与主播的近距离接触。专属权限：私聊，连麦，进场特效"));
        tap(room, "取消");
        // Without VIP, link-mic offers the upgrade instead of a request.
        room.findViewById(R.id.btnLinkMic).performClick();
        waitUntil("the upgrade offer", () -> texts(room).contains("点击前往升级"));
        tap(room, "取消");
        // The main player and its listener are taken by reflection so that SDK events can be fed
        // in directly.
        TXLivePlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(room, "presenter"), "mainPlayer");
        ITXLivePlayListener sdk = ReflectionHelpers.getField(player, "listener");
        sdk.onPlayEvent(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, new Bundle());
        // A single disconnect leaves the player playing; only the second brings the network
        // dialog.
        assertTrue(player.isPlaying());
        sdk.onPlayEvent(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, new Bundle());
        waitUntil("the network dialog", () -> texts(room).contains("当前主播的网络状态不佳!"));
        // The player is stopped first, so that isPlaying after the retry proves the retry started
        // it again.
        player.stopPlay(true);
        tap(room, "重试");
        assertTrue(player.isPlaying());
        sdk.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
        waitUntil("the end notice", () -> texts(room).contains("直播已结束!"));
    }

    @Test
    public void aSameFamilyRoomPickedSwitchesTheRoom() {
        NewRoomActivity room = enter("13900000006", "10001");
        // The list needs more than two rows for position 2 to exist.
        waitUntil("the family rooms", () -> texts(room).contains("星光家族") && rows(room).getAdapter().getItemCount() > 2);
        // Picking the third row, the room with ID10002, switches this screen to that room.
        rows(room).findViewHolderForAdapterPosition(2).itemView.performClick();
        AnchorTest.frames(room);
        waitUntil("the family room", () -> texts(room).contains("ID10002"));
    }

    @Test
    public void dailyTaskRewardIsClaimedOnceWithWechatBound() throws Exception {
        // 路过的风 watched 700 seconds and shared once today: those tasks are done, his WeChat not bound yet
        backend.clock(LocalDate.now().atTime(12, 0));
        NewRoomActivity room = enter("13900000007", "10002");
        ImageView icon = room.findViewById(R.id.dailtBtn);
        // Whether a reward is claimable shows in the icon's drawable, compared by the resource it
        // was created from.
        waitUntil("the claimable task's icon", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_dialy_get);
        icon.performClick();
        // 700 of 1800 seconds is 38.9%, shown as 39%; the two finished tasks come first, each at
        // 100% with a claim button.
        waitUntil("the server's tasks, the done ones first", () -> String.join(",", texts(room)).contains("观看直播10分钟,100%,领取,分享直播间1次,100%,领取,观看直播30分钟,39%,0/1"));
        tap(room, "领取");
        // The first claim asks for a WeChat binding, recognised by the dialog holding btnRelogin.
        waitUntil("the bind-WeChat prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnRelogin) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRelogin).performClick();
        FragmentTransparentActivtiy bind = next(room, FragmentTransparentActivtiy.class);
        tap(bind, "绑定");
        waitUntil("the binding", () -> texts(bind).contains("绑定成功"));
        // After binding, the first claim button left is the share task's.
        tap(room, "领取");
        waitUntil("the share task's reward taken", () -> String.join(",", texts(room)).contains("分享直播间1次,100%,已领取"));
        assertEquals("320", coins());
        // Claiming the same share task again straight through the API answers code 400 and leaves
        // the coins at 320, so the reward is paid only once.
        assertEquals("400", new JSONObject(AppRun.api(backend, "/q100/taskreward", "cate", "share", "pos", "1")).getString("code"));
        assertEquals("320", coins());
        tap(room, "领取");
        // The watch task's reward adds 10 coins, 320 to 330, and leaves nothing to claim.
        waitUntil("the watch task's reward taken", () -> !texts(room).contains("领取"));
        assertEquals("330", coins());
        // The task dialog is closed through whichever window holds its close button.
        for (View w : AppRun.windows(room)) if (w.findViewById(R.id.btnClose) != null) w.findViewById(R.id.btnClose).performClick();
        AppRun.animate(room);
        // With no reward left, the icon returns to its plain drawable.
        assertEquals(R.drawable.icon_dialy, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // 20 minutes more in the room: the 30-minute task is done
        backend.clock(LocalDate.now().atTime(12, 20));
        icon.performClick();
        waitUntil("the 30 minutes watched", () -> String.join(",", texts(room)).contains("观看直播30分钟,100%,领取"));
    }

    private String coins() throws Exception {
        return new JSONObject(AppRun.api(backend, "/q100/mycapital")).getJSONObject("data").getString("coin");
    }

    private static RecyclerView rows(NewRoomActivity room) {
        // The family list sits in a window of its own, so the first window that contains it is
        // used.
        for (View w : AppRun.windows(room)) if (w.findViewById(R.id.rv_family_list) != null) return w.findViewById(R.id.rv_family_list);
        throw new AssertionError("no family list");
    }

    /** Logs in and enters the anchor's room from the home list's rooms through the room's own opener, NewRoomActivity.startRoom (no screen calls it). */
    private NewRoomActivity enter(String phone, String host) {
        // A static field keeps its value from one test to the next, so it is reset before each
        // entry.
        ReflectionHelpers.setStaticField(com.calrovel.live.utils.Utility.class, "lastInterval", 0L);
        TabMenuActivity main = AppRun.mainScreen(backend, phone);
        LiveModel live = null;
        // The rm list is searched for the entry whose rid equals host; with no match live stays
        // null, and with several the last one wins.
        for (JsonElement e : JsonParser.parseString(AppRun.api(backend, "/live/list", "type", "rm")).getAsJsonObject().getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("rid").getAsString().equals(host)) live = new Gson().fromJson(e, LiveModel.class);
        }
        NewRoomActivity.startRoom(main, live, null);
        NewRoomActivity room = this.room = next(main, NewRoomActivity.class);
        AnchorTest.frames(room);
        // The room is ready once it shows the anchor's ID and the prompt dismissed next.
        waitUntil("the room", () -> texts(room).contains("ID" + host) && texts(room).contains("知道了"));
        tap(room, "知道了");
        return room;
    }
}
