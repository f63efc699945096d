/*
 * Robolectric tests that drive the add screen, the download service and the torrent list through
 * helpers inherited from TorrentTestCase. Each test follows the same path: it writes content files
 * and a .torrent for them, starts the service, opens the list and then adds the torrent through
 * the add screen. The engine is reached statically through BrimevoDownloadService.torrentEngine,
 * so assertions read its state and file priorities directly instead of going through the UI. Where
 * the UI or engine catches up only after a delay, waitFor polls a condition rather than asserting
 * at once.
 */
package com.obsatec.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.service.TorrentFile;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.utils.TorrentUtils;

import org.chromium.chrome.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Adding torrents, the download service and the torrent list.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentCoreTest extends TorrentTestCase {

    /**
     * The file list sits on page 1 of the add screen's pager, so that page is selected before
     * list_view is looked up. getView with a null convertView builds a new row for the position.
     * The tests rely on a click on that row's checkbox reaching the adapter's selection, because
     * they then check the selected size and the priorities.
     */
    private static CheckBox fileBox(AddTorrentActivity add, int position) {
        ((ViewPager) add.findViewById(R.id.pager)).setCurrentItem(1);
        ListView files = (ListView) add.findViewById(R.id.list_view);
        return (CheckBox) files.getAdapter().getView(position, null, files).findViewById(R.id.chbFileName);
    }

    @Test
    public void theAddScreenShowsTheTorrentAndAddsTheChosenFiles() throws Exception {
        // Two files come out in order, a.bin of 200000 bytes and b.bin of 100000 bytes, so the
        // total shown below is 200000 + 100000 = 300000.
        List<File> album = content(root, "Album", 200000, 100000);
        File torrent = torrentFile(root, "Album", album);
        startService();
        TorrentActivity list = openTorrentList().get();
        AddTorrentActivity add = openAddScreen(list, torrent, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN);

        assertEquals("Album", text(add.getWindow().getDecorView(), R.id.tvTorrentContentName));
        assertEquals(TorrentUtils.formatSize(add, 300000), text(add.getWindow().getDecorView(), R.id.tvTotalSize));
        assertEquals(saveDir.getPath(), text(add.getWindow().getDecorView(), R.id.tvSaveToPath));
        assertEquals("Free space: " + TorrentUtils.getFormattedAvailableSpace(add, saveDir.getPath()),
                text(add.getWindow().getDecorView(), R.id.tvAvailableSpaceLabel));

        // Every file starts checked, so b.bin at position 1 is checked before the click.
        CheckBox second = fileBox(add, 1);
        assertEquals("Album/b.bin", second.getText().toString());
        assertTrue(second.isChecked());
        // Unchecking b.bin drops the selected size from 300000 to 200000, the size of a.bin alone.
        second.performClick();
        assertEquals(TorrentUtils.formatSize(add, 200000), text(add.getWindow().getDecorView(), R.id.tvSelectedSize));

        shadowOf(add).clickMenuItem(R.id.add_torrent_item);
        assertEquals("Torrent added: Album", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // There is one priority per file, in file order: a.bin stays at 1 and the unchecked b.bin
        // gets 0.
        assertArrayEquals(new byte[]{1, 0}, BrimevoDownloadService.torrentEngine.GetTorrentFilesPriority("Album"));
        waitFor(() -> rows(0).equals(Arrays.asList("Album")));
    }

    @Test
    public void theAddScreenKeepsItsFilesOverARotation() throws Exception {
        File torrent = torrentFile(root, "Album", content(root, "Album", 1000, 2000));
        startService();
        TorrentActivity list = openTorrentList().get();
        AddTorrentActivity.launch(list, torrent.getPath(), AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN);
        // The activity is built from the intent that launch started, which gives an
        // ActivityController that recreate can use below.
        ActivityController<AddTorrentActivity> add = Robolectric.buildActivity(AddTorrentActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        fileBox(add.get(), 0).performClick();
        // recreate stands in for a rotation. a.bin was unchecked before it, so the selection has
        // to survive the saved state, ending as priorities {0, 1}.
        add.recreate();
        // After recreation the new activity's views may not be there yet, so the test polls until
        // list_view exists before reading rows.
        waitFor(() -> add.get().findViewById(R.id.list_view) != null);
        assertEquals("Album/b.bin", fileBox(add.get(), 1).getText().toString());
        assertTrue(!fileBox(add.get(), 0).isChecked());
        shadowOf(add.get()).clickMenuItem(R.id.add_torrent_item);
        assertArrayEquals(new byte[]{0, 1}, BrimevoDownloadService.torrentEngine.GetTorrentFilesPriority("Album"));
    }

    @Test
    public void aParcelledTorrentInfoKeepsItsFiles() {
        TorrentInfo info = new TorrentInfo();
        info.file = "/sdcard/a.torrent";
        for (String path : new String[]{"A/a.bin", "A/b.bin"}) {
            TorrentFile file = new TorrentFile();
            file.path = path;
            file.size = 10;
            // Only b.bin is selected, so the round trip must keep both the file order and the
            // per-file flag.
            file.selected = path.endsWith("b.bin");
            info.files.add(file);
        }
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at its end, so it is rewound to 0 before
        // createFromParcel reads it back.
        parcel.setDataPosition(0);
        TorrentInfo copy = (TorrentInfo) TorrentInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("/sdcard/a.torrent", copy.file);
        assertEquals(2, copy.files.size());
        assertEquals("A/b.bin", copy.files.get(1).path);
        assertTrue(copy.files.get(1).selected && !copy.files.get(0).selected);
    }

    @Test
    public void theSameTorrentTwiceOrNoFileIsRefused() throws Exception {
        File torrent = torrentFile(root, "Album", content(root, "Album", 1000, 2000));
        startService();
        TorrentActivity list = openTorrentList().get();
        // The first add of this torrent goes through and fills the list.
        shadowOf(openAddScreen(list, torrent, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN)).clickMenuItem(R.id.add_torrent_item);

        AddTorrentActivity again = openAddScreen(list, torrent, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN);
        // Adding the same torrent a second time is refused with a toast, and the screen stays
        // open.
        shadowOf(again).clickMenuItem(R.id.add_torrent_item);
        assertEquals("This torrent is already in the list", ShadowToast.getTextOfLatestToast());
        assertTrue(!again.isFinishing());

        // Removing the torrent clears the duplicate, so the next refusal can only come from having
        // no file selected.
        BrimevoDownloadService.removeTorrent(app, torrent.getPath(), 0);
        AddTorrentActivity none = openAddScreen(list, torrent, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN);
        fileBox(none, 0).performClick();
        fileBox(none, 1).performClick();
        shadowOf(none).clickMenuItem(R.id.add_torrent_item);
        assertEquals("No files are selected", ShadowToast.getTextOfLatestToast());
        // The refusal adds nothing: the service has no torrents and the name is not in the list.
        assertTrue(BrimevoDownloadService.getTorrents().isEmpty());
        assertFalse(BrimevoDownloadService.isTorrentInList(app, "Album"));
    }

    @Test
    public void aSeededTorrentDownloadsAndTheListReaches100Percent() throws Exception {
        // The data is seeded from its own folder, so the download has to write a fresh copy into
        // saveDir.
        File seedDir = new File(root, "seed");
        // With 512 KB pieces, the second piece holds the end of a.bin and the start of b.bin.
        List<File> movie = content(seedDir, "Movie", 600000, 600000);
        File torrent = torrentFile(seedDir, "Movie", movie);
        seed(torrent, seedDir);
        startService();
        TorrentActivity list = openTorrentList().get();
        AddTorrentActivity add = openAddScreen(list, torrent, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN);
        // Only a.bin is kept: 600000 of the 1200000 bytes. The piece it shares with b.bin must
        // still give a complete a.bin.
        fileBox(add, 1).performClick();
        shadowOf(add).clickMenuItem(R.id.add_torrent_item);
        // The container is taken now because the finished torrent leaves getTorrents, and its
        // totalSize is checked after that.
        MediaGetTorrentContainer container = BrimevoDownloadService.getTorrents().get(0);

        waitFor(() -> rows(0).contains("Movie") && text(row(0, 0), R.id.tvItemDownloadedProcent).startsWith("100%"));
        waitFor(() -> BrimevoDownloadService.getTorrents().isEmpty());
        assertTrue(sameBytes(movie.get(0), new File(saveDir, "Movie/a.bin")));
        // No .part file is left once the download has finished.
        assertFalse(new File(saveDir, "Movie/a.bin.part").exists());
        // totalSize counts only the selected file: 600000, not 1200000.
        assertEquals(600000, container.totalSize);
    }

    @Test
    public void dataAlreadyThereIsCheckedAndSeededWithoutATransfer() throws Exception {
        // The data already sits in saveDir, where the torrent will be saved.
        List<File> movie = content(saveDir, "Movie", 300000);
        File torrent = torrentFile(saveDir, "Movie", movie);
        // The modification time is recorded so the test can show that checking the data did not
        // rewrite the file.
        long modified = movie.get(0).lastModified();
        startService();
        TorrentActivity list = openTorrentList().get();
        shadowOf(openAddScreen(list, torrent, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN)).clickMenuItem(R.id.add_torrent_item);

        // The deadline is computed once, giving the engine 10 seconds to reach state 5. The
        // assertion after the loop turns a timeout into a failure.
        long end = System.currentTimeMillis() + 10000;
        while (BrimevoDownloadService.torrentEngine.GetTorrentState("Movie") != 5 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(5, BrimevoDownloadService.torrentEngine.GetTorrentState("Movie"));
        // The first entry of the status array equals the file's 300000 bytes, and the third stays
        // 0.
        assertEquals(300000, BrimevoDownloadService.torrentEngine.GetTorrentStatusArray("Movie")[0]);
        assertEquals(0, BrimevoDownloadService.torrentEngine.GetTorrentStatusArray("Movie")[2]);
        assertEquals(modified, movie.get(0).lastModified());
    }

    /**
     * Returns the resource id the button's drawable was created from, taken from its Robolectric
     * shadow, so tests can compare it with R.drawable ids.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.ivStartPauseButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theRowButtonPausesAndResumes() throws Exception {
        File torrent = torrentFile(root, "Album", content(root, "Album", 100000));
        startService();
        TorrentActivity list = openTorrentList().get();
        shadowOf(openAddScreen(list, torrent, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN)).clickMenuItem(R.id.add_torrent_item);
        // The pause icon is checked only after the container reaches state 3.
        waitFor(() -> BrimevoDownloadService.getTorrents().get(0).stateCode == 3);
        assertEquals(R.drawable.btn_pause, icon(row(0, 0)));

        row(0, 0).findViewById(R.id.ivStartStopLL).performClick();
        // The engine state changes within the click and is asserted at once, while the icon
        // updates later and is polled.
        assertEquals(8, BrimevoDownloadService.torrentEngine.GetTorrentState("Album"));
        waitFor(() -> icon(row(0, 0)) == R.drawable.btn_play);

        // A second click on the same button resumes the torrent, bringing back state 3 and the
        // pause icon.
        row(0, 0).findViewById(R.id.ivStartStopLL).performClick();
        waitFor(() -> BrimevoDownloadService.torrentEngine.GetTorrentState("Album") == 3 && icon(row(0, 0)) == R.drawable.btn_pause);
    }

    @Test
    public void theTabsFilterAndTheFooterShowsSpaceAndRates() throws Exception {
        File seedDir = new File(root, "seed");
        // Done is seeded and will finish; Pending has no seed and stays active.
        File done = torrentFile(seedDir, "Done", content(seedDir, "Done", 150000));
        seed(done, seedDir);
        File pending = torrentFile(root, "Pending", content(root, "Pending", 100000));
        startService();
        TorrentActivity list = openTorrentList().get();
        View footer = list.findViewById(R.id.tvStatDownload);
        // With no torrents the rate footer is hidden, while the free-space text is already filled.
        assertEquals(View.GONE, footer.getVisibility());
        assertTrue(text(list.getWindow().getDecorView(), R.id.tvStatFreeSpace).length() > 0);

        shadowOf(openAddScreen(list, pending, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN)).clickMenuItem(R.id.add_torrent_item);
        // Adding one torrent makes the footer appear.
        waitFor(() -> footer.getVisibility() == View.VISIBLE);
        shadowOf(openAddScreen(list, done, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN)).clickMenuItem(R.id.add_torrent_item);
        // Done finishes and leaves the service, so one torrent is left. Page 0 then lists both,
        // page 1 only Pending, and page 2 only Done.
        waitFor(() -> BrimevoDownloadService.getTorrents().size() == 1 && rows(2).equals(Arrays.asList("Done")));
        assertEquals(Arrays.asList("Done", "Pending"), rows(0));
        assertEquals(Arrays.asList("Pending"), rows(1));

        ViewGroup tabs = (ViewGroup) list.findViewById(R.id.linear_layout);
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
        View indicator = list.findViewById(R.id.tab_indicator);
        // Selecting tab 2 moves the indicator to two thirds of its width, within 1 pixel. For a
        // width of 900 that is 600.
        assertEquals(indicator.getWidth() * 2 / 3f, (float) getField(indicator, "indicatorX"), 1f);
    }
}
