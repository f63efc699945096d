package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics (Play Services), which is not served: one instance per process
 * that keeps every hit its trackers are sent, in order, instead of posting them.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    /** Hits sent through any tracker, oldest first. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    boolean dryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** setDryRun: hits are kept either way. */
    public void a(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
