/*
 * Fetches the signed-in user's attendance records one page at a time through
 * RequestTerminal.getAbsentLists and appends each page to an endless AbsentListView. The first
 * page is requested from onCreate, and later pages are requested when the list's EndlessListener
 * asks for more; both paths go through loadDataList. The page and _page fields are the only state
 * that decides whether another request may go out. Picking a date, choosing "Show all" or tapping
 * refresh all go through reload, which cancels the tagged requests, empties the list and starts
 * over. Every request carries NETWORK_TAG, so onDestroy can cancel the ones still pending.
 */
package com.syrirex.ramaindonesiashinta;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.AbsentListAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.AbsentListView;
import com.syrirex.ramaindonesiashinta.Adapter.BaseListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Model.AttendUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in user's own attendance records, newest first as the server sends them, page
 * by page. The date button narrows the list to one day picked in a date picker, or back to all
 * dates.
 */
public class AbsentListActivity extends BaseActivity {
    /**
     * Each request from this screen is queued under this tag, so reload and onDestroy cancel only
     * this screen's requests.
     */
    private final String NETWORK_TAG = "AbsentListActivity";

    AbsentListView listView;
    Button dateButton;

    private AbsentListAdapter absentListAdapter;

    /**
     * page is the next page to request and _page the last one requested; they are equal once a
     * page brought no rows or failed, which ends the loading.
     */
    private int page, _page;

    /**
     * "yyyy-MM-dd", or "" for all dates.
     */
    private String absentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absent_list);
        setTitle(R.string.attendance_histories);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This runs before loadDataList, which reads the token and ids from
        // Client.getClient().getUser().
        Client.reloadDataUser(this);

        // An empty value means no date filter, and chooseDate parses the value only when it is not
        // empty.
        absentDate = "";

        dateButton = findViewById(R.id.dateButton);
        dateButton.setText(R.string.all);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDate();
            }
        });

        listView = findViewById(R.id.listView);
        // The adapter starts with no rows; each loaded page is added through listView.addAll.
        absentListAdapter = new AbsentListAdapter(this, R.layout.list_row_absent_layout, new ArrayList<AttendUser>());
        listView.setLoadingView(R.layout.list_row_loading);
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(absentListAdapter);
        // The list calls back here whenever it wants more rows, and the page guard in loadDataList
        // decides whether a request actually goes out.
        listView.setListener(new BaseListView.EndlessListener() {
            @Override
            public void loadData() {
                loadDataList();
            }
        });

        listView.viewAsNoData();
        // _page is still 0 here, so the guard lets this first request for page 1 through.
        page = 1;
        loadDataList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled so that no response arrives after the views are gone.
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
                reload();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens on the chosen date, or on today when all dates are shown. "Show all" clears the date.
     */
    private void chooseDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (!absentDate.isEmpty()) {
            // The stored date is "yyyy-MM-dd". The middle part is reduced by one because Calendar
            // and DatePickerDialog count months from 0, so "03" opens the picker on month index 2.
            String[] parts = absentDate.split("-");
            year = Integer.parseInt(parts[0]);
            month = Integer.parseInt(parts[1]) - 1;
            day = Integer.parseInt(parts[2]);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is 0-based, so 1 is added back. Zero padding keeps the
                // "yyyy-MM-dd" form that chooseDate splits on "-".
                absentDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                dateButton.setText(absentDate);
                reload();
            }
        }, year, month, day);
        datePickerDialog.setTitle(R.string.select_attending_report_date);
        // The neutral button clears the filter instead of picking a date.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.show_all), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                absentDate = "";
                dateButton.setText(R.string.all);
                reload();
            }
        });
        datePickerDialog.show();
    }

    /**
     * Clears the rows and starts again from page 1 for the current date. A request still pending
     * for the earlier date is cancelled, so Volley delivers none of its rows.
     */
    private void reload() {
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
        listView.removeAllLists();
        // Resetting _page below page lets the guard pass even when the earlier date's loading had
        // already ended with both fields equal.
        _page = 0;
        page = 1;
        loadDataList();
    }

    private void loadDataList() {
        // The two fields are equal when the last response brought no rows or failed, because page
        // only advances on rows. They are also equal while a request is still pending. In both
        // cases no new request is sent. For example, page 1 returns rows, so page becomes 2 with
        // _page at 1; page 2 returns nothing, so page stays at 2 and every later call stops here.
        if (_page == page) {
            listView.setAsFinished();
            return;
        }
        _page = page;
        listView.setAsLoading();

        StringRequest request = RequestTerminal.getAbsentLists(this,
                Client.getClient().getUser().getToken(),
                page,
                Client.getClient().getUser().getCustomerId(),
                Client.getClient().getUser().getProjectId(),
                Client.getClient().getUser().getLevelId(),
                absentDate,
                "",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // isNull is true for a missing key as well as for JSON null; either
                            // way page does not advance, which ends the loading.
                            if (!jsonObject.isNull("data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    // Gson maps each element of the "data" array to one
                                    // AttendUser.
                                    List<AttendUser> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<AttendUser>>(){}.getType());
                                    listView.addAll(list);
                                    // Only a non-empty page advances the counter and so allows the
                                    // next request.
                                    page += 1;
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not the expected JSON leaves page unchanged, so no
                            // further pages are requested until reload.
                            Toast.makeText(AbsentListActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                        }
                        // The loading row is cleared after every response, whether or not it had
                        // rows.
                        listView.setAsFinished();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The toast tells a timeout apart from a connection failure and from any
                        // other error.
                        if (error instanceof TimeoutError) {
                            Toast.makeText(AbsentListActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(AbsentListActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AbsentListActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                        }
                        // page is not advanced on an error, so the guard stops further loading;
                        // refresh starts over from page 1.
                        listView.setAsFinished();
                    }
                });
        // Volley's cache is skipped so that every page is fetched fresh from the server.
        request.setShouldCache(false);
        ClientNetwork.getNetwork(this).addToRequestQueue(request, NETWORK_TAG);
    }
}
