/*
 * Schedules itself once when constructed, so a new Handler runs run() interval milliseconds later
 * on the constructing thread's looper.
 */
package com.calvotor.common_lib.timer;

import android.os.Handler;

public abstract class DelayedRunnable implements Runnable {
	private Handler handler = null;

	public DelayedRunnable(int interval) {
		if (handler == null) {
			handler = new Handler();
		}

		handler.postDelayed(this, interval);
	}
}
