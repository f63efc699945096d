package org.chromium.chrome.browser.tabmodel;

import org.chromium.chrome.browser.tab.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Chromium's TabModel (host program): the tabs of one window, normal or incognito.
 */
public class TabModel {
    private final List<Tab> tabs = new ArrayList<>();

    public TabModel(Tab... tabs) {
        for (Tab tab : tabs) this.tabs.add(tab);
    }

    public int getCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return tabs.get(index);
    }
}
