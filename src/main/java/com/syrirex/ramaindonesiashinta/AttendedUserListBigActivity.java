/*
 * Shows the users who attended under a leader for today and lets the viewer rate each one on nine
 * criteria, storing those ratings locally. onCreate reads the leader and level filters from the
 * intent, falling back to the signed-in user. It shows a user list passed in as JSON, or, when
 * none is passed, fetches one through loadFirstFromServer and loadDataAttendUserList. The
 * attendUsers list, its adapter and the list view are shared between onCreate and the network
 * callback, which refills the list in place. Tapping a row, enabled only when a user identity was
 * passed, opens a review dialog whose listeners read and write a ReportDB row keyed by identity,
 * attendance id, date, user id and the type "REVIEW_PRODUCT".
 */
package com.syrirex.ramaindonesiashinta;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.AttendUserListAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.AttendUserListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.DialogTerminal;
import com.syrirex.ramaindonesiashinta.Model.AttendUser;
import com.syrirex.ramaindonesiashinta.Model.UserReview;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendedUserListBigActivity extends BaseActivity {
    /**
     * Local report store that the review dialog listeners read from, delete from and insert into.
     */
    private ReportDB reportDB;
    /**
     * Leader filters sent as query parameters; the three int values take the signed-in user's id,
     * customer id and project id when the intent lacks them.
     */
    private int leaderUserId;
    private int leaderCustomerId;
    private int leaderProjectId;
    /**
     * Falls back to the signed-in user's level when the extra is null or empty.
     */
    private String leaderLevelId;
    /**
     * Sent unchanged as the level_id query parameter, with no fallback.
     */
    private String levelId;

    /**
     * First key of every stored review row; when null or empty, list rows get no click listener
     * and no review can be made.
     */
    private String userIdentity;
    /**
     * Optional JSON array of AttendUser; when present and non-empty, the list is shown without a
     * server call.
     */
    private String attendedUsersJson;

    /**
     * Backing list for the adapter; it is refilled in place rather than reassigned, so the
     * reference given to the adapter stays in use.
     */
    private List<AttendUser> attendUsers;
    AttendUserListView listView;
    private AttendUserListAdapter attendUserListAdapter;

    /**
     * page is the page to fetch and _page the last page requested; when they are equal,
     * loadDataAttendUserList only marks the list finished.
     */
    private int page;
    private int _page;
    /**
     * Modal loading indicator shown while the request runs; both network callbacks dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * State of the most recently tapped row, shared with the dialog listeners; each new tap
     * overwrites all three fields.
     */
    private AttendUser attendUser;
    private View reviewUserDialogView;
    private UserReview userReview;

    /**
     * Tag attached to each request added to the network queue.
     */
    private final String NETWORK_TAG = "ATTEND_USER_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attended_user_list);
        setTitle(R.string.attend_users);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before the intent defaults below read values from Client.getClient().getUser().
        Client.reloadDataUser(this);

        reportDB = new ReportDB(this);

        userIdentity = getIntent().getStringExtra("user_identity");
        leaderUserId = getIntent().getIntExtra("leader_user_id", Client.getClient().getUser().getId());
        leaderCustomerId = getIntent().getIntExtra("leader_customer_id", Client.getClient().getUser().getCustomerId());
        leaderProjectId = getIntent().getIntExtra("leader_project_id", Client.getClient().getUser().getProjectId());
        leaderLevelId = getIntent().getStringExtra("leader_level_id");
        levelId = getIntent().getStringExtra("level_id");
        if (leaderLevelId == null || leaderLevelId.isEmpty()) {
            leaderLevelId = Client.getClient().getUser().getLevelId();
        }
        attendedUsersJson = getIntent().getStringExtra("attended_users_json");

        // Starts as an empty list so the adapter and the size checks below always have a list,
        // then is replaced by the decoded one when JSON was passed.
        attendUsers = new ArrayList<>();
        if (attendedUsersJson != null && !attendedUsersJson.isEmpty()) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // AttendUser objects rather than generic maps.
            Type listType = new TypeToken<List<AttendUser>>() {
            }.getType();
            attendUsers = gson.fromJson(attendedUsersJson, listType);
        }

        listView = findViewById(R.id.listView);
        attendUserListAdapter = new AttendUserListAdapter(this, R.layout.list_row_attend_user_layout, attendUsers);

        listView.setLoadingView(R.layout.list_row_loading);
        listView.setAdapter(attendUserListAdapter);
        listView.setListener(null);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user waits until the response or error listener dismisses it.
        progressDialog.setCancelable(false);

        // Rows become tappable for review only when a user identity was supplied.
        if (userIdentity != null && !userIdentity.isEmpty()) {
            // Kept because inside the anonymous listener, this refers to the listener, while the
            // dialog helper needs the activity.
            AttendedUserListBigActivity attendedUserListBigActivity = this;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    attendUser = attendUserListAdapter.getItem(position);

                    // A fresh view is inflated on each tap, so the rating bars start from their
                    // layout values unless a saved review fills them below.
                    reviewUserDialogView = getLayoutInflater().inflate(R.layout.user_review_layout, null);
                    final AppCompatTextView fullnameTextView = reviewUserDialogView.findViewById(R.id.fullname_textView);
                    final AppCompatTextView usernameTextView = reviewUserDialogView.findViewById(R.id.username_textView);
                    final AppCompatRatingBar performance = reviewUserDialogView.findViewById(R.id.user_review_performance_ratingBar);
                    final AppCompatRatingBar discipline = reviewUserDialogView.findViewById(R.id.user_review_discipline_ratingBar);
                    final AppCompatRatingBar aggressiveness = reviewUserDialogView.findViewById(R.id.user_review_aggressiveness_ratingBar);
                    final AppCompatRatingBar communicationSkill = reviewUserDialogView.findViewById(R.id.user_review_communication_skill_ratingBar);
                    final AppCompatRatingBar equipment = reviewUserDialogView.findViewById(R.id.user_review_equipment_ratingBar);
                    final AppCompatRatingBar productDisplay = reviewUserDialogView.findViewById(R.id.user_review_product_display_ratingBar);
                    final AppCompatRatingBar productKnowledge = reviewUserDialogView.findViewById(R.id.user_review_product_knowledge_ratingBar);
                    final AppCompatRatingBar productStock = reviewUserDialogView.findViewById(R.id.user_review_product_stock_ratingBar);
                    final AppCompatRatingBar targetAndAchievement = reviewUserDialogView.findViewById(R.id.user_review_target_and_achievement_ratingBar);

                    usernameTextView.setText(attendUser.username);
                    fullnameTextView.setText(attendUser.user_profile_first_name + (attendUser.user_profile_last_name != null ? " " + attendUser.user_profile_last_name : ""));

                    // Seeded from the attendance row so that a first-time review carries these
                    // fields into the stored JSON.
                    userReview = new UserReview();
                    userReview.id = attendUser.id;
                    userReview.project_id = attendUser.project_id;
                    userReview.level_id = attendUser.level_id;
                    userReview.user_id = attendUser.user_id;
                    userReview.absent_status_id = attendUser.absent_status_id;
                    userReview.absent_date = attendUser.absent_date;
                    userReview.absent_time_from = attendUser.absent_time_from;
                    userReview.absent_time_to = attendUser.absent_time_to;
                    userReview.duration = attendUser.duration;
                    userReview.outlet_id = attendUser.outlet_id;
                    userReview.absent_reason = attendUser.absent_reason;
                    userReview.absent_in_photo_evidence_filename = attendUser.absent_in_photo_evidence_filename;
                    userReview.absent_out_photo_evidence_filename = attendUser.absent_out_photo_evidence_filename;
                    userReview.absent_location_coordinates = attendUser.absent_location_coordinates;
                    userReview.user_profile_first_name = attendUser.user_profile_first_name;
                    userReview.user_profile_last_name = attendUser.user_profile_last_name;
                    userReview.user_profile_gender = attendUser.user_profile_gender;
                    userReview.user_profile_email = attendUser.user_profile_email;
                    userReview.user_profile_phone = attendUser.user_profile_phone;
                    userReview.user_profile_additional_phone = attendUser.user_profile_additional_phone;
                    userReview.user_profile_birth_date = attendUser.user_profile_birth_date;
                    userReview.user_profile_photo_filename = attendUser.user_profile_photo_filename;
                    userReview.username = attendUser.username;
                    userReview.outlet_code = attendUser.outlet_code;
                    userReview.outlet_name = attendUser.outlet_name;
                    userReview.outlet_photo_filename = attendUser.outlet_photo_filename;
                    userReview.outlet_location_coordinates = attendUser.outlet_location_coordinates;
                    userReview.outlet_address = attendUser.outlet_address;
                    userReview.outlet_country = attendUser.outlet_country;
                    userReview.outlet_province = attendUser.outlet_province;

                    // Looks up a saved review for this identity, attendance id, date and user id;
                    // if one exists, the stored JSON replaces userReview entirely, including the
                    // fields copied above.
                    Cursor reportCursor = reportDB.getReport(userIdentity, attendUser.id, attendUser.absent_date, String.valueOf(attendUser.user_id), "REVIEW_PRODUCT");
                    // moveToFirst also positions the cursor on the row that getString reads next.
                    if (reportCursor.moveToFirst() || reportCursor.getCount() > 0) {
                        Gson gson = new Gson();
                        userReview = gson.fromJson(reportCursor.getString(reportCursor.getColumnIndex("json_data")), UserReview.class);
                        performance.setRating(userReview.user_review_performance);
                        discipline.setRating(userReview.user_review_discipline);
                        aggressiveness.setRating(userReview.user_review_aggressiveness);
                        communicationSkill.setRating(userReview.user_review_communication_skill);
                        equipment.setRating(userReview.user_review_equipment);
                        productDisplay.setRating(userReview.user_review_product_display);
                        productKnowledge.setRating(userReview.user_review_product_knowledge);
                        productStock.setRating(userReview.user_review_product_stock);
                        targetAndAchievement.setRating(userReview.user_review_target_and_achievement);
                    }
                    // Closed whether or not a saved review was found.
                    reportCursor.close();

                    // Three listeners, in the order the dialog helper receives them: the first
                    // saves the ratings, the second deletes the stored review, and the third only
                    // dismisses the dialog.
                    final AlertDialog dialog = DialogTerminal.dialogReportInput(
                            attendedUserListBigActivity,
                            getString(R.string.review_user),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Re-reads the bars from the field reviewUserDialogView, which
                                    // holds the view of the latest tap and the same view the
                                    // dialog shows.
                                    final AppCompatRatingBar performance = reviewUserDialogView.findViewById(R.id.user_review_performance_ratingBar);
                                    final AppCompatRatingBar discipline = reviewUserDialogView.findViewById(R.id.user_review_discipline_ratingBar);
                                    final AppCompatRatingBar aggressiveness = reviewUserDialogView.findViewById(R.id.user_review_aggressiveness_ratingBar);
                                    final AppCompatRatingBar communicationSkill = reviewUserDialogView.findViewById(R.id.user_review_communication_skill_ratingBar);
                                    final AppCompatRatingBar equipment = reviewUserDialogView.findViewById(R.id.user_review_equipment_ratingBar);
                                    final AppCompatRatingBar productDisplay = reviewUserDialogView.findViewById(R.id.user_review_product_display_ratingBar);
                                    final AppCompatRatingBar productKnowledge = reviewUserDialogView.findViewById(R.id.user_review_product_knowledge_ratingBar);
                                    final AppCompatRatingBar productStock = reviewUserDialogView.findViewById(R.id.user_review_product_stock_ratingBar);
                                    final AppCompatRatingBar targetAndAchievement = reviewUserDialogView.findViewById(R.id.user_review_target_and_achievement_ratingBar);

                                    userReview.user_review_performance = performance.getRating();
                                    userReview.user_review_discipline = discipline.getRating();
                                    userReview.user_review_aggressiveness = aggressiveness.getRating();
                                    userReview.user_review_communication_skill = communicationSkill.getRating();
                                    userReview.user_review_equipment = equipment.getRating();
                                    userReview.user_review_product_display = productDisplay.getRating();
                                    userReview.user_review_product_knowledge = productKnowledge.getRating();
                                    userReview.user_review_product_stock = productStock.getRating();
                                    userReview.user_review_target_and_achievement = targetAndAchievement.getRating();

                                    // Example: all nine bars at 0 give 0, so nothing is written
                                    // and any earlier saved review stays; one bar at 3 and the
                                    // rest at 0 give 3, so the review is saved.
                                    Float totalRated = userReview.user_review_performance + userReview.user_review_discipline +
                                            userReview.user_review_aggressiveness + userReview.user_review_communication_skill +
                                            userReview.user_review_equipment + userReview.user_review_product_display +
                                            userReview.user_review_product_knowledge + userReview.user_review_product_stock +
                                            userReview.user_review_target_and_achievement;

                                    if (totalRated > 0) {
                                        // The matching row is deleted first, so the insert that
                                        // follows replaces it instead of adding a second row for
                                        // the same key.
                                        reportDB.deleteReport(userIdentity, attendUser.id, attendUser.absent_date, String.valueOf(attendUser.user_id), "REVIEW_PRODUCT");

                                        Gson gson = new Gson();
                                        String userReviewJson = gson.toJson(userReview);
                                        // insertReport takes the user id before the attendance id
                                        // and date, an order different from getReport and
                                        // deleteReport.
                                        reportDB.insertReport(userIdentity, String.valueOf(attendUser.user_id), attendUser.id, attendUser.absent_date, userReviewJson, "REVIEW_PRODUCT");
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Removes the stored review for this row without reading the
                                    // rating bars.
                                    reportDB.deleteReport(userIdentity, attendUser.id, attendUser.absent_date, String.valueOf(attendUser.user_id), "REVIEW_PRODUCT");
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            }
                    );
                    // Attaches the review view with zero spacing on all four sides before showing.
                    dialog.setView(reviewUserDialogView, 0, 0, 0, 0);
                    dialog.show();
                }
            });
        }

        // Goes to the server only when no list arrived through the intent.
        if (attendUsers.size() == 0) {
            loadFirstFromServer();
        }
    }

    /**
     * Resetting _page to 0 makes it differ from page, so the next load passes its guard; page 1
     * also makes a non-empty response replace the current rows. Both onCreate and the refresh menu
     * item use it.
     */
    private void loadFirstFromServer() {
        this._page = 0;
        this.page = 1;
        loadDataAttendUserList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item is inflated only if the list is empty when the menu is built, so a list
        // passed in as JSON gets no refresh action.
        if (attendUsers.size() == 0) {
            getMenuInflater().inflate(R.menu.attended_user_list_activity_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the activity.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_refresh:
                loadFirstFromServer();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadDataAttendUserList() {
        // Example: after loadFirstFromServer, _page is 0 and page is 1, so the request runs and
        // sets _page to 1; any further call before another reset sees 1 equal to 1 and returns.
        if (_page == page) {
            listView.setAsFinished();
            return;
        }

        // Recorded before the request is sent, so a second call while this one is in flight also
        // returns at the guard.
        _page = page;
        listView.setAsLoading();
        progressDialog.show();

        // GET request carrying the user token, fixed to date TODAY and filtered by the leader ids,
        // the leader level and the level.
        StringRequest stringRequest = RequestTerminal.getWithToken(
                Client.getClient().getUser().getToken(),
                Uri.parse(Constant.GET_ENDPOINT(this) + "/rest_user/get_leader_attended_users")
                        .buildUpon()
                        .appendQueryParameter("date", "TODAY")
                        .appendQueryParameter("leader_user_id", String.valueOf(leaderUserId))
                        .appendQueryParameter("leader_customer_id", String.valueOf(leaderCustomerId))
                        .appendQueryParameter("leader_project_id", String.valueOf(leaderProjectId))
                        .appendQueryParameter("leader_level_id", String.valueOf(leaderLevelId))
                        .appendQueryParameter("level_id", levelId)
                        .build().toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so every outcome below, including a parse failure,
                        // clears the indicator.
                        progressDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // isNull is true both for a missing "data" key and for a JSON null,
                            // and both cases show the no-data toast.
                            if (!jsonObject.isNull("data")) {
                                JSONArray dataArray = jsonObject.getJSONArray("data");

                                if (dataArray.length() > 0) {
                                    // Rows are cleared only when the array is non-empty, so an
                                    // empty response keeps the rows already shown and only shows a
                                    // toast.
                                    if (page == 1) {
                                        attendUsers.clear();
                                    }

                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<List<AttendUser>>() {
                                    }.getType();
                                    // Re-serialises the array and decodes it with the same
                                    // TypeToken approach used for the intent JSON.
                                    List<AttendUser> _attendUsers = gson.fromJson(dataArray.toString(), listType);

                                    attendUsers.addAll(_attendUsers);

                                    listView.refresh();
                                } else {
                                    Toast.makeText(AttendedUserListBigActivity.this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(AttendedUserListBigActivity.this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
                            }

                            // The list is marked finished after both data and no-data outcomes.
                            listView.setAsFinished();
                        } catch (JSONException e) {
                            Toast.makeText(AttendedUserListBigActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                            listView.setAsFinished();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Any network or HTTP failure shows a generic error and ends the loading
                        // state, leaving the current rows unchanged.
                        Toast.makeText(AttendedUserListBigActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                        listView.setAsFinished();
                    }
                }
        );
        // Volley does not store this response in its cache, so each refresh fetches data from the
        // server.
        stringRequest.setShouldCache(false);
        // Queued under NETWORK_TAG on the shared request queue.
        ClientNetwork.getNetwork(this).addToRequestQueue(stringRequest, NETWORK_TAG);
    }
}
