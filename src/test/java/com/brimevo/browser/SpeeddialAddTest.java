/*
 * Checks how a speed-dial tile is added. Tapping the last '+' tile starts TabloEditorActivity for
 * a result with request code 7. The editor offers history two pages to a row, offers search
 * results, or takes a typed address. Its result is handed back to the browser, which appends the
 * pick as item 12, so the grid then holds 13 tiles plus '+'. Each test serves three pages and a
 * 16-pixel icon from a TestWeb that serve opens and stopServing closes. History comes from opening
 * pages in the browser and waiting until the visits are stored with titles.
 */
package com.brimevo.browser;

import static com.brimevo.browser.SpeeddialStartTest.grid;
import static com.brimevo.browser.SpeeddialStartTest.startBrowser;
import static com.brimevo.browser.SpeeddialStartTest.tap;
import static com.brimevo.browser.SpeeddialStartTest.tileTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevo.browser.activity.TabloEditorActivity;
import com.brimevo.browser.adapter.TabloEditorAdapter;
import com.brimevo.browser.adapter.TabloEditorSearchAdapter;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.light.AppTestCase;
import com.brimevo.light.TestWeb;
import com.calvotor.common_lib.database.Model;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

/**
 * Adding a tile from the "+" tile of the page the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeeddialAddTest extends AppTestCase {
    /**
     * Per-test state: the browser, its grid and the intent of the last editor start, which
     * returnPick needs in order to route the editor's result.
     */
    private TestWeb web;
    private ChromeActivity browser;
    private GridView grid;
    private android.content.Intent editorIntent;

    @Before
    public void serve() throws Exception {
        // Visit dates are stored as text, so the clock reads a date of today's length, as on a
        // device, rather than Robolectric's few milliseconds.
        SystemClock.setCurrentTimeMillis(1700000000000L);
        // A 16-pixel PNG served as /news's touch icon, so an added tile with a 16-pixel icon can
        // be traced back to it.
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        web = new TestWeb();
        web.file("/icon.png", "image/png", icon.toByteArray());
        web.page("/news", "<html><head><title>Local news</title><link rel=\"apple-touch-icon\" href=\""
                + web.url("/icon.png") + "\"></head></html>");
        // /weather has a title but no icon, and /plain has neither, so the tests can tell fetched
        // titles and icons from fallbacks.
        web.page("/weather", "<html><head><title>Weather today</title></head></html>");
        web.page("/plain", "<html><body>no title</body></html>");
        browser = startBrowser(12).get();
        grid = grid(browser);
    }

    @After
    public void stopServing() {
        web.close();
    }

    /** Taps "+" and opens the editor the page starts. */
    private TabloEditorActivity openEditor() throws Exception {
        // The '+' tile is the adapter's last item, at position count - 1.
        tap(grid, grid.getAdapter().getCount() - 1);
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(TabloEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        editorIntent = started.intent;
        return Robolectric.buildActivity(TabloEditorActivity.class, started.intent).setup().get();
    }

    /** Hands the editor's pick back to the browser, as Android does when the editor finishes. */
    private void returnPick(TabloEditorActivity editor, int tiles) throws Exception {
        // Requires the editor to have finished itself after the pick. The browser adds the tile in
        // the background, so this waits until the grid holds the given tile count plus the '+'
        // tile.
        assertTrue(editor.isFinishing());
        shadowOf(browser).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> grid.getAdapter().getCount() == tiles + 1);
    }

    private void openPages(String... paths) throws Exception {
        for (String path : paths) {
            browser.openUrl(web.url(path));
            Thread.sleep(5); // visits take the wall clock, which SystemClock.sleep leaves alone
        }
        // Back returns to the start page. The wait needs one history row per path, and also a
        // non-empty title on the first row, because a row can appear before its title is filled
        // in.
        browser.onBackPressed();
        waitFor(() -> Model.queryAll(app, HistoryModel.class).size() == paths.length
                && !((HistoryModel) Model.queryAll(app, HistoryModel.class).get(0)).getTitle().isEmpty());
    }

    private static ListView list(TabloEditorActivity editor) {
        return (ListView) editor.findViewById(R.id.list_view);
    }

    /**
     * A row shows the newer visit first, so Weather today comes before Local news. Picking the
     * news cell adds a tile with its URL and the 16-pixel icon.
     */
    @Test
    public void aPageFromHistoryBecomesTheLastTile() throws Exception {
        openPages("/news", "/weather");
        TabloEditorActivity editor = openEditor();
        final ListView list = list(editor);
        // Two visits fit in one list row, so a single child means both pages are listed.
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(list.getAdapter() instanceof TabloEditorAdapter);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("Weather today", ((TextView) row.getChildAt(0).findViewById(R.id.text_view)).getText().toString());
        assertEquals("Local news", ((TextView) row.getChildAt(1).findViewById(R.id.text_view)).getText().toString());

        row.getChildAt(1).performClick();
        returnPick(editor, 13);
        assertEquals("Local news", tileTitles(grid).get(12));
        HomePageModel added = (HomePageModel) grid.getAdapter().getItem(12);
        assertEquals(web.url("/news"), added.getUrl());
        assertEquals(16, added.getIcon().getWidth());
    }

    @Test
    public void searchFiltersTheHistoryAndThePickKeepsUrlAndTitle() throws Exception {
        openPages("/news", "/weather");
        TabloEditorActivity editor = openEditor();
        final ListView list = list(editor);
        ((EditText) editor.findViewById(R.id.edit_text)).setText("WEATH");
        assertTrue(list.getAdapter() instanceof TabloEditorSearchAdapter);
        waitFor(() -> list.getChildCount() == 1);
        // Search rows show the URL, yet the pick below still keeps the history title, and the icon
        // stays null because /weather has none.
        assertEquals(web.url("/weather"), ((TextView) list.getChildAt(0).findViewById(R.id.text_view)).getText().toString());

        list.getChildAt(0).performClick();
        returnPick(editor, 13);
        HomePageModel added = (HomePageModel) grid.getAdapter().getItem(12);
        assertEquals(web.url("/weather"), added.getUrl());
        assertEquals("Weather today", added.getTitle());
        assertNull(added.getIcon());
    }

    @Test
    public void aTypedAddressBecomesATileNamedAfterItsHost() throws Exception {
        TabloEditorActivity editor = openEditor();
        EditText field = (EditText) editor.findViewById(R.id.edit_text);
        String typed = web.url("/plain").substring("http://".length());
        field.setText(typed);
        // Only the Enter key's ACTION_UP is dispatched, and that is enough to submit the field.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        returnPick(editor, 13);
        HomePageModel added = (HomePageModel) grid.getAdapter().getItem(12);
        assertEquals("http://" + typed, added.getUrl());
        assertEquals("127.0.0.1", added.getTitle());
    }

    @Test
    public void theClearIconEmptiesTheFieldAndTheHistoryShowsAgain() throws Exception {
        openPages("/news");
        TabloEditorActivity editor = openEditor();
        final EditText field = (EditText) editor.findViewById(R.id.edit_text);
        ListView list = list(editor);
        final TabloEditorAdapter history = (TabloEditorAdapter) list.getAdapter();
        field.setText("news");
        // The clear icon is the right-hand compound drawable, and it is present only while the
        // field holds text.
        assertNotNull(field.getCompoundDrawables()[2]);
        // The touch below is placed from the field's width, so the test waits for layout to give
        // it one.
        waitFor(() -> field.getWidth() > 0);

        long now = SystemClock.uptimeMillis();
        // A touch near the left edge leaves the text; only a touch inside the icon at the right
        // edge (width - 5) clears the field, removes the icon and restores the same history
        // adapter with its one row.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("news", field.getText().toString());
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getWidth() - 5, 10, 0));
        assertEquals("", field.getText().toString());
        assertNull(field.getCompoundDrawables()[2]);
        assertSame(history, list.getAdapter());
        assertEquals(1, history.getCount());
    }
}
