/*
 * Runs under Robolectric against the application object to exercise library pieces directly: the
 * notice manager posting and cancelling notifications, a file cache on external storage, the
 * cache-first data source with three kinds of cache, and the crash reporter's daily log file. Each
 * test builds its own objects and checks the results through Robolectric shadows or through files
 * on the shadowed external storage. The crash test depends on order: it first reports with no user
 * stored, then stores a login and user info in UserInfoManager's singleton before the reports that
 * must be written.
 */
package com.calrovel.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.calrovel.live.Cockroach.Cockroach;
import com.galmeto.base.bean.user.LoginModel;
import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.quararen.datasource.AbsDataSource;
import com.quararen.datasource.FetchStrategy;
import com.quararen.datasource.cache.DbCacheProvider;
import com.quararen.datasource.cache.LocalCacheProvide;
import com.quararen.datasource.cache.SimpleChacheProvide;
import com.telmevik.notification.NoticeManager;
import com.umeng.socialize.b.b.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import io.reactivex.Observable;
import kotlin.Unit;

/** The library parts that nothing in the app calls yet, used as their README examples use them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Robolectric's application for the running test; every test here passes it as the context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void noticesArePostedAndCancelledByIdTagAndAll() {
        NoticeManager notices = NoticeManager.getInstance(app);
        // Shadow of the system notification manager; its size counts the notifications still
        // posted, so each cancel below is checked by the count it leaves.
        ShadowNotificationManager posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        notices.newLoad().setSmallIcon(R.drawable.anchor_level_1).setTitle("开播提醒").setContent("小鹿酱开播了").post(1);
        // Id 1 with tag chat is a different notification from the untagged id 1 posted above,
        // which is why three are posted in all.
        notices.newLoad().setSmallIcon(R.drawable.anchor_level_1).setTitle("私信").setContent("你好").post("chat", 1);
        notices.newLoad().setSmallIcon(R.drawable.anchor_level_1).setTitle("私信").setContent("在吗").post("chat", 2);
        assertEquals(3, posted.size());
        // A null tag looks up the untagged notification; its text is read from the android.text
        // extra of the built notification.
        assertEquals("小鹿酱开播了", posted.getNotification(null, 1).extras.getCharSequence("android.text").toString());
        // Cancelling by id alone removes only the untagged id 1 and leaves both chat notices, so
        // the count goes from 3 to 2.
        notices.cancelNotification(1);
        assertEquals(2, posted.size());
        notices.cancelNotificationByTag("chat", 2);
        assertEquals(1, posted.size());
        assertEquals("你好", posted.getNotification("chat", 1).extras.getCharSequence("android.text").toString());
        // cancelAll2 must clear whatever remains, here the chat notice with id 1.
        notices.cancelAll2();
        assertEquals(0, posted.size());
    }

    @Test
    public void umengFileCacheMakesReadsAndNamesFiles() throws IOException {
        // External storage must report mounted for a folder to be made on it; the crash test sets
        // the same state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        b cache = b.a();
        File folder = cache.c();
        // The expected folder is built from the canonical storage path, because File equality
        // compares path strings.
        assertEquals(new File(Environment.getExternalStorageDirectory().getCanonicalPath(), "umeng_cache"), folder);
        assertTrue(folder.isDirectory());
        File file = cache.b();
        assertEquals(folder, file.getParentFile());
        assertEquals(0, file.length());
        // The name must be exactly 32 lowercase hex digits; the assertion message shows the actual
        // name on failure.
        assertTrue(file.getName(), file.getName().matches("[0-9a-f]{32}"));
        byte[] data = new byte[10000];
        // (byte) i wraps every 256 values, so for example i = 200 stores -56; the 10000 bytes
        // repeat that cycle, so any misplaced chunk shows up as a mismatch.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        assertArrayEquals(data, cache.a(file));
        // A file that does not exist must read back as an empty array rather than throw.
        assertEquals(0, cache.a(new File(folder, "missing")).length);
    }

    /** Remote results "remote" (counted); a cache that is fresh or stale. */
    private static class Source extends AbsDataSource<String> {
        /**
         * Counts remoteObservable calls, so a test can tell an answer from the cache (count
         * unchanged) from a remote one.
         */
        int remoteCalls;

        Source(LocalCacheProvide<String> cache) {
            // Every Source uses the cache-first strategy; only the cache passed in varies between
            // the three cases.
            super(cache, FetchStrategy.CacheFirst);
        }

        @Override
        public Observable<String> remoteObservable() {
            remoteCalls++;
            return Observable.just("remote");
        }
    }

    @Test
    public void dataSourceAnswersFromAFreshCacheAndGoesRemoteForAStaleOrMissingOne() {
        List<String> saved = new ArrayList<>();
        String[] stored = {"cached"};
        // The saver lambda records each saved value; the loader reads stored[0], a one-element
        // array because a lambda can only capture an effectively final variable, which lets the
        // test empty the cache later.
        Source simple = new Source(new SimpleChacheProvide<>(v -> {
            saved.add(v);
            return Unit.INSTANCE;
        }, () -> stored[0]));
        assertEquals("cached", simple.fetch().blockingFirst());
        assertEquals(0, simple.remoteCalls);
        // With the loader now returning null, the next fetch must go remote and save what it got.
        stored[0] = null;
        assertEquals("remote", simple.fetch().blockingFirst());
        assertEquals(1, simple.remoteCalls);
        assertEquals(Arrays.asList("remote"), saved);

        // The database provider wraps a load/save pair; its load returns a value, so the fetch
        // should stay off the remote.
        Source db = new Source(new DbCacheProvider<>(new DbCacheProvider.DbProvider<String>() {
            @Override
            public String load() {
                return "row";
            }

            @Override
            public void save(String value) {
                saved.add(value);
            }
        }));
        assertEquals("row", db.fetch().blockingFirst());
        assertEquals(0, db.remoteCalls);

        // A cache whose load succeeds but which declares itself invalid, so the fetch must ignore
        // the stored value.
        Source stale = new Source(new LocalCacheProvide<String>() {
            @Override
            public String load() {
                return "yesterday";
            }

            @Override
            public void save(String value) {
                saved.add(value);
            }

            @Override
            public boolean isCacheValid() {
                return false;
            }
        });
        assertEquals("remote", stale.fetch().blockingFirst());
        assertEquals(1, stale.remoteCalls);
        // saved is shared by all three sources, so exactly two entries mean the simple and stale
        // sources each saved the remote value once and the database source saved nothing.
        assertEquals(Arrays.asList("remote", "remote"), saved);
    }

    @Test
    public void cockroachWritesEachDistinctCrashOnce() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same Throwable instance is reported several times below to check that a repeated
        // crash is written only once.
        Throwable crash = new IllegalStateException("first");
        Cockroach.reportCrash(app, crash);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The log folder is named by the day in GMT+08, which can differ from the local date; at
        // 17:00 UTC, for instance, it already carries the next day's name.
        day.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        File log = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/" + day.format(new Date()) + "/debug.txt");
        assertTrue("nothing is written without a login", !log.exists());

        // a saved login, as the app keeps it
        UserInfoManager.INSTANCE.updateLoginModel(JsonUtil.getInstance().fromJson("{\"uid\":\"10007\",\"token\":\"t\"}", LoginModel.class));
        UserInfoManager.INSTANCE.updateUserInfo(JsonUtil.getInstance().fromJson("{\"uid\":10007}", UserInfoModel.class));
        Cockroach.reportCrash(app, crash);
        Cockroach.reportCrash(app, crash);
        Cockroach.reportCrash(app, new IllegalStateException("second"));
        String entries = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // Splitting on the "aa" key yields one piece more than its occurrences: two occurrences
        // give three pieces, so 3 - 1 = 2 entries for three reports, the repeated first crash not
        // written again.
        assertEquals(entries, 2, entries.split("\"aa\"").length - 1);
        // The first crash must be logged before the second, and the stored uid must appear in the
        // entries.
        assertTrue(entries, entries.indexOf("IllegalStateException: first") < entries.indexOf("IllegalStateException: second")
                && entries.contains("\"uid\": \"10007\""));
    }
}
