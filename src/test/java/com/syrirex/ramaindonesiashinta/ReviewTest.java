/*
 * Covers the review flow. A team member checks in, then a leader or supervisor chooses level, date
 * and team leader on the choose screen. The attended-users list then shows who checked in that
 * day. Tapping a row opens a rating dialog whose positive and neutral buttons write, replace or
 * delete one queued REVIEW_PRODUCT report in ReportDB. storedReview reads that report back by
 * leader identity, attendance id, today's date and member user id. logOutAndIn switches user from
 * an open menu and returns the new menu's controller. openReview waits until the menu's review
 * button is enabled before clicking it.
 */
package com.syrirex.ramaindonesiashinta;

import static com.syrirex.ramaindonesiashinta.HistoryTest.pickDate;
import static com.syrirex.ramaindonesiashinta.HistoryTest.row;
import static com.syrirex.ramaindonesiashinta.HistoryTest.rows;
import static com.syrirex.ramaindonesiashinta.HistoryTest.showsNoData;
import static com.syrirex.ramaindonesiashinta.Phone.next;
import static com.syrirex.ramaindonesiashinta.Phone.text;
import static com.syrirex.ramaindonesiashinta.Phone.toastShown;
import static com.syrirex.ramaindonesiashinta.Phone.type;
import static com.syrirex.ramaindonesiashinta.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrirex.ramaindonesiashinta.Adapter.BaseListView;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;
import com.syrirex.ramaindonesiashinta.Model.UserReview;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Leaders review the team members who checked in on a chosen day. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    @Rule
    public final TestRule phone = Phone.session();

    @Test
    public void leadersListTheMembersWhoCheckedInAndRateThem() {
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        // The check-in is appended to the server's absents, so its id is the last entry's.
        Phone.checkIn(menu);
        JsonArray absents = Phone.server.data().getAsJsonArray("absents");
        long checkInId = absents.get(absents.size() - 1).getAsJsonObject().get("id").getAsLong();

        // Level index 2 is the team leader's. The controller is kept so the menu can later be
        // paused and resumed.
        ActivityController<MenuActivity> leader = logOutAndIn(menu, "teamleader1", "leader123", 2);
        menu = leader.get();
        ChooseReviewUserLevelActivity choose = openReview(menu);
        ((Spinner) choose.findViewById(R.id.level_spinner)).setSelection(0);
        choose.findViewById(R.id.choose_user_button).performClick();
        AttendedUserListActivity attended = next(AttendedUserListActivity.class);
        BaseListView list = attended.findViewById(R.id.listView);
        assertTrue(until(() -> rows(list) == 1));
        assertEquals("Dewi Lestari", text(row(list, 0), R.id.userTextView));
        assertEquals("Toko Maju Jaya (JKT-101)", text(row(list, 0), R.id.outletTextView));

        AlertDialog review = reviewFirstRow(list);
        ((RatingBar) review.findViewById(R.id.user_review_performance_ratingBar)).setRating(4);
        ((RatingBar) review.findViewById(R.id.user_review_discipline_ratingBar)).setRating(5);
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the saved report exists. The ratings are compared as floats with no
        // tolerance.
        assertTrue(until(() -> storedReview(attended, checkInId) != null));
        assertEquals(4f, storedReview(attended, checkInId).user_review_performance, 0);
        assertEquals(5f, storedReview(attended, checkInId).user_review_discipline, 0);
        // Pausing and resuming the menu makes it recount its queued reviews, which shows as "(1)"
        // on the button.
        leader.pause().resume();
        assertEquals(menu.getString(R.string.review_user) + " (1)", text(menu.getWindow().getDecorView(), R.id.review_user_button));

        choose = openReview(menu);
        // Nobody checked in yesterday, so the list shows the no-data toast and an empty list.
        pickDate(choose, LocalDate.now().minusDays(1));
        choose.findViewById(R.id.choose_user_button).performClick();
        AttendedUserListActivity none = next(AttendedUserListActivity.class);
        assertTrue(toastShown(R.string.no_data));
        assertTrue(showsNoData(none.findViewById(R.id.listView)));

        // Level index 3 is the supervisor's. The supervisor must first pick a team leader to see
        // that leader's members.
        menu = logOutAndIn(menu, "supervisor1", "super123", 3).get();
        choose = openReview(menu);
        Spinner teamLeaders = choose.findViewById(R.id.teamLeader_spinner);
        // Waits for the team leader spinner to fill with two entries, then selects the second.
        assertTrue(until(() -> teamLeaders.getCount() == 2));
        teamLeaders.setSelection(1);
        ((Spinner) choose.findViewById(R.id.level_spinner)).setSelection(0);
        choose.findViewById(R.id.choose_user_button).performClick();
        BaseListView team = next(AttendedUserListActivity.class).findViewById(R.id.listView);
        assertTrue(until(() -> rows(team) == 1));
        assertEquals("Dewi Lestari", text(row(team, 0), R.id.userTextView));
    }

    @Test
    public void aReviewNeedsARatingIsReplacedWhenSavedAgainAndCanBeRemoved() {
        JsonArray absents = Phone.server.data().getAsJsonArray("absents");
        // Copied so the seeded attendance stays unchanged. The copy gets id 9001 and today's date,
        // giving the list one row without a check-in in this test.
        JsonObject today = absents.get(0).getAsJsonObject().deepCopy();
        today.addProperty("id", 9001);
        today.addProperty("absent_date", LocalDate.now().toString());
        absents.add(today);
        ChooseReviewUserLevelActivity choose = openReview(Phone.logIn("teamleader1", "leader123", 2));
        choose.findViewById(R.id.choose_user_button).performClick();
        AttendedUserListActivity attended = next(AttendedUserListActivity.class);
        BaseListView list = attended.findViewById(R.id.listView);
        assertTrue(until(() -> rows(list) == 1));

        AlertDialog review = reviewFirstRow(list);
        // Saving with no rating stores nothing. Idling the main looper lets any pending work run
        // before the null check, since until cannot wait for something to stay absent.
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(storedReview(attended, 9001));

        review = reviewFirstRow(list);
        ((RatingBar) review.findViewById(R.id.user_review_equipment_ratingBar)).setRating(3);
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> storedReview(attended, 9001) != null));

        // The reopened dialog shows the saved rating. Changing it and saving again must replace
        // the report, which numberReports confirms is still one.
        review = reviewFirstRow(list);
        RatingBar equipment = review.findViewById(R.id.user_review_equipment_ratingBar);
        assertEquals(3f, equipment.getRating(), 0);
        equipment.setRating(1);
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> storedReview(attended, 9001).user_review_equipment == 1));
        try (ReportDB reportDB = new ReportDB(attended)) {
            assertEquals(1, reportDB.numberReports("322", LocalDate.now().toString(), "REVIEW_PRODUCT"));
        }

        // The neutral button deletes the queued review.
        reviewFirstRow(list).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(until(() -> storedReview(attended, 9001) == null));
    }

    private static AlertDialog reviewFirstRow(BaseListView list) {
        // Clicks the first row's view at position 0 with id 0. The review dialog it opens is then
        // the latest dialog.
        list.performItemClick(row(list, 0), 0, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The review of frontliner1 (user 4) at that attendance that the app keeps for upload, or null. */
    private static UserReview storedReview(Context context, long absentId) {
        try (ReportDB reportDB = new ReportDB(context);
             // The leader's identity as the activity page makes it: 2 + 10 + 20 (id, customer, project), then level "2".
             Cursor saved = reportDB.getReport("322", absentId, LocalDate.now().toString(), "4", "REVIEW_PRODUCT")) {
            // An empty cursor gives null. Otherwise the json_data column is read back into a
            // UserReview. Both the cursor and the database are closed by the try block.
            return saved.moveToFirst() ? new Gson().fromJson(saved.getString(saved.getColumnIndex("json_data")), UserReview.class) : null;
        }
    }

    private static ChooseReviewUserLevelActivity openReview(MenuActivity menu) {
        // Clicking before the button is enabled would open nothing.
        assertTrue(until(() -> menu.findViewById(R.id.review_user_button).isEnabled()));
        menu.findViewById(R.id.review_user_button).performClick();
        return next(ChooseReviewUserLevelActivity.class);
    }

    /**
     * Logs out from the menu and logs in as another user on the login screen that follows. Gives the new menu's
     * controller, so that the test can bring the menu back to the front after the screens it opened.
     */
    private static ActivityController<MenuActivity> logOutAndIn(MenuActivity menu, String username, String password, int levelPosition) {
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.username_editText, username);
        type(login, R.id.password_editText, password);
        ((Spinner) login.findViewById(R.id.level_spinner)).setSelection(levelPosition);
        login.findViewById(R.id.login_button).performClick();
        // A one-slot array lets the lambda store the intent, because a lambda may only capture
        // effectively final locals.
        Intent[] started = new Intent[1];
        assertTrue(until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // Checks that login started the menu, then builds the menu from that same intent so it
        // sees the login's extras.
        assertEquals(MenuActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(MenuActivity.class, started[0]).setup();
    }
}
