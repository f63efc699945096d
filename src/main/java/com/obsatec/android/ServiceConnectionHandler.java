/*
 * Bind callbacks for the download service: on connect, store the bound instance in the
 * ServiceHandler's field, and clear it on disconnect.
 */
package com.obsatec.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obsatec.android.service.BrimevoDownloadService;

class ServiceConnectionHandler implements ServiceConnection {
    private ServiceHandler handler;

    ServiceConnectionHandler(ServiceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Throws ClassCastException if the binder is not that service's LocalBinder.
        handler.service = ((BrimevoDownloadService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        handler.service = null;
    }
}
