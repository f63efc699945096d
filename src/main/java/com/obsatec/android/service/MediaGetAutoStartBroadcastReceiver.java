/*
 * Starts the download service when a broadcast arrives, but only if both the auto-start preference
 * and the torrent mode setting are on; otherwise it does nothing.
 */
package com.obsatec.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsatec.android.preferences.MediaGetPreferences;

public class MediaGetAutoStartBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (MediaGetPreferences.isAutoStart(context))
        {
            if (BrimevoDownloadService.isTorrentEnabled(context))
            {
                Intent serviceIntent = new Intent(context, BrimevoDownloadService.class);
                context.startService(serviceIntent);
            }
        }
    }
}
