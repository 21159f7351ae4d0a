/*
 * Drives the anchor's room in Robolectric against a backend replacement to check PKs: requests
 * arriving over the local IM server, accepting, refusing and blocking them, picked and random
 * matches, live scores from gifts, the end and the record, and a viewer's view of a running PK.
 * Each test starts a fresh backend in setUp and stops it in tearDown. The static helpers build IM
 * commands with requestFrom, read the last command sent to a peer with action, and find views in
 * dialogs with view; other tests can reuse them. Tests move the clock by polling with waitUntil,
 * and random matching also needs later() to advance the main looper.
 */
package com.calrovel.live;

import static com.calrovel.live.AnchorTest.closeAnnouncement;
import static com.calrovel.live.AnchorTest.goLive;
import static com.calrovel.live.AnchorTest.imFrom;
import static com.calrovel.live.AnchorTest.lastCommand;
import static com.calrovel.live.AnchorTest.shows;
import static com.calrovel.live.AnchorTest.startLive;
import static com.calrovel.live.AppRun.postAs;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.fragment.pklive.PkExplainFragment;
import com.calrovel.live.fragment.pklive.PkMatchingFragment;
import com.galmeto.base.bean.live.LiveModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMTextElem;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** PK between two live anchors in the anchor's room: choosing, requesting, answering, the scores, the end, refusing PKs. */
@RunWith(RobolectricTestRunner.class)
public class PkTest {
    /**
     * Started fresh for each test so that PK requests, blocks and records from one test do not
     * reach the next.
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
    public void acceptedRequestStartsThePkAndGiftsRaiseItsScore() throws Exception {
        NewRoomActivity room = live();
        // Both server-side requests to 10007 must come back with code 200 before the matching IM
        // requests are sent; the later check in the refusal test shows the server also answers
        // requests by itself.
        assertTrue(postAs(backend, "13900000001", "/pk/request", "pkuid", "10007", "type", "0").contains("\"code\":\"200\""));
        assertTrue(postAs(backend, "13900000002", "/pk/request", "pkuid", "10007", "type", "0").contains("\"code\":\"200\""));
        requestFrom("10001", "小鹿酱");
        waitUntil("the request", () -> texts(room).contains("小鹿酱向你发起PK请求"));
        tap(room, "接受");
        waitUntil("the PK", () -> room.findViewById(R.id.tv_self_anchor) != null && room.findViewById(R.id.tv_self_anchor).isShown());
        // Accepting sends command 1012 back to the requester.
        assertEquals(1012, action("live_10001"));
        // A second request during a running PK is answered 1013 without any dialog.
        requestFrom("10002", "阿凯唱歌");
        waitUntil("the busy answer", () -> action("live_10002") == 1013);
        postAs(backend, "13900000006", "/q100/buygrab", "auid", "10007", "grabid", "2", "num", "3");
        // Three of gift 2 bought in room 10007 raise only this side's score, to 30; the opponent
        // stays at 0.
        waitUntil("the score", () -> "30".equals(text(room, R.id.tv_self_anchor)) && "0".equals(text(room, R.id.tv_other_anchor)));
        room.findViewById(R.id.iv_pk_img).performClick();
        waitUntil("the supporters", () -> texts(room).contains("土豪金"));
        // The PK clock reads a remaining time from 04:00 to 05:59.
        assertTrue(text(room, R.id.tv_pk_totel_time).matches("0[45]:\\d\\d"));
        room.findViewById(R.id.btnLivePk).performClick();
        waitUntil("the stop dialog", () -> texts(room).contains("当前正在PK中,是否结束?"));
        tap(room, "结束PK");
        // Ending the PK sends 1014 to the opponent before the score views are removed from the
        // room.
        waitUntil("the end told to the other anchor", () -> action("live_10001") == 1014);
        waitUntil("the PK's end", () -> room.findViewById(R.id.tv_self_anchor) == null);
        room.findViewById(R.id.btnLivePk).performClick();
        view(room, R.id.ivPkRecord).performClick();
        // The record lists the finished PK against the opponent with the 30 stars and a 100% win
        // rate.
        waitUntil("the record", () -> texts(room).contains("100%") && texts(room).contains("小鹿酱") && texts(room).contains("星光:30"));
    }

    /**
     * Closing a first live and going live again in the same app run must still leave the room
     * receiving IM PK requests.
     */
    @Test
    public void aSecondLiveOfTheSameRunGetsRequests() throws Exception {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        NewRoomActivity first = AnchorTest.submitIdentity(main);
        closeAnnouncement(first);
        startLive(first);
        first.findViewById(R.id.ivClose).performClick();
        waitUntil("the confirm", () -> texts(first).contains("您的观众正在赶来的路上，请问您要结束直播吗？"));
        tap(first, "确定");
        waitUntil("the summary", () -> texts(first).contains("星id:  10007"));
        NewRoomActivity.startLiveRoom(main, "10007");
        NewRoomActivity room = AppRun.next(main, NewRoomActivity.class);
        startLive(room);
        requestFrom("10001", "小鹿酱");
        waitUntil("the request", () -> texts(room).contains("小鹿酱向你发起PK请求"));
    }

