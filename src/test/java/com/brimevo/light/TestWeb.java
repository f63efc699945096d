/*
 * Serves canned HTTP responses from a JDK HttpServer on a loopback port, answering each request by
 * its path from three concurrent maps: a registered redirect gives 302 with Location, else a
 * stored body gives 200 with its content type, else 404. Tests fill the maps through the chainable
 * page, file and redirect methods, build addresses with url, and stop the server with close.
 */
package com.brimevo.light;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Web pages, redirects and files that tests serve on 127.0.0.1.
 */
public class TestWeb implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Map<String, String> redirects = new ConcurrentHashMap<>();

    public TestWeb() throws IOException {
        // Port 0 makes the system pick a free port, which url reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Redirects are checked first, so a path registered both ways answers 302.
            if (redirects.containsKey(path)) {
                exchange.getResponseHeaders().add("Location", redirects.get(path));
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(302, -1);
            } else if (bodies.containsKey(path)) {
                byte[] body = bodies.get(path);
                exchange.getResponseHeaders().add("Content-Type", types.get(path));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public TestWeb page(String path, String html) {
        // getBytes uses the platform default charset.
        return file(path, "text/html", html.getBytes());
    }

    public TestWeb file(String path, String type, byte[] body) {
        bodies.put(path, body);
        types.put(path, type);
        return this;
    }

    public TestWeb redirect(String path, String location) {
        redirects.put(path, location);
        return this;
    }

    @Override
    public void close() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }
}
