/*
 * Lists products for ordering within one absent and stores the order quantities locally. onCreate
 * reads the absent extras, wires OrderProductAdapter into the endless OrderProductListView and
 * loads page 1 from GET_USER_ORDER. Each fetched product is merged with its ReportDB row for the
 * same user, absent, date and product id, so a locally saved quantity replaces the server's. A row
 * tap opens the report dialog, whose Save and Remove rewrite that row and replace the adapter item
 * at the same position. Searching resets the page counters and reloads. NETWORK_TAG lets
 * reloadList and onDestroy cancel requests still in flight.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.BaseListView;
import com.syrirex.ramaindonesiashinta.Adapter.OrderProductAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.OrderProductListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.DialogTerminal;
import com.syrirex.ramaindonesiashinta.Model.OrderProduct;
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
 * for the order quantity, which is kept in ReportDB under type "ORDER_PRODUCT" with the product
 * id as identity.
 */
public class OrderProductActivity extends BaseActivity {
    /**
     * Sent as the q parameter. It starts as "" and changes only through the search view.
     */
    private String query;
    private String userIdentity;
    private long absentId;
    private String absentDate;
    private String productCategoryId;

    /**
     * Opened in onCreate and closed in onDestroy; every report read and write on this screen goes
     * through it.
     */
    private ReportDB reportDB;
    private OrderProductAdapter orderProductAdapter;
    OrderProductListView listView;
    private SearchView searchView;

    /**
     * These hold the row being edited and are replaced on each tap. The dialog listeners read
     * these fields, so they act on the most recently tapped product.
     */
    private View orderProductDialogView;
    private OrderProduct orderProduct;

    /**
     * page is the next page to request and _page the page last requested.
     */
    private int page;
    /**
     * Example: the screen starts with _page 0 and page 1, so page 1 is requested and _page becomes
     * 1. A non-empty result moves page to 2. If page 2 comes back empty, page stays 2, and the
     * next call finds _page == page and finishes the list.
     */
    private int _page;

    /**
     * Every request of this screen is queued under this tag, so it can be cancelled as a group.
     */
    private final String NETWORK_TAG = "OrderProductActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_product);
        setTitle(R.string.order_products);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before the first load, which reads the access token from
        // Client.getClient().getUser().
        Client.reloadDataUser(this);

        reportDB = new ReportDB(this);

        query = "";

        userIdentity = getIntent().getStringExtra("user_identity");
        // absent_id is read as a long, which matches the long put by IntentTerminal; a missing
        // extra gives 0.
        absentId = getIntent().getLongExtra("absent_id", 0);
        absentDate = getIntent().getStringExtra("absent_date");
        // "" (or a missing extra) lists the products of every category.
        productCategoryId = getIntent().getStringExtra("product_category_id");
        if (productCategoryId == null)
            productCategoryId = "";

        listView = findViewById(R.id.listView);
        // The adapter starts empty; rows arrive only through listView.addAll when a page loads.
        orderProductAdapter = new OrderProductAdapter(OrderProductActivity.this, R.layout.list_row_product_layout, new ArrayList<OrderProduct>());

