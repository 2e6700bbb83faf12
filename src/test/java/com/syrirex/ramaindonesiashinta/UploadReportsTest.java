/*
 * Fills the local report queue in two ways: through the report screens' dialogs, and straight into
 * ReportDB with queuePhoto and queueReview. It then runs the upload screen and compares its
 * counters with the rows that reached the server's tables. The upload spinner has one entry per
 * attendance id and date that still has queued reports. The per-kind counters show the selected
 * entry, while the outstanding total covers the whole queue. uploadAll clicks upload and waits for
 * the button's resting label. only() demands exactly one row in a server table. served() fetches
 * an uploaded photo back from the server. Reopened report screens must show uploaded rows with the
 * check-mark flag.
 */
package com.syrirex.ramaindonesiashinta;

import static com.syrirex.ramaindonesiashinta.Phone.text;
import static com.syrirex.ramaindonesiashinta.Phone.until;
import static com.syrirex.ramaindonesiashinta.ProductReportsTest.createExchange;
import static com.syrirex.ramaindonesiashinta.Phone.backTo;
import static com.syrirex.ramaindonesiashinta.Phone.fill;
import static com.syrirex.ramaindonesiashinta.ProductReportsTest.label;
import static com.syrirex.ramaindonesiashinta.ProductReportsTest.open;
import static com.syrirex.ramaindonesiashinta.Phone.press;
import static com.syrirex.ramaindonesiashinta.Phone.resume;
import static com.syrirex.ramaindonesiashinta.ProductReportsTest.rowOf;
import static com.syrirex.ramaindonesiashinta.ProductReportsTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;
import com.syrirex.ramaindonesiashinta.Model.Document;
import com.syrirex.ramaindonesiashinta.Model.UserReview;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

/** The queued reports of an attendance go to the server from the upload screen; refused ones stay queued. */
@RunWith(RobolectricTestRunner.class)
public class UploadReportsTest {
    /**
     * The same bytes go into every queued photo. The first test compares them with what the server
     * returns for the uploaded document.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    /**
     * Each test sets this by logging in, and the report screens are opened and closed against it.
     */
    private MenuActivity menu;

    @Rule
    public final TestRule phone = Phone.session();

