/*
 * Stand-in for the school's servers, which can't be had: the REST API (port 3500, the paths of
 * ApiCallInterface), the file server (port 4000: multipart POST /server-uploads with the parts
 * userPath and file, GET of any stored path) and the socket.io chat server (port 3501: join,
 * privateMessage -> getMessage). Its data is loaded fresh from stubs/data/seed.json (the folder is
 * the system property hogwarts.data) on every start and kept in memory as Gson JSON, so a write
 * changes what the next read returns. The REST routes live in Api.
 */
package school;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.netty.channel.EventLoopGroup;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SchoolServer {
    public static final int API_PORT = 3500, FILE_PORT = 4000, SOCKET_PORT = 3501;
    private static final Pattern DATE_TOKEN = Pattern.compile("\\$\\{([+-]?\\d+)\\|([^}]*)\\}");

    /** A REST handler: gets the request, returns the reply's data. */
    interface Handler {
        JsonElement handle(Req q);
    }

    /** A failure the client is told about: {status:{code}, data:{message}}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One REST request: path values, JSON body, the signed-in user and the token. */
    static final class Req {
        final String[] p;
        final JsonObject b;
        final String uid, token;

        Req(String[] p, JsonObject b, String uid, String token) {
            this.p = p;
            this.b = b;
            this.uid = uid;
            this.token = token;
        }

        String str(String key) {
            return Api.str(b, key);
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path.replaceAll("\\{\\w+\\}", "([^/]+)"));
            this.open = open;
            this.handler = handler;
        }
    }

    final JsonObject db;
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final AtomicInteger uploadSeq = new AtomicInteger();
    private final Path files;
    private HttpServer api, fileServer;
    private SocketIOServer socket;
    private final Api rest;

    private SchoolServer(Path dataDir) throws IOException {
        files = dataDir.resolve("files");
        db = JsonParser.parseString(resolveDates(Files.readString(dataDir.resolve("seed.json")))).getAsJsonObject();
        rest = new Api(this);
        rest.register();
    }

    /** Starts the three servers on host, with data fresh from the seed file. */
    public static SchoolServer start(String host) throws Exception {
        SchoolServer s = new SchoolServer(Paths.get(System.getProperty("hogwarts.data", "stubs/data")));
        try {
            s.api = HttpServer.create(new InetSocketAddress(host, API_PORT), 0);
            s.api.createContext("/", s::serveApi);
            s.api.start();
            s.fileServer = HttpServer.create(new InetSocketAddress(host, FILE_PORT), 0);
            s.fileServer.createContext("/", s::serveFile);
            s.fileServer.start();
            s.startSocket(host);
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return s;
    }

    /** Stops the three servers and frees their ports. */
    public void stop() {
        if (api != null) api.stop(0);
        if (fileServer != null) fileServer.stop(0);
        if (socket != null) {
            quickShutdown(socket);
            socket.stop();
        }
        api = fileServer = null;
        socket = null;
    }

    /** Netty's graceful stop waits 2 s per thread group; ending them with no quiet period first makes stop() return at once. */
    private static void quickShutdown(SocketIOServer server) {
        try {
            for (String name : new String[]{"bossGroup", "workerGroup"}) {
                Field f = SocketIOServer.class.getDeclaredField(name);
                f.setAccessible(true);
                Object group = f.get(server);
                if (group instanceof EventLoopGroup) ((EventLoopGroup) group).shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.err.println("socket server: plain stop (" + e + ")");
        }
    }

    /** The live data (the seed's collections), for tests that need a state the app can't make. */
    public JsonObject data() {
        return db;
    }

    public static void main(String[] a) throws Exception {
        String host = System.getProperty("hogwarts.host", "127.0.0.1");
        SchoolServer s = start(host);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("School server on " + host + ": REST " + API_PORT + ", files " + FILE_PORT + ", socket " + SOCKET_PORT);
        Thread.currentThread().join();
    }

    void route(String method, String path, Handler h) {
        routes.add(new Route(method, path, false, h));
    }

    void open(String method, String path, Handler h) {
        routes.add(new Route(method, path, true, h));
    }

    /** Replaces each ${N|pattern} of the seed by today+N days in that date pattern. */
    private static String resolveDates(String text) {
        Matcher m = DATE_TOKEN.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, Integer.parseInt(m.group(1)));
            String date = new SimpleDateFormat(m.group(2), Locale.ENGLISH).format(c.getTime());
            m.appendReplacement(out, Matcher.quoteReplacement(date));
        }
        return m.appendTail(out).toString();
    }

    private void serveApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        int http = 200;
        JsonObject reply;
        try {
            reply = envelope(200, dispatch(ex, path));
        } catch (Fail f) {
            if (f.code == 401 && f.getMessage().startsWith("Not signed in")) http = 401;
            if (f.code == 404 && f.getMessage().startsWith("No such path")) http = 404;
            reply = envelope(f.code, Api.obj("message", f.getMessage()));
        } catch (RuntimeException e) {
            http = 500;
            reply = envelope(500, Api.obj("message", String.valueOf(e)));
        }
        send(ex, http, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement dispatch(HttpExchange ex, String path) throws IOException {
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            if (!r.method.equals(ex.getRequestMethod()) || !m.matches()) continue;
            String token = ex.getRequestHeaders().getFirst("x-auth-token");
            String uid = ex.getRequestHeaders().getFirst("x-auth-userid");
            if (!r.open && (token == null || uid == null || !uid.equals(tokens.get(token)))) {
                throw new Fail(401, "Not signed in: x-auth-token and x-auth-userid must name a signed-in user");
            }
            String[] p = new String[m.groupCount()];
            for (int i = 0; i < p.length; i++) p[i] = m.group(i + 1);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = text.isBlank() ? null : JsonParser.parseString(text);
            Req q = new Req(p, body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), uid, token);
            synchronized (db) {
                JsonElement data = r.handler.handle(q);
                return data == null ? JsonNull.INSTANCE : data;
            }
        }
        throw new Fail(404, "No such path: " + ex.getRequestMethod() + " " + path);
    }

    private static JsonObject envelope(int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("status", Api.obj("code", code, "message", code == 200 ? "success" : "failed"));
        o.add("data", data);
        return o;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(ex.getRequestMethod()) && path.equals("/server-uploads")) {
            String stored = storeUpload(ex);
            if (stored == null) send(ex, 400, "text/plain", "multipart parts userPath and file are required".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "text/plain", stored.getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = uploads.get(path);
        Path file = files.resolve(path.substring(1)).normalize();
        if (bytes == null && file.startsWith(files) && Files.isRegularFile(file)) bytes = Files.readAllBytes(file);
        if (bytes == null) send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, contentType(path), bytes);
    }

    /** Keeps the part "file" under /uploads/<userPath><n>-<file name> and returns that path. */
    private String storeUpload(HttpExchange ex) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) return null;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String userPath = null, fileName = null;
        byte[] content = null;
        for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (name.group(1).equals("userPath")) userPath = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (name.group(1).equals("file")) {
                fileName = file.find() ? file.group(1) : "file";
                content = value.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (userPath == null || content == null) return null;
        String folder = userPath.replaceAll("[^A-Za-z0-9_./-]", "").replace("..", "").replaceAll("^/+", "");
        if (!folder.isEmpty() && !folder.endsWith("/")) folder += "/";
        String stored = "/uploads/" + folder + uploadSeq.incrementAndGet() + "-" + fileName.replaceAll("[^A-Za-z0-9_.-]", "");
        uploads.put(stored, content);
        return stored;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".wav")) return "audio/wav";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * join puts the client in the room of its user id; privateMessage goes to the receiver's room as
     * getMessage, or, when the receiver is a group (a classroom), to the rooms of its members but the sender.
     */
    private void startSocket(String host) {
        Configuration c = new Configuration();
        c.setHostname(host);
        c.setPort(SOCKET_PORT);
        SocketConfig sc = new SocketConfig();
        sc.setReuseAddress(true);
        c.setSocketConfig(sc);
        socket = new SocketIOServer(c);
        socket.addEventListener("join", Object.class, (client, data, ack) -> client.joinRoom(String.valueOf(data)));
        socket.addEventListener("privateMessage", Object.class, (client, data, ack) -> {
            if (data instanceof Map) {
                String to = String.valueOf(((Map<?, ?>) data).get("receiver_id")), from = String.valueOf(((Map<?, ?>) data).get("sender_id"));
                Set<String> members;
                synchronized (db) {
                    members = rest.groupMembers(to);
                }
                if (members == null) socket.getRoomOperations(to).sendEvent("getMessage", data);
                else for (String m : members) if (!m.equals(from)) socket.getRoomOperations(m).sendEvent("getMessage", data);
            } else {
                System.err.println("privateMessage arrived as " + (data == null ? "null" : data.getClass().getSimpleName()) + ", not an object; not pushed: " + data);
            }
        });
        socket.start();
    }
}
