/*
 * Runs the login screen: it checks runtime permissions, closes the app when a mock location,
 * mock-permission apps or the su command is detected, and then signs the user in. login() reads
 * the last known location and posts the credentials. If that succeeds it requests the user detail
 * with the location and the chosen level, then stores the result in Client, ConfigDB, FileCache
 * and SharedPreferences, subscribes to Firebase topics and opens the menu. Every request carries
 * NETWORK_TAG so that cancelling the progress dialog or destroying the activity drops them
 * together, and a login tapped before permissions were granted resumes from onResume.
 */
package com.syrirex.ramaindonesiashinta;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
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
import com.syrirex.ramaindonesiashinta.DBHelper.ConfigDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.FileCache;
import com.syrirex.ramaindonesiashinta.Helper.IntentTerminal;
import com.syrirex.ramaindonesiashinta.Helper.Utils;
import com.syrirex.ramaindonesiashinta.Model.User;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.muthu.gpslib.EnableMyGps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EnableMyGps.GpsStatusCallBack {

    /**
     * Request code given to EasyPermissions when asking from the login button;
     * onRequestPermissionsResult hands it back to EasyPermissions along with the grant results.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;
    /**
     * Permission set used below API 33, where the storage permissions still apply.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    /**
     * Permission set used from API 33 (TIRAMISU), where the media-specific read permissions
     * replace the two storage permissions.
     */
    private static final String[] PERMISSIONS_33 = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.CAMERA,
    };

    /**
     * Used by login() for getLastLocation; onResume and onPause each fetch their own client from
     * LocationServices instead of this field.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * onResume calls checkMyGpsStatus on it; the outcome arrives through the GpsStatusCallBack
     * methods at the end of the class.
     */
    private EnableMyGps gpsStatus;

    // UI references.
    AppCompatEditText usernameEditText;
    AppCompatEditText passwordEditText;
    CheckBox savePasswordCheckBox;
    AppCompatSpinner levelAppCompatSpinner;
    AppCompatButton loginButton;

    /**
     * Shown once a usable location is found in login() and dismissed by whichever callback ends
     * the request chain; it is cancellable, and cancelling runs loginOnCancelListener.
     */
    private ProgressDialog progressDialog;

    private ConfigDB configDB;
    /**
     * Filled in two stages, first from the login response and then from the detail response, and
     * handed to Client.setUser after each stage.
     */
    private User user;
    /**
     * Captured in login() and read again inside the nested detail callback when the credentials
     * are saved to preferences.
     */
    private String username;
    private String password;

    /**
     * Set when the login button is pressed before every permission is granted; onResume checks it
     * once the permissions exist, clears it and runs login() a single time.
     */
    private boolean isDoLoginButNeedPermission;

    /**
     * Registered in onResume and removed and nulled in onPause; its onLocationResult ignores the
     * results it receives.
     */
    private LocationCallback locationCallback;

    /**
     * Chosen from the spinner position in login(), then sent as the level_id query parameter and
     * stored on the user after a successful detail response.
     */
    private String levelId;

    /**
     * Tag attached to every request queued here, so cancelAll and cancelPendingRequests can drop
     * all of them at once.
     */
    private final String NETWORK_TAG = "LoginActivity";

    /**
     * Runs when the user backs out of the progress dialog; Volley does not deliver responses for
     * cancelled requests, so the login chain stops at whatever stage it had reached.
     */
    private DialogInterface.OnCancelListener loginOnCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ClientNetwork.getNetwork(LoginActivity.this).getRequestQueue().cancelAll(NETWORK_TAG);
            dialog.dismiss();
        }
    };

    /**
     * Picks the permission list by SDK level, for example API 33 or higher returns PERMISSIONS_33;
     * both the button and hasPermission use it, so they always check the same set.
     */
    public static String[] permissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PERMISSIONS_33;
        } else {
            return PERMISSIONS;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        gpsStatus = new EnableMyGps(this);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        user = new User();

        configDB = new ConfigDB(this);

        levelAppCompatSpinner = findViewById(R.id.level_spinner);
        usernameEditText = findViewById(R.id.username_editText);
        passwordEditText = findViewById(R.id.password_editText);
        savePasswordCheckBox = findViewById(R.id.savePasswordCheckBox);
        loginButton = findViewById(R.id.login_button);
        TextView settingButton = findViewById(R.id.settings_button);

        // Without the permissions this only sets the pending flag and shows the request; login
        // itself then runs from onResume after the permission screen closes.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!hasPermission()) {
                    isDoLoginButNeedPermission = true;
                    EasyPermissions.requestPermissions(LoginActivity.this, getString(R.string.permission_rationale), REQUEST_CODE_PERMISSIONS, LoginActivity.permissions());
                } else {
                    login();
                }
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SettingsActivity.class));
            }
        });

        // The preference file name is a string resource with the package name formatted into it;
        // the detail callback saves to the same name, so both places must build it the same way.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_app_key, getPackageName()), Context.MODE_PRIVATE);
        usernameEditText.setText(sharedPref.getString("username", ""));
        passwordEditText.setText(sharedPref.getString("password", ""));
        // The checkbox starts checked only when a password was saved; for example, with no stored
        // password the default "" leaves it unchecked.
        savePasswordCheckBox.setChecked(!passwordEditText.getText().toString().isEmpty());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(loginOnCancelListener);

        // The spinner items come from Constant.LEVEL_LIST_ITEMS, and login() maps positions 0 to 3
        // to level ids, so that list order and the mapping must stay in step.
        levelAppCompatSpinner.setAdapter(new ListArrayAdapter(this, R.layout.list_row_menu_layout, R.id.label_text_view, ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorSelectedList), Constant.LEVEL_LIST_ITEMS(this), null));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Nothing runs until every permission is granted; each of the three checks below ends with
        // finishAffinity, which finishes this activity and the ones below it in the task.
        if(hasPermission()) {
            if(Utils.isMockLocationEnabled(this)) {
                finishAffinity();
            } else if(Utils.areThereMockPermissionApps(this)) {
                finishAffinity();
            } else if(Utils.executeShellCommand("su")) {
                finishAffinity();
            } else {

                gpsStatus.checkMyGpsStatus();

                // Updates at most every 60000 ms (one minute) and no faster than every 5000 ms, at
                // high accuracy.
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setInterval(60000);
                locationRequest.setFastestInterval(5000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                    }
                };
                // This local client shadows the field; onPause removes the callback through
                // another client obtained the same way.
                FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);


                // For example, tapping login without permissions sets the flag and shows the
                // request, and the onResume that follows the grant clears the flag and logs in.
                // Clearing it first stops a later resume from logging in again.
                if(isDoLoginButNeedPermission) {
                    isDoLoginButNeedPermission = false;
                    login();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The updates stop while the screen is away; onResume asks for them again.
        if(locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
            // Nulling the callback lets a repeated onPause skip the removal until onResume
            // registers a new one.
            locationCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the configuration database and cancels any tagged requests still queued when the
        // screen goes away.
        super.onDestroy();

        if(configDB != null) {
            configDB.close();
        }

        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull  String[] permissions, @NonNull  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions checks the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because a pending login continues from onResume through
     * isDoLoginButNeedPermission.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull  List<String> perms) {
        // When any permission was denied with "don't ask again", this opens the app settings
        // dialog, which returns to onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returned from the app settings screen without granting the permissions
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && !hasPermission()) {
            Toast.makeText(this, R.string.permission_rationale, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * True only when every permission in the list for the running SDK level is granted.
     */
    private boolean hasPermission() {
        return EasyPermissions.hasPermissions(this, LoginActivity.permissions());
    }

    private void login() {
        // The position is boxed, but comparing it with int literals below unboxes it, so the ==
        // checks compare values.
        Integer index = levelAppCompatSpinner.getSelectedItemPosition();
        // Supervisor is the default level; any position other than 0 to 3, such as -1 with nothing
        // selected, keeps it.
        levelId = Constant.SUPERVISOR_LEVEL_ID;

        username = usernameEditText.getText().toString();
        password = passwordEditText.getText().toString();

        // Both fields are checked before the level and location work; a value made only of spaces
        // is not empty and passes.
        if (username.isEmpty()) {
            Toast.makeText(LoginActivity.this, R.string.invalid_username, Toast.LENGTH_LONG).show();
            return;
        }

        if (password.isEmpty()) {
            Toast.makeText(LoginActivity.this, R.string.invalid_password, Toast.LENGTH_LONG).show();
            return;
        }

        // Position 0 is frontliner, 1 merchandiser, 2 team leader and 3 supervisor.
        if(index == 0) {
            levelId = Constant.FRONTLINER_LEVEL_ID;
        } else if(index == 1) {
            levelId = Constant.MERCHANDISER_LEVEL_ID;
        } else if(index == 2) {
            levelId = Constant.TEAM_LEADER_LEVEL_ID;
        } else if(index == 3) {
            levelId = Constant.SUPERVISOR_LEVEL_ID;
        }

        // The last known location can be null when the device has no cached fix; that case and a
        // fix from a mock provider both end in the enable-GPS toast instead of a request.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(final Location location) {
                if(location != null && !location.isFromMockProvider()) {
                    progressDialog.show();

                    // First stage: posts the username and password, and on success starts the
                    // detail request from inside this listener.
                    StringRequest stringRequest = RequestTerminal.postLogin(LoginActivity.this, username, password, new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String data) {
                            try {

                                JSONObject loginObject = null;
                                JSONObject serverInfoObject = null;

                                // Only status_code 200 yields the data and server_info objects; if
                                // either key is missing, getJSONObject throws and the catch below
                                // shows the server error.
                                JSONObject parentObject = new JSONObject(data);
                                if(parentObject.getInt("status_code") == 200) {
                                    loginObject = parentObject.getJSONObject("data");
                                    serverInfoObject = parentObject.getJSONObject("server_info");
                                }

                                if (loginObject != null) {
                                    user.setId(loginObject.getInt("id"));
                                    user.setUsername(loginObject.getString("username"));
                                    user.setToken(loginObject.getString("token"));

                                    if(serverInfoObject != null) {
                                        user.setLoggedInTimeStamp(serverInfoObject.getLong("timestamp"));
                                    }

                                    // The device clock is stored next to the server timestamp.
                                    user.setLoggedInLocalTimeStamp(System.currentTimeMillis());

                                    // The user is published before the detail request because that
                                    // request reads its token back from Client.
                                    Client.getClient().setUser(user);

                                    // Keeps the raw login response in the file cache; a write
                                    // failure throws IOException and reaches the catch at the end
                                    // of this listener.
                                    FileCache.Write(LoginActivity.this, "login_user_data_json", data);

                                    // Second stage: with token auth, calls /rest_user/get_detail
                                    // with the location and level, for example latitude 1.5 and
                                    // longitude 2.25 give ?latitude=1.5&longitude=2.25&level_id=
                                    // followed by the mapped id.
                                    StringRequest getDetailRequest = RequestTerminal.getWithToken(Client.getClient().getUser().getToken(), Uri.parse(Constant.GET_ENDPOINT(LoginActivity.this) + "/rest_user/get_detail").buildUpon()
                                            .appendQueryParameter("latitude", String.valueOf(location.getLatitude()))
                                            .appendQueryParameter("longitude", String.valueOf(location.getLongitude()))
                                            .appendQueryParameter("level_id", levelId)
                                            .build().toString(), new com.android.volley.Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {

                                                JSONObject parentObject = new JSONObject(response);

                                                JSONObject userDetailObject = null;
                                                // The detail counts as granted only with status 200,
                                                // a non-null data object and a customer_id key;
                                                // anything else takes the logout branch.
                                                if (parentObject.getInt("status_code") == 200) {
                                                    if (!parentObject.isNull("data")) {
                                                        userDetailObject = parentObject.getJSONObject("data");
                                                    }
                                                }

                                                if (userDetailObject != null && userDetailObject.has("customer_id")) {

                                                    if (progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }

                                                    // project_id, competitors and
                                                    // competitor_product_category_ids are read without
                                                    // checks, so if any is missing a JSONException sends
                                                    // the flow to the catch with the server error toast.
                                                    user.setCustomerId(userDetailObject.getInt("customer_id"));
                                                    user.setProjectId(userDetailObject.getInt("project_id"));

                                                    user.setLevelId(levelId);

                                                    // is_multiple_checkin is optional and defaults to 0.
                                                    if (userDetailObject.has("is_multiple_checkin")) {
                                                        user.setIsMultipleCheckin(userDetailObject.getInt("is_multiple_checkin"));
                                                    } else {
                                                        user.setIsMultipleCheckin(0);
                                                    }

                                                    // isNull is true both for a JSON null and for an
                                                    // absent key, so in either case the principle name
                                                    // is left unset.
                                                    if (!userDetailObject.isNull("customer_principle_name")) {
                                                        user.setCustomerPrincipleName(userDetailObject.getString("customer_principle_name"));
                                                    }

                                                    // Each array element is read with getString, which
                                                    // turns numbers into their text form, so the list
                                                    // always holds strings.
                                                    JSONArray competitorsArray = userDetailObject.getJSONArray("competitors");
                                                    ArrayList<String> competitorArrayList = new ArrayList<>();
                                                    for (int i = 0; i < competitorsArray.length(); i++) {
                                                        competitorArrayList.add(competitorsArray.getString(i));
                                                    }
                                                    user.setCompetitors(competitorArrayList);

                                                    JSONArray competitorProductCategoryIdsArray = userDetailObject.getJSONArray("competitor_product_category_ids");
                                                    ArrayList<String> competitorProductCategoryIdsArrayList = new ArrayList<>();
                                                    for (int i = 0; i < competitorProductCategoryIdsArray.length(); i++) {
                                                        competitorProductCategoryIdsArrayList.add(competitorProductCategoryIdsArray.getString(i));
                                                    }
                                                    user.setCompetitorProductCategoryIds(competitorProductCategoryIdsArrayList);

                                                    // Publishes the user again now that it carries the
                                                    // detail fields.
                                                    Client.getClient().setUser(user);

                                                    // Each value is stored as text in the configuration
                                                    // table; the ids are turned into strings with
                                                    // toString.
                                                    configDB.insertConfiguration("user_id", Client.getClient().getUser().getId().toString());
                                                    configDB.insertConfiguration("username", Client.getClient().getUser().getUsername());
                                                    configDB.insertConfiguration("token", Client.getClient().getUser().getToken());
                                                    configDB.insertConfiguration("customer_id", Client.getClient().getUser().getCustomerId().toString());
                                                    configDB.insertConfiguration("project_id", Client.getClient().getUser().getProjectId().toString());
                                                    configDB.insertConfiguration("level_id", Client.getClient().getUser().getLevelId().toString());
                                                    // The detail object is cached on its own, apart from
                                                    // the raw login response.
                                                    FileCache.Write(LoginActivity.this, "user_detail_json", userDetailObject.toString());

                                                    // Outlets are optional and are saved as JSON text
                                                    // only when present.
                                                    if (userDetailObject.has("outlets")) {
                                                        JSONArray userOutletsArray = userDetailObject.getJSONArray("outlets");
                                                        configDB.insertConfiguration("user_outlets_json", userOutletsArray.toString());
                                                    }

                                                    // The username is always saved; the password is
                                                    // saved only when the checkbox is checked and is
                                                    // removed otherwise, and commit writes the changes
                                                    // synchronously before the screen finishes.
                                                    SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_app_key, getPackageName()), Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = sharedPref.edit();
                                                    editor.putString("username", username);
                                                    if (savePasswordCheckBox.isChecked()) {
                                                        editor.putString("password", password);
                                                    } else {
                                                        editor.remove("password");
                                                    }
                                                    editor.commit();

                                                    // Subscribes to three topics built from one base
                                                    // name; for example customer 7 and project 3 give
                                                    // the base name, base-7 and base-7-3.
                                                    FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.subscribe_name));
                                                    FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.subscribe_name) + "-" + Client.getClient().getUser().getCustomerId()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(Task<Void> task) {

                                                        }
                                                    });
                                                    FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.subscribe_name) + "-" + Client.getClient().getUser().getCustomerId() + "-" + Client.getClient().getUser().getProjectId());

                                                    // Finishing after the menu opens removes this screen
                                                    // from the back stack.
                                                    IntentTerminal.showMenu(LoginActivity.this);
                                                    LoginActivity.this.finish();
                                                } else {
                                                    // The level was refused, so the token obtained at
                                                    // login is logged out on the server; a status 200
                                                    // reply shows the invalid-level message and any
                                                    // other reply or unreadable body shows the server
                                                    // error.
                                                    StringRequest getLogoutRequest = RequestTerminal.getWithToken(Client.getClient().getUser().getToken(), Constant.GET_ENDPOINT(LoginActivity.this) + "/rest_auth/get_logout", new com.android.volley.Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {

                                                            if (progressDialog.isShowing()) {
                                                                progressDialog.dismiss();
                                                            }

                                                            try {
                                                                JSONObject jsonObject = new JSONObject(response);
                                                                int statusCode = jsonObject.getInt("status_code");
                                                                if (statusCode == 200) {
                                                                    Toast.makeText(LoginActivity.this, R.string.access_to_selected_level_is_invalid, Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    Toast.makeText(LoginActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                                                                }
                                                            } catch (JSONException e) {
                                                                Toast.makeText(LoginActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }, new com.android.volley.Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {

                                                            if (progressDialog.isShowing()) {
                                                                progressDialog.dismiss();
                                                            }
                                                            Toast.makeText(LoginActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                                                        }
                                                    });

                                                    // Caching is turned off for every request in this
                                                    // chain, so each one always goes to the server.
                                                    getLogoutRequest.setShouldCache(false);

                                                    ClientNetwork.getNetwork(LoginActivity.this).addToRequestQueue(getLogoutRequest, NETWORK_TAG);
                                                }
                                            } catch (JSONException | IOException e) {
                                                if (progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                Log.e("appdebug", "ERR00: " + e.getMessage());
                                                Toast.makeText(LoginActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }, new com.android.volley.Response.ErrorListener() {
                                        // Network or HTTP failure of the detail request; the login
                                        // token stays in Client, since this path does not log out.
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            Toast.makeText(LoginActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                                        }
                                    });

                                    // Queued under the same tag as the login request so that a
                                    // dialog cancel also drops it.
                                    getDetailRequest.setShouldCache(false);

                                    ClientNetwork.getNetwork(LoginActivity.this).addToRequestQueue(getDetailRequest, NETWORK_TAG);
                                } else {
                                    // A non-200 login status reaches this branch and is reported
                                    // as a username or password mismatch.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(LoginActivity.this, R.string.username_or_password_do_not_match, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException | IOException e) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(LoginActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        // Network or HTTP failure of the first login request.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(LoginActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                        }
                    });

                    stringRequest.setShouldCache(false);

                    // Queued under NETWORK_TAG so the cancel listener and onDestroy can remove it.
                    ClientNetwork.getNetwork(LoginActivity.this).addToRequestQueue(stringRequest, NETWORK_TAG);
                } else {
                    // Reached when the last location is null or comes from a mock provider; no
                    // request is sent.
                    Toast.makeText(LoginActivity.this, R.string.say_to_enable_gps_device2, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onGpsAlertCanceledByUser() {
        Toast.makeText(LoginActivity.this, R.string.say_to_enable_gps_device2, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGpsSettingStatus(boolean enabled) {

    }
}
