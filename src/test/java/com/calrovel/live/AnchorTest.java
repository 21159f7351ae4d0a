/*
 * Robolectric tests that drive the anchor side of the live app against a Backend started for each
 * test and the in-process LocalImServer. Most tests log in through AppRun, reach NewRoomActivity
 * with goLive and go on air with startLive. They then act through views, injected IM commands and
 * direct form posts, and check toasts, shown texts, IM traffic and the backend's replies. call
 * reuses the app's static UserInfoManager session, while login and post act like a second device
 * with their own uid and token. Waits go through AppRun.waitUntil, and clickLater and frames move
 * the main looper's clock so that timed UI work runs.
 */
package com.calrovel.live;

import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.activity.IdentityAuthPerActivity;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.fragment.EightRankDayFragmentDialog;
import com.calrovel.live.fragment.IdentityAuthFragment;
import com.calrovel.live.fragment.PersonalInfoFragmengDailog;
import com.calrovel.live.fragment.redpacket.SendReaPacketFragment;
import com.calrovel.live.view.ShotRoomDialog;
import com.calrovel.live.room.LiverLiveActivity;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.helper.UserInfoManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quararen.lifcycleliveav.pullplayer.LifecycleTXPusher;
import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePusher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** The anchor's jobs: identity auth, going live in NewRoomActivity, the anchor's room, ending the live. */
@RunWith(RobolectricTestRunner.class)
public class AnchorTest {
    /**
     * A new Backend is started before each test and stopped after it; its baseUrl, smsCode,
     * shares, linkMics and private data are read by the tests and helpers below.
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
    public void identityAuthSubmitOpensTheAnchorRoom() throws IOException {
        // Logs in as this phone's user; the last check expects room id 10007, so this phone
        // belongs to user 10007.
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        IdentityAuthFragment auth = openIdentityAuth(main);
        ((EditText) auth.findViewById(R.id.relName)).setText("张三");
        ((EditText) auth.findViewById(R.id.strPhone)).setText("13900000007");
        ((EditText) auth.findViewById(R.id.strCdCard)).setText("110101199001011");
        // The 15-digit card number keeps the confirm button disabled, so the length check in the
        // form is tested before anything is sent.
        assertFalse(auth.findViewById(R.id.btnConfirm).isEnabled());
        ((EditText) auth.findViewById(R.id.strCdCard)).setText("1101011990010112");
        // A 16-digit number enables the button, but the submit is refused with a toast and the
        // form must stay open.
        auth.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the refusal", () -> "认证信息有误，请检查后重新提交".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        ((EditText) auth.findViewById(R.id.strCdCard)).setText("110101199001011234");
        // The 18-digit number is accepted: the form finishes, toasts the upload message, sets
        // result code 304, and the server then reports authstatus 2 for this user.
        auth.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the submit", auth::isFinishing);
        assertEquals("上传成功，等待审核通过~", ShadowToast.getTextOfLatestToast());
        assertEquals(304, shadowOf(auth).getResultCode());
        assertTrue(call("/q100/getAuthInfo").contains("\"authstatus\":\"2\""));
        // Robolectric does not hand results back by itself, so the form's intent is fed back to
        // the main screen with code 304; next then expects the main screen to have started
        // NewRoomActivity in reply.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, 304, null);
        NewRoomActivity room = next(main, NewRoomActivity.class);
        assertEquals("10007", room.chatAvRoomId);
    }

    @Test
    public void identityAuthIntroPassesTheSubmitOn() {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        // Builds the intro screen directly, with an intent whose context is the logged-in main
        // screen.
        IdentityAuthPerActivity intro = Robolectric.buildActivity(IdentityAuthPerActivity.class, new Intent(main, IdentityAuthPerActivity.class)).setup().get();
        intro.findViewById(R.id.btnAuth).performClick();
        IdentityAuthFragment auth = next(intro, IdentityAuthFragment.class);
        ((EditText) auth.findViewById(R.id.relName)).setText("张三");
        ((EditText) auth.findViewById(R.id.strCdCard)).setText("110101199001011234");
        ((EditText) auth.findViewById(R.id.strPhone)).setText("13900000007");
        auth.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the submit", auth::isFinishing);
        // Whatever result code the form set is passed back to the intro, which must then finish
        // with that same code, 304.
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivityForResult().intent, shadowOf(auth).getResultCode(), null);
        assertTrue(intro.isFinishing());
        assertEquals(304, shadowOf(intro).getResultCode());
    }

    @Test
    public void reviewedAndApprovedAuthShowTheirState() {
        // Each row is {phone, Mine grid entry, expected toast}; the two users are in different
        // auth states, so the grid shows a different entry and a different state for each.
        for (String[] user : new String[][]{{"13900000023", "主播认证", "认证审核中"}, {"13900000001", "实名认证", "已认证"}}) {
            // Runs before each login so that mainScreen starts from the login panel, also on the
            // first pass after setUp.
            logout();
            TabMenuActivity main = AppRun.mainScreen(backend, user[0]);
            tap(main, "我的");
            waitUntil("the Mine grid of " + user[0], () -> texts(main).contains(user[1]));
            tap(main, user[1]);
            // The state appears only as a toast, so the latest toast right after the tap must be
            // the expected one.
            assertEquals(user[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void roomGroupIsCreatedAgainAfterTheServerDestroysALeftOverOne() {
        // A group with this room's IM id already exists before 10007 goes live, so room setup has
        // to get past the leftover group and still show the start panel.
        LocalImServer.createGroup("live_10007", "live_10007");
        NewRoomActivity room = goLive(backend, "13900000007");
        assertTrue(room.findViewById(R.id.startPanel).isShown());
        // The first anchor's screen is finished and its session cleared before the second user
        // logs in.
        room.finish();
        logout();
        LocalImServer.createGroup("live_10006", "live_10006");
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000006");
        // With 10006's group forced offline in LocalImServer, setting up that room is expected to
        // fail: the failure toast appears and the start panel stays hidden.
        LocalImServer.forceOffline("live_10006");
        NewRoomActivity refused = submitIdentity(main);
        waitUntil("the failure", () -> "创建房间失败，请重新关闭应用后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.findViewById(R.id.startPanel).isShown());
    }

    @Test
    public void prepareTheLiveWithAnnouncementCoverPasswordAndShare() throws IOException {
        NewRoomActivity room = goLive(backend, "13900000006");
        waitUntil("the announcement", () -> texts(room).contains("开播请遵守直播规范，禁止低俗、违规内容"));
        closeAnnouncement(room);
        room.findViewById(R.id.addPic).performClick();
        // Item 1 of the picture dialog must lead to the album, since the next started intent is
        // checked to be ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image is a real JPEG written into the cache dir and returned as a file Uri.
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(new File(room.getCacheDir(), "album.jpg")))));
        Intent crop = shadowOf(room).getNextStartedActivityForResult().intent;
        // The crop screen's output path comes from its EXTRA_OUTPUT Uri; a JPEG is written there
        // before the crop's OK result is returned, as the crop screen would leave it.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(room).receiveResult(crop, Activity.RESULT_OK, null);
        // The URL the backend is expected to give this upload by user 10006.
        String cover = backend.baseUrl() + "/static/upload/10006-1.jpg";
        // The uploaded cover URL lands in watchFragment's private coverUrl, which is read by
        // reflection until it matches.
        waitUntil("the cover upload", () -> cover.equals(ReflectionHelpers.getField(room.roomFragment.watchFragment, "coverUrl")));
        tap(room, "私密直播间");
        ((EditText) AppRun.windows(room).get(1).findViewById(R.id.tv_import_password)).setText("0428");
        tap(room, "确定");
        tap(room, "美颜");
        // While the beauty panel is shown the start panel must be hidden.
        assertFalse(room.findViewById(R.id.startPanel).isShown());
        assertTrue(room.findViewById(R.id.rlSTBeautyRoot).isShown());
        room.findViewById(R.id.view_beauty).performClick();
        room.findViewById(R.id.btnShareWechat).performClick();
        // The share must both toast and be recorded by the backend as 10006>10006, the anchor
        // sharing its own room.
        waitUntil("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()) && backend.shares().contains("10006>10006"));
        startLive(room);
        String list = call("/live/list", "type", "rm");
        // The list text is the assert message; the room must be listed with the uploaded cover and
        // with room_password 1 after the password was set.
        assertTrue(list, list.contains("\"cover\":\"" + cover + "\"") && list.contains("\"room_password\":\"1\""));
        byte[] stored = new OkHttpClient().newCall(new Request.Builder().url(cover).build()).execute().body().bytes();
        // 0xFF is the first byte of every JPEG file, so the stored cover holds image bytes and not
        // an error page.
        assertEquals((byte) 0xFF, stored[0]);
    }

    /** A picture, as the album or the crop screen leaves it. */
    static File jpeg(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 40x40 bitmap compressed as JPEG at quality 90 is enough for the app to read,
            // crop and upload.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void startLiveCreatesTheLiveAndPushesOnTheServersUrl() throws IOException {
        NewRoomActivity room = goLive(backend, "13900000007");
        tap(room, "私密直播间");
        // For user 10007 the private-room tap only toasts the rank refusal, so this live stays
        // public.
        assertEquals("银冠以下贵族无法开启私密直播间", ShadowToast.getTextOfLatestToast());
        ((EditText) room.findViewById(R.id.liveTitle)).setText("赌博技巧");
        // clickLater is used since the start button ignores a tap within a second of the last one.
        clickLater(room, R.id.startLive);
        waitUntil("the refusal dialog", () -> texts(room).contains("开播提示"));
        assertTrue(texts(room).contains("直播标题含有违规内容：赌博"));
        tap(room, "取消");
        ((EditText) room.findViewById(R.id.liveTitle)).setText("晚间闲聊");
        TXLivePusher pusher = startLive(room);
        String list = call("/live/list", "type", "rm");
        assertTrue(list, list.contains("\"title\":\"晚间闲聊\""));
        // The server's own push URL, read back from /slive/pushurl, must equal the private
        // streamUrl the activity pushes on.
        JsonObject push = JsonParser.parseString(call("/slive/pushurl")).getAsJsonObject().getAsJsonObject("data");
        assertEquals(push.get("pushUrl").getAsString(), ReflectionHelpers.getField(room, "streamUrl"));
        assertTrue(pusher.isPushing());
        // The room header shows the anchor's id after the prefix ID.
        assertTrue(texts(room).contains("ID10007"));
    }

