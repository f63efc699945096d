/*
 * Robolectric tests for the torrent settings screen, the boot broadcast, and the magnet and
 * .torrent links the browser opens. Settings are driven by calling each preference's change
 * listener directly. The tests then check the stored preference and the engine field it sets, read
 * through getField. Link tests serve .torrent bytes from a local TestWeb server and follow the
 * intents and toasts that ChromeActivity produces.
 */
package com.obsatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.SwitchCompat;

import com.brimevo.light.TestWeb;
import com.obsatec.android.dialogs.CreateTorrentFileFromMagnet;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.BrimevoDownloadService;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * The torrent settings, the start on boot, and the magnet and .torrent links the browser hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentEntryTest extends TorrentTestCase {

    /**
     * The preference's change listener is called as the dialog would call it. That listener
     * decides what is stored, so a value like "-5" can end up stored as "0".
     */
    private static void type(MediaGetPreferences settings, String key, String value) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /**
     * Reads the default shared preferences of the running application, giving null when the key is
     * missing.
     */
    private static String stored(String key) {
        return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).getString(key, null);
    }

    /**
     * Reads a field of the engine by name through getField, so the test can see what a setting
     * pushed into it.
     */
    private Object engineSetting(String field) throws Exception {
        return getField(BrimevoDownloadService.torrentEngine, field);
    }

    @Test
    public void theSettingsSwitchLimitsPathAndLicence() throws Exception {
        startService();
        MediaGetPreferences settings = Robolectric.buildActivity(MediaGetPreferences.class).setup().get();
        // The switch that turns torrents on or off is the action bar's custom view.
        SwitchCompat torrentsOn = (SwitchCompat) settings.getSupportActionBar().getCustomView();
        assertTrue(torrentsOn.isChecked());
        assertTrue(settings.findPreference("preferences_listen_port").isEnabled());

        type(settings, "preferences_listen_port", "6881");
        assertEquals("6881", stored("preferences_listen_port"));
        assertEquals(6881, engineSetting("listenPort"));
        // The summary shows the value just typed.
        assertEquals("Now: 6881 (0 is no limit)", settings.findPreference("preferences_listen_port").getSummary().toString());
        type(settings, "preferences_upload_limit", "40");
        assertEquals(40, engineSetting("uploadLimit"));
        type(settings, "preferences_download_limit", "-5");
        // A negative limit is stored as "0".
        assertEquals("0", stored("preferences_download_limit"));
        type(settings, "preferences_listen_port", "port");
        // Text that is not a number falls back to 54312 in the preference, the edit text and the
        // engine alike.
        assertEquals("54312", stored("preferences_listen_port"));
        assertEquals("54312", ((EditTextPreference) settings.findPreference("preferences_listen_port")).getText());
        assertEquals(54312, engineSetting("listenPort"));

        PreferenceScreen screen = settings.getPreferenceScreen();
        settings.onPreferenceTreeClick(screen, settings.findPreference("preferences_libtorrent_license"));
        // Clicking the licence preference opens an AlertDialog, which is taken from the shadow as
        // the latest one shown.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Licence", shadowOf(licence).getTitle().toString());
        assertTrue(licence.findViewById(R.id.TextView01) != null);
        licence.dismiss();

        File music = new File(saveDir, "music");
        music.mkdirs();
        settings.onPreferenceTreeClick(screen, settings.findPreference("preferences_torrent_save_path"));
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectPathActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's result is delivered with an extra named "path" and result code 0. The
        // summary and getTorrentSavePath then both report the chosen folder.
        shadowOf(settings).receiveResult(pick, 0, new Intent().putExtra("path", music.getPath()));
        assertEquals(music.getPath(), settings.findPreference("preferences_torrent_save_path").getSummary().toString());
        assertEquals(music.getPath(), MediaGetPreferences.getTorrentSavePath(settings));

        torrentsOn.setChecked(false);
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference row = screen.getPreference(i);
            // The key is passed as the message, so a failure names the row. Only
            // preferences_auto_start stays enabled once torrents are off.
            assertEquals(row.getKey(), row.getKey().equals("preferences_auto_start"), row.isEnabled());
        }
        assertFalse(BrimevoDownloadService.isTorrentEnabled(settings));
    }

    @Test
    public void theBootBroadcastStartsTheServiceOnlyWithAutoStartAndTorrentsOn() {
        // Services started earlier are cleared. Each getNextStartedService call then consumes one
        // entry, so every check sees only what the latest broadcast started.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs only when the main looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // With auto-start on and torrents on, the boot broadcast starts the download service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_auto_start", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(BrimevoDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Turning torrents off stops the boot broadcast from starting the service, even with
        // auto-start still on.
        BrimevoDownloadService.setTorrentEnabled(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * The hash comes from the engine for the .torrent file and is lowercased. dn is always
     * "Album", and xs is added only when a source is given.
     */
    private String magnet(File torrent, String source) throws Exception {
        String hash = BrimevoDownloadService.torrentEngine.NewGetInfoHash(torrent.getPath(), null);
        return "magnet:?xt=urn:btih:" + hash.toLowerCase() + "&dn=Album" + (source == null ? "" : "&xs=" + source);
    }

    @Test
    public void magnetLinksOpenTheAddScreenOrSayWhy() throws Exception {
        // Both info hashes start with 0.
        File torrent = torrentFile(root, "Album2", content(root, "Album2", 1000));
        // A second torrent, Other2, is used for the magnet tests that load a .torrent from the
        // server.
        File other = torrentFile(root, "Other2", content(root, "Other2", 1000));
        startService();
        try (TestWeb web = new TestWeb()) {
            web.file("/other.torrent", "application/x-bittorrent", Files.readAllBytes(other.toPath()));
            ChromeActivity browser = Robolectric.buildActivity(ChromeActivity.class).setup().get();
            // A magnet whose .torrent isn't there yet loads until it is, holding up no other task.
            String loading = magnet(other, web.url("/later.torrent"));
            // later.torrent is not served yet, so this magnet keeps loading until the end of the
            // test.
            browser.openUrl(loading);

            // The torrent is added directly to the service, so its magnet below finds it already
            // in the list.
            BrimevoDownloadService.addTorrent(app, torrent.getPath(), 0, 0, 1, saveDir.getPath(), null, 0, "test");
            browser.openUrl(magnet(torrent, null));
            waitFor(() -> "This torrent is already in the list".equals(ShadowToast.getTextOfLatestToast()));

            browser.openUrl(magnet(other, web.url("/other.torrent")));
            // The loading toast appears within the openUrl call, before the .torrent has arrived.
            assertEquals("Loading the torrent…", ShadowToast.getTextOfLatestToast());
            waitFor(() -> shadowOf(browser).peekNextStartedActivity() != null);
            Intent add = shadowOf(browser).getNextStartedActivity();
            assertEquals(AddTorrentActivity.class.getName(), add.getComponent().getClassName());
            assertEquals(AddTorrentActivity.AddType.TORRENT_ADD_TYPE_MAGNET_OUT, add.getSerializableExtra("dialog_add_type_key"));
            // The name comes from the downloaded .torrent, not from the link: it is Other2,
            // although dn says Album.
            assertEquals("Other2", BrimevoDownloadService.getTorrentName(app, add.getStringExtra("torrent_file_path_key")));

            // A magnet with no xt cannot be loaded and ends in a toast.
            browser.openUrl("magnet:?dn=nothing");
            waitFor(() -> "The magnet link could not be loaded".equals(ShadowToast.getTextOfLatestToast()));

            String pending = magnet(other, null);
            CreateTorrentFileFromMagnet task = new CreateTorrentFileFromMagnet(browser);
            // Without a source the task keeps its magnet in the engine's magnets map. The test
            // waits until the key is there before cancelling, so that the removal it then sees
            // comes from cancel.
            task.execute(pending);
            Map magnets = (Map) getField(BrimevoDownloadService.torrentEngine, "magnets");
            waitFor(() -> magnets.containsKey(pending));
            task.cancel(true);
            waitFor(() -> !magnets.containsKey(pending));

            // Once later.torrent is served, the magnet that was still loading is cancelled and
            // requested again, and it now opens the add screen.
            web.file("/later.torrent", "application/x-bittorrent", Files.readAllBytes(other.toPath()));
            BrimevoDownloadService.cancelTorrentFromMagnet(loading);
            BrimevoDownloadService.torrentFromMagnet(loading);
            waitFor(() -> shadowOf(browser).peekNextStartedActivity() != null);
        }
    }

    @Test
    public void aTorrentLinkIsDownloadedAndOpensTheListWithTheAddScreen() throws Exception {
        File torrent = torrentFile(root, "Album", content(root, "Album", 1000));
        startService();
        try (TestWeb web = new TestWeb()) {
            web.file("/Album.torrent", "application/x-bittorrent", Files.readAllBytes(torrent.toPath()));
            ChromeActivity browser = Robolectric.buildActivity(ChromeActivity.class).setup().get();
            // A .torrent link is downloaded and opens the torrent list.
            browser.openUrl(web.url("/Album.torrent"));
            waitFor(() -> shadowOf(browser).peekNextStartedActivity() != null);
            Intent listIntent = shadowOf(browser).getNextStartedActivity();
            assertEquals(TorrentActivity.class.getName(), listIntent.getComponent().getClassName());
            TorrentActivity list = Robolectric.buildActivity(TorrentActivity.class, listIntent).setup().get();
            // The list, built from the browser's intent, starts the add screen for the downloaded
            // file as soon as it is set up.
            Intent add = shadowOf(list).getNextStartedActivity();
            assertEquals(AddTorrentActivity.class.getName(), add.getComponent().getClassName());
            assertEquals("Album", BrimevoDownloadService.getTorrentName(app, add.getStringExtra("torrent_file_path_key")));

            // A link the server does not have ends in a toast, and no screen is opened.
            browser.openUrl(web.url("/missing.torrent"));
            waitFor(() -> "The torrent file could not be downloaded".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
