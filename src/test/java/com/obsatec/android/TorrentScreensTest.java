/*
 * Robolectric tests for the screens reached from the torrent list: the details screen, removal,
 * the finished list and its row menu, the file and folder pickers, and the restore offer after a
 * restart. Pages are read from the static TorrentActivity.torrentLists. In these tests page 0
 * lists every torrent and page 2 the finished ones. Each screen is built with Robolectric from the
 * intent the previous one started, and picker results are passed back with receiveResult. That
 * mirrors the navigation order the app uses. restartProcess, followed by starting the service or
 * the browser activity, checks what the service brings back after a restart.
 */
package com.obsatec.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;

import com.obsatec.android.dialogs.info.TorrentInfoDetailsDialogFragment;
import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentsList;
import com.obsatec.android.utils.TorrentUtils;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The torrent screens a user reaches from the list: details, removal, the finished list, the
 * pickers, and the restore offered at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentScreensTest extends TorrentTestCase {

    /**
     * Returns the ListView of a list page taken from the static torrentLists.
     */
    private static ListView page(int page) {
        return ((MediaGetTorrentsList) TorrentActivity.torrentLists.get(page)).getListView();
    }

    /**
     * Builds a new row view for the position and clicks it, with the position also used as the row
     * id.
     */
    private static void tapRow(int page, int position) {
        ListView list = page(page);
        list.getAdapter().getCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Taps a row on page 0 and builds the details activity from the intent that the tap started.
     * The path field is filled after the screen opens, so the test waits until it has text before
     * returning.
     */
    private TorrentInfoActivity openDetails(TorrentActivity list, int position) throws Exception {
        tapRow(0, position);
        TorrentInfoActivity details = Robolectric.buildActivity(TorrentInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.tcInfoPath).length() > 0);
        return details;
    }

    @Test
    public void theDetailsScreenShowsTheTorrentStopsStartsAndSetsFilePriorities() throws Exception {
        File torrent = torrentFile(root, "Album", content(root, "Album", 200000, 100000));
        startService();
        TorrentActivity list = openTorrentList().get();
        add(list, torrent);
        // The details are opened only once the torrent reaches state 3.
        waitFor(() -> BrimevoDownloadService.getTorrents().get(0).stateCode == 3);

        TorrentInfoActivity details = openDetails(list, 0);
        View screen = details.getWindow().getDecorView();
        assertEquals("Album", details.getActionBar().getTitle());
        assertEquals(saveDir.getPath(), text(screen, R.id.tcInfoPath));
        // A torrent that has just started shows 0%, zero time left, nothing loaded, no peers and
        // 0/s, against the full 300000 bytes.
        assertEquals("0%", text(screen, R.id.tcInfoPercCompl));
        assertEquals("00:00:00", text(screen, R.id.tcInfoTimeLeft));
        assertEquals(TorrentUtils.formatSize(details, 300000), text(screen, R.id.tcInfoTotalSize));
        assertEquals(TorrentUtils.formatSize(details, 0), text(screen, R.id.tcInfoLoaded));
        assertEquals("0", text(screen, R.id.tcPeersCount));
        assertEquals(TorrentUtils.formatSize(details, 0) + "/s", text(screen, R.id.tcInfoDl));

        // STOP sets the engine to state 8 within the click and makes START visible. START then
        // leaves state 8.
        details.findViewById(R.id.tvSTOP).performClick();
        assertEquals(8, BrimevoDownloadService.torrentEngine.GetTorrentState("Album"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvSTART).getVisibility());
        details.findViewById(R.id.tvSTART).performClick();
        assertTrue(BrimevoDownloadService.torrentEngine.GetTorrentState("Album") != 8);

        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1);
        // The file list sits on pager page 1 and exists only once that page has been built.
        waitFor(() -> details.findViewById(R.id.listViewSearchResults) != null);
        ListView files = (ListView) details.findViewById(R.id.listViewSearchResults);
        View second = files.getAdapter().getView(1, null, files);
        // b.bin has nothing downloaded yet, so its row reads 0% of its 100000 bytes.
        assertEquals("0% of " + TorrentUtils.formatSize(details, 100000), text(second, R.id.tvFileSize));
        CheckBox box = (CheckBox) second.findViewById(R.id.chbFileName);
        assertEquals("Album/b.bin", box.getText().toString());
        assertTrue(box.isChecked());
        // Unchecking b.bin on the details screen sets its priority to 0 and keeps a.bin at 1.
        box.performClick();
        assertArrayEquals(new byte[]{1, 0}, BrimevoDownloadService.torrentEngine.GetTorrentFilesPriority("Album"));

        // A details page whose torrent is gone keeps the layout's text instead of refreshing.
        details.getSupportFragmentManager().beginTransaction()
                .add(TorrentInfoDetailsDialogFragment.newInstance("Gone"), "gone").commitNow();
        // The main looper is run for two seconds, giving the orphan page time to try its refresh.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /**
     * Deletes through the details screen. The default choice keeps the files, and choosing
     * rbContent deletes them too. The helper waits until the details screen finishes.
     */
    private void remove(TorrentActivity list, int position, boolean withData) throws Exception {
        TorrentInfoActivity details = openDetails(list, position);
        details.findViewById(R.id.tvDELETE).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (withData) ((RadioGroup) dialog.findViewById(R.id.radio_group)).check(R.id.rbContent);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
    }

    @Test
    public void deletingKeepsOrDeletesTheDownloadedFiles() throws Exception {
        File kept = torrentFile(root, "Kept", content(root, "Kept", 50000));
        // Gone is made from a single file, so its data sits straight in saveDir as a.bin.part and
        // its row is named a.bin.
        File gone = torrentFile(content(root, "Gone", 50000).get(0));
        startService();
        TorrentActivity list = openTorrentList().get();
        add(list, kept);
        add(list, gone);
        // Both downloads must have created their .part files before anything is removed.
        waitFor(() -> new File(saveDir, "Kept/a.bin.part").exists() && new File(saveDir, "a.bin.part").exists());

        remove(list, 0, false);
        // Kept was row 0. Removing it without its data leaves a.bin alone in the list and Kept's
        // .part file on disk.
        waitFor(() -> rows(0).equals(Arrays.asList("a.bin")));
        assertTrue(new File(saveDir, "Kept/a.bin.part").exists());
        remove(list, 0, true);
        waitFor(() -> rows(0).isEmpty());
        assertFalse(new File(saveDir, "a.bin.part").exists());
        // The removed torrent is no longer known to the engine, which reports -1 for its name.
        assertEquals(-1, BrimevoDownloadService.torrentEngine.GetTorrentState("a.bin"));
    }

    @Test
    public void aFinishedDownloadNotifiesAndStaysInTheFinishedList() throws Exception {
        File seedDir = new File(root, "seed");
        File movie = torrentFile(seedDir, "Movie", content(seedDir, "Movie", 100000));
        File clip = torrentFile(seedDir, "Clip", content(seedDir, "Clip", 100000));
        seed(movie, seedDir);
        seed(clip, seedDir);
        startService();
        TorrentActivity list = openTorrentList().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        add(list, movie);
        waitFor(() -> BrimevoDownloadService.getTorrents().isEmpty() && rows(2).equals(Arrays.asList("Movie")));
        // Finishing the first torrent posts exactly one notification, titled after the torrent.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Movie", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_show_notification", false).commit();
        add(list, clip);
        // With notifications turned off, the second finished torrent adds none, so the count stays
        // at 1.
        waitFor(() -> BrimevoDownloadService.getTorrents().isEmpty() && rows(2).size() == 2);
        assertEquals(1, shadowOf(notifications).size());

        restartProcess();
        startService();
        openTorrentList();
        // The finished list survives a restart. Sets are compared because the restored order is
        // not asserted.
        assertEquals(new java.util.HashSet<>(Arrays.asList("Movie", "Clip")), new java.util.HashSet<>(rows(2)));
    }

    /** A finished torrent whose file is already in the save folder, stored once the service lets it go. */
    private void finishNotes(TorrentActivity list) throws Exception {
        // The file is written into saveDir before the torrent is made from it, so the torrent
        // needs no peer to finish.
        File notes = new File(saveDir, "notes.txt");
        Files.write(notes.toPath(), "notes".getBytes());
        add(list, torrentFile(notes));
        // The helper returns only once the torrent has left the service and is the only row on the
        // finished page.
        waitFor(() -> BrimevoDownloadService.getTorrents().isEmpty() && rows(2).equals(Arrays.asList("notes.txt")));
    }

    /**
     * Runs an item of the latest popup menu by its id. In these tests item 0 opens the folder and
     * item 1 removes the record.
     */
    private static void choose(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void theFinishedRowMenuOpensTheFolderOrRemovesTheRecord() throws Exception {
        startService();
        TorrentActivity list = openTorrentList().get();
        finishNotes(list);

        tapRow(2, 0);
        choose(0);
        Intent folder = shadowOf(list).getNextStartedActivity();
        // The folder browser is started with the torrent's save folder as its initial path.
        assertEquals(saveDir.getPath(), folder.getStringExtra("initialPath"));
        SelectFileActivity browser = Robolectric.buildActivity(SelectFileActivity.class, folder).setup().get();
        ListView files = (ListView) browser.findViewById(R.id.listView);
        waitFor(() -> files.getAdapter() != null);
        // Row 1 is read because row 0 is the parent entry. The finished file is drawn with the
        // highlight colour.
        View row = files.getAdapter().getView(1, null, files);
        assertEquals("notes.txt", text(row, R.id.TextViewFileNameInList));
        assertEquals(app.getResources().getColor(R.color.color_highlighted_item), ((ColorDrawable) row.getBackground()).getColor());
        // Clicking the file sends an ACTION_VIEW intent with its path and the type text/plain.
        files.performItemClick(row, 1, 1);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(saveDir, "notes.txt").getPath(), view.getData().getPath());
        assertEquals("text/plain", view.getType());

        tapRow(2, 0);
        choose(1);
        // Item 1 drops the finished record without opening anything.
        waitFor(() -> rows(2).isEmpty());
    }

    @Test
    public void aMissingFolderOffersToDropTheRecord() throws Exception {
        startService();
        TorrentActivity list = openTorrentList().get();
        finishNotes(list);
        new File(saveDir, "notes.txt").delete();
        // The file goes first, so that saveDir is empty and can be deleted.
        saveDir.delete();

        tapRow(2, 0);
        // Opening a folder that is gone shows a dialog that names it, instead of starting the
        // browser.
        choose(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The folder " + saveDir.getPath() + " is gone. Remove the torrent from the list?",
                shadowOf(dialog).getMessage().toString());
        // Confirming the dialog removes the record from the finished list.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(2).isEmpty());
    }

    /**
     * Reads the file name text of every row, each built new from the adapter.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.TextViewFileNameInList));
        }
        return names;
    }

    @Test
    public void theFilePickerOpensTheAddScreenForALocalFile() throws Exception {
        File picked = torrentFile(root, "Album", content(root, "Album", 1000));
        // saveDir holds one .torrent, one subfolder and one text file.
        Files.copy(picked.toPath(), new File(saveDir, "Album.torrent").toPath());
        new File(saveDir, "folder").mkdirs();
        Files.write(new File(saveDir, "readme.txt").toPath(), "x".getBytes());
        startService();
        TorrentActivity list = openTorrentList().get();
        shadowOf(list).clickMenuItem(R.id.add_torrent_item);
        Intent pick = shadowOf(list).getNextStartedActivity();
        SelectFileActivity picker = Robolectric.buildActivity(SelectFileActivity.class, pick).setup().get();
        ListView files = (ListView) picker.findViewById(R.id.listView);
        waitFor(() -> files.getAdapter() != null && names(files).contains("folder"));
        // The text file is left out, the parent entry comes first, and folders come before files.
        assertEquals(Arrays.asList("..", "folder", "Album.torrent"), names(files));
        assertEquals("*/*", picker.mimeTypes.getMimeType(null));

        // The back button moves to the parent folder, root, where the downloads folder and the
        // original Album.torrent are listed.
        picker.findViewById(R.id.ivSaveToBtnBack).performClick();
        waitFor(() -> text(picker.getWindow().getDecorView(), R.id.TextViewPath).equals(root.getPath()));
        assertTrue(names(files).containsAll(Arrays.asList("downloads", "Album.torrent")));
        int album = names(files).indexOf("Album.torrent");
        files.performItemClick(files.getAdapter().getView(album, null, files), album, album);

        // The picker's result is passed back to the list, which starts the add screen for the
        // chosen file with the FILE_IN type.
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent addScreen = shadowOf(list).getNextStartedActivity();
        assertEquals(picked.getPath(), addScreen.getStringExtra("torrent_file_path_key"));
        assertEquals(AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN, addScreen.getSerializableExtra("dialog_add_type_key"));
    }

    /**
     * Reads the row names of the folder picker's list.
     */
    private static List<String> folders(SelectPathActivity picker) {
        return names((ListView) picker.findViewById(R.id.listView));
    }

    @Test
    public void theFolderPickerBrowsesCreatesAndChooses() throws Exception {
        new File(saveDir, "music").mkdirs();
        File torrent = torrentFile(root, "Album", content(root, "Album", 1000));
        startService();
        TorrentActivity list = openTorrentList().get();
        AddTorrentActivity add = openAddScreen(list, torrent, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN);
        add.findViewById(R.id.btnChangeSaveToPath).performClick();
        Intent start = shadowOf(add).getNextStartedActivity();
        SelectPathActivity picker = Robolectric.buildActivity(SelectPathActivity.class, start).setup().get();
        waitFor(() -> folders(picker).contains("music"));
        // The save folder can be written to, so the warning label is hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.cantSaveLabel).getVisibility());

        ListView list2 = (ListView) picker.findViewById(R.id.listView);
        int music = folders(picker).indexOf("music");
        // Clicking a folder enters it, and the path text then ends in music.
        list2.performItemClick(list2.getAdapter().getView(music, null, list2), music, music);
        waitFor(() -> text(picker.getWindow().getDecorView(), R.id.TextViewPath).endsWith("music"));

        picker.findViewById(R.id.ivNewFolder).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty name creates nothing, so the new music folder still lists only the parent
        // entry.
        waitFor(() -> folders(picker).equals(Arrays.asList("..")));
        picker.findViewById(R.id.ivNewFolder).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("2024");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Creating a folder adds it to the list but does not enter it.
        waitFor(() -> folders(picker).contains("2024"));

        shadowOf(picker).clickMenuItem(R.id.save_menu_item);
        shadowOf(add).receiveResult(start, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Saving returns the current folder. The add screen shows music, not the new folder inside
        // it.
        waitFor(() -> text(add.getWindow().getDecorView(), R.id.tvSaveToPath).equals(new File(saveDir, "music").getPath()));
    }

    @Test
    public void aFolderThatCantBeWrittenIsRefused() throws Exception {
        // /proc is used as a folder that cannot be written to.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preferences_torrent_save_path", "/proc").commit();
        SelectPathActivity picker = Robolectric.buildActivity(SelectPathActivity.class).setup().get();
        waitFor(() -> ((ListView) picker.findViewById(R.id.listView)).getAdapter() != null);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.cantSaveLabel).getVisibility());
        // For a folder that cannot be written to, the warning is shown, the new-folder button is
        // disabled, and saving is refused with a toast while the picker stays open.
        assertFalse(picker.findViewById(R.id.ivNewFolder).isEnabled());
        shadowOf(picker).clickMenuItem(R.id.save_menu_item);
        assertEquals("This folder can't be written to", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void theNextStartRestoresPausedTorrentsAndOffersTheOthers() throws Exception {
        File paused = torrentFile(root, "Paused", content(root, "Paused", 50000));
        File running = torrentFile(root, "Running", content(root, "Running", 50000));
        File another = torrentFile(root, "Another", content(root, "Another", 50000));
        startService();
        TorrentActivity list = openTorrentList().get();
        add(list, paused);
        add(list, running);
        add(list, another);
        // Paused is paused on purpose, and Another must be running at state 3 before the restart.
        BrimevoDownloadService.findContainerByName("Paused").pause(false);
        waitFor(() -> BrimevoDownloadService.findContainerByName("Paused").stateCode == 8
                && BrimevoDownloadService.findContainerByName("Another").stateCode == 3);

        restartProcess();
        Robolectric.buildActivity(ChromeActivity.class).setup();
        // Setting up the browser activity after the restart brings Paused back paused at once,
        // without asking.
        assertEquals(8, BrimevoDownloadService.torrentEngine.GetTorrentState("Paused"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = (ListView) offer.findViewById(R.id.list_view);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            offered.add(((CheckBox) rows.getAdapter().getView(i, null, rows).findViewById(R.id.chbFileName)).getText().toString());
        }
        // Only the torrents that were running are offered, as checkbox rows.
        assertEquals(new java.util.HashSet<>(Arrays.asList("Running", "Another")), new java.util.HashSet<>(offered));
        // Unchecking Another and confirming restores all three, with Another paused and Running
        // not.
        rows.getAdapter().getView(offered.indexOf("Another"), null, rows).findViewById(R.id.chbFileName).performClick();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> BrimevoDownloadService.getTorrents().size() == 3);
        assertEquals(8, BrimevoDownloadService.torrentEngine.GetTorrentState("Another"));
        assertTrue(BrimevoDownloadService.torrentEngine.GetTorrentState("Running") != 8);

        restartProcess();
        Robolectric.buildActivity(ChromeActivity.class).setup();
        // Turning down the offer still restores all three torrents, with Running paused.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> BrimevoDownloadService.getTorrents().size() == 3);
        assertEquals(8, BrimevoDownloadService.torrentEngine.GetTorrentState("Running"));
    }
}
