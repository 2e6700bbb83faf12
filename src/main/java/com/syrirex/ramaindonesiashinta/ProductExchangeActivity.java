/*
 * Keeps the product exchanges of one absent, picked out by user identity, absent id and absent
 * date from the intent, in ReportDB for as long as the activity lives. onCreate opens the database
 * and fills the list from it. The create button opens a dialog that holds a fresh ProductExchange
 * in a field. Choosing a product starts ProductListActivity, and onActivityResult writes the
 * result into that field and relabels the button. On confirm, the dialog is validated and read,
 * the exchange is stored as JSON, and the list is reloaded from the database.
 */
package com.syrirex.ramaindonesiashinta;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.syrirex.ramaindonesiashinta.Adapter.ListArrayAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.ProductExchangeAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.ProductExchangeListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.DialogTerminal;
import com.syrirex.ramaindonesiashinta.Model.ListItem;
import com.syrirex.ramaindonesiashinta.Model.ProductExchange;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the product exchanges stored for an absent and creates new ones. Each exchange is
 * kept in ReportDB under type "PRODUCT_EXCHANGE" with an identity of its own, because one product
 * can be exchanged several times. There is no server list of exchanges.
 */
public class ProductExchangeActivity extends BaseActivity {
    /**
     * These three values, together with the type string, select which stored reports belong on
     * this screen.
     */
    private String userIdentity;
    private long absentId;
    private String absentDate;

    /**
     * Opened in onCreate and closed in onDestroy. Every read and insert here goes through this one
     * instance.
     */
    private ReportDB reportDB;
    private ProductExchangeAdapter productExchangeAdapter;
    ProductExchangeListView listView;

    /**
     * Built once. Spinner positions index this list directly when the dialog is confirmed.
     */
    private List<ListItem> cardTypeListItems;

    /**
     * Replaced each time the dialog opens. onActivityResult, showChosenProduct and getFieldText
     * all read from the current one.
     */
    private View productExchangeDialogView;
    /**
     * The exchange being created in the dialog; the chosen product is written into it.
     */
    private ProductExchange productExchange;