    @Test
    public void pickedAnchorGetsTheRequestUntilCancelledAndRefusingIsKept() throws Exception {
        NewRoomActivity room = live();
        pick(room, "小鹿酱", "10001");
        // A pick shows the waiting panel and sends command 1010 to the picked anchor.
        waitUntil("the request", () -> room.findViewById(R.id.ll_pk_down).isShown() && action("live_10001") == 1010);
        // The request's param names the sender, uid 10007.
        assertEquals("10007", new JSONObject(lastCommand("live_10001").getString("param")).getString("uid"));
        room.findViewById(R.id.tv_pk_cancel).performClick();
        // Cancelling while waiting sends 1015 to the same anchor.
        waitUntil("the cancel", () -> action("live_10001") == 1015);
        room.findViewById(R.id.btnLivePkSetting).performClick();
        waitUntil("the setting", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the setting toggle the server refuses new requests to 10007 with the "PK closed"
        // message.
        assertTrue(postAs(backend, "13900000001", "/pk/request", "pkuid", "10007", "type", "0").contains("对方已关闭PK"));
    }

    /** Picks the anchor by nickname from the live anchors of the PK sheet and asks for a PK. */
    static void pick(NewRoomActivity room, String nickname, String uid) {
        room.findViewById(R.id.btnLivePk).performClick();
        view(room, R.id.ivPkModelSelect).performClick();
        waitUntil("the online anchors", () -> texts(room).contains("10002"));
        ((EditText) view(room, R.id.et_pk_search)).setText(nickname);
        tap(room, "搜索");
        waitUntil("the anchor found", () -> texts(room).contains(uid) && !texts(room).contains(uid.equals("10001") ? "10002" : "10001"));
        tap(room, "发起PK");
    }

    /** The main looper's clock moves on a fifth of a second (the match waits a second between candidates). */
    static boolean later() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return true;
    }

