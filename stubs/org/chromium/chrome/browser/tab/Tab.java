package org.chromium.chrome.browser.tab;

import org.chromium.chrome.browser.ChromeActivity;

/**
 * Stand-in for Chromium's Tab (host program): the one tab of the ChromeActivity stand-in.
 */
public class Tab {
    private final ChromeActivity activity;

    public Tab(ChromeActivity activity) {
        this.activity = activity;
    }

    /**
     * The browser profile is not modelled; the tab's activity stands for it.
     */
    public Object getProfile() {
        return activity;
    }

    /**
     * Reapplies the scheme's theme colour to the window that shows this tab.
     */
    public void themeColorChange() {
        activity.updateThemeColor();
    }
}
