/*
 * Turns horizontal flings into swipe-complete or swipe-cancel callbacks for a frame layout. Each
 * constructor builds a GestureDetector whose static listener holds a back-reference to the layout,
 * and onTouchEvent feeds it every event. The listener reads the layout's swipe type, state and
 * callback fields directly, and resets the state to NONE after it handles a horizontal fling. The
 * direction defaults to left-to-right and can be changed with setSwipeType.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.calvotor.common_lib.util.Utils;

public class LeftSwipeLayout extends FrameLayout {

	public enum SwipeType {
		LEFT_TO_RIGHT,
		RIGHT_TO_LEFT
	}

	enum TouchResult {
		TRUE,
		FALSE,
		SUPER
	}

	enum SwipeState {
		NONE,
		HORZ,
		VERT
	}

	SwipeType swipeType = SwipeType.LEFT_TO_RIGHT;

	LeftToRightSwipeListener listener;

	public interface OnCanChildScrollListener {
	}

	public interface OnEnsureViewListener {
	}

	SwipeState swipeState = SwipeState.NONE;
	private int touchSlop;
	private boolean dragging = false;

	private static double swipeThreshold = 0.07;

	private GestureDetector gestureDetector;

	public LeftSwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouchSlop(context);
	}

	public LeftSwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchSlop(context);
	}

	public LeftSwipeLayout(Context context) {
		super(context);
		initTouchSlop(context);
	}

	/**
	 * Reads the density-scaled touch slop and creates the gesture detector, wiring the listener
	 * back to this layout; every constructor calls it, so the detector exists before any touch
	 * arrives.
	 */
	private void initTouchSlop(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		SwipeGestureListener gestureListener = new SwipeGestureListener();
		gestureListener.layout = this;
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	public final SwipeType getSwipeType() {
		return swipeType;
	}

	public final void setSwipeType(SwipeType swipeType) {
		this.swipeType = swipeType;
	}

	public final void setListener(LeftToRightSwipeListener listener) {
		this.listener = listener;
	}

	/**
	 * Static, so it keeps no implicit outer reference; its layout field must be assigned before
	 * the detector delivers events, which initTouchSlop does.
	 */
	static class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

		LeftSwipeLayout layout;

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

			Utils.logPair("onFling", new StringBuilder("[").append(velocityX).append("] - [").append(velocityY).append("]").toString());

			// Only a fling whose horizontal speed beats its vertical speed counts, e.g. velocityX
			// 1500 with velocityY 300 passes, while 300 with 1500 does not, and a VERT state
			// rejects it outright.
			if ((layout.swipeState == SwipeState.HORZ || layout.swipeState == SwipeState.NONE) && Math.abs(velocityX) > Math.abs(velocityY)) {

				if (layout.listener != null) {
					// a fast enough fling in the swipe direction completes the swipe
					if (layout.swipeType == SwipeType.LEFT_TO_RIGHT) {
						// Velocities are in pixels per second, so 1500 completes a left-to-right
						// swipe while 800 or any leftward fling cancels it.
						if (velocityX > 1000) {
							layout.listener.onSwipeComplete();
						} else {
							layout.listener.onSwipeCancel();
						}
					} else {
						if (velocityX < -1000) {
							layout.listener.onSwipeComplete();
						} else {
							layout.listener.onSwipeCancel();
						}
					}
				}

				// State goes back to NONE so the next gesture starts unclassified, and true
				// reports the fling as consumed.
				layout.swipeState = SwipeState.NONE;
				return true;
			}

			// Vertical-dominant flings and the VERT state fall through as unconsumed, with no
			// callback.
			return false;
		}
	}

	public interface LeftToRightSwipeListener {
		void onSwipeComplete();

		void onSwipeCancel();
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The whole gesture is kept so that the detector sees its fling.
		gestureDetector.onTouchEvent(event);
		// Claiming ACTION_DOWN here is what keeps the move and up events of the same gesture
		// arriving, so a fling can be detected at all.
		return true;
	}
}
