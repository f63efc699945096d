/*
 * Starts the launcher activity under Robolectric and checks the speed dial it shows. The tests
 * cover the default tiles and their persistence, tiles opening in the page view or through an
 * outside intent, a rotator tile advancing to its next frame, and layout changes with orientation,
 * toolbar side and screen size. SpeeddialEditTest shares the static helpers grid, startBrowser,
 * tileTitles and tap. The tiles load after setup, so a test goes through startBrowser before it
 * reads the grid.
 */
package com.brimevo.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.light.AppTestCase;
import com.brimevo.light.TestWeb;
import com.calvotor.common_lib.database.Model;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The start: the launcher shows the speed dial, and its tiles open.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeeddialStartTest extends AppTestCase {

    static GridView grid(ChromeActivity activity) {
        return (GridView) activity.findViewById(R.id.grid_view);
    }

    /** Starts the launcher and waits until the grid shows the stored tiles and the "+" tile. */
    static ActivityController<ChromeActivity> startBrowser(final int tiles) throws Exception {
        // setup takes the activity through create, start and resume. The wait is for tiles + 1
        // items because the adapter holds the plus tile after the stored ones. At least one child
        // means the grid has laid out.
        ActivityController<ChromeActivity> controller = Robolectric.buildActivity(ChromeActivity.class).setup();
        final GridView grid = grid(controller.get());
        waitFor(() -> grid.getAdapter().getCount() == tiles + 1 && grid.getChildCount() > 0);
        return controller;
    }

    /**
     * Reads titles through the adapter rather than the grid's children, so tiles outside the
     * visible rows are included; each view is built fresh with no recycled view. The last entry is
     * the plus tile, whose title is a single space.
     */
    static List<String> tileTitles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) tile.findViewById(R.id.text_view)).getText().toString());
        }
        return titles;
    }

    /**
     * Builds a fresh view for the position and passes it to performItemClick with the grid's id
     * for that position, so the grid's item-click listener runs as it would for a real tap.
     */
    static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getItemIdAtPosition(position));
    }

    @Test
    public void startShowsTheDefaultTilesOnceAndThePlusTile() throws Exception {
        ChromeActivity browser = startBrowser(12).get();
        List<String> titles = tileTitles(grid(browser));
        // Positions 0, 1 and 11 are the first, second and last of the 12 defaults, and 12 is the
        // plus tile. The first tile shows its image and hides the letter tile.
        assertEquals("Google", titles.get(0));
        assertEquals("Angry Birds", titles.get(1));
        assertEquals("ask.fm", titles.get(11));
        assertEquals(" ", titles.get(12));
        View google = grid(browser).getAdapter().getView(0, null, grid(browser));
        assertEquals(View.VISIBLE, google.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, google.findViewById(R.id.symbolic_icon_view).getVisibility());

        // After a restart the same order returns and the table holds exactly 12 rows, so the
        // defaults were stored once and not seeded again.
        restartProcess();
        ChromeActivity again = startBrowser(12).get();
        assertEquals(titles, tileTitles(grid(again)));
        assertEquals(12, Model.queryAll(app, HomePageModel.class).size());
    }

    @Test
    public void tilesOpenInTheBrowserOrOutside() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // A page with a title on the test web server backs a saved user tile, which is shown
            // first.
            web.page("/news", "<html><head><title>Local news</title></head><body>news</body></html>");
            HomePageModel user = new HomePageModel();
            user.setTitle("News");
            user.setUrl(web.url("/news"));
            Model.save(user, app);

            ChromeActivity browser = startBrowser(13).get();
            GridView grid = grid(browser);
            List<String> titles = tileTitles(grid);
            assertEquals("News", titles.get(0));
            tap(grid, 0);
            // The page view is the first child of the first child of the content frame; tapping an
            // ordinary tile loads its URL there.
            WebView page = (WebView) ((FrameLayout) ((FrameLayout) browser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            assertEquals(web.url("/news"), shadowOf(page).getLastLoadedUrl());
            // The history row is written later; it is keyed by URL and takes the page's title
            // rather than the tile's.
            waitFor(() -> Model.queryAll(app, HistoryModel.class).size() == 1);
            HistoryModel visit = (HistoryModel) Model.queryAll(app, HistoryModel.class).get(0);
            assertEquals(web.url("/news"), visit.getStringId());
            assertEquals("Local news", visit.getTitle());

            // After going back, tapping the second default tile opens it outside the browser as a
            // VIEW intent whose URL starts with the checked prefix.
            browser.onBackPressed();
            tap(grid, titles.indexOf("Angry Birds"));
            Intent intent = shadowOf(browser).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString().startsWith("http://ads.example/sb/clk/"));
        }
    }

    @Test
    public void aDueRotatorShowsItsNextFrame() throws Exception {
        HomePageModel tile = new HomePageModel();
        tile.setTitle("Games");
        tile.setUrl("http://frame0.example");
        tile.setRotatorId("games");
        tile.setRotatorFreq(1);
        // The tile's rotator timestamp is set two days in the past with rotator frequency 1.
        tile.setRotatorTs(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        Model.save(tile, app);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // Two frames for the rotator go in through the content provider; frame 1 carries the ads
        // type, the extra flag and an 8-pixel PNG icon.
        for (int frame = 0; frame < 2; frame++) {
            ContentValues values = new ContentValues();
            values.put("parent_id", "games");
            values.put("frame_number", frame);
            values.put("url", "http://frame" + frame + ".example");
            values.put("type", frame == 1 ? "ads" : "");
            values.put("is_extra", frame);
            if (frame == 1) values.put("favorite", png.toByteArray());
            app.getContentResolver().insert(Uri.parse("content://com.brimevo.light.model.DbProvider/rotator_table"), values);
        }

        // At start the due rotator moves to frame 1. The adapter item and the stored row both take
        // its URL, type, extra flag and icon, the last frame becomes 1, and the timestamp resets
        // to within a minute of now.
        ChromeActivity browser = startBrowser(13).get();
        HomePageModel shown = (HomePageModel) grid(browser).getAdapter().getItem(0);
        assertEquals("http://frame1.example", shown.getUrl());
        HomePageModel stored = (HomePageModel) Model.queryWhere(app, HomePageModel.class, "rotator_id=?", new String[]{"games"}).get(0);
        assertEquals("http://frame1.example", stored.getUrl());
        assertEquals("ads", stored.getType());
        assertTrue(stored.isExtra());
        assertEquals(8, stored.getIcon().getWidth());
        assertEquals(1, stored.getRotatorLastFrame());
        assertTrue(System.currentTimeMillis() - stored.getRotatorTs().getTime() < 60000);
    }

    @Test
    public void refreshRereadsTheToolbarSideAndTheColumns() throws Exception {
        ActivityController<ChromeActivity> controller = startBrowser(12);
        GridView grid = grid(controller.get());
        View buttons = controller.get().findViewById(R.id.buttons_layout);
        // In portrait with the toolbar at the top, the grid has 4 columns and top padding.
        assertEquals(4, grid.getNumColumns());
        assertTrue(grid.getPaddingTop() > 0);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) buttons.getLayoutParams()).gravity);

        // Moving the toolbar preference to the bottom, switching to landscape and applying the
        // configuration change must give 6 columns and move the padding and buttons to the bottom.
        // The wait is needed because the grid does not update at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("address_bar_at_top", false).commit();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        waitFor(() -> grid.getNumColumns() == 6);
        assertEquals(0, grid.getPaddingTop());
        assertTrue(grid.getPaddingBottom() > 0);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) buttons.getLayoutParams()).gravity);
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void aTabletGetsTheTabletLayout() throws Exception {
        // A tablet-sized screen gets the edit block instead of the edit button, and 6 columns.
        ChromeActivity browser = startBrowser(12).get();
        assertNotNull(browser.findViewById(R.id.edit_block));
        assertNull(browser.findViewById(R.id.edit_button));
        assertEquals(6, grid(browser).getNumColumns());
    }
}
