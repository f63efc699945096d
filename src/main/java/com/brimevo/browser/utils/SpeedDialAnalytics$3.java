package com.brimevo.browser.utils;

import android.content.Context;

import com.brimevo.browser.model.HomePageModel;
import com.calvotor.common_lib.util.Utils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Reports a click on one tile as clickUrlSD, with the day flag tracked per URL.
 */
final class SpeedDialAnalytics$3 extends SpeedDialAnalytics$SendAsyncTask {
    private HomePageModel model;

    SpeedDialAnalytics$3(Context context, HomePageModel model) {
        super(context);
        this.model = model;
    }

    protected final Object doInBackground(Object[] params) {
        return this.sendUrlClick();
    }

    private Void sendUrlClick() {
        try {
            String uniq = "none";
            String url = this.model.getUrl();
            // Check and update happen under the map's lock, so two concurrent clicks on the same
            // URL can't both get "day".
            synchronized(SpeedDialAnalytics.urlClickTimes) {
                // A URL not seen since process start counts as its first click of the day.
                if(!SpeedDialAnalytics.urlClickTimes.containsKey(url)) {
                    SpeedDialAnalytics.urlClickTimes.put(url, Long.valueOf(System.currentTimeMillis()));
                    uniq = "day";
                } else {
                    long oldTime = ((Long)SpeedDialAnalytics.urlClickTimes.get(url)).longValue();
                    if(System.currentTimeMillis() - oldTime > TimeUnit.DAYS.toMillis(((long)1))) {
                        SpeedDialAnalytics.urlClickTimes.put(url, Long.valueOf(System.currentTimeMillis()));
                        uniq = "day";
                    }
                }
            }

            JSONObject clickUrlSD = new JSONObject();
            clickUrlSD.put("value", SpeedDialAnalytics.urlJsonOf(this.model));
            this.delaySeconds = SpeedDialAnalytics.queueStat(this.context, "clickUrlSD", uniq, clickUrlSD);
        }
        catch(Exception e) {
            Utils.onError();
        }

        return null;
    }
}
