/*
 * Lists product category groups page by page and puts a "show all" row at the top of the first
 * page. Tapping a row forwards it through IntentTerminal.showFacingShareProductCategory. onCreate
 * reads the user identity, absent id, absent date and a target id from the intent, and these are
 * used only when a row is tapped. loadDataList requests each page with the user's token, customer
 * id and project id, appending rows and advancing page only when rows arrive. Refresh cancels
 * pending requests, clears the rows and reloads from page 1. An error response that has a body is
 * shown in a dialog, and pressing OK closes the screen.
 */
package com.syrirex.ramaindonesiashinta;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.BaseListView;
import com.syrirex.ramaindonesiashinta.Adapter.ProductCategoryGroupAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.ProductCategoryGroupListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.DialogTerminal;
import com.syrirex.ramaindonesiashinta.Helper.IntentTerminal;
import com.syrirex.ramaindonesiashinta.Model.ProductCategoryGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryGroupListActivity extends BaseActivity {

    private final String NETWORK_TAG = "AbsentListActivity";

    ProductCategoryGroupListView listView;

    /**
     * page is the next page to request and _page is the last page requested. Equal values mean the
     * list has ended.
     */
    private int page, _page;
    private ProductCategoryGroupAdapter productCategoryGroupAdapter;

    /**
     * Read from the intent. Only the values 1, 2 and 3 make a row tap open the next screen.
     */
    private int targetNextActivityId;
    private String userIdentity;
    /**
     * Defaults to 0 when the caller passes no absent_id, just as a missing target_next_activity_id
     * gives 0 and so disables taps.
     */
    private long absentId;
    private String absentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category_group_list);
        setTitle(getString(R.string.product_category_group));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Client.reloadDataUser(this);

        userIdentity = getIntent().getStringExtra("user_identity");
        absentId = getIntent().getLongExtra("absent_id", 0);
        absentDate = getIntent().getStringExtra("absent_date");
        targetNextActivityId = getIntent().getIntExtra("target_next_activity_id", 0);

        listView = findViewById(R.id.listView);
        productCategoryGroupAdapter = new ProductCategoryGroupAdapter(this, R.layout.list_row_pe_template_layout, new ArrayList<>());
        listView.setLoadingView(R.layout.list_row_loading);
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(productCategoryGroupAdapter);
        listView.setListener(new BaseListView.EndlessListener() {
            @Override
            public void loadData() {
                loadDataList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ProductCategoryGroup productCategoryGroup = productCategoryGroupAdapter.getItem(position);
                String productCategoryGroupName = productCategoryGroup.product_category_group_name;
                // The "show all" row is recognised by its label and passed on with an empty group
                // name; the row keeps its label.
                if(getString(R.string.show_all).equals(productCategoryGroupName)){
                    productCategoryGroupName="";
                }
                // Any other target id makes the tap do nothing. In every case this screen stays
                // open, because nothing here calls finish after a tap.
                if(targetNextActivityId == 1 || targetNextActivityId == 2 || targetNextActivityId == 3) {
                    // Forwards the values read in onCreate unchanged, together with the group
                    // name, which is "" for the show all row.
                    IntentTerminal.showFacingShareProductCategory(ProductCategoryGroupListActivity.this,
                            userIdentity,
                            absentId,
                            absentDate,
                            productCategoryGroupName,
                            targetNextActivityId);
                }

            }
        });

        listView.viewAsNoData();
        // _page is 0 by default, so with page at 1 the call below sends the first request.
        page = 1;
        loadDataList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Client.reloadDataUser(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.standard_list_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Returning page to 1 also makes the reload add the "show all" row again after the
            // rows are cleared. A page still loading is cancelled, so its rows don't come too.
            case R.id.action_refresh:
                ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
                listView.removeAllLists();
                _page = 0;
                page = 1;
                loadDataList();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadDataList() {
        // After an empty or failed page, page was not advanced and equals _page, so the list is
        // marked finished without a request. Example: page 2 returns no rows, so page stays at 2,
        // and the next scroll stops here.
        if (_page == page) {
            listView.setAsFinished();
            return;
        }
        _page = page;
        listView.setAsLoading();


        StringRequest request = RequestTerminal.getProductCategoryGroupLists(this,
                Client.getClient().getUser().getToken(),
                page,
                Client.getClient().getUser().getCustomerId(),
                Client.getClient().getUser().getProjectId(),
                "",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.isNull("data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    List<ProductCategoryGroup> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ProductCategoryGroup>>(){}.getType());
                                    // page is still 1 at this point because it advances only after
                                    // addAll. The show all row is therefore added once for each
                                    // load that starts from page 1. If page 1 has no rows, this
                                    // branch is not reached and no show all row appears.
                                    if(page==1){
                                        ProductCategoryGroup productCategoryGroup = new ProductCategoryGroup();
                                        // The id of 0 also serves as the insert index, which puts
                                        // the row first. Example: page 1 returns [A, B], and the
                                        // list becomes [show all, A, B].
                                        productCategoryGroup.id = 0;
                                        productCategoryGroup.product_category_group_name = getString(R.string.show_all);
                                        list.add(productCategoryGroup.id, productCategoryGroup);
                                    }
                                    listView.addAll(list);
                                    page+=1;
                                }
                            }
                        }catch(JSONException ex){
                            Toast.makeText(ProductCategoryGroupListActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                        }
                        // Runs after both success and malformed JSON, so the loading row is always
                        // removed.
                        listView.setAsFinished();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // For an HTTP error with a body, that body is decoded as UTF-8 and shown in a
                // dialog. Pressing OK closes this screen.
                if (error.networkResponse != null){
                    if (error.networkResponse.data != null){
                        String statusCode = String.valueOf(error.networkResponse.statusCode);
                        try {
                            String responseBody = new String(error.networkResponse.data,"UTF-8");

                            DialogTerminal.simpleShow(ProductCategoryGroupListActivity.this, getString(R.string.product_category_group), responseBody, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    finish();
                                }
                            });

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // When there is no response, only timeouts and network errors show a toast.
                    // Other errors just end the loading state.
                    if (error instanceof TimeoutError){
                        Toast.makeText(ProductCategoryGroupListActivity.this, "Connection timeout!", Toast.LENGTH_LONG).show();
                    }else if (error instanceof NetworkError){
                        Toast.makeText(ProductCategoryGroupListActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
                    }
                }
                listView.setAsFinished();
            }
        });
        // Queued under NETWORK_TAG so that refresh and onDestroy can cancel it.
        ClientNetwork.getNetwork(this).addToRequestQueue(request, NETWORK_TAG);
    }
}
