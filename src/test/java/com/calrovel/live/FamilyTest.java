/*
 * Drives the family join and the agent's tool screens through Robolectric, against a local Backend
 * that setUp starts anew for each test and tearDown stops. Each test logs a user in through
 * AppRun, taps views by their labels and polls with waitUntil until the backend's reply shows on
 * screen or in a toast, since replies arrive asynchronously. agentTools is the shared path from
 * Settings to the tools screen, and each entry tapped there opens its own FragmentMgrActivity,
 * which next returns. pickDate fills the date fields of the deduction query through the material
 * date picker dialog.
 */
package com.calrovel.live;

import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static com.calrovel.live.ProfileTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.galmeto.base.helper.UserInfoManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Families and the agent's tools (jobs P1, P3, Q): joining by code, bound anchors, the invite code, the data queries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class FamilyTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.start(0);
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so the next setUp starts its own backend.
        backend.stop();
    }

    @Test
    public void joinFamilyByItsCode() {
        AppRun.mainScreen(backend, "13900000003");
        FragmentTransparentActivtiy family = host(FragmentTransparentActivtiy.class, "MyFamilyFragment");
        EditText code = family.findViewById(R.id.code);
        // A code the backend refuses: the screen must stay open and show the refusal toast instead
        // of finishing.
        code.setText("XG0000");
        tap(family, "确定");
        waitUntil("the wrong code refused", () -> "邀请码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(family.isFinishing());
        // The accepted code is typed in lower case with a trailing space, so the join succeeds
        // only if the code is trimmed and matched regardless of case somewhere between this field
        // and the backend.
        code.setText("xg8888 ");
        tap(family, "确定");
        // A successful join finishes the screen; the toast is read only afterwards, because it
        // must be the latest one shown.
        waitUntil("the family joined", family::isFinishing);
        assertEquals("已通知家族", ShadowToast.getTextOfLatestToast());

        // The star-level screen must then include the new member's gifts in the figure it shows.
        FragmentTransparentActivtiy star = host(FragmentTransparentActivtiy.class, "FamilyStarLevelFragment");
        waitUntil("the new member's gifts counted", () -> texts(star).contains("6526"));
    }

    /** The agent (the login's isagent) finds the tools in Settings. */
    private FragmentMgrActivity agentTools() {
        // Each tap below opens the next screen and next returns the activity that tap started, so
        // the steps must run in this order.
        TabMenuActivity main = ProfileTest.mine(backend, "13900000004", "老王钓鱼");
        tap(main, "设置");
        FragmentMgrActivity settings = next(main, FragmentMgrActivity.class);
        tap(settings, "代理工具");
        return next(settings, FragmentMgrActivity.class);
    }

    @Test
    public void agentRemovesABoundAnchorAndCopiesTheInviteCode() {
        FragmentMgrActivity tools = agentTools();
        tap(tools, "绑定主播");
        FragmentMgrActivity bound = next(tools, FragmentMgrActivity.class);
        // Both a name and a percentage must show, so the rows are bound before one of them is
        // tapped.
        waitUntil("the bound anchors", () -> texts(bound).contains("小鹿酱") && texts(bound).contains("8%"));
        // Tapping an anchor's row asks for confirmation; only the confirm removes it.
        tap(bound, "阿凯唱歌");
        tap(bound, "确认");
        waitUntil("the anchor removed", () -> "移除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(bound).contains("阿凯唱歌"));
        // A second activity built from the same intent loads the list again from the backend, so
        // this shows the removal reached the server and not only the adapter.
        FragmentMgrActivity again = Robolectric.buildActivity(FragmentMgrActivity.class, bound.getIntent()).setup().get();
        waitUntil("the list again", () -> texts(again).contains("小鹿酱"));
        assertFalse(texts(again).contains("阿凯唱歌"));

        // tools stays open under the screens it started, so its entries can be tapped again.
        tap(tools, "邀请主播");
        FragmentMgrActivity invite = next(tools, FragmentMgrActivity.class);
        waitUntil("the invite code", () -> texts(invite).contains("XG8888"));
        tap(invite, "复制");
        // The copy button must put exactly the shown code on the clipboard.
        assertEquals("XG8888", ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // the agent logs out; a WeChat user logging in next in the same run finds no agent tools
        FragmentMgrActivity settings = host(FragmentMgrActivity.class, "SettingFragment");
        // Logging out returns to StartActivity; the login panel must be shown before its WeChat
        // button is clicked.
        tap(settings, "退出登录");
        StartActivity start = next(settings, StartActivity.class);
        waitUntil("the login panel", () -> start.findViewById(R.id.llLogin).isShown());
        start.findViewById(R.id.btnWeChat).performClick();
        TabMenuActivity main = next(start, TabMenuActivity.class);
        tap(main, "我的");
        // Waiting for the user info as well as the grid makes Settings build for the new login and
        // not from the agent's data.
        waitUntil("the Mine grid", () -> UserInfoManager.INSTANCE.getUserInfo() != null && texts(main).contains("设置"));
        tap(main, "设置");
        FragmentMgrActivity weChatSettings = next(main, FragmentMgrActivity.class);
        // The message lists the texts seen, in case the agent entry is still there.
        assertFalse(texts(weChatSettings).toString(), texts(weChatSettings).contains("代理工具"));
    }

    @Test
    public void agentQueriesTheDayAndTheGiftDeductions() {
        FragmentMgrActivity tools = agentTools();
        // Each pair is a query entry's label and a figure its result must show; every result must
        // also show the id 10001.
        String[][] queries = {{"本日直播时长", "95"}, {"粉丝增长数", "5"}, {"微信访客数", "12"}, {"分享次数", "3"}};
        for (String[] q : queries) {
            tap(tools, q[0]);
            // Every entry opens its own query screen, started from tools.
            FragmentMgrActivity query = next(tools, FragmentMgrActivity.class);
            tap(query, "查询");
            waitUntil(q[0], () -> texts(query).contains("10001") && texts(query).contains(q[1]));
        }
        // the live overview of one anchor, named by its id
        tap(tools, "本日直播时长");
        FragmentMgrActivity one = next(tools, FragmentMgrActivity.class);
        ((EditText) one.findViewById(R.id.et_query_anchor_id)).setText("10002");
        tap(one, "查询");
        waitUntil("that anchor alone", () -> Collections.frequency(texts(one), "10002") == 2 && !texts(one).contains("10001"));

        tap(tools, "礼物扣减");
        FragmentMgrActivity deduct = next(tools, FragmentMgrActivity.class);
        tap(deduct, "查询");
        // Querying before a start date is picked must be refused by a toast.
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        Calendar from = Calendar.getInstance();
        // The range runs from ten days back until today.
        from.add(Calendar.DAY_OF_MONTH, -10);
        pickDate(deduct, "开始时间", from);
        pickDate(deduct, "结束时间", Calendar.getInstance());
        tap(deduct, "查询");
        // Waits for the total, then checks the figures of a row.
        waitUntil("the deductions", () -> texts(deduct).contains("582.0星光"));
        assertTrue(texts(deduct).toString(), texts(deduct).contains("3260") && texts(deduct).contains("326.0"));
    }

    /**
     * Opens the picker of the named field, selects the day and confirms it.
     */
    private static void pickDate(FragmentMgrActivity screen, String field, Calendar day) {
        tap(screen, field);
        // The tap only schedules the dialog fragment; running the pending transactions makes it
        // findable by its tag at once.
        screen.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("datepicker");
        // Calendar.MONTH is zero-based and is passed on unchanged.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Selecting a day only moves the picker; the OK click is what confirms the date.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }
}
