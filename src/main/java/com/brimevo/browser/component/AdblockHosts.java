/*
 * Holds two host sets, a blocklist and a whitelist, each filled lazily on first query from a text
 * source with one host per line, and each line is matched exactly. The blocklist prefers a
 * downloaded private file named adblock_hosts and falls back to a bundled asset, while the
 * whitelist comes only from an asset. isBlocked also throttles an update check: at most once a
 * minute it reads the last update time from shared preferences, and if that is over a day old it
 * starts UpdateCheckTask, which fetches a remote MD5 and, if it differs from the stored one,
 * starts DownloadTask. DownloadTask saves the list to a temp file, checks its MD5, swaps it in for
 * the hosts file, reloads the blocklist and records the new hash. The literal adblock_hosts
 * monitor guards the hosts file, and each set's own monitor guards its contents.
 */
package com.brimevo.browser.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.calvotor.common_lib.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.HashSet;

public class AdblockHosts {
    /**
     * Exact-match host strings, guarded by the set's own monitor.
     */
    private static final HashSet blockedHosts = new HashSet();
    private static final HashSet whitelistedHosts = new HashSet();
    /**
     * Zero means no check has run yet, so the first isBlocked call always reads the stored update
     * time.
     */
    private static long lastCheckTime = 0;
    /**
     * Cached copy of the persisted adblock_update_time; it is set to now before the check runs, so
     * a check that fails still waits a day before the next one.
     */
    private static long lastUpdateTime;

    /**
     * Returns the set's size after loading, or 0 when the chosen source can't be opened.
     */
    static int loadBlockHosts(Context context) {
        // a downloaded hosts file takes precedence over the bundled asset
        synchronized ("adblock_hosts") {
            // If the downloaded file exists but fails to open, this returns 0 without trying the
            // asset.
            if (context.getFileStreamPath("adblock_hosts").exists()) {
                try {
                    return readHostsInto(blockedHosts, context.openFileInput("adblock_hosts"));
                } catch (Exception e) {
                    Utils.onError();
                    return 0;
                }
            }
        }
        try {
            return readHostsInto(blockedHosts, context.getAssets().open("adhosts.txt"));
        } catch (Exception e2) {
            Utils.onError();
            return 0;
        }
    }

    private static int loadWhiteHosts(Context context) {
        try {
            return readHostsInto(whitelistedHosts, context.getAssets().open("whitehosts.txt"));
        } catch (Exception e) {
            Utils.onError();
            return 0;
        }
    }

