package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the browser's sign-in server (a sign-in service, not rebuilt). Signing in at
 * /ServiceLogin with one of its accounts sets a session cookie and redirects to the continue URL.
 * With that cookie /ListAccounts lists the accounts and /AuthCode?index= hands out an auth code;
 * /Token trades an auth code for a refresh token and a refresh token for access tokens, and
 * /userinfo accepts an access token. Each code and token is derived from what it was given and is
 * checked when it comes back; anything unknown answers 401.
 */
public class SignInServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> accounts;
    private final String secret = UUID.randomUUID().toString();
    private final Map<String, Boolean> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Token to {account, scope}. */
    private final Map<String, String[]> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> accessTokens = new ConcurrentHashMap<>();

    public SignInServer(String... accounts) throws IOException {
        this.accounts = Arrays.asList(accounts);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (Exception e) {
                send(exchange, 500, error("server"));
            }
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StatsServer.parseForm(exchange.getRequestURI().getRawQuery());
        String session = session(exchange.getRequestHeaders().getFirst("Cookie"));
        switch (path) {
            case "/ServiceLogin":
                if (exchange.getRequestMethod().equals("GET")) {
                    byte[] page = ("<html><body><form method=\"post\"><input name=\"Email\" value=\""
                            + (query.containsKey("Email") ? query.get("Email") : "") + "\"><input name=\"Passwd\""
                            + " type=\"password\"></form></body></html>").getBytes("UTF-8");
                    exchange.getResponseHeaders().add("Content-Type", "text/html");
                    exchange.sendResponseHeaders(200, page.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(page);
                    }
                } else if (accounts.contains(StatsServer.parseForm(StatsServer.read(exchange.getRequestBody())).get("Email"))) {
                    String id = UUID.randomUUID().toString();
                    sessions.put(id, true);
                    exchange.getResponseHeaders().add("Set-Cookie", "SID=" + id + "; Path=/");
                    exchange.getResponseHeaders().add("Location", query.get("continue"));
                    exchange.sendResponseHeaders(302, -1);
                } else {
                    send(exchange, 401, error("unknown account"));
                }
                return;
            case "/ListAccounts":
                if (session == null) {
                    send(exchange, 401, error("no session"));
                } else {
                    send(exchange, 200, new JSONObject().put("accounts", new JSONArray(accounts)));
                }
                return;
            case "/AuthCode":
                int index = Integer.parseInt(query.get("index"));
                if (session == null) {
                    send(exchange, 401, error("no session"));
                } else if (index < 0 || index >= accounts.size()) {
                    send(exchange, 400, error("no such account"));
                } else {
                    String code = derive("code", session, accounts.get(index));
                    codes.put(code, accounts.get(index));
                    send(exchange, 200, new JSONObject().put("code", code));
                }
                return;
            case "/Token":
                Map<String, String> form = StatsServer.parseForm(StatsServer.read(exchange.getRequestBody()));
                String scope = form.get("scope");
                // The authorization-code grant answers with a refresh token alone, while an OAuth
                // 2.0 token response carries an access_token and a token_type.
                if ("authorization_code".equals(form.get("grant_type")) && codes.containsKey(form.get("code"))) {
                    String account = codes.remove(form.get("code"));
                    String token = derive("refresh", account, scope);
                    refreshTokens.put(token, new String[]{account, scope});
                    send(exchange, 200, new JSONObject().put("refresh_token", token));
                } else if ("refresh_token".equals(form.get("grant_type")) && refreshTokens.containsKey(form.get("refresh_token"))) {
                    String account = refreshTokens.get(form.get("refresh_token"))[0];
                    String token = derive("access", account, scope, UUID.randomUUID().toString());
                    accessTokens.put(token, new String[]{account, scope});
                    // expires_in is only reported: access tokens stay valid in accessTokens for as
                    // long as the server runs.
                    send(exchange, 200, new JSONObject().put("access_token", token).put("expires_in", 3600));
                } else {
                    // OAuth 2.0 answers a bad grant with 400 and the error code invalid_grant, but
                    // this stub answers 401 with the message "invalid grant".
                    send(exchange, 401, error("invalid grant"));
                }
                return;
            case "/userinfo":
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                String[] granted = authorization == null ? null : accessTokens.get(authorization.replace("Bearer ", ""));
                if (granted == null) {
                    send(exchange, 401, error("invalid token"));
                } else {
                    send(exchange, 200, new JSONObject().put("account", granted[0]).put("scope", granted[1]));
                }
                return;
            default:
                send(exchange, 404, error("not found"));
        }
    }

    private String session(String cookies) {
        if (cookies == null) return null;
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("SID") && sessions.containsKey(pair[1])) return pair[1];
        }
        return null;
    }

    private String derive(String kind, String... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(secret.getBytes("UTF-8"));
        for (String part : parts) digest.update(("|" + part).getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder(kind).append('.');
        for (byte b : digest.digest()) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
