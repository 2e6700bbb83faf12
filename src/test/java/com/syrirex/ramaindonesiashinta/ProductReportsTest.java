/*
 * Robolectric tests for the order, stock opname and product exchange screens, run from a menu that
 * is logged in and checked in. open waits until the menu enables a button, taps it and takes the
 * screen it started. tapRow finds a product's row by its name label, waiting in rowOf for the list
 * to finish loading, and returns the dialog the tap opened. Dialogs are filled and saved with
 * press. After Phone.backTo, the count on each menu button shows how many reports were queued. A
 * refusal is checked by the toast text, and the toast record is reset so the next refusal can be
 * told apart.
 */
package com.syrirex.ramaindonesiashinta;

import static com.syrirex.ramaindonesiashinta.Phone.fill;
import static com.syrirex.ramaindonesiashinta.Phone.next;
import static com.syrirex.ramaindonesiashinta.Phone.press;
import static com.syrirex.ramaindonesiashinta.Phone.text;
import static com.syrirex.ramaindonesiashinta.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;


import com.syrirex.ramaindonesiashinta.Adapter.BaseListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Order products, stock opname and product exchanges: entered on their screens, queued, counted on the activity page. */
@RunWith(RobolectricTestRunner.class)
public class ProductReportsTest {
    /**
     * Activity page the report screens open from; its button labels end in " (n)", the number of
     * queued reports.
     */
    private MenuActivity menu;

    @Rule
    public final TestRule phone = Phone.session();

    @Before
    public void setUp() {
        menu = Phone.logIn("frontliner1", "front123", 0);
        // Check-in comes first because open waits for each report button to become enabled.
        Phone.checkIn(menu);
    }

    @Test
    public void orderedQuantitiesAreQueuedCountedAndShownAgain() {
        OrderProductActivity order = open(menu, R.id.order_products_button, OrderProductActivity.class);
        // Rows are matched on the full label, name then code in parentheses.
        Dialog dialog = tapRow(order, "Kopi Susu Sachet 30g (KOP-001)");
        fill(dialog, R.id.order_qty_editText, "5");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog = tapRow(order, "Teh Melati Celup 25s (TEH-001)");
        fill(dialog, R.id.order_qty_editText, "2");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Two products, one report each, give the "(2)" count checked next.
        Phone.backTo(menu, order);

        assertEquals(menu.getString(R.string.order_products) + " (2)", label(menu, R.id.order_products_button));
        order = open(menu, R.id.order_products_button, OrderProductActivity.class);
        // A reopened screen fills the dialog from the queued report, so the saved quantity shows
        // again.
        assertEquals("5", text(tapRow(order, "Kopi Susu Sachet 30g (KOP-001)").getWindow().getDecorView(), R.id.order_qty_editText));
        assertEquals("2", text(tapRow(order, "Teh Melati Celup 25s (TEH-001)").getWindow().getDecorView(), R.id.order_qty_editText));
    }

    @Test
    public void stockOpnameOfTwoProductsOneOutOfStockIsQueuedAndShownAgain() {
        StockOpnameProductActivity opname = open(menu, R.id.stock_opname_products_button, StockOpnameProductActivity.class);
        Dialog dialog = tapRow(opname, "Kopi Susu Sachet 30g (KOP-001)");
        fill(dialog, R.id.first_display_qty_editText, "12");
        fill(dialog, R.id.last_display_qty_editText, "4");
        fill(dialog, R.id.sell_out_qty_editText, "8");
        fill(dialog, R.id.promo_price_editText, "1800");
        fill(dialog, R.id.additional_note_editText, "shelf 2");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog = tapRow(opname, "Teh Melati Celup 25s (TEH-001)");
        ((CheckBox) dialog.findViewById(R.id.is_out_of_stock_checkBox)).setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Phone.backTo(menu, opname);

        assertEquals(menu.getString(R.string.stock_opname_products) + " (2)", label(menu, R.id.stock_opname_products_button));
        opname = open(menu, R.id.stock_opname_products_button, StockOpnameProductActivity.class);
        dialog = tapRow(opname, "Kopi Susu Sachet 30g (KOP-001)");
        assertEquals("12", text(dialog.getWindow().getDecorView(), R.id.first_display_qty_editText));
        assertEquals("4", text(dialog.getWindow().getDecorView(), R.id.last_display_qty_editText));
        assertEquals("8", text(dialog.getWindow().getDecorView(), R.id.sell_out_qty_editText));
        assertEquals("1800", text(dialog.getWindow().getDecorView(), R.id.promo_price_editText));
        assertEquals("shelf 2", text(dialog.getWindow().getDecorView(), R.id.additional_note_editText));
        assertFalse(((CheckBox) dialog.findViewById(R.id.is_out_of_stock_checkBox)).isChecked());
        // The negative button closes without saving, so the next tap opens a fresh dialog for the
        // other product.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(((CheckBox) tapRow(opname, "Teh Melati Celup 25s (TEH-001)").findViewById(R.id.is_out_of_stock_checkBox)).isChecked());
    }

