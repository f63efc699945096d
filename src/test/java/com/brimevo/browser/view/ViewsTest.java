/*
 * Drives three custom views through their public calls. A swipe layout reports a completed or
 * cancelled swipe, a pager turns its page depending on where a swipe starts, and a letter tile
 * takes its letter and colour from a URL. drag sends the same gesture to the first two. The letter
 * tile's private state is read by reflection through getField and getStatic from the base class.
 */
package com.brimevo.browser.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brimevo.light.AppTestCase;
import com.calvotor.common_lib.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The swipe layout, the VK pager and the letter tile, driven through their public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest extends AppTestCase {

    /** A horizontal drag from x0 to x1 in ten even moves. */
    private static void drag(View view, float x0, float x1, long durationMs) {
        // Every event shares down time 1000, and event times are spread over durationMs, so the
        // gesture's speed follows the duration. y stays at 100, which keeps the drag horizontal.
        long start = 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x0, 100, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + durationMs * i / 10,
                    MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + durationMs, MotionEvent.ACTION_UP, x1, 100, 0));
    }

    /**
     * Installs a fresh listener, drags over 100 ms and returns the recorded callbacks as a list
     * string such as [complete]; a drag that gives both callbacks or neither shows up in the
     * string.
     */
    private static String swipe(LeftSwipeLayout layout, float x0, float x1) {
        final List<String> reports = new ArrayList<>();
        layout.setListener(new LeftSwipeLayout.LeftToRightSwipeListener() {
            public void onSwipeComplete() {
                reports.add("complete");
            }

            public void onSwipeCancel() {
                reports.add("cancel");
            }
        });
        drag(layout, x0, x1, 100);
        return reports.toString();
    }

    @Test
    public void swipeLayoutReportsFlingsInTheSetDirection() {
        LeftSwipeLayout layout = new LeftSwipeLayout(app);
        // A 290 px left-to-right drag completes and a 70 px one cancels. A right-to-left drag
        // cancels until the swipe type is switched, after which it completes.
        assertEquals("[complete]", swipe(layout, 10, 300));
        assertEquals("[cancel]", swipe(layout, 10, 80));
        assertEquals("[cancel]", swipe(layout, 300, 10));
        layout.setSwipeType(LeftSwipeLayout.SwipeType.RIGHT_TO_LEFT);
        assertEquals("[complete]", swipe(layout, 300, 10));
    }

    @Test
    public void vkPagerTurnsOnlyOnEdgeSwipes() {
        VkViewPager pager = new VkViewPager(app);
        pager.setAdapter(new android.support.v4.view.PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The pager is placed in an activity at 480 by 800, and the looper is idled so the pager
        // lays out and creates its pages before any drag.
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(pager, new ViewGroup.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();

        // A drag from x 300 leaves the page alone. One starting at 470, near the right edge of the
        // 480 px width, moves to page 1, and one from 10 near the left edge goes back to 0.
        drag(pager, 300, 20, 400);
        assertEquals(0, pager.getCurrentPage());
        drag(pager, 470, 100, 400);
        assertEquals(1, pager.getCurrentPage());
        drag(pager, 10, 400, 400);
        assertEquals(0, pager.getCurrentPage());
    }

    @Test
    public void letterTilesShareColoursByKeyAndTakeTheNextForANewOne() throws Exception {
        SymbolIconView first = new SymbolIconView(app);
        SymbolIconView same = new SymbolIconView(app);
        SymbolIconView other = new SymbolIconView(app);
        // The letter is the host's first letter after www, upper-cased. Keys that differ only in
        // case share a colour, and a new key takes the palette entry after the first key's colour,
        // wrapping at the end.
        first.setSymbol("https://www.Example.org/");
        same.setSymbol("https://www.example.org/");
        other.setSymbol("https://news.test/");

        assertEquals("E", getField(first, "symbol"));
        assertEquals("E", getField(same, "symbol"));
        assertEquals("N", getField(other, "symbol"));
        int colour = (Integer) getField(first, "backgroundColor");
        assertEquals(colour, getField(same, "backgroundColor"));
        int[] palette = (int[]) getStatic(SymbolIconView.class.getName(), "colorPalette");
        int index = 0;
        while (palette[index] != colour) index++;
        assertEquals(palette[(index + 1) % palette.length], getField(other, "backgroundColor"));

        // A missing key leaves the tile without a letter, and it still draws.
        other.setSymbol(null);
        // A null key gives an empty symbol, and measuring, laying out and drawing at 40 by 40 must
        // still work.
        assertEquals("", getField(other, "symbol"));
        other.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        other.layout(0, 0, 40, 40);
        other.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));

        // The sizes the views take from dp and sp follow the value asked for.
        android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // dipToPx scales by density, and spToPx scales by scaled density rounded to an int.
        assertEquals(20 * metrics.density, Utils.dipToPx(app, 20f), 0.01f);
        assertEquals(Math.round(14 * metrics.scaledDensity), Utils.spToPx(app, 14));
    }
}
