/*
 * Static helpers for moving a list element and measuring half of a view's size.
 */
package com.brimevo.browser.view.dynamic_grid;

import android.view.View;

import java.util.List;

public class DynamicGridUtils {

    public static void moveElement(List list, int startPosition, int endPosition) {
        // Removing first shifts later elements, so endPosition indexes the shortened list: moving
        // 0 to 2 in [a, b, c, d] gives [b, c, a, d].
        list.add(endPosition, list.remove(startPosition));
    }

    public static float getHalfWidth(View view) {
        return Math.abs((view.getRight() - view.getLeft()) / 2);
    }

    public static float getHalfHeight(View view) {
        return Math.abs((view.getBottom() - view.getTop()) / 2);
    }
}
