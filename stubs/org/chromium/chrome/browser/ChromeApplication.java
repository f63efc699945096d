package org.chromium.chrome.browser;

import android.app.Application;

import com.calvotor.common_lib.AnalyticsTracker;
import com.obsatec.android.ServiceHandler;
import com.obsatec.android.service.BrimevoDownloadService;

import org.chromium.base.ApplicationStatus;

/**
 * Stand-in for Chromium's ChromeApplication (host program), the manifest's application class. It
 * keeps the running activities for ApplicationStatus, sends the add-ons' analytics events through
 * AnalyticsTracker, and, while torrents are enabled, starts and binds the torrent download service.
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
        if (BrimevoDownloadService.isTorrentEnabled(this)) {
            torrentServiceHandler = new ServiceHandler(this);
        }
    }

    public static void analyticsUserEvent(String category, String action) {
        instance.tracker.sendEvent(category, action);
    }

    public static void analyticsUserEvent(String category, String action, Long value) {
        instance.tracker.sendEventWithValue(category, action, value);
    }

    /**
     * The bound download service, or null while it is not bound.
     */
    public static BrimevoDownloadService getTorrentService() {
        return instance.torrentServiceHandler == null ? null : instance.torrentServiceHandler.getService();
    }
}