        listView.setLoadingView(R.layout.list_row_loading);
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(orderProductAdapter);
        // The list view calls this when it wants more rows; the guards in loadDataOrderProductList
        // keep repeated calls from requesting the same page twice.
        listView.setListener(new BaseListView.EndlessListener() {
            @Override
            public void loadData() {
                loadDataOrderProductList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Footer rows have no item behind them.
                if (position >= orderProductAdapter.getCount())
                    return;

                orderProduct = orderProductAdapter.getItem(position);

                // A new form view is inflated for each tap, so values typed in an earlier dialog
                // do not carry over.
                orderProductDialogView = getLayoutInflater().inflate(R.layout.order_product_layout, null);

                AppCompatTextView productNameTextView = orderProductDialogView.findViewById(R.id.product_name_textView);
                AppCompatEditText orderQtyEditText = orderProductDialogView.findViewById(R.id.order_qty_editText);

                productNameTextView.setText(orderProduct.product_name + " (" + orderProduct.product_code + ")");
                // A quantity of 0 or less shows as an empty field instead of "0".
                orderQtyEditText.setText(orderProduct.order_product_qty > 0 ? String.valueOf(orderProduct.order_product_qty) : "");

                DialogInterface.OnClickListener removeOnClickListener = null;

                // Remove is offered only when a local report exists.
                if (orderProduct.on_local_save) {
                    removeOnClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes using the same five keys the Save path inserts with, so
                            // exactly this product's order for this absent goes.
                            reportDB.deleteReport(
                                    userIdentity,
                                    absentId,
                                    absentDate,
                                    String.valueOf(orderProduct.id),
                                    "ORDER_PRODUCT"
                            );

                            // A quantity the server already holds stays shown; otherwise the
                            // discarded quantity is cleared.
                            if (!orderProduct.on_server_save)
                                orderProduct.order_product_qty = 0;

                            orderProduct.on_local_save = false;

                            // Removing and re-inserting at the same position makes the adapter
                            // redraw the row with its new quantity and flags.
                            orderProductAdapter.remove(orderProductAdapter.getItem(position));
                            orderProductAdapter.insert(orderProduct, position);
                        }
                    };
                }

                // The dialog offers Save, Cancel, and Remove only when removeOnClickListener was
                // set above.
                AlertDialog alertDialog = DialogTerminal.dialogReportInput(
                        OrderProductActivity.this,
                        getString(R.string.order_products),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppCompatEditText orderQtyEditText = orderProductDialogView.findViewById(R.id.order_qty_editText);

                                // Empty or non-numeric text becomes 0, and a negative such as "-3"
                                // stays negative, so both fall to the toast branch below.
                                int orderQty = parseInt(orderQtyEditText.getText().toString());

                                if (orderQty > 0) {
                                    orderProduct.order_product_qty = orderQty;

                                    // Replaces any earlier order of this product for this absent.
                                    reportDB.deleteReport(
                                            userIdentity,
                                            absentId,
                                            absentDate,
                                            String.valueOf(orderProduct.id),
                                            "ORDER_PRODUCT"
                                    );

                                    // The uploader sends the stored JSON's id as product_id.
                                    String jsonData = new Gson().toJson(orderProduct);

                                    reportDB.insertReport(
                                            userIdentity,
                                            String.valueOf(orderProduct.id),
                                            absentId,
                                            absentDate,
                                            jsonData,
                                            "ORDER_PRODUCT"
                                    );

                                    // The flag is set after serialization, so the stored JSON
                                    // keeps the earlier value. Loading ignores that field, because
                                    // it sets on_local_save from whether the row exists.
                                    orderProduct.on_local_save = true;

                                    orderProductAdapter.remove(orderProductAdapter.getItem(position));
                                    orderProductAdapter.insert(orderProduct, position);
                                } else {
                                    Toast.makeText(OrderProductActivity.this, R.string.values_not_valid_check_back_later, Toast.LENGTH_LONG).show();
                                }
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

                // Zero spacing lets the form layout fill the dialog edge to edge.
                alertDialog.setView(orderProductDialogView, 0, 0, 0, 0);

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Focus is requested once the dialog is showing, so the quantity field is
                        // ready for typing.
                        orderProductDialogView.findViewById(R.id.order_qty_editText).requestFocus();
                    }
                });

                alertDialog.show();
            }
        });
        // The no-data view shows until the first page adds rows.
        listView.viewAsNoData();

        _page = 0;
        page = 1;

        loadDataOrderProductList();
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
     * Fetches the next page of products, then merges each one with any locally saved order
     * before adding it to the list.
     */
    private void loadDataOrderProductList() {
        // While the list view reports a load in progress, this returns at once, so scrolling
        // cannot start a second request for the same page.
        if (listView.isLoading) return;

        // page moves on only after a non-empty page, so equal values end the list.
        if (_page == page) {
            listView.setAsFinished();
            return;
        }

        _page = page;

        // Loading lasts until one of the response callbacks calls setAsFinished.
        listView.setAsLoading();

        String accessToken = Client.getClient().getUser().getToken();

        // Example: page 2, query "sabun", absent 15 and category "" give
        // page=2&q=sabun&absent_id=15&product_category_id= with an empty last value;
        // appendQueryParameter encodes each value.
        Uri.Builder builder = Uri.parse(Constant.GET_ENDPOINT(this) + Constant.GET_USER_ORDER)
                .buildUpon()
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("q", query != null ? query : "")
                .appendQueryParameter("absent_id", String.valueOf(absentId))
                .appendQueryParameter("product_category_id", productCategoryId);

        StringRequest getRequest = RequestTerminal.getWithToken(accessToken, builder.build().toString(),
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);

                        // A missing or null data field, or an empty array, adds nothing and leaves
                        // page unchanged, so the next load ends the list.
                        if (!jsonObject.isNull("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            if (jsonArray.length() > 0) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<OrderProduct>>() {
                                }.getType();

                                List<OrderProduct> orderProductList = gson.fromJson(jsonArray.toString(), listType);

                                for (int i = 0; i < orderProductList.size(); i++) {
                                    OrderProduct orderProduct = orderProductList.get(i);

                                    // Each product costs one ReportDB lookup, run inside the
                                    // response callback before the rows are added.
                                    Cursor reportCursor = reportDB.getReport(
                                            userIdentity,
                                            absentId,
                                            absentDate,
                                            String.valueOf(orderProduct.id),
                                            "ORDER_PRODUCT"
                                    );

                                    // A local order wins over the server's quantity.
                                    if (reportCursor.moveToFirst()) {
                                        OrderProduct orderProductSelected = gson.fromJson(
                                                reportCursor.getString(reportCursor.getColumnIndex("json_data")),
                                                OrderProduct.class
                                        );

                                        // Only the quantity is taken from the local JSON; the
                                        // name, code and other fields stay as the server sent
                                        // them.
                                        orderProduct.order_product_qty = orderProductSelected.order_product_qty;
                                        orderProduct.on_local_save = true;
                                    } else {
                                        orderProduct.on_local_save = false;
                                    }

                                    reportCursor.close();
                                }

                                listView.addAll(orderProductList);
                                // page moves on only after rows were added, which is what lets an
                                // empty page end the list.
                                page = page + 1;
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON leaves page unchanged as well, so the list stops instead
                        // of asking again.
                        Toast.makeText(OrderProductActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                    }
                    // Reached on every success path, including empty and malformed responses, so
                    // the loading state always ends.
                    listView.setAsFinished();
                },
                error -> {
                    // _page already equals page here, so the next scroll finishes the list instead
                    // of retrying; a search or reopening the screen starts over.
                    Toast.makeText(OrderProductActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                    listView.setAsFinished();
                });

        // Caching is off, so each page shows the server's current quantities.
        getRequest.setShouldCache(false);
        ClientNetwork.getNetwork(this).addToRequestQueue(getRequest, NETWORK_TAG);
    }

    /**
     * Starts again from page 1 for the current query. A page still in flight is cancelled, so its
     * rows cannot mix into the new list.
     */
    private void reloadList() {
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
        // Cleared by hand because a cancelled request never reaches its callbacks, which would
        // otherwise call setAsFinished.
        listView.isLoading = false;

        _page = 0;
        page = 1;

        // Old rows are removed before page 1 of the new query arrives.
        listView.removeAllLists();
        loadDataOrderProductList();
    }

    /**
     * Empty or unreadable text counts as 0.
     */
    private int parseInt(String text) {
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12; "12.5" or a value too large for
            // int throws and gives 0.
            return text.trim().isEmpty() ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen and returns to the one below it.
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
                // Each submit reloads from page 1, even when the text has not changed.
                query = TextUtils.isEmpty(queryText) ? "" : queryText;

                reloadList();

                // Returning false lets the SearchView carry out its default submit action after
                // the reload starts.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Reloads only when the field is emptied after a search.
                if (newText.isEmpty() && !query.isEmpty()) {
                    // query becomes "" and the full list reloads. Typing without submitting never
                    // reloads.
                    query = newText;

                    reloadList();
                }
                return false;
            }
        });

        return true;
    }
}
