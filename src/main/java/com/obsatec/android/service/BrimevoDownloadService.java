/*
 * Runs the torrent download service around one static LibTorrent engine and one static list of
 * containers, which the service instance and the static helpers share. addTorrent and
 * removeTorrent change the engine and the list together, save the list to the torrents table
 * through saveTorrents and tell registered listeners. restoreTorrents reads that table back and
 * re-adds its entries through addTorrent. While the service lives, a Handler runnable polls the
 * engine about once per updateIntervalMs and pauses or resumes containers by the Wi-Fi and
 * charging preferences. It hands state changes to showNotification, which moves states 4 and 5 out
 * of the list into a stored TorrentModel. Helpers such as addTorrent and removeTorrent call
 * initTorrentEngine before they touch the engine.
 */
package com.obsatec.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.obsatec.android.dialogs.RestoreTorrentDialog;
import com.obsatec.android.libtorrent.LibTorrent;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.torrents.TorrentsSQLHelper;
import com.brimevo.browser.model.TorrentModel;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeApplication;

public class BrimevoDownloadService extends Service {
    /**
     * Shared by the service and every static helper; initTorrentEngine initialises it once per
     * process through InitLibtorrent.
     */
    public static LibTorrent torrentEngine = new LibTorrent();
    /**
     * Active torrents in the order they were added; the update loop, saveTorrents and the lookups
     * all read this one list, and within this class only addTorrent and removeTorrent add or
     * remove entries.
     */
    static ArrayList<MediaGetTorrentContainer> torrents = new ArrayList<MediaGetTorrentContainer>();
    public static boolean autoStart = false;
    public static boolean onlyOnWifi = true;
    public static boolean onlyOnAc = false;
    public static boolean showNotification = true;
    public static String downloadPath = "";
    public static int port = 54312;
    public static int uploadLimit = 0;
    public static int downloadLimit = 0;
    public static boolean dhtEnabled = true;
    public static boolean lsdEnabled = true;
    public static boolean upnpEnabled = true;
    static {
        // Falls back to an empty path if the public Downloads directory can't be resolved when the
        // class loads.
        try {
            downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        } catch(Exception e) {
            downloadPath = "";
        }
    }

    private NotificationManager notificationManager;
    /**
     * Grows by one for each shown notification and is passed as its badge number; it restarts at
     * zero with each service instance.
     */
    private int notificationCount = 0;
    /**
     * showNotification indexes this array directly by stateCode, so it needs entries up to at
     * least index 5.
     */
    private String[] stateNames;

    /**
     * True while the last battery broadcast reported charging or full; it starts false, so until
     * the first broadcast arrives the AC-only rule pauses every torrent.
     */
    boolean transferActive;
    private BroadcastReceiver statusReceiver;

    /**
     * Builds the battery receiver and the polling runnable and posts the first pass at once; the
     * receiver is registered later, in onStartCommand.
     */
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        stateNames = getResources().getStringArray(R.array.torrent_state_names);

        // start torrent engine
        initTorrentEngine(this);

