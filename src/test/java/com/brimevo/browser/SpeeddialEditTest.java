/*
 * Drives drag-and-drop on the speed-dial grid with raw touch events and checks what each drop
 * target does: it reorders tiles, opens the editor, deletes or hides a tile, and shows the debug
 * dialogs. The helpers build on each other. touch sends one event and advances the main looper.
 * longPress holds a finger on a tile's centre past the long-press timeout. dropTopCentreAt moves
 * that finger in four steps so the tile's top centre ends at a point, and dropOn works out that
 * point from a target view's screen position. The start, grid and title helpers come from
 * SpeeddialStartTest, and restartProcess is used to check that changes survive a fresh start.
 */
package com.brimevo.browser;

import static com.brimevo.browser.SpeeddialStartTest.grid;
import static com.brimevo.browser.SpeeddialStartTest.startBrowser;
import static com.brimevo.browser.SpeeddialStartTest.tileTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brimevo.browser.activity.EditHomePageActivity;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.light.AppTestCase;
import com.brimevo.light.TestWeb;
import com.calvotor.common_lib.database.Model;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import servers.StatsServer;

/**
 * Dragging tiles on the speed dial: long press, move events, release.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeeddialEditTest extends AppTestCase {

    /**
     * Advances the main looper's clock by the given time and runs any messages that fall due, so
     * delayed callbacks such as the long-press timer fire without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Stamps the event with the current uptime as both down time and event time. The 16 ms idle
     * afterwards lets work posted by the grid run before the next event arrives.
     */
    private static void touch(GridView grid, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        grid.dispatchTouchEvent(event);
        // The event comes from the platform's pool, so it is given back once it has been
        // dispatched.
        event.recycle();
        idle(16);
    }

    /**
     * Gives the view's x and y on screen; dropOn subtracts the grid's pair from the target's to
     * get coordinates inside the grid.
     */
    private static int[] screen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /** Long-presses the tile and starts dragging it; returns the finger's point in the grid. */
    private static float[] longPress(GridView grid, int position) {
        // A GridView only has children for visible rows, so the adapter position becomes a child
        // index by subtracting the first visible position; with position 3 and first visible 0,
        // the fourth child is used.
        View tile = grid.getChildAt(position - grid.getFirstVisiblePosition());
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // Idling 300 ms past the platform's long-press timeout makes sure the long-press callback
        // has run and the drag has begun before any move event arrives.
        idle(ViewConfiguration.getLongPressTimeout() + 300);
        return new float[]{x, y};
    }

    /** Drags the long-pressed tile so its top centre lands at the point, in steps, and lets go. */
    private static void dropTopCentreAt(GridView grid, int position, float centerX, float top) {
        // The tile is read before the long press, so its left and top are its resting place in the
        // grid.
        View tile = grid.getChildAt(position - grid.getFirstVisiblePosition());
        float[] finger = longPress(grid, position);
        // The finger keeps its offset from the tile. With a tile at left 0, width 100, top 0, a
        // finger at (50, 50) and a target of (250, 120), toX is 50 + 250 - 50 = 250 and toY is 50
        // + 120 - 0 = 170.
        float toX = finger[0] + centerX - (tile.getLeft() + tile.getWidth() / 2f);
        float toY = finger[1] + top - tile.getTop();
        // Four evenly spaced moves, each followed by an idle, walk the finger from start to end
        // instead of jumping there, so the grid sees a drag path.
        for (int step = 1; step <= 4; step++) {
            touch(grid, MotionEvent.ACTION_MOVE, finger[0] + (toX - finger[0]) * step / 4, finger[1] + (toY - finger[1]) * step / 4);
        }
        // The up event lands at the end point, and the 500 ms idle lets the drop handling finish
        // before the caller checks the grid.
        touch(grid, MotionEvent.ACTION_UP, toX, toY);
        idle(500);
    }

    /** Drops the tile on a target view: the tile's probe, 10dp inside its top, at the target's centre. */
    static void dropOn(GridView grid, int position, View target) {
        // Both locations are on screen, so their difference places the target in the grid's own
        // coordinates, which dropTopCentreAt works in.
        int[] g = screen(grid);
        int[] t = screen(target);
        float tenDp = 10 * grid.getResources().getDisplayMetrics().density;
        // The probe sits 10 dp below the tile's top, so the top is placed 10 dp above the target's
        // centre; at density 2 that is 20 px above.
        dropTopCentreAt(grid, position, t[0] - g[0] + target.getWidth() / 2f, t[1] - g[1] + target.getHeight() / 2f - tenDp);
    }

    /**
     * Builds an unsaved tile with only a title and URL. The tests save it before starting the
     * browser, which then waits for 13 tiles instead of 12.
     */
    private static HomePageModel userTile(String title, String url) {
        HomePageModel tile = new HomePageModel();
        tile.setTitle(title);
        tile.setUrl(url);
        return tile;
    }

    @Test
    public void droppingATileElsewhereSavesTheNewOrder() throws Exception {
        // Twelve default tiles; the tile at position 0 is dropped with its top centre on the third
        // child's top centre.
        GridView grid = grid(startBrowser(12).get());
        View third = grid.getChildAt(2);
        dropTopCentreAt(grid, 0, third.getLeft() + third.getWidth() / 2f, third.getTop());
        List<String> order = tileTitles(grid);
        // Dropping the first tile on the third slot moves the second and third tiles up one place
        // and puts the dropped tile third.
        assertEquals(Arrays.asList("Angry Birds", "Youtube", "Google"), order.subList(0, 3));

        // After process state is dropped and the browser starts again, the full order must match,
        // which shows the drop was stored and not only kept in the adapter.
        restartProcess();
        assertEquals(order, tileTitles(grid(startBrowser(12).get())));
    }

    @Test
    public void theEditTargetOpensTheEditorWhichSavesTheChanges() throws Exception {
        // One saved user tile makes 13 tiles and is shown at position 0, ahead of the defaults.
        Model.save(userTile("News", "http://news.example"), app);
        ChromeActivity browser = startBrowser(13).get();
        GridView grid = grid(browser);
        dropOn(grid, 0, browser.findViewById(R.id.edit_button));
        // Dropping on the edit target starts the editor through an intent; Robolectric only
        // records it, so the test builds the activity from that intent itself.
        Intent editor = shadowOf(browser).getNextStartedActivity();
        assertEquals(EditHomePageActivity.class.getName(), editor.getComponent().getClassName());

        EditHomePageActivity edit = Robolectric.buildActivity(EditHomePageActivity.class, editor).setup().get();
        // edit_text holds the title and edit_text2 the URL, as the URL check after saving shows.
        assertEquals("News", ((EditText) edit.findViewById(R.id.edit_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_text)).setText("Local news");
        ((EditText) edit.findViewById(R.id.edit_text2)).setText("http://local.example");
        // Saving through the menu item finishes the editor; the grid takes the change later, hence
        // the waitFor before checking the title and URL.
        shadowOf(edit).clickMenuItem(R.id.save_menu_item);
        assertTrue(edit.isFinishing());
        waitFor(() -> tileTitles(grid).get(0).equals("Local news"));
        assertEquals("http://local.example", ((HomePageModel) grid.getAdapter().getItem(0)).getUrl());

        // The second edit leaves the title empty. The wait is on the URL changing, and the title
        // stays as before, so an empty title does not replace the stored one.
        dropOn(grid, 0, browser.findViewById(R.id.edit_button));
        edit = Robolectric.buildActivity(EditHomePageActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.edit_text)).setText("");
        ((EditText) edit.findViewById(R.id.edit_text2)).setText("http://other.example");
        shadowOf(edit).clickMenuItem(R.id.save_menu_item);
        waitFor(() -> "http://other.example".equals(((HomePageModel) grid.getAdapter().getItem(0)).getUrl()));
        assertEquals("Local news", tileTitles(grid).get(0));
    }

    @Test
    public void theDeleteTargetDeletesUserTilesAndHidesServerTiles() throws Exception {
        // The stats server's address replaces the one set by the base class so that sent
        // statistics can be read back; try-with-resources closes the server at the end.
        try (StatsServer stats = new StatsServer()) {
            System.setProperty("brimevo.stats.url", stats.url());
            Model.save(userTile("News", "http://news.example"), app);
            ChromeActivity browser = startBrowser(13).get();
            GridView grid = grid(browser);
            // Dropping the user tile on the delete target brings the adapter back to 13 entries,
            // the 12 defaults plus the plus tile, and removes its row from the database.
            dropOn(grid, 0, browser.findViewById(R.id.delete_button));
            waitFor(() -> tileTitles(grid).size() == 13);
            assertEquals(0, Model.queryWhere(app, HomePageModel.class, "title=?", new String[]{"News"}).size());

            // nextSendTime is reset to 0 before the second delete, whose statistic the test then
            // waits for.
            setStatic("com.brimevo.browser.utils.SpeedDialAnalytics", "nextSendTime", 0L);
            assertEquals("Google", tileTitles(grid).get(0));
            // A default tile is not removed from storage: after the drop it leaves the grid, but
            // its row stays with the deleted flag set, and a changeUrl statistic reaches the
            // server.
            dropOn(grid, 0, browser.findViewById(R.id.delete_button));
            waitFor(() -> !tileTitles(grid).contains("Google"));
            HomePageModel google = (HomePageModel) Model.queryWhere(app, HomePageModel.class, "title=?", new String[]{"Google"}).get(0);
            assertTrue(google.isDeleted());
            waitFor(() -> sentStats(stats).contains("changeUrl"));

            // After a restart, 11 tiles show, the 12 defaults less the hidden one, and neither
            // deleted tile comes back.
            restartProcess();
            List<String> titles = tileTitles(grid(startBrowser(11).get()));
            assertTrue(!titles.contains("Google") && !titles.contains("News"));
        }
    }

    /**
     * Collects the name of every statistic the server received, separated by spaces. Each form's
     * stat value is parsed as a JSON array of objects that have a name, and a value that does not
     * parse is appended whole. The forms list stays locked while it is read.
     */
    private static String sentStats(StatsServer stats) {
        StringBuilder names = new StringBuilder();
        synchronized (stats.forms) {
            for (java.util.Map<String, String> form : stats.forms) {
                try {
                    JSONArray array = new JSONArray(form.get("stat"));
                    for (int i = 0; i < array.length(); i++) names.append(array.getJSONObject(i).getString("name")).append(' ');
                } catch (Exception notAnArray) {
                    names.append(form.get("stat")).append(' ');
                }
            }
        }
        return names.toString();
    }

    @Test
    public void anExtraTileHasNoEditTarget() throws Exception {
        ChromeActivity browser = startBrowser(12).get();
        GridView grid = grid(browser);
        View edit = browser.findViewById(R.id.edit_button);
        // While the tile at position 1 is held, the edit target is GONE.
        assertEquals("Angry Birds", tileTitles(grid).get(1));
        float[] finger = longPress(grid, 1);
        assertEquals(View.GONE, edit.getVisibility());
        touch(grid, MotionEvent.ACTION_UP, finger[0], finger[1]);
        idle(500);

        // After releasing in place and idling, holding the first tile shows the edit target again,
        // so its visibility is set on each drag.
        longPress(grid, 0);
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void theDebugTargetsShowDetailsAndRedirects() throws Exception {
        try (TestWeb web = new TestWeb()) {
            // Two redirects are chained: /a goes to the absolute URL of /b, then /b goes to the
            // relative path /c, which serves a page. The dialog later lists all three as absolute
            // URLs, so the relative hop is resolved.
            web.redirect("/a", web.url("/b")).redirect("/b", "/c").page("/c", "<html>end</html>");
            Model.save(userTile("Hops", web.url("/a")), app);
            ChromeActivity browser = startBrowser(13).get();
            GridView grid = grid(browser);

            // The details target copies the tile's URL to the clipboard and shows a dialog whose
            // message includes a url line.
            dropOn(grid, 0, browser.findViewById(R.id.debug_details_button));
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(web.url("/a"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(details).getMessage().toString().contains("url: " + web.url("/a")));
            details.dismiss();

            dropOn(grid, 0, browser.findViewById(R.id.debug_redirects_button));
            // The redirect chain arrives later, so the test waits for a dialog other than the
            // dismissed details one.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != details);
            String hops = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            assertEquals(web.url("/a") + "\n" + web.url("/b") + "\n" + web.url("/c"), hops);
            // The positive button starts a view of the last URL in the chain.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(10);
            assertEquals(web.url("/c"), shadowOf(browser).getNextStartedActivity().getDataString());
        }
    }
}
