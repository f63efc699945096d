package com.brimevo.browser.utils;

import android.content.Context;

import com.brimevo.browser.model.HomePageModel;
import com.calvotor.common_lib.util.Utils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Reports a tile change as changeUrl. from_ holds the old tile, and to_url always holds the fixed
 * DELETED marker.
 */
final class SpeedDialAnalytics$5 extends SpeedDialAnalytics$SendAsyncTask {
    private HomePageModel model;

    SpeedDialAnalytics$5(Context context, HomePageModel model) {
        super(context);
        this.model = model;
    }

    protected final Object doInBackground(Object[] params) {
        return this.sendUrlChange();
    }

    private Void sendUrlChange() {
        try {
            String uniq = "none";
            // "day" marks the first change in each 24 h span.
            if(System.currentTimeMillis() - SpeedDialAnalytics.lastChangeTime > TimeUnit.DAYS.toMillis(((long)1))) {
                SpeedDialAnalytics.lastChangeTime = System.currentTimeMillis();
                uniq = "day";
            }

            JSONObject changeUrl = new JSONObject();
            JSONObject changeUrl_json_value = new JSONObject();
            changeUrl_json_value.put("from_", SpeedDialAnalytics.urlJsonOf(this.model));

            JSONObject to_json = new JSONObject();
            // The new URL is never sent, so every change is reported as a removal.
            to_json.put("url", "DELETED");
            changeUrl_json_value.put("to_url", to_json);

            changeUrl.put("value", changeUrl_json_value);

            this.delaySeconds = SpeedDialAnalytics.queueStat(this.context, "changeUrl", uniq, changeUrl);
        }
        catch(Exception e) {
            Utils.onError();
        }

        return null;
    }
}
