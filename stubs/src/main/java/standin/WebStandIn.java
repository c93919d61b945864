/*
 * Loopback stand-in for two servers that can't be had: Mojang's profile service (name to id and id
 * to name, for every player the stand-in server has seen) and the join site's isSub.php, which
 * answers from subscriptions.properties in the server folder (UUID=status, status one of
 * subscribed, api_error, invalid_token, not_subscribed; a UUID not listed is not registered).
 */
package standin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebStandIn {
    private static final Map<String, Integer> ERRORS = Map.of("api_error", 0, "invalid_token", 2, "not_subscribed", 3);
    private final StandInServer server;
    private final File folder;
    private final HttpServer http;

    WebStandIn(StandInServer server, File folder, int port) throws IOException {
        this.server = server;
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JSONObject body = null;
        if (path.endsWith("/isSub.php") && ex.getRequestMethod().equals("POST")) {
            String uuid = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getString("uuid");
            Properties subs = new Properties();
            File file = new File(folder, "subscriptions.properties");
            if (file.exists()) try (FileReader r = new FileReader(file, StandardCharsets.UTF_8)) { subs.load(r); }
            String status = subs.getProperty(uuid, "not_registered");
            body = new JSONObject().put("subscribed", status.equals("subscribed")).put("error", ERRORS.getOrDefault(status, 1));
        } else if (path.startsWith("/users/profiles/minecraft/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            body = profile(e -> e.getValue().equalsIgnoreCase(name));
        } else if (path.startsWith("/user/profile/")) {
            String id = path.substring(path.lastIndexOf('/') + 1).replace("-", "");
            body = profile(e -> e.getKey().toString().replace("-", "").equalsIgnoreCase(id));
        }
        byte[] bytes = (body == null ? new JSONObject().put("errorMessage", "Not Found") : body).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The profile of the first seen player that matches, or null. */
    private JSONObject profile(Predicate<Map.Entry<UUID, String>> match) {
        return server.names.entrySet().stream().filter(match).findFirst()
                .map(e -> new JSONObject().put("id", e.getKey().toString().replace("-", "")).put("name", e.getValue())).orElse(null);
    }
}
