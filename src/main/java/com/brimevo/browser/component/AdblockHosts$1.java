package com.brimevo.browser.component;

import android.content.Context;
import android.os.AsyncTask;

final class AdblockHosts$1 extends AsyncTask {
    private Context context;

    AdblockHosts$1(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        AdblockHosts.loadBlockHosts(context);
        return null;
    }
}
