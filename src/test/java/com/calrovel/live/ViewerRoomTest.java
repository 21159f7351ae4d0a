package com.calrovel.live;

import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.room.ViewerLiveActivity;
import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Watching a room as a viewer (ViewerLiveActivity), entered from the hot list, against the backend and IM replacements. */
@RunWith(RobolectricTestRunner.class)
public class ViewerRoomTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.start(0);
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Logs in by phone and taps the anchor's room in the hot list: the room, once its enter reply has come. */
    static ViewerLiveActivity enterRoom(Backend backend, String phone, String anchor) {
        TabMenuActivity main = AppRun.mainScreen(backend, phone);
        waitUntil("the hot list", () -> texts(main).contains(anchor));
        View item = find(main.getWindow().getDecorView(), anchor);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        ViewerLiveActivity room = next(main, ViewerLiveActivity.class);
        waitUntil("the room's top bar", () -> texts(room).contains("ID" + anchorId(room)));
        return room;
    }

    static String anchorId(ViewerLiveActivity room) {
        return room.viewerLiveFragment.getView() == null ? "" : ((TextView) room.viewerLiveFragment.getView().findViewById(R.id.hostId)).getText().toString().substring(2);
    }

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
        List<String> l = new ArrayList<>();
        for (TIMMessage m : LocalImServer.messages(type, "live_" + peer)) {
            TIMElem e = m.getElement(0);
            l.add(e instanceof TIMTextElem ? ((TIMTextElem) e).getText() : new String(((TIMCustomElem) e).getData(), StandardCharsets.UTF_8));
        }
        return l;
    }

    @Test
    public void enteringShowsTheRoom() {
        ViewerLiveActivity room = enterRoom(backend, "13900000008", "老王钓鱼");
        waitUntil("the audience and the enter line", () -> texts(room).contains("3") && texts(room).stream().anyMatch(t -> t.contains("巡管小周 进入了直播间")));
        List<String> shown = texts(room);
        assertTrue(shown.containsAll(Arrays.asList("老王钓鱼", "520", "欢迎来到直播间，请文明发言", "严禁发布违规内容，违者封号处理")));
        assertNotNull(room.viewerLiveFragment.getFragmentManager().findFragmentByTag("ViewpageFragment"));
        List<String> sent = im(TIMConversationType.Group, "10004");
        assertTrue(sent.stream().anyMatch(t -> t.contains("\"userAction\":261")));
        assertTrue(sent.stream().anyMatch(t -> t.contains("\"userAction\":268")));
    }
}
