package com.obsatec.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obsatec.android.TorrentActivity;
import com.calvotor.common_lib.util.Utils;

import java.io.File;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeApplication;

/**
 * Download torrent file
 */
final class TorrentUtils$1 extends AsyncTask<String, Void, Void>{

    private String torrentPath;
    private String url;
    private Context context;

    TorrentUtils$1(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected final Void doInBackground(String... url) {
        return downloadTorrent();
    }

    @Override
    protected final void onPostExecute(Void unused) {
        // torrentPath is set only after a successful download, so an empty path means the temp
        // file or download failed. Success opens TorrentActivity and records an analytics event.
        if (Utils.isEmpty(torrentPath)) {
            Toast.makeText(context, R.string.popup_download_fail, Toast.LENGTH_LONG).show();
        } else {
            TorrentActivity.start(context, torrentPath);
            ChromeApplication.analyticsUserEvent("torrent_added", "torrent");
        }
    }

    private Void downloadTorrent() {
        try {
            File tempLocationToSave = File.createTempFile("orb_tmp", ".torrent");
            if (Utils.downloadFile(url, tempLocationToSave)) {
                torrentPath = tempLocationToSave.getPath();
            }
        } catch (Exception e) {
            Utils.onError();
        }

        return null;
    }
}
