/*
 * Stands in for the game's own servers, which the app reaches over HTTPS by the URLs in its code:
 * the game server (prod|staging.game-server.example, /login/rest: "user"/"ping", "events"/
 * "refreshLeaderBoard"), the API server (prod|staging.api.example: "leagues"/"refresh"), the
 * studio server (prod.studio.example: "mlData"/"save"), the tracking service
 * (tracking-service.example, /tracking/rest: "track"/"sync") and the config hosts
 * (studio.example, config.example, content.example: the files under /ps_core_web/runtime/);
 * and, through AudioAdServer, the audio-ad SDK's servers.
 *
 * An HTTPS server on 127.0.0.1:443. The test JVM reaches it under those names through its hosts
 * file and trusts its certificate through its trust store (both made by scripts/prepare.py, see
 * pom.xml). Run settings (system properties): standin.keystore (the server's key, PKCS12, password
 * "standin") and standin.files (the folder whose files GET requests are answered from).
 *
 * POSTs carry the form field data=<JSON {"c","a","d"}>; replies carry s, c, a and an object d.
 * A leaderboard request's d names the player and score with the keys of the reply's entries
 * (events: Member, Score; leagues: uid, sc, ua); the server keeps the last one per player and host
 * and answers with all it holds, highest first.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer {

    private static HttpsServer server;
    /** Leaderboard entries by host and controller, then by player. */
    private static final Map<String, Map<String, JsonObject>> boards = new LinkedHashMap<>();

    private GameServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        // The first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters the
        // JDK's own TLS cannot start with.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.createContext("/", GameServer::handle);
        s.start();
        server = s;
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /**
     * While it runs, gives the app's requests half a second of real time to be answered, running
     * idle (the main looper's idle, where the app's HTTP clients deliver their answers) as they come.
     */
    public static void settle(Runnable idle) throws InterruptedException {
        for (int i = 0; isRunning() && i < 10; i++) {
            Thread.sleep(50);
            idle.run();
        }
    }

    /** Stops answering and forgets what it held. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        boards.clear();
        AudioAdServer.events.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            if (AudioAdServer.serves(host)) {
                log(exchange.getRequestMethod() + " " + host + path);
                AudioAdServer.handle(exchange, host, path);
                return;
            }
            if (exchange.getRequestMethod().equals("POST")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String data = "";
                for (String field : form.split("&")) {
                    if (field.startsWith("data=")) {
                        data = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
                    }
                }
                JsonObject reply = answer(host, JsonParser.parseString(data).getAsJsonObject());
                log(host + path + " " + data + " -> " + reply);
                send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path root = Paths.get(System.getProperty("standin.files")).toAbsolutePath().normalize();
            Path file = root.resolve(path.substring(1)).normalize();
            if (exchange.getRequestMethod().equals("GET") && file.startsWith(root) && Files.isRegularFile(file)) {
                log(host + path + " -> " + root.relativize(file));
                send(exchange, 200, path.endsWith(".json") ? "application/json" : "application/octet-stream",
                        Files.readAllBytes(file));
                return;
            }
            log(host + path + " -> 404");
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log(host + path + " -> 400 " + e);
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject answer(String host, JsonObject request) {
        String c = request.get("c").getAsString();
        String a = request.get("a").getAsString();
        JsonObject d = request.has("d") && request.get("d").isJsonObject() ? request.getAsJsonObject("d") : new JsonObject();
        JsonObject reply = new JsonObject();
        JsonObject replyData = new JsonObject();
        boolean known = true;
        if (c.equals("user") && a.equals("ping")) {
            reply.addProperty("ts", Instant.now().getEpochSecond());
        } else if (c.equals("events") && a.equals("refreshLeaderBoard")) {
            replyData.add("lb", board(host + " events", d, "Member", "Score", null));
        } else if (c.equals("leagues") && a.equals("refresh")) {
            replyData.add("lb", board(host + " leagues", d, "uid", "sc", "ua"));
        } else if (!(c.equals("mlData") && a.equals("save") || c.equals("track") && a.equals("sync"))) {
            known = false;
        }
        reply.addProperty("s", known);
        reply.addProperty("c", c);
        reply.addProperty("a", a);
        reply.add("d", replyData);
        return reply;
    }

    /** Keeps the posted entry (when it names a player) and returns every entry held, highest score first. */
    private static synchronized JsonArray board(String name, JsonObject posted, String player, String score, String updated) {
        Map<String, JsonObject> board = boards.computeIfAbsent(name, k -> new LinkedHashMap<>());
        if (posted.has(player) && posted.has(score)) {
            JsonObject entry = new JsonObject();
            entry.addProperty(player, posted.get(player).getAsString());
            entry.addProperty(score, posted.get(score).getAsInt());
            if (updated != null) {
                JsonElement at = posted.get(updated);
                entry.addProperty(updated, at != null ? at.getAsLong() : Instant.now().getEpochSecond());
            }
            board.put(entry.get(player).getAsString(), entry);
        }
        List<JsonObject> entries = new ArrayList<>(board.values());
        entries.sort((x, y) -> Integer.compare(y.get(score).getAsInt(), x.get(score).getAsInt()));
        JsonArray lb = new JsonArray();
        entries.forEach(lb::add);
        return lb;
    }

    static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String line) {
        System.out.println("stand-in server: " + line);
    }
}
