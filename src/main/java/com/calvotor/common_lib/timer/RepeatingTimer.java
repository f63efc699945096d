/*
 * Runs onTick repeatedly on its Handler's thread. start posts the first tick at once, each run
 * reschedules itself interval ms later, and stop removes the pending post, which ends the chain.
 */
package com.calvotor.common_lib.timer;

import android.os.Handler;

public abstract class RepeatingTimer implements Runnable {
	private int interval = 0;
	private Handler handler = null;

	public RepeatingTimer(int interval) {
		this.interval = interval;
		this.handler = new Handler();
	}

	public final void start() {
		handler.post(this);
	}

	public final void stop() {
		handler.removeCallbacks(this);
	}

	public void run() {
		onTick();
		handler.postDelayed(this, interval);
	}

	public abstract void onTick();
}