    @Test
    public void uploadSendsEveryKindOfReportAndTheListsShowThemSavedOnTheServer() {
        // The team leader checks in, so today's attendance exists for the screen-made reports.
        menu = Phone.logIn("teamleader1", "leader123", 2);
        Phone.checkIn(menu);

        FacingShareProductCategoryActivity facingShare = open(menu, R.id.facing_share_product_categories_button, FacingShareProductCategoryActivity.class);
        Dialog dialog = tapRow(facingShare, "Instant Coffee");
        // Fills our own size and the first competitor's size. On the server this becomes one
        // competitor detail, the competitor's name, "=", the size and the separator.
        fill(dialog, R.id.customer_size_editText, "7");
        fill(dialog, R.id.competitor_1_size_editText, "3");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        backTo(menu, facingShare);

        OrderProductActivity order = open(menu, R.id.order_products_button, OrderProductActivity.class);
        // The order screen's extras give the identity, attendance id and date. The directly queued
        // photo uses them so it lands under the same attendance as the screen-made reports.
        String userIdentity = order.getIntent().getStringExtra("user_identity");
        long absentId = order.getIntent().getLongExtra("absent_id", 0);
        String absentDate = order.getIntent().getStringExtra("absent_date");
        dialog = tapRow(order, "Kopi Susu Sachet 30g (KOP-001)");
        fill(dialog, R.id.order_qty_editText, "5");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        backTo(menu, order);

        StockOpnameProductActivity opname = open(menu, R.id.stock_opname_products_button, StockOpnameProductActivity.class);
        dialog = tapRow(opname, "Teh Melati Celup 25s (TEH-001)");
        fill(dialog, R.id.last_display_qty_editText, "9");
        fill(dialog, R.id.additional_note_editText, "near the door");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        backTo(menu, opname);

        ProductExchangeActivity exchange = open(menu, R.id.product_exchanges_button, ProductExchangeActivity.class);
        createExchange(exchange, "TEH-002 | Teh Botol Lemon 350ml", "Budi Santoso", "2");
        backTo(menu, exchange);

        // The leader's review of a team member's attendance (frontliner1's, three days ago, seeded).
        JsonObject memberAbsent = Phone.server.data().getAsJsonArray("absents").get(0).getAsJsonObject();
        // The photo goes under today's attendance, and the review goes under the member's earlier
        // one.
        queuePhoto(menu, userIdentity, absentId, absentDate, "10-00-00.jpg", "Shelf display");
        queueReview(menu, userIdentity, memberAbsent);

        UploadReportActivity upload = open(menu, R.id.upload_report_button, UploadReportActivity.class);
        Spinner attendances = upload.findViewById(R.id.outstanding_report_date_spinner);
        // Two entries: today's attendance and the member's. Six outstanding counts the five
        // reports under today's entry plus the review.
        assertEquals(2, attendances.getCount());
        assertEquals("6", label(upload, R.id.total_outstanding_textView));
        for (int id : new int[]{R.id.photoEvidenceTextView, R.id.facingShareTextView, R.id.orderProductsTextView, R.id.stockOpnameTextView, R.id.productExchangesTextView})
            assertEquals("1", label(upload, id));
        uploadAll(upload);
        // One upload sends only the selected entry's five reports.
        assertEquals("5", label(upload, R.id.total_sent_textView));

        // What is left is the review, under the member's attendance: the spinner's only entry now.
        assertEquals(1, attendances.getCount());
        assertEquals("1", label(upload, R.id.reviewUserTextView));
        // The second run's sent total is 1, not 6, because the counters cover a single run.
        uploadAll(upload);
        assertEquals("1", label(upload, R.id.total_sent_textView));
        assertEquals("0", label(upload, R.id.total_failed_textView));
        assertEquals("0", label(upload, R.id.total_outstanding_textView));
        // With nothing queued, the spinner's only row shows the no-outstanding text.
        assertEquals(upload.getString(R.string.no_outstanding_report_found), text(attendances.getSelectedView(), R.id.label_text_view));
        backTo(menu, upload);
        assertEquals(menu.getString(R.string.upload_reports) + " (0)", label(menu, R.id.upload_report_button));

        // Each kind must have reached its server table exactly once, with the ids and values
        // entered above.
        JsonObject facing = only("facing_shares");
        assertEquals(absentId, facing.get("absent_id").getAsLong());
        assertEquals(7, facing.get("facing_share_customer_size").getAsInt());
        assertEquals("Kopi Sejati=3#*#", facing.get("facing_share_competitor_details").getAsString());
        JsonObject ordered = only("orders");
        assertEquals(201, ordered.get("product_id").getAsInt());
        assertEquals(5, ordered.get("order_product_qty").getAsInt());
        JsonObject counted = only("stock_opnames");
        assertEquals(203, counted.get("product_id").getAsInt());
        assertEquals(9, counted.get("stock_opname_product_last_display_qty").getAsInt());
        assertEquals("near the door", counted.get("stock_opname_additional_notes").getAsString());
        JsonObject exchanged = only("exchanges");
        assertEquals(204, exchanged.get("product_id").getAsInt());
        assertEquals(2, exchanged.get("product_exchange_qty").getAsInt());
        assertEquals("Budi Santoso", exchanged.get("product_exchange_consumer_fullname").getAsString());
        JsonObject photo = only("documents");
        assertEquals("Shelf display", photo.get("transaction_absent_document_title").getAsString());
        assertArrayEquals(PHOTO, served(photo.get("transaction_absent_document_filename").getAsString()));
        JsonObject review = only("reviews");
        // The review is filed under the member's attendance, not the leader's.
        assertEquals(memberAbsent.get("id").getAsInt(), review.get("absent_id").getAsInt());
        assertEquals(4, review.get("user_review_performance").getAsFloat(), 0);

        // Reopened screens prefill their dialogs with the uploaded values and flag the rows as
        // saved on the server.
        order = open(menu, R.id.order_products_button, OrderProductActivity.class);
        assertEquals("5", text(tapRow(order, "Kopi Susu Sachet 30g (KOP-001)").getWindow().getDecorView(), R.id.order_qty_editText));
        assertSavedOnServer(order, "Kopi Susu Sachet 30g (KOP-001)");
        backTo(menu, order);
        opname = open(menu, R.id.stock_opname_products_button, StockOpnameProductActivity.class);
        assertEquals("9", text(tapRow(opname, "Teh Melati Celup 25s (TEH-001)").getWindow().getDecorView(), R.id.last_display_qty_editText));
        assertSavedOnServer(opname, "Teh Melati Celup 25s (TEH-001)");
        backTo(menu, opname);
        facingShare = open(menu, R.id.facing_share_product_categories_button, FacingShareProductCategoryActivity.class);
        assertEquals("7", text(tapRow(facingShare, "Instant Coffee").getWindow().getDecorView(), R.id.customer_size_editText));
        assertSavedOnServer(facingShare, "Instant Coffee");
    }

