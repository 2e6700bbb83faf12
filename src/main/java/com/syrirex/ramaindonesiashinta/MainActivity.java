/*
 * Serves as the launch screen: it plays a logo animation and, once the location, contacts, camera
 * and storage or media permissions are all granted, waits five seconds, clears the file cache and
 * re-validates the saved session. That check reads the saved token and level id, gets the last
 * known device location, then calls get_login and, on success, get_detail with the coordinates,
 * filling one User that is placed in the Client singleton, the configuration database and the file
 * cache before the menu opens. Any missing value, error response, parse failure or absent location
 * resets the stored configuration and opens the login screen instead. A launch carrying
 * push-message extras stores the message and opens its detail directly. Location updates are
 * requested in onResume and removed in onPause, and onDestroy cancels the delayed check and the
 * tagged network requests.
 */
package com.syrirex.ramaindonesiashinta;

import android.Manifest;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.DBHelper.ConfigDB;
import com.syrirex.ramaindonesiashinta.DBHelper.MessageDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.FileCache;
import com.syrirex.ramaindonesiashinta.Helper.FileManager;
import com.syrirex.ramaindonesiashinta.Helper.IntentTerminal;
import com.syrirex.ramaindonesiashinta.Model.User;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity {

    /**
     * Permissions required below API level 33; hasPermission needs every entry granted, so a
     * single denial sends the user to login.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * From API level 33 the general storage permissions are replaced by the separate image, audio
     * and video read permissions; the other entries match PERMISSIONS.
     */
    private static final String[] PERMISSIONS_33 = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.CAMERA
    };

    /**
     * Delay in milliseconds before the session check runs, so 5000 means five seconds of splash.
     */
    private static int SPLASH_TIME_OUT = 5000;

    /**
     * Chooses the list by the running SDK level, e.g. a device on level 33 or higher gets
     * PERMISSIONS_33 and a level 32 device gets PERMISSIONS.
     */
    public static String[] permissions() {
        return Build.VERSION.SDK_INT >= 33 ? PERMISSIONS_33 : PERMISSIONS;
    }

    /**
     * Read from the configuration database in checkLogin and captured by the get_login request as
     * its auth token.
     */
    private String token;
    /**
     * Saved level id, sent as the level_id query parameter of get_detail and then copied into the
     * user.
     */
    private String levelId;
    private ConfigDB configDB;
    /**
     * Filled in two stages, first from get_login and then from get_detail, and handed to the
     * Client singleton after each stage.
     */
    private User user;

    /**
     * Fused Location
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Set only while updates are registered, from onResume with permissions granted until onPause
     * removes it.
     */
    private LocationCallback locationCallback;
    /**
     * Tag given to both session requests so onDestroy can cancel whichever is still queued.
     */
    private final String NETWORK_TAG = "MainActivity";

    /**
     * Runs the splash's delayed login check; onDestroy removes what is still pending.
     */
    private final Handler splashHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a user already held in Client and a token present, a launch naming a message skips
        // the splash; a missing message_id extra reads as 0 and falls through to the normal flow.
        if(Client.getClient().getUser() != null && Client.getClient().getUser().getToken() != null) {
            int messageId = getIntent().getIntExtra("message_id", 0);
            if(messageId > 0) {
                IntentTerminal.showMessageDetail(this, messageId);
                finish();
                return;
            }
        }

        // Layout and the fused location client are set up only on the normal path, after the
        // message shortcut above has had its chance to finish early.
        setContentView(R.layout.activity_main);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        AppCompatImageView logoShintaImageView = findViewById(R.id.logo_shinta_imageView);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_to_middle);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Keeps the logo where the animation ends instead of snapping it back to its start.
        animation.setFillAfter(true);
        logoShintaImageView.setAnimation(animation);

        user = new User();
        configDB = new ConfigDB(this);

        // Without every permission no delayed check is posted; the stored configuration is reset
        // straight away and the login screen opens.
        if(!hasPermission()) {
            configDB.removeAllConfigurations(new String[]{"android_fcm_token"});
            IntentTerminal.showLogin(this);
            finish();
        } else {

            // Posted on the main looper, so checkLogin and its database access run on the UI
            // thread after SPLASH_TIME_OUT.
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may have closed meanwhile, e.g. after opening a tray message;
                    // then nothing more is opened over it.
                    if (isFinishing()) {
                        return;
                    }
                    // The cache is cleared before checkLogin, so the session check starts from an
                    // emptied cache.
                    FileManager.deleteCache(MainActivity.this);

                    checkLogin();
                }
            }, SPLASH_TIME_OUT);
        }

        // A launch from a push message is recognised by its from_user_username extra; calling
        // finish here makes any splash check posted above return early when it fires.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("from_user_username")) {
            showNotificationMessage(
                    getIntent().getExtras().getString("title"), getIntent().getExtras().getString("body"), getIntent().getExtras());
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Client.reloadDataUser(this);

        if(hasPermission()) {
            // Asks for high-accuracy fixes about every 60000 ms (one minute), accepting them as
            // often as every 5000 ms.
            LocationRequest request = LocationRequest.create();
            request.setInterval(60000);
            request.setFastestInterval(5000);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                }
            };

            // A null looper delivers the callbacks on the calling thread's looper, here the main
            // thread.
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(request, locationCallback, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The updates stop while the screen is away; onResume asks for them again.
        if(locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A splash still waiting runs no login check on a closed screen.
        splashHandler.removeCallbacksAndMessages(null);

        if(configDB != null) {
            configDB.close();
        }

        // Stops get_login or get_detail still queued under NETWORK_TAG, since their listeners use
        // configDB and start activities from this screen.
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }


    private boolean hasPermission() {
        // True only when all entries of permissions() are granted.
        return EasyPermissions.hasPermissions(this, permissions());
    }

    /**
     * Chains the session check: saved values, then last location, then get_login, then get_detail,
     * with every failure leading to the same reset and login screen.
     */
    private void checkLogin() {
        token = configDB.getStringConfiguration("token");
        levelId = configDB.getStringConfiguration("level_id");

        // Both saved values are needed; either being null means no usable session.
        if(token != null && levelId != null) {
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // getLastLocation can succeed with a null location when the device has no
                    // recent fix, which is handled as a failure in the else branch below.
                    if (location != null) {
                        String getLoginUrl = Constant.GET_ENDPOINT(MainActivity.this) + "/rest_auth/get_login";
                        StringRequest request = RequestTerminal.getWithToken(token, getLoginUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response) ;
                                    JSONObject data = null, serverInfo = null;

                                    // data and server_info are read only for status_code 200; any
                                    // other code leaves data null and reaches the login branch,
                                    // while a missing key throws JSONException and lands in the
                                    // catch.
                                    if(obj.getInt("status_code") == 200) {
                                        data = obj.getJSONObject("data");
                                        serverInfo = obj.getJSONObject("server_info");
                                    }

                                    if(data != null) {
                                        user.setId(data.getInt("id"));
                                        user.setUsername(data.getString("username"));
                                        user.setToken(data.getString("token"));

                                        if (serverInfo != null) {
                                            user.setLoggedInTimeStamp(serverInfo.getLong("timestamp"));
                                        }

                                        // The device clock is recorded next to the server
                                        // timestamp so both moments of this login are kept on the
                                        // user.
                                        user.setLoggedInLocalTimeStamp(System.currentTimeMillis());

                                        // Stored before get_detail is built, because that request
                                        // reads its token back from the Client user.
                                        Client.getClient().setUser(user);

                                        // The raw get_login body is cached under
                                        // login_user_data_json.
                                        FileCache.Write(MainActivity.this, "login_user_data_json", response);

                                        // Builds the query with Uri encoding, e.g. latitude -6.2,
                                        // longitude 106.8 and level 3 give
                                        // latitude=-6.2&longitude=106.8&level_id=3 after the path.
                                        String getDetailUrl = Uri.parse(Constant.GET_ENDPOINT(MainActivity.this) + "/rest_user/get_detail").buildUpon()
                                                .appendQueryParameter("latitude", String.valueOf(location.getLatitude()))
                                                .appendQueryParameter("longitude", String.valueOf(location.getLongitude()))
                                                .appendQueryParameter("level_id", levelId)
                                                .build().toString();

                                        StringRequest request = RequestTerminal.getWithToken(Client.getClient().getUser().getToken(), getDetailUrl, new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject obj = new JSONObject(response);
                                                    JSONObject data = null;
                                                    // A JSON null data field counts as no data, so the
                                                    // user is sent to login rather than getJSONObject
                                                    // throwing.
                                                    if(obj.getInt("status_code") == 200 && !obj.isNull("data")) {
                                                        data = obj.getJSONObject("data");
                                                    }

                                                    if(data != null) {
                                                        user.setCustomerId(data.getInt("customer_id"));
                                                        user.setProjectId(data.getInt("project_id"));
                                                        user.setLevelId(levelId);
                                                        // An absent is_multiple_checkin flag is stored as 0.
                                                        if(data.has("is_multiple_checkin")) {
                                                            user.setIsMultipleCheckin(data.getInt("is_multiple_checkin"));
                                                        } else {
                                                            user.setIsMultipleCheckin(0);
                                                        }

                                                        if(!data.isNull("customer_principle_name")) {
                                                            user.setCustomerPrincipleName(data.getString("customer_principle_name"));
                                                        }

                                                        // Both arrays are required: a missing key throws
                                                        // JSONException and sends the user to login; each
                                                        // element is kept as text, e.g. [4, 7] becomes "4"
                                                        // and "7".
                                                        JSONArray competitors = data.getJSONArray("competitors");
                                                        ArrayList<String> competitorValues = new ArrayList<>();
                                                        for (int i = 0; i < competitors.length(); i++) {
                                                            competitorValues.add(competitors.getString(i));
                                                        }
                                                        user.setCompetitors(competitorValues);

                                                        JSONArray competitorProductCategoryIds = data.getJSONArray("competitor_product_category_ids");
                                                        ArrayList<String> competitorProductCategoryIdValues = new ArrayList<>();
                                                        for (int i = 0; i < competitorProductCategoryIds.length(); i++) {
                                                            competitorProductCategoryIdValues.add(competitorProductCategoryIds.getString(i));
                                                        }
                                                        user.setCompetitorProductCategoryIds(competitorProductCategoryIdValues);


                                                        Client.getClient().setUser(user);

                                                        // Persisting user, token and level here lets the
                                                        // next launch's checkLogin find its saved values
                                                        // again.
                                                        configDB.insertConfiguration("user_id", Client.getClient().getUser().getId().toString());
                                                        configDB.insertConfiguration("username", Client.getClient().getUser().getUsername());
                                                        configDB.insertConfiguration("token", Client.getClient().getUser().getToken());

                                                        configDB.insertConfiguration("customer_id", Client.getClient().getUser().getCustomerId().toString());
                                                        configDB.insertConfiguration("project_id", Client.getClient().getUser().getProjectId().toString());
                                                        configDB.insertConfiguration("level_id", Client.getClient().getUser().getLevelId().toString());

                                                        // Only the data object is cached here, not the whole
                                                        // response as for get_login.
                                                        FileCache.Write(MainActivity.this, "user_detail_json", data.toString());

                                                        // Outlets are optional; when absent,
                                                        // user_outlets_json is left as it is.
                                                        if(data.has("outlets")) {
                                                            JSONArray dataOutlets = data.getJSONArray("outlets");
                                                            configDB.insertConfiguration("user_outlets_json", dataOutlets.toString());
                                                        }

                                                        /* Go to Menu */
                                                        IntentTerminal.showMenu(MainActivity.this);
                                                        // Finishing removes the splash, so going back from
                                                        // the menu does not return here.
                                                        finish();
                                                    } else {
                                                        // Same reset as every other failure path:
                                                        // removeAllConfigurations is called with
                                                        // android_fcm_token, then login opens and this
                                                        // screen closes.
                                                        configDB.removeAllConfigurations(new String[]{"android_fcm_token"});
                                                        IntentTerminal.showLogin(MainActivity.this);
                                                        finish();
                                                    }

                                                } catch (JSONException | IOException e) {
                                                    configDB.removeAllConfigurations(new String[]{"android_fcm_token"});
                                                    IntentTerminal.showLogin(MainActivity.this);
                                                    finish();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                configDB.removeAllConfigurations(new String[]{"android_fcm_token"});
                                                IntentTerminal.showLogin(MainActivity.this);
                                                finish();
                                            }
                                        });

                                        // Add the request to the RequestQueue.
                                        ClientNetwork.getNetwork(MainActivity.this).addToRequestQueue(request, NETWORK_TAG);
                                    } else {
                                        configDB.removeAllConfigurations(new String[]{"android_fcm_token"});
                                        IntentTerminal.showLogin(MainActivity.this);
                                        finish();
                                    }
                                } catch (JSONException | IOException e) {
                                    configDB.removeAllConfigurations(new String[]{"android_fcm_token"});
                                    IntentTerminal.showLogin(MainActivity.this);
                                    finish();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                configDB.removeAllConfigurations(new String[]{"android_fcm_token"});
                                IntentTerminal.showLogin(MainActivity.this);
                                finish();
                            }
                        });

                        // Add the request to the RequestQueue.
                        ClientNetwork.getNetwork(MainActivity.this).addToRequestQueue(request, NETWORK_TAG);
                    } else {
                        // No last known location means no coordinates for get_detail, so the user
                        // is told to enable GPS and sent to login.
                        Toast.makeText(MainActivity.this, R.string.say_to_enable_gps_device2, Toast.LENGTH_LONG).show();
                        configDB.removeAllConfigurations(new String[]{"android_fcm_token"});
                        IntentTerminal.showLogin(MainActivity.this);
                        finish();
                    }

                }
            });



        } else {
            configDB.removeAllConfigurations(new String[]{"android_fcm_token"});
            IntentTerminal.showLogin(MainActivity.this);
            finish();
        }
    }

    private void showNotificationMessage(String title, String body, Bundle extras) {
        // Recipient of the stored message is the user id saved by a previous successful session
        // check.
        int userId = configDB.getIntConfiguration("user_id");

        // Push data carries its values as text; an int extra is read as such.
        int fromUserId = extras.getString("from_user_id") != null ? Integer.parseInt(extras.getString("from_user_id")) : extras.getInt("from_user_id");
        String fromUserUsername = extras.getString("from_user_username");
        String fromUserFullname = extras.getString("from_user_fullname");

        String url = extras.getString("url");

        String created = extras.getString("created");

        /* Store the notification message */
        MessageDB messageDB = new MessageDB(this);
        // The insert's long row id is narrowed to int and becomes the message to open unless the
        // push carried its own id.
        int messageId = (int)messageDB.insertMessage(
                fromUserId,
                fromUserUsername,
                fromUserFullname,
                userId,
                title,
                body,
                url,
                created,
                false
        );
        // Closed right after the single insert, as this database is opened only for it.
        messageDB.close();

        if(extras.containsKey("id")) {
            // A pushed "id" takes precedence over the local insert id, read from its text as
            // push data carries it.
            messageId = extras.getString("id") != null ? Integer.parseInt(extras.getString("id")) : extras.getInt("id");
        }

        /* Open the message detail */
        IntentTerminal.showMessageDetail(this, messageId);
    }
}
