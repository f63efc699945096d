package com.brimevo.browser.utils;

import android.content.Context;

import com.brimevo.browser.model.HomePageModel;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports all non-deleted ads tiles together as one showAdsUrls stat.
 */
final class SpeedDialAnalytics$1 extends SpeedDialAnalytics$SendAsyncTask {
    SpeedDialAnalytics$1(Context context) {
        super(context);
    }

    protected final Object doInBackground(Object[] params) {
        return this.buildAdsReport();
    }

    private Void buildAdsReport() {
        ArrayList ads = Model.queryWhere(this.context, HomePageModel.class, "type=? AND is_deleted=?", new String[]{"ads", "0"});
        // With no ads tiles nothing is queued, so delaySeconds stays 0 and no flush is scheduled.
        if((ads == null) || (ads.size() == 0)) {
            return null;
        }

        String uniq = "none";
        // uniq is "day" for the first report in each 24 h span and "none" for the rest.
        if(System.currentTimeMillis() - SpeedDialAnalytics.lastAdsTime > TimeUnit.DAYS.toMillis(((long)1))) {
            SpeedDialAnalytics.lastAdsTime = System.currentTimeMillis();
            uniq = "day";
        }

        try {
            JSONObject showAdsUrls = new JSONObject();
            JSONArray showAdsUrls_json_value = new JSONArray();
            Iterator iterator = ads.iterator();
            while(iterator.hasNext()) {
                showAdsUrls_json_value.put(SpeedDialAnalytics.urlJsonOf(((HomePageModel)iterator.next())));
            }

            showAdsUrls.put("value", showAdsUrls_json_value);
            this.delaySeconds = SpeedDialAnalytics.queueStat(this.context, "showAdsUrls", uniq, showAdsUrls);
        }
        catch(Exception e) {
            Utils.onError();
        }

        return null;
    }
}
