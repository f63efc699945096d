/*
 * Holds the live status of one torrent in public volatile fields and sends pause and resume
 * commands for it to the engine. A container is built either from a magnet link, where the title
 * takes the id or hash argument, or from a stored file entry that carries progress, sizes and
 * storage mode. The enum `state` is driven by pause and resume. The int `stateCode` is separate
 * and is the value `matchesState` compares. `pause(true)` saves the current state so that
 * `applyResume(true)` can put it back; each command reaches the engine through `contentName`.
 */
package com.obsatec.android.torrents;

import com.obsatec.android.service.BrimevoDownloadService;

public class MediaGetTorrentContainer {
    /**
     * Changed only by pause and resume here. The list's toggle reads it to choose between pausing
     * and resuming.
     */
    public volatile TorrentState state = TorrentState.Undefined;
    public volatile String title = "";
    public volatile String path = "";
    public volatile String hash = "";
    public volatile String contentName = "";
    public volatile String file = "";
    /**
     * -1 means no code yet. The list skips status text for any negative value and uses other
     * values as indexes into its state names.
     */
    public volatile int stateCode = -1;
    public volatile int storageMode = 0;
    public volatile int progress = 0;
    public volatile long totalSize = 0;
    public volatile long downloaded = 0;
    public volatile long progressSize = 0;
    public volatile long downloadSpeed = 0;
    public volatile long uploadSpeed = 0;
    public volatile long uploadedBytes = 0;
    public volatile float shareRatio = 0f;
    public volatile float availability = 0;
    public volatile float completeFraction = 0;
    public volatile long peersCount = 0;
    public volatile long seedsCount = 0;
    public volatile long totalPieces = 0;
    public volatile long availablePieces = 0;
    public volatile long selectedSize = 0;
    public volatile String addType = "";
    public volatile boolean isMagnet = false;
    public volatile String magnetLink = "";
    public volatile byte[] filesPriorities = null;
    public volatile String[] fileNames = null;
    public volatile long[] fileSizes = null;
    public volatile long[] fileDone = null;
    public volatile String statusMessage = "";
    public volatile boolean pausedByUser = false;
    /**
     * Written only by pause(true). A pause(false) followed by applyResume(true) therefore restores
     * whatever was saved earlier, which is Undefined if nothing was saved.
     */
    private volatile TorrentState stateBeforePause = TorrentState.Undefined;

    public MediaGetTorrentContainer(String id_hash, String path, String magnetLink) {
        // Magnet rows show this title in the list instead of contentName.
        title = id_hash;
        this.path = path;
        this.isMagnet = true;
        this.magnetLink = magnetLink;
        // An empty array rather than null. The file constructor leaves filesPriorities null.
        this.filesPriorities = new byte[0];
    }

    public MediaGetTorrentContainer(String file, String contentName, int progress, long progressSize, long totalSize, int storageMode, String path) {
        this.file = file;
        this.contentName = contentName;
        this.progress = progress;
        this.progressSize = progressSize;
        this.totalSize = totalSize;
        this.storageMode = storageMode;
        this.path = path;
        this.isMagnet = false;
    }

    public final void pause(boolean pausedByUser) {
        this.pausedByUser = pausedByUser;
        // Only user pauses record the state to return to; a pause(false) keeps any earlier saved
        // value.
        if(pausedByUser) {
            stateBeforePause = state;
        }
        state = TorrentState.Paused;
        BrimevoDownloadService.torrentEngine.PauseTorrent(contentName);
    }

    public final void resume() {
        applyResume(false);

        // Runs after the engine resume so that the service picks up the resumed torrent in its
        // updates.
        BrimevoDownloadService.resumeUpdates();
    }

    /**
     * With fromServiceApi, the state saved by pause(true) comes back and pausedByUser is cleared.
     * Otherwise the state becomes Started. The engine is resumed by content name either way.
     */
    public final void applyResume(boolean fromServiceApi) {
        if(fromServiceApi) {
            this.state = stateBeforePause;
            pausedByUser = false;
        } else {
            this.state = TorrentState.Started;
        }
        BrimevoDownloadService.torrentEngine.ResumeTorrent(contentName);
    }

    /**
     * Compares the argument with the numeric stateCode, not with the TorrentState enum.
     */
    public final boolean matchesState(int state) {
        return state == stateCode;
    }

    public static enum TorrentState {
        Undefined, Started, Stopped, Paused, Seeding
    }
}
