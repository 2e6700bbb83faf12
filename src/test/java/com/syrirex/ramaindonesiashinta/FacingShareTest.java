/*
 * Robolectric tests of facing share per product category for today's attendance. Each test logs
 * in, checks in, opens the facing share screen from the menu and works its dialogs. Saved values
 * are queued in the phone's ReportDB under FACING_SHARE_PRODUCT_CATEGORY for the last absent id,
 * and storedFacingShares reads them back. Each row's icon tells its state: ic_action_upload_white
 * for a locally queued entry, ic_action_check_done_white for one the server holds, and
 * ic_action_review_user_white after a queued entry is removed. When the first customer has
 * is_filter_product_by_category set, the menu goes through ProductCategoryGroupListActivity first,
 * both for facing share and for orders.
 */
package com.syrirex.ramaindonesiashinta;

import static com.syrirex.ramaindonesiashinta.Phone.fill;
import static com.syrirex.ramaindonesiashinta.Phone.lastAbsentId;
import static com.syrirex.ramaindonesiashinta.Phone.next;
import static com.syrirex.ramaindonesiashinta.Phone.press;
import static com.syrirex.ramaindonesiashinta.Phone.rowTexts;
import static com.syrirex.ramaindonesiashinta.Phone.tapRow;
import static com.syrirex.ramaindonesiashinta.Phone.text;
import static com.syrirex.ramaindonesiashinta.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrirex.ramaindonesiashinta.DBHelper.BaseDB;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/** Facing share per product category of an attendance, queued locally; and the route through the category groups. */
@RunWith(RobolectricTestRunner.class)
public class FacingShareTest {
    /**
     * Set by checkedIn; openFacingShare, buttonText and storedFacingShares all read it, so
     * checkedIn has to run before them.
     */
    private MenuActivity menu;

    @Rule
    public final TestRule phone = Phone.session();

    @Test
    public void recordReopenAndRemoveTheFacingShareOfACategoryFoundBySearch() {
        checkedIn();
        FacingShareProductCategoryActivity screen = openFacingShare();
        ListView categories = screen.findViewById(R.id.listView);
        // All four categories are listed before the search narrows them down.
        assertTrue(until(() -> names(categories).size() == 4));
        search(screen, "tea");
        assertTrue(until(() -> names(categories).equals(List.of("Tea"))));

        // tapRow returns the dialog opened by tapping the row; its competitor names come filled in
        // before anything is typed.
        AlertDialog dialog = tapRow(categories, 0);
        assertEquals("Tea", ((TextView) dialog.findViewById(R.id.product_category_name_textView)).getText().toString());
        assertEquals("Kopi Sejati", field(dialog, R.id.competitor_1_name_editText));
        assertEquals("Teh Harum", field(dialog, R.id.competitor_2_name_editText));
        fill(dialog, R.id.customer_size_editText, "12");
        fill(dialog, R.id.competitor_1_size_editText, "5");
        fill(dialog, R.id.competitor_2_size_editText, "3");
        fill(dialog, R.id.additional_note_editText, "End of aisle");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The upload icon marks the category as saved on the phone and not yet sent.
        assertEquals(R.drawable.ic_action_upload_white, icon(categories, 0));
        assertEquals(1, storedFacingShares().size());
        JsonObject stored = storedFacingShares().get(0);
        assertEquals(12, stored.get("facing_share_customer_size").getAsInt());
        // The competitor sizes are summed (5 + 3 = 8), while each competitor is kept in the
        // details as "name=size#*#", in field order.
        assertEquals(8, stored.get("facing_share_competitor_size").getAsInt());
        assertEquals("Kopi Sejati=5#*#Teh Harum=3#*#", stored.get("facing_share_competitor_details").getAsString());
        Phone.backTo(menu, screen);
        // The menu button shows the number of queued facing shares in brackets, here one.
        assertEquals(menu.getString(R.string.facing_share_product_categories) + " (1)", buttonText());

        screen = openFacingShare();
        ListView reopened = screen.findViewById(R.id.listView);
        assertTrue(until(() -> names(reopened).size() == 4));
        // The search filter is gone after reopening, so Tea's row is found again by its name.
        int tea = names(reopened).indexOf("Tea");
        assertEquals(R.drawable.ic_action_upload_white, icon(reopened, tea));
        dialog = tapRow(reopened, tea);
        assertEquals("12", field(dialog, R.id.customer_size_editText));
        assertEquals("Kopi Sejati", field(dialog, R.id.competitor_1_name_editText));
        assertEquals("5", field(dialog, R.id.competitor_1_size_editText));
        assertEquals("3", field(dialog, R.id.competitor_2_size_editText));
        assertEquals("End of aisle", field(dialog, R.id.additional_note_editText));
        // The neutral button removes the queued entry, so its icon goes back to review, no rows
        // remain in ReportDB, and the button count returns to (0).
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(R.drawable.ic_action_review_user_white, icon(reopened, tea));
        assertEquals(0, storedFacingShares().size());
        Phone.backTo(menu, screen);
        assertEquals(menu.getString(R.string.facing_share_product_categories) + " (0)", buttonText());
    }

