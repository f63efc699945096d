/*
 * A tab bar built from an inflated layout holding a LinearLayout of labels and a TabIndicator.
 * setTitleIds resolves string resources into titles, and setTitles rebuilds one weighted TextView
 * per title with a click listener carrying its position, then updates the indicator count and
 * reselects. A click selects without animation, recolors the labels and then notifies the change
 * listener, while a call to selectTab from code never notifies.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.chromium.chrome.R;

public class TabSwitcher extends FrameLayout {

	private TabIndicator indicator;
	private LinearLayout tabContainer;

	OnChangeListener listener;

	public TabSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public TabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public TabSwitcher(Context context) {
		super(context);
		initViews(context);
	}

	public TabSwitcher(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initViews(context);
	}

	private void initViews(Context context) {

		// Attached to this view, so the lookups below search the inflated children; the layout
		// needs those two ids with those types or the casts throw.
		View v = LayoutInflater.from(context).inflate(R.layout.view_tab_switcher, this, true);

		tabContainer = (LinearLayout) v.findViewById(R.id.linear_layout);
		indicator = (TabIndicator) v.findViewById(R.id.tab_indicator);

		// The layout editor preview shows two placeholder tabs.
		if (isInEditMode()) {
			ArrayList<String> titles = new ArrayList<String>();
			titles.add("title1");
			titles.add("title2");
			setTitles(titles);
		}
	}

	public final void setTitleIds(int... titleIds) {

		ArrayList<String> titles = new ArrayList<String>(titleIds.length);

		for (int titleId : titleIds) {
			titles.add(getResources().getString(titleId));
		}

		setTitles(titles);
	}

	private void setTitles(ArrayList<String> titles) {

		// Old labels and their listeners are discarded, and indices restart at zero.
		tabContainer.removeAllViews();

		int i = 0;

		for (String title : titles) {

			TextView tab = new TextView(getContext());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Weight 1 on each tab splits the row equally, matching the indicator's width divided
			// by the count.
			params.weight = 1;

			tab.setLayoutParams(params);
			tab.setText(title);
			tab.setGravity(Gravity.CENTER);
			tab.setBackgroundResource(R.drawable.item_background);

			tabContainer.addView(tab);

			tab.setOnClickListener(new TabClickListener(this, i));

			i++;
		}

		// The count is set before reselecting so the position uses the new tab width.
		indicator.setTabCount(titles.size());

		// The previous index is kept; if it exceeds the new count, no label gets the accent color.
		selectTab(indicator.getSelectedIndex(), true);
	}

	public final void selectTab(int index, boolean animated) {
		indicator.selectTab(index, animated);

		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			TextView tab = ((TextView) tabContainer.getChildAt(i));
			// With index 1 of three, the middle label takes the accent color and the others take
			// the secondary color.
			tab.setTextColor(getResources().getColor(i == index ? R.color.color_accent : R.color.text_secondary));
		}
	}

	public final void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	static class TabClickListener implements OnClickListener {

		private TabSwitcher switcher;
		private int index;

		TabClickListener(TabSwitcher switcher, int index) {
			this.switcher = switcher;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Selection happens first, so the listener sees the labels and indicator already
			// updated.
			switcher.selectTab(index, false);
			if (switcher.listener != null) {
				switcher.listener.onTabSelected(index);
			}
		}
	}

	public interface OnChangeListener {
		void onTabSelected(int index);
	}
}
