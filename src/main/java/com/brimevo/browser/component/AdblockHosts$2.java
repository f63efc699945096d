package com.brimevo.browser.component;

import android.content.Context;
import android.os.AsyncTask;

import com.calvotor.common_lib.util.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

final class AdblockHosts$2 extends AsyncTask {
    private Context context;
    private boolean showStats;

    AdblockHosts$2(Context context, boolean showStats) {
        super();
        this.context = context;
        this.showStats = showStats;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return checkForUpdate();
    }

    private Void checkForUpdate() {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(System.getProperty("brimevo.adblock.mirror", "https://adblock-mirror.example/adblock/") + "ad_servers.txt.md5").openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == 200) {
                String remoteHash = Utils.readStream(httpURLConnection.getInputStream());
                if (!Utils.equalsNullable(remoteHash, context.getSharedPreferences("adblock_hosts", 0).getString("hosts_hash", "7b9b6833f2500fed78e701cb76ff0c61"))) {
                    new AdblockHosts$3(context, remoteHash, showStats).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        } catch (Exception e) {
            Utils.onError();
        }
        return null;
    }
}