    /**
     * Reads one entry per line with no trimming or comment handling, so a line with a leading
     * space or a '#' is stored exactly as read.
     */
    private static int readHostsInto(HashSet hashSet, InputStream inputStream) {
        long startTime = System.currentTimeMillis();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            synchronized (hashSet) {
                // A reloaded list replaces the old one, so hosts it dropped are no longer blocked.
                hashSet.clear();
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    hashSet.add(line);
                }
            }
            inputStream.close();
        } catch (Exception e) {
            Utils.onError();
        }
        Utils.logPair("AdblockHosts", (hashSet.equals(whitelistedHosts) ? "white" : "black") + "InitList time: " + (System.currentTimeMillis() - startTime) + " count: " + hashSet.size());
        // The size is returned even after a read error, so a list that was only partly read
        // reports its partial count.
        return hashSet.size();
    }

    /**
     * Loads the whitelist the first time it is queried while empty; if the asset yields no
     * entries, it is reloaded on every call.
     */
    public static boolean isWhitelisted(Context context, String host) {
        boolean contains;
        synchronized (whitelistedHosts) {
            if (whitelistedHosts.size() == 0) {
                loadWhiteHosts(context);
            }
            contains = whitelistedHosts.contains(host);
        }
        return contains;
    }

    /**
     * Answers whether host is on the blocklist, loading the list when it is empty and possibly
     * scheduling a background update check.
     */
    public static boolean isBlocked(Context context, String host) {
        boolean contains;
        // The hosts file is locked before the set, in the order that loading from it takes them.
        synchronized ("adblock_hosts") {
            synchronized (blockedHosts) {
                // An empty set triggers a load on every call, e.g. when neither source can be
                // opened.
                if (blockedHosts.size() == 0) {
                    loadBlockHosts(context);
                }
                // Example: calls 0 s and 30 s after a check skip the preferences read, while a
                // call 61 s after it reads them again.
                if (lastCheckTime == 0 || System.currentTimeMillis() - lastCheckTime > DateUtils.MINUTE_IN_MILLIS) {
                    lastCheckTime = System.currentTimeMillis();
                    SharedPreferences sharedPreferences = context.getSharedPreferences("adblock_hosts", Context.MODE_PRIVATE);
                    lastUpdateTime = sharedPreferences.getLong("adblock_update_time", 0);
                    // The new timestamp is written before the check starts, so a check that fails
                    // is not retried for another day.
                    if (System.currentTimeMillis() - lastUpdateTime > DateUtils.DAY_IN_MILLIS) {
                        lastUpdateTime = System.currentTimeMillis();
                        sharedPreferences.edit().putLong("adblock_update_time", lastUpdateTime).apply();
                        // Runs on the thread pool so the network call doesn't block the caller;
                        // showStats false means no alert is shown.
                        new UpdateCheckTask(context, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                contains = blockedHosts.contains(host);
            }
        }
        return contains;
    }

    /**
     * Loads the blocklist on a background thread.
     */
    static final class LoadTask extends AsyncTask {
        private Context context;

        LoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            AdblockHosts.loadBlockHosts(context);
            return null;
        }
    }

    /**
     * First stage of an update, which compares the remote hash with the stored one.
     */
    static final class UpdateCheckTask extends AsyncTask {
        private Context context;
        private boolean showStats;

        UpdateCheckTask(Context context, boolean showStats) {
            this.context = context;
            this.showStats = showStats;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return checkForUpdate();
        }

        private Void checkForUpdate() {
            try {
                // The mirror base comes from a system property, with a built-in default.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(System.getProperty("brimevo.adblock.mirror", "https://adblock-mirror.example/adblock/") + "ad_servers.txt.md5").openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String remoteHash = Utils.readStream(httpURLConnection.getInputStream());
                    // The response body is compared as read against the stored hash, and a
                    // built-in default hash is used when none is saved.
                    if (!Utils.equalsNullable(remoteHash, context.getSharedPreferences("adblock_hosts", Context.MODE_PRIVATE).getString("hosts_hash", "7b9b6833f2500fed78e701cb76ff0c61"))) {
                        // A differing hash starts the download, which then checks the file against
                        // this same hash.
                        new DownloadTask(context, remoteHash, showStats).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } catch (Exception e) {
                Utils.onError();
            }
            return null;
        }
    }

    /**
     * Downloads, verifies and installs a new hosts list, then optionally shows stats on the main
     * thread.
     */
    static final class DownloadTask extends AsyncTask {
        final Context context;
        private String hostsHash;
        private boolean showStats;

        DownloadTask(Context context, String hostsHash, boolean showStats) {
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
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // A random temp name keeps a partial download from being read as the hosts
                    // file.
                    String tempFileName = Utils.randomUuid();
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    // The digest wraps the stream returned by maybeGunzip, so the MD5 is computed
                    // over exactly the bytes written to disk.
                    try (InputStream inputStream = new DigestInputStream(Utils.maybeGunzip(httpURLConnection.getInputStream()), md5);
                         FileOutputStream fileOutput = context.openFileOutput(tempFileName, Context.MODE_PRIVATE)) {
                        byte[] buffer = new byte[20480];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            // Counts the bytes that come out of maybeGunzip, which is the figure
                            // the stats alert reports.
                            downloadedBytes += read;
                            fileOutput.write(buffer, 0, read);
                        }
                    }
                    // Only a list whose MD5 is the one the mirror gave replaces the hosts file.
                    if (!String.format("%032x", new BigInteger(1, md5.digest())).equalsIgnoreCase(hostsHash)) {
                        context.deleteFile(tempFileName);
                        // Throwing skips both the install and the hash update, so the next check
                        // tries again.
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
                            // Reloading while holding the file lock means isBlocked, which takes
                            // the same lock, never reads the file mid-swap.
                            entryCount = AdblockHosts.loadBlockHosts(context);
                            // Only an installed list counts as done, so a failed one is tried again.
                            context.getSharedPreferences("adblock_hosts", Context.MODE_PRIVATE).edit().putString("hosts_hash", hostsHash).apply();
                        }
                    }
                }
            } catch (Exception e) {
                Utils.onError();
            }
            // Stats are posted even after a failure, reporting however many bytes and entries were
            // reached.
            if (showStats) {
                new Handler(Looper.getMainLooper()).post(new StatsAlert(this, downloadedBytes, entryCount));
            }
            return null;
        }

        /**
         * Carries the counts to the main thread; with %,d in a locale that groups digits with
         * commas, e.g. 123456 bytes shows as 123,456.
         */
        static class StatsAlert implements Runnable {
            private DownloadTask owner;
            private long downloadedBytes;
            private int entryCount;

            StatsAlert(DownloadTask task, long downloadedBytes, int entryCount) {
                this.owner = task;
                this.downloadedBytes = downloadedBytes;
                this.entryCount = entryCount;
            }

            @Override
            public void run() {
                Utils.showAlert(owner.context, "adblock stats", String.format("downloaded: %,d bytes\n", downloadedBytes) + String.format("entries count: %,d", entryCount));
            }
        }
    }
}