    @Test
    public void withTheCategoryFilterTheGroupListLeadsToTheSameDialog() {
        // Setting this flag on the first customer makes the menu open the category group list
        // instead of the category list.
        Phone.server.data().getAsJsonArray("customers").get(0).getAsJsonObject().addProperty("is_filter_product_by_category", 1);
        checkedIn();
        menu.findViewById(R.id.facing_share_product_categories_button).performClick();
        ProductCategoryGroupListActivity groups;
        // The refresh is sent while the first page is still on its way, inside a block
        // synchronized on Phone.server.
        synchronized (Phone.server) { // refreshed while the first page is still on its way
            groups = next(ProductCategoryGroupListActivity.class);
            groups.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        }
        ListView groupList = groups.findViewById(R.id.listView);
        assertTrue(until(() -> !titles(groupList).isEmpty()));
        // Over the two seconds of polling the list never grows past three rows, so the first load
        // and the refresh do not both add their rows.
        assertFalse(until(() -> titles(groupList).size() > 3, 2000));
        // The list holds show_all followed by the two groups.
        assertEquals(List.of(groups.getString(R.string.show_all), "Beverages", "Snacks"), titles(groupList));

        // Position 2 is the Snacks group, so the category screen is titled Snacks and lists only
        // that group's two categories.
        groupList.performItemClick(null, 2, 2);
        FacingShareProductCategoryActivity screen = next(FacingShareProductCategoryActivity.class);
        assertEquals("Snacks", screen.getTitle().toString());
        ListView categories = screen.findViewById(R.id.listView);
        assertTrue(until(() -> names(categories).equals(List.of("Biscuits", "Potato Chips"))));
        AlertDialog dialog = tapRow(categories, 0);
        assertEquals("Biscuits", ((TextView) dialog.findViewById(R.id.product_category_name_textView)).getText().toString());
        // The customer size field is shown, so this route opens the same dialog as the direct
        // facing share route.
        assertTrue(dialog.findViewById(R.id.customer_size_editText).isShown());
    }

    @Test
    public void withTheCategoryFilterOrdersGoFromShowAllThroughACategoryToItsProducts() {
        Phone.server.data().getAsJsonArray("customers").get(0).getAsJsonObject().addProperty("is_filter_product_by_category", 1);
        checkedIn();
        menu.findViewById(R.id.order_products_button).performClick();
        ProductCategoryGroupListActivity groups = next(ProductCategoryGroupListActivity.class);
        ListView groupList = groups.findViewById(R.id.listView);
        assertTrue(until(() -> !titles(groupList).isEmpty()));

        // Position 0 is show_all, which opens the category list under its generic title with all
        // four categories.
        groupList.performItemClick(null, 0, 0);
        FacingShareProductCategoryActivity screen = next(FacingShareProductCategoryActivity.class);
        assertEquals(screen.getString(R.string.facing_share_product_categories), screen.getTitle().toString());
        ListView categories = screen.findViewById(R.id.listView);
        assertTrue(until(() -> names(categories).size() == 4));
        // In the order route, tapping a category opens OrderProductActivity, whose intent carries
        // that category's id as the string "4".
        categories.performItemClick(null, names(categories).indexOf("Potato Chips"), 4);
        assertEquals("4", next(OrderProductActivity.class).getIntent().getStringExtra("product_category_id"));
    }

