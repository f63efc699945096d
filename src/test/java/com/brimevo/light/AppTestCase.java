package com.brimevo.light;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Base of the Robolectric tests. Robolectric keeps the app's classes loaded from one test to the
 * next, so the process-wide state that a real process restart would drop is dropped after each
 * test; restartProcess() drops it inside a test.
 */
public abstract class AppTestCase {
    protected final Application app = RuntimeEnvironment.getApplication();

    /** An address on this machine where nothing listens. */
    protected static final String NOWHERE = "http://127.0.0.1:9/";

    /**
     * A device creates the manifest's providers when the process starts; Robolectric waits. The
     * servers the code names are pointed at this machine, where a test starts its stand-in.
     */
    @Before
    public void createProviders() {
        app.getContentResolver().acquireContentProviderClient("com.brimevo.light.model.DbProvider").close();
        System.setProperty("brimevo.stats.url", NOWHERE);
        System.setProperty("brimevo.adblock.mirror", NOWHERE);
        System.setProperty("brimevo.signin.url", NOWHERE);
    }

    @After
    public void dropProcessState() throws Exception {
        restartProcess();
    }

    /** What a new process would not remember. */
    protected static void restartProcess() throws Exception {
        Object helper = getStatic("com.calvotor.common_lib.database.DatabaseHelper", "instance");
        if (helper != null) ((android.database.sqlite.SQLiteOpenHelper) helper).close();
        setStatic("com.calvotor.common_lib.database.DatabaseHelper", "instance", null);
        setStatic("com.brimevo.browser.model.HomePageModel", "seeded", false);
        setStatic("com.brimevo.browser.model.TorrentModel", "cachedTorrents", null);
        String adblock = "com.brimevo.browser.component.AdblockHosts";
        clearStatic(adblock, "blockedHosts");
        clearStatic(adblock, "whitelistedHosts");
        setStatic(adblock, "lastCheckTime", 0L);
        String stats = "com.brimevo.browser.utils.SpeedDialAnalytics";
        for (String kind : new String[]{"AddBook", "Adblock", "Ads", "Change", "Click", "Search"}) {
            setStatic(stats, "last" + kind + "Time", 0L);
        }
        setStatic(stats, "nextSendTime", 0L);
        setStatic(stats, "sendQueueEnabled", true);
        setStatic(stats, "pendingStats", new org.json.JSONArray());
        ((java.util.Map) getStatic(stats, "urlClickTimes")).clear();
        setStatic("com.calvotor.common_lib.util.SessionTracker", "instance", null);
        String service = "com.obsatec.android.service.BrimevoDownloadService";
        Object engine = getStatic(service, "torrentEngine");
        for (Object torrent : (Collection) getStatic(service, "torrents")) {
            String name = (String) torrent.getClass().getField("contentName").get(torrent);
            engine.getClass().getMethod("RemoveTorrent", String.class, int.class).invoke(engine, name, 0);
        }
        clearStatic(service, "torrents");
        clearStatic(service, "listeners");
        setStatic(service, "engineStarted", false);
        setStatic(service, "torrentEngine", engine.getClass().newInstance());
    }

    protected static Object getStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Object getField(Object object, String field) throws Exception {
        Field f = object.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(object);
    }

    protected static void clearStatic(String className, String field) throws Exception {
        ((Collection) getStatic(className, field)).clear();
    }

    /**
     * Runs the main looper, its clock keeping pace with the real one, until the condition holds,
     * for at most twenty seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
