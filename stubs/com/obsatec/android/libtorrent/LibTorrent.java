/*
 * Each added torrent becomes an Entry keyed by its content name. Its start builds a Shared torrent
 * over the save folder and runs a ttorrent Client with the session's rate limits; pausing stops
 * that client, and resuming builds both again, so the data is checked anew. A piece counts as
 * wanted when it overlaps the byte range, taken from Meta.offsets, of any file with priority above
 * 0. Shared.handlePeerReady drops unwanted pieces before showing interest in a peer, and
 * WantedPieces filters them again before the rarest-first choice. Per-file progress maps completed
 * pieces onto the same ranges and stays zero until the Shared torrent is initialized. Magnet links
 * wait in their own map until a background thread fetches their metadata and checks its hash;
 * TorrentFromMagnetX then writes the file and drops the link.
 */
package com.obsatec.android.libtorrent;

import com.turn.ttorrent.client.Client;
import com.turn.ttorrent.client.Piece;
import com.turn.ttorrent.client.SharedTorrent;
import com.turn.ttorrent.client.peer.SharingPeer;
import com.turn.ttorrent.client.strategy.RequestStrategy;
import com.turn.ttorrent.client.strategy.RequestStrategyImplRarest;
import com.turn.ttorrent.client.storage.TorrentByteStorage;
import com.turn.ttorrent.common.Torrent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the torrent client's native engine (a JNI library whose native code can't be
 * had). It keeps a session of torrents keyed by their content name and hands the real work to
 * ttorrent-core 1.5: the metadata of a .torrent, checking the data already in the save folder
 * against the piece hashes, and transfers through ttorrent's Client to the peers the torrent's
 * tracker gives. Files with priority 0 are not requested. State codes as the callers read them:
 * 1 checking, 3 downloading, 4 finished (every wanted file done), 5 seeding, 8 paused, negative
 * unknown. ttorrent has no DHT, UPnP, NAT-PMP or local discovery, and picks its own listen port;
 * those settings are kept only. Magnet metadata comes from peers in a real engine; here it comes
 * only from the link's exact-source (xs=) URL, otherwise the link stays pending as with no peers.
 */
public class LibTorrent {
    private final Map<String, Entry> torrents = new ConcurrentHashMap<>();
    private final Map<String, Magnet> magnets = new ConcurrentHashMap<>();
    String stateDir;
    int listenPort;
    int uploadLimit;
    int downloadLimit;
    boolean lsd;
    boolean upnp;
    boolean natpmp;

    /** A .torrent file's metadata. */
    static final class Meta extends Torrent {
        final long[] offsets;

        Meta(byte[] data) throws Exception {
            super(data, false);
            offsets = new long[files.size()];
            for (int i = 1; i < offsets.length; i++) offsets[i] = offsets[i - 1] + files.get(i - 1).size;
        }

        List<TorrentFile> files() {
            return files;
        }

        int pieceLength() throws IOException {
            return decoded_info.get("piece length").getInt();
        }

        /** The info hash as 40 upper-case hex digits (ttorrent's hex text drops leading zeros). */
        String hash() {
            return String.format("%040X", new BigInteger(1, getInfoHash()));
        }
    }

    /** One torrent of the session. */
    final class Entry {
        final String torrentFile;
        final String savePath;
        final byte[] data;
        final Meta meta;
        volatile byte[] priorities;
        volatile boolean paused;
        volatile Shared shared;
        volatile Client client;

        Entry(String torrentFile, String savePath, byte[] data, Meta meta, byte[] priorities) {
            this.torrentFile = torrentFile;
            this.savePath = savePath;
            this.data = data;
            this.meta = meta;
            this.priorities = priorities;
        }

        /** Starts, or starts again, checking the data on disk and then transferring. */
        void start() throws Exception {
            new File(savePath).mkdirs();
            shared = new Shared(this);
            client = new Client(InetAddress.getByName("0.0.0.0"), shared);
            client.setMaxUploadRate(uploadLimit);
            client.setMaxDownloadRate(downloadLimit);
            client.share();
        }

        void stop() {
            if (client != null) client.stop(false);
        }

        boolean wanted(int piece, long pieceLength) {
            long start = piece * pieceLength;
            long end = start + pieceLength;
            for (int i = 0; i < priorities.length; i++) {
                long fileStart = meta.offsets[i];
                long fileEnd = fileStart + meta.files().get(i).size;
                if (priorities[i] > 0 && fileStart < end && start < fileEnd) return true;
            }
            return false;
        }

