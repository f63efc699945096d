/*
 * Launches the launcher activity and waits until the grid has loaded tiles and laid out. It then
 * prints the activity title and every visible non-empty text, and saves the window drawn into a
 * bitmap as a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.brimevo.light;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under Robolectric: launches the app's launcher activity (the browser
 * stand-in showing the speed dial), prints the texts on the screen and writes a screenshot to
 * target/start.png. Run it with: mvn -q test -Dtest=LaunchBrowser
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchBrowser extends AppTestCase {

    @Test
    public void launch() throws Exception {
        final Activity activity = Robolectric.buildActivity(ChromeActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // More than one adapter item means tiles beyond the plus tile have loaded, and more than
        // one child means they are laid out.
        waitFor(() -> grid.getAdapter().getCount() > 1 && grid.getChildCount() > 1);

        View root = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getTitle());
        printTexts(root);

        // The bitmap takes the decor view's laid-out size, so drawing into it captures the whole
        // window. The target folder must already exist for the file to open.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped along with everything
     * under it, so hidden texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
