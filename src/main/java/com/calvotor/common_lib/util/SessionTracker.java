package com.calvotor.common_lib.util;

import android.os.Message;

public final class SessionTracker {

	private static SessionTracker instance = null;

	boolean resumed = false;
	private SessionHandler handler = null;
	long resumeTime = System.currentTimeMillis();

	/**
	 * Each call cancels the pending message and posts a new one, so only the last call within 500
	 * ms reaches SessionHandler. Quick background/foreground flips report nothing.
	 */
	public static void update(boolean resumed) {
		if (SessionTracker.instance == null) {
			SessionTracker.instance = new SessionTracker();
		}

		// Remove any pending resume / pause messages
		// (Reduce to *one* instead of multiple in case of transient background/foreground mode switches)
		SessionTracker.instance.handler.removeMessages(0);

		// Send a new pending message
		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = (resumed ? 1 : 0);
		SessionTracker.instance.handler.sendMessageDelayed(msg, 500);
	}

	private SessionTracker() {
		handler = new SessionHandler(this);
	}
}
