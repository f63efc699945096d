package com.brimevo.browser.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * Base for the report tasks. Subclasses set delaySeconds from queueStat's return value.
 */
abstract class SpeedDialAnalytics$SendAsyncTask extends AsyncTask<Object, Object, Object> {
    protected Context context;
    protected long delaySeconds;

    public SpeedDialAnalytics$SendAsyncTask(Context context) {
        super();
        this.delaySeconds  = 0;
        this.context = context;
    }

    protected void onPostExecute(Object result) {
        // When the server gave an interval, a flush is scheduled for then (30 s gives 30 000 ms),
        // so stats queued in between still go out.
        if(this.delaySeconds > 0) {
            // The Handler binds to the main looper, because onPostExecute runs on the main thread.
            new Handler().postDelayed(new SpeedDialAnalytics$SendAsyncTask$1(this), this.delaySeconds * 1000);
        }
    }
}
