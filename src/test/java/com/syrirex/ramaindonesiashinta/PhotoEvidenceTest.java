/*
 * Robolectric tests for the photo evidence screens, run from a menu that is logged in and checked
 * in, with a camera app registered so the image-capture intent can resolve. Each test opens a
 * screen and picks a category and sub-category through the spinners. It gets a shot by one of two
 * paths: answering the camera intent with a JPEG written to the given uri, by the legacy camera,
 * or by a bitmap handed over through the application. It then fills and saves the dialog. Results
 * are checked twice: on the list rows, and on the report table rows that storedPhotos reads for
 * the check-in's absent id, whose bytes photo decodes.
 */
package com.syrirex.ramaindonesiashinta;

import static com.syrirex.ramaindonesiashinta.Phone.lastAbsentId;
import static com.syrirex.ramaindonesiashinta.Phone.next;
import static com.syrirex.ramaindonesiashinta.Phone.press;
import static com.syrirex.ramaindonesiashinta.Phone.rowTexts;
import static com.syrirex.ramaindonesiashinta.Phone.tapRow;
import static com.syrirex.ramaindonesiashinta.Phone.text;
import static com.syrirex.ramaindonesiashinta.Phone.toastShown;
import static com.syrirex.ramaindonesiashinta.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrirex.ramaindonesiashinta.DBHelper.BaseDB;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Photo evidence of an attendance: take a photo, describe it from a template, edit it and remove it for good. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEvidenceTest {
    /**
     * Activity page the screens are opened from; its photo evidence button label carries the
     * stored count, checked after each return with Phone.backTo.
     */
    private MenuActivity menu;

    /**
     * JUnit applies this rule from the Phone helper around each test.
     */
    @Rule
    public final TestRule phone = Phone.session();

    @Before
    public void setUp() {
        // The check-in creates the attendance whose id lastAbsentId gives, and every stored-photo
        // lookup below is filtered by that id.
        menu = Phone.logIn("frontliner1", "front123", 0);
        Phone.checkIn(menu);
        // Registered before any screen opens, so the image-capture intent the mode 1 screen fires
        // has an app to resolve to.
        installCameraApp();
    }

    @Test
    public void takeDescribeEditAndRemoveAPhotoOfTheAttendance() throws IOException {
        PhotoEvidenceMode1Activity screen = openPhotoEvidence();
        // Category 1 with sub-category 1 is stored under the key
        // "shop_activities_promotion_gimmick", as asserted below.
        chooseCategory(screen, 1, 1); // shop activities, promotion gimmick
        screen.findViewById(R.id.take_picture_button).performClick();
        // The JPEG lands in the uri the screen gave the camera, and the OK result makes the screen
        // open the describe dialog.
        answerCamera(screen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The root view is kept so the text fields can be read after the template screen has
        // filled them.
        View form = dialog.findViewById(R.id.title_editText).getRootView();

        dialog.findViewById(R.id.pickPETemplateButton).performClick();
        PETemplateListActivity templates = next(PETemplateListActivity.class);
        ListView templateList = templates.findViewById(R.id.listView);
        // The template rows load asynchronously, so until polls until the list has any rows before
        // their titles are compared.
        assertTrue(until(() -> !titles(templateList).isEmpty()));
        assertEquals(List.of("Free gift display"), titles(templateList));
        templateList.performItemClick(null, 0, 0);
        // Hands the picked template back to the screen; the dialog's title and description fields
        // are then filled from it.
        Phone.returnResult(screen, templates);
        assertEquals("Free gift display", text(form, R.id.title_editText));
        assertEquals("Gift bundle on display at the cashier", text(form, R.id.description_editText));
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        ListView documents = screen.findViewById(R.id.listView);
        assertEquals(List.of("Free gift display"), titles(documents));
        // Read straight from the report table, so the check proves the photo was saved and not
        // only listed.
        List<JsonObject> stored = storedPhotos(lastAbsentId());
        assertEquals(1, stored.size());
        assertEquals("shop_activities_promotion_gimmick", stored.get(0).get("transaction_absent_document_category").getAsString());
        assertEquals("Free gift display", stored.get(0).get("transaction_absent_document_title").getAsString());
        // A positive width shows the stored bytes decode as an image.
        assertTrue(photo(stored.get(0)).getWidth() > 0);
        Phone.backTo(menu, screen);
        assertEquals(menu.getString(R.string.photo_evidence) + " (1)", ((TextView) menu.findViewById(R.id.photo_evidence_button)).getText().toString());

        // A fresh screen reloads from storage; the category must be chosen again because the list
        // only shows the selected one.
        screen = openPhotoEvidence();
        chooseCategory(screen, 1, 1);
        ListView reopened = screen.findViewById(R.id.listView);
        assertEquals(List.of("Free gift display"), titles(reopened));
        dialog = tapRow(reopened, 0);
        ((TextView) dialog.findViewById(R.id.title_editText)).setText("");
        // An empty title is refused with a toast; the record keeps its old title, as the later
        // edit shows.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(toastShown(R.string.values_not_valid_check_back_later));

        dialog = tapRow(reopened, 0);
        ((TextView) dialog.findViewById(R.id.title_editText)).setText("Gift bundle, cashier");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Editing updates the same record in place: the title changes and the count of stored rows
        // stays at one.
        assertEquals(List.of("Gift bundle, cashier"), titles(reopened));
        stored = storedPhotos(lastAbsentId());
        assertEquals(1, stored.size());
        assertEquals("Gift bundle, cashier", stored.get(0).get("transaction_absent_document_title").getAsString());

        dialog = tapRow(reopened, 0);
        // The neutral button removes the photo from the list and from the table.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(List.of(), titles(reopened));
        assertEquals(0, storedPhotos(lastAbsentId()).size());

        // Switching categories reloads the list from storage, so this shows the removal was not
        // only on screen.
        chooseCategory(screen, 3, 3); // away to project activities, and back: the removed photo stays away
        chooseCategory(screen, 1, 1);
        assertEquals(List.of(), titles(reopened));
        assertEquals(0, storedPhotos(lastAbsentId()).size());
        Phone.backTo(menu, screen);
        assertEquals(menu.getString(R.string.photo_evidence) + " (0)", ((TextView) menu.findViewById(R.id.photo_evidence_button)).getText().toString());
    }

    @Test
    public void withTheLegacySettingTheAppsCameraTakesThePhotoAndTheListShowsOnlyItsCategory() throws IOException {
        // commit writes synchronously, so the screen reads the legacy flag when it opens.
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putBoolean("is_camera_legacy", true).commit();
        PhotoEvidenceMode1Activity screen = openPhotoEvidence();
        ListView documents = screen.findViewById(R.id.listView);
        // The default first category has no sub-categories, so their wrapper is hidden and the
        // photo is stored under "shelf_rack".
        assertEquals(View.GONE, screen.findViewById(R.id.photo_evidence_sub_category_wrapper).getVisibility());
        screen.findViewById(R.id.take_picture_button).performClick();
        Phone.takePicture(screen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.title_editText)).setText("Main shelf");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("Main shelf"), titles(documents));
        JsonObject stored = storedPhotos(lastAbsentId()).get(0);
        assertEquals("shelf_rack", stored.get("transaction_absent_document_category").getAsString());
        assertTrue(photo(stored).getWidth() > 0);
        // Category 3 holds no photos, so the list empties: it shows only the chosen category.
        chooseCategory(screen, 3, 3);
        assertEquals(List.of(), titles(documents));
    }

    @Test
    public void theCategoryScreenSavesThePhotoAsTurnedTakesItOnceAndForgetsItWhenRemoved() throws IOException {
        menu.findViewById(R.id.photo_evidence_button).performClick();
        // The menu's intent is reused with its extras but pointed at PhotoEvidenceActivity, so
        // this screen gets the same input the menu would give.
        Intent given = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PhotoEvidenceActivity screen = Robolectric.buildActivity(PhotoEvidenceActivity.class,
                new Intent(given).setClass(menu, PhotoEvidenceActivity.class)).setup().get();
        // Lets the category spinner settle on its first item before the picture is taken.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.take_picture_button).performClick();
        // This screen uses the app's own CameraCaptureActivity, not the system capture intent.
        assertEquals(CameraCaptureActivity.class.getName(), shadowOf(menu.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A landscape shot, handed over as the camera screen does
        RamaShintaApplication.getInstance().setCurrentTemporaryBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // On resume the screen picks up the bitmap the application holds and offers it in the
        // describe dialog.
        Phone.resume(screen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rotateButton).performClick();
        Phone.fill(dialog, R.id.title_editText, "Main shelf");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Stored is the picture as the dialog shows it, turned, not the camera's shot. (Robolectric's bitmaps
        // keep their pixels unturned, so its 320x240 size is what tells it from the camera's 640x480.)
        BufferedImage stored = photo(storedPhotos(lastAbsentId()).get(0));
        // The width times height product holds whichever way the image is turned, so the check
        // depends on size alone.
        assertEquals(320 * 240, stored.getWidth() * stored.getHeight());

        Phone.resume(screen); // back from another screen: the photo is not offered again
        // No new dialog opened, so the bitmap was consumed by the first resume.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, storedPhotos(lastAbsentId()).size());

        ListView documents = screen.findViewById(R.id.listView);
        press(tapRow(documents, 0), DialogInterface.BUTTON_NEUTRAL);
        Spinner categories = screen.findViewById(R.id.photo_evidence_category_spinner);
        // Moving to category 1 and back forces a reload from storage; the removed photo must not
        // come back.
        categories.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        categories.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), titles(documents));
        assertEquals(0, storedPhotos(lastAbsentId()).size());
    }

    private PhotoEvidenceMode1Activity openPhotoEvidence() {
        menu.findViewById(R.id.photo_evidence_button).performClick();
        PhotoEvidenceMode1Activity screen = next(PhotoEvidenceMode1Activity.class);
        // Without this idle, the first spinner selection could fire after the test's own choice
        // and override it.
        shadowOf(Looper.getMainLooper()).idle(); // the category spinner settles on its first item
        return screen;
    }

    /**
     * Precondition: the category index must have sub-categories, or the wrapper never shows and
     * the wait fails the test.
     */
    private static void chooseCategory(PhotoEvidenceMode1Activity screen, int category, int subCategory) {
        Spinner categories = screen.findViewById(R.id.photo_evidence_category_spinner);
        Spinner subCategories = screen.findViewById(R.id.photo_evidence_sub_category_spinner);
        categories.setSelection(category);
        // The sub-category spinner is filled only after the category change is handled, so its
        // wrapper becoming visible marks it ready.
        assertTrue(until(() -> screen.findViewById(R.id.photo_evidence_sub_category_wrapper).getVisibility() == View.VISIBLE));
        subCategories.setSelection(subCategory);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone has a camera app that answers the system's image-capture intent. */
    private static void installCameraApp() {
        // The intent is matched on the ACTION_IMAGE_CAPTURE action alone; the package and class
        // names only need to be present.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera2";
        camera.activityInfo.name = "com.android.camera.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The camera app takes the shot into the uri the app gave it and answers OK. */
    private static void answerCamera(Activity screen) throws IOException {
        // Precondition: the screen's most recent start-for-result must be the capture intent,
        // which the next assertion checks.
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A black 640x480 image, JPEG-encoded, is written where a real camera would save its shot.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            out.write(jpeg.toByteArray());
        }
        // Result data is null because the photo is already at the EXTRA_OUTPUT uri, which is where
        // the screen reads it.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    private static List<String> titles(ListView list) {
        // Each row's title_textView text, in list order; an empty list gives an empty result.
        return rowTexts(list, R.id.title_textView);
    }

    /** The stored photo's JPEG bytes, decoded. */
    private static BufferedImage photo(JsonObject document) throws IOException {
        // The JSON stores the JPEG as an array of numbers; each is narrowed back to a byte.
        // ImageIO.read returns null for undecodable bytes, which makes a caller's getWidth call
        // fail the test.
        JsonArray raw = document.getAsJsonArray("document_raw");
        byte[] bytes = new byte[raw.size()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = raw.get(i).getAsByte();
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    /**
     * Returns every PHOTO_EVIDENCE report of the attendance, parsed from json_data, and an empty
     * list when there are none. try-with-resources closes the cursor and the database helper after
     * the read.
     */
    private List<JsonObject> storedPhotos(long absentId) {
        List<JsonObject> photos = new ArrayList<>();
        try (ReportDB reportDB = new ReportDB(menu); Cursor cursor = reportDB.getReadableDatabase().rawQuery("select json_data from " + BaseDB.REPORT_TABLE_NAME
                + " where category = 'PHOTO_EVIDENCE' and absent_id = " + absentId, null)) {
            while (cursor.moveToNext()) photos.add(JsonParser.parseString(cursor.getString(0)).getAsJsonObject());
        }
        return photos;
    }
}
