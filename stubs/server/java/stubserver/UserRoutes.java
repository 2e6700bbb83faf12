// Stand-in for the app's REST server: rest_user (detail, attendance, schedules, team, reports, messages).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static stubserver.StandInServer.d;
import static stubserver.StandInServer.day;
import static stubserver.StandInServer.empty;
import static stubserver.StandInServer.fail;
import static stubserver.StandInServer.i;
import static stubserver.StandInServer.matches;
import static stubserver.StandInServer.now;
import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.page;
import static stubserver.StandInServer.s;

final class UserRoutes {
    static final String[] SO_INTS = {"first_display_qty", "first_warehouse_qty", "last_display_qty", "last_warehouse_qty", "stock_in_qty",
            "expired_qty", "return_qty", "is_out_of_stock", "stock_qty", "sell_in_qty", "sell_out_qty"};
    static final String[] SO_DOUBLES = {"recommended_selling_price", "price", "promo_price"};
    static final String[] SO_TEXTS = {"stock_opname_product_promo_date_from", "stock_opname_product_promo_date_to", "stock_opname_additional_notes"};
    static final String[] EX_TEXTS = {"source_name", "consumer_fullname", "consumer_address", "consumer_id_card", "consumer_id_card_type_name",
            "consumer_phone_number", "consumer_email"};
    static final String[] RATINGS = {"performance", "discipline", "aggressiveness", "communication_skill", "equipment", "product_display",
            "product_knowledge", "product_stock", "target_and_achievement"};

    private UserRoutes() {
    }

