package com.calrovel.live;

import static com.calrovel.live.AppRun.askCode;
import static com.calrovel.live.AppRun.consent;
import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.settle;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;

import android.app.Activity;
import android.widget.EditText;

import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.LoginSendCodeActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * Starts the program as its user does (README "Start"): the backend replacement on 127.0.0.1 (port -Dbackend.port,
 * default 18080), then App and StartActivity; shows the login panel, logs in by phone code (-Dphone) and shows the
 * main screen with the recommended follows it opens. Each screen's visible texts are printed and its picture written to screens/ in the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {
    @Test
    public void start() throws Exception {
        Backend backend = AppRun.start(Integer.getInteger("backend.port", Backend.DEFAULT_PORT));
        try {
            String phone = System.getProperty("phone", "13800000000");
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            waitUntil("the login panel", () -> consent(start) != null);
            show(start, "1-login-panel");
            consent(start).findViewById(R.id.btnConfirm).performClick();
            waitUntil("the consent to close", () -> consent(start) == null);
            show(start, "2-login-panel");
            LoginSendCodeActivity login = askCode(start, backend, phone);
            ((EditText) login.findViewById(R.id.editCode)).setText(backend.smsCode(phone));
            show(login, "3-phone-login");
            login.findViewById(R.id.tvLogin).performClick();
            TabMenuActivity main = next(login, TabMenuActivity.class);
            show(main, "4-main-screen");
            show(next(main, FragmentTransparentActivtiy.class), "5-recommended-follows");
        } finally {
            backend.stop();
        }
    }

    private static void show(Activity a, String name) throws Exception {
        settle(a);
        System.out.println("== " + a.getClass().getSimpleName() + " (" + AppRun.screenshot(a, name) + ")");
        for (String text : texts(a)) System.out.println("   " + text);
    }
}
