package com.brimevo.browser.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.calvotor.common_lib.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;

public class AdblockHosts {
    private static final HashSet blockedHosts = new HashSet();
    private static final HashSet whitelistedHosts = new HashSet();
    private static long lastCheckTime = 0;
    private static long lastUpdateTime;

    static int loadBlockHosts(Context context) {
        // a downloaded hosts file takes precedence over the bundled asset
        synchronized ("adblock_hosts") {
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

    private static int readHostsInto(HashSet hashSet, InputStream inputStream) {
        long currentTimeMillis = System.currentTimeMillis();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            synchronized (hashSet) {
                // A reloaded list replaces the old one, so hosts it dropped are no longer blocked.
                hashSet.clear();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    hashSet.add(readLine);
                }
            }
            inputStream.close();
        } catch (Exception e) {
            Utils.onError();
        }
        Utils.logPair("AdblockHosts", (hashSet.equals(whitelistedHosts) ? "white" : "black") + "InitList time: " + (System.currentTimeMillis() - currentTimeMillis) + " count: " + hashSet.size());
        return hashSet.size();
    }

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

    public static boolean isBlocked(Context context, String host) {
        boolean contains;
        // The hosts file is locked before the set, in the order that loading from it takes them.
        synchronized ("adblock_hosts") {
            synchronized (blockedHosts) {
                if (blockedHosts.size() == 0) {
                    loadBlockHosts(context);
                }
                if (lastCheckTime == 0 || System.currentTimeMillis() - lastCheckTime > 60000) {
                    lastCheckTime = System.currentTimeMillis();
                    SharedPreferences sharedPreferences = context.getSharedPreferences("adblock_hosts", 0);
                    lastUpdateTime = sharedPreferences.getLong("adblock_update_time", 0);
                    if (System.currentTimeMillis() - lastUpdateTime > 86400000) {
                        lastUpdateTime = System.currentTimeMillis();
                        sharedPreferences.edit().putLong("adblock_update_time", lastUpdateTime).apply();
                        new AdblockHosts$2(context, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
                contains = blockedHosts.contains(host);
            }
        }
        return contains;
    }
}
