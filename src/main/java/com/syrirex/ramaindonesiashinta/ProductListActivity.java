/*
 * Shows a paged, searchable list of products for the signed-in user's customer and project, and
 * hands the tapped one back to the caller. onCreate wires the list view's endless-scroll callback
 * to loadDataProductList. That method uses the page/_page pair to avoid fetching the same page
 * twice and appends each non-empty page. Submitting or clearing a search resets both counters
 * through reloadList. Every request carries NETWORK_TAG, so reloadList and onDestroy can cancel
 * one still in flight.
 */
package com.syrirex.ramaindonesiashinta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.BaseListView;
import com.syrirex.ramaindonesiashinta.Adapter.ProductAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.ProductListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Model.Product;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a product from the user's customer and project. A tap returns RESULT_OK with the
 * extras product_id (int), product_code and product_name.
 */
public class ProductListActivity extends BaseActivity {
    /**
     * Search text sent as the q parameter. It starts as "" and both search callbacks keep it
     * non-null, which onQueryTextChange needs because it calls query.isEmpty().
     */
    private String query;

    private ProductAdapter productAdapter;
    ProductListView listView;
    private SearchView searchView;

    /**
     * page is the next page to request and _page the page last requested.
     */
    private int page;
    private int _page;

    /**
     * Tag put on each request this screen queues, so reloadList and onDestroy can cancel them by
     * tag.
     */
    private final String NETWORK_TAG = "ProductListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        setTitle(R.string.products);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Client.reloadDataUser(this);

        query = "";

        listView = findViewById(R.id.listView);
        productAdapter = new ProductAdapter(ProductListActivity.this, R.layout.list_row_product_layout, new ArrayList<Product>());

        listView.setLoadingView(R.layout.list_row_loading);
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(productAdapter);
        listView.setListener(new BaseListView.EndlessListener() {
            @Override
            public void loadData() {
                loadDataProductList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer rows have no item behind them.
                if (position >= productAdapter.getCount())
                    return;

                Product product = productAdapter.getItem(position);

                Intent intent = new Intent();
                intent.putExtra("product_id", product.id);
                intent.putExtra("product_code", product.product_code);
                intent.putExtra("product_name", product.product_name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView.viewAsNoData();

        // The two values differ, so the first call to loadDataProductList passes its end check and
        // requests page 1.
        _page = 0;
        page = 1;

        loadDataProductList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Client.reloadDataUser(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Volley drops the callbacks of cancelled requests, so no response touches the list after
        // the screen is gone.
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }

    /**
     * Fetches the next page of products and appends it.
     */
    private void loadDataProductList() {
        // Ignores calls while the list view is marked as loading, so a scroll during a request
        // does not fetch the same page twice.
        if (listView.isLoading) return;

        // page moves on only after a non-empty page, so equal values end the list.
        if (_page == page) {
            listView.setAsFinished();
            return;
        }

        // Recorded before the request is sent. If the reply is empty or fails, page stays equal to
        // _page and the next call ends the list instead of retrying. Example: page 3 is requested
        // and the server returns []; page stays 3 and _page is 3, so the next scroll calls
        // setAsFinished.
        _page = page;

        listView.setAsLoading();

        String accessToken = Client.getClient().getUser().getToken();

        // Sends the page number, the search text and the current user's customer and project ids.
        // Uri.Builder percent-encodes each value, so spaces in a search are safe to pass.
        Uri.Builder builder = Uri.parse(Constant.GET_ENDPOINT(this) + Constant.GET_STATIC_PRODUCT)
                .buildUpon()
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("q", query != null ? query : "")
                .appendQueryParameter("customer_id", String.valueOf(Client.getClient().getUser().getCustomerId()))
                .appendQueryParameter("project_id", String.valueOf(Client.getClient().getUser().getProjectId()));

        StringRequest getRequest = RequestTerminal.getWithToken(accessToken, builder.build().toString(),
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);

                        // isNull is true for both a missing key and a JSON null, so either one
                        // counts as an empty page: nothing is added and page does not advance.
                        if (!jsonObject.isNull("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            if (jsonArray.length() > 0) {
                                // Gson fills each Product from the JSON object's keys by field
                                // name. The TypeToken subclass supplies the generic List<Product>
                                // type, which a plain class literal cannot carry.
                                List<Product> productList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Product>>() {
                                }.getType());

                                listView.addAll(productList);
                                // Advancing only here lets the next scroll request the following
                                // page.
                                page = page + 1;
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON, or whose data is not an array, ends here.
                        // page is not advanced, so that page is not requested again.
                        Toast.makeText(ProductListActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                    }
                    // Runs after both a parsed page and a caught JSON error, so the list leaves
                    // its loading state in either case.
                    listView.setAsFinished();
                },
                error -> {
                    Toast.makeText(ProductListActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                    listView.setAsFinished();
                });

        // Each page is fetched fresh rather than served from Volley's response cache.
        getRequest.setShouldCache(false);
        ClientNetwork.getNetwork(this).addToRequestQueue(getRequest, NETWORK_TAG);
    }

    /**
     * Starts again from page 1 for the current query. A page still in flight is cancelled, so its
     * rows cannot mix into the new list.
     */
    private void reloadList() {
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
        // Cleared by hand because the cancelled request will never reach the callback that calls
        // setAsFinished. Without this, the isLoading guard would block the new first page.
        listView.isLoading = false;

        _page = 0;
        page = 1;

        // Old rows are removed before page 1 is fetched, so the results of the new query do not
        // follow the old ones.
        listView.removeAllLists();
        loadDataProductList();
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

                // Returning false lets SearchView carry on with its default handling of the
                // submit.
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
