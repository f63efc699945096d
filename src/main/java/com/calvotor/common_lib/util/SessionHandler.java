/*
 * Turns the delayed what-0 messages from SessionTracker.update into analytics events; arg1
 * non-zero means resumed. A resume stores its time so the following pause can report the session
 * length in milliseconds.
 */
package com.calvotor.common_lib.util;

import android.os.Handler;
import android.os.Message;

import org.chromium.chrome.browser.ChromeApplication;

final class SessionHandler extends Handler {

	private SessionTracker tracker;

	SessionHandler(SessionTracker t) {
		tracker = t;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 0:
				boolean resumed = (msg.arg1 != 0);
				// A message that repeats the current state is ignored, so two pauses in a row log
				// a single event.
				if (resumed != tracker.resumed) {
					// Something has changed!

					tracker.resumed = resumed;
					if (tracker.resumed) {
						// Turned on!
						tracker.resumeTime = System.currentTimeMillis();
						ChromeApplication.analyticsUserEvent("sessionResume", "");
					} else {
						// turned off!
						ChromeApplication.analyticsUserEvent(
								"sessionPause",
								"",
								System.currentTimeMillis() - tracker.resumeTime);
					}
				}
				break;
		}
	}

}
