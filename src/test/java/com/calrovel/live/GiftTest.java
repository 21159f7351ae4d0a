/*
 * Exercises the gift panel, red packets and the panel's links in a live anchor room, against a
 * local Backend started anew for each test. live brings the anchor's room to the live state
 * through AnchorTest helpers; openPanel opens a viewer's card from the chat and then the gift
 * panel, and gift taps a cell on the page the panel shows. Results are checked on three sides: the
 * room's texts, the backend's user records read through coins and backend.user, and the local IM
 * server's group messages. Server calls made as other users go through AppRun.postAs and
 * AppRun.api.
 */
package com.calrovel.live;

import static com.calrovel.live.AnchorTest.card;
import static com.calrovel.live.AnchorTest.chat;
import static com.calrovel.live.AnchorTest.closeAnnouncement;
import static com.calrovel.live.AnchorTest.goLive;
import static com.calrovel.live.AnchorTest.imFrom;
import static com.calrovel.live.AnchorTest.shows;
import static com.calrovel.live.AnchorTest.startLive;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.fragment.redpacket.RedPacketFailFragment;
import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Gifts and red packets in the anchor's room: the gift panel, sending, grabbing and the record of red packets. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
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
    public void giftPanelSendsToAViewerOnTheServer() throws Exception {
        // The viewer's chat line must show first, because the card and the gift's recipient come
        // from it.
        NewRoomActivity room = live("13900000007");
        imFrom("10006", "土豪金", TIMConversationType.Group, "live_10007", chat(10006, "土豪金", "主播好"));
        waitUntil("the viewer's chat", () -> shows(room, "主播好"));
        // The panel must show the anchor's 300 coins before a gift is chosen.
        openPanel(room, "300");
        gift(room, 0);
        room.findViewById(R.id.btnSendGift).performClick();
        // The first gift takes the anchor from 300 to 295 coins, and the viewer's shell record
        // must then read 2.
        waitUntil("the gift paid", () -> coins(10007) == 295);
        assertEquals(2L, backend.user(10006, "shell"));
        waitUntil("the gift track", () -> texts(room).contains("路过的风 送给土豪金用户幸运草 1 个"));
        // The gift must also go out as a custom IM message in the room's group, whose UTF-8
        // payload names the gift.
        assertTrue(LocalImServer.messages(TIMConversationType.Group, "live_10007").stream().anyMatch(m -> m.getElement(0) instanceof TIMCustomElem
                && new String(((TIMCustomElem) m.getElement(0)).getData(), StandardCharsets.UTF_8).contains("幸运草")));
        // 土豪金's red packet of 3000 coins, grabbed by the anchor, pays for a car: sent like the other gifts
        assertTrue(AppRun.postAs(backend, "13900000006", "/q100/sendredpacket", "auid", "10007", "coin", "3000", "num", "1").contains("\"code\":\"200\""));
        // The anchor grabs the one-share packet of 3000 coins, so the panel must now show 3295.
        assertTrue(AppRun.api(backend, "/q100/openredpacket", "auid", "10007", "redid", "1").contains("\"code\":\"200\""));
        openPanel(room, "3295");
        // The second gift tab; its first gift brings the anchor back to 295 (3295 - 3000) and
        // lifts the viewer's shell from 2 to 1502.
        room.findViewById(R.id.rb_giftview_gift2).performClick();
        gift(room, 0);
        room.findViewById(R.id.btnSendGift).performClick();
        waitUntil("the car paid", () -> coins(10007) == 295);
        assertEquals(1502L, backend.user(10006, "shell"));
        openPanel(room, "295");
        room.findViewById(R.id.rb_giftview_gift2).performClick();
        // The second cell of that tab is refused with a toast and nothing is sent.
        gift(room, 1);
        assertEquals("金狮贵族才能赠送此礼物", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortBalanceAndThePanelsLinksLeadToTheirPages() throws Exception {
        NewRoomActivity room = live("13900000007");
        imFrom("10006", "土豪金", TIMConversationType.Group, "live_10007", chat(10006, "土豪金", "主播好"));
        waitUntil("the viewer's chat", () -> shows(room, "主播好"));
        openPanel(room, "300");
        // Repeated taps on the same combo cell raise the amount beyond what the anchor's 300 coins
        // can pay, so sending must show the short-balance notice.
        for (int i = 0; i < 3; i++) gift(room, 1); // the third tap of a combo gift: 66 of them
        room.findViewById(R.id.btnSendGift).performClick();
        waitUntil("the short balance", () -> texts(room).contains("当前金币不足了呢,点击马上充值体验精彩!"));
        tap(room, "前往充值");
        // The recharge link must open WebActivity at AppConfig's recharge address.
        assertEquals(AppConfig.rechargeUrl, page(room));
        // Each pair is a view id, kept as a string so the table fits one String[][], and the
        // address a click on it must open.
        String[][] links = {{String.valueOf(R.id.tv_nobility_dredge), AppConfig.nobilityUrl}, {String.valueOf(R.id.btnExchangeDiamond), AppConfig.exchangeCoinUrl},
                {String.valueOf(R.id.ivDayWards), AppConfig.dailyRewardUrl}};
        for (String[] link : links) {
            // The panel is opened again before each link, so every click is made on a freshly
            // shown panel.
            openPanel(room, "300");
            room.findViewById(Integer.parseInt(link[0])).performClick();
            assertEquals(link[1], page(room));
        }
        // None of these paths spends coins: the anchor still has 300.
        assertEquals(300, coins(10007));
    }

    /** The address of the page the room opened last in WebActivity. */
    static String page(NewRoomActivity room) {
        // getNextStartedActivity hands out the oldest start not yet read, so each call here uses
        // up one start.
        Intent i = shadowOf(room).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        // The address travels inside the serialized WebTransportModel under the msgBanner extra.
        return ((WebTransportModel) i.getSerializableExtra("msgBanner")).url;
    }

    @Test
    public void redPacketIsSharedOutOnceAndInFull() throws Exception {
        NewRoomActivity room = live("13900000007");
        room.findViewById(R.id.btnRedPacket).performClick();
        waitUntil("the red packet form", () -> texts(room).contains("发红包"));
        // 30 coins to be split into 3 shares.
        AppRun.field(room, "金币数").setText("30");
        EditText number = AppRun.field(room, "红包个数");
        number.setText("3");
        View send = number.getRootView().findViewById(R.id.btn_packet);
        send.performClick();
        send.performClick(); // again before the reply
        // Only one packet may be paid despite the double click: 300 - 30 = 270, checked again at
        // the end.
        waitUntil("the packet paid", () -> coins(10007) == 270);
        waitUntil("the room's packet", () -> room.findViewById(R.id.ll_live_room_packet).isShown());
        room.findViewById(R.id.ll_live_room_packet).performClick();
        waitUntil("the room's packets", () -> texts(room).contains("路过的风的普通红包") && texts(room).contains("抢红包"));
        // Exactly one grab button shows, so the double click made only one packet.
        assertEquals(1, Collections.frequency(texts(room), "抢红包"));
        // The grabbers' coins before, so their total gain can be compared with the packet's 30.
        long[] before = {coins(10006), coins(10022), coins(10023)};
        for (String phone : new String[]{"13900000006", "13900000022", "13900000023"}) {
            assertTrue(AppRun.postAs(backend, phone, "/q100/openredpacket", "auid", "10007", "redid", "1").contains("\"code\":\"200\""));
        }
        // A second grab by the same user is refused with the already-grabbed message.
        assertTrue(AppRun.postAs(backend, "13900000006", "/q100/openredpacket", "auid", "10007", "redid", "1").contains("您已经抢过这个红包了"));
        // Whatever the split, the three shares must add up to the whole 30.
        assertEquals(30, coins(10006) + coins(10022) + coins(10023) - before[0] - before[1] - before[2]);
        // The anchor's own grab after all shares are gone must open the failure dialog.
        tap(room, "抢红包");
        // The dialog is looked up on the chat fragment's manager under the tag "dialog".
        waitUntil("the failed grab", () -> room.roomFragment.chatLink.getFragmentManager().findFragmentByTag("dialog") instanceof RedPacketFailFragment);
        assertTrue(texts(room).contains("来晚了，红包已被抢完"));
        tap(room, "看看大家的手气");
        // The record must show 3 of 3 shares and the grabbers' names.
        waitUntil("the record", () -> texts(room).contains("路过的风的红包 3/3个，共30金币") && texts(room).contains("小白兔") && texts(room).contains("阿明"));
        assertEquals(270, coins(10007));
    }

    /** The viewer's card from the chat line, and its gift button: the panel with the user's coins. */
    static void openPanel(NewRoomActivity room, String coins) {
        AnchorTest.frames(room);
        AnchorTest.openCard(room);
        waitUntil("the gift list", () -> !App.lucklist.isEmpty());
        tap(room, "送礼");
        // coins is the exact text strCoins must show, so it is compared as a string.
        waitUntil("the gift panel and the capital", () -> room.findViewById(R.id.giftView).isShown() && coins.equals(text(room, R.id.strCoins)));
    }

    /** The anchor's room, live. */
    NewRoomActivity live(String phone) {
        // The announcement is closed before the live start, so startLive works on the bare room.
        NewRoomActivity room = goLive(backend, phone);
        closeAnnouncement(room);
        startLive(room);
        return room;
    }

    /** Taps the gift at this position of the panel's page shown. */
    static void gift(NewRoomActivity room, int position) {
        ViewPager pager = room.findViewById(R.id.viewpager);
        // The child at the pager's current index is taken as that page's grid.
        RecyclerView grid = (RecyclerView) pager.getChildAt(pager.getCurrentItem());
        // findViewHolderForAdapterPosition returns a holder only for a laid-out cell; frames then
        // lets the tap's effect draw.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        AnchorTest.frames(room);
    }

    /**
     * Reads a user's coin field from the backend record, which must hold a Long; the reflective
     * lookup's checked exception becomes an assertion failure.
     */
    long coins(int uid) {
        try {
            return (Long) backend.user(uid, "coin");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String text(NewRoomActivity room, int id) {
        // The view with this id must be a TextView, or the cast fails.
        return ((TextView) room.findViewById(id)).getText().toString();
    }
}
