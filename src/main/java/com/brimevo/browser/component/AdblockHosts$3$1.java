package com.brimevo.browser.component;

import com.calvotor.common_lib.util.Utils;

class AdblockHosts$3$1 implements Runnable {
    private AdblockHosts$3 owner;
    private long downloadedBytes;
    private int entryCount;

    AdblockHosts$3$1(AdblockHosts$3 task, long downloadedBytes, int entryCount) {
        this.owner = task;
        this.downloadedBytes = downloadedBytes;
        this.entryCount = entryCount;
    }

    @Override
    public void run() {
        Utils.showAlert(owner.context, "adblock stats", String.format("downloaded: %,d bytes\n", new Object[]{Long.valueOf(downloadedBytes)}) + String.format("entries count: %,d", new Object[]{Integer.valueOf(entryCount)}));
    }
}
