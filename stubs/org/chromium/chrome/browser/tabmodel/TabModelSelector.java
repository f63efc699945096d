package org.chromium.chrome.browser.tabmodel;

/**
 * Stand-in for Chromium's TabModelSelector (host program): the normal and the incognito model of
 * one browser window.
 */
public class TabModelSelector {
    private final TabModel normal;
    private final TabModel incognito = new TabModel();

    public TabModelSelector(TabModel normal) {
        this.normal = normal;
    }

    public TabModel getModel(boolean incognito) {
        return incognito ? this.incognito : normal;
    }
}