    /** The command of the last IM message to this user (TCPKMgr's userAction). */
    static int action(String peer) {
        try {
            return LocalImServer.messages(TIMConversationType.C2C, peer).isEmpty() ? 0 : lastCommand(peer).getInt("userAction");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A view of the activity's windows (dialogs included), the last one shown. */
    static View view(NewRoomActivity room, int id) {
        View[] found = {null};
        waitUntil("view " + id, () -> {
            for (View w : AppRun.windows(room)) if (w.findViewById(id) != null && w.findViewById(id).isShown()) found[0] = w.findViewById(id);
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void requestsAreRefusedBlockedAndRefusedDuringLinkMic() throws Exception {
        NewRoomActivity room = live();
        postAs(backend, "13900000001", "/pk/request", "pkuid", "10007", "type", "0");
        requestFrom("10001", "小鹿酱");
        waitUntil("the request", () -> texts(room).contains("小鹿酱向你发起PK请求"));
        tap(room, "拒绝");
        waitUntil("the refusal", () -> action("live_10001") == 1013);
        postAs(backend, "13900000002", "/pk/request", "pkuid", "10007", "type", "0");
        requestFrom("10002", "阿凯唱歌");
        waitUntil("the request", () -> texts(room).contains("阿凯唱歌向你发起PK请求"));
        tap(room, "屏蔽");
        waitUntil("the block's question", () -> texts(room).contains("是否不再接受此人请求？"));
        tap(room, "确定");
        waitUntil("the refusal", () -> action("live_10002") == 1013);
        // A blocked anchor is also refused by the server, with the "refused your PK request"
        // message.
        assertTrue(postAs(backend, "13900000002", "/pk/request", "pkuid", "10007", "type", "0").contains("对方已拒绝您的PK请求"));
        pick(room, "阿凯唱歌", "10002");
        waitUntil("the block kept", () -> "当前主播不接受你的PK请求".equals(ShadowToast.getTextOfLatestToast()));
        // Picking a blocked anchor only shows a toast; the last command to 10002 is still the
        // refusal, so no new 1010 was sent.
        assertEquals(1013, action("live_10002"));
        // The block concerns only 10002; 10001 can still request.
        assertTrue(postAs(backend, "13900000001", "/pk/request", "pkuid", "10007", "type", "0").contains("\"code\":\"200\""));
        postAs(backend, "13900000006", "/live/enterroom", "rid", "10007");
        // The viewer must be in chatLink's member list before the link-mic request can be shown
        // and accepted.
        waitUntil("the room's audience", () -> ReflectionHelpers.<List<?>>getField(room.roomFragment.chatLink, "memberList").size() == 1);
        AnchorTest.requestLinkMic("10006", "土豪金");
        waitUntil("the link-mic request", () -> shows(room, "土豪金"));
        tap(room, "接受");
        waitUntil("the link", () -> backend.linkMics(10007).contains("10006"));
        room.findViewById(R.id.btnLivePk).performClick();
        // The PK button is refused at once with a toast while a link-mic is running.
        assertEquals("连麦时不允许PK", ShadowToast.getTextOfLatestToast());
        // The message count taken here lets the wait below tell the new busy answer apart from the
        // earlier 1013 to 10001.
        int before = LocalImServer.messages(TIMConversationType.C2C, "live_10001").size();
        requestFrom("10001", "小鹿酱");
        waitUntil("the busy answer", () -> LocalImServer.messages(TIMConversationType.C2C, "live_10001").size() > before && action("live_10001") == 1013);
        // The request never reaches the screen during link-mic.
        assertFalse(texts(room).contains("小鹿酱向你发起PK请求"));
    }

    @Test
    public void randomMatchAsksTheNextAnchorAfterARefusal() throws Exception {
        NewRoomActivity room = live();
        // Reused as the IM answer of 10001 for both the picked request and the first match
        // request.
        JSONObject refusal = new JSONObject().put("uid", "10001").put("nickname", "小鹿酱").put("message", "主播拒绝了你的pk请求");
        JSONObject refused = new JSONObject().put("userAction", 1013).put("userId", "10001").put("nickName", "小鹿酱").put("param", refusal.toString());
        // the refusal of a picked request before the match is not the match's answer
        pick(room, "小鹿酱", "10001");
        waitUntil("the picked request", () -> action("live_10001") == 1010);
        imFrom("10001", "小鹿酱", TIMConversationType.C2C, "live_10007", refused);
        // Counted after the picked request's refusal, so a larger count later can only come from
        // the match.
        int picked = LocalImServer.messages(TIMConversationType.C2C, "live_10001").size();
        waitUntil("the refusal", () -> texts(room).contains("主播拒绝了你的pk请求"));
        room.findViewById(R.id.btnLivePk).performClick();
        view(room, R.id.ivPkExplain).performClick();
        // The explanation opens as a dialog fragment tagged "dialog" under chatLink's fragment
        // manager.
        waitUntil("the explanation", () -> room.roomFragment.chatLink.getFragmentManager().findFragmentByTag("dialog") instanceof PkExplainFragment);
        view(room, R.id.ivPkModelMatch).performClick();
        waitUntil("the first match's request", () -> later() && LocalImServer.messages(TIMConversationType.C2C, "live_10001").size() > picked);
        imFrom("10001", "小鹿酱", TIMConversationType.C2C, "live_10007", refused);
        // After 10001 refuses, the match waits and then asks the next candidate, 10002; its param
        // type is "match", not "optional".
        waitUntil("the next match's request", () -> later() && action("live_10002") == 1010);
        assertEquals("match", new JSONObject(lastCommand("live_10002").getString("param")).getString("type"));
        // a match cancelled right after its candidates came asks no one and the room goes on
        view(room, R.id.llCancelMatch).performClick();
        room.findViewById(R.id.btnLivePk).performClick();
        view(room, R.id.ivPkModelMatch).performClick();
        // Reads the matching fragment's private list so that the cancel below comes only after the
        // candidates are known.
        waitUntil("the candidates", () -> !ReflectionHelpers.<List<?>>getField(PkMatchingFragment.getInstance(), "matchList").isEmpty());
        view(room, R.id.llCancelMatch).performClick();
        // Two seconds of looper time, enough for pending match steps to run after the cancel.
        for (int i = 0; i < 10; i++) later();
        assertFalse(room.isFinishing());
    }

    @Test
    public void aViewerSeesThePkScoresAndGoesToTheOpponentsRoom() throws Exception {
        // Sets up a PK on the server between 10001 and 10002 (10002 answers with result 1) before
        // the viewer opens 10001's room.
        assertTrue(postAs(backend, "13900000001", "/pk/request", "pkuid", "10002", "type", "0").contains("\"code\":\"200\""));
        assertTrue(postAs(backend, "13900000002", "/pk/result", "pkid", "10001", "result", "1").contains("\"code\":\"200\""));
        ReflectionHelpers.setStaticField(com.calrovel.live.utils.Utility.class, "lastInterval", 0L);
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000022");
        LiveModel live = null;
        // Looks up room 10001 in the "rm" live list and turns it into a LiveModel; if it is not
        // listed, live stays null.
        for (JsonElement e : JsonParser.parseString(AppRun.api(backend, "/live/list", "type", "rm")).getAsJsonObject().getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("rid").getAsString().equals("10001")) live = new Gson().fromJson(e, LiveModel.class);
        }
        NewRoomActivity.startRoom(main, live, null);
        NewRoomActivity room = AppRun.next(main, NewRoomActivity.class);
        AnchorTest.frames(room);
        waitUntil("the room", () -> texts(room).contains("ID10001") && texts(room).contains("知道了"));
        tap(room, "知道了");
        // A group message with command 1016 and the anchor's id makes the viewer's room show the
        // PK views.
        imFrom("10001", "小鹿酱", TIMConversationType.Group, "live_10001", new JSONObject().put("userAction", 1016).put("msg", "10001"));
        waitUntil("the PK", () -> room.findViewById(R.id.tv_self_anchor) != null && room.findViewById(R.id.tv_self_anchor).isShown());
        postAs(backend, "13900000006", "/q100/buygrab", "auid", "10002", "grabid", "2", "num", "2");
        // Two of gift 2 given to 10002 show as 20 on the opponent's side; 10001's own side stays
        // 0.
        waitUntil("the score", () -> "20".equals(text(room, R.id.tv_other_anchor)) && "0".equals(text(room, R.id.tv_self_anchor)));
        postAs(backend, "13900000001", "/pk/end", "flag", "1");
        waitUntil("the result", () -> room.findViewById(R.id.ivOtherResultIcon).isShown());
        // Having lost 0 to 20, 10001's record holds pkResult "2".
        assertTrue(postAs(backend, "13900000001", "/pk/record").contains("\"pkResult\":\"2\""));
        room.findViewById(R.id.tv_pk_go_other).performClick();
        List<LiveModel> rooms = ReflectionHelpers.getField(room, "roomList");
        // Going to the opponent moves the room pager to the page whose room id is 10002.
        assertEquals("10002", rooms.get(ReflectionHelpers.<Integer>getField(room, "currentPageIndex")).getAvRoomId());
    }

    /** Another live anchor's request (TCPKMgr's command 1010) through the IM replacement. */
    static void requestFrom(String uid, String nickname) throws Exception {
        JSONObject request = new JSONObject().put("uid", uid).put("rid", uid).put("nickname", nickname).put("type", "optional")
                .put("level", "12").put("steamUrl", "rtmp://127.0.0.1/live/" + uid).put("accelerateUrl", "rtmp://127.0.0.1/live/" + uid);
        imFrom(uid, nickname, TIMConversationType.C2C, "live_10007",
                new JSONObject().put("userAction", 1010).put("userId", uid).put("nickName", nickname).put("param", request.toString()));
    }

    /**
     * Logs in as the phone of uid 10007, closes the announcement and starts the live, so the room
     * is ready for PK requests.
     */
    NewRoomActivity live() {
        NewRoomActivity room = goLive(backend, "13900000007");
        closeAnnouncement(room);
        startLive(room);
        return room;
    }

    static String text(NewRoomActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }
}
