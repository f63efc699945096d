package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker: each hit it is sent goes to its GoogleAnalytics
 * instance together with the tracking id.
 */
public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    boolean exceptionReporting;
    long sessionTimeout;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /** enableExceptionReporting. */
    public void a(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void setSessionTimeout(long seconds) {
        sessionTimeout = seconds;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        analytics.hits.add(hit);
    }
}
