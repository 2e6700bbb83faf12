/*
 * Shows the signed-in user's profile from a JSON detail string and offers buttons for outlets, app
 * checks, password, settings and in-app updates. newInstance puts the JSON in the arguments, and
 * onCreate reads it back or falls back to the file cache. onCreateView then parses it once to fill
 * the views, store outlets and coverage radius on the client user, save leader ids in ConfigDB and
 * push a changed FCM token. The update button fetches a JSON config and may start the nested
 * DownloadFile task, which saves the APK and opens the system installer. onDestroy cancels every
 * request tagged with NETWORK_TAG and closes the ConfigDB opened in onCreate.
 */
package com.syrirex.ramaindonesiashinta.Fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.ListArrayAdapter;
import com.syrirex.ramaindonesiashinta.BuildConfig;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.DBHelper.ConfigDB;
import com.syrirex.ramaindonesiashinta.Helper.FileCache;
import com.syrirex.ramaindonesiashinta.Helper.IntentTerminal;
import com.syrirex.ramaindonesiashinta.Helper.Utils;
import com.syrirex.ramaindonesiashinta.Model.ListItem;
import com.syrirex.ramaindonesiashinta.Model.SimpleOutlet;
import com.syrirex.ramaindonesiashinta.Model.SimpleUser;
import com.syrirex.ramaindonesiashinta.R;
import com.syrirex.ramaindonesiashinta.SettingsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    /**
     * Tag attached to every Volley request queued here, so that onDestroy can cancel all of them
     * in one call.
     */
    private final String NETWORK_TAG = "ProfileFragment";
    /**
     * Raw user detail JSON that onCreateView parses; it stays null if there are no arguments and
     * the cache read fails.
     */
    private String userDetailJson;
    private ConfigDB configDB;
    private List<SimpleOutlet> simpleOutlets;
    /**
     * Rows for the leader list: supervisors for a team leader, or the single team leader for a
     * merchandiser or frontliner.
     */
    private List<ListItem> leaderListItems;

    AppCompatImageView clientBannerImageView;
    RoundedImageView profileImageView;
    AppCompatTextView nameTextView;
    AppCompatTextView usernameTextView;
    AppCompatTextView levelNameTextView;
    AppCompatRatingBar avgReviewRatingBar;
    LinearLayout leaderLinearLayout;
    ListView leaderListView;
    AppCompatButton numberOfOutletsButton;
    LinearLayout attendanceStatusLinearLayout;
    AppCompatTextView attendanceStatusTextView;
    AppCompatTextView additionalStatusTextView;

    /**
     * Stores the JSON under "user_detail_json", the same key onCreate reads from the arguments and
     * from FileCache.
     */
    public static ProfileFragment newInstance(String userDetailJson) {
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("user_detail_json", userDetailJson);
        profileFragment.setArguments(args);

        return profileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Client.reloadDataUser(getContext());
        configDB = new ConfigDB(getContext());

        // Arguments take priority; the cached copy is read only when the fragment was built
        // without them.
        if (getArguments() != null) {
            userDetailJson = getArguments().getString("user_detail_json");
        } else {
            try {
                userDetailJson = FileCache.Read(getContext(), "user_detail_json");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the views, wires the buttons, then fills everything from userDetailJson in one try
     * block, so the first parse error stops all later filling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        clientBannerImageView = view.findViewById(R.id.client_banner_imageView);
        profileImageView = view.findViewById(R.id.profile_imageView);
        nameTextView = view.findViewById(R.id.name_textView);
        usernameTextView = view.findViewById(R.id.username_textView);
        levelNameTextView = view.findViewById(R.id.level_name_textView);
        avgReviewRatingBar = view.findViewById(R.id.avg_review_ratingBar);
        leaderLinearLayout = view.findViewById(R.id.leader_linearLayout);
        leaderListView = view.findViewById(R.id.leader_listView);
        numberOfOutletsButton = view.findViewById(R.id.number_of_outlets_button);
        attendanceStatusLinearLayout = view.findViewById(R.id.attendance_status_linearLayout);
        attendanceStatusTextView = view.findViewById(R.id.attendance_status_textView);
        additionalStatusTextView = view.findViewById(R.id.additional_status_textView);

        numberOfOutletsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentTerminal.showOutletsMaps(getContext());
            }
        });

        Button checkButton = view.findViewById(R.id.check_button);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentTerminal.showCheckAppPerformance(getContext());
            }
        });

        final Button updateAppButton = view.findViewById(R.id.update_app_button);
        updateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button stays disabled until the success or error listener runs, which keeps
                // repeated taps from queuing several update checks.
                view.setEnabled(false);

                // The endpoint comes from Constant at tap time, so the config is read from
                // whichever server is configured at that moment.
                String updatesUrl = Constant.GET_ENDPOINT(getContext()) + "/updates/download_app_config.json";
                JsonObjectRequest jsonRequest = new JsonObjectRequest(
                        com.android.volley.Request.Method.GET,
                        updatesUrl,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                view.setEnabled(true);

                                try {
                                    String urlDownload = response.getString("url");
                                    // A missing "version_code" leaves 0, and the check below
                                    // treats 0 as "up to date", so a config without it never
                                    // triggers a download.
                                    int majorVersionCode = 0;
                                    if (response.has("version_code")) {
                                        majorVersionCode = response.getInt("version_code");
                                    }
                                    // The size is used only when the server sends no content
                                    // length; the default of 5 becomes 5 × 1024 × 1024 = 5242880
                                    // bytes in DownloadFile.
                                    Integer sizeMb = 5;
                                    if (response.has("size_mb")) {
                                        sizeMb = response.getInt("size_mb");
                                    }

                                    // 71 is the version code of this build
                                    if (BuildConfig.VERSION_CODE == majorVersionCode||majorVersionCode==0) {
                                        Toast.makeText(getContext(), "Your current app is up to date!", Toast.LENGTH_LONG).show();
                                    } else {
                                        // Any version code different from this build's, higher or
                                        // lower, starts a download; the size goes in as a string
                                        // because the task takes only String parameters.
                                        new DownloadFile().execute(urlDownload, String.valueOf(sizeMb));
                                    }
                                } catch (JSONException e) {
                                    // A missing "url" or a non-integer field ends up here, and the
                                    // exception message is shown as the toast.
                                    String message = e.getMessage();

                                    Toast.makeText(getContext(), message,Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                view.setEnabled(true);

                                String message = error.getMessage();

                                Toast.makeText(getContext(), message,Toast.LENGTH_LONG).show();
                            }
                        });

                // Caching is off so each check reads the current config instead of a stored copy.
                jsonRequest.setShouldCache(false);
                ClientNetwork.getNetwork(getContext()).addToRequestQueue(jsonRequest, NETWORK_TAG);

            }
        });

        Button changePasswordButton = view.findViewById(R.id.change_password_button);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentTerminal.showChangePassword(getContext());
            }
        });

        Button settingsButton = view.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),SettingsActivity.class);
                startActivity(intent);
            }
        });

        try {
            JSONObject jsonObjectDetail = new JSONObject(userDetailJson);

            // isNull is true both for an absent key and for a JSON null, so the banner request is
            // skipped in either case.
            if (!jsonObjectDetail.isNull("customer_principle_photo_filename")) {
                final String customerPrincipalPhotoFilename = jsonObjectDetail.getString("customer_principle_photo_filename");

                // Gives endpoint + "/rest_common/get_document?f=<filename>&d=0"; Uri.Builder
                // encodes the filename as a query value.
                Uri.Builder getUriBuilder = Uri.parse(Constant.GET_ENDPOINT(getContext()) + "/rest_common/get_document").buildUpon()
                        .appendQueryParameter("f", customerPrincipalPhotoFilename)
                        .appendQueryParameter("d", "0");
                String urlImage = getUriBuilder.build().toString();

                ClientNetwork.getNetwork(getContext()).getImageLoader().get(urlImage, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader first calls back with a null bitmap when the image
                        // is not cached, so the placeholder shows until a second callback brings
                        // the real bitmap.
                        if (response.getBitmap() != null) {
                            clientBannerImageView.setImageBitmap(response.getBitmap());
                        } else {
                            clientBannerImageView.setImageResource(R.drawable.ic_action_image_resize_white);
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        clientBannerImageView.setImageResource(R.drawable.ic_action_image_resize_white);
                    }
                });
            }

            // Same document URL pattern as the banner, but with the user's own photo filename and
            // a different placeholder.
            if (!jsonObjectDetail.isNull("user_profile_photo_filename")) {
                final String userProfilePhotoFilename = jsonObjectDetail.getString("user_profile_photo_filename");

                Uri.Builder getUriBuilder = Uri.parse(Constant.GET_ENDPOINT(getContext()) + "/rest_common/get_document").buildUpon()
                        .appendQueryParameter("f", userProfilePhotoFilename)
                        .appendQueryParameter("d", "0");
                String urlImage = getUriBuilder.build().toString();

                ClientNetwork.getNetwork(getContext()).getImageLoader().get(urlImage, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            profileImageView.setImageBitmap(response.getBitmap());
                        } else {
                            profileImageView.setImageResource(R.drawable.no_profile_image_red);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        profileImageView.setImageResource(R.drawable.no_profile_image_red);
                    }
                });
            }

            // Joins whichever name parts are present: "Ana" and "Putri" give "Ana Putri", only
            // "Putri" gives "Putri", and with neither the view keeps its layout text.
            String fullName = null;
            if (!jsonObjectDetail.isNull("user_profile_first_name")) {
                String firstName = jsonObjectDetail.getString("user_profile_first_name");

                if (firstName != null) {
                    fullName = firstName;
                }
            }
            if (!jsonObjectDetail.isNull("user_profile_last_name")) {
                String lastName = jsonObjectDetail.getString("user_profile_last_name");

                if (lastName != null) {
                    if (fullName != null) {
                        fullName += " ";
                        fullName += lastName;
                    } else {
                        fullName = lastName;
                    }
                }
            }
            if (fullName != null) {
                nameTextView.setText(fullName);
            }

            if (!jsonObjectDetail.isNull("username")) {
                usernameTextView.setText(jsonObjectDetail.getString("username"));
            }

            // The radius is stored on the shared client user, so later code reading it gets the
            // server value or the Constant default.
            if (!jsonObjectDetail.isNull("outlet_coverage_radius")) {
                Client.getClient().getUser().setOutletCoverageRadius(jsonObjectDetail.getInt("outlet_coverage_radius"));
            } else {
                Client.getClient().getUser().setOutletCoverageRadius(Constant.OUTLET_RADIUS_COVERED);
            }

            simpleOutlets = new ArrayList<>();
            // getJSONArray throws if "outlets" is missing or null, which skips everything below,
            // including the level setup and the FCM token check.
            JSONArray jsonArrayOutlets = jsonObjectDetail.getJSONArray("outlets");
            // With an empty array the list stays empty and the client user's outlets are left
            // unchanged, so the button reads a total of 0.
            if (jsonArrayOutlets.length() > 0) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<SimpleOutlet>>(){}.getType();
                simpleOutlets = gson.fromJson(jsonArrayOutlets.toString(), listType);
                Client.getClient().getUser().setOutlets(simpleOutlets);
            }
            // Fills the string template's "{{total}}" placeholder with the outlet count, e.g. 3
            // outlets replace it with "3".
            numberOfOutletsButton.setText(getString(R.string.mustache_total_handling_of_outlets).replace("{{total}}", String.valueOf(simpleOutlets.size())));
            numberOfOutletsButton.setEnabled(true);

            leaderListItems = new ArrayList<>();
            // levelId picks the branch below; a null levelId throws on equals and lands in the
            // generic catch, skipping the rest of the setup.
            String levelId = Client.getClient().getUser().getLevelId();
            String levelName = "Unknown Level";
            // Supervisors get no leader list, rating or attendance row; the other branches keep
            // the attendance row visible.
            if (levelId.equals(Constant.SUPERVISOR_LEVEL_ID)) {
                levelName = getString(R.string.supervisor);

                leaderLinearLayout.setVisibility(View.GONE);
                avgReviewRatingBar.setVisibility(View.GONE);
                attendanceStatusLinearLayout.setVisibility(View.GONE);
            } else if (levelId.equals(Constant.TEAM_LEADER_LEVEL_ID)) {
                levelName = getString(R.string.team_leader);

                if (!jsonObjectDetail.isNull("supervisors")) {
                    JSONArray jsonArraySupervisors = jsonObjectDetail.getJSONArray("supervisors");
                    if (jsonArraySupervisors.length() > 0) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<SimpleUser>>(){}.getType();
                        List<SimpleUser> supervisors = gson.fromJson(jsonArraySupervisors.toString(), listType);

                        // Collects each supervisor's id as a string so they can be saved below as
                        // one comma-joined config value, e.g. ids 7 and 9 give "7,9".
                        List<String> supervisorUserIds = new ArrayList<>();
                        for (int i=0; i<supervisors.size(); i++) {
                            SimpleUser simpleUser = supervisors.get(i);
                            supervisorUserIds.add(String.valueOf(simpleUser.id));

                            // Builds "First Last (username)" from the non-empty parts, e.g. "Budi
                            // Santoso (budi)"; with no username a trailing space stays.
                            String leaderName = "";
                            if (!simpleUser.user_profile_first_name.isEmpty()) {
                                leaderName += simpleUser.user_profile_first_name;
                                leaderName += " ";
                            }
                            if (!simpleUser.user_profile_last_name.isEmpty()) {
                                leaderName += simpleUser.user_profile_last_name;
                                leaderName += " ";
                            }
                            if (!simpleUser.username.isEmpty()) {
                                leaderName += "(" + simpleUser.username + ")";
                            }

                            leaderListItems.add(new ListItem().setIconResourceId(R.drawable.ic_action_supervisor_black).setText(leaderName));
                        }

                        // Saved only when the array has at least one entry, so an empty or null
                        // list leaves any earlier "supervisor_user_ids" value in place.
                        configDB.insertConfiguration("supervisor_user_ids", TextUtils.join(",", supervisorUserIds));
                    }
                }

                if (!jsonObjectDetail.isNull("avg_review_team_leader_level")) {
                    double avgReview = jsonObjectDetail.getDouble("avg_review_team_leader_level");
                    // The double from JSON is cast to float for the rating bar; without the key
                    // the bar keeps its layout rating.
                    avgReviewRatingBar.setRating((float) avgReview);
                }
            } else if (levelId.equals(Constant.MERCHANDISER_LEVEL_ID)) {
                levelName = getString(R.string.merchandiser);

                if (!jsonObjectDetail.isNull("team_leader_user_id")) {
                    // The saved value always starts with "0" followed by the team leader id, e.g.
                    // id 42 gives "0,42".
                    List<String> teamleaderUserIds = new ArrayList<>();
                    teamleaderUserIds.add("0");
                    teamleaderUserIds.add(String.valueOf(jsonObjectDetail.getInt("team_leader_user_id")));
                    configDB.insertConfiguration("teamleader_user_ids", TextUtils.join(",", teamleaderUserIds));
                }

                // Built like the supervisor names but from flat keys of the detail object; with no
                // name keys the single row is added with empty text.
                String teamLeadername = "";
                if (!jsonObjectDetail.isNull("team_leader_user_profile_first_name")) {
                    teamLeadername += jsonObjectDetail.getString("team_leader_user_profile_first_name");
                    teamLeadername += " ";
                }
                if (!jsonObjectDetail.isNull("team_leader_user_profile_last_name")) {
                    teamLeadername += jsonObjectDetail.getString("team_leader_user_profile_last_name");
                    teamLeadername += " ";
                }
                if (!jsonObjectDetail.isNull("team_leader_username")) {
                    teamLeadername += "(" + jsonObjectDetail.getString("team_leader_username") + ")";
                }
                leaderListItems.add(new ListItem().setIconResourceId(R.drawable.ic_action_team_leader_black).setText(teamLeadername));

                if (!jsonObjectDetail.isNull("avg_review_merchandiser_level")) {
                    double avgReview = jsonObjectDetail.getDouble("avg_review_merchandiser_level");
                    avgReviewRatingBar.setRating((float) avgReview);
                }
            } else if (levelId.equals(Constant.FRONTLINER_LEVEL_ID)){
                levelName = getString(R.string.frontliner);

                if (!jsonObjectDetail.isNull("team_leader_user_id")) {
                    List<String> teamleaderUserIds = new ArrayList<>();
                    teamleaderUserIds.add("0");
                    teamleaderUserIds.add(String.valueOf(jsonObjectDetail.getInt("team_leader_user_id")));
                    configDB.insertConfiguration("teamleader_user_ids", TextUtils.join(",", teamleaderUserIds));
                }

                String teamLeadername = "";
                if (!jsonObjectDetail.isNull("team_leader_user_profile_first_name")) {
                    teamLeadername += jsonObjectDetail.getString("team_leader_user_profile_first_name");
                    teamLeadername += " ";
                }
                if (!jsonObjectDetail.isNull("team_leader_user_profile_last_name")) {
                    teamLeadername += jsonObjectDetail.getString("team_leader_user_profile_last_name");
                    teamLeadername += " ";
                }
                if (!jsonObjectDetail.isNull("team_leader_username")) {
                    teamLeadername += "(" + jsonObjectDetail.getString("team_leader_username") + ")";
                }
                leaderListItems.add(new ListItem().setIconResourceId(R.drawable.ic_action_team_leader_black).setText(teamLeadername));

                if (!jsonObjectDetail.isNull("avg_review_frontliner_level")) {
                    double avgReview = jsonObjectDetail.getDouble("avg_review_frontliner_level");
                    avgReviewRatingBar.setRating((float) avgReview);
                }
            } else {
                leaderLinearLayout.setVisibility(View.GONE);
                avgReviewRatingBar.setVisibility(View.GONE);
                numberOfOutletsButton.setVisibility(View.GONE);
            }

            // levelName is always set by one of the branches, so a space is always appended,
            // giving "<level> <principle name>", or "<level> " when there is no principle name.
            levelName = (levelName != null ? levelName + " " : "");
            if (!jsonObjectDetail.isNull("customer_principle_name")) {
                String customerPrincipleName = jsonObjectDetail.getString("customer_principle_name");

                levelName += customerPrincipleName;
            }
            levelNameTextView.setText(levelName);
            // The adapter gets the primary color twice and a null last argument; the list may be
            // empty for supervisors and unknown levels, whose leader layout is hidden anyway.
            leaderListView.setAdapter(new ListArrayAdapter(getContext(), R.layout.list_row_menu_layout, R.id.label_text_view,
                    ContextCompat.getColor(getContext(), R.color.colorPrimary),
                    ContextCompat.getColor(getContext(), R.color.colorPrimary), leaderListItems, null));
            // The list sits in a scrolling profile, so its height is set from its items to show
            // all rows instead of a single scrolling row.
            Utils.setListViewHeightBasedOnItems(leaderListView);


            // Update FCM Token to server if necessary
            String fcmTokenConfig = configDB.getStringConfiguration("android_fcm_token");
            // A null server token counts as "", so any locally stored token is sent when the
            // server has none.
            String androidFcmToken = (!jsonObjectDetail.isNull("android_fcm_token") ?
                    jsonObjectDetail.getString("android_fcm_token") : "");
            // No stored token means nothing is sent; an equal token also sends nothing, so the
            // POST runs only when the two differ.
            if (fcmTokenConfig != null && !fcmTokenConfig.equals(androidFcmToken)) {
                Map<String, String> androidFcmData = new ArrayMap<>();
                androidFcmData.put("token", fcmTokenConfig);

                // Both listeners are empty: the upload's result is ignored and the server token is
                // simply compared again next time this view is built.
                Response.Listener<String> responseListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                };

                // The request carries the user's auth token and posts the local token under the
                // form field "token".
                StringRequest jsonObjectRequestReceiveData = RequestTerminal.postDataWithToken(
                        Client.getClient().getUser().getToken(),
                        Constant.GET_ENDPOINT(getContext())+"/rest_user/post_android_fcm_token",
                        androidFcmData,
                        responseListener,
                        errorListener);

                ClientNetwork.getNetwork(getContext()).addToRequestQueue(jsonObjectRequestReceiveData,NETWORK_TAG);
            }
        } catch (JSONException jsone) {
            Toast.makeText(getContext(), R.string.contact_administrator_continue_next_action, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.contact_administrator_continue_next_action, Toast.LENGTH_LONG).show();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels update checks and FCM uploads still queued under this tag; image loads from the
        // ImageLoader are not tagged here, and a running DownloadFile task is not stopped.
        ClientNetwork.getNetwork(getContext()).cancelPendingRequests(NETWORK_TAG);
        // configDB was opened in onCreate, so onDestroy is where it is closed.
        configDB.close();
    }

    /**
     * Must be called only after onCreateView has run, since the text view field is null before
     * that.
     */
    public void updateAttendanceStatus(String status) {
        attendanceStatusTextView.setText(status);
    }

    /**
     * Also makes the view visible, since the status is shown only after it has been set at least
     * once.
     */
    public void updateAdditionalStatus(String status) {
        additionalStatusTextView.setText(status);
        additionalStatusTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Downloads the APK in the background, reports progress as whole-percent strings, and hands
     * the saved file, or null on stop or error, to onPostExecute.
     */
    private class DownloadFile extends AsyncTask<String, String, File> {
        private ProgressDialog progressDialog;
        /**
         * Set true in onPreExecute and false by the Stop button; the read loop checks it before
         * each chunk is written.
         */
        private boolean isDownloading;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog=new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(getString(R.string.downloading));
            // The dialog can't be dismissed by back or outside taps, so the Stop button is the
            // only way for the user to end the download.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Stop", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isDownloading = false;
                }
            });
            progressDialog.show();

            isDownloading = true;
        }

        @Override
        protected File doInBackground(String... strings) {
            String urlString = strings[0];
            String expectedSizeString = strings[1];

            try {
                URL url = new URL(urlString);
                URLConnection connection = url.openConnection();
                // Asking for identity encoding keeps the content length equal to the bytes
                // actually read, so the percentages match the file.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();

                int fileLength = connection.getContentLength();

                // Servers may send no length (-1); the size from the config is used instead, e.g.
                // "5" gives 5242880 bytes as the divisor.
                if (fileLength <= 0) {
                    fileLength = 1024*1024*Integer.parseInt(expectedSizeString);
                }

                // The bytes are read from a second stream opened on the same URL; the first
                // connection is used only for its length.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Below API 24 the installer gets a file URI and can't read the app's private cache,
                // so the file goes to the external cache there.
                File cacheDir = new File(Build.VERSION.SDK_INT >= 24 ? getContext().getCacheDir() : getContext().getExternalCacheDir(), "shinta/files/");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                final File apkStorage = new File(cacheDir, "Shinta.apk");

                // Any earlier Shinta.apk is removed first, so only the file from this download is
                // ever handed to the installer.
                if (apkStorage.exists()) {
                    apkStorage.delete();
                }

                OutputStream output = new FileOutputStream(apkStorage);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when interrupted or the Stop button was pressed
                    if (Thread.interrupted() || !isDownloading) {
                        isDownloading = false;
                        break;
                    }

                    total += count;
                    // total is a long, so total × 100 can't overflow int; e.g. 2621440 of 5242880
                    // bytes gives 50.
                    publishProgress(String.valueOf((int)(total*100/fileLength)));
                    output.write(data, 0, count);
                }

                // The streams are closed only on this path; an exception in the loop skips the
                // close and returns null from the catch.
                output.flush();

                output.close();
                input.close();

                // A stopped download is incomplete: it is removed and nothing is installed.
                if (!isDownloading) {
                    apkStorage.delete();
                    return null;
                }

                // A final 100 is sent because the integer division in the loop may stop just short
                // of it.
                publishProgress(String.valueOf(100));

                return apkStorage;
            } catch (java.lang.Exception e) {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The value is already a whole number in a string, so parseInt can't fail here.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(File result) {
            // null covers both a user stop and an exception, so the same message is shown for
            // either.
            if (result == null) {
                Toast.makeText(getContext(),"Failed to update!", Toast.LENGTH_LONG).show();
            } else {
                if (result.exists()) {
                    try {
                        Intent intent = null;
                        if (Build.VERSION.SDK_INT >= 24) {
                            // FileProvider needs this authority to match a provider declared for
                            // the app, and throws IllegalArgumentException otherwise, which the
                            // catch below turns into the storage toast.
                            Uri apkURI = FileProvider.getUriForFile(
                                    getContext(),
                                    "com.syrirex.ramaindonesiashinta.fileprovider",
                                    result);

                            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            intent.setData(apkURI);
                            // The grant lets the installer read the content URI; without it the
                            // installer can't open a file from the app's cache.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            Uri apkURI = Uri.fromFile(result);

                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Needed because this branch starts the activity with
                            // FLAG_ACTIVITY_NEW_TASK set explicitly on the intent.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        Toast.makeText(getContext(), "Download location: "+result.getAbsoluteFile().toString(), Toast.LENGTH_LONG).show();

                        // After the installer starts, the activity finishes and System.exit ends
                        // the process, so the dismiss below never runs on this path.
                        getContext().startActivity(intent);
                        getActivity().finish();
                        System.exit(0);
                    } catch (java.lang.Exception e) {
                        Toast.makeText(getContext(), "Process failed! Device internal storage not enough to install the Shinta App.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(),"Download failed, check your connection.", Toast.LENGTH_LONG).show();
                }
            }

            // Runs on every path that reaches it: null result, install exception, or missing file.
            progressDialog.dismiss();
        }
    }
}