        /** Bytes of each file that lie in checked pieces. */
        long[] fileProgress() {
            long[] done = new long[priorities.length];
            Shared torrent = shared;
            if (torrent == null || !torrent.isInitialized()) return done;
            BitSet completed = torrent.getCompletedPieces();
            for (int piece = completed.nextSetBit(0); piece >= 0; piece = completed.nextSetBit(piece + 1)) {
                long start = (long) piece * torrent.pieceLength;
                long end = start + torrent.getPiece(piece).size();
                for (int i = 0; i < done.length; i++) {
                    long fileStart = meta.offsets[i];
                    long fileEnd = fileStart + meta.files().get(i).size;
                    done[i] += Math.max(0, Math.min(end, fileEnd) - Math.max(start, fileStart));
                }
            }
            return done;
        }

        long wantedSize() {
            long size = 0;
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i] > 0) size += meta.files().get(i).size;
            }
            return size;
        }

        long wantedDone() {
            long[] progress = fileProgress();
            long done = 0;
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i] > 0) done += progress[i];
            }
            return done;
        }

        int state() {
            if (paused) return 8;
            Client running = client;
            if (running == null) return -1;
            switch (running.getState()) {
                case WAITING:
                case VALIDATING:
                    return 1;
                case SHARING:
                    return wantedDone() == wantedSize() ? 4 : 3;
                case SEEDING:
                    return 5;
                default:
                    return -2;
            }
        }
    }

    /** A torrent being shared, which requests only the pieces of wanted files. */
    static final class Shared extends SharedTorrent {
        final Entry entry;
        final int pieceLength;

        Shared(Entry entry) throws Exception {
            super(entry.data, new File(entry.savePath), false, new WantedPieces(entry));
            this.entry = entry;
            this.pieceLength = entry.meta.pieceLength();
        }

        @Override
        public synchronized void handlePeerReady(SharingPeer peer) {
            BitSet interesting = peer.getAvailablePieces();
            interesting.andNot(getCompletedPieces());
            interesting.andNot(getRequestedPieces());
            WantedPieces.keepWanted(entry, interesting, pieceLength);
            if (!interesting.isEmpty()) super.handlePeerReady(peer);
        }
    }

    static final class WantedPieces implements RequestStrategy {
        private final Entry entry;
        private final RequestStrategy rarest = new RequestStrategyImplRarest();

        WantedPieces(Entry entry) {
            this.entry = entry;
        }

        static void keepWanted(Entry entry, BitSet pieces, int pieceLength) {
            for (int piece = pieces.nextSetBit(0); piece >= 0; piece = pieces.nextSetBit(piece + 1)) {
                if (!entry.wanted(piece, pieceLength)) pieces.clear(piece);
            }
        }

        @Override
        public Piece choosePiece(SortedSet<Piece> rarest, BitSet interesting, Piece[] pieces) {
            try {
                keepWanted(entry, interesting, entry.meta.pieceLength());
            } catch (IOException e) {
                return null;
            }
            Piece chosen = this.rarest.choosePiece(rarest, interesting, pieces);
            // ttorrent's rarest set can miss an interesting piece after a peer reconnects, and a
            // null here kills the peer's connection thread; the first such piece is taken instead.
            int first = interesting.nextSetBit(0);
            return chosen != null || first < 0 ? chosen : pieces[first];
        }
    }

    /** A magnet link whose metadata is awaited. */
    static final class Magnet {
        volatile byte[] data;
    }

    private static byte[] read(String file) throws IOException {
        return Files.readAllBytes(new File(file).toPath());
    }

    private static Meta meta(String file) {
        try {
            return new Meta(read(file));
        } catch (Exception e) {
            return null;
        }
    }

    public void InitLibtorrent(String stateDir) {
        this.stateDir = stateDir;
    }

    public void SetSession(int listenPort, int uploadLimit, int downloadLimit) {
        this.listenPort = listenPort;
        this.uploadLimit = uploadLimit;
        this.downloadLimit = downloadLimit;
        for (Entry entry : torrents.values()) {
            Client client = entry.client;
            if (client != null) {
                client.setMaxUploadRate(uploadLimit);
                client.setMaxDownloadRate(downloadLimit);
            }
        }
    }

    public void SetSessionOptions(boolean lsd, boolean upnp, boolean natpmp) {
        this.lsd = lsd;
        this.upnp = upnp;
        this.natpmp = natpmp;
    }

    public String GetTorrentName(String torrentFile) {
        Meta meta = meta(torrentFile);
        return meta == null ? null : meta.getName();
    }

    public long GetTorrentSizeInBytes(String torrentFile) {
        Meta meta = meta(torrentFile);
        return meta == null ? 0 : meta.getSize();
    }

    /** Each file as "path||size\n". */
    public String GetTorrentFiles(String torrentFile) {
        Meta meta = meta(torrentFile);
        if (meta == null) return null;
        StringBuilder files = new StringBuilder();
        for (Torrent.TorrentFile file : meta.files()) {
            files.append(file.file.getPath()).append("||").append(file.size).append('\n');
        }
        return files.toString();
    }

    public boolean AddTorrent(String savePath, String torrentFile, int storageMode, byte[] priorities) {
        try {
            byte[] data = read(torrentFile);
            Meta meta = new Meta(data);
            if (torrents.containsKey(meta.getName())) return false;
            byte[] wanted = new byte[meta.files().size()];
            for (int i = 0; i < wanted.length; i++) {
                wanted[i] = priorities == null || i >= priorities.length ? 1 : priorities[i];
            }
            Entry entry = new Entry(torrentFile, savePath, data, meta, wanted);
            torrents.put(meta.getName(), entry);
            entry.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Upper-case hex info hash of a .torrent file, or of a magnet link's btih. */
    public String NewGetInfoHash(String torrentFile, String magnetLink) {
        if (torrentFile != null) {
            Meta meta = meta(torrentFile);
            return meta == null ? null : meta.hash();
        }
        return btih(magnetLink);
    }

    /** Whether the name, or the .torrent file, is in the session. */
    public boolean NewIsTorrentInList(String nameOrFile) {
        if (torrents.containsKey(nameOrFile)) return true;
        for (Entry entry : torrents.values()) {
            if (entry.torrentFile.equals(nameOrFile)) return true;
        }
        return false;
    }

    /**
     * Mode 1 also deletes the downloaded files, partial ones included; otherwise each wanted,
     * complete file leaves its partial name, as ttorrent does only when the whole torrent is done.
     */
    public void RemoveTorrent(String name, int mode) {
        Entry entry = torrents.remove(name);
        if (entry == null) return;
        entry.stop();
        long[] progress = entry.fileProgress();
        for (int i = 0; i < progress.length; i++) {
            Torrent.TorrentFile file = entry.meta.files().get(i);
            File target = new File(entry.savePath, file.file.getPath());
            File part = new File(target.getPath() + TorrentByteStorage.PARTIAL_FILE_NAME_SUFFIX);
            if (mode == 1) part.delete();
            else if (entry.priorities[i] > 0 && progress[i] == file.size) part.renameTo(target);
        }
        if (mode == 1) delete(new File(entry.savePath, name));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    public void PauseTorrent(String name) {
        Entry entry = torrents.get(name);
        if (entry == null || entry.paused) return;
        entry.paused = true;
        entry.stop();
    }

    public void ResumeTorrent(String name) {
        Entry entry = torrents.get(name);
        if (entry == null || !entry.paused) return;
        entry.paused = false;
        try {
            entry.start();
        } catch (Exception e) {
            entry.client = null;
        }
    }

    public int GetTorrentState(String name) {
        Entry entry = torrents.get(name);
        return entry == null ? -1 : entry.state();
    }

    /** Percent of the wanted files done. */
    public int GetTorrentProgress(String name) {
        Entry entry = torrents.get(name);
        if (entry == null || entry.wantedSize() == 0) return 0;
        return (int) (entry.wantedDone() * 100 / entry.wantedSize());
    }

    public long GetTorrentProgressSize(String name) {
        Entry entry = torrents.get(name);
        return entry == null ? 0 : entry.wantedDone();
    }

    /** Bytes done of the wanted files, bytes uploaded, connected peers, pieces, pieces in the swarm. */
    public long[] GetTorrentStatusArray(String name) {
        long[] status = new long[5];
        Entry entry = torrents.get(name);
        if (entry == null || entry.shared == null || !entry.shared.isInitialized()) return status;
        status[0] = entry.wantedDone();
        status[1] = entry.shared.getUploaded();
        status[2] = connectedPeers(entry);
        status[3] = entry.shared.getPieceCount();
        status[4] = entry.shared.getAvailablePieces().cardinality();
        return status;
    }

    private static int connectedPeers(Entry entry) {
        int peers = 0;
        Client client = entry.client;
        if (client != null && !entry.paused) {
            for (SharingPeer peer : client.getPeers()) {
                if (peer.isConnected()) peers++;
            }
        }
        return peers;
    }

    /** Size of the wanted files. */
    public long GetActualTorrentSizeInBytes(String name) {
        Entry entry = torrents.get(name);
        return entry == null ? 0 : entry.wantedSize();
    }

    public long GetTorrentSizeByHandle(String savePath, String torrentFile) {
        for (Entry entry : torrents.values()) {
            if (entry.torrentFile.equals(torrentFile)) return entry.meta.getSize();
        }
        return 0;
    }

    public byte[] GetTorrentFilesPriority(String name) {
        Entry entry = torrents.get(name);
        return entry == null ? null : entry.priorities.clone();
    }

    public String[] GetTorrentFilesPath(String name) {
        Entry entry = torrents.get(name);
        if (entry == null) return null;
        String[] paths = new String[entry.meta.files().size()];
        for (int i = 0; i < paths.length; i++) paths[i] = entry.meta.files().get(i).file.getPath();
        return paths;
    }

    public long[] GetTorrentFilesSize(String name) {
        Entry entry = torrents.get(name);
        if (entry == null) return null;
        long[] sizes = new long[entry.meta.files().size()];
        for (int i = 0; i < sizes.length; i++) sizes[i] = entry.meta.files().get(i).size;
        return sizes;
    }

    public long[] GetTorrentFilesProgress(String name) {
        Entry entry = torrents.get(name);
        return entry == null ? null : entry.fileProgress();
    }

    public void SetTorrentFilesPriority(byte[] priorities, String name) {
        Entry entry = torrents.get(name);
        if (entry != null && priorities.length == entry.priorities.length) entry.priorities = priorities.clone();
    }

    private static String parameter(String magnetLink, String key) {
        if (magnetLink == null || !magnetLink.startsWith("magnet:?")) return null;
        for (String pair : magnetLink.substring(8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** The link's info hash as upper-case hex (from hex or base32), or null. */
    private static String btih(String magnetLink) {
        String xt = parameter(magnetLink, "xt");
        if (xt == null || !xt.startsWith("urn:btih:")) return null;
        String hash = xt.substring(9).toUpperCase(Locale.US);
        if (hash.matches("[0-9A-F]{40}")) return hash;
        if (!hash.matches("[A-Z2-7]{32}")) return null;
        StringBuilder hex = new StringBuilder();
        long buffer = 0;
        int bits = 0;
        for (char c : hash.toCharArray()) {
            buffer = buffer << 5 | (c >= 'A' ? c - 'A' : c - '2' + 26);
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                hex.append(String.format("%02X", (buffer >> bits) & 0xff));
            }
        }
        return hex.toString();
    }

    /** Starts fetching the link's metadata; false for a link without a btih info hash. */
    public boolean TorrentFromMagnet(final String magnetLink) {
        final String hash = btih(magnetLink);
        if (hash == null) return false;
        if (magnets.containsKey(magnetLink)) return true;
        final Magnet magnet = new Magnet();
        magnets.put(magnetLink, magnet);
        final String source = parameter(magnetLink, "xs");
        if (source != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] data = download(source);
                        if (hash.equals(new Meta(data).hash())) magnet.data = data;
                    } catch (Exception e) {
                        magnet.data = null;
                    }
                }
            }, "magnet").start();
        }
        return true;
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** Once the metadata has arrived: writes dir/name.torrent and returns its path; null before. */
    public String TorrentFromMagnetX(String magnetLink, String dir) {
        Magnet magnet = magnets.get(magnetLink);
        if (magnet == null || magnet.data == null) return null;
        try {
            File file = new File(dir, new Meta(magnet.data).getName() + ".torrent");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(magnet.data);
            }
            magnets.remove(magnetLink);
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    public void CancelTorrentFromMagnet(String magnetLink) {
        magnets.remove(magnetLink);
    }

    public long GetSessionDownloadRate() {
        return sessionRate(true);
    }

    public long GetSessionUploadRate() {
        return sessionRate(false);
    }

    /** The summed rate of the connected peers of the running torrents, one way. */
    private long sessionRate(boolean download) {
        float rate = 0;
        for (Entry entry : torrents.values()) {
            Client client = entry.client;
            if (client == null || entry.paused) continue;
            for (SharingPeer peer : client.getPeers()) {
                if (peer.isConnected()) rate += (download ? peer.getDLRate() : peer.getULRate()).get();
            }
        }
        return (long) rate;
    }

    public String GetStringFromJNI() {
        return "ttorrent-core 1.5 engine stand-in (Java)";
    }
}
