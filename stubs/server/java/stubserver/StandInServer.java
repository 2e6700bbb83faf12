// Stand-in for the app's REST server: loads seed.json, keeps every record in memory and answers the
// app's endpoints under /v3 on 127.0.0.1 over HTTPS (com.sun.net.httpserver + Gson), with the key
// the build makes in target/stub-server.p12. Success and refusal are HTTP 200 with status_code in
// the JSON body, as the app reads them.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final boolean LOG = Boolean.getBoolean("stubserver.log");
    static final String[] TABLES = {"absents", "documents", "facing_shares", "stock_opnames", "orders", "exchanges", "reviews", "messages"};

    interface Route {
        void handle(Req r) throws Exception;
    }

    final JsonObject db;
    final Path filesDir;
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer http;
    private int nextId = 1000;

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
            server.http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.http.setHttpsConfigurator(new HttpsConfigurator(tls(Paths.get(System.getProperty("stubserver.keystore", "target/stub-server.p12")))));
            server.http.createContext("/", server::dispatch);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** TLS with the key and certificate for 127.0.0.1 in the PKCS12 file (password "stubserver"). */
    private static SSLContext tls(Path keystore) throws IOException {
        char[] password = "stubserver".toCharArray();
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The whole in-memory state: the seed tables plus every table the app's posts fill. */
    public JsonObject data() {
        return db;
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in REST server at https://127.0.0.1:" + server.port() + "/v3");
    }

    private StandInServer(Path seed) throws IOException {
        db = JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        filesDir = seed.toAbsolutePath().getParent().resolve("files");
        for (String t : TABLES)
            if (!db.has(t)) db.add(t, new JsonArray());
        for (String t : new String[]{"absents", "work_schedules"})
            for (JsonObject o : rows(t))
                for (String k : new String[]{"absent_date", "date"})
                    if (o.has(k)) o.addProperty(k, day(s(o, k)));
        for (Map.Entry<String, JsonElement> e : db.entrySet())
            if (e.getValue().isJsonArray())
                for (JsonElement o : e.getValue().getAsJsonArray())
                    if (o.isJsonObject()) nextId = Math.max(nextId, i(o.getAsJsonObject(), "id") + 1);
        CommonRoutes.register(this);
        UserRoutes.register(this);
    }

    private synchronized void dispatch(HttpExchange ex) {
        Req r = null;
        try {
            String path = ex.getRequestURI().getRawPath();
            String key = !path.startsWith("/v3/") ? "" : path.startsWith("/v3/updates/") ? "/updates/" : path.substring(3);
            r = new Req(ex, path);
            Route route = routes.get(key);
            if (route == null)
                r.send(404, "application/json", GSON.toJson(fail(404, "Not found: " + path)).getBytes(StandardCharsets.UTF_8));
            else
                route.handle(r);
        } catch (IllegalArgumentException e) {
            reply(r, fail(400, e.getMessage()), 200);
        } catch (Exception e) {
            e.printStackTrace();
            reply(r, fail(500, "Internal error: " + e), 500);
        } finally {
            ex.close();
        }
    }

    private static void reply(Req r, JsonObject body, int status) {
        try {
            if (r != null) r.send(status, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    void route(String path, boolean needsToken, Route route) {
        routes.put(path, !needsToken ? route : r -> {
            Integer id = tokens.get(r.bearer());
            if (id == null || (r.user = find("users", id)) == null)
                r.json(fail(401, "Unauthorized: missing or invalid token"));
            else
                route.handle(r);
        });
    }

    // ---- records -------------------------------------------------------------------------------

    List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        if (db.has(table))
            for (JsonElement e : db.getAsJsonArray(table)) list.add(e.getAsJsonObject());
        return list;
    }

    List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> list = rows(table);
        list.removeIf(filter.negate());
        return list;
    }

    JsonObject find(String table, int id) {
        for (JsonObject o : rows(table))
            if (i(o, "id") == id) return o;
        return null;
    }

    /** Adds a record with a new id and a created time, or replaces the one with the same key values. */
    JsonObject upsert(String table, JsonObject rec, String... keys) {
        JsonArray arr = db.getAsJsonArray(table);
        for (int n = 0; n < arr.size(); n++) {
            JsonObject old = arr.get(n).getAsJsonObject();
            boolean same = keys.length > 0;
            for (String k : keys) same &= String.valueOf(old.get(k)).equals(String.valueOf(rec.get(k)));
            if (same) {
                rec.add("id", old.get("id"));
                rec.add("created", old.get("created"));
                rec.addProperty("updated", stamp());
                arr.set(n, rec);
                return rec;
            }
        }
        rec.addProperty("id", nextId++);
        rec.addProperty("created", stamp());
        arr.add(rec);
        return rec;
    }

    String newToken(int userId) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, userId);
        return token;
    }

    /** The user without password, as the app's SimpleUser reads it. */
    JsonObject publicUser(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("outlet_ids");
        o.addProperty("user_id", i(u, "id"));
        return o;
    }

    /** Every user below the leader, through the leader_user_id chain. */
    List<JsonObject> subordinates(int leaderId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : rows("users"))
            for (int leader = i(u, "leader_user_id"), hops = 0; leader != 0 && hops < 10; leader = i(find("users", leader), "leader_user_id"), hops++)
                if (leader == leaderId) {
                    out.add(u);
                    break;
                }
        return out;
    }

    boolean leads(int leaderId, int userId) {
        return subordinates(leaderId).stream().anyMatch(u -> i(u, "id") == userId);
    }

    /** An attendance record as get_absents and get_leader_attended_users give it: with its outlet, user, project, customer and report counts. */
    JsonObject absentView(JsonObject a) {
        JsonObject o = a.deepCopy();
        int id = i(a, "id");
        for (String k : new String[]{"outlet_code", "outlet_name", "outlet_address", "outlet_location_coordinates"})
            o.add(k, null);
        copyPrefixed(o, find("outlets", i(a, "outlet_id")), "outlet_");
        JsonObject user = find("users", i(a, "user_id"));
        copyPrefixed(o, user, "user_profile_");
        o.addProperty("username", s(user, "username"));
        JsonObject project = find("projects", i(a, "project_id"));
        o.addProperty("project_code", s(project, "project_code"));
        o.addProperty("project_name", s(project, "project_name"));
        copyPrefixed(o, find("customers", i(a, "customer_id")), "customer_");
        o.addProperty("absent_id", id);
        o.addProperty("bsent_reason", s(a, "absent_reason"));
        int minutes = 0;
        if (!empty(s(a, "absent_time_from")) && !empty(s(a, "absent_time_to")))
            minutes = (int) Math.max(0, java.time.Duration.between(LocalTime.parse(s(a, "absent_time_from")), LocalTime.parse(s(a, "absent_time_to"))).toMinutes());
        o.addProperty("duration", minutes);
        o.addProperty("formatted_duration", String.format("%02d:%02d", minutes / 60, minutes % 60));
        Predicate<JsonObject> mine = r -> i(r, "absent_id") == id;
        o.addProperty("transaction_absent_documents", rows("documents", mine).size());
        o.addProperty("transaction_absent_facing_share_product_categories", rows("facing_shares", mine).size());
        o.addProperty("transaction_absent_order_products", rows("orders", mine).size());
        o.addProperty("transaction_absent_product_exchanges", rows("exchanges", mine).size());
        o.addProperty("transaction_absent_stock_opname_products", rows("stock_opnames", mine).size());
        o.addProperty("transaction_absent_stock_opname_out_of_stock_products", rows("stock_opnames", mine.and(r -> i(r, "stock_opname_product_is_out_of_stock") == 1)).size());
        o.addProperty("transaction_absent_stock_opname_pricing_products", rows("stock_opnames", mine.and(r -> d(r, "stock_opname_product_price") > 0 || d(r, "stock_opname_product_promo_price") > 0)).size());
        o.addProperty("transaction_absent_user_reviews", rows("reviews", mine).size());
        return o;
    }

    private static void copyPrefixed(JsonObject to, JsonObject from, String prefix) {
        if (from == null) return;
        for (Map.Entry<String, JsonElement> e : from.entrySet())
            if (e.getKey().startsWith(prefix)) to.add(e.getKey(), e.getValue().deepCopy());
    }

    /** The list as the app's list views page it: `page` (1-based) and `limit` (default 10); past the end, an empty data. Without `page`, all of it. */
    static JsonObject page(Req r, List<JsonObject> list) {
        int page = r.i("page", 0), limit = Math.max(1, r.i("limit", 10));
        List<JsonObject> part = page <= 0 ? list : list.subList(Math.min(list.size(), (page - 1) * limit), Math.min(list.size(), page * limit));
        JsonObject o = ok("OK");
        o.add("data", GSON.toJsonTree(part));
        o.addProperty("page", Math.max(page, 1));
        o.addProperty("limit", page <= 0 ? list.size() : limit);
        o.addProperty("total", list.size());
        return o;
    }

    static boolean matches(String q, JsonObject o, String... keys) {
        if (empty(q)) return true;
        for (String k : keys)
            if (s(o, k) != null && s(o, k).toLowerCase().contains(q.trim().toLowerCase())) return true;
        return false;
    }

    // ---- small helpers -------------------------------------------------------------------------

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", 200);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", code);
        o.addProperty("message", message);
        o.add("data", null);
        return o;
    }

    static int i(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsInt();
    }

    static double d(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsDouble();
    }

    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** A date as yyyy-MM-dd from TODAY, YESTERDAY, TOMORROW, a day offset like "-3" or "+1", or a date; null for none. */
    static String day(String v) {
        if (empty(v) || v.equals("null")) return null;
        LocalDate today = LocalDate.now();
        switch (v.toUpperCase()) {
            case "TODAY": return today.toString();
            case "YESTERDAY": return today.minusDays(1).toString();
            case "TOMORROW": return today.plusDays(1).toString();
            default:
                if (v.matches("[+-]?\\d{1,4}")) return today.plusDays(Integer.parseInt(v.replace("+", ""))).toString();
                try {
                    return LocalDate.parse(v).toString();
                } catch (Exception e) {
                    throw new IllegalArgumentException("Not a date: " + v);
                }
        }
    }

    static String now() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    static String stamp() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