    @Test
    public void anOrderOfNothingAndAnExchangeWithoutProductOrQuantityAreRefused() {
        OrderProductActivity order = open(menu, R.id.order_products_button, OrderProductActivity.class);
        Dialog dialog = tapRow(order, "Kopi Susu Sachet 30g (KOP-001)");
        // A quantity of zero is refused and nothing is queued, as the "(0)" count below confirms.
        fill(dialog, R.id.order_qty_editText, "0");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertRefused();
        Phone.backTo(menu, order);

        ProductExchangeActivity exchange = open(menu, R.id.product_exchanges_button, ProductExchangeActivity.class);
        exchange.findViewById(R.id.create_new_button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // No product is chosen here, so the save is refused even though quantity and consumer are
        // given.
        fill(dialog, R.id.product_exchange_qty_editText, "2");
        fill(dialog, R.id.product_exchange_consumer_fullname_editText, "Budi Santoso");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertRefused();
        // Product and consumer are given but the quantity is empty, which is refused too.
        createExchange(exchange, "KOP-001 | Kopi Susu Sachet 30g", "Budi Santoso", "");
        assertRefused();
        Phone.backTo(menu, exchange);

        assertEquals(menu.getString(R.string.order_products) + " (0)", label(menu, R.id.order_products_button));
        assertEquals(menu.getString(R.string.product_exchanges) + " (0)", label(menu, R.id.product_exchanges_button));
    }

    @Test
    public void twoExchangesOfOneProductForTwoConsumersAreBothListedAndCounted() {
        ProductExchangeActivity exchange = open(menu, R.id.product_exchanges_button, ProductExchangeActivity.class);
        // The same product for two consumers gives two separate reports, not one merged one.
        createExchange(exchange, "KOP-001 | Kopi Susu Sachet 30g", "Budi Santoso", "3");
        createExchange(exchange, "KOP-001 | Kopi Susu Sachet 30g", "Siti Aminah", "1");

        ListView list = exchange.findViewById(R.id.listView);
        // Exchange rows read "consumer for name (code)", unlike the product list rows ("code |
        // name").
        assertEquals("Budi Santoso for Kopi Susu Sachet 30g (KOP-001)", rowText(list, 0));
        assertEquals("Siti Aminah for Kopi Susu Sachet 30g (KOP-001)", rowText(list, 1));
        Phone.backTo(menu, exchange);
        assertEquals(menu.getString(R.string.product_exchanges) + " (2)", label(menu, R.id.product_exchanges_button));
    }

    /** "Create new", the product chosen from the product list (rows read "code | name"), quantity and consumer, saved. */
    static void createExchange(ProductExchangeActivity exchange, String product, String consumer, String qty) {
        exchange.findViewById(R.id.create_new_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.choose_product_button).performClick();
        ProductListActivity products = next(ProductListActivity.class);
        tapRow(products, product);
        // Sends the chosen product back to the exchange screen, which writes it on the choose
        // button; the assertion checks that text.
        Phone.returnResult(exchange, products);
        assertEquals(product, text(dialog.getWindow().getDecorView(), R.id.choose_product_button));
        // An empty qty is typed as it is, so callers can test the refusal of a missing quantity.
        fill(dialog, R.id.product_exchange_qty_editText, qty);
        fill(dialog, R.id.product_exchange_consumer_fullname_editText, consumer);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The refusal message shows (and is then cleared, so the next refusal shows anew). */
    private static void assertRefused() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.values_not_valid_check_back_later), ShadowToast.getTextOfLatestToast());
        // The reset is needed because the next assertRefused would otherwise read the same toast
        // again and pass without a new refusal.
        ShadowToast.reset();
    }

    /** Taps the activity page's button once the page enables it; returns the screen it opened. */
    static <T extends Activity> T open(MenuActivity menu, int buttonId, Class<T> screen) {
        // The test fails if the button never becomes enabled within until's wait.
        assertTrue(until(() -> menu.findViewById(buttonId).isEnabled()));
        menu.findViewById(buttonId).performClick();
        return next(screen);
    }

    static String label(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row showing the label and returns the dialog it opened. */
    static Dialog tapRow(Activity screen, String label) {
        // Phone.tapRow gets the position rowOf found in the screen's list.
        return Phone.tapRow(screen.findViewById(R.id.listView), rowOf(screen, label));
    }

    /** Waits for the screen's list to load and gives the position of the row showing the label. */
    static int rowOf(Activity screen, String label) {
        BaseListView list = screen.findViewById(R.id.listView);
        // A one-element array lets the lambda record the position, since it cannot assign a local
        // variable.
        int[] position = {-1};
        assertTrue("no row " + label, until(() -> {
            // Rows are not read while the list still reports isLoading, so a half-loaded adapter
            // is never matched.
            if (list.isLoading) return false;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (label.equals(rowText(list, i))) position[0] = i;
            // A position of -1 means no match yet, so until tries again; the assertion message
            // then names the missing label.
            return position[0] >= 0;
        }));
        return position[0];
    }

    static String rowText(ListView list, int position) {
        // Builds a fresh row view with no view to reuse; a row without name_textView gives null
        // and never matches a label.
        TextView name = list.getAdapter().getView(position, null, list).findViewById(R.id.name_textView);
        return name == null ? null : name.getText().toString();
    }
}
