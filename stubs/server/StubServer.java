// Stand-in for the app's server (which does not exist here): a small HTTPS server on 127.0.0.1
// (the JDK's HttpsServer and Gson) answering every call of network/API from the seed data in
// stubs/server/seed.json and keeping what the app uploads in memory, with server ids and a new
// last_updated time, so that the next download returns it. Its certificate is made by keytool at
// build time (target/stub-server/server.p12); clients trust it through javax.net.ssl.trustStore.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Start it with {@code new StubServer(0).start()} (port 0 picks a free port), point the app at
 * {@link #url()} and {@link #stop()} it at the end; or from the command line with
 * {@code server.StubServer <port>}. Paths and JSON names are those of network/API and the models.
 * Tests can look at and change the data ({@link #rows}, {@link #add}, {@link #change},
 * {@link #setFarms}), force a status ({@link #fail}) and end every session ({@link #expireTokens}).
 */
public class StubServer {
    public static final Path SEED = Paths.get("stubs/server/seed.json");
    public static final Path KEY_STORE = Paths.get("target/stub-server/server.p12");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** GET list paths and their tables; the first four are paged and filtered by since. */
    private static final Map<String, String> LISTS = Map.of("/api/things/", "things",
            "/api/activities/", "activities", "/api/activity-photos/", "activity_photos",
            "/api/attachments/", "attachments", "/api/property-types/", "property_types",
            "/api/activity-type-categories/", "activity_type_categories",
            "/api/activity-types/", "activity_types");
    private static final Set<String> PAGED = Set.of("things", "activities", "activity_photos", "attachments");
    private static final List<String> TABLES = List.of("farms", "things", "property_types",
            "activity_type_categories", "activity_types", "activities", "activity_photos",
            "attachments", "client_info");
    /** Fields a row gets when it has none; things also get their type's default colour. */
    private static final Map<String, String> DEFAULTS = Map.of(
            "things", "{properties: [], boundaries: [], description: '', deleted: false}",
            "activities", "{value: '', location: [], deleted: false}",
            "activity_types", "{options: [], description: '', deleted: false}",
            "property_types", "{options: [], deleted: false}",
            "activity_type_categories", "{deleted: false}",
            "activity_photos", "{caption: '', deleted: false}",
            "attachments", "{deleted: false}");
    private static final Pattern PATCH = Pattern.compile("/api/(things|activities)/(\\d+)/(properties/)?");
    private static final Pattern EXIF_DATE = Pattern.compile("(\\d{4}):(\\d\\d):(\\d\\d) (\\d\\d):(\\d\\d):(\\d\\d)");

    /** Items per page of the paged lists (things, activities, photos, attachments). */
    public int pageSize = 10;
    /** Prints each request with its status (the command line sets it). */
    public boolean verbose;

    private final Path seed, keyStore;
    private int port;
    private HttpsServer https;
    private ExecutorService executor;
    private JsonObject client;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();   // access token -> username
    private final Map<String, byte[]> media = new HashMap<>();    // path -> file
    private final Map<String, Integer> failures = new LinkedHashMap<>(); // path prefix -> status

    public StubServer(int port) {
        this(port, SEED, KEY_STORE);
    }

    public StubServer(int port, Path seed, Path keyStore) {
        this.port = port;
        this.seed = seed;
        this.keyStore = keyStore;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        server.verbose = true;
        server.start();
        System.out.println("Stub server listening at " + server.url() + " (seed " + server.seed + ")");
    }

    /** Listens on 127.0.0.1; the seed is loaded on the first start (a restart keeps the data and port). */
    public synchronized StubServer start() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        // The JVM's first TLS provider: under Robolectric that is Conscrypt, which also breaks the
        // JDK's own TLS (its EC parameters fail SunJSSE's class initialisation).
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(executor);
        https.start();
        port = https.getAddress().getPort();
        if (tables.isEmpty()) load();
        return this;
    }

    public synchronized void stop() {
        if (https == null) return;
        https.stop(0);
        executor.shutdownNow();
        https = null;
    }

    public int port() {
        return port;
    }

    /** The address to store as the app's server URL, e.g. https://127.0.0.1:8443 */
    public String url() {
        return "https://127.0.0.1:" + port;
    }

    // ---- for tests ----

    /** The rows of a table (seed.json's names: things, activities, activity_photos, client_info…). */
    public synchronized List<JsonObject> rows(String table) {
        return new ArrayList<>(tables.get(table));
    }

    /** Adds a row as if the server had changed it now (an id is given when it has none). */
    public synchronized JsonObject add(String table, JsonObject row) {
        List<JsonObject> rows = tables.get(table);
        if (!row.has("id") || row.get("id").isJsonNull())
            row.addProperty("id", rows.stream().mapToInt(r -> r.get("id").getAsInt()).max().orElse(0) + 1);
        defaults(table, row);
        rows.add(touch(table, row));
        return row;
    }

    /** Sets the given fields of a row and stamps it as changed now; null when there is no such row. */
    public synchronized JsonObject change(String table, int id, JsonObject fields) {
        JsonObject row = find(table, id);
        if (row == null) return null;
        fields.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
        return touch(table, row);
    }

    /** Gives a user these farms (none: the user has no farms). */
    public synchronized void setFarms(String username, int... farmIds) {
        JsonArray ids = new JsonArray();
        for (int id : farmIds) ids.add(id);
        users.get(username).add("farms", ids);
    }

    /** Answers every request whose path starts with pathPrefix (e.g. "/api/farms/") with this status; 0 ends it. */
    public synchronized void fail(String pathPrefix, int status) {
        if (status == 0) failures.remove(pathPrefix);
        else failures.put(pathPrefix, status);
    }

    /** Forgets every issued token: the next authenticated call gets 401. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** A file served by the server (an uploaded photo, say), by its URL or path; null if none. */
    public synchronized byte[] file(String url) {
        return media.get(URI.create(url).getPath());
    }

    // ---- seed ----

    private void load() throws IOException {
        JsonObject s;
        try (Reader in = Files.newBufferedReader(seed, UTF_8)) {
            s = GSON.fromJson(in, JsonObject.class);
        }
        client = s.getAsJsonObject("client");
        for (JsonElement u : s.getAsJsonArray("users"))
            users.put(u.getAsJsonObject().get("username").getAsString(), u.getAsJsonObject());
        long seedTime = s.get("seed_time").getAsLong();
        for (String table : TABLES) {
            List<JsonObject> rows = new ArrayList<>();
            tables.put(table, rows);
            if (!s.has(table)) continue;
            for (JsonElement e : s.getAsJsonArray(table)) {
                JsonObject row = defaults(table, e.getAsJsonObject());
                if (DEFAULTS.containsKey(table) && !row.has("last_updated")) row.addProperty("last_updated", seedTime);
                rows.add(row);
            }
        }
        for (JsonObject photo : tables.get("activity_photos"))
            photo.addProperty("image", serve("/media/photos/" + photo.get("id") + ".jpg", jpeg(photo.get("id").getAsInt())));
        for (JsonObject a : tables.get("attachments")) {
            byte[] content = a.remove("content").getAsString().getBytes(UTF_8);
            a.addProperty("file", serve("/media/attachments/" + a.get("id") + "/" + a.get("filename").getAsString(), content));
        }
    }

    private static JsonObject defaults(String table, JsonObject row) {
        if (DEFAULTS.containsKey(table))
            GSON.fromJson(DEFAULTS.get(table), JsonObject.class).entrySet().forEach(e -> {
                if (!row.has(e.getKey())) row.add(e.getKey(), e.getValue());
            });
        if (table.equals("things") && !row.has("colour"))
            row.addProperty("colour", "THING".equals(str(row, "type")) ? "3688BF" : "8E4ED6");
        return row;
    }

    /** A small JPEG picture (a colour gradient). */
    private static byte[] jpeg(int seed) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 64; x++)
                image.setRGB(x, y, (x * 4 << 16) | (y * 5 << 8) | (seed * 37 & 0xff));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.setUseCache(false);
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Keeps a file at a path and gives its URL. */
    private String serve(String path, byte[] content) {
        media.put(path, content);
        return url() + path;
    }

    // ---- requests ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        synchronized (this) {
            try {
                reply = route(ex);
            } catch (RuntimeException e) {
                // Malformed numbers, missing JSON fields, a body that is not JSON: the client's fault.
                reply = error(400, String.valueOf(e));
            }
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        for (Map.Entry<String, Integer> f : failures.entrySet())
            if (path.startsWith(f.getKey())) return error(f.getValue(), "Forced failure.");
        if (method.equals("GET") && path.startsWith("/media/"))
            return media.containsKey(path) ? new Reply(200, URLConnection.guessContentTypeFromName(path), media.get(path)) : error(404, "Not found.");
        if (method.equals("POST") && path.equals("/o/token/"))
            return token(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));

        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (user == null) return error(401, "Authentication credentials were not provided.");

        String table = LISTS.get(path);
        if (method.equals("GET") && table != null) return list(table, path, query, user);
        if (method.equals("GET") && path.equals("/api/farms/")) return json(200, farms(user));
        if (method.equals("POST") && path.equals("/api/activity-photos/")) return postPhoto(ex);
        if (method.equals("POST") && path.equals("/api/client-info/"))
            return json(201, add("client_info", body(ex)));
        if (method.equals("POST") && path.equals("/api/things/")) return postThing(body(ex));
        if (method.equals("POST") && path.equals("/api/activities/")) return postActivity(body(ex), user);
        Matcher m = PATCH.matcher(path);
        if (method.equals("PATCH") && m.matches()) {
            JsonObject row = find(m.group(1), Integer.parseInt(m.group(2))), body = body(ex);
            if (row == null) return error(404, "Not found.");
            if (m.group(3) != null) patchProperties(row, body.getAsJsonArray("properties"));
            else body.entrySet().stream().filter(e -> !e.getKey().equals("id")).forEach(e -> row.add(e.getKey(), e.getValue()));
            return json(200, touch(m.group(1), row));
        }
        boolean known = LISTS.containsKey(path) || path.equals("/api/farms/") || path.equals("/api/client-info/") || m.matches();
        return known ? error(405, "Method not allowed.") : error(404, "Not found.");
    }

    /** OAuth2 password grant. */
    private Reply token(Map<String, String> form) {
        if (!"password".equals(form.get("grant_type")))
            return json(400, obj("error", "unsupported_grant_type"));
        if (client != null && !(str(client, "client_id").equals(form.get("client_id"))
                && str(client, "client_secret").equals(form.get("client_secret"))))
            return json(401, obj("error", "invalid_client"));
        JsonObject user = users.get(form.get("username"));
        if (user == null || !str(user, "password").equals(form.get("password"))) {
            JsonObject e = obj("error", "invalid_grant");
            e.addProperty("error_description", "Invalid credentials given.");
            return json(400, e);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(user, "username"));
        JsonObject t = obj("access_token", token);
        t.addProperty("expires_in", 36000);
        t.addProperty("token_type", "Bearer");
        t.addProperty("scope", "read write");
        t.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        return json(200, t);
    }

    private List<Integer> farmIds(String user) {
        List<Integer> ids = new ArrayList<>();
        users.get(user).getAsJsonArray("farms").forEach(e -> ids.add(e.getAsInt()));
        return ids;
    }

    private List<JsonObject> farms(String user) {
        return tables.get("farms").stream().filter(f -> farmIds(user).contains(f.get("id").getAsInt())).collect(Collectors.toList());
    }

    /** A farm's rows: the paged tables in pages of pageSize, changed at or after since when given. */
    private Reply list(String table, String path, Map<String, String> query, String user) {
        if (!query.containsKey("farm")) return error(400, "The farm parameter is required.");
        int farm = Integer.parseInt(query.get("farm"));
        if (!farmIds(user).contains(farm)) return error(403, "You do not have permission to perform this action.");
        boolean paged = PAGED.contains(table);
        Long since = paged && query.containsKey("since") ? Long.valueOf(query.get("since")) : null;
        List<JsonObject> rows = tables.get(table).stream()
                .filter(r -> farmOf(table, r) == farm && (since == null || r.get("last_updated").getAsLong() >= since))
                .collect(Collectors.toList());
        if (!paged) return json(200, rows);
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        int from = (page - 1) * pageSize, to = Math.min(from + pageSize, rows.size());
        if (page < 1 || page > 1 && from >= rows.size()) return error(404, "Invalid page.");
        JsonObject out = new JsonObject();
        out.addProperty("count", rows.size());
        out.addProperty("next", to < rows.size() ? url() + path + "?farm=" + farm
                + (since == null ? "" : "&since=" + since) + "&page=" + (page + 1) : null);
        out.add("results", GSON.toJsonTree(rows.subList(from, to)));
        return json(200, out);
    }

    /** The farm a row belongs to: its farm_id, or that of its thing (or type), or of its activity. */
    private int farmOf(String table, JsonObject row) {
        if (row == null) return -1;
        switch (table) {
            case "activities":
                JsonObject thing = find("things", num(row, "thing_id"));
                return thing != null ? farmOf("things", thing) : farmOf("activity_types", find("activity_types", num(row, "activity_type_id")));
            case "activity_photos":
            case "attachments":
                return farmOf("activities", find("activities", num(row, "activity_id")));
            default:
                Integer farm = num(row, "farm_id");
                return farm == null ? -1 : farm;
        }
    }

    private Reply postThing(JsonObject thing) {
        Integer parent = num(thing, "parent_id");
        if (str(thing, "name") == null || str(thing, "type") == null || find("farms", num(thing, "farm_id")) == null
                || parent != null && find("things", parent) == null)
            return error(400, "A thing needs a name, a type, a known farm_id and a known parent_id (or none).");
        thing.remove("id");
        return json(201, add("things", thing));
    }

    private void patchProperties(JsonObject thing, JsonArray changed) {
        JsonArray properties = thing.getAsJsonArray("properties");
        for (JsonElement e : changed) {
            JsonObject p = e.getAsJsonObject();
            for (int i = properties.size() - 1; i >= 0; i--)
                if (properties.get(i).getAsJsonObject().get("property_type_id").equals(p.get("property_type_id")))
                    properties.remove(i);
            properties.add(p);
        }
    }

    private Reply postActivity(JsonObject activity, String user) {
        if (find("things", num(activity, "thing_id")) == null || find("activity_types", num(activity, "activity_type_id")) == null)
            return error(400, "An activity needs a known thing_id and activity_type_id.");
        activity.remove("id");
        if (str(activity, "username") == null) activity.addProperty("username", user);
        return json(201, add("activities", activity));
    }

    /** Multipart upload: part "image" (the file), "activity_id" and, when the EXIF has no date, "date_taken". */
    private Reply postPhoto(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return error(400, "Multipart form data expected.");
        String boundary = type.substring(b + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
        String all = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1), fileName = "photo.jpg";
        Map<String, String> parts = new HashMap<>();
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find() || !part.endsWith("\r\n")) continue;
            parts.put(name.group(1), part.substring(h + 4, part.length() - 2));
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            if (file.find()) fileName = file.group(1);
        }
        String image = parts.get("image"), activityId = parts.get("activity_id");
        if (image == null || activityId == null || find("activities", Integer.parseInt(activityId.trim())) == null)
            return error(400, "A photo needs an image and a known activity_id.");
        JsonObject photo = new JsonObject();
        photo.addProperty("activity_id", Integer.parseInt(activityId.trim()));
        photo.addProperty("date_taken", parts.containsKey("date_taken") ? Long.parseLong(parts.get("date_taken").trim()) : exifDate(image));
        add("activity_photos", photo);
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        photo.addProperty("image", serve("/media/photos/" + photo.get("id") + ext, image.getBytes(ISO_8859_1)));
        return json(201, photo);
    }

    /** The EXIF date ("yyyy:MM:dd HH:mm:ss", the device's local time) in seconds; now if none. */
    private static long exifDate(String image) {
        Matcher d = EXIF_DATE.matcher(image.substring(0, Math.min(image.length(), 65536)));
        if (!d.find()) return Instant.now().getEpochSecond();
        int[] f = new int[6];
        for (int i = 0; i < 6; i++) f[i] = Integer.parseInt(d.group(i + 1));
        return LocalDateTime.of(f[0], f[1], f[2], f[3], f[4], f[5]).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    // ---- helpers ----

    /** Stamps a row as changed now. Instant.now(), not System.currentTimeMillis(), which Robolectric fakes in the classes it loads. */
    private static JsonObject touch(String table, JsonObject row) {
        if (DEFAULTS.containsKey(table)) row.addProperty("last_updated", Instant.now().getEpochSecond());
        return row;
    }

    private JsonObject find(String table, Integer id) {
        if (id == null) return null;
        return tables.get(table).stream().filter(r -> r.get("id").getAsInt() == id).findFirst().orElse(null);
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        JsonObject body = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), UTF_8), JsonObject.class);
        if (body == null) throw new IllegalArgumentException("A JSON object body is required.");
        return body;
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return params;
    }

    private static Integer num(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    private static String str(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json", GSON.toJson(body).getBytes(UTF_8));
    }

    private static Reply error(int status, String detail) {
        return json(status, obj("detail", detail));
    }
}
