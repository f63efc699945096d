package servers;

import com.sun.net.httpserver.HttpServer;
import com.turn.ttorrent.common.Peer;
import com.turn.ttorrent.common.protocol.http.HTTPAnnounceResponseMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a BitTorrent tracker (ttorrent's tracker module is not served): on each announce
 * it records the peer under the torrent's info hash, at the address the request came from, and
 * answers with the other peers of that torrent. A "stopped" announce removes the peer.
 */
public class TrackerServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Map<String, InetSocketAddress>> swarms = new HashMap<>();

    public TrackerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/announce", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
            }
            List<Peer> others = new ArrayList<>();
            synchronized (swarms) {
                Map<String, InetSocketAddress> swarm = swarms.get(query.get("info_hash"));
                if (swarm == null) {
                    swarm = new HashMap<>();
                    swarms.put(query.get("info_hash"), swarm);
                }
                String peerId = query.get("peer_id");
                if ("stopped".equals(query.get("event"))) {
                    swarm.remove(peerId);
                } else {
                    swarm.put(peerId, new InetSocketAddress(exchange.getRemoteAddress().getAddress(),
                            Integer.parseInt(query.get("port"))));
                }
                for (Map.Entry<String, InetSocketAddress> peer : swarm.entrySet()) {
                    if (!peer.getKey().equals(peerId)) others.add(new Peer(peer.getValue()));
                }
            }
            // Interval and minimum interval are fixed at one second and the seeder and leecher
            // counts at zero, where a real tracker reports actual counts; peers stay listed until
            // a stopped announce and never time out.
            ByteBuffer answer = HTTPAnnounceResponseMessage.craft(1, 1, null, 0, 0, others).getData();
            byte[] body = new byte[answer.remaining()];
            answer.get(body);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.start();
    }

    public String announceUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/announce";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
