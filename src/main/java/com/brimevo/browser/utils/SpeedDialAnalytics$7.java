package com.brimevo.browser.utils;

import android.content.Context;

import com.calvotor.common_lib.util.Utils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Reports the current adblock count. queueStat keeps only the newest one pending, so queued counts
 * are replaced, not summed.
 */
final class SpeedDialAnalytics$7 extends SpeedDialAnalytics$SendAsyncTask {
    private long count;

    protected final Object doInBackground(Object[] params) {
        return this.sendAdblockCount();
    }

    private Void sendAdblockCount() {
        try {
            String uniq = "none";
            // "day" marks the first count in each 24 h span.
            if(System.currentTimeMillis() - SpeedDialAnalytics.lastAdblockTime > TimeUnit.DAYS.toMillis(((long)1))) {
                SpeedDialAnalytics.lastAdblockTime = System.currentTimeMillis();
                uniq = "day";
            }

            JSONObject adblockCount = new JSONObject();
            adblockCount.put("value", this.count);
            this.delaySeconds = SpeedDialAnalytics.queueStat(this.context, "adblockCount", uniq, adblockCount);
        }
        catch(Exception e) {
            Utils.onError();
        }

        return null;
    }

    SpeedDialAnalytics$7(Context context, long count) {
        super(context);
        this.count = count;
    }
}
