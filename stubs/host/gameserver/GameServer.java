// Stand-in for the game's servers (config, passport, payment, BI, content...): one local HTTP
// and HTTPS server on this machine that the start and the tests launch. Each part registers its
// endpoints in its own *Api class; their data lives in stubs/server.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public final class GameServer {
    /** The folder of the stand-in's data. */
    public static final File DATA = new File("stubs/server");
    /** FPX's asset, whose log-agent address names the fixed port that is served as well. */
    private static final File FPX_CONFIG = new File("src/main/assets/fpx_config.json");

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private static GameServer running;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Every request that reached the server, oldest first. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private HttpsServer https;

    /** The server of this JVM, started on first use. */
    public static synchronized GameServer start() throws Exception {
        if (running == null) {
            GameServer server = new GameServer();
            server.listen();
            ConfigApi.register(server);
            BaseApi.register(server);
            CoreApi.register(server);
            AccountApi.register(server);
            PayApi.register(server);
            GiftStoreApi.register(server);
            ContentApi.register(server);
            PrivacyApi.register(server);
            running = server;
        }
        return running;
    }

    /** http://127.0.0.1:port */
    public String http() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** https://localhost:port */
    public String https() {
        return "https://" + host();
    }

    /** localhost:port of the HTTPS listener, for the setters that add https:// themselves. */
    public String host() {
        return "localhost:" + https.getAddress().getPort();
    }

    /** Serves a path: an exact path, or every path under one that ends in '/'. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void listen() throws Exception {
        char[] pass = "localpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DATA, "local.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // The app's HTTPS clients trust this server's own certificate.
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        List<HttpServer> servers = new ArrayList<>(List.of(http, https));
        // FPX's stats wrapper and device fingerprint post to the addresses of its asset, which
        // name a fixed port here: the same routes are served on it too. Two test forks may start
        // at once and only one can hold it, so a taken port is skipped (pom.xml runs the FPX
        // test alone).
        int fixed = new URL(new JSONObject(ConfigApi.read(FPX_CONFIG)).getString("logagent_url")).getPort();
        try {
            HttpsServer fpx = HttpsServer.create(new InetSocketAddress("127.0.0.1", fixed), 0);
            fpx.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(fpx);
        } catch (BindException skipped) {
            // Another fork's server holds it.
        }
        for (HttpServer server : servers) {
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    private Route find(String path) {
        Route route = routes.get(path);
        String prefix = path;
        while (route == null && prefix.length() > 1) {
            prefix = prefix.substring(0, prefix.lastIndexOf('/', prefix.length() - 2) + 1);
            route = routes.get(prefix);
        }
        return route;
    }

    private void serve(HttpExchange exchange) {
        Reply reply;
        try {
            Request request = new Request(exchange);
            requests.add(request);
            Route route = find(request.path);
            reply = route == null ? Reply.status(404, "no such endpoint: " + request.path) : route.handle(request);
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception ignored) {
            exchange.close();
        }
    }

    /** What a client sent. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange exchange) throws Exception {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The url-encoded form of the body, then the query's parameters. */
        public Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<>(query);
            String type = header("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                form.putAll(parseForm(text()));
            }
            return form;
        }

        static Map<String, String> parseForm(String raw) {
            Map<String, String> form = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return form;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return form;
        }
    }

    /** What the server answers. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
