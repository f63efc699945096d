package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the speed dial's statistics server (custom-stat.php), which can't be had. It keeps
 * each posted form, hands a new install an id, and answers with the JSON the client reads:
 * install_id, send_interval (seconds) and send_que.
 */
public class StatsServer implements AutoCloseable {
    private final HttpServer server;
    /** The posted forms, oldest first. */
    public final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public volatile int sendInterval = 0;
    public volatile boolean sendQueue = true;
    private int installs = 0;

    public StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/myspeed_tips/api/custom-stat.php";
    }

    private void answer(HttpExchange exchange) throws Exception {
        Map<String, String> form = parseForm(read(exchange.getRequestBody()));
        forms.add(form);
        JSONObject reply = new JSONObject();
        if ("-1".equals(form.get("install_id"))) {
            synchronized (this) {
                reply.put("install_id", "install-" + (++installs));
            }
        }
        reply.put("send_interval", sendInterval);
        reply.put("send_que", sendQueue);
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    /** The fields of a form or a query string; none for null. */
    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (body == null) return form;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