    @Test
    public void aReportTheServerRefusesStaysQueuedAndCountsAsFailed() {
        menu = Phone.logIn("frontliner1", "front123", 0);
        JsonObject seededAbsent = Phone.server.data().getAsJsonArray("absents").get(0).getAsJsonObject();
        UploadReportActivity upload = open(menu, R.id.upload_report_button, UploadReportActivity.class);
        String userIdentity = upload.getIntent().getStringExtra("user_identity");
        long absentId = seededAbsent.get("id").getAsLong();
        String absentDate = seededAbsent.get("absent_date").getAsString();
        // Both photos are queued under the seeded attendance, so the upload screen lists them
        // together after resume.
        queuePhoto(upload, userIdentity, absentId, absentDate, "10-00-00.jpg", "Shelf display");
        // The photo evidence screen keeps a photo without a title (it only warns); the server needs one.
        queuePhoto(upload, userIdentity, absentId, absentDate, "10-05-00.jpg", "");
        // Resuming makes the screen recount, since the reports were inserted behind its back.
        resume(upload);
        assertEquals("2", label(upload, R.id.photoEvidenceTextView));

        // The titled photo is sent and the untitled one is refused. The refused one counts as
        // failed and stays queued.
        uploadAll(upload);
        assertEquals("1", label(upload, R.id.total_sent_textView));
        assertEquals("1", label(upload, R.id.total_failed_textView));
        assertEquals("1", label(upload, R.id.total_outstanding_textView));
        assertEquals("1", label(upload, R.id.photoEvidenceTextView));
        assertEquals("Shelf display", only("documents").get("transaction_absent_document_title").getAsString());
    }

    @Test
    public void choosingAnotherDateOfTheSameAttendanceCountsThatDatesReports() {
        menu = Phone.logIn("frontliner1", "front123", 0);
        JsonObject seededAbsent = Phone.server.data().getAsJsonArray("absents").get(0).getAsJsonObject();
        UploadReportActivity upload = open(menu, R.id.upload_report_button, UploadReportActivity.class);
        String userIdentity = upload.getIntent().getStringExtra("user_identity");
        long absentId = seededAbsent.get("id").getAsLong();
        queuePhoto(upload, userIdentity, absentId, seededAbsent.get("absent_date").getAsString(), "10-00-00.jpg", "Shelf display");
        // Two more photos share the attendance id but carry a different date, so they form a
        // separate spinner entry.
        queuePhoto(upload, userIdentity, absentId, "2020-01-02", "11-00-00.jpg", "Cashier");
        queuePhoto(upload, userIdentity, absentId, "2020-01-02", "11-05-00.jpg", "Door");
        resume(upload);

        Spinner attendances = upload.findViewById(R.id.outstanding_report_date_spinner);
        // Spinner entries read "id / date". Choosing one recounts that entry's photos.
        choose(attendances, absentId + " / " + seededAbsent.get("absent_date").getAsString());
        assertTrue(until(() -> label(upload, R.id.photoEvidenceTextView).equals("1")));
        choose(attendances, absentId + " / 2020-01-02");
        assertTrue(until(() -> label(upload, R.id.photoEvidenceTextView).equals("2")));
    }

