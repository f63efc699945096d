/*
 * Exercises the browser's background services against local servers. These are the ad-block host
 * list, which AdblockHosts loads from the bundle and refreshes from a mirror; the speed-dial
 * statistics, which SpeedDialAnalytics queues and posts; the analytics hits recorded in the
 * GoogleAnalytics hits list; and the session resume and pause events. Server addresses reach the
 * code through system properties set before the first call. The tests reset the code's static
 * timers through setStatic so they need not wait out its throttles. Results arrive on other
 * threads, so assertions follow waitFor polls; where nothing more should happen, a fixed sleep
 * gives stray work time to appear.
 */
package com.brimevo.browser;

import static com.brimevo.browser.SpeeddialStartTest.grid;
import static com.brimevo.browser.SpeeddialStartTest.startBrowser;
import static com.brimevo.browser.SpeeddialStartTest.tap;
import static com.brimevo.browser.SpeeddialStartTest.tileTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.GridView;

import com.brimevo.browser.activity.EditHomePageActivity;
import com.brimevo.browser.activity.TabloEditorActivity;
import com.brimevo.browser.component.AdblockHosts;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.light.AppTestCase;
import com.calvotor.common_lib.database.Model;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.ChromeApplication;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import servers.AdblockMirror;
import servers.StatsServer;

