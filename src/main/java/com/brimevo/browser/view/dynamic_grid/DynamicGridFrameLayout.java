/*
 * Paints a dragged item's bitmap over this layout's children, shifted into the grid view's
 * coordinates. setDragging stores the grid and drawable and requests a redraw. dispatchDraw then
 * draws the children and, when both are set, the drawable offset by the grid's position relative
 * to this layout. Passing null for either stops the overlay.
 */
package com.brimevo.browser.view.dynamic_grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DynamicGridFrameLayout extends FrameLayout {

    private DynamicGridView gridView;
    private BitmapDrawable dragDrawable;
    private Point dragOffset;

    public DynamicGridFrameLayout(Context context) {
        super(context);
    }

    public DynamicGridFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DynamicGridFrameLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public final void setDragging(DynamicGridView gridView, BitmapDrawable dragDrawable) {
        this.gridView = gridView;
        this.dragDrawable = dragDrawable;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (gridView == null || dragDrawable == null) {
            return;
        }

        // Saving first lets the finally block undo the translation even if drawing throws, so
        // later drawing is not shifted.
        int restoreCount = canvas.save();
        try {
            // we need coords of the gridView relative to us

            int[] gridLocation = new int[2];
            gridView.getLocationOnScreen(gridLocation);
            int[] ourLocation = new int[2];
            getLocationOnScreen(ourLocation);
            // Both locations are screen coordinates, so their difference is the grid's offset
            // inside this layout: a grid at (40, 300) in a layout at (0, 100) gives (40, 200).
            int dx = gridLocation[0] - ourLocation[0];
            int dy = gridLocation[1] - ourLocation[1];
            // The Point is reused across frames instead of being allocated on every draw.
            if (dragOffset == null) {
                dragOffset = new Point(dx, dy);
            } else {
                dragOffset.x = dx;
                dragOffset.y = dy;
            }

            canvas.translate(dragOffset.x, dragOffset.y);

            dragDrawable.draw(canvas);
        } finally {
            canvas.restoreToCount(restoreCount);
        }
    }
}
