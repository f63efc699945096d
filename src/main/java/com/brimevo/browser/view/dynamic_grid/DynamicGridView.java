package com.brimevo.browser.view.dynamic_grid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.RectEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose items can be dragged to a new place. startEditMode lifts the item at a position as
 * a hover image that follows the finger; passing over another item moves the dragged one there
 * through the adapter's moveItem. On release the hover image animates into the rect that
 * OnDragDropAnimationListener.onDrop gives (by default the item's own cell), and OnDragListener
 * hears that the drag has ended. Item clicks are ignored while editing.
 */
public class DynamicGridView extends GridView {
    private static final int DROP_ANIMATION_MS = 150;

    /**
     * Hears the end of a drag: the drop animation has finished, or the touch was cancelled.
     */
    public interface OnDragListener {
        void onDragEnded();
    }

    /**
     * onDragMove gets the hover bounds on each move and answers a colour to tint the dragged item
     * with (0 for none); onDrop gets the hover bounds and the item's cell at the release and
     * answers the rect the hover image shrinks or moves into. Rects are in this grid's
     * coordinates.
     */
    public interface OnDragDropAnimationListener {
        int onDragMove(Rect hoverBounds);

        Rect onDrop(Rect hoverBounds, Rect defaultTarget);
    }

    private OnDragListener dragListener;
    private OnDragDropAnimationListener dragDropListener;

    private boolean editMode;
    private long mobileItemId = INVALID_ROW_ID;
    private BitmapDrawable hoverDrawable;
    private Rect hoverStartBounds;
    private final Rect hoverBounds = new Rect();
    private int downX;
    private int downY;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setOnDragDropAnimationListener(OnDragDropAnimationListener listener) {
        dragDropListener = listener;
    }

    /**
     * Lifts the item at the position: it is hidden in the grid and drawn as a hover image that
     * the following touch moves drag.
     */
    public void startEditMode(int position) {
        View view = getChildAt(position - getFirstVisiblePosition());
        if (view == null) return;
        editMode = true;
        mobileItemId = getAdapter().getItemId(position);
        hoverStartBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        hoverBounds.set(hoverStartBounds);
        hoverDrawable = createHoverDrawable(view);
        hoverDrawable.setBounds(hoverBounds);
        view.setVisibility(View.INVISIBLE);
        showHover(true);
    }

    /**
     * Ends editing: every item shows again and the hover image goes.
     */
    public void stopEditMode() {
        editMode = false;
        mobileItemId = INVALID_ROW_ID;
        hoverDrawable = null;
        showHover(false);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    private static BitmapDrawable createHoverDrawable(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(view.getResources(), bitmap);
    }

    /**
     * The hover image is drawn by the enclosing DynamicGridFrameLayout, over every sibling of the
     * grid; without one the grid draws it itself.
     */
    private void showHover(boolean show) {
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof DynamicGridFrameLayout) {
                ((DynamicGridFrameLayout) parent).setDragging(show ? this : null, show ? hoverDrawable : null);
                return;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverDrawable != null && !(getParent() instanceof DynamicGridFrameLayout)) {
            hoverDrawable.draw(canvas);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        return !editMode && super.performItemClick(view, position, id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (hoverDrawable != null) {
                    dragTo((int) event.getX(), (int) event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (hoverDrawable != null) {
                    drop();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (hoverDrawable != null) {
                    endDrag();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void dragTo(int x, int y) {
        hoverBounds.set(hoverStartBounds);
        hoverBounds.offset(x - downX, y - downY);
        hoverDrawable.setBounds(hoverBounds);
        int color = dragDropListener == null ? 0 : dragDropListener.onDragMove(new Rect(hoverBounds));
        hoverDrawable.setColorFilter(color == 0 ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        int target = pointToPosition(hoverBounds.centerX(), hoverBounds.centerY());
        int mobile = getMobilePosition();
        if (target != INVALID_POSITION && mobile != INVALID_POSITION && target != mobile) {
            ((DynamicGridAdapterInterface) getAdapter()).moveItem(mobile, target);
            layoutChildren();
            hideMobileView();
        }
        invalidateHover();
    }

    private int getMobilePosition() {
        ListAdapter adapter = getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == mobileItemId) return i;
        }
        return INVALID_POSITION;
    }

    private void hideMobileView() {
        int mobile = getMobilePosition();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mobile ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void invalidateHover() {
        if (getParent() instanceof View) ((View) getParent()).invalidate();
        invalidate();
    }

    private void drop() {
        View cell = getChildAt(getMobilePosition() - getFirstVisiblePosition());
        Rect cellBounds = cell == null ? new Rect(hoverStartBounds)
                : new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        Rect target = dragDropListener == null ? cellBounds
                : dragDropListener.onDrop(new Rect(hoverBounds), cellBounds);
        ValueAnimator animator = ValueAnimator.ofObject(new RectEvaluator(), new Rect(hoverBounds), target);
        animator.setDuration(DROP_ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (hoverDrawable == null) return;
                hoverDrawable.setBounds((Rect) animation.getAnimatedValue());
                invalidateHover();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endDrag();
            }
        });
        animator.start();
    }

    private void endDrag() {
        stopEditMode();
        if (dragListener != null) dragListener.onDragEnded();
    }
}
