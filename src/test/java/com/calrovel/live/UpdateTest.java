/*
 * Drives the update check of the main screen against a local backend. The optional-update test
 * first checks that a current version loads gifts, announcements and the first-charge flag with no
 * dialog. It then publishes a newer version on the backend, builds a fresh main screen and follows
 * the dialog to the installer intent and the downloaded package. The forced-update test publishes
 * first, then checks that the dialog survives Back, reports progress, and is dropped when the
 * screen is rebuilt from saved state. Dialogs are found by fragment tag and count only while
 * showing, and installer intents are found by draining the started-activity queue.
 */
package com.calrovel.live;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.application.App;
import com.galmeto.base.env.ConstantCacha;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** V1: the update check on the main screen, and what its success loads. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own backend instance.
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
    public void optionalUpdateDownloadsTheServersPackageForTheInstaller() throws IOException {
        App.giftModels.clear(); // left by earlier tests in this process
        App.listAnnounce.clear();
        // The static lists and this flag outlive a single test in the same process, so they are
        // reset here. Without the reset, the wait below could pass on values a previous login left
        // behind rather than on what this login loads.
        ConstantCacha.isReCharge = false;
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000006");
        // The counts are exact: the wait passes only with 3 gifts and 2 announcements, so a
        // doubled load would keep it waiting.
        waitUntil("the gift list, announcements and first-charge state", () -> App.giftModels.size() == 3 && App.listAnnounce.size() == 2
                && ConstantCacha.isReCharge);
        assertEquals(Arrays.asList("欢迎来到直播间，请文明发言", "严禁发布违规内容，违者封号处理"), App.listAnnounce);
        assertEquals("小星星", App.giftModels.get(0).getName());
        // Nothing is published yet, so the check finds the version current; dialog() returns null
        // both when no fragment exists and when one exists but is not showing.
        assertNull("no dialog while the version is current", dialog(main));

        // The first argument reappears in the expected file name below ("1001" gives
        // "1001update.apk"). This test passes "2" as the fourth argument where the forced-update
        // test passes "1".
        backend.publish("1001", "1.0.01", "2", "修复已知问题");
        // The first screen's check ran before the publish, so a new main screen is built to make
        // the check run again and see the newer version.
        TabMenuActivity again = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
        waitUntil("the update dialog", () -> dialog(again) != null);
        assertTrue(texts(again).containsAll(Arrays.asList("升级到1.0.01版本", "修复已知问题", "取消")));
        assertTrue(dialog(again).isCancelable());
        // The optional dialog is driven through btnUpdate2, while the forced test uses btnUpdate1.
        dialog(again).getDialog().findViewById(R.id.btnUpdate2).performClick();
        // A one-element array lets the lambda keep the intent it finds, since a lambda may only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        // installer() consumes the intents it reads, so the match has to be stored on the spot; a
        // second call would not return it again.
        waitUntil("the installer", () -> (install[0] = installer(again)) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The expected download path is the app's external files dir, then "update", then the
        // first publish argument followed by "update.apk".
        File apk = new File(new File(again.getExternalFilesDir(null), "update"), "1001update.apk");
        assertEquals(apk.getName(), install[0].getData().getLastPathSegment());
        // The download is opened as a zip and its release.json must name the published version,
        // proving the bytes came from this publish rather than an older file.
        try (ZipFile zip = new ZipFile(apk)) {
            String release = new String(zip.getInputStream(zip.getEntry("release.json")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(release, release.contains("\"version\":\"1.0.01\""));
        }
        // Once the installer has been started, the optional dialog is expected to close by itself,
        // unlike the forced one below.
        waitUntil("the dialog to close", () -> dialog(again) == null);
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndShowsTheDownloadsProgress() {
        // Published before the login, so the very first check on the main screen sees the forced
        // version.
        backend.publish("1002", "1.0.02", "1", "重要更新");
        TabMenuActivity main = AppRun.mainScreen(backend, "13900000007");
        waitUntil("the update dialog", () -> dialog(main) != null);
        // Back is sent to the Dialog itself; a non-cancelable dialog ignores it, which the next
        // assertion checks.
        dialog(main).getDialog().onBackPressed();
        assertNotNull("Back leaves the dialog up", dialog(main));
        View content = dialog(main).getDialog().findViewById(R.id.llDialogContent);
        // Only the layout's single update button is shown; no cancel button is offered for a
        // forced update.
        assertFalse(content.findViewById(R.id.btnCancel).isShown());
        assertTrue(content.findViewById(R.id.btnUpdate1).isShown());
        assertTrue(texts(main).contains("升级到1.0.02版本"));
        content.findViewById(R.id.btnUpdate1).performClick();
        // The installer intent marks the end of the download, after which the progress text must
        // read exactly 100%.
        waitUntil("the download's end", () -> installer(main) != null);
        assertEquals("已下载(100%)", ((TextView) content.findViewById(R.id.tvProcess)).getText().toString());
        assertTrue("the dialog stays, to install again", content.findViewById(R.id.btnUpdate1).isShown());
        // turned, the screen is built again from its saved state: it starts over from the start screen, which checks again,
        // and the dialog restored without its view closes
        Bundle saved = new Bundle();
        // Saves the screen's state, dialog fragment included, as a rotation would before the
        // activity is recreated.
        getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        // setup(saved) creates, starts, restores the bundle and resumes, so the fragment manager
        // recreates the dialog fragment from the saved state, with the original intent.
        TabMenuActivity turned = Robolectric.buildActivity(TabMenuActivity.class, main.getIntent()).setup(saved).get();
        waitUntil("the restored dialog closed", () -> dialog(turned) == null);
        // The first activity the rebuilt screen starts must be StartActivity, the restart the
        // comment above describes.
        assertEquals(StartActivity.class.getName(), shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
    }

    /** The next installer intent that the app has started, if any. */
    private static Intent installer(TabMenuActivity main) {
        // Drains the shadow's queue of started intents in order; any intent that is not
        // ACTION_VIEW is read and discarded, so later calls no longer see it.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        // Null when the queue ran empty without a view intent, which lets waitUntil keep polling.
        return null;
    }

    /**
     * The update dialog fragment looked up by its tag, returned only while its Dialog exists and
     * is showing. A fragment still attached after dismissal, or restored without a shown dialog,
     * counts as gone (null).
     */
    private static DialogFragment dialog(TabMenuActivity main) {
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
    }
}
