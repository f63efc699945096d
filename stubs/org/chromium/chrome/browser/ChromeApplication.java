package org.chromium.chrome.browser;

import android.app.Application;

import com.calvotor.common_lib.AnalyticsTracker;
import com.obsatec.android.ServiceHandler;
import com.obsatec.android.service.BrimevoDownloadService;

import org.chromium.base.ApplicationStatus;

/**
 * Stand-in for Chromium's ChromeApplication (host program), the manifest's application class. It
 * keeps the running activities for ApplicationStatus, sends the add-ons' analytics events through
 * AnalyticsTracker, and binds the torrent download service the first time it is asked for.
 */
public class ChromeApplication extends Application {
    private static ChromeApplication instance;
    private AnalyticsTracker tracker;
    private ServiceHandler torrentServiceHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApplicationStatus.initialize(this);
        tracker = new AnalyticsTracker(this);
    }

    public static void analyticsUserEvent(String category, String action) {
        instance.tracker.sendEvent(category, action);
    }

    public static void analyticsUserEvent(String category, String action, Long value) {
        instance.tracker.sendEventWithValue(category, action, value);
    }

    /**
     * The bound download service, or null until the binding has connected.
     */
    public static BrimevoDownloadService getTorrentService() {
        if (instance.torrentServiceHandler == null) {
            instance.torrentServiceHandler = new ServiceHandler(instance);
        }
        return instance.torrentServiceHandler.getService();
    }
}
