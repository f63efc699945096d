/*
 * Forwards a click to onDebouncedClick only if more than 600 ms passed since the last forwarded
 * one, so clicks at 1000, 1300 and 1700 ms forward the first and third.
 */
package com.calvotor.common_lib.click;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
	private long lastClickTime = 0;
	private long intervalMs = 600;

	@Override
	public void onClick(View view) {
		if ((System.currentTimeMillis() - lastClickTime) > intervalMs) {
			lastClickTime = System.currentTimeMillis();
			onDebouncedClick(view);
		}
	}

	public abstract void onDebouncedClick(View view);
}