/**
 * The browser's background services: the ad-block host list, the speed dial's statistics, the
 * analytics events and the session tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserServicesTest extends AppTestCase {

    /**
     * The preferences file in which AdblockHosts keeps the time of its last list update.
     */
    private SharedPreferences adblockPrefs() {
        return app.getSharedPreferences("adblock_hosts", 0);
    }

    /** A day and an hour pass since the last update, and a minute since the last check. */
    private void dayPasses() throws Exception {
        // 25 * 3600 * 1000 ms is 90,000,000 ms, one hour more than a day, so the stored update
        // time is old enough for a daily refresh to be due.
        adblockPrefs().edit().putLong("adblock_update_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        setStatic("com.brimevo.browser.component.AdblockHosts", "lastCheckTime", 0L);
    }

    /**
     * Walks the host list through its stages: the bundled list, a gzipped update, an unchanged
     * list, a failing mirror, a recovery, and a download whose advertised checksum is set
     * separately.
     */
    @Test
    public void theAdblockListIsBundledThenUpdatedFromTheMirror() throws Exception {
        try (AdblockMirror mirror = new AdblockMirror()) {
            System.setProperty("brimevo.adblock.mirror", mirror.url());
            // A fresh update time keeps the first lookups on the bundled list, so the mirror sees
            // no request yet.
            adblockPrefs().edit().putLong("adblock_update_time", System.currentTimeMillis()).commit();
            assertTrue(AdblockHosts.isBlocked(app, "ads.example"));
            assertFalse(AdblockHosts.isBlocked(app, "example.org"));
            assertTrue(AdblockHosts.isWhitelisted(app, "vk.com"));
            assertFalse(AdblockHosts.isWhitelisted(app, "ads.example"));
            assertEquals(0, mirror.requests.get());

            // The next list is served gzipped. Once a day has passed, any lookup starts the
            // refresh in the background, and the new list replaces the bundled one completely,
            // which is why ads.example stops being blocked.
            mirror.list = "new.example\nads2.example";
            mirror.gzip = true;
            dayPasses();
            // The result is ignored; the call only starts the due check.
            AdblockHosts.isBlocked(app, "example.org");
            waitFor(() -> AdblockHosts.isBlocked(app, "new.example"));
            assertTrue(AdblockHosts.isBlocked(app, "ads2.example"));
            assertFalse(AdblockHosts.isBlocked(app, "ads.example"));
            assertEquals(1, mirror.listDownloads.get());

            // With the list unchanged, the check raises the request count to 3 but leaves
            // downloads at 1. The sleep gives a late download time to show up before the count is
            // read.
            dayPasses();
            AdblockHosts.isBlocked(app, "example.org");
            waitFor(() -> mirror.requests.get() == 3);
            Thread.sleep(300);
            assertEquals(1, mirror.listDownloads.get());

            // While the mirror fails, the list already in memory stays in use, so new.example is
            // still blocked after the failed request.
            mirror.failing = true;
            mirror.list = "third.example";
            mirror.gzip = false;
            dayPasses();
            AdblockHosts.isBlocked(app, "example.org");
            waitFor(() -> mirror.requests.get() == 4);
            setStatic("com.brimevo.browser.component.AdblockHosts", "lastCheckTime", 0L);
            assertTrue(AdblockHosts.isBlocked(app, "new.example"));
            assertEquals(4, mirror.requests.get());

            // Once the mirror recovers, the next due check replaces the list with third.example,
            // served uncompressed this time.
            mirror.failing = false;
            dayPasses();
            AdblockHosts.isBlocked(app, "example.org");
            waitFor(() -> AdblockHosts.isBlocked(app, "third.example"));
            assertFalse(AdblockHosts.isBlocked(app, "new.example"));

            // The mirror now advertises a separately set md5 along with the new list. The list is
            // downloaded, taking the count to 3, yet fourth.example is not adopted and
            // third.example stays blocked.
            mirror.list = "fourth.example";
            mirror.md5 = "00000000000000000000000000000000";
            dayPasses();
            AdblockHosts.isBlocked(app, "example.org");
            waitFor(() -> mirror.listDownloads.get() == 3);
            Thread.sleep(300);
            assertFalse(AdblockHosts.isBlocked(app, "fourth.example"));
            assertTrue(AdblockHosts.isBlocked(app, "third.example"));
        }
    }

    /**
     * Parses the 'stat' field of the given posted form as a JSON array and returns its objects in
     * order.
     */
    private static List<JSONObject> stats(StatsServer server, int form) throws Exception {
        JSONArray array = new JSONArray(server.forms.get(form).get("stat"));
        List<JSONObject> stats = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) stats.add(array.getJSONObject(i));
        return stats;
    }

    /**
     * Turns each stat into 'name:uniq', for example 'clickSD:day', so whole sequences can be
     * compared as lists of strings.
     */
    private static List<String> names(List<JSONObject> stats) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject stat : stats) names.add(stat.getString("name") + ":" + stat.getString("uniq"));
        return names;
    }

    /**
     * Checks the startup post, the install id handshake, and the order in which queued tap, delete
     * and add events are posted.
     */
    @Test
    public void theSpeedDialsStatisticsAreQueuedAndPosted() throws Exception {
        try (StatsServer server = new StatsServer()) {
            System.setProperty("brimevo.stats.url", server.url());
            // The later 1100 ms sleep is meant to exceed this interval, so each queued batch goes
            // out only with an event that comes after it.
            server.sendInterval = 1;
            // One tap reports two stats from two tasks; one worker queues them in call order.
            ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
            // A server ad tile with order 40; the first post must list it under showAdsUrls with
            // id 40 and source 'server'.
            HomePageModel ad = new HomePageModel();
            ad.setTitle("Game");
            ad.setUrl("http://game.example");
            ad.setType("ads");
            ad.setServer(true);
            ad.setServerOrder(40);
            Model.save(ad, app);

            ChromeActivity browser = startBrowser(13).get();
            waitFor(() -> server.forms.size() == 1);
            Map<String, String> first = server.forms.get(0);
            // The first post carries install_id -1, because no id has been given yet; the id the
            // server returns, install-1, is then stored and must be sent with every later post.
            assertEquals(Arrays.asList("3", "Android", "-1"), Arrays.asList(first.get("stat_version"), first.get("cbr"), first.get("install_id")));
            assertTrue(Long.parseLong(first.get("install_ts")) > 0);
            JSONObject shown = stats(server, 0).get(0);
            assertEquals("showAdsUrls:day", names(stats(server, 0)).get(0));
            JSONObject tile = shown.getJSONArray("value").getJSONObject(0);
            assertEquals(40, tile.getInt("id"));
            assertEquals("http://game.example", tile.getString("url"));
            assertEquals("server", tile.getJSONObject("book_info").getString("source"));
            waitFor(() -> "install-1".equals(app.getSharedPreferences("SpeedDialAnalytics", 0).getString("install_id", null)));

            GridView grid = grid(browser);
            int google = tileTitles(grid).indexOf("Google");
            // Two taps on the same tile: the first reports the 'day' pair and the second the
            // 'none' pair, as the expected list below shows.
            tap(grid, google);
            tap(grid, google);
            browser.onBackPressed();
            waitFor(() -> grid.isAttachedToWindow() && grid.getChildCount() > 0);
            // Youtube is deleted by dropping it onto the delete button, and the '+' tile's editor
            // result then adds a tile named Added.
            SpeeddialEditTest.dropOn(grid, tileTitles(grid).indexOf("Youtube"), browser.findViewById(R.id.delete_button));
            tap(grid, grid.getAdapter().getCount() - 1);
            ShadowActivity.IntentForResult editor = shadowOf(browser).getNextStartedActivityForResult();
            // The editor's result is delivered directly, with the url and title extras an editor
            // would return.
            shadowOf(browser).receiveResult(editor.intent, 0, new Intent().putExtra("url", "http://added.example").putExtra("title", "Added"));
            waitFor(() -> tileTitles(grid).contains("Added"));

            // Events wait in the queue until one comes after the server's interval.
            Thread.sleep(1100);
            // A tap that comes after the interval makes the queue go out; the poll waits for the
            // form that contains AddBookSD:day.
            tap(grid, google);
            waitFor(() -> names(stats(server, server.forms.size() - 1)).contains("AddBookSD:day"));
            List<String> sent = new ArrayList<>();
            // Form 0 is the startup post, so only later forms are joined, and each one must carry
            // the stored install id. Only the first six names are compared.
            for (int form = 1; form < server.forms.size(); form++) {
                sent.addAll(names(stats(server, form)));
                assertEquals("install-1", server.forms.get(form).get("install_id"));
            }
            assertEquals(Arrays.asList("clickSD:day", "clickUrlSD:day", "clickSD:none", "clickUrlSD:none", "changeUrl:day",
                    "AddBookSD:day"), sent.subList(0, 6));
        }
    }

    /**
     * With sendQueue off on the server, a later post sends 'false' for stat and keeps its event in
     * the static pendingStats array.
     */
    @Test
    public void aServerThatTurnsSendingOffHoldsTheQueue() throws Exception {
        try (StatsServer server = new StatsServer()) {
            System.setProperty("brimevo.stats.url", server.url());
            server.sendQueue = false;
            HomePageModel model = new HomePageModel();
            model.setUrl("http://one.example");
            com.brimevo.browser.utils.SpeedDialAnalytics.reportUrlClick(app, model);
            waitFor(() -> server.forms.size() == 1);
            // Zeroing nextSendTime lets the second report post at once instead of waiting for the
            // next send time.
            setStatic("com.brimevo.browser.utils.SpeedDialAnalytics", "nextSendTime", 0L);
            com.brimevo.browser.utils.SpeedDialAnalytics.reportUrlChange(app, model);
            waitFor(() -> server.forms.size() == 2);
            assertEquals("false", server.forms.get(1).get("stat"));
            JSONArray held = (JSONArray) getStatic("com.brimevo.browser.utils.SpeedDialAnalytics", "pendingStats");
            assertEquals("changeUrl", held.getJSONObject(0).getString("name"));
        }
    }

    @Test
    public void analyticsEventsReachTheTracker() {
        // A call without a value leaves &ev unset, while a call with one records it as text: 1500L
        // arrives as '1500'.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).hits;
        hits.clear();
        ChromeApplication.analyticsUserEvent("torrent_added", "user");
        ChromeApplication.analyticsUserEvent("sessionPause", "", 1500L);
        assertEquals(Arrays.asList("event", "user_event", "torrent_added", "user", null),
                Arrays.asList(hits.get(0).get("&t"), hits.get(0).get("&ec"), hits.get(0).get("&ea"), hits.get(0).get("&el"), hits.get(0).get("&ev")));
        assertEquals("1500", hits.get(1).get("&ev"));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, so delayed session
        // reports can be stepped through without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The resume hit appears only between 400 and 600 ms after setup, and a pause likewise shows
     * up later, with &ev at least the 60 ms slept while resumed. Pausing one activity and resuming
     * another 100 ms later adds no hit, so the count stays at 3, and the third hit, a resume, has
     * no &ev.
     */
    @Test
    public void sessionsAreReportedOnceSettled() throws Exception {
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).hits;
        hits.clear();
        ActivityController<EditHomePageActivity> editor = Robolectric.buildActivity(EditHomePageActivity.class).setup();
        idle(400);
        assertTrue(hits.isEmpty());
        idle(200);
        assertEquals("sessionResume", hits.get(0).get("&ea"));

        Thread.sleep(60);
        editor.pause();
        idle(600);
        assertEquals("sessionPause", hits.get(1).get("&ea"));
        assertTrue(Long.parseLong(hits.get(1).get("&ev")) >= 60);

        editor.resume();
        idle(600);
        ActivityController<TabloEditorActivity> other = Robolectric.buildActivity(TabloEditorActivity.class).create().start();
        editor.pause();
        idle(100);
        other.resume();
        idle(600);
        assertEquals(3, hits.size());
        assertNull(hits.get(2).get("&ev"));
    }
}
