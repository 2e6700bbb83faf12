/*
 * Loads the signed-in user's work schedule from the server and shows it in a list. loadDataList
 * sends one token-authenticated GET built from the user's customer id and level id, parses the
 * "data" array of the reply into WorkSchedule objects and appends them to the list view. The list
 * view's loading, finished and no-data states frame each load. The refresh menu item clears the
 * list and loads again unless a load is still running. Every request carries NETWORK_TAG, so
 * onDestroy can cancel whatever is still pending.
 */
package com.syrirex.ramaindonesiashinta;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.WorkScheduleListAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.WorkScheduleListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Model.WorkSchedule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in user's whole call plan (work schedule), by date and time. It comes in one
 * request; refresh loads it again.
 */
public class WorkScheduleListActivity extends BaseActivity {
    /**
     * Tag given to the request queued in loadDataList; onDestroy cancels by this tag, so only this
     * screen's pending requests are dropped.
     */
    private final String NETWORK_TAG = "WorkScheduleListActivity";

    /**
     * The period asked of get_work_schedule: every planned day. The activity page asks for TODAY
     * only.
     */
    private final String PERIOD_DAY = "ALL";

    /**
     * Holds the loading, finished and no-data states itself; onOptionsItemSelected reads its
     * isLoading flag to refuse a second load.
     */
    WorkScheduleListView listView;
    private WorkScheduleListAdapter workScheduleListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_schedule_list);
        setTitle(R.string.work_schedule_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before loadDataList, which reads the token, customer id and level id from
        // Client.getClient().getUser() when it builds the URL.
        Client.reloadDataUser(this);

        listView = findViewById(R.id.listView);
        // The adapter starts with an empty list; rows only arrive later through listView.addAll in
        // the response listener.
        workScheduleListAdapter = new WorkScheduleListAdapter(this, R.layout.list_row_work_schedule_layout, new ArrayList<WorkSchedule>());
        listView.setLoadingView(R.layout.list_row_loading);
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(workScheduleListAdapter);

        // Shows the no-data view first; loadDataList then switches straight to the loading view
        // and back to finished when the reply or error comes.
        listView.viewAsNoData();
        loadDataList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Volley does not deliver the reply or the error of a cancelled request, so neither
        // listener touches this screen's list after it is destroyed.
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.standard_list_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // A refresh pressed while a load is running is ignored but still consumed (returns
                // true), so two replies are never appended into the same list.
                if (!listView.isLoading) {
                    // Clears the old rows first; addAll only appends, so without this a refresh
                    // would show every entry twice.
                    listView.removeAllLists();
                    loadDataList();
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadDataList() {
        // Each path below, the reply and the error, ends with setAsFinished, so the loading row
        // never stays on screen.
        listView.setAsLoading();

        // The URL becomes, for example, endpoint + schedule path +
        // "?customer_id=7&level_id=2&is_format2=1&period_day=ALL", with the ids read from the user
        // at this moment.
        StringRequest request = RequestTerminal.getWithToken(
                Client.getClient().getUser().getToken(),
                Uri.parse(Constant.GET_ENDPOINT(this) + Constant.GET_USER_WORK_SCHEDULE).buildUpon()
                        .appendQueryParameter("customer_id", String.valueOf(Client.getClient().getUser().getCustomerId()))
                        .appendQueryParameter("level_id", String.valueOf(Client.getClient().getUser().getLevelId()))
                        .appendQueryParameter("is_format2", "1")
                        .appendQueryParameter("period_day", PERIOD_DAY)
                        .build().toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply whose "data" is null or missing adds no rows, and the list
                            // is just marked finished.
                            if (!jsonObject.isNull("data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // The TypeToken subclass keeps the generic type List<WorkSchedule>
                                // at runtime, so Gson builds WorkSchedule objects rather than
                                // plain maps.
                                List<WorkSchedule> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<WorkSchedule>>(){}.getType());
                                listView.addAll(list);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(WorkScheduleListActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                        }
                        // Sits outside the try, so the list leaves its loading state after both a
                        // good reply and a JSONException.
                        listView.setAsFinished();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley's NoConnectionError is a NetworkError subclass and so also gets
                        // the connection message; HTTP error codes and all other failures get the
                        // generic one.
                        if (error instanceof TimeoutError) {
                            Toast.makeText(WorkScheduleListActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(WorkScheduleListActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(WorkScheduleListActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                        }
                        listView.setAsFinished();
                    }
                });
        // Skips Volley's response cache, so every load and refresh asks the server again instead
        // of showing an earlier reply.
        request.setShouldCache(false);
        ClientNetwork.getNetwork(this).addToRequestQueue(request, NETWORK_TAG);
    }
}
