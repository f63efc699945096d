package com.brimevo.browser.utils;

import android.os.AsyncTask;

/**
 * Forces a send of the pending queue by passing a null stat, running off the main thread.
 */
class SpeedDialAnalytics$SendAsyncTask$1$1 extends AsyncTask<Void, Void, Void> {
    SpeedDialAnalytics$SendAsyncTask$1$1(SpeedDialAnalytics$SendAsyncTask$1 runnable) {
        super();
        this.runnable = runnable;
    }

    private SpeedDialAnalytics$SendAsyncTask$1 runnable;

    protected Void doInBackground(Void ... params) {
        SpeedDialAnalytics.queueStat(this.runnable.sendTask.context, "", "", null);
        return null;
    }
}
