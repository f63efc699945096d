package com.obsatec.android;

import android.content.Context;
import android.content.Intent;

import com.obsatec.android.service.BrimevoDownloadService;

/**
 * Holds the reference to the download service.
 */
public class ServiceHandler {

    /**
     * Null until a binder connects; ServiceConnectionHandler sets and clears it.
     */
    BrimevoDownloadService service;

    /**
     * Starts the download service and binds to it through the application, so the binding
     * outlives the caller.
     */
    public ServiceHandler(Context context) {
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, BrimevoDownloadService.class);
        app.startService(intent);
        app.bindService(intent, new ServiceConnectionHandler(this), Context.BIND_AUTO_CREATE);
    }

    public final BrimevoDownloadService getService() {
        return service;
    }
}
