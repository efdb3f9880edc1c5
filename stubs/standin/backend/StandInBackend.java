// Stands in for the app's backend (a small working replacement): the JSON API under
// /MobileApp/app/api/v1/ and /app/api/v1/ and the reservation web pages, served over HTTPS from
// the seed data in seed.json and the state the calls build on it.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Entry point. start() binds 127.0.0.1:443 (system property standin.port overrides the port) with
 * the key store ${tls.dir}/server.p12 (standin.keystore overrides the path), password "changeit".
 * Every host name in hosts.txt resolves here; routing looks at the path only.
 */
public final class StandInBackend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String[] API_PREFIXES = {"/MobileApp/app/api/v1/", "/app/api/v1/"};

    /**
     * The running server is registered JVM-wide under this system-properties key as a command
     * consumer, so a copy of this class in another class loader (Robolectric sandboxes) finds it
     * instead of binding the port twice, and its reset()/setMaintenance()/stop() reach the data
     * that actually answers.
     */
    private static final String CONTROL = "standin.backend.control";

    private static HttpsServer server;
    private static ExecutorService executor;
    private static BackendData data;

    private StandInBackend() {
    }

    @SuppressWarnings("unchecked")
    private static Consumer<String[]> control() {
        return (Consumer<String[]>) System.getProperties().get(CONTROL);
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (control() != null) {
            return;
        }
        try {
            data = new BackendData();
            int port = Integer.parseInt(System.getProperty("standin.port", "443"));
            String keystore = System.getProperty("standin.keystore",
                    System.getProperty("tls.dir", "target/tls") + "/server.p12");
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.host", "127.0.0.1"), port), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StandInBackend::handle);
            executor = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "standin-backend");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
            System.getProperties().put(CONTROL, (Consumer<String[]>) StandInBackend::command);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (control() != null) {
            control().accept(new String[]{"stop"});
        }
    }

    /** Puts every store back to the seed (reservations, devices, sessions, favourites...). */
    public static synchronized void reset() {
        if (control() != null) {
            control().accept(new String[]{"reset"});
        }
    }

    /**
     * Switches maintenance on (512 whole service, 513 partial, 514 member information only) or
     * off (0). The reason is what the app shows.
     */
    public static synchronized void setMaintenance(int httpStatus, String reason) {
        if (control() != null) {
            control().accept(new String[]{"maintenance", String.valueOf(httpStatus), reason});
        }
    }

    /** Publishes the Android app versions that getVersion answers as required and recommended. */
    public static synchronized void setAndroidVersions(String required, String recommended) {
        if (control() != null) {
            control().accept(new String[]{"versions", required, recommended});
        }
    }

    /** Runs in the class loader that owns the server. */
    private static void command(String[] args) {
        synchronized (StandInBackend.class) {
            if (args[0].equals("stop")) {
                server.stop(0);
                executor.shutdownNow();
                server = null;
                executor = null;
                System.getProperties().remove(CONTROL);
                return;
            }
            synchronized (data) {
                if (args[0].equals("reset")) {
                    data.reset();
                } else if (args[0].equals("maintenance")) {
                    data.setMaintenance(Integer.parseInt(args[1]), args[2]);
                } else if (args[0].equals("versions")) {
                    data.setAndroidVersions(args[1], args[2]);
                }
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Call call;
        try {
            call = new Call(ex);
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        Reply reply;
        try {
            String rest = null;
            for (String prefix : API_PREFIXES) {
                if (call.path.startsWith(prefix)) {
                    rest = call.path.substring(prefix.length());
                    break;
                }
            }
            synchronized (data) {
                if (rest != null) {
                    reply = api(call, rest);
                } else {
                    reply = new WebPages(data).handle(call);
                }
            }
        } catch (RuntimeException e) {
            JsonObject body = ApiError.envelope("999", "internal error: " + e, null);
            reply = Reply.json(500, body);
        }
        reply.send(ex, call);
    }

    private static Reply api(Call call, String name) {
        if (!data.str(data.state, "apiKey").equals(call.header("X-TRent-Api-Key"))) {
            return Reply.json(403, ApiError.envelope("403", "API key missing or wrong", "X-TRent-Api-Key"));
        }
        try {
            JsonObject maintenance = data.state.getAsJsonObject("maintenance");
            int mStatus = maintenance.get("httpStatus").getAsInt();
            String reason = data.str(maintenance, "reason");
            // Partial maintenance (513) also answers the version check, which the news screen reads.
            if (mStatus == 513 || mStatus == 512 && !name.equals("common/getVersion")) {
                return Reply.json(mStatus, ApiError.envelope(String.valueOf(mStatus), reason, null));
            }
            if (mStatus == 514 && (name.startsWith("customer/") || name.startsWith("mile/"))) {
                return Reply.json(514, ApiError.envelope("514", reason, null));
            }
            JsonObject body = new ApiService(data).call(name, call);
            if (body == null) {
                return Reply.json(404, ApiError.envelope("404", "no such API: " + name, null));
            }
            return Reply.json(200, body);
        } catch (ApiError e) {
            return Reply.json(e.httpStatus, e.body());
        }
    }

    /** One request: path, the form and query parameters, cookies and headers. */
    static final class Call {
        final HttpExchange ex;
        final String path;
        /** The Host header as sent (with a port only when not 443): pages build their links on it. */
        final String host;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        final List<String> setCookies = new ArrayList<>();

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.path = ex.getRequestURI().getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "127.0.0.1" : h;
            parseForm(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(buf);
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (buf.size() > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                parseForm(buf.toString(StandardCharsets.UTF_8));
            }
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String line : cookieHeaders) {
                    for (String pair : line.split(";")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                        }
                    }
                }
            }
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.put(k, v);
            }
        }

        /** The trimmed parameter, or null when absent or empty (the app drops empty values). */
        String p(String name) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String cookie(String name) {
            String v = cookies.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        void setCookie(String name, String value) {
            cookies.put(name, value == null ? "" : value);
            if (value == null || value.isEmpty()) {
                setCookies.add(name + "=; Path=/; Max-Age=0");
            } else {
                setCookies.add(name + "=" + value + "; Path=/");
            }
        }
    }

    /** What goes back: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(int status, JsonObject body) {
            return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(body));
        }

        static Reply html(int status, String body) {
            return new Reply(status, "text/html; charset=UTF-8", body);
        }

        void send(HttpExchange ex, Call call) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            for (String c : call.setCookies) {
                ex.getResponseHeaders().add("Set-Cookie", c);
            }
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
            ex.close();
        }
    }

    /** A business error: HTTP status (200 unless 401...), body status and the invalid params. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int httpStatus;
        final String status;
        final String param;
        String type;

        ApiError(int httpStatus, String status, String param, String reason) {
            super(reason);
            this.httpStatus = httpStatus;
            this.status = status;
            this.param = param;
        }

        /** Invalid or missing parameter: HTTP 200, status "2". */
        static ApiError invalid(String param, String reason) {
            return new ApiError(200, "2", param, reason);
        }

        ApiError type(String t) {
            this.type = t;
            return this;
        }

        JsonObject body() {
            JsonObject o = envelope(status, getMessage(), param);
            if (type != null) {
                o.addProperty("type", type);
            }
            return o;
        }

        static JsonObject envelope(String status, String reason, String param) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("message", reason);
            JsonArray list = new JsonArray();
            JsonObject item = new JsonObject();
            if (param != null) {
                item.addProperty("name", param);
            }
            item.addProperty("reason", reason);
            list.add(item);
            o.add("invalid_params", list);
            return o;
        }
    }
}
