/*
 * Hosts the account authenticator as a bound service and creates it once, in onCreate.
 */
package com.brimevo.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    private BrimevoAuthenticator authenticator;

    @Override
    public void onCreate() {
        this.authenticator = new BrimevoAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the binder of that one instance. onCreate runs before onBind, so the
        // authenticator is already set here.
        return authenticator.getIBinder();
    }
}
