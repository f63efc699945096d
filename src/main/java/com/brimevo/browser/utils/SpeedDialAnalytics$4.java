package com.brimevo.browser.utils;

import android.content.Context;

import com.calvotor.common_lib.util.Utils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Reports a search as searchSD, carrying the search URL and keyword.
 */
final class SpeedDialAnalytics$4 extends SpeedDialAnalytics$SendAsyncTask {
    private String keyword;
    private String searchUrl;

    protected final Object doInBackground(Object[] params) {
        return this.sendSearch();
    }

    private Void sendSearch() {
        try {
            String uniq = "none";
            // "day" marks the first search in each 24 h span.
            if(System.currentTimeMillis() - SpeedDialAnalytics.lastSearchTime > TimeUnit.DAYS.toMillis(((long)1))) {
                SpeedDialAnalytics.lastSearchTime = System.currentTimeMillis();
                uniq = "day";
            }

            JSONObject jsonSearchSD = new JSONObject();
            JSONObject jsonSearchSD_value = new JSONObject();
            // A null searchUrl or keyword leaves that key out, since put with null removes the
            // mapping.
            jsonSearchSD_value.put("search_url", this.searchUrl);
            jsonSearchSD_value.put("keyword", this.keyword);
            jsonSearchSD.put("value", jsonSearchSD_value);

            this.delaySeconds = SpeedDialAnalytics.queueStat(this.context, "searchSD", uniq, jsonSearchSD);
        }
        catch(Exception e) {
            Utils.onError();
        }

        return null;
    }

    SpeedDialAnalytics$4(Context context, String searchUrl, String keyword) {
        super(context);
        this.searchUrl = searchUrl;
        this.keyword = keyword;
    }
}
