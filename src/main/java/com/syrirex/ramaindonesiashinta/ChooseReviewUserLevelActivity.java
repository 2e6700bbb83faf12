/*
 * Lets the signed-in user choose a level of user to review, a date and, for supervisors, a team
 * leader, then opens the attended-users list for that choice. onCreate fills the level spinner
 * from the signed-in user's level id. For supervisors it also fetches their team leaders over the
 * network to fill the second spinner. The date picker and chooseUser share the dateYear, dateMonth
 * and dateDay fields. chooseUser reads both spinners and the date and passes them to
 * IntentTerminal.showAttendedUsers, and onDestroy cancels any request still queued under
 * NETWORK_TAG.
 */
package com.syrirex.ramaindonesiashinta;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.ListArrayAdapter;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.CustomView.ShintaButton;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.IntentTerminal;
import com.syrirex.ramaindonesiashinta.Model.ListItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseReviewUserLevelActivity extends BaseActivity
{
    /**
     * Tag attached to the team leader request so onDestroy can cancel exactly the requests this
     * screen queued.
     */
    private final String NETWORK_TAG = "ChooseReviewUserLevelActivity";
    AppCompatSpinner levelAppCompatSpinner;
    AppCompatSpinner teamLeaderAppCompatSpinner;
    ShintaButton dateButton;
    ShintaButton chooseUserButton;
    /**
     * Date picked by the user, seeded with today in onCreate; dateMonth keeps Calendar's
     * zero-based month, so it is shifted by one whenever it is formatted.
     */
    private int dateYear;
    private int dateMonth;
    private int dateDay;
    private ProgressDialog progressDialog;
    /**
     * Taken from the "user_identity" intent extra and passed unchanged to every showAttendedUsers
     * call; it is null if the extra was not supplied.
     */
    private String userIdentity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_review_user_level);
        setTitle(R.string.review_user);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Called before the level checks below read Client.getClient().getUser().
        Client.reloadDataUser(this);

        levelAppCompatSpinner = findViewById(R.id.level_spinner);
        teamLeaderAppCompatSpinner = findViewById(R.id.teamLeader_spinner);
        dateButton = findViewById(R.id.dateButton);
        chooseUserButton = findViewById(R.id.choose_user_button);
        Calendar calendar = Calendar.getInstance();
        dateYear = calendar.get(Calendar.YEAR);
        dateMonth = calendar.get(Calendar.MONTH);
        dateDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Zero-pads the parts and adds one to the month, so month index 0 with day 5 shows as "01"
        // and "05".
        dateButton.setText(getString(R.string.date_with_args, String.format("%04d", dateYear), String.format("%02d", dateMonth + 1), String.format("%02d", dateDay)));
        dateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DatePickerDialog datePickerDialog = new DatePickerDialog(ChooseReviewUserLevelActivity.this, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // Stored back into the shared fields so the next picker opens on this date
                        // and chooseUser sends it.
                        dateYear = year;
                        dateMonth = monthOfYear;
                        dateDay = dayOfMonth;
                        dateButton.setText(getString(R.string.date_with_args, String.format("%04d", dateYear), String.format("%02d", dateMonth + 1), String.format("%02d", dateDay)));
                    }
                }, dateYear, dateMonth, dateDay);
                datePickerDialog.show();
            }
        });

        chooseUserButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                chooseUser();
            }
        });

        // The progress dialog cannot be dismissed by the user; only the response and error
        // callbacks close it, and it is shown only for the supervisor request.
        userIdentity = getIntent().getStringExtra("user_identity");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // Supervisors and team leaders get the frontliner and merchandiser levels, and supervisors
        // also get team leader. For any other level the list stays empty.
        List<ListItem> listItems = new ArrayList<>();
        if (Client.getClient().getUser().getLevelId().equals(Constant.SUPERVISOR_LEVEL_ID) || Client.getClient().getUser().getLevelId().equals(Constant.TEAM_LEADER_LEVEL_ID))
        {
            listItems.add(
                    new ListItem().setText(getString(R.string.frontliner))
                            .setIconResourceId(R.drawable.ic_action_frontliner_black)
            );
            listItems.add(
                    new ListItem().setText(getString(R.string.merchandiser))
                            .setIconResourceId(R.drawable.ic_action_merchandiser_black)
            );
        }
        if (Client.getClient().getUser().getLevelId().equals(Constant.SUPERVISOR_LEVEL_ID))
        {
            listItems.add(
                    new ListItem().setText(getString(R.string.team_leader))
                            .setIconResourceId(R.drawable.ic_action_team_leader_black)
            );
            // Only supervisors fetch team leaders, so for other levels the team leader spinner
            // never gets an adapter and its selected item stays null.
            progressDialog.show();
            // Sends the user's token with the request and passes the user's id, customer id and
            // project id as query parameters.
            StringRequest stringRequest = RequestTerminal.getWithToken(Client.getClient().getUser().getToken(),
                    Uri.parse(Constant.GET_ENDPOINT(this) + "/rest_user/get_supervisor_team_leaders")
                            .buildUpon()
                            .appendQueryParameter("supervisor_user_id", String.valueOf(Client.getClient().getUser().getId()))
                            .appendQueryParameter("customer_id", String.valueOf(Client.getClient().getUser().getCustomerId()))
                            .appendQueryParameter("project_id", String.valueOf(Client.getClient().getUser().getProjectId()))
                            .build().toString(),
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            // Dismissed before parsing so the dialog closes even when the body is
                            // malformed and the catch below runs.
                            progressDialog.dismiss();
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                // If "data" is missing, null or an empty array, no adapter is set
                                // and the team leader spinner stays empty.
                                if (!jsonObject.isNull("data"))
                                {
                                    JSONArray dataJSONArray = jsonObject.getJSONArray("data");
                                    if (dataJSONArray.length() > 0)
                                    {
                                        Gson gson = new Gson();
                                        // The anonymous TypeToken subclass keeps the generic type,
                                        // so Gson can build a List of TeamLeaderUser from the
                                        // array.
                                        Type type = new TypeToken<List<TeamLeaderUser>>()
                                        {
                                        }.getType();
                                        List<TeamLeaderUser> teamLeaderUsers = gson.fromJson(dataJSONArray.toString(), type);
                                        List<ListItem> listItems = new ArrayList<>();
                                        // The "All" entry with id 0 comes first, so it is selected
                                        // by default; chooseUser reads any id that is not above 0
                                        // as no team leader filter.
                                        listItems.add(
                                                new ListItem().setId(0)
                                                        .setText(getString(R.string.all))
                                                        .setIconResourceId(R.drawable.ic_action_check_done_white)
                                        );
                                        for (TeamLeaderUser teamLeaderUser : teamLeaderUsers)
                                        {
                                            // Each label reads "username | first last", using the
                                            // fields Gson filled from the JSON keys of the same
                                            // names.
                                            listItems.add(
                                                    new ListItem().setId(teamLeaderUser.id)
                                                            .setText(teamLeaderUser.username + " | " + teamLeaderUser.user_profile_first_name + " " + teamLeaderUser.user_profile_last_name)
                                                            .setIconResourceId(R.drawable.ic_action_check_done_white)
                                            );
                                        }
                                        teamLeaderAppCompatSpinner.setAdapter(
                                                new ListArrayAdapter(ChooseReviewUserLevelActivity.this, R.layout.list_row_menu_layout, R.id.label_text_view,
                                                        ContextCompat.getColor(ChooseReviewUserLevelActivity.this, R.color.colorPrimary),
                                                        ContextCompat.getColor(ChooseReviewUserLevelActivity.this, R.color.colorPrimary), listItems, null)
                                        );
                                    }
                                }
                            } catch (JSONException e)
                            {
                                // Body that was not valid JSON, or whose "data" was not an array.
                                Toast.makeText(ChooseReviewUserLevelActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            progressDialog.dismiss();
                            Toast.makeText(ChooseReviewUserLevelActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                        }
                    }
            );
            // Turns off Volley's cache for this request, so each opening of the screen fetches the
            // list again.
            stringRequest.setShouldCache(false);
            ClientNetwork.getNetwork(this).addToRequestQueue(stringRequest, NETWORK_TAG);
        }

        // The level spinner gets its adapter after the request is queued, but the request's
        // callback only touches the team leader spinner.
        levelAppCompatSpinner.setAdapter(
                new ListArrayAdapter(this, R.layout.list_row_menu_layout, R.id.label_text_view,
                        ContextCompat.getColor(ChooseReviewUserLevelActivity.this, R.color.colorPrimary),
                        ContextCompat.getColor(ChooseReviewUserLevelActivity.this, R.color.colorPrimary), listItems, null)
        );
        levelAppCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Only supervisors change the team leader spinner's visibility: it is hidden while
                // team leader is the chosen level and shown for any other level. For other users
                // it keeps its layout visibility.
                ListItem listItem = (ListItem) levelAppCompatSpinner.getItemAtPosition(position);
                if (Client.getClient().getUser().getLevelId().equals(Constant.SUPERVISOR_LEVEL_ID))
                    if (!listItem.getText().equals(getString(R.string.team_leader)))
                        teamLeaderAppCompatSpinner.setVisibility(View.VISIBLE);
                    else
                        teamLeaderAppCompatSpinner.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Called again each time the screen comes back to the foreground.
        Client.reloadDataUser(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels the pending team leader request so its callbacks are not delivered after the
        // activity is gone.
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate closes the screen instead of navigating to a
            // parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Matches the chosen level by its display text against the same string resources used to build
     * the list, so those texts must stay identical. Every branch sends the date as year-month-day,
     * with the month shifted from zero-based.
     */
    public void chooseUser()
    {
        ListItem selectedListItem = (ListItem) levelAppCompatSpinner.getSelectedItem();
        if (selectedListItem.getText().equals(getString(R.string.frontliner)))
        {
            // The team leader selection is null when the spinner has no adapter, which happens for
            // non-supervisors and for supervisors whose request returned no team leaders.
            ListItem tlUserlistItem = (ListItem) teamLeaderAppCompatSpinner.getSelectedItem();
            if (tlUserlistItem != null)
            {
                // An id above 0 is a real team leader, sent with the team leader level as the
                // filter level. The "All" item has id 0 and is sent with a null filter level.
                if (tlUserlistItem.getId() > 0)
                {
                    IntentTerminal.showAttendedUsers(ChooseReviewUserLevelActivity.this, null, userIdentity, tlUserlistItem.getId(), 0, 0, Constant.TEAM_LEADER_LEVEL_ID, Constant.FRONTLINER_LEVEL_ID, String.format("%04d-%02d-%02d", dateYear, dateMonth + 1, dateDay));
                }
                else
                {
                    IntentTerminal.showAttendedUsers(ChooseReviewUserLevelActivity.this, null, userIdentity, tlUserlistItem.getId(), 0, 0, null, Constant.FRONTLINER_LEVEL_ID, String.format("%04d-%02d-%02d", dateYear, dateMonth + 1, dateDay));
                }
            }
            else
            {
                // With no team leader spinner selection, the team leader id is 0 and the filter
                // level is null, so only the reviewed level (frontliner) is set.
                IntentTerminal.showAttendedUsers(ChooseReviewUserLevelActivity.this, null, userIdentity, 0, 0, 0, null, Constant.FRONTLINER_LEVEL_ID, String.format("%04d-%02d-%02d", dateYear, dateMonth + 1, dateDay));
            }
        }
        else if (selectedListItem.getText().equals(getString(R.string.merchandiser)))
        {
            ListItem tlUserlistItem = (ListItem) teamLeaderAppCompatSpinner.getSelectedItem();
            if (tlUserlistItem != null)
            {
                if (tlUserlistItem.getId() > 0)
                {
                    IntentTerminal.showAttendedUsers(ChooseReviewUserLevelActivity.this, null, userIdentity, tlUserlistItem.getId(), 0, 0, Constant.TEAM_LEADER_LEVEL_ID, Constant.MERCHANDISER_LEVEL_ID, String.format("%04d-%02d-%02d", dateYear, dateMonth + 1, dateDay));
                }
                else
                {
                    IntentTerminal.showAttendedUsers(ChooseReviewUserLevelActivity.this, null, userIdentity, tlUserlistItem.getId(), 0, 0, null, Constant.MERCHANDISER_LEVEL_ID, String.format("%04d-%02d-%02d", dateYear, dateMonth + 1, dateDay));
                }
            }
            else
            {
                // Same fallback as the frontliner branch, but for merchandisers.
                IntentTerminal.showAttendedUsers(ChooseReviewUserLevelActivity.this, null, userIdentity, 0, 0, 0, null, Constant.MERCHANDISER_LEVEL_ID, String.format("%04d-%02d-%02d", dateYear, dateMonth + 1, dateDay));
            }
        }
        else if (selectedListItem.getText().equals(getString(R.string.team_leader)))
        {
            // Team leaders are listed without a team leader filter, which matches the team leader
            // spinner being hidden while this level is selected.
            IntentTerminal.showAttendedUsers(ChooseReviewUserLevelActivity.this, null, userIdentity, 0, 0, 0, null, Constant.TEAM_LEADER_LEVEL_ID, String.format("%04d-%02d-%02d", dateYear, dateMonth + 1, dateDay));
        }
        else if (selectedListItem.getText().equals(getString(R.string.supervisor)))
        {
            // The list built in onCreate never adds the supervisor label, so this branch runs only
            // if that label's text equals one of the labels that are added.
            IntentTerminal.showAttendedUsers(ChooseReviewUserLevelActivity.this, null, userIdentity, 0, 0, 0, null, Constant.SUPERVISOR_LEVEL_ID, String.format("%04d-%02d-%02d", dateYear, dateMonth + 1, dateDay));
        }
    }

    /**
     * Gson target for one element of the response's "data" array. Its field names must match the
     * JSON keys, because Gson maps them by name.
     */
    private class TeamLeaderUser
    {
        public int id;
        public String username;
        public String user_profile_first_name;
        public String user_profile_last_name;
    }
}