    @Test
    public void aCategoryTheServerHoldsShowsItsValuesAndAllZeroValuesAreRefused() {
        checkedIn();
        JsonObject held = new JsonObject();
        // Ties this server entry to the current attendance, so the screen treats category 3 as
        // already held by the server.
        held.addProperty("absent_id", lastAbsentId());
        held.addProperty("product_category_id", 3);
        held.addProperty("facing_share_customer_size", 7);
        held.addProperty("facing_share_competitor_size", 4);
        held.addProperty("facing_share_competitor_details", "Dapur Prima=4#*#");
        held.addProperty("facing_share_additional_notes", "Uploaded");
        Phone.server.data().getAsJsonArray("facing_shares").add(held);

        FacingShareProductCategoryActivity screen = openFacingShare();
        ListView categories = screen.findViewById(R.id.listView);
        assertTrue(until(() -> names(categories).size() == 4));
        int biscuits = names(categories).indexOf("Biscuits");
        // Category 3 is Biscuits; a server-held entry shows the check icon, and its dialog is
        // filled from the server's values, including the name and size taken from the competitor
        // details string.
        assertEquals(R.drawable.ic_action_check_done_white, icon(categories, biscuits));
        AlertDialog dialog = tapRow(categories, biscuits);
        assertEquals("7", field(dialog, R.id.customer_size_editText));
        assertEquals("Dapur Prima", field(dialog, R.id.competitor_1_name_editText));
        assertEquals("4", field(dialog, R.id.competitor_1_size_editText));
        // The negative button closes the dialog without queuing anything.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        dialog = tapRow(categories, names(categories).indexOf("Potato Chips"));
        // Potato Chips is saved untouched, with every size left empty or zero; the entry is
        // refused with a toast, and nothing reaches ReportDB.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Phone.toastShown(R.string.values_not_valid_check_back_later));
        assertEquals(0, storedFacingShares().size());
    }

    private void checkedIn() {
        menu = Phone.logIn("frontliner1", "front123", 0);
        Phone.checkIn(menu);
    }

    private FacingShareProductCategoryActivity openFacingShare() {
        menu.findViewById(R.id.facing_share_product_categories_button).performClick();
        return next(FacingShareProductCategoryActivity.class);
    }

    private String buttonText() {
        return ((TextView) menu.findViewById(R.id.facing_share_product_categories_button)).getText().toString();
    }

    /** Opens the search in the action bar and submits the text. */
    private static void search(Activity screen, String text) {
        // The action bar is an appcompat Toolbar, so its menu items can be reached directly from
        // the test.
        Toolbar actionBar = screen.findViewById(androidx.appcompat.R.id.action_bar);
        // Waits until the screen has added its search item to the action bar before expanding it.
        assertTrue(until(() -> actionBar.getMenu().findItem(R.id.action_search) != null));
        MenuItem item = actionBar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, true);
    }

    private static String field(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        return rowTexts(list, R.id.name_textView);
    }

    private static List<String> titles(ListView list) {
        return rowTexts(list, R.id.title_textView);
    }

    private static int icon(ListView list, int position) {
        // Builds a fresh row view for the position and reads which drawable resource its flag
        // image was created from.
        ImageView flag = list.getAdapter().getView(position, null, list).findViewById(R.id.image_flag_imageView);
        return shadowOf(flag.getDrawable()).getCreatedFromResId();
    }

    /** What the phone has queued for this attendance. */
    private List<JsonObject> storedFacingShares() {
        // Reads only the current attendance's rows; queued entries of other attendances are not
        // counted.
        long absentId = lastAbsentId();
        List<JsonObject> rows = new ArrayList<>();
        // The query text is built by concatenation, with the category name in quotes and the
        // numeric absent id appended; try-with-resources closes the cursor and then the database
        // helper.
        try (ReportDB reportDB = new ReportDB(menu); Cursor cursor = reportDB.getReadableDatabase().rawQuery("select json_data from " + BaseDB.REPORT_TABLE_NAME
                + " where category = 'FACING_SHARE_PRODUCT_CATEGORY' and absent_id = " + absentId, null)) {
            while (cursor.moveToNext()) rows.add(JsonParser.parseString(cursor.getString(0)).getAsJsonObject());
        }
        return rows;
    }
}
