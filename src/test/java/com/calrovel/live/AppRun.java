package com.calrovel.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.LoginSendCodeActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.activity.mgr.TCMultiLinkMicMgr;
import com.calrovel.live.activity.mgr.TCPKMgr;
import com.calrovel.live.application.App;
import com.calrovel.live.activity.viewModel.LoginByCodeViewModel;
import com.facebook.soloader.SoLoader;
import com.galmeto.base.env.EnvironmentConfig;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.im.manager.IMInitialize;
import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** Test plumbing: the backend replacement, waiting on the app's threads, following the activities it starts, reading its windows. */
public final class AppRun {
    private AppRun() {
    }

    /** A fresh install against a backend replacement on the port (0 = any free one). */
    public static Backend start(int port) throws IOException {
        SoLoader.setInTestMode();
        UserInfoManager.INSTANCE.onLogout();
        TIMManager.getInstance().logout(null);
        // the chat rooms of earlier tests' rooms stop listening, as their process would have ended
        ReflectionHelpers.<List<Object>>getField(TIMManager.getInstance(), "listeners").removeIf(l -> l instanceof TCChatRoomMgr);
        LocalImServer.reset();
        // the link-mic and PK managers of earlier tests' rooms (singletons listening to IM) and the PK state, which a new process has not
        for (Class<?> c : new Class<?>[]{TCMultiLinkMicMgr.class, TCPKMgr.class}) {
            ReflectionHelpers.<List<Object>>getField(TIMManager.getInstance(), "listeners").remove(ReflectionHelpers.getStaticField(c, "instance"));
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        App.isCurrentStatePK = false;
        App.pkMatchList.clear();
        // the chat rooms of earlier tests' rooms stop listening, as their process would have ended
        ReflectionHelpers.<List<Object>>getField(TIMManager.getInstance(), "listeners").removeIf(l -> l instanceof TCChatRoomMgr);
        try { // the IM login callbacks of earlier runs' main screens: static state that a new process would not have
            java.lang.reflect.Field callbacks = IMInitialize.class.getDeclaredField("mTCLoginCallbackList");
            callbacks.setAccessible(true);
            ((java.util.Set<?>) callbacks.get(IMInitialize.getInstance())).clear();
            // FileProvider keeps the folders of the first test that used it; each test has folders of its own
            java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Backend backend = Backend.start(port);
        EnvironmentConfig.HOST_CONFIG = backend.hostConfigUrl();
        return backend;
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies arrive from OkHttp threads); 20 s at most. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for `from` to start an activity of class cls and builds it from the program's own intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** Waits for `from` to start an activity of class cls: the program's intent. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent[] started = new Intent[1];
        waitUntil(cls.getSimpleName() + " to be started", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) started[0] = i;
            return started[0] != null;
        });
        return started[0];
    }

    /** The host screen of a fragment by FRAGMENTNAME, opened from `from` with the intent the program's openers build, and laid out. */
    public static FragmentTransparentActivtiy host(Activity from, String name, String data, String type) {
        Intent intent = new Intent(from, FragmentTransparentActivtiy.class);
        intent.putExtra("FRAGMENTNAME", name);
        intent.putExtra("fragmentData", data);
        intent.putExtra("fragmentType", type);
        FragmentTransparentActivtiy host = Robolectric.buildActivity(FragmentTransparentActivtiy.class, intent).setup().get();
        animate(host);
        return host;
    }

    /** The consent dialog (CleanNetDialog) while it is shown. */
    public static Dialog consent(StartActivity start) {
        DialogFragment d = (DialogFragment) start.getSupportFragmentManager().findFragmentByTag("dialog");
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d.getDialog() : null;
    }

    /** Starts the program and accepts the consent dialog on the login panel (unless this install accepted it before). */
    public static StartActivity loginPanel() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitUntil("the login panel", () -> start.findViewById(R.id.llLogin).isShown());
        if (consent(start) == null) return start;
        consent(start).findViewById(R.id.btnConfirm).performClick();
        waitUntil("the login panel", () -> consent(start) == null && start.findViewById(R.id.llLogin).isShown());
        return start;
    }

    /** Opens the phone login from the login panel and asks the server for a code, until its reply has come back. */
    public static LoginSendCodeActivity askCode(StartActivity start, Backend backend, String phone) {
        start.findViewById(R.id.btnPhone).performClick();
        LoginSendCodeActivity login = next(start, LoginSendCodeActivity.class);
        ((EditText) login.findViewById(R.id.editPhone)).setText(phone);
        login.findViewById(R.id.tvSendCode).performClick();
        LoginByCodeViewModel model = ViewModelProviders.of(login).get(LoginByCodeViewModel.class);
        waitUntil("the SMS code", () -> model.getSendSmsLiveData().getValue() != null && backend.smsCode(phone) != null);
        return login;
    }

    /** Starts the program and logs in by phone code (a seeded user's phone logs in as that user): the main screen. */
    public static TabMenuActivity mainScreen(Backend backend, String phone) {
        TabMenuActivity main = login(backend, phone);
        started(main, FragmentTransparentActivtiy.class); // the recommended follows it opens on a new install, left unused
        // the main screen asks for the user's info as it opens; the screens behind it read it
        waitUntil("the user's info", () -> UserInfoManager.INSTANCE.getUserInfo() != null
                && UserInfoManager.INSTANCE.getUserInfo().getUid() == UserInfoManager.INSTANCE.getUserId());
        return main;
    }

    /** Starts the program and logs in by phone code: the main screen as it opens. */
    public static TabMenuActivity login(Backend backend, String phone) {
        LoginSendCodeActivity login = askCode(loginPanel(), backend, phone);
        ((EditText) login.findViewById(R.id.editCode)).setText(backend.smsCode(phone));
        login.findViewById(R.id.tvLogin).performClick();
        return next(login, TabMenuActivity.class);
    }

    /** Runs r and the main looper with System.exit stopped (it throws instead): the exit status asked for, or null. */
    public static Integer noExit(Runnable r) {
        Integer[] status = {null};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            r.run();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            if (status[0] == null) throw e;
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }

    /** Posts the form (key, value, ...) to the backend as the logged-in user (uid and token added): the reply's text. */
    public static String api(Backend backend, String path, String... kv) {
        try {
            return post(backend.baseUrl() + path, kv);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Posts the form as another user, logged in by phone code on the server alone (not in the app): the reply's text. */
    public static String postAs(Backend backend, String phone, String path, String... kv) {
        try {
            String sms = send(backend.baseUrl() + "/live/sendSmsOverseas", "cellphone", phone, "type", "2", "area", "86");
            String id = new org.json.JSONObject(sms).getJSONObject("data").getString("smsid");
            org.json.JSONObject user = new org.json.JSONObject(send(backend.baseUrl() + "/live/login", "cellphone", phone, "cid", id,
                    "code", backend.smsCode(phone))).getJSONObject("data");
            String[] all = new String[kv.length + 4];
            System.arraycopy(new String[]{"uid", user.getString("uid"), "token", user.getString("token")}, 0, all, 0, 4);
            System.arraycopy(kv, 0, all, 4, kv.length);
            return send(backend.baseUrl() + path, all);
        } catch (IOException | org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static String post(String url, String... kv) throws IOException {
        String[] all = new String[kv.length + 4];
        System.arraycopy(new String[]{"uid", UserInfoManager.INSTANCE.getUserIdtoString(), "token", UserInfoManager.INSTANCE.getToken()}, 0, all, 0, 4);
        System.arraycopy(kv, 0, all, 4, kv.length);
        return send(url, all);
    }

    private static String send(String url, String... kv) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the activity's texts have not changed for a second (20 s at most). */
    public static void settle(Activity a) {
        long end = System.currentTimeMillis() + 20_000;
        List<String> last = texts(a);
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() - since < 1000 && System.currentTimeMillis() < end) {
            waitUntil("", () -> true);
            List<String> now = texts(a);
            if (!now.equals(last)) {
                last = now;
                since = System.currentTimeMillis();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets scrolls and page changes run out as on a screen: the clock moves on and the windows are drawn, a few times. */
    public static void animate(Activity a) {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            for (View root : windows(a)) {
                if (root.getWidth() > 0 && root.getHeight() > 0) root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /**
     * Taps the shown view with this text (or hint of an empty field) in the activity's windows, the topmost one on screen
     * where there is one: its nearest clickable holder, or its row in a list; and lets the tap's messages run.
     */
    public static void tap(Activity a, String text) {
        for (View v = shown(a, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                break;
            }
            if (v.isClickable()) {
                v.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The empty field on screen with this hint. */
    public static EditText field(Activity a, String hint) {
        return (EditText) shown(a, hint);
    }

    private static View shown(Activity a, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> found = new ArrayList<>();
        for (View root : windows(a)) find(root, text, found);
        if (found.isEmpty()) throw new AssertionError("no shown view with the text " + text + ": " + texts(a));
        for (int i = found.size() - 1; i >= 0; i--) if (found.get(i).getGlobalVisibleRect(new Rect())) return found.get(i);
        return found.get(found.size() - 1);
    }

    private static void find(View v, String text, List<View> found) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (text.contentEquals(t.getText()) || t.getText().length() == 0 && t.getHint() != null && text.contentEquals(t.getHint())) found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    /** The activity's windows (its own and its dialogs'), in the order they were added. */
    public static List<View> windows(Activity a) {
        List<View> roots = new ArrayList<>();
        for (ViewRootImpl r : WindowManagerGlobal.getInstance().getRootViews(a.getWindow().getAttributes().token)) roots.add(r.getView());
        if (roots.isEmpty()) roots.add(a.getWindow().getDecorView());
        return roots;
    }

    /** The texts of the shown TextViews on screen (and hints of empty fields) in the activity's windows. */
    public static List<String> texts(Activity a) {
        List<String> texts = new ArrayList<>();
        for (View root : windows(a)) collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && v.getGlobalVisibleRect(new Rect())) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.toString().trim().length() > 0) texts.add(s.toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** Draws the activity's windows (dialogs centred over it) into a PNG under the build folder's screens/. */
    public static File screenshot(Activity a, String name) throws IOException {
        List<View> roots = windows(a);
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int save = canvas.save();
            if (root != decor) {
                canvas.drawColor(0x66000000);
                canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        File file = new File(buildDir(), "screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The build folder, read from the test config that Maven fills in. */
    private static File buildDir() throws IOException {
        Properties p = new Properties();
        try (InputStream in = AppRun.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            p.load(in);
        }
        return new File(p.getProperty("android_resource_apk")).getParentFile();
    }
}
