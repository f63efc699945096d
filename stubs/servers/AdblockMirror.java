package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the ad-block host list mirror, which can't be had: ad_servers.txt is the list,
 * gzip-compressed when gzip is on and the client accepts it, and ad_servers.txt.md5 its MD5 in
 * hex. While failing is set, both answer 500.
 */
public class AdblockMirror implements AutoCloseable {
    private final HttpServer server;
    public volatile String list = "";
    public volatile boolean gzip;
    public volatile boolean failing;
    /** When set, ad_servers.txt.md5 answers this instead of the list's MD5. */
    public volatile String md5;
    /** How many requests came, and how many of them fetched the list itself. */
    public final AtomicInteger requests = new AtomicInteger();
    public final AtomicInteger listDownloads = new AtomicInteger();

    public AdblockMirror() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/adblock/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.incrementAndGet();
            byte[] body = null;
            try {
                if (failing) {
                    body = null;
                } else if (path.endsWith("/ad_servers.txt.md5")) {
                    body = (md5 != null ? md5 : md5(list)).getBytes("US-ASCII");
                } else if (path.endsWith("/ad_servers.txt")) {
                    listDownloads.incrementAndGet();
                    body = list.getBytes("UTF-8");
                    String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
                    if (gzip && accepted != null && accepted.contains("gzip")) {
                        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                            out.write(body);
                        }
                        body = zipped.toByteArray();
                        exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                    }
                }
            } catch (Exception e) {
                body = null;
            }
            if (body == null) {
                exchange.sendResponseHeaders(failing ? 500 : 404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/adblock/";
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
