/*
 * Robolectric tests of today's attendance on the activity page, run against the in-memory server
 * held by Phone.server. Each test logs in as frontliner1, drives the real screens (the menu,
 * check-in and check-out, the non-attendance form and the outlet picker), and then checks both
 * what the page shows and the record the server kept. choose opens the attendance dialog and taps
 * a row, status reads the page's status label, todaysRecord finds today's absent entry of user 4,
 * and gpsAtOutlet moves the phone's GPS fix onto an outlet's stored coordinates. Each test runs
 * inside the rule returned by Phone.session.
 */
package com.syrirex.ramaindonesiashinta;

import static com.syrirex.ramaindonesiashinta.Phone.next;
import static com.syrirex.ramaindonesiashinta.Phone.text;
import static com.syrirex.ramaindonesiashinta.Phone.toastShown;
import static com.syrirex.ramaindonesiashinta.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

/** Today's attendance on the activity page: check in and out at an outlet, or confirm a day off, sick or on leave. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * Positions in the list of the confirm-attendance dialog that choose taps; ATTEND opens
     * ConfirmAttendActivity and SICK opens ConfirmNonAttendActivity.
     */
    private static final int ATTEND = 0, SICK = 2; // rows of the confirm attendance choices

    @Rule
    public final TestRule phone = Phone.session();

    @Test
    public void checkInAndOutAtAnOutlet() {
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        Phone.checkIn(menu);
        // todaysRecord reads the server's stored absents, not the screen, so these checks show
        // what the check-in actually sent.
        JsonObject record = todaysRecord();
        assertEquals(101, record.get("outlet_id").getAsInt());
        assertFalse(record.get("absent_in_photo_evidence_filename").getAsString().isEmpty());
        // These report buttons are expected to be enabled once a check-in exists.
        assertTrue(menu.findViewById(R.id.photo_evidence_button).isEnabled());
        assertTrue(menu.findViewById(R.id.stock_opname_products_button).isEnabled());
        assertTrue(menu.findViewById(R.id.order_products_button).isEnabled());

        menu.findViewById(R.id.check_out_button).performClick();
        ConfirmAttendActivity checkOut = next(ConfirmAttendActivity.class);
        assertEquals(menu.getString(R.string.check_out), text(checkOut.findViewById(android.R.id.content), R.id.status_textView));
        // The same process button is pressed three times to walk through its checks in order: with
        // no outlet it asks for an outlet, with an outlet but no photo it asks for a photo, and
        // with both it finishes the screen.
        View process = checkOut.findViewById(R.id.process_button);
        process.performClick();
        assertTrue(toastShown(R.string.please_choose_outlet));
        checkOut.findViewById(R.id.choose_outlet_button).performClick();
        Phone.pickOutletInRange(checkOut);
        process.performClick();
        assertTrue(toastShown(R.string.please_take_photo_for_evidence));
        checkOut.findViewById(R.id.take_picture_button).performClick();
        Phone.takePicture(checkOut);
        process.performClick();
        assertTrue(until(checkOut::isFinishing));
        // Hands the finished check-out screen's result back to the menu, which then updates its
        // status and buttons.
        Phone.returnResult(menu, checkOut);

        // the page's own guess first, then today's record read back from the server
        assertTrue(until(() -> status(menu).equals(menu.getString(R.string.attend))
                && !menu.findViewById(R.id.confirm_attendance_button).isEnabled()));
        // After check-out the page shows attend, and neither confirming attendance nor checking
        // out again is allowed.
        assertFalse(menu.findViewById(R.id.check_out_button).isEnabled());
        // absent_time_to is filled only by the check-out, so a non-empty value proves the
        // check-out reached the server.
        assertFalse(todaysRecord().get("absent_time_to").getAsString().isEmpty());
    }

    @Test
    public void confirmingSickShowsItAsTodaysStatus() {
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        // Before anything is confirmed today, the page shows not_confirmed.
        assertTrue(until(() -> status(menu).equals(menu.getString(R.string.not_confirmed))));
        choose(menu, SICK);
        ConfirmNonAttendActivity sick = next(ConfirmNonAttendActivity.class);
        // Only the end of the status label is compared, so any text placed before the sick label
        // does not matter.
        assertTrue(text(sick.findViewById(android.R.id.content), R.id.status_textView).endsWith(menu.getString(R.string.sick)));
        Phone.type(sick, R.id.reasonEditText, "Fever");
        sick.findViewById(R.id.submitButton).performClick();
        assertTrue(until(sick::isFinishing));
        Phone.returnResult(menu, sick);

        assertTrue(until(() -> status(menu).equals(menu.getString(R.string.sick))));
        assertFalse(menu.findViewById(R.id.confirm_attendance_button).isEnabled());
        JsonObject record = todaysRecord();
        // The server stores the sick choice as status id "S" and keeps the typed reason as
        // absent_reason.
        assertEquals("S", record.get("absent_status_id").getAsString());
        assertEquals("Fever", record.get("absent_reason").getAsString());

        // The next start reads today's status back from the server.
        menu.finish();
        // Starts the app over from MainActivity. Phone.wait advances the app's timers by six
        // seconds so the start screen moves on, and next then picks up the MenuActivity it opens.
        Phone.restartApp();
        Robolectric.buildActivity(MainActivity.class).setup();
        Phone.wait(Duration.ofSeconds(6));
        MenuActivity again = next(MenuActivity.class);
        assertTrue(until(() -> status(again).equals(menu.getString(R.string.sick))
                && !again.findViewById(R.id.confirm_attendance_button).isEnabled()));
    }

    @Test
    public void theChosenOutletAndPhotoOutliveTheScreensRecreation() {
        // The user also has the outlet "anywhere", which the picker shows in blue.
        JsonObject anywhere = Phone.server.data().getAsJsonArray("outlets").get(0).getAsJsonObject().deepCopy();
        // The copy keeps the first outlet's name, so the picker row for id 379 reads "Toko Maju
        // Jaya (ANY)", told apart from outlet 101 only by its code.
        anywhere.addProperty("id", 379);
        anywhere.addProperty("outlet_code", "ANY");
        Phone.server.data().getAsJsonArray("outlets").add(anywhere);
        // Lists 379 among the outlet_ids of the user entry at index 3, so the picker shows the new
        // outlet as a fourth row.
        Phone.server.data().getAsJsonArray("users").get(3).getAsJsonObject().getAsJsonArray("outlet_ids").add(379);
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        choose(menu, ATTEND);
        Intent checkIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Built by hand through an ActivityController instead of next(), so the test can call
        // recreate on this screen later.
        ActivityController<ConfirmAttendActivity> screen = Robolectric.buildActivity(ConfirmAttendActivity.class, checkIn).setup();
        screen.get().findViewById(R.id.choose_outlet_button).performClick();
        OutletsOnMapsActivity picker = next(OutletsOnMapsActivity.class);
        ListView outlets = picker.findViewById(R.id.listView);
        TextView row = outlets.getAdapter().getView(3, null, outlets).findViewById(R.id.name_textView);
        assertEquals("Toko Maju Jaya (ANY)", row.getText().toString());
        assertEquals(Color.BLUE, row.getCurrentTextColor());
        // Passes the blue row back in as the recycled view for position 0; the colour must be
        // reset, or the reused row would stay blue for an ordinary outlet.
        outlets.getAdapter().getView(0, row, outlets); // the row scrolls away and comes back for another outlet
        assertNotEquals(Color.BLUE, row.getCurrentTextColor());
        // Picks position 0, outlet 101 (JKT-101), not the added outlet 379.
        outlets.performItemClick(null, 0, 0);
        assertTrue(until(picker::isFinishing));
        Phone.returnResult(screen.get(), picker);
        screen.get().findViewById(R.id.take_picture_button).performClick();
        Phone.takePicture(screen.get());

        screen.recreate(); // e.g. the phone is turned
        ConfirmAttendActivity confirm = screen.get();
        // After recreation the screen still shows outlet 101, and pressing process succeeds at
        // once, so the photo taken before also survived.
        assertEquals("Selected Outlet is Toko Maju Jaya (JKT-101)", text(confirm.findViewById(android.R.id.content), R.id.selected_outlet_textView));
        confirm.findViewById(R.id.process_button).performClick();
        assertTrue(until(confirm::isFinishing));
        // The check-in sent after recreation carries outlet 101, the one picked before the screen
        // was rebuilt.
        assertEquals(101, todaysRecord().get("outlet_id").getAsInt());
    }

    @Test
    public void theClockStopsWithTheMenu() {
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        TextView clock = menu.findViewById(R.id.timer_textView);
        // Drives pause, stop and destroy directly through the reflector, so the menu is fully torn
        // down while the test keeps a reference to its clock view.
        ActivityReflector lifecycle = reflector(ActivityReflector.class, menu);
        menu.finish();
        lifecycle.performPause();
        lifecycle.performStop(false, "closed");
        lifecycle.performDestroy();
        // Reads the clock once the menu is destroyed; if anything still ticked it, the text would
        // differ after the phone's clock and the app's timers both move on below.
        String shown = clock.getText().toString();
        until(() -> false, 1200); // a second passes on the phone's clock ...
        Phone.wait(Duration.ofSeconds(2)); // ... and on the app's timers
        assertEquals(shown, clock.getText().toString());
    }

    @Test
    public void outletPickerRefusesOutletsOutOfRange() {
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        choose(menu, ATTEND);
        ConfirmAttendActivity confirm = next(ConfirmAttendActivity.class);
        confirm.findViewById(R.id.choose_outlet_button).performClick();
        OutletsOnMapsActivity picker = next(OutletsOnMapsActivity.class);
        ListView outlets = picker.findViewById(R.id.listView);
        // Row 0 is outlet 101, which every tap below selects.
        assertEquals("Toko Maju Jaya (JKT-101)", text(outlets.getAdapter().getView(0, null, outlets), R.id.name_textView));

        // With the GPS fix at outlet 102, outlet 101 is out of range and the picker asks for a
        // nearby outlet.
        gpsAtOutlet(102); // another of the user's outlets, 3 km away
        outlets.performItemClick(null, 0, 0);
        assertTrue(toastShown(R.string.please_choose_nearby_outlet));
        // At outlet 103's coordinates the picker reports that no store is near, a different
        // message from the case above.
        gpsAtOutlet(103); // none of the user's outlets near
        outlets.performItemClick(null, 0, 0);
        assertTrue(toastShown(R.string.there_are_no_stores_around_you));
        // Neither refused tap closes the picker.
        assertFalse(picker.isFinishing());
    }

    private static void choose(MenuActivity menu, int row) {
        menu.findViewById(R.id.confirm_attendance_button).performClick();
        // Taps the row in the most recently shown dialog, which is the one the confirm button has
        // just opened.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, row, row);
    }

    private static String status(MenuActivity menu) {
        return text(menu.findViewById(android.R.id.content), R.id.attendance_status_textView);
    }

    /**
     * Returns the last absent entry of user 4 dated today, or null when there is none; absent_date
     * is compared with LocalDate.now() in ISO form, e.g. "2024-03-05".
     */
    private static JsonObject todaysRecord() {
        JsonObject found = null;
        for (com.google.gson.JsonElement a : Phone.server.data().getAsJsonArray("absents")) {
            JsonObject absent = a.getAsJsonObject();
            if (absent.get("user_id").getAsInt() == 4 && absent.get("absent_date").getAsString().equals(LocalDate.now().toString())) {
                found = absent;
            }
        }
        return found;
    }

    private static void gpsAtOutlet(int id) {
        JsonArray outlets = Phone.server.data().getAsJsonArray("outlets");
        for (com.google.gson.JsonElement o : outlets) {
            if (o.getAsJsonObject().get("id").getAsInt() == id) {
                // Coordinates are stored as one "lat,lng" string, split at the comma; an id that
                // matches no outlet leaves the GPS fix unchanged.
                String[] latLng = o.getAsJsonObject().get("outlet_location_coordinates").getAsString().split(",");
                Phone.gpsFix(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            }
        }
    }
}
