/*
 * Drives the logged-in menu's profile actions under Robolectric. Each test logs in through the
 * Phone helpers, then clicks a button or selects a menu item. It follows the screen that opens
 * with next() and checks toasts, dialogs, started intents and the server's data. The
 * Phone.session() rule wraps every test, and setUp reads the application before each one. Two
 * tests reach the app's process exit: they install ExitTrap as the JVM's security manager and
 * remove it again in a finally block. The update tests also edit the server's app_update record,
 * and one of them holds the download task back by taking over AsyncTask's executor.
 */
package com.syrirex.ramaindonesiashinta;

import static com.syrirex.ramaindonesiashinta.Phone.next;
import static com.syrirex.ramaindonesiashinta.Phone.text;
import static com.syrirex.ramaindonesiashinta.Phone.toastShown;
import static com.syrirex.ramaindonesiashinta.Phone.type;
import static com.syrirex.ramaindonesiashinta.Phone.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The profile page's actions and the menu: change password, about, app update, logout, app check, outlet category. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set fresh in setUp. Used for the package manager's shadow, the activities the app starts,
     * and its cache directory.
     */
    private Application app;

    @Rule
    public final TestRule phone = Phone.session();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatLogsIn() {
        // The last argument matches the level-spinner index that logOutAndIn in ReviewTest sets
        // for the same users.
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        menu.findViewById(R.id.change_password_button).performClick();
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        View submit = change.findViewById(R.id.submitButton);

        // The old password is right but the new and confirm fields differ, so this attempt is
        // rejected with a string-resource toast.
        type(change, R.id.oldPasswordEditText, "front123");
        type(change, R.id.newPasswordEditText, "newfront1");
        type(change, R.id.confirmPasswordEditText, "newfront2");
        submit.performClick();
        assertTrue(toastShown(R.string.invalid_change_password));

        // Only the old and confirm fields are retyped: the new-password field still holds the
        // value typed above, so only the old password is wrong now.
        type(change, R.id.oldPasswordEditText, "wrong");
        type(change, R.id.confirmPasswordEditText, "newfront1");
        submit.performClick();
        // Compared as literal text with until, not with toastShown, because this message is not
        // one of the app's string resources.
        assertTrue(until(() -> "The old password is not correct".equals(Phone.toast())));

        // All three fields now agree and the old password is right, so the change succeeds and the
        // screen finishes.
        type(change, R.id.oldPasswordEditText, "front123");
        submit.performClick();
        assertTrue(toastShown(R.string.update_password_success));
        assertTrue(change.isFinishing());

        // Logging out and back in proves the change reached the server: the old password is
        // refused and the new one opens the menu.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.username_editText, "frontliner1");
        type(login, R.id.password_editText, "front123");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(toastShown(R.string.username_or_password_do_not_match));
        type(login, R.id.password_editText, "newfront1");
        login.findViewById(R.id.login_button).performClick();
        // next() is the assertion here: the menu must be the screen that follows.
        next(MenuActivity.class);
    }

    @Test
    public void aboutShowsTheSigningCertificatesFingerprint() throws Exception {
        // Loads the JDK's cacerts with a null password, which reads the entries without checking
        // the store's integrity. The first alias's certificate just supplies real encoded
        // certificate bytes to sign the package with.
        KeyStore authorities = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            authorities.load(in, null);
        }
        byte[] certificate = authorities.getCertificate(authorities.aliases().nextElement()).getEncoded();
        // Replaces the signatures in Robolectric's package info, so the app reads this certificate
        // as its own.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(certificate)};
        StringBuilder fingerprint = new StringBuilder();
        // Builds the expected text as uppercase hex pairs joined by colons. For example, bytes
        // 0x0A then 0xFF give "0A:FF", and a 20-byte SHA-1 digest gives 59 characters.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate)) {
            fingerprint.append(fingerprint.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }

        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        // Selecting the home item is what opens the about dialog. Its message is then read from
        // the latest dialog.
        menu.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        String about = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(about, about.endsWith("Fingerprint :\n" + fingerprint));
    }

    @Test
    public void updateIsUpToDateFor71AndOtherwiseDownloadedAndOfferedForInstall() throws Exception {
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        View update = menu.findViewById(R.id.update_app_button);
        JsonObject release = Phone.server.data().getAsJsonObject("app_update");

        // With version_code 71 the app reports it is up to date. Raising it to 72 below makes it
        // download and offer the install.
        release.addProperty("version_code", 71);
        update.performClick();
        assertTrue(until(() -> "Your current app is up to date!".equals(Phone.toast())));

        release.addProperty("version_code", 72);
        // After the install is offered the app calls System.exit. The trap records the status
        // instead of ending the test JVM, and until waits for that record.
        ExitTrap exit = new ExitTrap();
        System.setSecurityManager(exit);
        try {
            update.performClick();
            assertTrue(until(() -> exit.status != null));
        } finally {
            // Runs even when an assertion fails, so no later test runs under this manager.
            System.setSecurityManager(null);
        }
        // The latest dialog is the download's progress dialog, still reachable after the download
        // ends.
        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.downloading), shadowOf(download).getTitle().toString());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install intent points at the APK through the app's file provider. The bytes saved in
        // the cache directory must equal the file the server serves.
        assertEquals("content://com.syrirex.ramaindonesiashinta.fileprovider/shinta_files/Shinta.apk", install.getDataString());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/Shinta.apk")),
                Files.readAllBytes(new File(app.getCacheDir(), "shinta/files/Shinta.apk").toPath()));
        assertTrue(menu.isFinishing());
        assertEquals(0, (int) exit.status);
    }

    @Test
    public void aStoppedUpdateIsNotInstalled() {
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        List<Runnable> downloads = new ArrayList<>();
        // The executor only collects the Runnable, so the task stays pending until
        // downloads.get(0).run().
        ShadowPausedAsyncTask.overrideExecutor(downloads::add); // the download waits until the test lets it run
        menu.findViewById(R.id.update_app_button).performClick();
        // Waits until the click has queued the download task.
        assertTrue(until(() -> !downloads.isEmpty()));

        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Stop is pressed before the task has started; the run below must then end as a failure.
        download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Stop
        assertTrue(until(() -> !download.isShowing()));
        // Installed so that a System.exit during the run would be refused instead of ending the
        // JVM. The assertions below expect no install and no exit.
        System.setSecurityManager(new ExitTrap());
        try {
            downloads.get(0).run();
            assertTrue(until(() -> "Failed to update!".equals(Phone.toast())));
        } finally {
            System.setSecurityManager(null);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(app.getCacheDir(), "shinta/files/Shinta.apk").exists());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void logoutLeavesEveryTopicAndTheNextStartShowsLogin() {
        // A static set shared by every test in the JVM, so it is emptied before logging in.
        Set<String> topics = FirebaseMessaging.SUBSCRIBED_TOPICS;
        topics.clear(); // a fresh install: subscribed to nothing yet
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        // Logging in subscribes the app to three topics.
        assertEquals(3, topics.size());

        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        next(LoginActivity.class);
        assertTrue(menu.isFinishing());
        // The set's contents serve as the failure message, so any topic left behind shows in the
        // report.
        assertTrue(topics.toString(), topics.isEmpty());

        // Starting again from the splash after logout must lead to login, because no session is
        // saved any more.
        Phone.restartApp();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Six seconds let the splash reach its next screen.
        Phone.wait(Duration.ofSeconds(6));
        next(LoginActivity.class);
    }

    @Test
    public void checkScreenListsItsFindings() {
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        menu.findViewById(R.id.check_button).performClick();
        CheckAppPerformanceActivity check = next(CheckAppPerformanceActivity.class);

        // Waits for the RAM line before reading the report. The other findings are then checked in
        // the same text.
        assertTrue(until(() -> text(check.getWindow().getDecorView(), R.id.statusEditText).contains("RAM:")));
        String report = text(check.getWindow().getDecorView(), R.id.statusEditText);
        // The report shows the first outlet's coordinates with spaces removed. For example, "-6.2,
        // 106.8" would appear as "-6.2,106.8".
        String outlet = Phone.server.data().getAsJsonArray("outlets").get(0).getAsJsonObject().get("outlet_location_coordinates").getAsString();
        assertTrue(report, report.contains("GPS Status:\nAccurate"));
        assertTrue(report, report.contains("GPS Coordinates:\n" + outlet.replace(" ", "")));
        for (String finding : new String[]{"Device Date Time:", "GPS Service:", "Network Status:", "IP Address:", "Connection to Server:"})
            assertTrue(report, report.contains(finding));
    }

    @Test
    public void outletCategoryListSearchesAndReturnsThePickedOne() {
        MenuActivity menu = Phone.logIn("frontliner1", "front123", 0);
        // Built straight from an intent, not through a menu button, so the test can read the
        // result code and result intent.
        OutletCategoryListActivity categories = Robolectric.buildActivity(OutletCategoryListActivity.class,
                new Intent(menu, OutletCategoryListActivity.class)).setup().get();
        ListView list = categories.findViewById(R.id.listView);
        // The full list holds five categories before any search.
        assertTrue(until(() -> names(list).size() == 5));

        Phone.wait(Duration.ofSeconds(1));
        ActionMenuItemView searchIcon = categories.findViewById(R.id.action_search);
        searchIcon.performClick();
        ((SearchView) searchIcon.getItemData().getActionView()).setQuery("market", true);
        assertTrue(until(() -> names(list).equals(List.of("Minimarket", "Supermarket", "Hypermarket"))));

        // Position 1 of the filtered list is the second match. Its id of 2 and its name are what
        // the activity returns.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        assertTrue(categories.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        assertEquals(2, shadowOf(categories).getResultIntent().getIntExtra("id", 0));
        assertEquals("Supermarket", shadowOf(categories).getResultIntent().getStringExtra("outlet_category_name"));
    }

    /** Stands for the end of the app's process: System.exit is refused and recorded, so the test JVM lives on. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Stays null until an exit is attempted. It is volatile because checkExit runs on the
         * thread that calls System.exit while the test thread polls the field.
         */
        volatile Integer status;

        /**
         * Allows every other permission, so that installing the manager does not block the test's
         * file, network or reflection work.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        /**
         * Throwing keeps System.exit from ending the JVM; the status is stored first so the test
         * can check it.
         */
        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("the app ends its process here");
        }
    }

    /**
     * Row texts of the category list, read from each row's name view.
     */
    private static List<String> names(ListView list) {
        return Phone.rowTexts(list, R.id.name_textView);
    }
}
