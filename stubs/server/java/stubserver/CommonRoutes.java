// Stand-in for the app's REST server: rest_auth, rest_common, rest_static, rest_userfunction and /updates.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static stubserver.StandInServer.d;
import static stubserver.StandInServer.empty;
import static stubserver.StandInServer.fail;
import static stubserver.StandInServer.i;
import static stubserver.StandInServer.matches;
import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.page;
import static stubserver.StandInServer.s;

final class CommonRoutes {
    private CommonRoutes() {
    }

    static void register(StandInServer srv) {
        // ---- rest_auth ----
        srv.route("/rest_auth/post_login", false, r -> {
            String username = r.need("username"), password = r.need("password");
            for (JsonObject u : srv.rows("users"))
                if (username.equals(s(u, "username")) && password.equals(s(u, "password"))) {
                    r.json(login(srv, u, srv.newToken(i(u, "id"))));
                    return;
                }
            r.json(fail(401, "Username or password do not match"));
        });
        srv.route("/rest_auth/get_login", true, r -> r.json(login(srv, r.user, r.bearer())));
        srv.route("/rest_auth/get_logout", true, r -> {
            srv.tokens.remove(r.bearer());
            r.json(ok("Logged out"));
        });
        srv.route("/rest_auth/post_change_password", true, r -> {
            String oldPassword = r.need("old_password"), newPassword = r.need("new_password");
            if (!oldPassword.equals(s(r.user, "password")))
                r.json(fail(403, "The old password is not correct"));
            else if (newPassword.length() < 4)
                r.json(fail(400, "The new password must have at least 4 characters"));
            else {
                r.user.addProperty("password", newPassword);
                r.json(ok("Password updated"));
            }
        });

        // ---- rest_common and updates (no token: the app's image loader and updater send none) ----
        srv.route("/rest_common/get_document", false, r -> {
            String f = r.need("f");
            byte[] bytes = srv.uploads.containsKey(f) ? srv.uploads.get(f) : seedFile(srv, f);
            if (bytes == null)
                r.send(404, "application/json", StandInServer.GSON.toJson(fail(404, "No document " + f)).getBytes());
            else
                r.send(200, mime(f), bytes);
        });
        srv.route("/updates/", false, r -> {
            JsonObject update = srv.db.getAsJsonObject("app_update");
            String name = r.path.substring("/v3/updates/".length());
            if (name.equals("download_app_config.json")) {
                String file = s(update, "file");
                byte[] apk = seedFile(srv, file);
                JsonObject o = new JsonObject();
                o.addProperty("version_code", i(update, "version_code"));
                o.addProperty("size_mb", apk == null ? 0 : Math.max(1, (int) Math.ceil(apk.length / 1048576.0)));
                o.addProperty("url", "https://" + r.ex.getRequestHeaders().getFirst("Host") + "/v3/updates/" + file);
                r.json(o);
                return;
            }
            byte[] bytes = seedFile(srv, name);
            if (bytes == null)
                r.send(404, "text/plain", ("No file " + name).getBytes());
            else
                r.send(200, mime(name), bytes);
        });

        // ---- rest_static ----
        srv.route("/rest_static/get_cached_values", false, r -> {
            JsonObject o = ok("OK"), data = new JsonObject();
            data.addProperty("server_timestamp", System.currentTimeMillis() / 1000);
            data.addProperty("server_date", LocalDate.now().toString());
            for (String t : new String[]{"users", "outlets", "products", "product_categories", "pe_templates", "absents"})
                data.addProperty("total_" + t, srv.rows(t).size());
            o.add("data", data);
            r.json(o);
        });
        srv.route("/rest_static/get_product_category_groups", true, r -> {
            int customer = r.i("customer_id", i(r.user, "customer_id"));
            r.json(page(r, srv.rows("product_category_groups", g -> i(g, "customer_id") == customer && matches(r.p("q"), g, "product_category_group_name"))));
        });
        srv.route("/rest_static/get_products", true, r -> {
            int category = r.i("product_category_id", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : products(srv, r.user, category, r.p("q")))
                list.add(productView(srv, p, false));
            r.json(page(r, list));
        });
        srv.route("/rest_static/get_outlet_categories", true, r ->
                r.json(page(r, srv.rows("outlet_categories", c -> matches(r.p("q"), c, "outlet_category_name")))));

        // ---- rest_userfunction ----
        srv.route("/rest_userfunction/get_pe_templates", true, r -> {
            int customer = r.i("customer_id", i(r.user, "customer_id")), project = r.i("project_id", i(r.user, "project_id"));
            String main = r.p("photo_evidence_template_category_main", ""), sub = r.p("photo_evidence_template_category_sub", "");
            String category = main + (sub.equals("null") ? "" : sub);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : srv.rows("pe_templates", t -> i(t, "customer_id") == customer && (i(t, "project_id") == 0 || i(t, "project_id") == project))) {
                String templateCategory = s(t, "category_main") + (empty(s(t, "category_sub")) ? "" : "_" + s(t, "category_sub"));
                if (!main.isEmpty() && !templateCategory.equals(category)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", i(t, "id"));
                o.addProperty("photo_evidence_template_category", templateCategory);
                o.addProperty("photo_evidence_template_title", s(t, "title"));
                o.addProperty("photo_evidence_template_description", s(t, "description"));
                o.addProperty("customer_id", customer);
                list.add(o);
            }
            r.json(page(r, list));
        });
        srv.route("/rest_userfunction/get_sales_target", true, r -> {
            int customer = r.i("customer_id", i(r.user, "customer_id")), project = r.i("project_id", i(r.user, "project_id"));
            int outlet = r.i("outlet_id", 0);
            String date = StandInServer.day(r.p("absent_date", "TODAY"));
            JsonObject target = null;
            for (JsonObject t : srv.rows("sales_targets", t -> i(t, "customer_id") == customer && i(t, "project_id") == project))
                if (i(t, "outlet_id") == outlet || (i(t, "outlet_id") == 0 && target == null)) target = t;
            double actual = 0;
            for (JsonObject a : srv.rows("absents", a -> i(a, "user_id") == i(r.user, "id") && i(a, "outlet_id") == outlet && date.equals(s(a, "absent_date"))))
                for (JsonObject order : srv.rows("orders", o -> i(o, "absent_id") == i(a, "id")))
                    actual += i(order, "order_product_qty") * d(srv.find("products", i(order, "product_id")), "product_price");
            JsonObject o = ok(target == null ? "No sales target for this outlet" : "OK");
            o.addProperty("actual", target == null ? -1 : actual);
            o.addProperty("target", d(target, "target"));
            r.json(o);
        });
    }