    @Test
    public void bottomMenuReachesShareBeautyMirrorScreenshotAndRedPacket() {
        NewRoomActivity room = goLive(backend, "13900000007");
        startLive(room);
        room.findViewById(R.id.btnShare).performClick();
        // The share sheet opens as a new window; it is found as the top window holding
        // shareWeiChat, and the wait needs more than the activity's own window.
        waitUntil("the share sheet", () -> AppRun.windows(room).size() > 1 && AppRun.windows(room).get(AppRun.windows(room).size() - 1).findViewById(R.id.shareWeiChat) != null);
        AppRun.windows(room).get(AppRun.windows(room).size() - 1).findViewById(R.id.shareWeiChat).performClick();
        // The share must be recorded as 10007>10007 and announced in the room's chat with the
        // anchor's nickname, 路过的风.
        waitUntil("the share", () -> backend.shares().contains("10007>10007") && shows(room, "路过的风 分享了主播"));
        room.findViewById(R.id.btnBeautyClick).performClick();
        assertTrue(room.findViewById(R.id.layouBeauty).isShown());
        room.findViewById(R.id.btnMirror).performClick();
        // The mirror toggle reports its state only as a toast.
        assertEquals("你跟观众画面左右相反", ShadowToast.getTextOfLatestToast());
        room.findViewById(R.id.btnBeauty).performClick();
        assertTrue(room.findViewById(R.id.rlSTBeautyRoot).isShown());
        // view_hide must close the beauty root again.
        room.findViewById(R.id.view_hide).performClick();
        assertFalse(room.findViewById(R.id.rlSTBeautyRoot).isShown());
        room.findViewById(R.id.btnScreenshots).performClick();
        // The screenshot dialog is looked for among the activity's support fragments.
        waitUntil("the screenshot", () -> room.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShotRoomDialog));
        room.findViewById(R.id.btnRedPacket).performClick();
        // The red packet screen is added under the tag dialog to chatLink's fragment manager, not
        // to the activity's.
        waitUntil("the red packet screen", () -> room.roomFragment.chatLink.getFragmentManager().findFragmentByTag("dialog") instanceof SendReaPacketFragment);
    }

    @Test
    public void linkMicRequestsFromViewersAreRefusedOrBlocked() throws Exception {
        NewRoomActivity room = goLive(backend, "13900000007");
        startLive(room);
        // Three rounds: the two refusal buttons of the request dialog, and null, where nothing is
        // tapped; every round must still end with the same refusal sent to the viewer.
        for (String button : new String[]{"拒绝", "禁止连麦", null}) {
            // Counts the messages already sent to viewer 10006, so the wait below only passes on
            // this round's answer.
            int before = LocalImServer.messages(TIMConversationType.C2C, "live_10006").size();
            requestLinkMic("10006", "土豪金");
            if (button != null) {
                waitUntil("the request", () -> shows(room, "土豪金"));
                tap(room, button);
            }
            waitUntil("the answer", () -> LocalImServer.messages(TIMConversationType.C2C, "live_10006").size() > before);
            // The refusal text travels in the param field of the last command sent to live_10006.
            assertEquals("主播拒绝了您的连麦请求", lastCommand("live_10006").getString("param"));
        }
    }

    @Test
    public void acceptedLinkMicPlaysTheViewerAndIsReported() throws Exception {
        NewRoomActivity room = goLive(backend, "13900000007");
        closeAnnouncement(room);
        // Tapped through clickLater; unlike startLive this does not wait for the push before the
        // viewer enters.
        clickLater(room, R.id.startLive);
        String[] viewer = login("13900000006");
        long end = System.currentTimeMillis() + 20_000;
        // enterroom answers with a not-live message until the server has the room live; it is
        // retried every 20 ms and the test fails after 20 seconds.
        while (post("/live/enterroom", "uid", viewer[0], "rid", "10007", "token", viewer[1]).contains("主播不在直播")) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The request is sent only once chatLink's private memberList, read by reflection, holds
        // exactly the one viewer.
        waitUntil("the room's audience", () -> {
            List<?> members = ReflectionHelpers.getField(room.roomFragment.chatLink, "memberList");
            return members != null && members.size() == 1;
        });
        // Two rounds: first the viewer ends the link with command 100006, then the anchor ends it
        // with ivCloseLinkMac; each must empty backend.linkMics for room 10007 and hide the close
        // button.
        for (boolean byViewer : new boolean[]{true, false}) {
            requestLinkMic("10006", "土豪金");
            waitUntil("the request", () -> shows(room, "土豪金") && shows(room, "接受"));
            tap(room, "接受");
            waitUntil("the link", () -> backend.linkMics(10007).contains("10006") && room.findViewById(R.id.ivCloseLinkMac).isShown());
            // Accepting must send userAction 100002 to the viewer before the link is ended.
            assertEquals(100002, lastCommand("live_10006").getInt("userAction"));
            if (byViewer) imFrom("10006", "土豪金", TIMConversationType.C2C, "live_10007", new JSONObject().put("userAction", 100006).put("userId", "10006").put("param", "10006"));
            else room.findViewById(R.id.ivCloseLinkMac).performClick();
            waitUntil("the link's end", () -> backend.linkMics(10007).isEmpty() && !room.findViewById(R.id.ivCloseLinkMac).isShown());
        }
        // After the anchor's own close in the second round the viewer is sent 100006, the same
        // code the viewer used to end the link in the first round.
        assertEquals(100006, lastCommand("live_10006").getInt("userAction"));
    }

    /** A viewer asks the anchor 10007 to link mics (TCMultiLinkMicMgr's command 100001), pushing on the server's link-mic address. */
    static void requestLinkMic(String uid, String nickname) throws Exception {
        JSONObject request = new JSONObject().put("uid", uid).put("nickname", nickname).put("level", "30").put("sex", "1")
                .put("steamUrl", "rtmp://127.0.0.1/live/" + uid + "_link").put("accelerateUrl", "rtmp://127.0.0.1/live/" + uid + "_link");
        // Sent C2C to live_10007, so it reaches anchor 10007 whatever uid is given.
        imFrom(uid, nickname, TIMConversationType.C2C, "live_10007",
                new JSONObject().put("userAction", 100001).put("userId", uid).put("nickName", nickname).put("param", request.toString()));
    }

    /** Posts a text message (a JSON command) as another user through the IM replacement. */
    static void imFrom(String uid, String nickname, TIMConversationType type, String peer, JSONObject json) {
        TIMTextElem text = new TIMTextElem();
        text.setText(json.toString());
        TIMMessage msg = new TIMMessage();
        msg.addElement(text);
        // IM identities are the uid prefixed with live_, so uid 10006 posts as live_10006; the
        // message carries one text element holding the JSON.
        LocalImServer.post(new TIMUserProfile("live_" + uid, nickname, ""), type, peer, msg);
    }

    /** The last JSON command sent to this IM user. */
    static JSONObject lastCommand(String peer) throws JSONException {
        List<TIMMessage> l = LocalImServer.messages(TIMConversationType.C2C, peer);
        // Reads element 0 of the last message as a text element holding JSON; an empty list, a
        // custom element or non-JSON text makes this throw.
        return new JSONObject(((TIMTextElem) l.get(l.size() - 1).getElement(0)).getText());
    }

    @Test
    public void userCardFollowsAndModeratesAViewer() throws IOException {
        // Anchor 10007 on air, with the card of viewer 10006 opened from the viewer's chat line.
        NewRoomActivity room = liveWithViewerCard("13900000007");
        assertTrue(card(room).findViewById(R.id.iconNob).isShown());
        tap(room, "+关注");
        waitUntil("the follow", () -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("/q100/followlist", "uid", "10007", "type", "follow").contains("土豪金"));
        // Each row is {More menu item, expected toast}; the More menu is reopened for each item,
        // and the last item, closing the live, is answered with a permission toast for this
        // anchor.
        for (String[] item : new String[][]{{"禁言", "禁言成功"}, {"设为房管", "设置成功"}, {"加入黑名单", "拉黑成功"}, {"关闭直播", "请确认权限"}}) {
            card(room)
                    .findViewById(R.id.btnMore_click).performClick();
            tap(room, item[0]);
            waitUntil(item[0], () -> item[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        card(room)
                .findViewById(R.id.btnMore_click).performClick();
        // After hiding 10006's lines, one line is posted by each viewer, 10006 first; once the
        // other viewer's line shows, 10006's must not.
        tap(room, "不看TA发言(重置房间后无效)");
        imFrom("10006", "土豪金", TIMConversationType.Group, "live_10007", chat(10006, "土豪金", "看不到我"));
        imFrom("10002", "阿凯唱歌", TIMConversationType.Group, "live_10007", chat(10002, "阿凯唱歌", "我来了"));
        waitUntil("the other viewer's line", () -> shows(room, "我来了"));
        assertFalse(shows(room, "看不到我"));
        String[] viewer = login("13900000006");
        // The checks below read the server state the earlier menu items left: the groupmanage
        // count, the room mute flag, the room admin list and a kick message in the room group.
        assertTrue(post("/live/groupmanage", "uid", "10007", "type", "1", "command", "4", "dellUid", viewer[0], "token", viewer[1]).contains("\"countNum\":1"));
        assertTrue(call("/q100/uinfo", "muid", "10007", "uid", "10006", "auid", "10007").contains("\"noWords_live\":true"));
        assertTrue(call("/live/groupadmin", "type", "3").contains("土豪金"));
        // The blacklist item must also have posted a group message whose text contains 踢人.
        assertTrue(LocalImServer.messages(TIMConversationType.Group, "live_10007").stream().anyMatch(m -> ((TIMTextElem) m.getElement(0)).getText().contains("踢人")));
        card(room).findViewById(R.id.btnMore_click).performClick();
        tap(room, "解除房间内禁言");
        waitUntil("the unmute", () -> "解禁成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("/q100/uinfo", "muid", "10007", "uid", "10006", "auid", "10007").contains("\"noWords_live\":false"));
        card(room).findViewById(R.id.btnMore_click).performClick();
        tap(room, "举报");
        waitUntil("the report picker", () -> texts(room).contains("色情低俗") && texts(room).contains("违法违规"));
        tap(room, "色情低俗");
        waitUntil("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reports are read from the backend's private data.reports; each row, joined with >, is
        // reporter, reported user and reason.
        List<String[]> reports = ReflectionHelpers.getField(ReflectionHelpers.getField(backend, "data"), "reports");
        assertEquals("10007>10006>色情低俗", String.join(">", reports.get(0)));
    }

    @Test
    public void userCardButtonsLeadToWhisperAtGiftAndHomePage() {
        NewRoomActivity room = liveWithViewerCard("13900000007");
        // For this anchor the whisper button shows the VIP offer instead of a chat, and the offer
        // is cancelled.
        tap(room, "私信");
        waitUntil("the VIP offer", () -> texts(room).contains("开通VIP后才能发送私聊"));
        tap(room, "取消");
        tap(room, "@TA");
        // @TA must open the chat input with a hint naming the viewer.
        waitUntil("the reply", () -> room.findViewById(R.id.edit).isShown() && "你对土豪金说".equals(((EditText) room.findViewById(R.id.edit)).getHint().toString()));
        openCard(room);
        // The gift button needs App.lucklist, which the main screen loads; waiting keeps the tap
        // from coming before the list is there.
        waitUntil("the gift list the main screen loads", () -> !App.lucklist.isEmpty());
        tap(room, "送礼");
        waitUntil("the gift panel", () -> room.findViewById(R.id.giftView).isShown());
        // The card's head image must open the viewer's home page, FollewOrFansActivity, which then
        // shows the viewer's name.
        openCard(room).findViewById(R.id.headImg).performClick();
        FollewOrFansActivity home = next(room, FollewOrFansActivity.class);
        waitUntil("the home page", () -> texts(home).contains("土豪金"));
    }

    @Test
    public void siteManagerMutesAndSealsFromTheCard() throws Exception {
        // Logged in as 13900000032, whose card menu offers site-wide items and none of the room's
        // mute and blacklist items, as the check inside the loop requires.
        NewRoomActivity room = liveWithViewerCard("13900000032");
        for (String[] item : new String[][]{{"全站禁言", "禁言成功"}, {"将该用户移出房间", "拉黑成功"}, {"封号", "封号成功!"}}) {
            // The card is reopened when the viewer's ID is no longer shown, so each item acts on
            // an open card.
            if (!texts(room).contains("ID:10006")) openCard(room);
            card(room)
                    .findViewById(R.id.btnMore_click).performClick();
            assertFalse(texts(room).contains("禁言") || texts(room).contains("加入黑名单"));
            tap(room, item[0]);
            waitUntil(item[0], () -> item[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(call("/q100/uinfo", "muid", "10032", "uid", "10006", "auid", "10032").contains("\"noWords_all\":true"));
        assertTrue(call("/live/groupmanage", "uid", "10032", "type", "1", "command", "3").contains("土豪金"));
        // After sealing, the viewer's login is refused, and login returns the ban message in slot
        // 1.
        assertTrue(login("13900000006")[1].contains("您的账号已被封禁"));
        openCard(room).findViewById(R.id.btnMore_click).performClick();
        tap(room, "关闭直播");
        // Closing the live from the card must post userAction 269 to the manager's own room group,
        // live_10032.
        assertEquals(269, new JSONObject(((TIMTextElem) last(LocalImServer.messages(TIMConversationType.Group, "live_10032")).getElement(0)).getText()).getInt("userAction"));
    }

    @Test
    public void aSiteManagerInTheRoomClosesTheLive() throws Exception {
        NewRoomActivity room = goLive(backend, "13900000007");
        TXLivePusher pusher = startLive(room);
        // A 269 command from a site manager in the anchor's room group, with msg naming anchor
        // 10007, must close the live.
        imFrom("10032", "巡管", TIMConversationType.Group, "live_10007", new JSONObject().put("userAction", 269).put("userId", 10007)
                .put("nickName", "路过的风").put("headPic", "").put("msg", "10007"));
        waitUntil("the close notice", () -> texts(room).contains("直播间已被关闭!请文明直播"));
        tap(room, "确定");
        // The end summary shows the anchor's id after the text 星id: and two spaces.
        waitUntil("the summary", () -> texts(room).contains("星id:  10007"));
        assertFalse(pusher.isPushing());
        // The room must also be gone from the server's live list, and the pusher stopped.
        assertFalse(call("/live/list", "type", "rm").contains("\"rid\":\"10007\""));
    }

    static <T> T last(List<T> l) {
        return l.get(l.size() - 1);
    }

    @Test
    public void invitePartnerAndTheViewersAnswer() throws Exception {
        NewRoomActivity room = liveWithViewerCard("13900000007");
        // The card is kept so that the second invite below taps the same dialog after the viewer's
        // answer.
        Dialog card = card(room);
        card.findViewById(R.id.ivInvitePartner).performClick();
        waitUntil("the invite", () -> texts(room).contains("邀请已发送，等待对方回复"));
        // The invite reaches viewer 10006 as userAction 200001.
        assertEquals(200001, lastCommand("live_10006").getInt("userAction"));
        tap(room, "确定");
        // The viewer answers with 200002, after which one of the room's windows must show
        // rlInviteSuccess.
        imFrom("10006", "土豪金", TIMConversationType.C2C, "live_10007", new JSONObject().put("userAction", 200002).put("userId", "10006")
                .put("nickName", "土豪金").put("param", ""));
        waitUntil("the answer", () -> AppRun.windows(room).stream().anyMatch(w -> w.findViewById(R.id.rlInviteSuccess) != null
                && w.findViewById(R.id.rlInviteSuccess).isShown()));
        // A second invite to the same viewer must be refused with a text, not sent again.
        card.findViewById(R.id.ivInvitePartner).performClick();
        waitUntil("the refusal", () -> texts(room).contains("已邀请过该用户，请等待对方回复"));
    }

    @Test
    public void anchorRoomShowsGiftsRankRiseAndOpensItsLists() throws Exception {
        NewRoomActivity room = goLive(backend, "13900000007");
        closeAnnouncement(room);
        startLive(room);
        String[] viewer = login("13900000006");
        post("/live/enterroom", "uid", viewer[0], "rid", "10007", "token", viewer[1]);
        // The anchor's count must first read 0, so the gift's effect below is unambiguous.
        waitUntil("the diamonds", () -> "0".equals(((TextView) room.findViewById(R.id.strMyCoins)).getText().toString()));
        // A gift of 5 roses at price 10; the count must rise from 0 to 50, price times giftAmount.
        JSONObject gift = new JSONObject().put("userName", "土豪金").put("name", "玫瑰").put("cid", 1).put("price", 10).put("giftAmount", 5)
                .put("giftCount", 5).put("otherUserId", "10007").put("otherName", "路过的风").put("charge_assign", "100")
                .put("data", new JSONObject().put("mutil", "0"));
        TIMCustomElem custom = new TIMCustomElem();
        // Gifts travel as a custom element: userAction 257 with the gift JSON as a string in
        // actionParam, encoded as UTF-8 bytes.
        custom.setData(new JSONObject().put("userAction", 257).put("actionParam", gift.toString()).toString().getBytes(StandardCharsets.UTF_8));
        TIMMessage msg = new TIMMessage();
        msg.addElement(custom);
        LocalImServer.post(new TIMUserProfile("live_10006", "土豪金", ""), TIMConversationType.Group, "live_10007", msg);
        waitUntil("the gift track", () -> texts(room).contains("土豪金 玫瑰") && texts(room).contains("x5"));
        assertEquals("50", ((TextView) room.findViewById(R.id.strMyCoins)).getText().toString());
        // Rank news comes from admin as userAction 275, with rank and differ_points inside msg as
        // a JSON string; here rank 2 and 30 points.
        imFrom("admin", "", TIMConversationType.Group, "live_10007", new JSONObject().put("userAction", 275)
                .put("msg", new JSONObject().put("rank", 2).put("differ_points", "30").toString()));
        waitUntil("the rank rise", () -> texts(room).contains("第2名") && texts(room).contains("距离上一名还差30星光"));
        room.findViewById(R.id.strMyCoins).performClick();
        // Tapping the count must start an activity naming GuardianRankingFragment, with the anchor
        // id 10007 as fragmentData.
        Intent guardians = shadowOf(room).getNextStartedActivity();
        assertEquals("GuardianRankingFragment", guardians.getStringExtra("FRAGMENTNAME"));
        assertEquals("10007", guardians.getStringExtra("fragmentData"));
        room.findViewById(R.id.tv_list_info).performClick();
        waitUntil("the eight-hour list", () -> room.roomFragment.chatLink.getFragmentManager().findFragmentByTag("dialog") instanceof EightRankDayFragmentDialog);
        // The online list must show the viewer who entered through enterroom.
        room.findViewById(R.id.btn_online).performClick();
        waitUntil("the member list", () -> texts(room).contains("土豪金"));
    }

    /** An anchor live, a viewer's chat line in the room, and the viewer's card opened from it. */
    NewRoomActivity liveWithViewerCard(String phone) {
        NewRoomActivity room = goLive(backend, phone);
        closeAnnouncement(room);
        startLive(room);
        // The anchor's uid comes from the app session, so the chat line reaches whichever anchor
        // the phone belongs to.
        String anchor = UserInfoManager.INSTANCE.getUserIdtoString();
        imFrom("10006", "土豪金", TIMConversationType.Group, "live_" + anchor, chat(10006, "土豪金", "主播好"));
        waitUntil("the viewer's chat", () -> shows(room, "主播好"));
        // Frames let the chat list finish its scroll, so the line is shown and can be tapped.
        frames(room);
        openCard(room);
        return room;
    }

    /**
     * Taps 土豪金's chat line until the user card shows the user's info, on which its buttons act: the card drops an answer
     * that comes before the card is attached (PersonalInfoFragmengDailog.fetchUserInfo), and then the user taps again.
     */
    static Dialog openCard(NewRoomActivity room) {
        // At most two tries; a second failure is rethrown.
        for (int tries = 1; ; tries++) {
            // Taps every shown text containing the viewer's chat line in each of the activity's
            // windows.
            for (View root : AppRun.windows(room)) tapPart(root, "主播好");
            try {
                waitUntil("the card", () -> "ID:10006".equals(((TextView) card(room).findViewById(R.id.strUserid)).getText().toString()));
                return card(room);
            } catch (AssertionError e) {
                if (tries == 2) throw e;
                // Cancels the card whose info never came, so the next try opens a fresh one.
                card(room).cancel();
            }
        }
    }

    /** The user card opened last. */
    static Dialog card(NewRoomActivity room) {
        List<android.support.v4.app.Fragment> l = room.roomFragment.chatLink.getFragmentManager().getFragments();
        // Searched from the end, so the newest user card wins when several are attached; none at
        // all fails the test.
        for (int i = l.size() - 1; i >= 0; i--) if (l.get(i) instanceof PersonalInfoFragmengDailog) return ((PersonalInfoFragmengDailog) l.get(i)).getDialog();
        throw new AssertionError("no user card");
    }

    /** A viewer's chat line as the rooms send it (userAction 260). */
    static JSONObject chat(int uid, String nickname, String text) {
        // Map.of rejects null values, so uid, nickname and text must all be non-null; the chat
        // text sits in normal_Msg inside msg, which is itself a JSON string.
        return new JSONObject(Map.of("userAction", 260, "userId", uid, "nickName", nickname, "vipLevel", "3",
                "msg", new JSONObject(Map.of("level", "30", "vipLevel", "3", "normal_Msg", text)).toString()));
    }

    private static void tapPart(View v, String part) {
        // Recurses through the whole tree and clicks every shown TextView whose text contains
        // part, so several matches are all clicked.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(part)) v.performClick();
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) tapPart(((android.view.ViewGroup) v).getChildAt(i), part);
    }

    @Test
    public void anchorChatsAndSendsAPaidDanmu() throws IOException {
        NewRoomActivity room = goLive(backend, "13900000007");
        closeAnnouncement(room);
        startLive(room);
        // Nothing is sent until bottomMenuFragment's private entenModel, read by reflection, is
        // non-null.
        waitUntil("the room's entry", () -> ReflectionHelpers.getField(room.roomFragment.chatLink.bottomMenuFragment, "entenModel") != null);
        room.findViewById(R.id.btnEdit).performClick();
        ((EditText) room.findViewById(R.id.edit)).setText("大家晚上好");
        room.findViewById(R.id.btnSend).performClick();
        waitUntil("the chat line", () -> shows(room, "大家晚上好"));
        assertTrue(LocalImServer.messages(TIMConversationType.Group, "live_10007").stream()
                .anyMatch(m -> m.getElement(0) instanceof TIMTextElem && ((TIMTextElem) m.getElement(0)).getText().contains("大家晚上好")));
        // btnMessage switches the input to the paid danmu, which must go out as a custom element,
        // not as text.
        room.findViewById(R.id.btnMessage).performClick();
        ((EditText) room.findViewById(R.id.edit)).setText("弹幕来了");
        room.findViewById(R.id.btnSend).performClick();
        waitUntil("the danmu", () -> LocalImServer.messages(TIMConversationType.Group, "live_10007").stream()
                .anyMatch(m -> m.getElement(0) instanceof TIMCustomElem && new String(((TIMCustomElem) m.getElement(0)).getData(), StandardCharsets.UTF_8).contains("弹幕来了")));
        // After the paid danmu the anchor's remaining coins must read 290.
        assertTrue(call("/q101/mycoinremain").contains("\"coin_ramin\":\"290\""));
    }

    @Test
    public void endingTheLiveShowsTheServersSummary() throws IOException {
        NewRoomActivity room = goLive(backend, "13900000007");
        startLive(room);
        String[] viewer = login("13900000006");
        post("/live/enterroom", "uid", viewer[0], "rid", "10007", "token", viewer[1]);
        // Viewer 10006 buys item 2 five times for anchor 10007; the summary below must then show
        // 50 coins.
        assertTrue(post("/q100/buygrab", "uid", viewer[0], "auid", "10007", "grabid", "2", "num", "5", "token", viewer[1]).contains("200"));
        room.findViewById(R.id.ivClose).performClick();
        waitUntil("the confirm", () -> texts(room).contains("您的观众正在赶来的路上，请问您要结束直播吗？"));
        tap(room, "确定");
        waitUntil("the summary", () -> room.getSupportFragmentManager().findFragmentByTag("EndLiveFragment") != null);
        waitUntil("the summary", () -> texts(room).contains("星id:  10007"));
        assertTrue(texts(room).contains("路过的风"));
        View summary = room.findViewById(R.id.fl_end_live_root);
        // The live time reads HH:MM:SS, and under ten seconds must have passed since the start.
        assertTrue(((TextView) summary.findViewById(R.id.tvLiveTime)).getText().toString().matches("00:00:0\\d"));
        assertEquals("50", ((TextView) summary.findViewById(R.id.strCoins)).getText().toString());
        assertFalse(call("/live/list", "type", "rm").contains("\"rid\":\"10007\""));
        room.findViewById(R.id.btnWeChat).performClick();
        // Moves the main looper a second on before the share's toast is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the image share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLostPushInterruptsTheLive() throws IOException {
        NewRoomActivity room = goLive(backend, "13900000007");
        TXLivePusher pusher = startLive(room);
        // The SDK listener is taken from the pusher by reflection and given a network-disconnect
        // event, as the SDK would report a lost push.
        ITXLivePushListener sdk = ReflectionHelpers.getField(pusher, "listener");
        sdk.onPushEvent(TXLiveConstants.PUSH_ERR_NET_DISCONNECT, new Bundle());
        waitUntil("the dialog", () -> texts(room).contains("直播意外结束了！请更换一个稳定的网络环境在尝试开播！"));
        tap(room, "确定");
        waitUntil("the summary", () -> texts(room).contains("星id:  10007"));
        assertFalse(pusher.isPushing());
        assertFalse(call("/live/list", "type", "rm").contains("\"rid\":\"10007\""));
    }

    @Test
    public void aRoomClosedBySiteManagerEndsTheLiveAndRefusesTheNext() throws IOException {
        NewRoomActivity room = goLive(backend, "13900000007");
        startLive(room);
        String[] manager = login("13900000032");
        // endTS 600 seconds matches the later refusal asking the anchor to wait 10 minutes before
        // starting again.
        assertTrue(post("/slive/appControlLiveSteam", "adminUid", manager[0], "uid", "10007", "opuid", manager[0], "endTS", "600",
                "token", manager[1]).contains("禁播成功"));
        waitUntil("the ban dialog", () -> texts(room).contains("禁播提示") && shows(room, "原因: 您的直播间因违规被关闭"));
        tap(room, "确认");
        waitUntil("the summary", () -> texts(room).contains("星id:  10007"));
        assertTrue(call("/slive/startlive", "title", "再来").contains("您的直播间已被关闭，请10分钟后再开播"));
        String[] viewer = login("13900000006");
        // A plain viewer calling the same endpoint must be refused for lack of rights.
        assertTrue(post("/slive/appControlLiveSteam", "adminUid", viewer[0], "uid", "10001", "endTS", "600", "token", viewer[1]).contains("没有权限"));
    }

    /** Logs a user in over the API as another device would: {uid, token}, or {null, the refusal}. */
    String[] login(String phone) throws IOException {
        // The SMS id is the value of the first entry in data, whatever its key.
        JsonObject sms = JsonParser.parseString(post("/live/sendSmsOverseas", "cellphone", phone, "type", "2", "area", "86")).getAsJsonObject();
        String id = sms.getAsJsonObject("data").entrySet().iterator().next().getValue().getAsString();
        // smsCode gives the code the backend issued for this phone.
        JsonObject reply = JsonParser.parseString(post("/live/login", "cellphone", phone, "cid", id, "code", backend.smsCode(phone))).getAsJsonObject();
        JsonObject user = reply.getAsJsonObject("data");
        // A refused login has no data object, so the message takes the token's place in the
        // result.
        return user == null ? new String[]{null, reply.get("message").getAsString()} : new String[]{user.get("uid").getAsString(), user.get("token").getAsString()};
    }

    @Test
    public void secondGoLiveScreenRecreatesItsGroupAndPushes() throws IOException {
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000001");
        // A group for room 10001 already exists before the second go-live screen opens, which must
        // still get to the start panel and push.
        LocalImServer.createGroup("live_10001", "live_10001");
        LiverLiveActivity.startToLiverLive(main, "10001");
        LiverLiveActivity live = next(main, LiverLiveActivity.class);
        waitUntil("the start panel", () -> live.findViewById(R.id.startPanel) != null && live.findViewById(R.id.startPanel).isShown());
        ((EditText) live.findViewById(R.id.liveTitle)).setText("新的一天");
        clickLater(live, R.id.startLive);
        // This screen pushes through its LifecycleTXPusher view, not through a presenter's pusher
        // as in startLive.
        LifecycleTXPusher pusher = live.findViewById(R.id.lifecyclepusher);
        waitUntil("the push", pusher::isPushing);
        assertTrue(call("/live/list", "type", "rm").contains("\"title\":\"新的一天\""));
    }

    /** The session ends as a logout leaves it, so that the next start shows the login panel. */
    static void logout() {
        // the answers that the last user's screens still wait for land first, as they would before a real logout
        OkHttpClient client = ReflectionHelpers.getField(com.calrovel.live.funaction.HttpAction.getInstance(), "client");
        // Waits until HttpAction's private client has no running calls.
        waitUntil("the last user's requests", () -> client.dispatcher().runningCallsCount() == 0);
        UserInfoManager.INSTANCE.onLogout();
        TIMManager.getInstance().logout(null);
    }

    /** Logs in by phone, submits the identity on Mine's "主播认证" and waits for the room's start panel. */
    static NewRoomActivity goLive(Backend backend, String phone) {
        NewRoomActivity room = submitIdentity(AppRun.mainScreen(backend, phone));
        waitUntil("the start panel", () -> room.findViewById(R.id.startPanel).isShown());
        return room;
    }

    static IdentityAuthFragment openIdentityAuth(TabMenuActivity main) {
        tap(main, "我的");
        waitUntil("the Mine grid", () -> texts(main).contains("主播认证"));
        tap(main, "主播认证");
        return next(main, IdentityAuthFragment.class);
    }

    /** Waits for the once-a-day live announcement (AnnouncementDialog) and closes it. */
    static void closeAnnouncement(NewRoomActivity room) {
        waitUntil("the announcement", () -> texts(room).contains("知道了"));
        tap(room, "知道了");
    }

    /** Fills and submits the identity form; the result goes back to the main screen, which opens the room. */
    static NewRoomActivity submitIdentity(TabMenuActivity main) {
        IdentityAuthFragment auth = openIdentityAuth(main);
        // The form's intent is taken before the form finishes, since receiveResult needs the
        // intent the main screen started it with.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ((EditText) auth.findViewById(R.id.relName)).setText("张三");
        ((EditText) auth.findViewById(R.id.strCdCard)).setText("110101199001011234");
        ((EditText) auth.findViewById(R.id.strPhone)).setText(UserInfoManager.INSTANCE.getUserInfo().getCellphone());
        auth.findViewById(R.id.btnConfirm).performClick();
        waitUntil("the submit", auth::isFinishing);
        shadowOf(main).receiveResult(intent, shadowOf(auth).getResultCode(), null);
        return next(main, NewRoomActivity.class);
    }

    /** Starts the live from the start panel and waits for the push. */
    static TXLivePusher startLive(NewRoomActivity room) {
        clickLater(room, R.id.startLive);
        // The pusher is the presenter's private mainPusher, read by reflection.
        Object presenter = ReflectionHelpers.getField(room, "presenter");
        TXLivePusher pusher = ReflectionHelpers.getField(presenter, "mainPusher");
        waitUntil("the push", pusher::isPushing);
        // Lets the room's views settle after the push starts, before the caller looks at them.
        frames(room);
        return pusher;
    }

    /** Clicks a button that ignores a second tap within a second (Utility.isFastDoubleClick), a second after the last of this process. */
    static void clickLater(Activity a, int id) {
        // Setting lastClick to 0 and moving the clock two seconds on puts the tap past the
        // one-second guard, whatever tap came last.
        ReflectionHelpers.setStaticField(Utility.class, "lastClick", 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(id).performClick();
    }

    /** A reply of the backend replacement to the logged-in user's request. */
    String call(String path, String... kv) throws IOException {
        // all is uid, the current uid, token, the current token, then kv; for call("/live/list",
        // "type", "rm") that makes three fields, with type=rm last.
        String[] all = new String[kv.length + 4];
        System.arraycopy(new String[]{"uid", UserInfoManager.INSTANCE.getUserIdtoString(), "token", UserInfoManager.INSTANCE.getToken()}, 0, all, 0, 4);
        System.arraycopy(kv, 0, all, 4, kv.length);
        return post(path, all);
    }

    /** A reply of the backend replacement to a request with these fields. */
    String post(String path, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // kv holds name and value pairs; an odd count fails with an index error on the last name.
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(backend.baseUrl() + path).post(form.build()).build();
        // Each request uses a new client, and the body is read as a string whatever the status.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Whether a shown text of the activity's windows holds this part. */
    static boolean shows(Activity a, String part) {
        return texts(a).stream().anyMatch(t -> t.contains(part));
    }

    /** Runs a second of frames: the looper's clock moves on and the windows are drawn, which ends scroll animations. */
    static void frames(Activity a) {
        // A 1x1 canvas is enough, since only the draw pass matters, not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 steps of 17 ms move the clock about 1.02 seconds, with every window drawn after each
        // step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            for (View root : AppRun.windows(a)) root.draw(canvas);
        }
    }
}
