package com.syrirex.ramaindonesiashinta;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ActivityReflector;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * Plays the phone around the app, for the tests and the launcher: starts the stand-in server and points the app's
 * alternate-server setting at it, grants the permissions the app asks for, gives a GPS fix, and follows the screens
 * the app opens. It never reaches into the app's screens beyond what a user sees and does.
 */
public final class Phone {
    public static StandInServer server;

    private Phone() {}

    /**
     * A new phone with a fresh server: no session, permissions granted, GPS on at the first seeded outlet. Android 13
     * and later never grant the external storage permissions, so they are not among them.
     */
    public static Application boot() {
        restartApp();
        if (server != null) server.stop();
        server = StandInServer.start(0);
        Constant.DOMAIN_2 = "127.0.0.1:" + server.port();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_alternate_server", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS);
        String[] coordinates = server.data().getAsJsonArray("outlets").get(0).getAsJsonObject()
                .get("outlet_location_coordinates").getAsString().split(",");
        gpsFix(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));
        return app;
    }

    /**
     * Each test's phone: booted before the test, and when it ends the app's requests still on their way are
     * cancelled, so no late answer reaches the next test.
     */
    public static TestRule session() {
        return new ExternalResource() {
            @Override
            protected void before() {
                boot();
            }

            @Override
            protected void after() {
                ClientNetwork.getNetwork(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
            }
        };
    }

    /** The app's process ends and starts again: its memory is gone, its files, database and settings stay. */
    public static void restartApp() {
        resetStatic(Client.class, "client");
        resetStatic(ClientNetwork.class, "clientNetwork");
        try { // FileProvider's roots, kept from the previous app's cache folder
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void gpsFix(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until the condition holds, letting the server answer in between; false after 20 s. */
    public static boolean until(BooleanSupplier condition) {
        return until(condition, 20000);
    }

    public static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Lets time pass on the phone, e.g. the splash. */
    public static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The next screen the app starts, waited for and brought up with the intent the app gave it. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent[] started = new Intent[1];
        if (!until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            throw new AssertionError("no screen opened; expected " + screen.getSimpleName());
        }
        if (!started[0].getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("opened " + started[0].getComponent().getClassName() + ", expected " + screen.getName());
        }
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** Hands what a screen finished with back to the screen that started it for a result. */
    public static void returnResult(Activity caller, Activity finished) {
        Intent started = finished.getIntent();
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Starts the app at its launcher and logs in on the login screen as a person would; returns the menu. */
    public static MenuActivity logIn(String username, String password, int levelPosition) {
        Robolectric.buildActivity(MainActivity.class).setup();
        wait(Duration.ofSeconds(6));
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.username_editText, username);
        type(login, R.id.password_editText, password);
        ((android.widget.Spinner) login.findViewById(R.id.level_spinner)).setSelection(levelPosition);
        login.findViewById(R.id.login_button).performClick();
        return next(MenuActivity.class);
    }

    /** Checks in through the activity page: confirm → Attend → the outlet in range → a selfie → process. */
    public static void checkIn(MenuActivity menu) {
        menu.findViewById(R.id.confirm_attendance_button).performClick();
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 0, 0); // Attend
        ConfirmAttendActivity confirm = next(ConfirmAttendActivity.class);

        confirm.findViewById(R.id.choose_outlet_button).performClick();
        pickOutletInRange(confirm);
        confirm.findViewById(R.id.take_picture_button).performClick();
        takePicture(confirm);

        confirm.findViewById(R.id.process_button).performClick();
        if (!until(confirm::isFinishing)) throw new AssertionError("check-in not done: " + toast());
        returnResult(menu, confirm);
        if (!until(() -> menu.findViewById(R.id.check_out_button).isEnabled()
                && text(menu.findViewById(android.R.id.content), R.id.attendance_status_textView).equals(menu.getString(R.string.working)))) {
            throw new AssertionError("the activity page does not show working");
        }
    }

    /** In the outlet picker the caller opened: taps the outlets in turn until one in range of the GPS fix is taken. */
    public static void pickOutletInRange(Activity caller) {
        OutletsOnMapsActivity outlets = next(OutletsOnMapsActivity.class);
        ListView outletList = outlets.findViewById(R.id.listView);
        for (int i = 0; i < outletList.getAdapter().getCount() && !outlets.isFinishing(); i++) {
            outletList.performItemClick(null, i, i);
            until(outlets::isFinishing, 500);
        }
        if (!outlets.isFinishing()) throw new AssertionError("no outlet in range of the GPS fix");
        returnResult(caller, outlets);
    }

    /** In the camera screen the caller opened: the phone's front camera takes a picture and the caller comes back. */
    public static void takePicture(Activity caller) {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        CameraCaptureActivity camera = next(CameraCaptureActivity.class);
        camera.findViewById(R.id.takePictureImageButton).performClick();
        returnResult(caller, camera);
        resume(caller);
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of each row, footers left out. */
    public static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        int rows = list.getAdapter().getCount() - list.getFooterViewsCount();
        for (int i = 0; i < rows; i++)
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        return texts;
    }

    /** Taps the row and returns the dialog it opened. */
    public static AlertDialog tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void fill(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** Presses a dialog button; the dialog answers on the main looper and closes. */
    public static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        if (!until(() -> !dialog.isShowing())) throw new AssertionError("the dialog stays open");
    }

    /** The server's id of the newest attendance. */
    public static long lastAbsentId() {
        JsonArray absents = server.data().getAsJsonArray("absents");
        return absents.get(absents.size() - 1).getAsJsonObject().get("id").getAsLong();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static boolean toastShown(int stringId) {
        return until(() -> RuntimeEnvironment.getApplication().getString(stringId).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen goes to the back and comes to the front again, as when a screen it opened closes. */
    public static void resume(Activity screen) {
        ActivityReflector lifecycle = reflector(ActivityReflector.class, screen);
        lifecycle.performPause();
        lifecycle.performResume(true, "back");
    }

    /** Leaves the screen as the back key would; the screen below comes to the front again. */
    public static void backTo(Activity below, Activity screen) {
        screen.finish();
        resume(below);
    }

    private static void resetStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
