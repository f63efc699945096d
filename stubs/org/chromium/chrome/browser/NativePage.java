package org.chromium.chrome.browser;

import android.view.View;

/**
 * Stand-in for Chromium's NativePage (host program): a page drawn by Android views that a tab can
 * show in place of web content.
 */
public interface NativePage {
    View getView();

    String getTitle();

    String getUrl();

    String getHost();

    void updateForUrl(String url);

    int getBackgroundColor();

    int getThemeColor();

    void destroy();
}