    /**
     * Lets onActivityResult tell the product picker's result from any other result.
     */
    private final int REQUEST_CODE_PRODUCT_INTENT = 41;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_exchange);
        setTitle(R.string.product_exchanges);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Client.reloadDataUser(this);

        reportDB = new ReportDB(this);

        userIdentity = getIntent().getStringExtra("user_identity");
        // A missing extra gives absent id 0.
        absentId = getIntent().getLongExtra("absent_id", 0);
        absentDate = getIntent().getStringExtra("absent_date");

        cardTypeListItems = Constant.CARD_TYPE_LIST_ITEMS(this);

        listView = findViewById(R.id.listView);
        productExchangeAdapter = new ProductExchangeAdapter(ProductExchangeActivity.this, R.layout.list_row_product_layout, new ArrayList<ProductExchange>());

        listView.setLoadingView(R.layout.list_row_loading);
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(productExchangeAdapter);
        findViewById(R.id.create_new_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductExchangeDialog();
            }
        });

        // The list is filled straight from the database, with no network call.
        loadDataProductExchangeList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user data is reloaded on every resume, including returns from the product picker.
        Client.reloadDataUser(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (reportDB != null)
            reportDB.close();
    }

    /**
     * Reads this absent's stored exchanges into the list.
     */
    private void loadDataProductExchangeList() {
        // The loading state, clearing and refilling all run synchronously on the calling thread
        // before setAsFinished.
        listView.setAsLoading();

        listView.removeAllLists();

        Gson gson = new Gson();
        List<ProductExchange> productExchangeList = new ArrayList<>();

        Cursor reportCursor = reportDB.getReports(userIdentity, absentId, absentDate, "PRODUCT_EXCHANGE");

        // Each row's json_data becomes one ProductExchange, in cursor order.
        if (reportCursor.moveToFirst()) {
            do {
                ProductExchange productExchange = gson.fromJson(
                        reportCursor.getString(reportCursor.getColumnIndex("json_data")),
                        ProductExchange.class
                );
                // Every listed item came from the local database, so each is flagged as saved
                // locally.
                productExchange.on_local_save = true;

                productExchangeList.add(productExchange);
            } while (reportCursor.moveToNext());
        }

        // The cursor is closed only after every row is read.
        reportCursor.close();

        listView.addAll(productExchangeList);
        listView.setAsFinished();
    }

    /**
     * Opens the dialog that creates a new exchange.
     */
    private void showProductExchangeDialog() {
        final Gson gson = new Gson();
        // A new exchange on each open drops any earlier unsaved one, so a picker result fills the
        // newest dialog.
        productExchange = new ProductExchange();

        productExchangeDialogView = getLayoutInflater().inflate(R.layout.dialog_create_product_exchange_layout, null);

        AppCompatButton chooseProductButton = productExchangeDialogView.findViewById(R.id.choose_product_button);
        final AppCompatSpinner cardTypeSpinner = productExchangeDialogView.findViewById(R.id.product_exchange_consumer_id_card_type_name_spinner);

        // Sets the button label before any product has been chosen in this dialog.
        showChosenProduct();
        chooseProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result comes back in onActivityResult under this request code.
                startActivityForResult(new Intent(ProductExchangeActivity.this, ProductListActivity.class), REQUEST_CODE_PRODUCT_INTENT);
            }
        });

        // The spinner is backed by cardTypeListItems, so its selected position maps straight to an
        // entry there.
        cardTypeSpinner.setAdapter(new ListArrayAdapter(this, R.layout.list_row_menu_layout, R.id.label_text_view, ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorSelectedList), cardTypeListItems, null));

        AlertDialog alertDialog = DialogTerminal.dialogReportInput(
                ProductExchangeActivity.this,
                getString(R.string.product_exchange),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "3" gives 3. An empty field gives 0, and "abc" or "99999999999" throws
                        // and gives 0. A zero from any of these is rejected just below.
                        int qty;
                        try {
                            String qtyText = getFieldText(R.id.product_exchange_qty_editText);
                            qty = qtyText.isEmpty() ? 0 : Integer.parseInt(qtyText);
                        } catch (NumberFormatException e) {
                            qty = 0;
                        }

                        // A product and a quantity are required; everything else is optional.
                        if (productExchange.product_id <= 0 || qty <= 0) {
                            Toast.makeText(ProductExchangeActivity.this, R.string.values_not_valid_check_back_later, Toast.LENGTH_LONG).show();
                            return;
                        }

                        productExchange.product_exchange_qty = qty;

                        // The uploader sends every text field through String.valueOf, so an empty
                        // field is kept as "" and never as null.
                        productExchange.product_exchange_source_name = getFieldText(R.id.product_exchange_source_name_editText);
                        productExchange.product_exchange_consumer_fullname = getFieldText(R.id.product_exchange_consumer_fullname_editText);
                        productExchange.product_exchange_consumer_address = getFieldText(R.id.product_exchange_consumer_address_editText);
                        productExchange.product_exchange_consumer_id_card = getFieldText(R.id.product_exchange_consumer_id_card_editText);
                        productExchange.product_exchange_consumer_phone_number = getFieldText(R.id.product_exchange_consumer_phone_number_editText);
                        productExchange.product_exchange_consumer_email = getFieldText(R.id.product_exchange_consumer_email_editText);

                        // Stores the label text of the chosen card type, not its position.
                        productExchange.product_exchange_consumer_id_card_type_name = cardTypeListItems.get(cardTypeSpinner.getSelectedItemPosition()).getText();

                        productExchange.on_local_save = true;

                        // The product id plus the current milliseconds, e.g. "12-1234567", so a
                        // second exchange of product 12 gets its own identity.
                        String identity = productExchange.product_id + "-" + System.currentTimeMillis();

                        // Stored as JSON of the whole object, so loadDataProductExchangeList can
                        // rebuild it with the same Gson mapping.
                        reportDB.insertReport(
                                userIdentity,
                                identity,
                                absentId,
                                absentDate,
                                gson.toJson(productExchange),
                                "PRODUCT_EXCHANGE"
                        );

                        // Rereads the database so the new exchange appears in the list.
                        loadDataProductExchangeList();
                    }
                },
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        // Sets the view with zero padding on every side.
        alertDialog.setView(productExchangeDialogView, 0, 0, 0, 0);
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The dialog is still open behind the product list; the chosen product goes into the
        // exchange it creates.
        if (requestCode == REQUEST_CODE_PRODUCT_INTENT && resultCode == RESULT_OK && data != null
                && productExchange != null && productExchangeDialogView != null) {
            // A missing extra gives 0, which the confirm check rejects as no product.
            productExchange.product_id = data.getIntExtra("product_id", 0);
            // The exchange's id mirrors the product id. The database identity is built separately
            // on save.
            productExchange.id = productExchange.product_id;
            productExchange.product_code = data.getStringExtra("product_code");
            productExchange.product_name = data.getStringExtra("product_name");

            showChosenProduct();
        }
    }

    /**
     * Labels the choose product button with the chosen product, as "code | name".
     */
    private void showChosenProduct() {
        AppCompatButton chooseProductButton = productExchangeDialogView.findViewById(R.id.choose_product_button);

        // A product id above 0 means a product has been chosen.
        if (productExchange.product_id > 0)
            chooseProductButton.setText(productExchange.product_code + " | " + productExchange.product_name);
        else
            chooseProductButton.setText(R.string.choose_product);
    }

    /**
     * Reads from the current dialog view and trims the text, so "  abc  " becomes "abc". Null text
     * becomes "".
     */
    private String getFieldText(int editTextId) {
        AppCompatEditText editText = productExchangeDialogView.findViewById(editTextId);
        return editText.getText() != null ? editText.getText().toString().trim() : "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen, and every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
