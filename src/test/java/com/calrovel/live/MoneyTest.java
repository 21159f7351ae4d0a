package com.calrovel.live;

import static com.calrovel.live.AppRun.call;
import static com.calrovel.live.AppRun.host;
import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.calrovel.live.activity.FragmentTransparentActivtiy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

/** Nobility and recharge, and the wallet: profit, withdrawals and exchanging shells for coins. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JSONObject capital() throws Exception {
        return new JSONObject(call(backend, "/q100/mycapital")).getJSONObject("data");
    }

    @Test
    public void withdrawalFollowsTheAmountRulesAndHoldsTheBalance() throws Exception {
        // 小鹿酱 has 3260 shells (326 yuan), 3000 of them given today
        FragmentTransparentActivtiy profit = host(AppRun.mainScreen(backend, "13900000001"), "MyProfitFragment", null, null);
        waitUntil("the profit page", () -> texts(profit).containsAll(List.of("3260", "300 元", "0 元")));
        tap(profit, "提现");
        FragmentTransparentActivtiy withdraw = next(profit, FragmentTransparentActivtiy.class);
        assertEquals(true, texts(withdraw).contains("可提现总额：326 元"));
        ((EditText) withdraw.findViewById(R.id.editPay)).setText("xiaolu@example.com");
        ((EditText) withdraw.findViewById(R.id.editPay2)).setText("xiaolu@example.com");
        ((EditText) withdraw.findViewById(R.id.editTrueName)).setText("陆小鹿");
        ((EditText) withdraw.findViewById(R.id.editCallPhone)).setText("13900000001");
        ((EditText) withdraw.findViewById(R.id.editInputCash)).setText("150");
        tap(withdraw, "提现");
        assertEquals("额度为100的倍数才可以提现!", ShadowToast.getTextOfLatestToast());
        ((EditText) withdraw.findViewById(R.id.editInputCash)).setText("100");
        tap(withdraw, "提现");
        waitUntil("the new balance", () -> texts(withdraw).contains("：226 元"));
        assertEquals("2260", capital().getString("shell"));
        assertEquals("100", capital().getString("cashout"));
        withdraw.findViewById(R.id.btnWithdrawalsRecord).performClick();
        FragmentTransparentActivtiy records = next(withdraw, FragmentTransparentActivtiy.class);
        waitUntil("the withdrawal record", () -> texts(records).containsAll(List.of("100元", "审核中")));
    }

    @Test
    public void exchangeTakesShellsForCoins() throws Exception {
        FragmentTransparentActivtiy profit = host(AppRun.mainScreen(backend, "13900000002"), "MyProfitFragment", null, null);
        waitUntil("the profit page", () -> texts(profit).contains("3200"));
        tap(profit, "兑换");
        FragmentTransparentActivtiy exchange = next(profit, FragmentTransparentActivtiy.class);
        waitUntil("the server's offers", () -> texts(exchange).containsAll(List.of("3200 星光", "100", "520", "1100", "500", "1000")));
        tap(exchange, "500");
        waitUntil("the exchange", () -> texts(exchange).contains("2700 星光"));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("720", capital().getString("coin"));
        assertEquals("2700", capital().getString("shell"));
    }
}