    private static void choose(Spinner spinner, String entry) {
        // Selects every entry whose label matches, so the last match wins. If nothing matches, the
        // selection is left as it was.
        for (int i = 0; i < spinner.getCount(); i++)
            if (text(spinner.getAdapter().getView(i, null, spinner), R.id.label_text_view).equals(entry)) spinner.setSelection(i);
    }

    /** A photo as the photo evidence screen queues it: the document with its JPEG bytes. */
    private static void queuePhoto(Context context, String userIdentity, long absentId, String absentDate, String filename, String title) {
        // Fields are set as the photo screen fills them. The filename also serves as the report's
        // key in ReportDB.
        Document document = new Document();
        document.transaction_absent_document_type = 1;
        document.transaction_absent_document_title = title;
        document.transaction_absent_document_description = "";
        document.transaction_absent_document_category = "Display";
        document.transaction_absent_document_filename = filename;
        document.document_raw = PHOTO;
        try (ReportDB reportDB = new ReportDB(context)) {
            // The photo variant of insertReport takes the raw bytes as a separate argument beside
            // the JSON.
            reportDB.insertReport(userIdentity, document.transaction_absent_document_filename, absentId, absentDate, PHOTO, new Gson().toJson(document), "PHOTO_EVIDENCE");
        }
    }

    /** A review as the attended-users screen queues it: under the member's attendance. */
    private static void queueReview(Context context, String userIdentity, JsonObject absent) {
        UserReview review = new UserReview();
        // The review is keyed by the member's user id as a string and filed under that member's
        // attendance id and date.
        review.user_id = absent.get("user_id").getAsInt();
        review.absent_id = absent.get("id").getAsLong();
        review.absent_date = absent.get("absent_date").getAsString();
        review.user_review_performance = 4;
        review.user_review_discipline = 5;
        try (ReportDB reportDB = new ReportDB(context)) {
            reportDB.insertReport(userIdentity, String.valueOf(review.user_id), review.absent_id, review.absent_date, new Gson().toJson(review), "REVIEW_PRODUCT");
        }
    }

    private static void uploadAll(UploadReportActivity upload) {
        upload.findViewById(R.id.upload_report_button).performClick();
        // The run is taken as finished once the button's label is back to the plain upload text.
        assertTrue(until(() -> label(upload, R.id.upload_report_button).equals(upload.getString(R.string.upload_reports))));
    }

    /** The row's flag is the check mark of a report the server holds. */
    private static void assertSavedOnServer(Activity screen, String label) {
        ListView list = screen.findViewById(R.id.listView);
        // rowOf finds the row by its label, and the flag's drawable is checked by the resource it
        // was created from.
        ImageView flag = list.getAdapter().getView(rowOf(screen, label), null, list).findViewById(R.id.image_flag_imageView);
        assertEquals(R.drawable.ic_action_check_done_white, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }

    private static JsonObject only(String table) {
        JsonArray rows = Phone.server.data().getAsJsonArray(table);
        // The table name doubles as the assertion message, so a wrong count names the table.
        assertEquals(table, 1, rows.size());
        return rows.get(0).getAsJsonObject();
    }

    private static byte[] served(String filename) {
        // Asks the server's get_document endpoint on the local host and its port, with the
        // filename as the f parameter.
        try (InputStream in = new URL("https://127.0.0.1:" + Phone.server.port() + "/v3/rest_common/get_document?f=" + filename).openStream()) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            // An IOException becomes an AssertionError carrying it as the cause, so the test fails
            // instead of needing a throws clause.
            throw new AssertionError(e);
        }
    }
}
