/*
 * Base class for Robolectric tests of the torrent screens, with real transfers on the local
 * machine. Before each test it creates a temporary root with a downloads folder, points the
 * torrent save-path preference at that folder, reports Wi-Fi as connected and starts a
 * TrackerServer. After each test it stops the seeders and closes the tracker. The helpers build on
 * each other: content makes the data, torrentFile announces it on the tracker, seed shares it, and
 * add hands the .torrent to the add screen opened from a list that openTorrentList has shown. Then
 * rows, row, text and sameBytes read the outcome.
 */
package com.obsatec.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevo.light.AppTestCase;
import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentsList;
import com.turn.ttorrent.client.Client;
import com.turn.ttorrent.client.SharedTorrent;
import com.turn.ttorrent.common.Torrent;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeApplication;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import servers.TrackerServer;

/**
 * Torrents made on the fly, a tracker stand-in and seeding ttorrent clients on 127.0.0.1, the
 * download service as the manifest declares it, and the torrent screens.
 */
public abstract class TorrentTestCase extends AppTestCase {
    /**
     * A new temporary folder for each test. Every .torrent file is written directly into it, and
     * saveDir lies inside it.
     */
    protected File root;
    protected File saveDir;
    protected TrackerServer tracker;
    /**
     * Set only by startService, and null until a test calls it.
     */
    protected BrimevoDownloadService service;
    /**
     * Every client that seed starts, so stopSeeding can stop it.
     */
    private final List<Client> seeders = new ArrayList<>();

    @Before
    public void prepareTorrents() throws Exception {
        root = Files.createTempDirectory("torrents").toFile();
        saveDir = new File(root, "downloads");
        saveDir.mkdirs();
        // Robolectric's file systems report no space until told: 4 KB blocks, 400 MB free.
        ShadowStatFs.registerStats(root, 200000, 100000, 100000);
        // commit writes synchronously, so the path is stored before any screen or service of the
        // test reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("preferences_torrent_save_path", saveDir.getPath()).commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connectivity query through this manager report a connected Wi-Fi network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Each .torrent made by torrentFile takes its announce URL from this tracker, so those
        // torrents find peers only while it runs.
        tracker = new TrackerServer();
    }

    @After
    public void stopSeeding() {
        // stop(false) does not wait for each client to wind down. The list is never cleared,
        // because JUnit makes a new instance for each test.
        for (Client seeder : seeders) seeder.stop(false);
        tracker.close();
    }

    /** Waits until the application has bound the download service. */
    protected void startService() throws Exception {
        // Polls until the application reports a bound service, then reads it again to keep the
        // reference.
        waitFor(() -> ChromeApplication.getTorrentService() != null);
        service = ChromeApplication.getTorrentService();
    }

    /** Files of random bytes under dir/name, one per size. */
    protected static List<File> content(File dir, String name, int... sizes) throws Exception {
        File folder = new File(dir, name);
        folder.mkdirs();
        List<File> files = new ArrayList<>();
        // Seeding with the name's hash gives the same bytes on every run for the same name; for
        // example, content(dir, "x", 10, 20) always writes the same a.bin and b.bin.
        Random random = new Random(name.hashCode());
        for (int i = 0; i < sizes.length; i++) {
            byte[] data = new byte[sizes[i]];
            random.nextBytes(data);
            // Files are named by position: a.bin for the first size, b.bin for the second, and so
            // on.
            File file = new File(folder, (char) ('a' + i) + ".bin");
            Files.write(file.toPath(), data);
            files.add(file);
        }
        return files;
    }

    /** A .torrent of the folder dir/name announced on the tracker stand-in. */
    protected File torrentFile(File dir, String name, List<File> files) throws Exception {
        // The folder dir/name is the torrent's root, and the listed files are stored relative to
        // it. "test" fills the creator field.
        Torrent torrent = Torrent.create(new File(dir, name), files, new URI(tracker.announceUrl()), "test");
        // Written into root rather than dir, so the .torrent never sits among the data it
        // describes. A second call with the same name overwrites the file.
        File file = new File(root, name + ".torrent");
        try (FileOutputStream out = new FileOutputStream(file)) {
            torrent.save(out);
        }
        return file;
    }

    /** A .torrent of one file, announced on the tracker stand-in. */
    protected File torrentFile(File file) throws Exception {
        Torrent torrent = Torrent.create(file, new URI(tracker.announceUrl()), "test");
        File torrentFile = new File(root, file.getName() + ".torrent");
        try (FileOutputStream out = new FileOutputStream(torrentFile)) {
            torrent.save(out);
        }
        return torrentFile;
    }

    /** Adds the torrent through the add screen that the list opens. */
    protected void add(TorrentActivity list, File torrent) throws Exception {
        // Clicking the add item on the opened screen confirms the torrent the way a user would.
        shadowOf(openAddScreen(list, torrent, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN))
                .clickMenuItem(R.id.add_torrent_item);
    }

    /** Seeds the torrent's data found in dir on 127.0.0.1. */
    protected void seed(File torrentFile, File dir) throws Exception {
        // The true flags load the torrent as a seeder over the data already in dir.
        Client seeder = new Client(InetAddress.getByName("0.0.0.0"), new SharedTorrent(Torrent.load(torrentFile, true), dir, true));
        seeders.add(seeder);
        seeder.share();
    }

    protected ActivityController<TorrentActivity> openTorrentList() throws Exception {
        ActivityController<TorrentActivity> controller = Robolectric.buildActivity(TorrentActivity.class).setup();
        // setup runs the activity through create, start and resume. The wait then holds until the
        // first list page and its view exist, because rows and row read pages through the static
        // torrentLists.
        waitFor(() -> TorrentActivity.torrentLists.get(0) != null
                && ((MediaGetTorrentsList) TorrentActivity.torrentLists.get(0)).getView() != null);
        return controller;
    }

    /** Opens the add screen that launch starts from the activity. */
    protected AddTorrentActivity openAddScreen(Activity from, File torrent, AddTorrentActivity.AddType type) throws Exception {
        // launch only asks the activity to start the add screen. Robolectric records that intent,
        // and it is taken back to build the screen itself.
        AddTorrentActivity.launch(from, torrent.getPath(), type);
        Intent intent = shadowOf(from).getNextStartedActivity();
        AddTorrentActivity add = Robolectric.buildActivity(AddTorrentActivity.class, intent).setup().get();
        waitFor(() -> add.findViewById(R.id.tvTorrentContentName) != null);
        return add;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The names that the list page shows, top first. */
    protected static List<String> rows(int page) {
        ListView list = ((MediaGetTorrentsList) TorrentActivity.torrentLists.get(page)).getListView();
        List<String> names = new ArrayList<>();
        // Each position gets a freshly built row with no view to reuse, so the names come from the
        // adapter's data and not from what the ListView has laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tvItemTorrentContentName));
        }
        return names;
    }

    protected static View row(int page, int position) {
        ListView list = ((MediaGetTorrentsList) TorrentActivity.torrentLists.get(page)).getListView();
        list.getAdapter().getCount();
        return list.getAdapter().getView(position, null, list);
    }

    protected static boolean sameBytes(File a, File b) throws Exception {
        // Checking b.exists first turns a missing file into false instead of an exception from
        // readAllBytes.
        return b.exists() && Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
    }
}
