/*
 * Stand-in for the maker's servers, which can't be had here: the PDLP backend (<base>index_xhr.php
 * facades, smallsite.php, ul_android.php, console), the browser filter, the DNS filter, the video
 * service and the YouTube Data API search. One small HTTP server on 127.0.0.1 (a free port);
 * com.evberel.android.app.core.Properties points every host at it when the system property
 * pdlp.standin holds its base URL. Its data files (block list, small sites, video catalogue and
 * categories, compatibility warnings) are the .txt files beside this one.
 *
 * Run:  java -cp <classes>:<gson.jar> standin.StandInServer [port]   (prints the base URL)
 * Test: StandInServer s = new StandInServer(); System.setProperty("pdlp.standin", s.start());
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private final Backend backend;
    private final FilterService filter;
    private final VideoService video;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    /** Reads its data files from the folder named by -Dpdlp.standin.data, else stubs/standin. */
    public StandInServer() throws IOException {
        this(dataDir());
    }

    public StandInServer(File dataDir) throws IOException {
        backend = new Backend(dataDir);
        filter = new FilterService(backend, dataDir);
        video = new VideoService(dataDir);
    }

    private static File dataDir() {
        String set = System.getProperty("pdlp.standin.data");
        if (set != null) {
            return new File(set);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs/standin");
            if (new File(data, "blocklist.txt").isFile()) {
                return data;
            }
        }
        throw new IllegalStateException("stubs/standin not found: set -Dpdlp.standin.data");
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL "http://127.0.0.1:PORT/". */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        backend.setBaseUrl(baseUrl);
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Creates a parent account (as create_user would) and returns its account number (user_exe_id). */
    public String createParent(String email, String password) {
        return backend.createParent(email, password);
    }

    /** Makes the account a subscriber for a year. Only a test's own call does this. */
    public void makeSubscriber(String email) {
        backend.makeSubscriber(email);
    }

    /** The e-mails the backend sent, oldest first. */
    public List<SentEmail> getSentEmails() {
        return backend.sentEmails();
    }

    /** The debug logs devices sent (log_debug_user), each as attribute -> value text. */
    public List<Map<String, String>> getDebugLogs() {
        return backend.debugLogs();
    }

    /** The avatar uploaded for a child (ul_android.php), or null. */
    public byte[] getAvatar(String userExeId, String remoteUserId) {
        return backend.avatar(userExeId, remoteUserId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = Wire.decodeForm(exchange.getRequestURI().getRawQuery());
            byte[] body = Wire.readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                    ? Wire.decodeForm(new String(body, StandardCharsets.UTF_8)) : query;

            if (path.equals("/index_xhr.php")) {
                send(exchange, 200, "text/html", indexXhr(form.get("param")));
            } else if (path.equals("/smallsite.php")) {
                send(exchange, 200, "text/html", filter.smallSites());
            } else if (path.equals("/ul_android.php")) {
                Map<String, byte[]> parts = Wire.decodeMultipart(body, contentType);
                send(exchange, 200, "text/html", backend.storeAvatar(text(parts.get("user_exe_id")),
                        text(parts.get("remote_user_id")), parts.get("avatar_image")));
            } else if (path.equals("/console")) {
                console(exchange, query, form);
            } else if (path.equals("/filter")) {
                String verdict = filter.verdict(query);
                send(exchange, verdict == null ? 400 : 200, "text/html", verdict == null ? "host_name missing" : verdict);
            } else if (path.equals("/youtube/v3/search")) {
                send(exchange, 200, "application/json; charset=UTF-8", video.search(query, baseUrl));
            } else if (path.startsWith("/thumb/") && path.endsWith(".png")) {
                byte[] png = video.thumbnail(path.substring("/thumb/".length(), path.length() - 4));
                send(exchange, 200, "image/png", png);
            } else {
                send(exchange, 404, "text/plain", "Not found: " + path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", "Stand-in error: " + e);
        }
    }

    /** A facade call; TivikidFacade is the video service, every other facade the backend. */
    private String indexXhr(String param) {
        if (param == null) {
            return Wire.error("100", "No param");
        }
        JsonObject call = new JsonParser().parse(param).getAsJsonObject();
        String facade = text(call, "php_class");
        String method = text(call, "php_method");
        if ("TivikidFacade".equals(facade) && "getCategories".equals(method)) {
            return video.categories(text(call, "lang"));
        }
        return backend.call(facade, method, Wire.record(call.get("object")));
    }

    /** GET console?token=T shows the account's page; without a token, or on a bad login, the login form. */
    private void console(HttpExchange exchange, Map<String, String> query, Map<String, String> form) throws IOException {
        String token = query.get("token");
        String error = "";
        if (exchange.getRequestMethod().equals("POST")) {
            token = backend.consoleLogin(form.get("email"), form.get("password"));
            error = token == null ? "<p>Wrong e-mail or password.</p>" : "";
        }
        String page = backend.consolePage(token);
        if (page == null) {
            page = "<html><head><meta charset=\"utf-8\"><title>Parental control console</title></head><body>"
                    + "<h1>Parent console</h1>" + error
                    + "<form method=\"post\" action=\"console\">"
                    + "<input name=\"email\" type=\"email\" placeholder=\"E-mail\">"
                    + "<input name=\"password\" type=\"password\" placeholder=\"Password\">"
                    + "<button type=\"submit\">Log in</button></form></body></html>";
        }
        send(exchange, 200, "text/html; charset=utf-8", page);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // 0 would mean a chunked body; -1 is an empty one.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer();
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
