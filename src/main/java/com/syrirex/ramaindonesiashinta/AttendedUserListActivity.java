/*
 * Shows the staff who attended for one leader and date, and lets the leader rate an attended
 * person on nine points. onCreate reads the leader, level and date from the intent, falling back
 * to the signed-in user, and shows a list passed in as JSON when one is given. With no such list
 * it fetches the rows from the get_leader_attended_users endpoint through Volley, using the
 * _page/page pair to stop repeat loads. When a user identity is passed, tapping a row opens a
 * rating dialog whose result is stored locally in ReportDB as JSON under the "REVIEW_PRODUCT"
 * type, keyed by identity, absent id, date and user id.
 */
package com.syrirex.ramaindonesiashinta;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

public class AttendedUserListActivity extends BaseActivity {
    /**
     * Tag for every request this screen queues, so onDestroy can cancel them as a group.
     */
    private final String NETWORK_TAG = "AttendedUserListActivity";
    AttendUserListView listView;
    private ProgressDialog progressDialog;
    private AttendUserListAdapter attendUserListAdapter;
    /**
     * Backing list shared with the adapter. It is filled in place (clear/addAll) and never
     * reassigned after the adapter is built, so listView.refresh() shows the changes.
     */
    private List<AttendUser> attendUsers;
    /**
     * Row last tapped. The dialog button callbacks read this field, not a captured local, so they
     * act on whichever row opened the dialog.
     */
    private AttendUser attendUser;
    /**
     * Load guard: _page is the page last requested and page is the one wanted.
     * loadDataAttendUserList returns early when they match. For example, after loadFirstFromServer
     * (0, 1) the first call sets _page to 1, and a second call with no reset finishes at once.
     */
    private int _page, page;
    private String attendedUsersJson, userIdentity, leaderLevelId, absentDate, levelId;
    private int leaderUserId, leaderCustomerId, leaderProjectId;
    private View reviewUserDialogView;
    private ReportDB reportDB;
    /**
     * Review being edited. It is built from the tapped row, possibly replaced by the stored copy,
     * then filled from the rating bars on save.
     */
    private UserReview userReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attended_user_list);
        setTitle(R.string.attend_users);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs before the extras are read, because their default values are taken from
        // Client.getClient().getUser().
        Client.reloadDataUser(this);
        reportDB = new ReportDB(this);

        userIdentity = getIntent().getStringExtra("user_identity");
        // The leader ids default to the signed-in user's ids when the caller passes none. Level id
        // is a string extra, so it gets its fallback by a null/empty check below instead.
        leaderUserId = getIntent().getIntExtra("leader_user_id", Client.getClient().getUser().getId());
        leaderCustomerId = getIntent().getIntExtra("leader_customer_id", Client.getClient().getUser().getCustomerId());
        leaderProjectId = getIntent().getIntExtra("leader_project_id", Client.getClient().getUser().getProjectId());
        leaderLevelId = getIntent().getStringExtra("leader_level_id");
        absentDate = getIntent().getStringExtra("absent_date");
        levelId = getIntent().getStringExtra("level_id");
        if (leaderLevelId == null || leaderLevelId.isEmpty())
            leaderLevelId = Client.getClient().getUser().getLevelId();

        attendedUsersJson = getIntent().getStringExtra("attended_users_json");
        attendUsers = new ArrayList<>();

        // A caller may hand over the rows ready-made. Then the list starts full and no server load
        // is made, since loading happens only when the list is empty. JSON that parses to an empty
        // list still triggers a fetch.
        if (attendedUsersJson != null && !attendedUsersJson.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<AttendUser>>() {
            }.getType();
            attendUsers = gson.fromJson(attendedUsersJson, type);
        }

        listView = findViewById(R.id.listView);
        attendUserListAdapter = new AttendUserListAdapter(this, R.layout.list_row_attend_user_layout, attendUsers);
        listView.setLoadingView(R.layout.list_row_loading);
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(attendUserListAdapter);
        listView.setListener(null);

        // A single dialog is reused for every load. It is shown per request and hidden, not
        // dismissed, in both response callbacks. Because it is not cancelable, the user waits
        // until a callback runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // Reviewing is enabled only with a user identity, because it is the first key of every
        // ReportDB call below. Without it, rows are read-only.
        if (userIdentity != null && !userIdentity.isEmpty()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    attendUser = attendUserListAdapter.getItem(position);

                    // Only rows whose status id equals "A" open the review dialog. Any other
                    // status gets the toast in the else branch.
                    if (attendUser.absent_status_id.equals("A")) {
                        reviewUserDialogView = getLayoutInflater().inflate(R.layout.user_review_layout, null);
                        final AppCompatTextView fullNameTextView = reviewUserDialogView.findViewById(R.id.fullname_textView);
                        final AppCompatTextView usernameTextView = reviewUserDialogView.findViewById(R.id.username_textView);
                        final AppCompatRatingBar userReviewPerformanceRatingBar = reviewUserDialogView.findViewById(R.id.user_review_performance_ratingBar);
                        final AppCompatRatingBar userReviewDisciplineRatingBar = reviewUserDialogView.findViewById(R.id.user_review_discipline_ratingBar);
                        final AppCompatRatingBar userReviewAggressivenessRatingBar = reviewUserDialogView.findViewById(R.id.user_review_aggressiveness_ratingBar);
                        final AppCompatRatingBar userReviewCommunicationSkillRatingBar = reviewUserDialogView.findViewById(R.id.user_review_communication_skill_ratingBar);
                        final AppCompatRatingBar userReviewEquipmentRatingBar = reviewUserDialogView.findViewById(R.id.user_review_equipment_ratingBar);
                        final AppCompatRatingBar userReviewProductDisplayRatingBar = reviewUserDialogView.findViewById(R.id.user_review_product_display_ratingBar);
                        final AppCompatRatingBar userReviewProductKnowledgeRatingBar = reviewUserDialogView.findViewById(R.id.user_review_product_knowledge_ratingBar);
                        final AppCompatRatingBar userReviewProductStockRatingBar = reviewUserDialogView.findViewById(R.id.user_review_product_stock_ratingBar);
                        final AppCompatRatingBar userReviewTargetAndAchievementRatingBar = reviewUserDialogView.findViewById(R.id.user_review_target_and_achievement_ratingBar);

                        usernameTextView.setText(attendUser.username);
                        // Appends the last name with a leading space only when it exists, so a
                        // missing last name shows just the first name with no trailing space or
                        // "null".
                        String lastName = "";
                        if (attendUser.user_profile_last_name != null)
                            lastName = " " + attendUser.user_profile_last_name;
                        fullNameTextView.setText(attendUser.user_profile_first_name + lastName);

                        // Copies the row's identity, attendance, profile and outlet fields into a
                        // new review, so a first-time review saves with full context and the
                        // rating fields left at their defaults.
                        userReview = new UserReview();
                        userReview.id = attendUser.id;
                        userReview.absent_id = attendUser.absent_id;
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

                        // Looks up an earlier saved review for this person, absence and date. When
                        // one exists, its JSON replaces the freshly copied review entirely, and
                        // its nine ratings are preloaded into the bars.
                        Cursor c = reportDB.getReport(userIdentity, attendUser.absent_id, attendUser.absent_date, String.valueOf(attendUser.user_id), "REVIEW_PRODUCT");
                        if (c.moveToFirst() || c.getCount() > 0) {
                            Gson gson = new Gson();
                            userReview = gson.fromJson(c.getString(c.getColumnIndex("json_data")), UserReview.class);

                            userReviewPerformanceRatingBar.setRating(userReview.user_review_performance);
                            userReviewDisciplineRatingBar.setRating(userReview.user_review_discipline);
                            userReviewAggressivenessRatingBar.setRating(userReview.user_review_aggressiveness);
                            userReviewCommunicationSkillRatingBar.setRating(userReview.user_review_communication_skill);
                            userReviewEquipmentRatingBar.setRating(userReview.user_review_equipment);
                            userReviewProductDisplayRatingBar.setRating(userReview.user_review_product_display);
                            userReviewProductKnowledgeRatingBar.setRating(userReview.user_review_product_knowledge);
                            userReviewProductStockRatingBar.setRating(userReview.user_review_product_stock);
                            userReviewTargetAndAchievementRatingBar.setRating(userReview.user_review_target_and_achievement);
                        }
                        // Closed on both paths, whether or not a stored row was found.
                        c.close();

                        // The three listeners are passed in order: save, delete, then dismiss. How
                        // they map to dialog buttons is decided inside
                        // DialogTerminal.dialogReportInput.
                        AlertDialog userReviewDialog = DialogTerminal.dialogReportInput(
                                AttendedUserListActivity.this,
                                getString(R.string.review_user),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Looks the bars up again from the reviewUserDialogView
                                        // field so it reads the values currently shown in the
                                        // dialog.
                                        final AppCompatRatingBar userReviewPerformanceRatingBar = reviewUserDialogView.findViewById(R.id.user_review_performance_ratingBar);
                                        final AppCompatRatingBar userReviewDisciplineRatingBar = reviewUserDialogView.findViewById(R.id.user_review_discipline_ratingBar);
                                        final AppCompatRatingBar userReviewAggressivenessRatingBar = reviewUserDialogView.findViewById(R.id.user_review_aggressiveness_ratingBar);
                                        final AppCompatRatingBar userReviewCommunicationSkillRatingBar = reviewUserDialogView.findViewById(R.id.user_review_communication_skill_ratingBar);
                                        final AppCompatRatingBar userReviewEquipmentRatingBar = reviewUserDialogView.findViewById(R.id.user_review_equipment_ratingBar);
                                        final AppCompatRatingBar userReviewProductDisplayRatingBar = reviewUserDialogView.findViewById(R.id.user_review_product_display_ratingBar);
                                        final AppCompatRatingBar userReviewProductKnowledgeRatingBar = reviewUserDialogView.findViewById(R.id.user_review_product_knowledge_ratingBar);
                                        final AppCompatRatingBar userReviewProductStockRatingBar = reviewUserDialogView.findViewById(R.id.user_review_product_stock_ratingBar);
                                        final AppCompatRatingBar userReviewTargetAndAchievementRatingBar = reviewUserDialogView.findViewById(R.id.user_review_target_and_achievement_ratingBar);

                                        userReview.user_review_performance = userReviewPerformanceRatingBar.getRating();
                                        userReview.user_review_discipline = userReviewDisciplineRatingBar.getRating();
                                        userReview.user_review_aggressiveness = userReviewAggressivenessRatingBar.getRating();
                                        userReview.user_review_communication_skill = userReviewCommunicationSkillRatingBar.getRating();
                                        userReview.user_review_equipment = userReviewEquipmentRatingBar.getRating();
                                        userReview.user_review_product_display = userReviewProductDisplayRatingBar.getRating();
                                        userReview.user_review_product_knowledge = userReviewProductKnowledgeRatingBar.getRating();
                                        userReview.user_review_product_stock = userReviewProductStockRatingBar.getRating();
                                        userReview.user_review_target_and_achievement = userReviewTargetAndAchievementRatingBar.getRating();

                                        // Saves only when at least one rating is above zero. For
                                        // example, discipline 3 with the rest 0 gives a sum of 3
                                        // and is saved. All zeros saves nothing and leaves any
                                        // earlier stored review as it was.
                                        if (userReview.user_review_performance
                                                + userReview.user_review_discipline
                                                + userReview.user_review_aggressiveness
                                                + userReview.user_review_communication_skill
                                                + userReview.user_review_equipment
                                                + userReview.user_review_product_display
                                                + userReview.user_review_product_knowledge
                                                + userReview.user_review_product_stock
                                                + userReview.user_review_target_and_achievement > 0) {
                                            // Deleting before inserting keeps at most one stored
                                            // review per identity, absence, date and user. Note
                                            // that insertReport takes the user id before the
                                            // absent id, unlike getReport and deleteReport.
                                            reportDB.deleteReport(userIdentity, attendUser.absent_id, attendUser.absent_date, String.valueOf(attendUser.user_id), "REVIEW_PRODUCT");
                                            Gson gson = new Gson();
                                            String userReviewJson = gson.toJson(userReview);
                                            reportDB.insertReport(userIdentity, String.valueOf(attendUser.user_id), attendUser.absent_id, attendUser.absent_date, userReviewJson, "REVIEW_PRODUCT");
                                        }
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removes the stored review for this row, whatever the
                                        // bars show, so the next open starts from the copied row
                                        // data.
                                        reportDB.deleteReport(userIdentity, attendUser.absent_id, attendUser.absent_date, String.valueOf(attendUser.user_id), "REVIEW_PRODUCT");
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );

                        // The content view is attached after the dialog is built, with zero
                        // spacing on all four sides, then shown.
                        userReviewDialog.setView(reviewUserDialogView, 0, 0, 0, 0);
                        userReviewDialog.show();
                    } else {
                        Toast.makeText(AttendedUserListActivity.this, "You can review attended user only, please change another one.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // The list is put into its no-data view before the decision to fetch. A passed-in list
        // skips the fetch.
        listView.viewAsNoData();
        if (attendUsers.size() == 0)
            loadFirstFromServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reportDB != null)
            reportDB.close();
        // The load dialog is only hidden between loads; its window goes with the screen.
        if (progressDialog != null)
            progressDialog.dismiss();

        // Cancels any fetch still queued under NETWORK_TAG, so its callbacks do not run against
        // this closed screen.
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }

    /**
     * Resets the guard to (0, 1), which always lets the next load run and marks it as page 1, so
     * the response replaces the list instead of adding to it. The refresh action also calls this.
     */
    private void loadFirstFromServer() {
        _page = 0;
        page = 1;

        loadDataAttendUserList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh menu is inflated only if the list is empty when the menu is first built. A
        // screen opened with passed-in rows has no refresh action.
        if (attendUsers.size() == 0)
            getMenuInflater().inflate(R.menu.attended_user_list_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                loadFirstFromServer();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Marks the list as loading, shows the blocking dialog, then queues a token-authenticated GET.
     * Every exit from either callback hides the dialog and calls setAsFinished.
     */
    private void loadDataAttendUserList() {
        if (_page == page) {
            listView.setAsFinished();
            return;
        } else {
            _page = page;
        }

        listView.setAsLoading();
        progressDialog.show();

        // Uri.Builder encodes each query value. The leader ids are sent as their decimal strings,
        // and absent_status_id is always "0".
        String url = Uri.parse(Constant.GET_ENDPOINT(this) + "/rest_user/get_leader_attended_users").buildUpon()
                .appendQueryParameter("date", absentDate)
                .appendQueryParameter("leader_user_id", String.valueOf(leaderUserId))
                .appendQueryParameter("leader_customer_id", String.valueOf(leaderCustomerId))
                .appendQueryParameter("leader_project_id", String.valueOf(leaderProjectId))
                .appendQueryParameter("leader_level_id", String.valueOf(leaderLevelId))
                .appendQueryParameter("level_id", levelId)
                .appendQueryParameter("absent_status_id", "0")
                .build().toString();

        StringRequest sr = RequestTerminal.getWithToken(Client.getClient().getUser().getToken(), url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.hide();
                JSONObject jsonObject;
                try {
                    Log.e("tracer", response);
                    jsonObject = new JSONObject(response);
                    // Rows are added only when "data" is present, non-null and non-empty. In all
                    // other cases the current list stays as it is and a no-data toast is shown.
                    if (!jsonObject.isNull("data")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            // On page 1 the old rows are cleared before the new ones are added, so
                            // a refresh does not show duplicates.
                            if (page == 1)
                                attendUsers.clear();
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<AttendUser>>() {
                            }.getType();
                            List<AttendUser> newAttendUsers = gson.fromJson(data.toString(), type);
                            attendUsers.addAll(newAttendUsers);
                            listView.refresh();
                        } else {
                            Toast.makeText(AttendedUserListActivity.this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(AttendedUserListActivity.this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(AttendedUserListActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                }
                listView.setAsFinished();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures leave the list unchanged and only show a toast.
                progressDialog.hide();
                Toast.makeText(AttendedUserListActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                listView.setAsFinished();
            }
        });

        // With caching off, Volley sends each refresh to the server instead of answering from its
        // cache.
        sr.setShouldCache(false);
        ClientNetwork.getNetwork(AttendedUserListActivity.this).addToRequestQueue(sr, NETWORK_TAG);
    }
}
