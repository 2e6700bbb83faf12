/*
 * Drives the app as a logged-in frontliner to check the attendance history with its date filter
 * and paging, the work schedule list, and the marker that IntentTerminal.showMaps places on a map.
 * Each test logs in on a freshly booted phone and taps a menu button. Phone.next then builds the
 * started activity from its intent. List data arrives from the server asynchronously, so every
 * list assertion first waits with Phone.until for the expected row count and for
 * BaseListView.isLoading to clear. The helpers read rows through the adapter with footers
 * discounted, and field reads the map's private state reflectively.
 */
package com.syrirex.ramaindonesiashinta;

import static com.syrirex.ramaindonesiashinta.Phone.next;
import static com.syrirex.ramaindonesiashinta.Phone.text;
import static com.syrirex.ramaindonesiashinta.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrirex.ramaindonesiashinta.Adapter.BaseListView;
import com.syrirex.ramaindonesiashinta.Helper.IntentTerminal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

/** The activity page's attendance history and work schedule, and one place on the map. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Boots a new phone before each test and cancels the app's pending requests after it, so a
     * late answer cannot land in the next test.
     */
    @Rule
    public final TestRule phone = Phone.session();

    @Test
    public void historyListsTheUsersRecordsAndFiltersByDate() {
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        // The check-in creates today's record with a check-in time but no check-out, and that
        // record is the first row asserted below.
        Phone.checkIn(menu);
        menu.findViewById(R.id.attendance_histories_button).performClick();
        AbsentListActivity history = next(AbsentListActivity.class);
        BaseListView list = history.findViewById(R.id.listView);

        // Two rows are expected: today's check-in and the seeded record from three days back. Also
        // waiting for isLoading to clear keeps the count from being read while a load is still
        // under way.
        assertTrue(until(() -> rows(list) == 2 && !list.isLoading));
        View today = row(list, 0);
        assertEquals(LocalDate.now().toString(), text(today, R.id.dateTextView));
        assertEquals("Toko Maju Jaya (JKT-101)", text(today, R.id.outletTextView));
        assertTrue(text(today, R.id.checkInTextView).matches("\\d\\d:\\d\\d:\\d\\d"));
        // A record without a check-out shows the zero_time string in place of a time.
        assertEquals(history.getString(R.string.zero_time), text(today, R.id.checkOutTextView));
        View past = row(list, 1);
        String pastDate = LocalDate.now().minusDays(3).toString();
        assertEquals(pastDate, text(past, R.id.dateTextView));
        assertEquals("Toko Maju Jaya (JKT-101)", text(past, R.id.outletTextView));
        assertEquals("08:02:15", text(past, R.id.checkInTextView));
        assertEquals("17:05:40", text(past, R.id.checkOutTextView));

        // Filtering to the seeded day drops today's check-in and leaves one row.
        pickDate(history, LocalDate.now().minusDays(3));
        assertTrue(until(() -> rows(list) == 1 && !list.isLoading));
        assertEquals(pastDate, text(row(list, 0), R.id.dateTextView));
        assertEquals("08:02:15", text(row(list, 0), R.id.checkInTextView));

        // A day with no records gives zero data rows, and the no-data footer is shown instead.
        pickDate(history, LocalDate.now().minusDays(1));
        assertTrue(until(() -> !list.isLoading));
        assertTrue(showsNoData(list));
    }

    @Test
    public void historyLoadsTheNextPageAtTheEndOfTheList() {
        // Appends ten copies of the first seeded record, each n days older and with id 9000+n, so
        // there are eleven records and the history needs more than one page.
        JsonArray absents = Phone.server.data().getAsJsonArray("absents");
        JsonObject seeded = absents.get(0).getAsJsonObject();
        for (int n = 1; n <= 10; n++) {
            JsonObject older = seeded.deepCopy();
            older.addProperty("id", 9000 + n);
            older.addProperty("absent_date", LocalDate.parse(seeded.get("absent_date").getAsString()).minusDays(n).toString());
            absents.add(older);
        }
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        menu.findViewById(R.id.attendance_histories_button).performClick();
        BaseListView list = next(AbsentListActivity.class).findViewById(R.id.listView);

        // The first page brings at least ten rows; selecting row 9 reaches the end of the list,
        // which should fetch the rest and end at exactly eleven.
        assertTrue(until(() -> rows(list) >= 10 && !list.isLoading));
        list.setSelection(9);
        assertTrue(until(() -> rows(list) == 11 && !list.isLoading));
        // Row 10 is the copy with n=10: the seeded date, three days back, minus ten days gives
        // thirteen days back.
        assertEquals(LocalDate.now().minusDays(13).toString(), text(row(list, 10), R.id.dateTextView));
    }

    @Test
    public void workScheduleListsThePlan() {
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        menu.findViewById(R.id.work_schedule_button).performClick();
        WorkScheduleListActivity schedule = next(WorkScheduleListActivity.class);
        BaseListView list = schedule.findViewById(R.id.listView);

        // The plan has three entries, two today and one tomorrow; in these rows statusTextView
        // carries the shift name with its start time.
        assertTrue(until(() -> rows(list) == 3 && !list.isLoading));
        String today = LocalDate.now().toString(), tomorrow = LocalDate.now().plusDays(1).toString();
        assertPlan(row(list, 0), today, "Morning [08:00]", "Toko Maju Jaya (JKT-101)");
        assertPlan(row(list, 1), today, "Afternoon [13:00]", "Minimarket Sinar Pagi (JKT-102)");
        assertPlan(row(list, 2), tomorrow, "Morning [08:00]", "Grosir Kelapa Gading (JKT-104)");
    }

    @Test
    public void mapsMarksTheTitledPlace() throws ReflectiveOperationException {
        // The place is given as a title and a "latitude,longitude" string, which the map screen
        // turns into one marker.
        IntentTerminal.showMaps(RuntimeEnvironment.getApplication(), "Toko Maju Jaya (JKT-101)", "-6.186486,106.834091");
        MapsActivity maps = next(MapsActivity.class);

        // The map and its marker list are private fields, so they are read reflectively; until
        // polls because the marker list may still be empty right after setup.
        Object map = field(maps.getSupportFragmentManager().findFragmentById(R.id.map), "map");
        List<?> markers = (List<?>) field(map, "markers");
        assertTrue(until(() -> markers.size() == 1));
        assertEquals("Toko Maju Jaya (JKT-101)", field(markers.get(0), "title"));
        assertEquals(new LatLng(-6.186486, 106.834091), field(markers.get(0), "position"));
        // The marker's info window is open and the camera is centred on the same position as the
        // marker.
        assertEquals(true, field(markers.get(0), "infoWindowShown"));
        assertEquals(new LatLng(-6.186486, 106.834091), field(map, "cameraTarget"));
    }

    /**
     * Checks one schedule row: the date, the shift text in statusTextView, and the outlet with its
     * code.
     */
    private static void assertPlan(View row, String date, String time, String outlet) {
        assertEquals(date, text(row, R.id.dateTextView));
        assertEquals(time, text(row, R.id.statusTextView));
        assertEquals(outlet, text(row, R.id.outletTextView));
    }

    /** Opens the screen's date picker and sets the date as a user would. */
    static void pickDate(Activity screen, LocalDate date) {
        screen.findViewById(R.id.dateButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from zero while java.time months run from 1 to 12, so for example
        // March, which is 3, is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date-set callback, so the filtered reload has started
        // before the caller waits on the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Data rows, without the loading and no-data footers. */
    static int rows(ListView list) {
        // For example, two records plus a loading footer give getCount 3, and this returns 2.
        return list.getCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int position) {
        // Builds a fresh view from the adapter for the position, so rows can be checked whether or
        // not they are laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The list has no rows and its last footer is the no-data line. */
    static boolean showsNoData(BaseListView list) {
        // The getCount check keeps the last-position lookup valid when the list has no footer at
        // all; the footer view is compared by identity with noDataView.
        return rows(list) == 0 && list.getCount() > 0 && row(list, list.getCount() - 1) == list.noDataView;
    }

    /**
     * getDeclaredField only looks at the owner's own class, not its superclasses; a null owner
     * fails the test before any reflection.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        assertNotNull(owner);
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