    static void register(StandInServer srv) {
        srv.route("/rest_user/get_detail", true, r -> {
            if (r.i("level_id", -1) != i(r.user, "level_id"))
                r.json(fail(200, "The user does not hold this level"));
            else {
                JsonObject o = ok("OK");
                o.add("data", detail(srv, r.user));
                r.json(o);
            }
        });
        srv.route("/rest_user/post_android_fcm_token", true, r -> {
            r.user.addProperty("android_fcm_token", r.need("token"));
            r.json(ok("Token saved"));
        });

        // ---- attendance ----
        srv.route("/rest_user/get_absents", true, r -> {
            String date = day(r.p("absent_date")), from = day(r.p("absent_date_from")), to = day(r.p("absent_date_to")), status = r.p("status_id", "");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : srv.rows("absents", a -> i(a, "user_id") == i(r.user, "id"))) {
                String absentDate = s(a, "absent_date");
                if ((date == null || date.equals(absentDate)) && (from == null || absentDate.compareTo(from) >= 0) && (to == null || absentDate.compareTo(to) <= 0)
                        && (status.isEmpty() || status.equals(s(a, "absent_status_id"))))
                    list.add(srv.absentView(a));
            }
            list.sort(Comparator.comparing((JsonObject a) -> s(a, "absent_date")).thenComparing(a -> i(a, "id")).reversed());
            r.json(page(r, list));
        });
        srv.route("/rest_user/post_status_attendance", true, r -> {
            Req.FilePart photo = r.files.values().stream().findFirst().orElse(null);
            String today = LocalDate.now().toString();
            if (r.i("absent_id", 0) > 0) {
                JsonObject a = srv.find("absents", r.i("absent_id", 0));
                if (a == null || i(a, "user_id") != i(r.user, "id"))
                    r.json(fail(404, "Attendance record not found"));
                else if (!"A".equals(s(a, "absent_status_id")) || !empty(s(a, "absent_time_to")))
                    r.json(fail(409, "This attendance is already checked out"));
                else if (photo == null)
                    r.json(fail(400, "Missing required field: absent_in_photo_evidence_filename"));
                else {
                    a.addProperty("absent_time_to", now());
                    a.addProperty("absent_out_photo_evidence_filename", store(srv, "absent_" + i(a, "id") + "_out.jpg", photo));
                    a.addProperty("absent_out_location_coordinates", r.p("absent_location_coordinates"));
                    r.json(absentReply(a, "Checked out"));
                }
                return;
            }
            JsonObject outlet = srv.find("outlets", r.needInt("outlet_id"));
            if (outlet == null || !CommonRoutes.userOutlets(srv, r.user).contains(outlet))
                r.json(fail(404, "This outlet is not one of the user's outlets"));
            else if (photo == null)
                r.json(fail(400, "Missing required field: absent_in_photo_evidence_filename"));
            else if (refusesNewRecord(srv, r))
                return;
            else {
                JsonObject a = newAbsent(r, "A", today);
                a.addProperty("outlet_id", i(outlet, "id"));
                a.addProperty("absent_time_from", now());
                a.addProperty("absent_time_to", "");
                a.addProperty("absent_location_coordinates", r.p("absent_location_coordinates"));
                srv.upsert("absents", a);
                a.addProperty("absent_in_photo_evidence_filename", store(srv, "absent_" + i(a, "id") + "_in.jpg", photo));
                r.json(absentReply(a, "Checked in"));
            }
        });
        srv.route("/rest_user/post_status_non_attendance", true, r -> {
            String status = r.need("absent_status_id").toUpperCase();
            if (!Set.of("O", "S", "L", "H", "B").contains(status))
                r.json(fail(400, "absent_status_id must be one of O, S, L, H, B"));
            else if (!refusesNewRecord(srv, r)) {
                JsonObject a = newAbsent(r, status, LocalDate.now().toString());
                a.addProperty("outlet_id", 0);
                a.addProperty("absent_time_from", "");
                a.addProperty("absent_time_to", "");
                a.addProperty("absent_reason", r.p("absent_reason", ""));
                srv.upsert("absents", a);
                Req.FilePart evidence = r.files.values().stream().findFirst().orElse(null);
                if (evidence != null)
                    a.addProperty("absent_in_photo_evidence_filename", store(srv, "absent_" + i(a, "id") + "_evidence.jpg", evidence));
                r.json(absentReply(a, "Status saved"));
            }
        });
        srv.route("/rest_user/get_work_schedule", true, r -> {
            String period = r.p("period_day", "ALL").toUpperCase();
            LocalDate today = LocalDate.now();
            String from, to;
            switch (period) {
                case "ALL": from = "0000-00-00"; to = "9999-99-99"; break;
                case "WEEK": from = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString(); to = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).toString(); break;
                case "MONTH": from = today.withDayOfMonth(1).toString(); to = today.with(TemporalAdjusters.lastDayOfMonth()).toString(); break;
                default: from = to = day(period);
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject w : srv.rows("work_schedules", w -> i(w, "user_id") == i(r.user, "id") && s(w, "date").compareTo(from) >= 0 && s(w, "date").compareTo(to) <= 0)) {
                JsonObject o = w.deepCopy(), outlet = srv.find("outlets", i(w, "outlet_id"));
                for (String k : new String[]{"outlet_code", "outlet_name", "outlet_location_coordinates", "outlet_address"})
                    o.addProperty(k, s(outlet, k));
                list.add(o);
            }
            list.sort(Comparator.comparing((JsonObject w) -> s(w, "date")).thenComparing(w -> s(w, "time")));
            r.json(page(r, list));
        });

        // ---- team ----
        srv.route("/rest_user/get_supervisor_team_leaders", true, r -> {
            int supervisor = r.i("supervisor_user_id", i(r.user, "id"));
            int customer = r.i("customer_id", 0), project = r.i("project_id", 0);
            if (supervisor != i(r.user, "id") && !srv.leads(i(r.user, "id"), supervisor)) {
                r.json(fail(403, "Not your team"));
                return;
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : srv.subordinates(supervisor))
                if (i(u, "level_id") == 2 && (customer == 0 || i(u, "customer_id") == customer) && (project == 0 || i(u, "project_id") == project))
                    list.add(srv.publicUser(u));
            r.json(page(r, list));
        });
        srv.route("/rest_user/get_leader_attended_users", true, r -> {
            int leader = r.i("leader_user_id", 0) > 0 ? r.i("leader_user_id", 0) : i(r.user, "id");
            int customer = r.i("leader_customer_id", 0), project = r.i("leader_project_id", 0), level = r.i("level_id", 0);
            String date = day(r.p("date", "TODAY")), status = r.p("absent_status_id", "0");
            if (leader != i(r.user, "id") && !srv.leads(i(r.user, "id"), leader)) {
                r.json(fail(403, "Not your team"));
                return;
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : srv.subordinates(leader)) {
                if ((level != 0 && i(u, "level_id") != level) || (customer != 0 && i(u, "customer_id") != customer) || (project != 0 && i(u, "project_id") != project))
                    continue;
                for (JsonObject a : srv.rows("absents", a -> i(a, "user_id") == i(u, "id") && date.equals(s(a, "absent_date"))
                        && (status.equals("0") || status.equals(s(a, "absent_status_id")))))
                    list.add(srv.absentView(a));
            }
            r.json(page(r, list));
        });

        // ---- the report lists for one attendance ----
        srv.route("/rest_user/get_facing_share", true, r -> {
            int absent = r.i("absent_id", 0);
            String group = r.p("product_category_group_name", "");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : srv.rows("product_categories", c -> i(c, "customer_id") == i(r.user, "customer_id") && matches(r.p("q"), c, "product_category_name"))) {
                String groupName = s(srv.find("product_category_groups", i(c, "product_category_group_id")), "product_category_group_name");
                if (!group.isEmpty() && !group.equals(groupName)) continue;
                JsonObject saved = first(srv.rows("facing_shares", f -> i(f, "absent_id") == absent && i(f, "product_category_id") == i(c, "id")));
                JsonObject o = c.deepCopy();
                o.addProperty("product_category_group_name", groupName);
                o.addProperty("facing_share_customer_size", i(saved, "facing_share_customer_size"));
                o.addProperty("facing_share_competitor_size", i(saved, "facing_share_competitor_size"));
                o.addProperty("facing_share_competitor_details", saved == null ? "" : s(saved, "facing_share_competitor_details"));
                o.addProperty("facing_share_additional_notes", saved == null ? "" : s(saved, "facing_share_additional_notes"));
                o.addProperty("on_local_save", false);
                o.addProperty("on_server_save", saved != null);
                list.add(o);
            }
            r.json(page(r, list));
        });
        srv.route("/rest_user/get_order", true, r -> {
            int absent = r.i("absent_id", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : CommonRoutes.products(srv, r.user, r.i("product_category_id", 0), r.p("q"))) {
                JsonObject saved = first(srv.rows("orders", o -> i(o, "absent_id") == absent && i(o, "product_id") == i(p, "id")));
                JsonObject o = CommonRoutes.productView(srv, p, saved != null);
                o.addProperty("order_product_qty", i(saved, "order_product_qty"));
                list.add(o);
            }
            r.json(page(r, list));
        });
        srv.route("/rest_user/get_stock_opname", true, r -> {
            int absent = r.i("absent_id", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : CommonRoutes.products(srv, r.user, r.i("product_category_id", 0), r.p("q"))) {
                JsonObject saved = first(srv.rows("stock_opnames", o -> i(o, "absent_id") == absent && i(o, "product_id") == i(p, "id")));
                JsonObject o = CommonRoutes.productView(srv, p, saved != null);
                for (String k : SO_INTS) o.addProperty("stock_opname_product_" + k, i(saved, "stock_opname_product_" + k));
                for (String k : SO_DOUBLES) o.addProperty("stock_opname_product_" + k, d(saved, "stock_opname_product_" + k));
                for (String k : SO_TEXTS) o.addProperty(k, saved == null || s(saved, k) == null ? "" : s(saved, k));
                o.addProperty("outlet_product_price", d(p, "product_price"));
                o.addProperty("outlet_product_recommended_selling_price", d(p, "product_recommended_selling_price"));
                list.add(o);
            }
            r.json(page(r, list));
        });

        // ---- the uploads of the queued reports ----
        srv.route("/rest_user/post_facing_share", true, r -> {
            JsonObject a = ownAbsent(srv, r, false);
            JsonObject c = srv.find("product_categories", r.needInt("product_category_id"));
            if (c == null) throw new IllegalArgumentException("Unknown product_category_id");
            JsonObject rec = report(a);
            rec.addProperty("product_category_id", i(c, "id"));
            rec.addProperty("facing_share_customer_size", r.i("facing_share_customer_size", 0));
            rec.addProperty("facing_share_competitor_size", r.i("facing_share_competitor_size", 0));
            rec.addProperty("facing_share_competitor_details", r.p("facing_share_competitor_details", ""));
            rec.addProperty("facing_share_additional_notes", r.p("facing_share_additional_notes", ""));
            saved(r, srv.upsert("facing_shares", rec, "absent_id", "product_category_id"));
        });
        srv.route("/rest_user/post_stock_opname", true, r -> {
            JsonObject rec = report(ownAbsent(srv, r, false));
            rec.addProperty("product_id", product(srv, r));
            for (String k : SO_INTS) rec.addProperty("stock_opname_product_" + k, r.i("stock_opname_product_" + k, 0));
            for (String k : SO_DOUBLES) rec.addProperty("stock_opname_product_" + k, r.d("stock_opname_product_" + k, 0));
            for (String k : SO_TEXTS) rec.addProperty(k, r.p(k, ""));
            saved(r, srv.upsert("stock_opnames", rec, "absent_id", "product_id"));
        });
        srv.route("/rest_user/post_order", true, r -> {
            JsonObject rec = report(ownAbsent(srv, r, false));
            rec.addProperty("product_id", product(srv, r));
            int qty = r.needInt("order_product_qty");
            if (qty <= 0) throw new IllegalArgumentException("order_product_qty must be above 0");
            rec.addProperty("order_product_qty", qty);
            saved(r, srv.upsert("orders", rec, "absent_id", "product_id"));
        });
        srv.route("/rest_user/post_exchange", true, r -> {
            JsonObject rec = report(ownAbsent(srv, r, false));
            rec.addProperty("product_id", product(srv, r));
            int qty = r.needInt("product_exchange_qty");
            if (qty <= 0) throw new IllegalArgumentException("product_exchange_qty must be above 0");
            rec.addProperty("product_exchange_qty", qty);
            for (String k : EX_TEXTS) rec.addProperty("product_exchange_" + k, r.p("product_exchange_" + k, ""));
            saved(r, srv.upsert("exchanges", rec));
        });
        srv.route("/rest_user/post_review_user", true, r -> {
            JsonObject a = ownAbsent(srv, r, true);
            JsonObject rec = report(a);
            rec.addProperty("user_id", i(a, "user_id"));
            rec.addProperty("user_review_by_user_id", i(r.user, "id"));
            rec.addProperty("user_review_by_user_level_id", r.i("user_review_by_user_level_id", i(r.user, "level_id")));
            double sum = 0;
            for (String k : RATINGS) {
                double v = r.d("user_review_" + k, 0);
                if (v < 0 || v > 5) throw new IllegalArgumentException("user_review_" + k + " must be between 0 and 5");
                rec.addProperty("user_review_" + k, (float) v);
                sum += v;
            }
            if (sum <= 0) throw new IllegalArgumentException("A review needs at least one rating");
            saved(r, srv.upsert("reviews", rec, "absent_id", "user_review_by_user_id"));
        });
        srv.route("/rest_user/post_document", true, r -> {
            JsonObject rec = report(ownAbsent(srv, r, false));
            Req.FilePart file = r.files.get("transaction_absent_document_filename");
            if (file == null) throw new IllegalArgumentException("Missing required field: transaction_absent_document_filename");
            rec.addProperty("transaction_absent_document_title", r.need("transaction_absent_document_title"));
            for (String k : new String[]{"description", "category", "period_date_from", "period_date_to"})
                rec.addProperty("transaction_absent_document_" + k, r.p("transaction_absent_document_" + k, ""));
            rec.addProperty("transaction_absent_document_type", r.i("transaction_absent_document_type", 1));
            rec.addProperty("transaction_absent_document_original_filename", file.filename());
            rec = srv.upsert("documents", rec, "absent_id", "transaction_absent_document_original_filename");
            rec.addProperty("transaction_absent_document_filename", store(srv, "document_" + i(rec, "id") + ".jpg", file));
            saved(r, rec);
        });
        srv.route("/rest_user/post_message", true, r -> {
            JsonObject m = new JsonObject();
            m.addProperty("from_user_id", i(r.user, "id"));
            m.addProperty("from_user_username", s(r.user, "username"));
            m.addProperty("from_user_fullname", (s(r.user, "user_profile_first_name") + " " + s(r.user, "user_profile_last_name")).trim());
            m.addProperty("on_customer_id", r.i("customer_id", i(r.user, "customer_id")));
            m.addProperty("on_project_id", r.i("project_id", i(r.user, "project_id")));
            m.addProperty("to_user_ids", r.p("to_user_ids", ""));
            m.addProperty("subject", r.need("subject"));
            m.addProperty("message", r.need("message"));
            m.addProperty("url", r.p("url", ""));
            saved(r, srv.upsert("messages", m));
        });
    }

    /** get_detail's data: the user with customer, project, competitors, outlets, leaders and average review. */
    static JsonObject detail(StandInServer srv, JsonObject u) {
        JsonObject o = srv.publicUser(u);
        JsonObject customer = srv.find("customers", i(u, "customer_id")), project = srv.find("projects", i(u, "project_id"));
        for (String k : new String[]{"customer_code", "customer_principle_name", "customer_principle_photo_filename", "is_filter_product_by_category"})
            o.add(k, customer == null ? null : customer.get(k));
        for (String k : new String[]{"project_code", "project_name", "is_multiple_checkin", "outlet_coverage_radius"})
            o.add(k, project == null ? null : project.get(k));
        JsonArray names = new JsonArray(), categoryIds = new JsonArray();
        for (JsonObject c : srv.rows("competitors", c -> i(c, "customer_id") == i(u, "customer_id"))) {
            names.add(s(c, "competitor_name"));
            categoryIds.add(s(c, "product_category_ids"));
        }
        o.add("competitors", names);
        o.add("competitor_product_category_ids", categoryIds);
        o.add("outlets", StandInServer.GSON.toJsonTree(CommonRoutes.userOutlets(srv, u)));
        if (!o.has("android_fcm_token")) o.add("android_fcm_token", null);
        JsonObject leader = srv.find("users", i(u, "leader_user_id"));
        int level = i(u, "level_id");
        if (level == 2) {
            JsonArray supervisors = new JsonArray();
            if (leader != null) supervisors.add(srv.publicUser(leader));
            o.add("supervisors", supervisors);
        } else if (level == 3 || level == 5) {
            o.add("team_leader_user_id", leader == null ? null : leader.get("id"));
            for (String k : new String[]{"user_profile_first_name", "user_profile_last_name"})
                o.add("team_leader_" + k, leader == null ? null : leader.get(k));
            o.add("team_leader_username", leader == null ? null : leader.get("username"));
        }
        List<JsonObject> reviews = srv.rows("reviews", rv -> i(rv, "user_id") == i(u, "id"));
        double total = 0;
        for (JsonObject rv : reviews)
            for (String k : RATINGS) total += d(rv, "user_review_" + k) / RATINGS.length;
        String key = level == 2 ? "team_leader" : level == 3 ? "merchandiser" : level == 5 ? "frontliner" : "supervisor";
        if (reviews.isEmpty()) o.add("avg_review_" + key + "_level", null);
        else o.addProperty("avg_review_" + key + "_level", total / reviews.size());
        return o;
    }

    /** Refuses a second record today (unless the project allows multiple check-ins) or one while a check-in is open; true when it refused. */
    private static boolean refusesNewRecord(StandInServer srv, Req r) throws java.io.IOException {
        String today = LocalDate.now().toString();
        List<JsonObject> todays = srv.rows("absents", a -> i(a, "user_id") == i(r.user, "id") && today.equals(s(a, "absent_date")));
        boolean multiple = i(srv.find("projects", i(r.user, "project_id")), "is_multiple_checkin") == 1;
        for (JsonObject a : todays)
            if ("A".equals(s(a, "absent_status_id")) && empty(s(a, "absent_time_to"))) {
                r.json(fail(409, "Still checked in at another outlet; check out first"));
                return true;
            }
        if (!todays.isEmpty() && !(multiple && "A".equals(s(todays.get(0), "absent_status_id")) && r.p("absent_status_id", "A").equals("A"))) {
            r.json(fail(409, "Today's attendance is already confirmed"));
            return true;
        }
        return false;
    }

    private static JsonObject newAbsent(Req r, String status, String date) {
        JsonObject a = new JsonObject();
        a.addProperty("user_id", i(r.user, "id"));
        a.addProperty("customer_id", r.i("customer_id", i(r.user, "customer_id")));
        a.addProperty("project_id", r.i("project_id", i(r.user, "project_id")));
        a.addProperty("level_id", r.i("level_id", i(r.user, "level_id")));
        a.addProperty("absent_date", date);
        a.addProperty("absent_status_id", status);
        a.addProperty("created_type", r.i("created_type", 2));
        a.addProperty("device_info", r.p("device_info", ""));
        return a;
    }

    private static JsonObject absentReply(JsonObject a, String message) {
        JsonObject o = ok(message);
        o.addProperty("absent_id", i(a, "id"));
        o.addProperty("absent_date", s(a, "absent_date"));
        o.addProperty("absent_status_id", s(a, "absent_status_id"));
        return o;
    }

    /** The attendance a report names: the user's own, or for a review one of a team member's. */
    private static JsonObject ownAbsent(StandInServer srv, Req r, boolean review) {
        JsonObject a = srv.find("absents", r.needInt("absent_id"));
        if (a == null) throw new IllegalArgumentException("Unknown absent_id");
        int owner = i(a, "user_id"), me = i(r.user, "id");
        if (review ? !srv.leads(me, owner) : owner != me)
            throw new IllegalArgumentException(review ? "This attendance is not of your team" : "This attendance is not yours");
        return a;
    }

    private static int product(StandInServer srv, Req r) {
        JsonObject p = srv.find("products", r.needInt("product_id"));
        if (p == null) throw new IllegalArgumentException("Unknown product_id");
        return i(p, "id");
    }

    private static JsonObject report(JsonObject absent) {
        JsonObject rec = new JsonObject();
        rec.addProperty("absent_id", i(absent, "id"));
        return rec;
    }

    private static void saved(Req r, JsonObject rec) throws java.io.IOException {
        JsonObject o = ok("Saved");
        o.add("data", rec);
        r.json(o);
    }

    private static String store(StandInServer srv, String name, Req.FilePart file) {
        srv.uploads.put(name, file.data());
        return name;
    }

    private static JsonObject first(List<JsonObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
