/*
 * Drives the browser under Robolectric through its menu, dialogs and JavaScript interfaces, and
 * checks what each add-on leaves behind: stored settings, window colours, analytics hits,
 * broadcast intents and the wallpaper. The tests share the app context from AppTestCase and start
 * the browser through the speed-dial start helper. Dialogs are found through ShadowAlertDialog's
 * latest dialog, so each one is read right after the click that opens it. Cases that need the
 * network serve pages and images from a TestWeb opened in try-with-resources, and waitFor polls
 * until the background loads settle.
 */
package com.brimevo.browser;

import static com.brimevo.browser.SpeeddialStartTest.startBrowser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.brimevo.browser.activity.EditHomePageActivity;
import com.brimevo.browser.activity.SettingsActivity;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.dialog.VkThemeDialog;
import com.brimevo.browser.js_interface.JsInterface;
import com.brimevo.browser.js_interface.VkThemeInterface;
import com.brimevo.light.AppTestCase;
import com.brimevo.light.TestWeb;
import com.calvotor.common_lib.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The add-ons the browser's menu and pages reach: theme colours, home-screen shortcuts, the VK
 * theme dialog and the pages' JavaScript interfaces.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserAddonsTest extends AppTestCase {

    /**
     * Encodes a blank size-by-size ARGB bitmap as a PNG at quality 100, so the width of the
     * decoded image shows which body reached the code; for example, png(20) lets the shortcut icon
     * be checked for width 20.
     */
    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Reads the theme resource id an activity was given by calling ContextThemeWrapper's
     * getThemeResId through reflection; the int cast unboxes the Integer that invoke returns.
     */
    private static int themeOf(android.app.Activity activity) throws Exception {
        return (int) android.view.ContextThemeWrapper.class.getMethod("getThemeResId").invoke(activity);
    }

    /**
     * Menu item 3 opens the colour-scheme dialog, whose item0 shows the selection mark at the
     * start. Tapping item2 must store index 2, recolour the status bar and the speed dial, drop
     * the old speed dial's loader and log one analytics hit.
     */
    @Test
    public void pickingASwatchRecoloursTheBrowserAndTheScreens() throws Exception {
        ChromeActivity browser = startBrowser(12).get();
        // Hits left from starting the browser are cleared, so get(0) below is the theme-change
        // hit.
        GoogleAnalytics.getInstance(app).hits.clear();
        // Kept from before the click: the loader registered under this instance's hash code must
        // be gone afterwards, which shows that the old speed dial was torn down.
        Speeddial first = (Speeddial) getField(browser, "speeddial");
        shadowOf(browser).clickMenuItem(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.item0).findViewById(R.id.selection_view).getVisibility());
        dialog.findViewById(R.id.item2).performClick();

        assertEquals(2, SettingsActivity.getSchemeIndex(app));
        assertEquals(0xFF607D8B, SchemeSelectDialog.getPrimaryColor(app));
        // The status bar takes the scheme's own status-bar colour, which differs from the primary
        // colour asserted just above.
        assertEquals(0xFF455A64, browser.getWindow().getStatusBarColor());
        assertEquals(0xFF607D8B, ((Speeddial) getField(browser, "speeddial")).getThemeColor());
        assertNull(browser.getLoaderManager().getLoader(first.hashCode()));
        Map<String, String> hit = GoogleAnalytics.getInstance(app).hits.get(0);
        assertEquals(Arrays.asList("user_event", "change theme", "index: 2"),
                Arrays.asList(hit.get("&ec"), hit.get("&ea"), hit.get("&el")));

        // Activities built after the change read the stored index when they are created: index 2
        // gives the DarkActionBar theme, and after a reset to 0 a newly built editor gets plain
        // AppTheme.
        EditHomePageActivity editor = Robolectric.buildActivity(EditHomePageActivity.class).setup().get();
        assertEquals(R.style.AppTheme_DarkActionBar, themeOf(editor));
        SettingsActivity.setSchemeIndex(app, 0);
        assertEquals(R.style.AppTheme, themeOf(Robolectric.buildActivity(EditHomePageActivity.class).setup().get()));
    }

    /**
     * Loads the page, then opens the add-shortcut dialog from menu item 4. The dialog fetches the
     * title and icon in the background, so this waits for its progress bar to hide before any
     * field is read.
     */
    private AlertDialog openShortcutDialog(ChromeActivity browser, String url) throws Exception {
        browser.openUrl(url);
        shadowOf(browser).clickMenuItem(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> dialog.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        return dialog;
    }

    /**
     * Returns the most recent broadcast the app sent; the shortcut install is expected to be the
     * last one, so earlier broadcasts are ignored.
     */
    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void theShortcutDialogTakesThePagesTitleAndIcon() throws Exception {
        // /news links an apple-touch-icon 20 pixels wide and /plain links none, so both the
        // fetched icon and the fallback icon are checked.
        try (TestWeb web = new TestWeb()) {
            web.file("/icon.png", "image/png", png(20));
            web.page("/news", "<html><head><title>Local news</title><link rel=\"apple-touch-icon\" href=\""
                    + web.url("/icon.png") + "\"></head></html>");
            web.page("/plain", "<html><head><title>Plain</title></head></html>");
            ChromeActivity browser = startBrowser(12).get();

            // Written with localhost in place of the numeric address, so the toast, which names
            // the page's host, can be checked for 'localhost'.
            String news = web.url("/news").replace("127.0.0.1", "localhost");
            AlertDialog dialog = openShortcutDialog(browser, news);
            EditText name = (EditText) dialog.findViewById(R.id.edit_text);
            assertEquals("Local news", name.getText().toString());
            assertEquals(20, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
            // The user's edit of the name, not the page title, must be what reaches the shortcut.
            name.setText("News");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the main looper so the work posted by the positive button, the install
            // broadcast and the toast, has happened before either is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent install = lastBroadcast();
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
            assertEquals("News", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            assertEquals(20, ((Bitmap) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
            // The shortcut's launch intent must reopen ChromeActivity on the exact URL that was
            // loaded.
            Intent open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(ChromeActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(news, open.getDataString());
            assertEquals("A shortcut to localhost was added to the home screen", ShadowToast.getTextOfLatestToast());

            dialog = openShortcutDialog(browser, web.url("/plain"));
            assertEquals("Plain", ((EditText) dialog.findViewById(R.id.edit_text)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // With no touch icon on the page, the shortcut icon is as wide as 48dp converted to
            // pixels for the test device's density.
            assertEquals(Utils.dipToPx(app, 48), ((Bitmap) lastBroadcast().getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
        }
    }

    /**
     * Checks that the VK theme dialog starts from the stored check states, saves them again on OK
     * and passes the chosen types to the callback.
     */
    @Test
    public void theVkThemeDialogShowsAndStoresThePartsAndHandsThemOn() {
        // Only checkBox1 is stored, as false; checkBox0 is left absent, and the checked box below
        // shows that it defaults to on.
        app.getSharedPreferences("VK_THEME", 0).edit().putBoolean("checkBox1", false).commit();
        final List<Set<VkThemeDialog.VkThemeType>> chosen = new ArrayList<>();
        ChromeActivity browser = Robolectric.buildActivity(ChromeActivity.class).setup().get();
        // chosen::add records each set the dialog hands on, so the list's size shows how many
        // times the callback ran.
        VkThemeDialog.show(browser, chosen::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox page = (CheckBox) dialog.findViewById(R.id.check_box0);
        CheckBox wallpaper = (CheckBox) dialog.findViewById(R.id.check_box1);
        assertTrue(page.isChecked());
        assertFalse(wallpaper.isChecked());
        // Both boxes are flipped, so OK must store checkBox0 false and checkBox1 true and hand on
        // exactly one set: WALLPAPER, BROWSER and SHARE for this state of the boxes.
        page.performClick();
        wallpaper.performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(app.getSharedPreferences("VK_THEME", 0).getBoolean("checkBox0", true));
        assertTrue(app.getSharedPreferences("VK_THEME", 0).getBoolean("checkBox1", false));
        assertEquals(Arrays.asList(EnumSet.of(VkThemeDialog.VkThemeType.WALLPAPER, VkThemeDialog.VkThemeType.BROWSER,
                VkThemeDialog.VkThemeType.SHARE)), chosen);
    }

    /**
     * Checks that the page-facing theme storage keeps raw values and sets the scheme colours and
     * the wallpaper.
     */
    @Test
    public void thePagesThemeStorageStoresValuesSetsColoursAndTheWallpaper() throws Exception {
        VkThemeInterface storage = new VkThemeInterface(app);
        // Values are kept as given, JSON quotes included, and setting null removes the key, so
        // getItem then returns null.
        storage.setItem("menu", "\"open\"");
        assertEquals("\"open\"", storage.getItem("menu"));
        storage.setItem("menu", null);
        assertNull(storage.getItem("menu"));

        // Index 9 is selected before the colour keys are written; is-dark, color-main and
        // color-second then set the dark flag, the primary colour and the status-bar colour, and
        // the scheme reads back as 'VK colours'.
        SettingsActivity.setSchemeIndex(app, 9);
        storage.setItem("is-dark", "\"true\"");
        storage.setItem("color-main", "\"#3F51B5\"");
        storage.setItem("color-second", "\"#303F9F\"");
        assertTrue(SchemeSelectDialog.isDarkScheme(app));
        assertEquals(0xFF3F51B5, SchemeSelectDialog.getPrimaryColor(app));
        assertEquals(0xFF303F9F, SchemeSelectDialog.getStatusBarColor(app));
        assertEquals("VK colours", SchemeSelectDialog.getSchemeName(app));
        // An eight-digit colour keeps its leading alpha byte, so #CC3F51B5 reads back as
        // 0xCC3F51B5 rather than as an opaque colour.
        storage.setItem("color-main", "\"#CC3F51B5\"");
        assertEquals(0xCC3F51B5, SchemeSelectDialog.getPrimaryColor(app));

        try (TestWeb web = new TestWeb()) {
            web.file("/wall.png", "image/png", png(30));
            // Stripping 'http:' leaves a scheme-relative '//host/...' address, so the storage must
            // add a scheme itself before it fetches the image.
            storage.setItem("background-url", "\"" + web.url("/wall.png").substring("http:".length()) + "\"");
            WallpaperManager wallpapers = WallpaperManager.getInstance(app);
            // The wallpaper is downloaded and set off the test thread. The test polls the shadow's
            // system bitmap, then checks that the 30-pixel width came from /wall.png.
            waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
            assertEquals(30, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        }
    }

    @Test
    public void readAssetKeepsTheLinesOfAnAsset() {
        // readAsset returns the asset's text with a newline after every line, including the last,
        // and returns an empty string for an asset that does not exist.
        assertEquals("ads.example\ndoubleclick.example\ntracker.example\n", JsInterface.readAsset(app, "adhosts.txt"));
        assertEquals("", JsInterface.readAsset(app, "missing.js"));
    }
}