        // listen to battery status
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent batteryStatus) {
                // A missing extra gives -1, which counts as not charging.
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                transferActive = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            }
        };

        handler = new Handler();
        updateRunnable = new Runnable() {
            public void run() {
                // Each pass runs on the handler's thread and reposts itself, so passes don't
                // overlap as long as only one copy is posted.
                try {
                    // listen for progress
                    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Looks at the Wi-Fi network specifically, so a connected mobile network still
                    // counts as no connection for the Wi-Fi-only rule.
                    NetworkInfo activeInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    boolean wifiOnly = MediaGetPreferences.isOnlyOnWifi(getApplicationContext());
                    boolean acOnly = MediaGetPreferences.isOnlyOnAc(getApplicationContext());
                    boolean activeInfoIsConnected = activeInfo != null && activeInfo.isConnected();
                    int updating = 0;
                    // A copy, because a finished torrent leaves the list during the pass.
                    for (MediaGetTorrentContainer container : new ArrayList<MediaGetTorrentContainer>(torrents)) {
                        // The rule is applied again on every pass, so losing Wi-Fi pauses torrents
                        // within about one interval and regaining it calls applyResume on those
                        // flagged pausedByUser.
                        if (wifiOnly) {
                            if (!activeInfoIsConnected) {
                                if (container.state != MediaGetTorrentContainer.TorrentState.Paused) {
                                    container.pause(true);
                                }
                            } else if (container.pausedByUser){
                                container.applyResume(true);
                            }
                        }
                        // While not charging, pause(false) is called on every pass whatever the
                        // container's state, unlike the Wi-Fi branch, which checks for Paused
                        // first.
                        if (acOnly) {
                            if (!transferActive)
                                container.pause(false);
                        }
                        container.progressSize = torrentEngine.GetTorrentProgressSize(container.contentName);
                        container.progress = torrentEngine.GetTorrentProgress(container.contentName);
                        // prevState keeps the last pass's code, so a change is acted on once; a
                        // negative new code triggers neither a notification nor a save.
                        int prevState = container.stateCode;
                        container.stateCode = torrentEngine.GetTorrentState(container.contentName);
                        if (prevState != container.stateCode && container.stateCode >= 0) {
                            // For a new state of 4 or 5 this removes the container from torrents,
                            // which the contains check below relies on.
                            showNotification(container);
                            saveTorrents(BrimevoDownloadService.this);
                        }
                        // A finished torrent has just left the list; the engine no longer has it.
                        if (!torrents.contains(container)) {
                            continue;
                        }
                        if (prevState == 3 && container.stateCode != 4) {
                            int finishedState = container.stateCode;
                        }
                        // Code 8 is what saveTorrents stores as is_paused; only containers in
                        // other states keep the loop alive.
                        if (container.stateCode != 8) {
                            updating++;
                        }
                        {
                            // status holds downloaded bytes, uploaded bytes, peers, total pieces
                            // and available pieces, in that order.
                            long[] status = torrentEngine.GetTorrentStatusArray(container.contentName);
                            // Rates in bytes per second, from the change since the last pass.
                            container.downloadSpeed = Math.max(0, status[0] - container.downloaded) * 1000 / updateIntervalMs;
                            container.uploadSpeed = Math.max(0, status[1] - container.uploadedBytes) * 1000 / updateIntervalMs;
                            container.downloaded = status[0];
                            container.uploadedBytes = status[1];
                            container.peersCount = status[2];
                            container.totalPieces = status[3];
                            container.availablePieces = status[4];
                            // Skipped while the piece count is zero, so availability keeps its old
                            // value instead of becoming NaN or infinity; 30 of 120 pieces gives
                            // 0.25.
                            if (container.totalPieces != 0) {
                                container.availability = (float) container.availablePieces / (float) container.totalPieces;
                            }
                        }
                        // Magnet containers only refresh their total size, looked up by path and
                        // file; the per-file arrays are refreshed only for other containers.
                        if (container.isMagnet) {
                            container.totalSize = torrentEngine.GetTorrentSizeByHandle(container.path, container.file);
                        } else {
                            container.totalSize = torrentEngine.GetActualTorrentSizeInBytes(container.contentName);
                            container.filesPriorities = torrentEngine.GetTorrentFilesPriority(container.contentName);
                            container.fileNames = torrentEngine.GetTorrentFilesPath(container.contentName);
                            container.fileSizes = torrentEngine.GetTorrentFilesSize(container.contentName);
                            container.fileDone = torrentEngine.GetTorrentFilesProgress(container.contentName);
                            // selectedSize sums fileDone over files with a non-zero priority:
                            // priorities [1,0,1] with fileDone [100,50,20] give 120. fileDone must
                            // be at least as long as filesPriorities.
                            container.selectedSize = 0;
                            if (container.filesPriorities != null) {
                                for (int i = 0; i < container.filesPriorities.length; i++) {
                                    if (container.filesPriorities[i] != 0 && container.fileDone != null) {
                                        container.selectedSize += container.fileDone[i];
                                    }
                                }
                            }
                        }
                    }
                    // The loop stops when no container is outside state 8, an empty list included;
                    // resumeUpdates starts it again.
                    if (updating > 0) {
                        handler.postDelayed(this, updateIntervalMs);
                    } else {
                        // Clearing the flag lets resumeUpdates post the runnable again later.
                        BrimevoDownloadService.this.updating = false;
                        Utils.logPair("updates", "stopped");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed pass doesn't end the loop, which updating still says is running.
                    handler.postDelayed(this, updateIntervalMs);
                }
            }
        };
        // Set before the first post, so a resumeUpdates call in between doesn't post a second copy
        // of the runnable.
        updating = true;
        Utils.logPair("updates", "started");
        handler.post(updateRunnable);
    }

    /**
     * Per-process guard, shared by all service instances and static callers.
     */
    private static boolean engineStarted = false;
    private static void initTorrentEngine(Context context) {
        if (!engineStarted) {
            File path = context.getExternalFilesDir(null);
            // Prefers app-specific external storage and falls back to internal files when that is
            // unavailable; the engine gets the path with a trailing slash.
            String enginePath = (path == null ? context.getFilesDir().getAbsolutePath() : path.getAbsolutePath()) + "/";
            torrentEngine.InitLibtorrent(enginePath);
            // Set before applySession and applySessionOptions, which call initTorrentEngine
            // themselves; if it were set after them, that call would recurse without end.
            engineStarted = true;
            applySession(context.getApplicationContext());
            applySessionOptions(context.getApplicationContext());
        }
    }
    /**
     * Applies the preferences again on every start, so changed settings reach the running engine;
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // load config
        applySession(getApplicationContext());
        applySessionOptions(getApplicationContext());

        // listen to battery status
        IntentFilter statusFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The battery-changed broadcast is sticky, so registering delivers the current status at
        // once and transferActive is set without waiting for a change.
        registerReceiver(statusReceiver, statusFilter);
        return START_STICKY;
    }
    public void onDestroy() {
        // Stops polling first, so no pass runs against the list while it is being saved.
        handler.removeCallbacks(updateRunnable);
        // save torrents
        saveTorrents(getApplicationContext());
        try {
            // unregisterReceiver throws when the receiver was never registered, e.g. if
            // onStartCommand never ran; the try and the null reset let destroy carry on.
            if (statusReceiver != null) {
                unregisterReceiver(statusReceiver);
                statusReceiver = null;
            }
        } catch (Exception ex) {

        }
        notificationManager.cancelAll();
        super.onDestroy();
    }
    /**
     * Same-process binder: clients cast it to LocalBinder and call getService.
     */
    private final IBinder binder = new LocalBinder(this);
    public IBinder onBind(Intent intent) {
        return binder;
    }
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }
    /**
     * Returning true makes the system call onRebind, not onBind, when clients bind again.
     */
    public boolean onUnbind(Intent intent) {
        return true;
    }

    // --------
    // updater
    // --------
    static int updateIntervalMs = 1000;
    /**
     * True while the runnable is posted or running; it guards against posting the runnable twice.
     */
    boolean updating = false;
    private Handler updateHandler = null;
    /**
     * Created in onCreate, so it runs passes on the service's main thread; resumeUpdates posts
     * through it as well.
     */
    Handler handler;
    private Runnable updateRunnable;

    // -----------------
    // notification
    // -----------------
    public final void showNotification(MediaGetTorrentContainer container) {
        // Only states 4 and 5 notify, and only when the notification preference is on.
        // saveTorrents also skips these two states, so they are always stored as finished below.
        if (container.stateCode != 4 && container.stateCode != 5) {
            return;
        }
        if (MediaGetPreferences.isShowNotification(this)) {
            // show notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Needed from Android O, where a notification without a channel isn't shown;
                // creating the same channel id again keeps the existing channel.
                notificationManager.createNotificationChannel(new NotificationChannel("torrents",
                        getString(R.string.torrent_list_title), NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder b = new NotificationCompat.Builder(this, "torrents")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(container.contentName)
                    .setContentText(stateNames[container.stateCode])
                    .setNumber(notificationCount++)
                    .setAutoCancel(true);
            try {
                // A tap opens a content picker on the torrent's save path; if building the intent
                // fails, the notification is still shown, only without a tap action.
                Intent bi = new Intent(Intent.ACTION_GET_CONTENT);
                Uri uri = Uri.fromFile(new File(container.path));
                bi.setDataAndType(uri, "resource/folder");
                PendingIntent res = PendingIntent.getActivity(this, 0, bi, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                b.setContentIntent(res);
            } catch (Exception ex) {
                Utils.onError();
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The id comes from a counter kept in shared preferences, so each notification gets a
            // new id, even across restarts, and none replaces an earlier one.
            int id = preferences.getInt("push_notification_id", 0);
            preferences.edit().putInt("push_notification_id", id + 1).apply();
            Notification notification = b.build();
            notificationManager.notify(id, notification);
        }
        // The torrent leaves the active list (mode 0) and is stored as a TorrentModel before the
        // cached list of stored torrents is dropped.
        removeTorrent(this, container.file, 0);
        Model.save(new TorrentModel(container), this);
        TorrentModel.clearCache();
    }

    // --------
    // queue
    // --------
    public static void restoreTorrents(final Context context) {
        // When the engine reports X86, nothing is restored and the saved table is left as it is.
        if (isX86()) {
            return;
        }

        final HashMap<String, MediaGetTorrentContainer> restoreList = new HashMap<String, MediaGetTorrentContainer>();

        // read saved torrents
        TorrentsSQLHelper h = new TorrentsSQLHelper(context);
        try {
            Cursor c = h.getReadableDatabase().query("torrents", null, null, null, null, null, null);
            while (c.moveToNext()) {
                // A placeholder container that only carries one row's columns through to
                // addTorrent.
                MediaGetTorrentContainer container = new MediaGetTorrentContainer("", "", "");
                container.progress = c.getInt(c.getColumnIndex("progress"));
                container.progressSize = c.getLong(c.getColumnIndex("progress_size"));
                container.storageMode = c.getInt(c.getColumnIndex("storage_mode"));
                container.addType = c.getString(c.getColumnIndex("add_type"));
                container.path = c.getString(c.getColumnIndex("save_path"));
                container.file = c.getString(c.getColumnIndex("file"));
                container.contentName = c.getString(c.getColumnIndex("content_name"));
                container.filesPriorities = c.getBlob(c.getColumnIndex("files_prioritys"));
                container.stateCode = c.getInt(c.getColumnIndex("state"));
                // Keyed by file, so of two rows with the same file the later one wins.
                restoreList.put(container.file, container);
            }
            c.close();
        } catch (Exception ex) {
            Utils.onError();
        }
        h.close();

        // clear saved torrents
        h = new TorrentsSQLHelper(context);
        try {
            // The table is cleared even if reading failed; addTorrent writes back each entry it
            // accepts through saveTorrents.
            h.getWritableDatabase().delete("torrents", null, null);
        } catch (Exception ex) {
            Utils.onError();
        }
        h.close();

        if (restoreList.size() == 0) {
            return;
        }

        HashMap<String, MediaGetTorrentContainer> paused = new HashMap<String, MediaGetTorrentContainer>();
        for (String file : restoreList.keySet()) {
            MediaGetTorrentContainer container = restoreList.get(file);
            if (container.stateCode == 8) {
                paused.put(file, container);
            }
        }

        // Every entry here has stateCode 8, so the ternary below always passes 1 and these
        // torrents come back paused without appearing in the dialog.
        for (String file : paused.keySet()) {
            // remove from list
            restoreList.remove(file);
            MediaGetTorrentContainer pausedContainer = paused.get(file);
            addTorrent(context.getApplicationContext(), pausedContainer.file, pausedContainer.progress, pausedContainer.progressSize, pausedContainer.storageMode, pausedContainer.path, pausedContainer.filesPriorities, pausedContainer.stateCode == 8 ? 1 : 0, pausedContainer.addType);
        }

        // Only entries not in state 8 reach the dialog, and the listener works on restoreList,
        // which now holds just those entries.
        RestoreTorrentDialog.show(context, restoreList, new RestoreTorrentDialog.OnRestoreTorrentDialogListener() {
            @Override
            public void onRestore(HashMap checked) {
                // unchecked torrents are added paused
                for (String file : restoreList.keySet()) {
                    // checked holds the keys the user ticked; with files a and b and only a
                    // ticked, a starts and b is added paused.
                    boolean paused = !checked.containsKey(file);
                    MediaGetTorrentContainer container = restoreList.get(file);
                    addTorrent(context.getApplicationContext(), container.file, container.progress, container.progressSize, container.storageMode, container.path, container.filesPriorities, paused ? 1 : 0, container.addType);
                }
            }

            @Override
            public void onRestoreCancelled() {
                // all torrents are added paused
                for (String file : restoreList.keySet()) {
                    MediaGetTorrentContainer container = restoreList.get(file);
                    addTorrent(context.getApplicationContext(), container.file, container.progress, container.progressSize, container.storageMode, container.path, container.filesPriorities, 1, container.addType);
                }
            }
        });
    }
    /**
     * Rewrites the whole table from the in-memory list, first deleting and then inserting a row
     * per container; states 4 and 5 are left out to match showNotification. One ContentValues is
     * reused, and every key is put on each pass, so no value carries over from the previous row.
     */
    static void saveTorrents(Context context) {
        TorrentsSQLHelper h = new TorrentsSQLHelper(context);
        try {
            SQLiteDatabase db = h.getWritableDatabase();
            ContentValues cv = new ContentValues();
            db.delete("torrents", null, null);
            for (MediaGetTorrentContainer container : torrents) {
                if (container.stateCode == 4 || container.stateCode == 5) {
                    continue;
                }
                cv.put("progress", container.progress);
                cv.put("progress_size", container.progressSize);
                cv.put("storage_mode", container.storageMode);
                cv.put("add_type", container.addType);
                cv.put("is_paused", container.stateCode == 8 ? 1 : 0);
                cv.put("save_path", container.path);
                cv.put("file", container.file);
                cv.put("content_name", container.contentName);
                cv.put("magnet_link", container.magnetLink);
                cv.put("is_magnet", container.isMagnet ? 1 : 0);
                cv.put("files_prioritys", container.filesPriorities);
                cv.put("state", container.stateCode);
                db.insert("torrents", null, cv);
            }
        } catch (Exception ex) {
            Utils.onError();
        }
        h.close();
    }
    /**
     * Hashes name through the engine and returns the index of the first container with that hash,
     * or -1 when none matches.
     */
    public synchronized static int findTorrentIndex(String nameType, String name) {
        // get information hash from link or file
        String infoHash = torrentEngine.NewGetInfoHash(null, name);

        for (MediaGetTorrentContainer c : torrents) {
            if (c.hash.equals(infoHash)) {
                return torrents.indexOf(c);
            }
        }
        return -1;
    }
    public static boolean isTorrentInList(Context context, String file) {
        initTorrentEngine(context);
        return torrentEngine.NewIsTorrentInList(file);
    }
    /**
     * storageMode -1 means choose by size, and isPause 1 means add the torrent and then pause it;
     * nothing is recorded when the engine reports a zero size or refuses the torrent.
     */
    public synchronized static void addTorrent(Context context, String file, int progress, long progressSize, int storageMode, String path, byte filesPriority[], int isPause, String addType) {
        initTorrentEngine(context);
        String name = torrentEngine.GetTorrentName(file);
        long torrentSize = torrentEngine.GetTorrentSizeInBytes(file);
        if (torrentSize == 0) {
            return;
        }
        if (storageMode == -1) {
            storageMode = 1;
            // 750 << 10 is 768,000, and times 1000 that is 768,000,000 bytes; a larger torrent
            // gets storage mode 2, any other mode 1.
            if (torrentSize > (largeTorrentThresholdMb << 10) * 1000)
                storageMode = 2;
        }
        if (!torrentEngine.AddTorrent(path, file, storageMode, filesPriority)) {
            return;
        }
        MediaGetTorrentContainer container = new MediaGetTorrentContainer(file, name, progress, progressSize, torrentSize, 1, path);
        container.addType = addType;
        container.hash = torrentEngine.NewGetInfoHash(file, null);
        if (filesPriority == null) {
            // Without given priorities the engine's defaults are read by torrent name; the
            // per-file arrays are only sized here and are filled by the update loop.
            container.filesPriorities = torrentEngine.GetTorrentFilesPriority(name);
        } else {
            container.filesPriorities = filesPriority;
        }
        container.fileNames = new String[container.filesPriorities.length];
        container.fileDone = new long[container.filesPriorities.length];
        container.fileSizes = new long[container.filesPriorities.length];
        container.state = MediaGetTorrentContainer.TorrentState.Started;
        torrents.add(container);
        // The list is saved and announced before any pause, and resumeUpdates then restarts
        // polling in case the loop had stopped.
        saveTorrents(context);
        notifyListChanged();

        if (isPause == 1) {
            container.pause(false);
        }
        // start updates
        resumeUpdates();
    }
    /**
     * Deletes the app-private file named by the path's last segment ("/x/y/a.torrent" gives
     * "a.torrent") even when no container matches. It then removes only the first container with
     * that file from the engine and the list. mode goes to the engine unchanged, and
     * showNotification passes 0.
     */
    public synchronized static void removeTorrent(Context context, String file, int mode) {
        initTorrentEngine(context);
        context.deleteFile(file.substring(file.lastIndexOf("/") + 1));
        for (int i = 0; i < torrents.size(); i++) {
            MediaGetTorrentContainer c = torrents.get(i);
            if (c.file.equals(file)) {
                torrentEngine.RemoveTorrent(c.contentName, mode);
                torrents.remove(i);
                notifyListChanged();
                saveTorrents(context);
                break;
            }
        }
    }
    /**
     * Returns the first container whose contentName matches, or null.
     */
    public static MediaGetTorrentContainer findContainerByName(String name) {
        for (MediaGetTorrentContainer c : torrents) {
            if (c.contentName.equals(name)) {
                return c;
            }
        }
        return null;
    }
    public static void cancelTorrentFromMagnet(String magnet) {
        torrentEngine.CancelTorrentFromMagnet(magnet);
    }
    public static boolean torrentFromMagnet(String magnet) {
        return torrentEngine.TorrentFromMagnet(magnet);
    }
    public static String torrentFromMagnetX(String magnet, String path) {
        return torrentEngine.TorrentFromMagnetX(magnet, path);
    }
    /**
     * Returns the live list itself, not a copy; the lock covers only the return and not what the
     * caller does with the list afterwards.
     */
    public synchronized static ArrayList<MediaGetTorrentContainer> getTorrents() {
        return torrents;
    }
    public static String getTorrentName(Context context, String file) {
        initTorrentEngine(context);
        return torrentEngine.GetTorrentName(file);
    }
    public static long getTorrentSize(Context context, String file) {
        initTorrentEngine(context);
        return torrentEngine.GetTorrentSizeInBytes(file);
    }
    public static String getTorrentFiles(Context context, String file) {
        initTorrentEngine(context);
        return torrentEngine.GetTorrentFiles(file);
    }
    private static int largeTorrentThresholdMb = 750;
    /**
     * Pushes the listen port and the upload and download limits from the preferences into the
     * engine; it runs at engine init and on every service start.
     */
    public static void applySession(Context context) {
        initTorrentEngine(context);
        torrentEngine.SetSession(
                MediaGetPreferences.getListenPort(context),
                MediaGetPreferences.getUploadLimit(context),
                MediaGetPreferences.getDownloadLimit(context)
        );
    }
    /**
     * Pushes the LSD, UPnP and NAT-PMP switches from the preferences into the engine.
     */
    private static void applySessionOptions(Context context) {
        initTorrentEngine(context);
        torrentEngine.SetSessionOptions(
                MediaGetPreferences.isLsdEnabled(context),
                MediaGetPreferences.isUpnpEnabled(context),
                MediaGetPreferences.isNatpmpEnabled(context)
        );
    }

    /**
     * Hands the service object to clients bound from the same process.
     */
    public static class LocalBinder extends Binder {
        private BrimevoDownloadService service;
        public LocalBinder(BrimevoDownloadService service) {
            this.service = service;
        }
        public final BrimevoDownloadService getService() {
            return service;
        }
    }

    // on update
    public interface OnListChangeListener {
        void onListChanged();
    }
    /**
     * Static, so a listener stays referenced until it is removed; addTorrent and removeTorrent
     * notify it synchronously while holding the class lock.
     */
    private static ArrayList<OnListChangeListener> listeners = new ArrayList<OnListChangeListener>();
    public static void addOnListChangeListener(OnListChangeListener listener) {
        listeners.add(listener);
    }
    public static void removeOnListChangeListener(OnListChangeListener listener) {
        listeners.remove(listener);
    }
    private static void notifyListChanged() {
        for (OnListChangeListener listener : listeners) {
            listener.onListChanged();
        }
    }

    /**
     * True when the engine's identification string contains "X86"; restoreTorrents then skips
     * restoring.
     */
    public static boolean isX86() {
        String abbb = torrentEngine.GetStringFromJNI();
        return abbb != null && abbb.contains("X86");
    }

    // --------
    // settings
    // --------
    public static boolean isTorrentEnabled(Context context) {
        // Defaults to on when the setting was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isTorrentEnabled", true);
    }
    public static void setTorrentEnabled(Context context, boolean isEnabled) {
        // Writes the setting and reports the analytics event only when the value actually changes.
        if (isEnabled != isTorrentEnabled(context)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isTorrentEnabled", isEnabled).apply();
            ChromeApplication.analyticsUserEvent("torrent_mode", isEnabled ? "on" : "off");
        }
    }
    // quick update
    public static void resumeUpdates() {
        // Returns polling to the one-second interval.
        updateIntervalMs = 1000;
        // Null when the service isn't running; then nothing is posted, and polling starts with the
        // service's own onCreate.
        BrimevoDownloadService service = ChromeApplication.getTorrentService();
        // The updating check keeps a second copy of the runnable from being posted while one is
        // active.
        if (service != null && !service.updating) {
            Utils.logPair("updates", "resumed");
            service.updating = true;
            service.handler.post(service.updateRunnable);
        }
    }
}
