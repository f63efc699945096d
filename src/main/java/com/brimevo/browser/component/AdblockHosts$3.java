package com.brimevo.browser.component;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.calvotor.common_lib.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;

final class AdblockHosts$3 extends AsyncTask {
    final Context context;
    private String hostsHash;
    private boolean showStats;

    AdblockHosts$3(Context context, String hostsHash, boolean showStats) {
        super();
        this.context = context;
        this.hostsHash = hostsHash;
        this.showStats = showStats;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        int entryCount = 0;
        long downloadedBytes = 0;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(System.getProperty("brimevo.adblock.mirror", "https://adblock-mirror.example/adblock/") + "ad_servers.txt").openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == 200) {
                String tempFileName = Utils.randomUuid();
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                try (InputStream inputStream = new DigestInputStream(Utils.maybeGunzip(httpURLConnection.getInputStream()), md5);
                     FileOutputStream openFileOutput = context.openFileOutput(tempFileName, 0)) {
                    byte[] buffer = new byte[20480];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        downloadedBytes += (long) read;
                        openFileOutput.write(buffer, 0, read);
                    }
                }
                // Only a list whose MD5 is the one the mirror gave replaces the hosts file.
                if (!String.format("%032x", new BigInteger(1, md5.digest())).equalsIgnoreCase(hostsHash)) {
                    context.deleteFile(tempFileName);
                    throw new IOException("The hosts list doesn't match its MD5");
                }
                // swap the downloaded temp file in place of the hosts file
                synchronized ("adblock_hosts") {
                    File hostsFile = context.getFileStreamPath("adblock_hosts");
                    if (hostsFile.exists()) {
                        hostsFile.delete();
                    }
                    File tempFile = context.getFileStreamPath(tempFileName);
                    if (tempFile.exists() && tempFile.renameTo(hostsFile)) {
                        entryCount = AdblockHosts.loadBlockHosts(context);
                        // Only an installed list counts as done, so a failed one is tried again.
                        context.getSharedPreferences("adblock_hosts", 0).edit().putString("hosts_hash", hostsHash).apply();
                    }
                }
            }
        } catch (Exception e) {
            Utils.onError();
        }
        if (showStats) {
            new Handler(Looper.getMainLooper()).post(new AdblockHosts$3$1(this, downloadedBytes, entryCount));
        }
        return null;
    }
}
