/*
 * Shows a paged, searchable list of products for one absent, and lets the user record or remove a
 * stock opname for each one through a dialog. loadDataStockOpnameProductList fetches pages by
 * absent_id and product_category_id. For every product it looks up a saved report in ReportDB and
 * lays that report's values over the server's. Tapping a row inflates the dialog view and fills it
 * with the set helpers. On save the get helpers read it back, the stored report is replaced and
 * the row is swapped in the adapter. The paging counters, reloadList and search behave as on the
 * plain product list.
 */
package com.syrirex.ramaindonesiashinta;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.BaseListView;
import com.syrirex.ramaindonesiashinta.Adapter.StockOpnameProductAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.StockOpnameProductListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.DialogTerminal;
import com.syrirex.ramaindonesiashinta.Model.StockOpnameProduct;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the products of one category (or of all categories) for an absent. A tap opens a dialog
 * for the stock opname values, which are kept in ReportDB under type "STOCK_OPNAME_PRODUCT" with
 * the product id as identity.
 */
public class StockOpnameProductActivity extends BaseActivity {
    private String query;
    /**
     * userIdentity, absentId and absentDate, together with the product id and the type string, are
     * the keys every ReportDB get, delete and insert on this screen uses.
     */
    private String userIdentity;
    private long absentId;
    private String absentDate;
    private String productCategoryId;

    private ReportDB reportDB;
    private StockOpnameProductAdapter stockOpnameProductAdapter;
    StockOpnameProductListView listView;
    private SearchView searchView;

    /**
     * The dialog view of the most recent row tap. All set and get helpers look up their fields in
     * it, so they only work after a tap has inflated it.
     */
    private View stockOpnameProductDialogView;
    /**
     * The row being edited. The save and remove listeners change this object in place, then put it
     * back at the tapped position.
     */
    private StockOpnameProduct stockOpnameProduct;

    /**
     * page is the next page to request and _page the page last requested.
     */
    private int page;
    private int _page;

    private final String NETWORK_TAG = "StockOpnameProductActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_opname_product);
        setTitle(R.string.stock_opname_products);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Client.reloadDataUser(this);

        // Opened for the life of the activity and closed in onDestroy.
        reportDB = new ReportDB(this);

        query = "";

        userIdentity = getIntent().getStringExtra("user_identity");
        // A missing extra gives 0.
        absentId = getIntent().getLongExtra("absent_id", 0);
        absentDate = getIntent().getStringExtra("absent_date");
        // "" (or a missing extra) lists the products of every category.
        productCategoryId = getIntent().getStringExtra("product_category_id");
        if (productCategoryId == null)
            productCategoryId = "";

        listView = findViewById(R.id.listView);
        stockOpnameProductAdapter = new StockOpnameProductAdapter(StockOpnameProductActivity.this, R.layout.list_row_product_layout, new ArrayList<StockOpnameProduct>());

