package com.brimevo.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calvotor.common_lib.util.Utils;

/**
 * A pager that turns a page only on an edge swipe: a drag that starts within edgeSize of an edge
 * and moves away from it, by default. Other drags are left to the pages. Subclasses change the
 * rule in isEdgeSwipe.
 */
public class ViewPager extends android.support.v4.view.ViewPager {
    protected int edgeSize;
    private float downX;
    private boolean decided;
    private boolean edgeSwipe;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSize = Utils.dipToPx(context, 30);
    }

    public int getCurrentPage() {
        return getCurrentItem();
    }

    /**
     * Whether a drag that started at x and has moved by dx turns the page.
     */
    protected boolean isEdgeSwipe(float x, float dx) {
        return (x < edgeSize && dx > 0) || (x > getWidth() - edgeSize && dx < 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowsSwipe(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (allowsSwipe(ev)) return super.onTouchEvent(ev);
        // The pager drops a drag that is not an edge swipe, so it settles back on its page.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /**
     * The first horizontal move of a gesture decides whether it is an edge swipe.
     */
    private boolean allowsSwipe(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            decided = false;
            edgeSwipe = false;
            return true;
        }
        if (!decided && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() != downX) {
            decided = true;
            edgeSwipe = isEdgeSwipe(downX, ev.getX() - downX);
        }
        return edgeSwipe;
    }
}
