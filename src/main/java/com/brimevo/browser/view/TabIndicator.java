/*
 * Draws a bar along the bottom edge under the selected tab of a row of equal-width tabs. Tab width
 * is the view width divided by the tab count, and the bar's left edge is the index times the tab
 * width plus the separator width. selectTab moves the bar at once or through an ObjectAnimator
 * that calls setIndicatorX, and a new tab count or size reselects the current index so the bar
 * follows the new geometry.
 */
package com.brimevo.browser.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.calvotor.common_lib.util.Utils;

import org.chromium.chrome.R;

public class TabIndicator extends View {

	private float indicatorHeight;
	private Paint paint;
	private float indicatorX;

	private int tabCount;
	private float separatorWidth;
	private int selectedIndex;
	private ObjectAnimator animator;

	public TabIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDimensions(context);
	}

	public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDimensions(context);
	}

	public TabIndicator(Context context) {
		super(context);
		initDimensions(context);
	}

	public TabIndicator(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initDimensions(context);
	}

	private void initDimensions(Context context) {
		// Bar thickness is fixed at 4 dp, converted once to pixels.
		indicatorHeight = Utils.dipToPx(context, 4);
		separatorWidth = context.getResources().getDimension(R.dimen.tabindicator_separator_width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Paint is created lazily on first draw and reused afterwards.
		if (paint == null) {
			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.tabindicator_indicator_color));
		}

		canvas.drawRect(indicatorX, getHeight() - indicatorHeight, indicatorX + getTabWidth(), getHeight(), paint);
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void selectTab(int index, boolean animated) {
		this.selectedIndex = index;
		// With width 300, three tabs and a 2 px separator, each tab is 100 wide and index 2 starts
		// at 204.
		float newX = index * (getTabWidth() + separatorWidth);
		// The index is stored before this early return, so getSelectedIndex stays current even
		// when the bar does not move.
		if (newX == indicatorX) {
			return;
		}

		if (!animated) {
			indicatorX = newX;
			invalidate();
		} else {
			if (animator != null) {
				// A running animation is cancelled so two animators never write indicatorX at
				// once.
				animator.cancel();
			}

			// The property string must match setIndicatorX's name; renaming the setter breaks the
			// animation, which runs for 100 ms.
			animator = ObjectAnimator.ofFloat(this, "indicatorX", newX);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setDuration(100);
			animator.start();
		}
	}

	/**
	 * The animator's property: the indicator's left edge.
	 */
	public final void setIndicatorX(float indicatorX) {
		this.indicatorX = indicatorX;
		invalidate();
	}

	public final void setTabCount(int tabCount) {
		this.tabCount = tabCount;
		// Reselects with animation so the bar slides to where the same index sits under the new
		// count.
		selectTab(selectedIndex, true);
	}

	private float getTabWidth() {
		// Float division keeps fractions, e.g. 100 pixels over three tabs gives 33.33 each.
		return getWidth() / (float) tabCount;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Position depends on width, so a resize recomputes it for the stored index.
		selectTab(selectedIndex, true);
	}
}