        listView.setLoadingView(R.layout.list_row_loading);
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(stockOpnameProductAdapter);
        listView.setListener(new BaseListView.EndlessListener() {
            @Override
            public void loadData() {
                loadDataStockOpnameProductList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Footer rows have no item behind them.
                if (position >= stockOpnameProductAdapter.getCount())
                    return;

                stockOpnameProduct = stockOpnameProductAdapter.getItem(position);

                // A new view is inflated for each tap, without a parent, because the AlertDialog
                // attaches it through setView below.
                stockOpnameProductDialogView = getLayoutInflater().inflate(R.layout.stock_opname_product_layout, null);

                AppCompatTextView productNameTextView = stockOpnameProductDialogView.findViewById(R.id.product_name_textView);
                productNameTextView.setText(stockOpnameProduct.product_name + " (" + stockOpnameProduct.product_code + ")");

                setIntText(R.id.first_display_qty_editText, stockOpnameProduct.stock_opname_product_first_display_qty);
                setIntText(R.id.first_warehouse_qty_editText, stockOpnameProduct.stock_opname_product_first_warehouse_qty);
                setIntText(R.id.last_display_qty_editText, stockOpnameProduct.stock_opname_product_last_display_qty);
                setIntText(R.id.last_warehouse_qty_editText, stockOpnameProduct.stock_opname_product_last_warehouse_qty);
                setIntText(R.id.stock_in_qty_editText, stockOpnameProduct.stock_opname_product_stock_in_qty);
                setIntText(R.id.expired_qty_editText, stockOpnameProduct.stock_opname_product_expired_qty);
                setIntText(R.id.return_qty_editText, stockOpnameProduct.stock_opname_product_return_qty);
                setIntText(R.id.stock_qty_editText, stockOpnameProduct.stock_opname_product_stock_qty);
                setIntText(R.id.sell_in_qty_editText, stockOpnameProduct.stock_opname_product_sell_in_qty);
                setIntText(R.id.sell_out_qty_editText, stockOpnameProduct.stock_opname_product_sell_out_qty);

                CheckBox isOutOfStockCheckBox = stockOpnameProductDialogView.findViewById(R.id.is_out_of_stock_checkBox);
                // is_out_of_stock is held as an int; only 1 checks the box, and any other value
                // leaves it unchecked.
                isOutOfStockCheckBox.setChecked(stockOpnameProduct.stock_opname_product_is_out_of_stock == 1);

                // A product with nothing recorded yet starts from the outlet's prices, or else the
                // product's own.
                double price = stockOpnameProduct.stock_opname_product_price;
                double recommendedSellingPrice = stockOpnameProduct.stock_opname_product_recommended_selling_price;
                // Example: a product saved nowhere, with stock_opname_product_price 0,
                // outlet_product_price 0 and product_price 12500, opens with 12500. If the outlet
                // price were 11000, that would be used instead. A product saved locally or on the
                // server keeps its recorded price, even when that price is 0.
                if (!stockOpnameProduct.on_local_save && !stockOpnameProduct.on_server_save) {
                    if (price == 0)
                        price = stockOpnameProduct.outlet_product_price != 0 ? stockOpnameProduct.outlet_product_price : stockOpnameProduct.product_price;
                    if (recommendedSellingPrice == 0)
                        recommendedSellingPrice = stockOpnameProduct.outlet_product_recommended_selling_price != 0 ? stockOpnameProduct.outlet_product_recommended_selling_price : stockOpnameProduct.product_recommended_selling_price;
                }

                // A price that is still 0 after the fallback shows as an empty field.
                setDoubleText(R.id.price_editText, price);
                setDoubleText(R.id.recommended_selling_price_editText, recommendedSellingPrice);
                setDoubleText(R.id.promo_price_editText, stockOpnameProduct.stock_opname_product_promo_price);

                setStringText(R.id.promo_date_from_editText, stockOpnameProduct.stock_opname_product_promo_date_from);
                setStringText(R.id.promo_date_to_editText, stockOpnameProduct.stock_opname_product_promo_date_to);
                setStringText(R.id.additional_note_editText, stockOpnameProduct.stock_opname_additional_notes);

                // Stays null when no local report exists. It is passed to
                // DialogTerminal.dialogReportInput in the second listener slot.
                DialogInterface.OnClickListener removeOnClickListener = null;

                // Remove is offered only when a local report exists.
                if (stockOpnameProduct.on_local_save) {
                    removeOnClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the same five keys as the save, so it removes exactly the row
                            // that the save wrote.
                            reportDB.deleteReport(
                                    userIdentity,
                                    absentId,
                                    absentDate,
                                    String.valueOf(stockOpnameProduct.id),
                                    "STOCK_OPNAME_PRODUCT"
                            );

                            // Values the server already holds stay shown; otherwise the discarded
                            // values are cleared.
                            if (!stockOpnameProduct.on_server_save)
                                copyStockOpnameValues(new StockOpnameProduct(), stockOpnameProduct);

                            // Cleared so the next tap offers no remove action and applies the
                            // price fallback again, unless the server already holds values.
                            stockOpnameProduct.on_local_save = false;

                            // Removing and re-inserting at the same index makes the ArrayAdapter
                            // notify the list, so the row redraws with its new state.
                            stockOpnameProductAdapter.remove(stockOpnameProductAdapter.getItem(position));
                            stockOpnameProductAdapter.insert(stockOpnameProduct, position);
                        }
                    };
                }

                // The listeners are passed in the order save, remove, cancel.
                AlertDialog alertDialog = DialogTerminal.dialogReportInput(
                        StockOpnameProductActivity.this,
                        getString(R.string.stock_opname),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Values are read into a fresh object first, so a refused save
                                // leaves the listed item as it was.
                                StockOpnameProduct values = new StockOpnameProduct();

                                try {
                                    // Example: "12" reads as 12 and a blank field as 0, while
                                    // "1.5" or "1,5" throws and ends in the toast below.
                                    values.stock_opname_product_first_display_qty = getIntText(R.id.first_display_qty_editText);
                                    values.stock_opname_product_first_warehouse_qty = getIntText(R.id.first_warehouse_qty_editText);
                                    values.stock_opname_product_last_display_qty = getIntText(R.id.last_display_qty_editText);
                                    values.stock_opname_product_last_warehouse_qty = getIntText(R.id.last_warehouse_qty_editText);
                                    values.stock_opname_product_stock_in_qty = getIntText(R.id.stock_in_qty_editText);
                                    values.stock_opname_product_expired_qty = getIntText(R.id.expired_qty_editText);
                                    values.stock_opname_product_return_qty = getIntText(R.id.return_qty_editText);
                                    values.stock_opname_product_stock_qty = getIntText(R.id.stock_qty_editText);
                                    values.stock_opname_product_sell_in_qty = getIntText(R.id.sell_in_qty_editText);
                                    values.stock_opname_product_sell_out_qty = getIntText(R.id.sell_out_qty_editText);

                                    values.stock_opname_product_price = getDoubleText(R.id.price_editText);
                                    values.stock_opname_product_recommended_selling_price = getDoubleText(R.id.recommended_selling_price_editText);
                                    values.stock_opname_product_promo_price = getDoubleText(R.id.promo_price_editText);
                                } catch (NumberFormatException e) {
                                    Toast.makeText(StockOpnameProductActivity.this, R.string.values_not_valid_check_back_later, Toast.LENGTH_LONG).show();
                                    // Returning here leaves both the listed item and ReportDB
                                    // unchanged.
                                    return;
                                }

                                CheckBox isOutOfStockCheckBox = stockOpnameProductDialogView.findViewById(R.id.is_out_of_stock_checkBox);
                                values.stock_opname_product_is_out_of_stock = isOutOfStockCheckBox.isChecked() ? 1 : 0;

                                // The uploader puts these three into the form as they are, so an
                                // empty field is kept as "" and never as null.
                                values.stock_opname_product_promo_date_from = getStringText(R.id.promo_date_from_editText);
                                values.stock_opname_product_promo_date_to = getStringText(R.id.promo_date_to_editText);
                                values.stock_opname_additional_notes = getStringText(R.id.additional_note_editText);

                                // Only the stock opname values are copied, so the product's own
                                // fields and the on_local_save and on_server_save flags stay on
                                // the listed item.
                                copyStockOpnameValues(values, stockOpnameProduct);

                                // Replaces any earlier stock opname of this product for this
                                // absent.
                                reportDB.deleteReport(
                                        userIdentity,
                                        absentId,
                                        absentDate,
                                        String.valueOf(stockOpnameProduct.id),
                                        "STOCK_OPNAME_PRODUCT"
                                );

                                // The uploader sends the stored JSON's id as product_id.
                                String jsonData = new Gson().toJson(stockOpnameProduct);

                                // The argument order differs from deleteReport and getReport: the
                                // product id comes before absentId here.
                                reportDB.insertReport(
                                        userIdentity,
                                        String.valueOf(stockOpnameProduct.id),
                                        absentId,
                                        absentDate,
                                        jsonData,
                                        "STOCK_OPNAME_PRODUCT"
                                );

                                // Set so the next tap offers remove and skips the price fallback,
                                // and so a reload of this row is again marked as saved.
                                stockOpnameProduct.on_local_save = true;

                                stockOpnameProductAdapter.remove(stockOpnameProductAdapter.getItem(position));
                                stockOpnameProductAdapter.insert(stockOpnameProduct, position);
                            }
                        },
                        removeOnClickListener,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );

                // Zero spacing lets the layout's own padding set the margins.
                alertDialog.setView(stockOpnameProductDialogView, 0, 0, 0, 0);

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Focus goes to the first quantity field once the dialog is on screen;
                        // requesting it before show would have no window to act on.
                        stockOpnameProductDialogView.findViewById(R.id.first_display_qty_editText).requestFocus();
                    }
                });

                alertDialog.show();
            }
        });
        listView.viewAsNoData();

        // The two values differ, so the first load passes its end check and requests page 1.
        _page = 0;
        page = 1;

        loadDataStockOpnameProductList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Client.reloadDataUser(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (reportDB != null)
            reportDB.close();

        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }

    /**
     * Fetches the next page of products, then merges each one with any locally saved stock
     * opname before adding it to the list.
     */
    private void loadDataStockOpnameProductList() {
        // Ignores calls while the list view is marked as loading, so the same page is not fetched
        // twice.
        if (listView.isLoading) return;

        // page moves on only after a non-empty page, so equal values end the list.
        if (_page == page) {
            listView.setAsFinished();
            return;
        }

        // Recorded before sending. An empty or failed reply leaves page equal to _page, so the
        // next call ends the list.
        _page = page;

        listView.setAsLoading();

        String accessToken = Client.getClient().getUser().getToken();

        // product_category_id is sent even when it is "", as an empty parameter. The search text
        // and ids are percent-encoded by Uri.Builder.
        Uri.Builder builder = Uri.parse(Constant.GET_ENDPOINT(this) + Constant.GET_USER_STOCK_OPNAME)
                .buildUpon()
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("q", query != null ? query : "")
                .appendQueryParameter("absent_id", String.valueOf(absentId))
                .appendQueryParameter("product_category_id", productCategoryId);

        StringRequest getRequest = RequestTerminal.getWithToken(accessToken, builder.build().toString(),
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);

                        // A missing or null data field counts as an empty page: nothing is added
                        // and page stays put.
                        if (!jsonObject.isNull("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            if (jsonArray.length() > 0) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<StockOpnameProduct>>() {
                                }.getType();

                                List<StockOpnameProduct> stockOpnameProductList = gson.fromJson(jsonArray.toString(), listType);

                                for (int i = 0; i < stockOpnameProductList.size(); i++) {
                                    StockOpnameProduct stockOpnameProduct = stockOpnameProductList.get(i);

                                    // One ReportDB query per product, keyed like the save so it
                                    // finds the row that the save wrote.
                                    Cursor reportCursor = reportDB.getReport(
                                            userIdentity,
                                            absentId,
                                            absentDate,
                                            String.valueOf(stockOpnameProduct.id),
                                            "STOCK_OPNAME_PRODUCT"
                                    );

                                    // A local stock opname wins over the server's values.
                                    if (reportCursor.moveToFirst()) {
                                        // json_data holds the whole object as Gson wrote it on
                                        // save, so Gson can read it straight back into a
                                        // StockOpnameProduct.
                                        StockOpnameProduct stockOpnameProductSelected = gson.fromJson(
                                                reportCursor.getString(reportCursor.getColumnIndex("json_data")),
                                                StockOpnameProduct.class
                                        );

                                        // Only the recorded values are taken from the local copy,
                                        // so the names, codes and prices that the server just sent
                                        // stay current.
                                        copyStockOpnameValues(stockOpnameProductSelected, stockOpnameProduct);
                                        stockOpnameProduct.on_local_save = true;
                                    } else {
                                        // Set explicitly, so the flag reflects ReportDB and not
                                        // whatever the server's JSON held.
                                        stockOpnameProduct.on_local_save = false;
                                    }

                                    // Closed for each product, whether or not a row was found.
                                    reportCursor.close();
                                }

                                listView.addAll(stockOpnameProductList);
                                // Advancing only after a non-empty page lets the next scroll fetch
                                // the following one.
                                page = page + 1;
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(StockOpnameProductActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                    }
                    // Runs after both a parsed page and a caught JSON error, ending the loading
                    // state.
                    listView.setAsFinished();
                },
                error -> {
                    Toast.makeText(StockOpnameProductActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                    listView.setAsFinished();
                });

        getRequest.setShouldCache(false);
        ClientNetwork.getNetwork(this).addToRequestQueue(getRequest, NETWORK_TAG);
    }

    /**
     * Starts again from page 1 for the current query. A page still in flight is cancelled, so its
     * rows cannot mix into the new list.
     */
    private void reloadList() {
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
        // Cleared by hand because the cancelled request will not reach the callback that would end
        // loading. Without this, the guard would block the new first page.
        listView.isLoading = false;

        _page = 0;
        page = 1;

        // Old rows go first, so results of the new query do not follow them.
        listView.removeAllLists();
        loadDataStockOpnameProductList();
    }

    /**
     * Copies the values the stock opname records (the ones the uploader sends), leaving the
     * product fields and the save flags alone.
     */
    private void copyStockOpnameValues(StockOpnameProduct from, StockOpnameProduct to) {
        to.stock_opname_product_first_display_qty = from.stock_opname_product_first_display_qty;
        to.stock_opname_product_first_warehouse_qty = from.stock_opname_product_first_warehouse_qty;
        to.stock_opname_product_last_display_qty = from.stock_opname_product_last_display_qty;
        to.stock_opname_product_last_warehouse_qty = from.stock_opname_product_last_warehouse_qty;
        to.stock_opname_product_stock_in_qty = from.stock_opname_product_stock_in_qty;
        to.stock_opname_product_expired_qty = from.stock_opname_product_expired_qty;
        to.stock_opname_product_return_qty = from.stock_opname_product_return_qty;
        to.stock_opname_product_is_out_of_stock = from.stock_opname_product_is_out_of_stock;
        to.stock_opname_product_stock_qty = from.stock_opname_product_stock_qty;
        to.stock_opname_product_sell_in_qty = from.stock_opname_product_sell_in_qty;
        to.stock_opname_product_sell_out_qty = from.stock_opname_product_sell_out_qty;
        to.stock_opname_product_recommended_selling_price = from.stock_opname_product_recommended_selling_price;
        to.stock_opname_product_price = from.stock_opname_product_price;
        to.stock_opname_product_promo_price = from.stock_opname_product_promo_price;
        // Any null string becomes "". So copying from a new StockOpnameProduct, as the remove
        // action does, leaves empty text rather than null.
        to.stock_opname_product_promo_date_from = from.stock_opname_product_promo_date_from != null ? from.stock_opname_product_promo_date_from : "";
        to.stock_opname_product_promo_date_to = from.stock_opname_product_promo_date_to != null ? from.stock_opname_product_promo_date_to : "";
        to.stock_opname_additional_notes = from.stock_opname_additional_notes != null ? from.stock_opname_additional_notes : "";
    }

    private void setIntText(int editTextId, int value) {
        AppCompatEditText editText = stockOpnameProductDialogView.findViewById(editTextId);
        // Unlike setDoubleText, an int 0 shows as "0" and not as a blank field.
        editText.setText(String.valueOf(value));
    }

    /**
     * 0 shows as an empty field, and a whole amount without ".0".
     */
    private void setDoubleText(int editTextId, double value) {
        AppCompatEditText editText = stockOpnameProductDialogView.findViewById(editTextId);

        if (value == 0)
            editText.setText("");
        else if (value == Math.rint(value) && Math.abs(value) < 1e15)
            editText.setText(String.valueOf((long) value));
        else
            editText.setText(String.valueOf(value));
    }

    private void setStringText(int editTextId, String value) {
        AppCompatEditText editText = stockOpnameProductDialogView.findViewById(editTextId);
        editText.setText(value != null ? value : "");
    }

    /**
     * An empty field counts as 0; other text that is not a whole number throws.
     */
    private int getIntText(int editTextId) throws NumberFormatException {
        String text = getStringText(editTextId);
        // The text is trimmed first, so a field holding only spaces also reads as 0. A leading "+"
        // or "-" is accepted by Integer.parseInt.
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /**
     * An empty field counts as 0; other text that is not a number throws.
     */
    private double getDoubleText(int editTextId) throws NumberFormatException {
        String text = getStringText(editTextId);
        // Double.parseDouble also accepts forms such as "1e3", which reads as 1000.
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private String getStringText(int editTextId) {
        AppCompatEditText editText = stockOpnameProductDialogView.findViewById(editTextId);
        // Returns "" when the Editable is null, so callers can call isEmpty without a null check.
        return editText.getText() != null ? editText.getText().toString().trim() : "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryText) {
                // A null or empty submission is stored as "", keeping query non-null.
                query = TextUtils.isEmpty(queryText) ? "" : queryText;

                reloadList();

                // Returning false lets SearchView carry on with its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Reloads only when the field is emptied after a search.
                if (newText.isEmpty() && !query.isEmpty()) {
                    // newText is "" here, so the search is cleared and the unfiltered list reloads
                    // from page 1.
                    query = newText;

                    reloadList();
                }
                return false;
            }
        });

        return true;
    }
}