    static JsonObject login(StandInServer srv, JsonObject u, String token) {
        JsonObject o = ok("Login success"), data = new JsonObject(), info = new JsonObject();
        data.addProperty("id", i(u, "id"));
        data.addProperty("username", s(u, "username"));
        data.addProperty("token", token);
        data.addProperty("level_id", i(u, "level_id"));
        info.addProperty("timestamp", System.currentTimeMillis() / 1000);
        info.addProperty("timezone", ZoneId.systemDefault().getId());
        o.add("data", data);
        o.add("server_info", info);
        return o;
    }

    static List<JsonObject> userOutlets(StandInServer srv, JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray ids = u.has("outlet_ids") ? u.getAsJsonArray("outlet_ids") : new JsonArray();
        for (int n = 0; n < ids.size(); n++) {
            JsonObject o = srv.find("outlets", ids.get(n).getAsInt());
            if (o != null) list.add(o);
        }
        return list;
    }

    /** The products of the user's customer, of one category (0 for all), matching q by name, code or barcode. */
    static List<JsonObject> products(StandInServer srv, JsonObject user, int category, String q) {
        return srv.rows("products", p -> {
            JsonObject c = srv.find("product_categories", i(p, "product_category_id"));
            return i(c, "customer_id") == i(user, "customer_id") && (category == 0 || i(p, "product_category_id") == category)
                    && matches(q, p, "product_name", "product_code", "product_barcode");
        });
    }

    static JsonObject productView(StandInServer srv, JsonObject p, boolean onServer) {
        JsonObject o = p.deepCopy();
        o.addProperty("product_category_name", s(srv.find("product_categories", i(p, "product_category_id")), "product_category_name"));
        o.addProperty("on_local_save", false);
        o.addProperty("on_server_save", onServer);
        return o;
    }

    private static byte[] seedFile(StandInServer srv, String name) throws java.io.IOException {
        if (name == null || !name.matches("[A-Za-z0-9._-]+")) return null;
        Path p = srv.filesDir.resolve(name);
        return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    private static String mime(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }
}
