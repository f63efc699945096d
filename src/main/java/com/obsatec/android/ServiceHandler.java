package com.obsatec.android;

import android.content.Context;

import com.obsatec.android.service.BrimevoDownloadService;

/**
 * Holds the reference to the download service.
 */
public class ServiceHandler {

    /**
     * Null until a binder connects; ServiceConnectionHandler sets and clears it.
     */
    BrimevoDownloadService service;

    public ServiceHandler(Context context) {
    }

    public final BrimevoDownloadService getService() {
        return service;
    }
}
