package com.brimevo.browser.utils;

import android.content.Context;

import com.calvotor.common_lib.util.Utils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Reports one speed dial click as clickSD.
 */
final class SpeedDialAnalytics$2 extends SpeedDialAnalytics$SendAsyncTask {
    SpeedDialAnalytics$2(Context context) {
        super(context);
    }

    protected final Object doInBackground(Object[] params) {
        return this.sendClickSD();
    }

    private Void sendClickSD() {
        try {
            String uniq = "none";
            // Flags the first click in each 24 h span as "day"; later clicks in that span get
            // "none".
            if(System.currentTimeMillis() - SpeedDialAnalytics.lastClickTime > TimeUnit.DAYS.toMillis(((long)1))) {
                SpeedDialAnalytics.lastClickTime = System.currentTimeMillis();
                uniq = "day";
            }

            JSONObject clickSD = new JSONObject();
            clickSD.put("value", "clickSD");
            this.delaySeconds = SpeedDialAnalytics.queueStat(this.context, "clickSD", uniq, clickSD);
        }
        catch(Exception e) {
            Utils.onError();
        }

        return null;
    }
}
