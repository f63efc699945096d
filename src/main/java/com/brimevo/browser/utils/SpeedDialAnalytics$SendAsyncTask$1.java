package com.brimevo.browser.utils;

import android.os.AsyncTask;

/**
 * Runs on the Handler's thread once the delay ends, and starts the flush as a background task.
 */
class SpeedDialAnalytics$SendAsyncTask$1 implements Runnable {
    SpeedDialAnalytics$SendAsyncTask$1(SpeedDialAnalytics$SendAsyncTask task) {
        super();
        this.sendTask = task;
    }

    final SpeedDialAnalytics$SendAsyncTask sendTask;

    public void run() {
        new SpeedDialAnalytics$SendAsyncTask$1$1(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
