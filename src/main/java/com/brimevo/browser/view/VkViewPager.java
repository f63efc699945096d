/*
 * Extends ViewPager; the touch and scroll overrides pass straight to the superclass, and only
 * isEdgeSwipe changes behavior, choosing by the current page which screen edge may start a swipe.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VkViewPager extends ViewPager {

    public VkViewPager(Context context) {
        super(context);
    }

    public VkViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public enum ScrollResult {
        NONE,
        TRUE,
        FALSE
    }

    @Override
    protected final boolean canScroll(View oldSwipe, boolean oldSwipe2Right, int newSwipe, int x, int y) {
        return super.canScroll(oldSwipe, oldSwipe2Right, newSwipe, x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected final boolean isEdgeSwipe(float x, float dx) {
        boolean edgeSwipe = false;
        // the first page accepts swipes from its right edge, the second from its left edge
        switch (getCurrentPage()) {
            case 0: {
                // With width 1080 and edgeSize 50, a touch at x 1050 moving with dx -12 qualifies.
                edgeSwipe = (x > getWidth() - edgeSize && dx < 0);
                break;
            }
            case 1: {
                // A touch at x 30 moving with dx 8 qualifies; the same touch moving left does not.
                edgeSwipe = (x < edgeSize && dx > 0);
                break;
            }
            default: {
                // Any other page uses the superclass rule.
                edgeSwipe = super.isEdgeSwipe(x, dx);
            }
        }
        return edgeSwipe;
    }

    public interface OnCanScrollListener {
    }
}
