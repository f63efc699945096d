package com.obsatec.android.libtorrent;

/** WIP skeleton. */
public class LibTorrent {
    public void InitLibtorrent(String stateDir) {}
    public void SetSession(int listenPort, int uploadLimit, int downloadLimit) {}
    public void SetSessionOptions(boolean lsd, boolean upnp, boolean natpmp) {}
    public String GetTorrentName(String torrentFile) { return null; }
    public long GetTorrentSizeInBytes(String torrentFile) { return 0; }
    public String GetTorrentFiles(String torrentFile) { return null; }
    public boolean AddTorrent(String savePath, String torrentFile, int storageMode, byte[] priorities) { return false; }
    public String NewGetInfoHash(String torrentFile, String magnetLink) { return null; }
    public boolean NewIsTorrentInList(String name) { return false; }
    public void RemoveTorrent(String name, int mode) {}
    public void PauseTorrent(String name) {}
    public void ResumeTorrent(String name) {}
    public int GetTorrentState(String name) { return -1; }
    public int GetTorrentProgress(String name) { return 0; }
    public long GetTorrentProgressSize(String name) { return 0; }
    public long[] GetTorrentStatusArray(String name) { return new long[5]; }
    public long GetActualTorrentSizeInBytes(String name) { return 0; }
    public long GetTorrentSizeByHandle(String savePath, String torrentFile) { return 0; }
    public byte[] GetTorrentFilesPriority(String name) { return null; }
    public String[] GetTorrentFilesPath(String name) { return null; }
    public long[] GetTorrentFilesSize(String name) { return null; }
    public long[] GetTorrentFilesProgress(String name) { return null; }
    public void SetTorrentFilesPriority(byte[] priorities, String name) {}
    public boolean TorrentFromMagnet(String magnet) { return false; }
    public String TorrentFromMagnetX(String magnet, String dir) { return null; }
    public void CancelTorrentFromMagnet(String magnet) {}
    public long GetSessionDownloadRate() { return 0; }
    public long GetSessionUploadRate() { return 0; }
    public String GetStringFromJNI() { return ""; }
}
