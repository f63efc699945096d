/*
 * Sends user events to the analytics library through one tracker that is made on first use and
 * then reused. Only the application context is kept, so the tracker never holds an activity.
 */
package com.calvotor.common_lib;

import android.content.Context;
import android.os.StrictMode;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsTracker {
    
    private Tracker tracker;
    
    private Context context;
    
    public AnalyticsTracker(Context context){
        this.context = context.getApplicationContext();
    }
    
    /**
     * synchronized stops two threads from each creating a tracker. Creation may touch the disk, so
     * the thread's StrictMode policy is loosened for it and restored in finally, even if creation
     * throws.
     */
    private synchronized Tracker getTracker(){
        if(tracker == null){
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            StrictMode.allowThreadDiskReads();
            try{
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                analytics.a(false);
                tracker = analytics.newTracker("UA-XXXXXXXX-X");
                tracker.a(true);  
                // The session timeout is given in seconds, so 300 ends a session after five idle
                // minutes.
                tracker.setSessionTimeout(300);
            }finally{
                StrictMode.setThreadPolicy(oldPolicy);
            }
        }
        return tracker;
    }
    
    public void sendEvent(String category, String action){
        Tracker t = getTracker();
        if(t != null){
            t.send(new HitBuilders.EventBuilder().a("user_event").b(category).c(action).a());
        }
    }
    
    
    public void sendEventWithValue(String category, String action, Long value){
        Tracker t = getTracker();
        if(t != null){
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().a("user_event").b(category).c(action);
            // value must not be null, because it is unboxed for Long.toString. It is sent as the
            // "&ev" hit field in decimal text.
            event.set("&ev", Long.toString(value));
            t.send(event.a());
        }
    }
}
