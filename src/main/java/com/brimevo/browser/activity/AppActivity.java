/*
 * Base activity that reports foreground state to SessionTracker, marking it true on each resume
 * and false on each pause, before the superclass pause runs.
 */
package com.brimevo.browser.activity;

import android.app.Activity;

import com.calvotor.common_lib.util.SessionTracker;

public class AppActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        markForeground();
    }

    @Override
    protected void onPause() {
        markBackground();
        super.onPause();
    }

    public static void markForeground() {
        SessionTracker.update(true);
    }

    public static void markBackground() {
        SessionTracker.update(false);
    }
}
