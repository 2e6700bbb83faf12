/*
 * Shows a searchable list of outlet categories and returns the tapped one to the calling screen.
 * The list is loaded from the server one page at a time. onCreate wires the endless list so that
 * each scroll calls loadDataOutletCategoryList, which requests the next page with the current
 * query and appends the rows it gets back. The fields page and _page are shared by the loader, the
 * search callbacks and the list listener, and together they decide whether another request is
 * sent. Submitting a search, or clearing the field after one, cancels pending requests, clears the
 * rows and resets both counters before page 1 is loaded again.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.BaseListView;
import com.syrirex.ramaindonesiashinta.Adapter.OutletCategoryListAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.OutletCategoryListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Model.OutletCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutletCategoryListActivity extends BaseActivity {

    private final String NETWORK_TAG = OutletCategoryListActivity.class.getSimpleName();
    /**
     * Search text sent as the q parameter. Both null and "" send an empty q, so both mean no
     * filter.
     */
    private String query = null;

    private SearchView searchView;
    OutletCategoryListView listView;

    /**
     * page is the next page to request and _page is the last page requested. When the two are
     * equal, the list has reached its end.
     */
    private int page, _page;
    private OutletCategoryListAdapter outletCategoryListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_category_list);
        setTitle(getString(R.string.outlet_categories));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Client.reloadDataUser(this);

        // Starts empty rather than null because onQueryTextChange calls query.isEmpty().
        query = "";

        listView = findViewById(R.id.listView);
        outletCategoryListAdapter = new OutletCategoryListAdapter(this, R.layout.list_row_outlet_layout, new ArrayList<>());
        listView.setLoadingView(R.layout.list_row_loading);
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(outletCategoryListAdapter);
        listView.setListener(new BaseListView.EndlessListener() {
            @Override
            public void loadData() {
                loadDataOutletCategoryList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                OutletCategory outletCategory = outletCategoryListAdapter.getItem(position);
                // The result reuses the Intent that started this screen. The caller therefore gets
                // its own extras back, with id and outlet_category_name added.
                Intent intent = getIntent();
                intent.putExtra("id", outletCategory.id);
                intent.putExtra("outlet_category_name", outletCategory.outlet_category_name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        listView.viewAsNoData();
        // _page 0 and page 1 differ, so the call below sends a request for page 1.
        _page = 0;
        page = 1;
        loadDataOutletCategoryList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Client.reloadDataUser(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels queued or running requests tagged for this screen, so their callbacks are not
        // delivered after it is destroyed.
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }


    private void loadDataOutletCategoryList() {
        // A scroll that arrives while a request is in flight is ignored, so the same page is not
        // fetched twice.
        if (listView.isLoading) {
            return;
        }

        // Reached after a page that brought no rows or failed, because page only advances when
        // rows arrive. Example: page 2 returns an empty data array, so page stays at 2, which
        // equals _page. The next scroll then only marks the list finished and sends no request
        // until a search resets the counters.
        if (_page == page) {
            listView.setAsFinished();
            return;
        }
        _page = page;
        listView.setAsLoading();

        String token = Client.getClient().getUser().getToken();
        // Produces a URL ending in get_outlet_categories?page=2&q=abc for page 2 and query abc.
        // Uri.Builder encodes the parameter values.
        String url = Uri.parse(Constant.GET_ENDPOINT(this) + "/rest_static/get_outlet_categories").buildUpon()
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("q", query!=null ? query : "")
                .build().toString();
        StringRequest request = RequestTerminal.getWithToken(token, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or null data field, or an empty array, adds nothing and leaves
                    // page unchanged, which ends the list at the next scroll.
                    if (!jsonObject.isNull("data")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            List<OutletCategory> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<OutletCategory>>(){}.getType());
                            listView.addAll(list);
                            page += 1;
                        }
                    }
                    listView.setAsFinished();
                }catch(JSONException ex){
                    Toast.makeText(OutletCategoryListActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                    listView.setAsFinished();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(OutletCategoryListActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                listView.setAsFinished();
            }
        });
        // Volley caching is off, so each page comes from the server rather than from a stored
        // response.
        request.setShouldCache(false);
        // Tagged so that onDestroy and a new search can cancel it.
        ClientNetwork.getNetwork(this).addToRequestQueue(request, NETWORK_TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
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
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView)menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchQuery) {
                // An empty submit clears the filter.
                if(TextUtils.isEmpty(searchQuery)){
                    query = null;
                }else{
                    query = searchQuery;
                }
                _page = 0;
                page = 1;
                // A page still loading is cancelled and no longer blocks the new search.
                ClientNetwork.getNetwork(OutletCategoryListActivity.this).cancelPendingRequests(NETWORK_TAG);
                listView.setAsFinished();
                listView.removeAllLists();
                loadDataOutletCategoryList();
                // Returning false lets the SearchView still perform its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the field after a non-empty search reloads the full list. Any
                // other typing changes nothing until the query is submitted.
                if(newText.isEmpty() && !query.isEmpty()){
                    query = newText;
                    _page = 0;
                    page = 1;
                    ClientNetwork.getNetwork(OutletCategoryListActivity.this).cancelPendingRequests(NETWORK_TAG);
                    listView.setAsFinished();
                    listView.removeAllLists();
                    loadDataOutletCategoryList();
                }
                return false;
            }
        });
        return true;
    }
}
