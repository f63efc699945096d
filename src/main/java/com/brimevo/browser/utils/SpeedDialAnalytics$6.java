package com.brimevo.browser.utils;

import android.content.Context;

import com.brimevo.browser.model.HomePageModel;
import com.calvotor.common_lib.util.Utils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Reports a tile added to the speed dial as AddBookSD.
 */
final class SpeedDialAnalytics$6 extends SpeedDialAnalytics$SendAsyncTask {
    private HomePageModel model;

    SpeedDialAnalytics$6(Context context, HomePageModel model) {
        super(context);
        this.model = model;
    }

    protected final Object doInBackground(Object[] params) {
        return this.sendAddBook();
    }

    private Void sendAddBook() {
        try {
            String uniq = "none";
            // "day" marks the first add in each 24 h span.
            if(System.currentTimeMillis() - SpeedDialAnalytics.lastAddBookTime > TimeUnit.DAYS.toMillis(((long)1))) {
                SpeedDialAnalytics.lastAddBookTime = System.currentTimeMillis();
                uniq = "day";
            }

            JSONObject AddBookSD = new JSONObject();
            AddBookSD.put("value", SpeedDialAnalytics.urlJsonOf(this.model));
            // Each report counts exactly one added tile.
            AddBookSD.put("delta", 1);

            this.delaySeconds = SpeedDialAnalytics.queueStat(this.context, "AddBookSD", uniq, AddBookSD);
        }
        catch(Exception e) {
            Utils.onError();
        }

        return null;
    }
}
