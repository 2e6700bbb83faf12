/*
 * Lists photo evidence templates for the main and sub category passed in by the caller, loading
 * them page by page, and returns the chosen template's title and description. onCreate reads both
 * categories from the intent, wires the endless list to loadDataList and loads page 1.
 * loadDataList sends the user's token, customer id and project id along with the categories, and
 * appends each non-empty page. It advances page only when that page has rows. The refresh menu
 * item cancels pending requests, clears the rows and resets the counters. An error response that
 * has a body is shown in a dialog, and pressing OK closes the screen.
 */
package com.syrirex.ramaindonesiashinta;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.syrirex.ramaindonesiashinta.Adapter.PETemplateListAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.PETemplateListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.DialogTerminal;
import com.syrirex.ramaindonesiashinta.Model.PETemplateList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PETemplateListActivity extends BaseActivity {

    private final String NETWORK_TAG = "AbsentListActivity";

    PETemplateListView listView;

    /**
     * page is the next page to request and _page is the last page requested. When the two are
     * equal, the list has ended.
     */
    private int page, _page;
    private PETemplateListAdapter peTemplateListAdapter;

    private String photoEvidenceTemplateCategoryMain;
    private String photoEvidenceTemplateCategorySub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_petemplate_list);
        setTitle(getString(R.string.photo_evidence_templates));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Client.reloadDataUser(this);

        // Either value is null if the caller did not set it, and it is passed to the request as it
        // is.
        photoEvidenceTemplateCategoryMain = getIntent().getStringExtra("photo_evidence_template_category_main");
        photoEvidenceTemplateCategorySub = getIntent().getStringExtra("photo_evidence_template_category_sub");

        listView = findViewById(R.id.listView);
        peTemplateListAdapter = new PETemplateListAdapter(this, R.layout.list_row_pe_template_layout, new ArrayList<>());
        listView.setLoadingView(R.layout.list_row_loading);
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(peTemplateListAdapter);
        listView.setListener(new BaseListView.EndlessListener() {
            @Override
            public void loadData() {
                loadDataList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PETemplateList template = peTemplateListAdapter.getItem(position);
                // A fresh Intent carries only the two template fields back to the caller.
                Intent intent = new Intent();
                intent.putExtra("photo_evidence_template_title", template.photo_evidence_template_title);
                intent.putExtra("photo_evidence_template_description", template.photo_evidence_template_description);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        listView.viewAsNoData();
        // _page starts at the int default of 0, so with page at 1 the first call sends a request.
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
            case R.id.action_refresh:
                // A page still loading is cancelled, so its rows don't come too.
                ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
                listView.removeAllLists();
                // _page must differ from page again, otherwise loadDataList would treat the list
                // as ended and skip the request.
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
        // Reached after an empty or failed page, because page only advances when rows arrive.
        // Example: page 3 comes back with an empty data array, so page stays at 3, which equals
        // _page. The next scroll then just marks the list finished without sending a request.
        if (_page == page) {
            listView.setAsFinished();
            return;
        }
        _page = page;
        listView.setAsLoading();

        StringRequest request = RequestTerminal.getPETemplateLists(this,
                Client.getClient().getUser().getToken(),
                page,
                Client.getClient().getUser().getCustomerId(),
                Client.getClient().getUser().getProjectId(),
                photoEvidenceTemplateCategoryMain,
                photoEvidenceTemplateCategorySub,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A null data field or an empty array adds nothing and leaves page as
                            // it is, so the list ends.
                            if (!jsonObject.isNull("data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    List<PETemplateList> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<PETemplateList>>(){}.getType());
                                    listView.addAll(list);
                                    page+=1;
                                }
                            }
                        }catch(JSONException ex){
                            Toast.makeText(PETemplateListActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                        }
                        // Runs after both the parsed case and the malformed-JSON case, so the
                        // loading row is removed either way.
                        listView.setAsFinished();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // For an HTTP error with a body, that body becomes the dialog message. Pressing OK
                // closes this screen without setting a result.
                if (error.networkResponse != null){
                    if (error.networkResponse.data != null){
                        String statusCode = String.valueOf(error.networkResponse.statusCode);
                        try {
                            // The response bytes are decoded as UTF-8 text before they are shown.
                            String responseBody = new String(error.networkResponse.data,"UTF-8");

                            DialogTerminal.simpleShow(PETemplateListActivity.this, getString(R.string.photo_evidence_templates), responseBody, getString(R.string.ok), new DialogInterface.OnClickListener() {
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
                    // Other Volley errors just end the loading state below.
                    if (error instanceof TimeoutError){
                        Toast.makeText(PETemplateListActivity.this, "Connection timeout!", Toast.LENGTH_LONG).show();
                    }else if (error instanceof NetworkError){
                        Toast.makeText(PETemplateListActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
                    }
                }
                listView.setAsFinished();
            }
        });
        // Queued under NETWORK_TAG so that refresh and onDestroy can cancel it.
        ClientNetwork.getNetwork(this).addToRequestQueue(request, NETWORK_TAG);
    }
}
