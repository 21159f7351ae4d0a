/*
 * Checks the Mine tab and the profile screens of a logged-in user, each against a fresh backend
 * replacement, by reading the server's stored fields after each save. The helper mine logs in and
 * waits for the header, and host opens one fragment screen directly through its FRAGMENTNAME
 * extra. The avatar test drives the album pick and the crop by hand: it replays their activity
 * results with a real PNG file, between explicit pause and resume calls. The bind test uses
 * enterCode to read the code the backend sent for a phone and type it, right or wrong.
 */
package com.calrovel.live;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.calrovel.live.AppRun.next;
import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.WebTransportModel;
import com.galmeto.base.helper.UserInfoManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The Mine tab and the profile screens (jobs M1–M5, M7), against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ProfileTest {
    /**
     * Started fresh for each test so that edits to a user from one test do not reach the next.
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

    /** Logs in by phone and opens the Mine tab, until the server's user info is shown. */
    static TabMenuActivity mine(Backend backend, String phone, String nickname) {
        TabMenuActivity main = AppRun.mainScreen(backend, phone);
        tap(main, "我的");
        waitUntil("the Mine header", () -> texts(main).contains(nickname));
        return main;
    }

    /**
     * Builds and runs the host activity through setup, so the named fragment is created and its
     * views exist on return.
     */
    static <T extends Activity> T host(Class<T> host, String name) {
        return Robolectric.buildActivity(host, new Intent().putExtra("FRAGMENTNAME", name)).setup().get();
    }

    @Test
    public void mineShowsServerUserInfoAndGridByAuthStatus() {
        TabMenuActivity main = mine(backend, "13900000001", "小鹿酱");
        waitUntil("the anchor's grid", () -> texts(main).contains("主播等级"));
        assertTrue(texts(main).contains("ID : 10001"));
        // The header shows the fan count the server holds for 10001, which is one.
        assertEquals("1", ((TextView) main.findViewById(R.id.tvFansNum)).getText().toString());
        tap(main, "实名认证");
        // The user is already verified, so the real-name entry only shows a toast.
        assertEquals("已认证", ShadowToast.getTextOfLatestToast());
        tap(main, "主播等级");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The anchor-level entry opens the web screen with AppConfig's anchor-level URL in its
        // msgBanner model.
        assertEquals(AppConfig.anchorLevelUrl, ((WebTransportModel) web.getSerializableExtra("msgBanner")).url);
    }

    @Test
    public void editProfileSavesOnServerAndMineShowsIt() throws Exception {
        TabMenuActivity main = mine(backend, "13900000001", "小鹿酱");
        main.findViewById(R.id.ivHeardimg).performClick();
        FragmentMgrActivity edit = next(main, FragmentMgrActivity.class);
        EditText nickname = edit.findViewById(com.luobo.video.R.id.nickname);
        // The editor loads the profile from the server asynchronously, so the wait covers both the
        // nickname and the birthday.
        waitUntil("the server's profile", () -> nickname.getText().toString().equals("小鹿酱") && texts(edit).contains("1998-05-20"));
        assertTrue(texts(edit).contains("女"));

        // Tapping the current sex opens the choice, and the next tap picks male, which the server
        // later stores as "1".
        tap(edit, "女");
        tap(edit, "男");
        tap(edit, "1998-05-20");
        tap(edit, "OK");
        String birthday = ((TextView) edit.findViewById(R.id.birthday)).getText().toString();
        // After the date picker's OK, the field shows whatever date the picker gave, in yyyy-MM-dd
        // format with a year in the 2000s; that value is checked against the server below.
        assertTrue(birthday, birthday.matches("20\\d\\d-\\d\\d-\\d\\d"));
        edit.findViewById(R.id.layout_head).performClick();
        tap(edit, "相册");
        getInstrumentation().callActivityOnPause(edit); // the album and the crop screen cover the page; back, the edits so far stay
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 40×40 PNG is needed because the picked and cropped file is read and uploaded.
        File picture = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The crop screen takes its output Uri from EXTRA_OUTPUT; as no crop activity runs, the
        // picture is copied there before the crop result is replayed.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(picture.toPath(), new File(cropped.getPath()).toPath());
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);
        getInstrumentation().callActivityOnResume(edit);
        // The upload is done when the local user's avatar points at an upload path for 10001,
        // whose tail must equal the avatar the backend stored.
        waitUntil("the uploaded avatar", () -> UserInfoManager.INSTANCE.getUserInfo().getAvatar().contains("/static/upload/10001-"));
        assertTrue(UserInfoManager.INSTANCE.getUserInfo().getAvatar().endsWith((String) backend.user(10001, "avatar")));

        // A nickname with a space is rejected on the client: the server keeps the old name and a
        // toast explains the allowed characters.
        nickname.setText("小鹿 酱");
        shadowOf(edit).clickMenuItem(R.id.action_settings);
        AppRun.settle(edit);
        assertEquals("小鹿酱", backend.user(10001, "nickname"));
        assertEquals("昵称只能为汉字，字母和数字", ShadowToast.getTextOfLatestToast());
        nickname.setText("小鹿酱Live");
        shadowOf(edit).clickMenuItem(R.id.action_settings);
        // One save sends the nickname, the sex and the birthday together.
        waitUntil("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小鹿酱Live", backend.user(10001, "nickname"));
        assertEquals("1", backend.user(10001, "sex"));
        assertEquals(birthday, backend.user(10001, "birthday"));
        // Saving again with nothing changed is refused with "no changes" rather than sent.
        shadowOf(edit).clickMenuItem(R.id.action_settings);
        waitUntil("the unchanged save refused", () -> "资料无修改".equals(ShadowToast.getTextOfLatestToast()));

        // Leaving the Mine tab and coming back reloads the header from the server.
        tap(main, "首页");
        tap(main, "我的");
        waitUntil("the new nickname in the Mine header", () -> texts(main).contains("小鹿酱Live"));
    }

    @Test
    public void nicknameOrSignAloneWithEmptyCheck() throws Exception {
        AppRun.mainScreen(backend, "13900000002");
        FragmentMgrActivity name = host(FragmentMgrActivity.class, "EditNameFargment");
        EditText input = name.findViewById(R.id.editText);
        assertEquals("阿凯唱歌", input.getText().toString());
        // Whitespace only counts as empty.
        input.setText("  ");
        shadowOf(name).clickMenuItem(R.id.action_settings);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("阿凯");
        shadowOf(name).clickMenuItem(R.id.action_settings);
        // A successful save closes the screen, so finishing marks when the server call has
        // returned.
        waitUntil("the saved nickname", () -> name.isFinishing());
        assertEquals("阿凯", backend.user(10002, "nickname"));
        // The new name is stored in the server and also in UserInfoManager.
        assertEquals("阿凯", UserInfoManager.INSTANCE.getUserName());

        FragmentMgrActivity sign = host(FragmentMgrActivity.class, "EditNameFargment1");
        ((EditText) sign.findViewById(R.id.editSign)).setText("周末加播");
        shadowOf(sign).clickMenuItem(R.id.action_settings);
        waitUntil("the saved sign", () -> sign.isFinishing());
        assertEquals("周末加播", backend.user(10002, "sign"));
        // Saving the sign leaves the nickname as it was.
        assertEquals("阿凯", backend.user(10002, "nickname"));
    }

    @Test
    public void myLevelFromServer() {
        TabMenuActivity main = mine(backend, "13900000001", "小鹿酱");
        main.findViewById(R.id.tvGrade).performClick();
        FragmentTransparentActivtiy level = next(main, FragmentTransparentActivtiy.class);
        waitUntil("the level", () -> texts(level).contains("LV 12"));
        assertTrue(texts(level).contains("还需 1200 经验值可升级下一等级"));
        // The level screen shows LV 12 with 1200 points still needed to reach the next level and a
        // circular progress of 84.
        assertEquals(84, ((android.widget.ProgressBar) level.findViewById(R.id.circle_progress_bar)).getProgress());
    }

    @Test
    public void anchorLevelsFromServer() {
        AppRun.mainScreen(backend, "13900000001");
        FragmentTransparentActivtiy level = host(FragmentTransparentActivtiy.class, "AnchorLevelFragment");
        // Each fragment loads its figures from the server; the waits hold until the first value
        // appears, then the rest are asserted.
        waitUntil("the anchor level", () -> texts(level).contains("LV.8"));
        assertTrue(texts(level).toString(), texts(level).contains("距离下一级还需：8000"));

        FragmentTransparentActivtiy star = host(FragmentTransparentActivtiy.class, "AnchorStarLevelNewFragment");
        waitUntil("this month's star figures", () -> texts(star).contains("13天"));
        assertTrue(texts(star).toString(), texts(star).contains("一星") && texts(star).contains("1个"));

        FragmentTransparentActivtiy family = host(FragmentTransparentActivtiy.class, "FamilyStarLevelFragment");
        waitUntil("the family's month", () -> texts(family).contains("2个"));
        assertTrue(texts(family).toString(), texts(family).contains("6460"));
    }

    @Test
    public void bindAndUnbindPhoneWithTheServersCode() throws Exception {
        StartActivity start = AppRun.loginPanel();
        // Logging in through the QQ button creates a user with no phone, whose uid is read once
        // the user info is loaded.
        start.findViewById(R.id.btnQQ).performClick();
        TabMenuActivity main = next(start, TabMenuActivity.class);
        tap(main, "我的");
        waitUntil("the user info", () -> UserInfoManager.INSTANCE.getUserInfo() != null && texts(main).contains("设置"));
        int uid = Integer.parseInt(UserInfoManager.INSTANCE.getUserIdtoString());
        tap(main, "设置");
        FragmentMgrActivity settings = next(main, FragmentMgrActivity.class);
        tap(settings, "绑定手机");
        FragmentTransparentActivtiy bind = next(settings, FragmentTransparentActivtiy.class);
        enterCode(bind, "13911112222", false);
        waitUntil("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the stored phone empty.
        assertEquals("", backend.user(uid, "cellphone"));
        enterCode(bind, "13911112222", true);
        waitUntil("the phone bound", bind::isFinishing);
        assertEquals("13911112222", backend.user(uid, "cellphone"));

        tap(settings, "绑定手机");
        FragmentTransparentActivtiy unbind = next(settings, FragmentTransparentActivtiy.class);
        // With a phone bound, the same settings entry opens the unbind screen and shows the number
        // masked.
        waitUntil("the bound phone shown", () -> texts(unbind).contains("139****2222"));
        tap(unbind, "解除绑定");
        enterCode(unbind, "13911112222", true);
        waitUntil("the phone unbound", unbind::isFinishing);
        assertEquals("", backend.user(uid, "cellphone"));
        tap(settings, "绑定手机");
        FragmentTransparentActivtiy again = next(settings, FragmentTransparentActivtiy.class);
        // After unbinding, the screen no longer shows a masked number or the unbind button.
        assertFalse(texts(again).toString(), texts(again).contains("139****2222") || texts(again).contains("解除绑定"));
    }

    /** Types the phone, has the server send a code (once) and submits it, or a wrong one. */
    private void enterCode(Activity screen, String phone, boolean right) {
        ((EditText) screen.findViewById(R.id.userId)).setText(phone);
        if (screen.findViewById(R.id.strCode).isEnabled()) {
            screen.findViewById(R.id.strCode).performClick();
            waitUntil("the code sent", () -> !screen.findViewById(R.id.strCode).isEnabled());
        }
        String code = backend.smsCode(phone);
        ((EditText) screen.findViewById(R.id.code)).setText(right ? code : code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.btn_login).performClick();
    }
}
