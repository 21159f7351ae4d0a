/*
 * Robolectric tests that run the app's discover and nearby screens, each against a fresh backend
 * replacement and a reset install from AppRun.start. Each test first fakes device state (an
 * installed package with a launcher entry, or location permissions and a last-known fix), then
 * logs in through AppRun.mainScreen and opens its fragment through ProfileTest.host. It then waits
 * on the host's shown texts until the server's replies have been drawn. tearDown stops the backend
 * so the next test's start gets a new one.
 */
package com.calrovel.live;

import static com.calrovel.live.AppRun.tap;
import static com.calrovel.live.AppRun.texts;
import static com.calrovel.live.AppRun.waitUntil;
import static com.calrovel.live.ProfileTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;

import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.application.App;
import com.calrovel.live.room.ViewerLiveActivity;
import com.galmeto.base.bean.live.LiveModel;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;

/** Discover (Y) and nearby lives (Z), against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class DiscoverTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the backend take any free port, so no fixed port has to be free.
        backend = AppRun.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void discoverOpensAnInstalledAppAndDownloadsAnother() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo music = new PackageInfo();
        music.packageName = "com.example.music";
        music.applicationInfo = new ApplicationInfo();
        music.applicationInfo.packageName = music.packageName;
        // The package must be installed and have a launcher entry so that a MAIN/LAUNCHER intent
        // for it resolves to the class that the assertion after the tap expects.
        shadowOf(app.getPackageManager()).installPackage(music);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = music.packageName;
        launcher.activityInfo.name = "com.example.music.Player";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(music.packageName), launcher);

        AppRun.mainScreen(backend, "13900000002");
        FragmentTransparentActivtiy found = host(FragmentTransparentActivtiy.class, "FoundFragment");
        waitUntil("the server's apps", () -> texts(found).contains("直播伴侣") && texts(found).contains("音乐播放器"));
        tap(found, "打开");
        assertEquals("com.example.music.Player", shadowOf(found).getNextStartedActivity().getComponent().getClassName());

        // Clears the activities queued so far so that the next getNextStartedActivity sees only
        // what the download tap starts.
        shadowOf(found).clearNextStartedActivities();
        tap(found, "下载");
        Intent[] install = new Intent[1];
        // The lambda stores each intent it polls, so the first activity started after the tap
        // becomes the installer intent that is checked below.
        waitUntil("the downloaded APK handed to the installer", () -> (install[0] = shadowOf(found).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(1, backend.downloads("1"));
        assertTrue(new File(App.FILEPATH_UPAPK, "apk/直播伴侣.apk").length() > 0);
    }

    @Test
    public void nearbyListsLivesByDistanceAndATapChecksTheBlacklist() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted and both providers are enabled, but the last-known fix is set
        // only on the network provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location wuhan = new Location(LocationManager.NETWORK_PROVIDER);
        wuhan.setLatitude(30.60);
        wuhan.setLongitude(114.31);
        shadowOf(location).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, wuhan);

        AppRun.mainScreen(backend, "13900000007");
        FragmentTransparentActivtiy nearby = host(FragmentTransparentActivtiy.class, "NearByFragment");
        waitUntil("the nearby lives", () -> texts(nearby).contains("老王钓鱼") && texts(nearby).contains("1.1km"));
        // texts walks the views in tree order, so a smaller index means the name is shown earlier
        // in the list.
        assertTrue(texts(nearby).indexOf("老王钓鱼") < texts(nearby).indexOf("小鹿酱"));
        tap(nearby, "老王钓鱼");
        // This tap is expected to show the blacklist message rather than start a room, unlike the
        // next tap.
        waitUntil("the blacklist dialog", () -> texts(nearby).contains("您已经被该房间列入黑名单了!"));
        tap(nearby, "小鹿酱");
        // The second tap starts ViewerLiveActivity, and its chatRoomMsg extra carries a LiveModel
        // whose host uid is checked.
        assertEquals("10001", ((LiveModel) AppRun.started(nearby, ViewerLiveActivity.class).getSerializableExtra("chatRoomMsg")).getHost().getUid());
    }
}
