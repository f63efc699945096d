/*
 * Turns a magnet link into a local torrent file in the background and opens it for adding.
 * onPreExecute shows a start toast, and doInBackground takes its first argument as the link.
 * onPostExecute either launches AddTorrentActivity with the file path or shows a duplicate or
 * error toast, choosing between them by the duplicate flag set on the worker thread.
 */
package com.obsatec.android.dialogs;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obsatec.android.AddTorrentActivity;
import com.obsatec.android.service.BrimevoDownloadService;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeApplication;

/**
 * Этот класс скачивает файл торрента по magnet ссылке.
 * Запускается в отдельном потоке и работает, пока не скачает файл торрента и не передаст его приложению
 */
public class CreateTorrentFileFromMagnet extends AsyncTask<String, Object, String> {

    private final Activity activity;
    private String magnetLink;
    private boolean duplicate;
    private int downloadId;
    private String torrentPath;

    public CreateTorrentFileFromMagnet(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... strings) {
        return downloadTorrent(strings[0]);
    }

    // получит путь до файла торрента и отображает его
    @Override
    protected void onPostExecute(String s) {
        if (s != null) {
            AddTorrentActivity.launch(activity, s, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_MAGNET_OUT, false);
            ChromeApplication.analyticsUserEvent("torrent_added", "magnet");
        } else {
            if (duplicate) {
                Toast.makeText(activity, R.string.torrent_toast_dublicate, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.magnet_loading_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Toast.makeText(activity, R.string.popup_download_begin, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
    }

    private String downloadTorrent(String magnet) {
        magnetLink = magnet;
        // A non-negative index means this magnet is already known, so nothing is fetched and
        // onPostExecute shows the duplicate toast.
        downloadId = BrimevoDownloadService.findTorrentIndex((String) null, magnetLink);
        if (downloadId >= 0) {
            duplicate = true;
            return null;
        }

        try {
            if (BrimevoDownloadService.torrentFromMagnet(magnetLink)) {
                // Polls until torrentFromMagnetX returns a path in the app files directory. The
                // one-second sleep follows each call, so a path found on the third try returns
                // after about three seconds. If torrentFromMagnet returns false, torrentPath stays
                // null and the error toast follows.
                while (torrentPath == null) {
                    torrentPath = BrimevoDownloadService.torrentFromMagnetX(magnetLink, activity.getFilesDir().getPath());
                    Thread.sleep(1000L);
                }
            }
            return torrentPath;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Only a lookup result of exactly -1 makes cancelling stop the magnet fetch.
        if (downloadId == -1)
            BrimevoDownloadService.cancelTorrentFromMagnet(magnetLink);
    }
}
