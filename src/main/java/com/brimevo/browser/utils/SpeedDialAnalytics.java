/*
 * Collects speed-dial usage events (ad tiles shown, dial and URL clicks, URL changes, additions,
 * searches and ad-block counts) into one shared JSON queue and posts them in batches to a stats
 * endpoint. Each public report method starts a background task. That task builds one stat object
 * and hands it to queueStat, which appends it and sends the whole queue once the send time has
 * passed. postStats form-encodes the batch, keeps the install id and first-send time in shared
 * preferences, and reads the next send interval and a queue switch from the server reply. When the
 * reply gives a positive interval, the task schedules a later flush, so queued stats still go out
 * when no new event arrives.
 */
package com.brimevo.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.customtabs.a;

import com.brimevo.browser.model.HomePageModel;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedDialAnalytics
{
    /**
     * Maps each clicked URL to the time its click was last marked "day". Tasks on different pool
     * threads touch it, so access is synchronized on the map itself.
     */
    static final HashMap urlClickTimes = new HashMap();
    /**
     * These per-event timestamps start at 0, so the first event of each kind in a process is
     * always marked "day".
     */
    static long lastAddBookTime = 0L;
    static long lastAdblockTime = 0L;
    static long lastAdsTime = 0L;
    static long lastChangeTime = 0L;
    static long lastClickTime = 0L;
    static long lastSearchTime = 0L;
    /**
     * Set from the server's send_que flag after each post; while false, the queue is kept and the
     * literal "false" is posted instead of its contents.
     */
    private static boolean sendQueueEnabled = true;
    /**
     * Replaced rather than cleared after a send; every read and write happens inside the lock on
     * the "" literal.
     */
    private static JSONArray pendingStats = new JSONArray();
    /**
     * Earliest time at which a newly queued stat triggers a send; starting at 0 makes the first
     * event of a process send at once.
     */
    private static long nextSendTime = 0L;

    public SpeedDialAnalytics()
    {
    }

    // Package access to buildUrlJson for the report tasks.
    static JSONObject urlJsonOf(HomePageModel model)
    {
        return buildUrlJson(model);
    }

    /**
     * If any put fails, the object is returned with only the fields written before the failure.
     */
    private static JSONObject buildUrlJson(HomePageModel model)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("id", model.getServerOrder());
            json.put("url", model.getUrl());
            json.put("type", model.getType());
            JSONObject book_info = new JSONObject();
            book_info.put("version", 2);
            book_info.put("source", "server");
            json.put("book_info", book_info);
        }
        catch (Exception e)
        {
            Utils.onError();
        }
        return json;
    }


    /**
     * Each report method returns at once; building the stat, database reads and network calls all
     * run on the shared AsyncTask thread pool.
     */
    public static void reportAdsShown(Context context)
    {
        new AdsShownTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static void reportSpeedDialClick(Context context)
    {
        new SpeedDialClickTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static void reportUrlClick(Context context, HomePageModel model)
    {
        new UrlClickTask(context, model).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static void reportUrlChange(Context context, HomePageModel model)
    {
        new UrlChangeTask(context, model).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static void reportAddBook(Context context, HomePageModel model)
    {
        new AddBookTask(context, model).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static void reportSearch(Context context, String searchUrl, String keyword)
    {
        new SearchTask(context, searchUrl, keyword).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static void reportAdblockCount(Context context, long count)
    {
        new AdblockCountTask(context, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Returns the send interval in seconds from the server when a batch was posted, or 0 when
     * nothing was sent. Passing a null stat adds nothing and forces a send of whatever is queued.
     */
    static long queueStat(Context context, String name, String uniq, JSONObject statJson) {

        // The name and uniq tag are written into the stat object itself, so each entry in the
        // posted array carries its own event type.
        if (statJson != null) {
            try {
                statJson.put("name", name);
                statJson.put("uniq", uniq);
            } catch (Exception e) {
                Utils.onError();
            }
        }

        String statsToSend = "";
        // Locks the same interned literal that postStats locks, so queue edits, nextSendTime and
        // sendQueueEnabled are all changed under one lock.
        synchronized ("") {

            if (statJson != null) {

                // Ad-block counts replace any queued count instead of adding to it, so a batch
                // reports only the latest total.
                if (Utils.equalsNullable(name, "adblockCount")) {

                    try {
                        final String matchName = "adblockCount";
                        for (int pos = 0; pos < pendingStats.length(); pos++) {
                            JSONObject tmp = (JSONObject) pendingStats.get(pos);
                            if (Utils.equalsNullable(tmp.getString("name"), matchName)) {

                                // JSONArray.remove exists only from API 19, so older devices
                                // rebuild the array without the entry at pos.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    pendingStats.remove(pos);
                                } else {
                                    JSONArray newPendingStats = new JSONArray();
                                    for (int i = 0; i < pendingStats.length(); ++i) {
                                        if (pos != i) {
                                            newPendingStats.put(pendingStats.get(i));
                                        }
                                    }
                                    pendingStats = newPendingStats;
                                }

                                // Every adblockCount stat passes through this removal before it is
                                // queued. So at most one is ever pending, and stopping at the
                                // first match is enough.
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Utils.onError();
                    }
                }

                pendingStats.put(statJson);
            }

            // Example: after a send at t=0 sets nextSendTime to 20000, a stat queued at t=5000
            // only waits in the queue. A flush (null stat) at that moment sends it anyway, but
            // nothing is sent while the queue is empty.
            if ((System.currentTimeMillis() > nextSendTime || statJson == null) && pendingStats.length() > 0) {
                if (sendQueueEnabled) {
                    statsToSend = pendingStats.toString();
                    pendingStats = new JSONArray();
                } else {
                    // The queue is left intact here, so these stats stay pending until a later
                    // reply re-enables sending.
                    statsToSend = "false"; // instead of JSON array
                }
                // Default 20-second gap; postStats overwrites it when the server returns a
                // positive send_interval.
                nextSendTime = System.currentTimeMillis() + 1000 * 20;
            }
        }

        // An empty string means no send was due, so the caller gets 0 and schedules no flush.
        if (!Utils.isEmpty(statsToSend))
            return postStats(context, statsToSend);
        return 0;
    }

    /**
     * Returns the server's send_interval in seconds, or 0 if the request or reply handling fails
     * before that value is read.
     */
    private static long postStats(Context context, String stat)
    {

        long interval = 0;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("stat_version", "3"));
        params.add(new BasicNameValuePair("cbr", "Android"));
        params.add(new BasicNameValuePair("stat", stat));
        synchronized ("")
        {
            SharedPreferences sPref = context.getSharedPreferences("SpeedDialAnalytics", Context.MODE_PRIVATE);
            // "-1" stands for "no id assigned yet" and is posted as-is until the server supplies
            // an id.
            String install_id = sPref.getString("install_id", "-1");
            params.add(new BasicNameValuePair("install_id", install_id));

            long install_ts = sPref.getLong("install_ts", 0);
            // The first post records the current time as the install time; later posts reuse the
            // stored value.
            if (install_ts == 0) {
                install_ts = System.currentTimeMillis();
                sPref.edit().putLong("install_ts", install_ts).apply();
            }
            params.add(new BasicNameValuePair("install_ts", Long.toString(install_ts)));

            try
            {
                HttpClient httpClient = new DefaultHttpClient();
                // A system property can override the endpoint; otherwise the built-in URL is used.
                HttpPost httpPost = new HttpPost(System.getProperty("brimevo.stats.url", "https://ext.browser.example/myspeed_tips/api/custom-stat.php"));
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse response = httpClient.execute(httpPost);
                InputStream is = response.getEntity().getContent();

                String json = Utils.readStream(is);
                Utils.logPair("SpeedDialAnalytics (json)", stat);
                Utils.logPair("SpeedDialAnalytics (answer)", json);
                Map jsonMap = a.toMap(json);

                // An id from the reply is adopted only while none is stored, so an assigned id is
                // never replaced. An empty id in the reply is ignored.
                if (Utils.equalsNullable(install_id, "-1"))
                {
                    String new_id = Utils.getString(jsonMap, "install_id");
                    if (!Utils.isEmpty(new_id))
                    {
                        sPref.edit().putString("install_id", new_id).apply();
                    }
                }

                // Example: a send_interval of 30 sets nextSendTime to now plus 30000 ms. The 30 is
                // returned so the task schedules a flush 30 seconds later.
                interval = Utils.getLong(jsonMap, "send_interval");
                if (interval > 0)
                    nextSendTime = System.currentTimeMillis() + 1000 * interval;

                // A reply without the send_que key leaves sending enabled; only an explicit false
                // value pauses it.
                sendQueueEnabled = !jsonMap.containsKey("send_que") || Utils.getBoolean(jsonMap, "send_que");
            }
            catch (Exception e){Utils.onError();}
        }
        return interval;
    }

    /**
     * Subclasses store queueStat's return value in delaySeconds inside doInBackground;
     * onPostExecute then uses it to decide whether a delayed flush is needed.
     */
    abstract static class SendAsyncTask extends AsyncTask<Object, Object, Object> {
        protected Context context;
        protected long delaySeconds;

        public SendAsyncTask(Context context) {
            this.delaySeconds  = 0;
            this.context = context;
        }

        protected void onPostExecute(Object result) {
            if(this.delaySeconds > 0) {
                // The Handler posts to the looper of the thread running onPostExecute. After the
                // delay it starts a FlushTask so stats queued meanwhile are sent without waiting
                // for another event.
                new Handler().postDelayed(new FlushRunnable(this), this.delaySeconds * 1000);
            }
        }

        static class FlushRunnable implements Runnable {
            FlushRunnable(SendAsyncTask task) {
                this.sendTask = task;
            }

            final SendAsyncTask sendTask;

            public void run() {
                new FlushTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            static class FlushTask extends AsyncTask<Void, Void, Void> {
                FlushTask(FlushRunnable runnable) {
                    this.runnable = runnable;
                }

                private FlushRunnable runnable;

                protected Void doInBackground(Void ... params) {
                    // A null stat bypasses the time gate, so anything still pending is posted now,
                    // subject to the send_que switch.
                    SpeedDialAnalytics.queueStat(this.runnable.sendTask.context, "", "", null);
                    return null;
                }
            }
        }
    }

    static final class AdsShownTask extends SendAsyncTask {
        AdsShownTask(Context context) {
            super(context);
        }

        protected final Object doInBackground(Object[] params) {
            return this.buildAdsReport();
        }

        private Void buildAdsReport() {
            // Only ad entries not marked deleted count toward the report.
            ArrayList ads = Model.queryWhere(this.context, HomePageModel.class, "type=? AND is_deleted=?", new String[]{"ads", "0"});
            // With no ads, nothing is queued and delaySeconds stays 0, so no flush is scheduled.
            if((ads == null) || (ads.size() == 0)) {
                return null;
            }

            String uniq = "none";
            // Tags at most one report per 24 hours as "day"; for example, a second report ten
            // minutes after a "day" report is sent as "none".
            if(System.currentTimeMillis() - SpeedDialAnalytics.lastAdsTime > TimeUnit.DAYS.toMillis(1)) {
                SpeedDialAnalytics.lastAdsTime = System.currentTimeMillis();
                uniq = "day";
            }

            try {
                JSONObject showAdsUrls = new JSONObject();
                JSONArray showAdsUrls_json_value = new JSONArray();
                Iterator iterator = ads.iterator();
                while(iterator.hasNext()) {
                    // All current ad entries go into one array, so each report describes the full
                    // set rather than a single tile.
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

    static final class SpeedDialClickTask extends SendAsyncTask {
        SpeedDialClickTask(Context context) {
            super(context);
        }

        protected final Object doInBackground(Object[] params) {
            return this.sendClickSD();
        }

        private Void sendClickSD() {
            try {
                String uniq = "none";
                // Same daily rule as the other tasks, tracked separately through lastClickTime.
                if(System.currentTimeMillis() - SpeedDialAnalytics.lastClickTime > TimeUnit.DAYS.toMillis(1)) {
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

    static final class UrlClickTask extends SendAsyncTask {
        private HomePageModel model;

        UrlClickTask(Context context, HomePageModel model) {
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
                // The check and the update must happen under one lock, or two concurrent clicks on
                // a new URL could both be tagged "day".
                synchronized(SpeedDialAnalytics.urlClickTimes) {
                    // The first click on a URL in this process is always tagged "day".
                    if(!SpeedDialAnalytics.urlClickTimes.containsKey(url)) {
                        SpeedDialAnalytics.urlClickTimes.put(url, System.currentTimeMillis());
                        uniq = "day";
                    } else {
                        // Stored values are boxed Long timestamps put by this block; unboxing
                        // fails with an exception if a URL maps to null.
                        long oldTime = (Long) SpeedDialAnalytics.urlClickTimes.get(url);
                        // A click more than 24 hours after the last "day" click on the same URL
                        // starts a new day for that URL.
                        if(System.currentTimeMillis() - oldTime > TimeUnit.DAYS.toMillis(1)) {
                            SpeedDialAnalytics.urlClickTimes.put(url, System.currentTimeMillis());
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

    static final class SearchTask extends SendAsyncTask {
        private String keyword;
        private String searchUrl;

        protected final Object doInBackground(Object[] params) {
            return this.sendSearch();
        }

        private Void sendSearch() {
            try {
                String uniq = "none";
                if(System.currentTimeMillis() - SpeedDialAnalytics.lastSearchTime > TimeUnit.DAYS.toMillis(1)) {
                    SpeedDialAnalytics.lastSearchTime = System.currentTimeMillis();
                    uniq = "day";
                }

                JSONObject jsonSearchSD = new JSONObject();
                JSONObject jsonSearchSD_value = new JSONObject();
                // The search URL and keyword are sent as given, including null values if the
                // caller passed them.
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

        SearchTask(Context context, String searchUrl, String keyword) {
            super(context);
            this.searchUrl = searchUrl;
            this.keyword = keyword;
        }
    }

    static final class UrlChangeTask extends SendAsyncTask {
        private HomePageModel model;

        UrlChangeTask(Context context, HomePageModel model) {
            super(context);
            this.model = model;
        }

        protected final Object doInBackground(Object[] params) {
            return this.sendUrlChange();
        }

        private Void sendUrlChange() {
            try {
                String uniq = "none";
                // Same daily rule as the other tasks, tracked separately through lastChangeTime.
                if(System.currentTimeMillis() - SpeedDialAnalytics.lastChangeTime > TimeUnit.DAYS.toMillis(1)) {
                    SpeedDialAnalytics.lastChangeTime = System.currentTimeMillis();
                    uniq = "day";
                }

                JSONObject changeUrl = new JSONObject();
                JSONObject changeUrl_json_value = new JSONObject();
                // Only the old entry comes from the model; the stat describes its removal.
                changeUrl_json_value.put("from_", SpeedDialAnalytics.urlJsonOf(this.model));

                JSONObject to_json = new JSONObject();
                // The target is always an object whose url is the literal "DELETED".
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

    static final class AddBookTask extends SendAsyncTask {
        private HomePageModel model;

        AddBookTask(Context context, HomePageModel model) {
            super(context);
            this.model = model;
        }

        protected final Object doInBackground(Object[] params) {
            return this.sendAddBook();
        }

        private Void sendAddBook() {
            try {
                String uniq = "none";
                // Same daily rule as the other tasks, tracked separately through lastAddBookTime.
                if(System.currentTimeMillis() - SpeedDialAnalytics.lastAddBookTime > TimeUnit.DAYS.toMillis(1)) {
                    SpeedDialAnalytics.lastAddBookTime = System.currentTimeMillis();
                    uniq = "day";
                }

                JSONObject AddBookSD = new JSONObject();
                AddBookSD.put("value", SpeedDialAnalytics.urlJsonOf(this.model));
                // Each addition is reported with a delta of 1.
                AddBookSD.put("delta", 1);

                this.delaySeconds = SpeedDialAnalytics.queueStat(this.context, "AddBookSD", uniq, AddBookSD);
            }
            catch(Exception e) {
                Utils.onError();
            }

            return null;
        }
    }

    static final class AdblockCountTask extends SendAsyncTask {
        private long count;

        protected final Object doInBackground(Object[] params) {
            return this.sendAdblockCount();
        }

        private Void sendAdblockCount() {
            try {
                String uniq = "none";
                // Same daily rule as the other tasks, tracked separately through lastAdblockTime.
                if(System.currentTimeMillis() - SpeedDialAnalytics.lastAdblockTime > TimeUnit.DAYS.toMillis(1)) {
                    SpeedDialAnalytics.lastAdblockTime = System.currentTimeMillis();
                    uniq = "day";
                }

                JSONObject adblockCount = new JSONObject();
                // The count is sent as given, and queueStat drops any earlier pending count before
                // queueing this one.
                adblockCount.put("value", this.count);
                this.delaySeconds = SpeedDialAnalytics.queueStat(this.context, "adblockCount", uniq, adblockCount);
            }
            catch(Exception e) {
                Utils.onError();
            }

            return null;
        }

        AdblockCountTask(Context context, long count) {
            super(context);
            this.count = count;
        }
    }
}
