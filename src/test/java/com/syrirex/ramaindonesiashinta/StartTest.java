/*
 * Covers the app's first screens under Robolectric: the splash MainActivity, the login checks, the
 * menu's profile page, and the menu's handling of a missing or saved session. The splash's next
 * screen is reached by letting six seconds pass, and next() gives the screen expected to follow.
 * Each test runs inside the Phone.session() rule. The last test counts GPS listeners on
 * Robolectric's LocationManager to show which screens register them only while resumed.
 */
package com.syrirex.ramaindonesiashinta;

import static com.syrirex.ramaindonesiashinta.Phone.next;
import static com.syrirex.ramaindonesiashinta.Phone.text;
import static com.syrirex.ramaindonesiashinta.Phone.toastShown;
import static com.syrirex.ramaindonesiashinta.Phone.type;
import static com.syrirex.ramaindonesiashinta.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The start: splash, login, the menu's two pages, and the saved session logging in by itself. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final TestRule phone = Phone.session();

    @Test
    public void logInOpensTheMenuWithProfileAndTodaysStatus() {
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);

        // The root view lets every profile field be found from one view.
        View profile = menu.findViewById(R.id.name_textView).getRootView();
        assertTrue(until(() -> text(profile, R.id.name_textView).equals("Dewi Lestari")));
        assertEquals("frontliner1", text(profile, R.id.username_textView));
        assertTrue(text(profile, R.id.number_of_outlets_button).contains("3"));
        ListView leaders = profile.findViewById(R.id.leader_listView);
        assertTrue(text(leaders.getAdapter().getView(0, null, leaders), R.id.label_text_view).contains("teamleader1"));
        assertTrue(until(() -> text(profile, R.id.attendance_status_textView).equals(menu.getString(R.string.not_confirmed))));
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndALevelTheUserDoesNotHold() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Phone.wait(Duration.ofSeconds(6));
        LoginActivity login = next(LoginActivity.class);
        View button = login.findViewById(R.id.login_button);

        // Each click fixes one field, so the checks are reached in order: username, password,
        // password match, then level.
        button.performClick();
        assertTrue(toastShown(R.string.invalid_username));
        type(login, R.id.username_editText, "frontliner1");
        button.performClick();
        assertTrue(toastShown(R.string.invalid_password));
        type(login, R.id.password_editText, "wrong");
        button.performClick();
        assertTrue(toastShown(R.string.username_or_password_do_not_match));
        type(login, R.id.password_editText, "front123");
        ((Spinner) login.findViewById(R.id.level_spinner)).setSelection(3);
        button.performClick();
        assertTrue(toastShown(R.string.access_to_selected_level_is_invalid));
    }

    @Test
    public void savedSessionLogsInByItself() {
        // Finishing the menu and restarting the app leaves only the saved session. The splash must
        // then open the menu by itself.
        Phone.logIn("merchandiser1", "merch123", 1).finish();
        Phone.restartApp();

        Robolectric.buildActivity(MainActivity.class).setup();
        Phone.wait(Duration.ofSeconds(6));
        MenuActivity menu = next(MenuActivity.class);
        assertTrue(until(() -> text(menu.findViewById(R.id.name_textView).getRootView(), R.id.name_textView).equals("Andi Wijaya")));
    }

    @Test
    public void aSplashClosedBeforeItEndsOpensNothing() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        splash.pause().stop().destroy(); // e.g. turned: the screen is destroyed without finishing
        Phone.wait(Duration.ofSeconds(6));
        // After the splash is destroyed, its delayed step must start no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theMenuWithoutASessionSendsToLogin() {
        // A menu opened with no saved session finishes itself and sends the user to login.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertTrue(menu.isFinishing());
        next(LoginActivity.class);
    }

    @Test
    public void screensAskForGpsFixesOnlyWhileInFront() {
        Phone.logIn("frontliner1", "front123", 0);
        // For each screen, the listener count must rise on setup, return to the earlier count on
        // pause, and rise again on resume. The final pause restores the baseline for the next
        // screen.
        for (Class<? extends Activity> screen : List.of(MainActivity.class, LoginActivity.class, CheckAppPerformanceActivity.class)) {
            int before = gpsListeners();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            assertTrue(screen.getSimpleName(), gpsListeners() > before);
            controller.pause();
            assertEquals(screen.getSimpleName(), before, gpsListeners());
            controller.resume();
            assertTrue(screen.getSimpleName(), gpsListeners() > before);
            controller.pause();
        }
    }

    /**
     * Counts the listeners registered for the GPS provider on Robolectric's LocationManager.
     */
    private static int gpsListeners() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        return shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }
}
