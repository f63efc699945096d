/*
 * Provides text formatting for sizes, speeds and remaining time, free-space checks through StatFs,
 * and an asynchronous download of a .torrent file. downloadTorrent hands the URL to a
 * DownloadTask, which saves the file to a temporary path in the background. Back on the UI thread,
 * the task opens TorrentActivity with that path or shows a failure toast. hasEnoughSpace and
 * getFormattedAvailableSpace both compute free space as the available block count times the block
 * size. Sizes and speeds become text through Utils.formatSize, using the byte-suffix names from
 * resources.
 */
package com.obsatec.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;
import android.widget.Toast;

import com.obsatec.android.TorrentActivity;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.TorrentInfo;
import com.calvotor.common_lib.util.Utils;

import java.io.File;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeApplication;

public class TorrentUtils {

    /**
     * Downloads the .torrent file at the URL off the UI thread, then opens the torrent list with
     * the add screen for it, or shows the download-failed toast.
     */
    public static void downloadTorrent(Context context, String url) {
        // The thread pool executor lets this download run alongside other AsyncTasks instead of
        // queuing on the serial default executor.
        new DownloadTask(context, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the not-enough-space toast whenever it returns false, including for a null
     * torrentInfo.
     */
    public static boolean hasEnoughSpace(Context context, TorrentInfo torrentInfo) {
        boolean hasEnoughSpace;

        if (torrentInfo == null) {
            hasEnoughSpace = false;
        } else {
            // An empty torrent path falls back to the save path stored in preferences.
            String downloadPath = Utils.isEmpty(torrentInfo.path) ?
                            MediaGetPreferences.getTorrentSavePath(context) : torrentInfo.path;
            // The comparison is strict, so 100 selected bytes with exactly 100 free is not enough.
            // If StatFs fails, free space reads as 0 and any non-negative size fails.
            hasEnoughSpace = torrentInfo.selectedSize < getAvailableBytes(downloadPath);
        }

        if (!hasEnoughSpace) {
            Toast.makeText(context, R.string.torrent_error_not_enough_space, Toast.LENGTH_LONG).show();
        }
        return hasEnoughSpace;
    }

    public static String getFormattedAvailableSpace(Context context, String path) {
        String result = "";
        double bytesAvailable;
        try {
            StatFs stat = new StatFs(path);
            // Multiplying as doubles keeps the product from overflowing int: 1,000,000 blocks of
            // 4096 bytes give 4,096,000,000, which is above the int maximum.
            bytesAvailable = (double) stat.getBlockSize() *(double)stat.getAvailableBlocks();
        } catch (IllegalArgumentException ignored) {
            // A path that StatFs rejects gives an empty string.
            return result;
        }
        result = Utils.formatSize(
                (long) bytesAvailable,
                context.getResources().getStringArray(R.array.bytes_names)
        );
        return result;
    }

    /**
     * Converts byte count to formatted string with names of bytes suffixes
     *
     * Example:
     * @return "23 MB"
     */
    public static String formatSize(Context context, long size) {
        return Utils.formatSize(
            size,
            context.getResources().getStringArray(R.array.bytes_names)
        );
    }

    public static String formatSpeed(Context context, long speed) {
        // The per-second resource text is appended after the formatted size.
        return Utils.formatSize(
                speed,
                context.getResources().getStringArray(R.array.bytes_names)
        ) + context.getText(R.string.torrent_list_per_second);
    }

    /**
     * @param path Absolute storage path to get data about
     * @return free space in bytes
     */
    private static double getAvailableBytes(String path) {
        // Stays 0 when StatFs throws, so callers see no free space.
        double result = 0;
        try {
            StatFs stat = new StatFs(path);
            int bytesAvailableBlocks = stat.getAvailableBlocks();
            int bytesBlockSize = stat.getBlockSize();
            result = (double)bytesAvailableBlocks * (double)bytesBlockSize;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Formats the time needed for the given amount at the given speed, like 00:05:43
     * @param tick amount still to transfer
     * @return "00:00:00" when the speed is not positive or no time is left
     */
    public static String formatDuration(long tick, long momentarySpeed) {
        StringBuilder sb = new StringBuilder();
        String result = "00:00:00";
        if (momentarySpeed > 0) {
            // Integer division gives whole seconds: tick 343000 at speed 1000 gives 343, which
            // becomes 00:05:43.
            long remaining = tick / momentarySpeed;

            // A negative quotient is made positive and prefixed with a minus, so tick -5000 at
            // speed 1000 gives -00:00:05.
            long sign = 1;
            if (remaining < 0) sign = -1;
            remaining *= sign;
            if (sign < 0) sb.append("-");

            // Zero seconds keep the default result, which drops any minus sign already appended.
            if (remaining > 0) {
                long hours = remaining / 3600;
                remaining %= 3600;

                long minutes = remaining / 60;
                remaining %= 60;

                // Each field gets a leading zero below 10. Hours are not capped, so 360000 seconds
                // give 100:00:00.
                sb.append(hours < 10 ? "0" : "").append(String.valueOf(hours)).append(":");
                sb.append(minutes < 10 ? "0" : "").append(String.valueOf(minutes)).append(":");
                sb.append(remaining < 10 ? "0" : "").append(String.valueOf(remaining));
                result = sb.toString();
            }
        }

        return result;
    }

    /**
     * Download torrent file
     */
    static final class DownloadTask extends AsyncTask<String, Void, Void>{

        /**
         * Set on the background thread only after a successful download. AsyncTask makes the value
         * visible in onPostExecute, where null or empty means failure.
         */
        private String torrentPath;
        private String url;
        private Context context;

        DownloadTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        protected final Void doInBackground(String... url) {
            return downloadTorrent();
        }

        @Override
        protected final void onPostExecute(Void unused) {
            // Runs on the UI thread after the download attempt, so toasts and activity starts are
            // allowed here.
            if (Utils.isEmpty(torrentPath)) {
                Toast.makeText(context, R.string.popup_download_fail, Toast.LENGTH_LONG).show();
            } else {
                TorrentActivity.start(context, torrentPath);
                ChromeApplication.analyticsUserEvent("torrent_added", "torrent");
            }
        }

        private Void downloadTorrent() {
            try {
                // The temporary file goes in the default temporary directory, named with the
                // prefix orb_tmp and the suffix .torrent.
                File tempLocationToSave = File.createTempFile("orb_tmp", ".torrent");
                // torrentPath is set only when Utils.downloadFile reports success. Any exception,
                // including one from creating the temporary file, leaves it unset so the failure
                // toast appears.
                if (Utils.downloadFile(url, tempLocationToSave)) {
                    torrentPath = tempLocationToSave.getPath();
                }
            } catch (Exception e) {
                Utils.onError();
            }

            return null;
        }
    }
}
