/*
 * Builds a plain-text device health report that the user can read and share. It covers the date
 * and time, GPS fix and geocoder, network type and link speed, public IP, a check against the
 * app's own server, and free RAM. onCreate checks permissions, shows a cancellable progress dialog
 * and asks the fused location client for its last fix. nextCheck then appends one section after
 * another to the shared statusDetail string, and two chained Volley requests finish it
 * asynchronously. Every branch that ends the chain appends the IP, server and RAM sections, shows
 * the text and dismisses the dialog.
 */
package com.syrirex.ramaindonesiashinta;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.Utils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class CheckAppPerformanceActivity extends BaseActivity {

    /**
     * Tag on every Volley request here; the dialog's cancel listener and onDestroy use it to drop
     * only this screen's pending requests.
     */
    private final String NETWORK_TAG = "CheckAppPerformanceActivity";
    /**
     * Runtime permissions checked below API 33; if any one is missing, onCreate closes the screen.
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
     * From API 33 the two external-storage permissions are replaced by the three media-read
     * permissions; the other entries are the same.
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
     * Picks the list by the running SDK level: an API 34 device is checked against PERMISSIONS_33,
     * an API 30 device against PERMISSIONS.
     */
    public static String[] permissions() {
        return (android.os.Build.VERSION.SDK_INT >= 33) ? PERMISSIONS_33 : PERMISSIONS;
    }
    private EditText statusEditText;
    private ProgressDialog progressDialog;
    /**
     * Report text built up section by section with +=; while it is null or empty the share button
     * does nothing.
     */
    private String statusDetail;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Kept from onResume to onPause so the same callback object can be removed; null means no
     * updates are requested.
     */
    private LocationCallback mLocationCallback;
    /**
     * Public IP shown in the report; stays "Unknown" unless the IP lookup succeeds and its body
     * has an ip field.
     */
    private String ipAddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_app_performance);
        // Every permission in permissions() must be granted; otherwise the screen closes before
        // any view or client is set up, and the return stops the rest of onCreate from running.
        if (!hasPermission()) {
            Toast.makeText(CheckAppPerformanceActivity.this, R.string.permissions_not_granted, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Client.reloadDataUser(this);
        statusEditText = findViewById(R.id.statusEditText);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        // Cancelling the dialog abandons the whole check: queued requests are dropped by tag, so
        // no listener later writes into a closed screen.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog){
                ClientNetwork.getNetwork(CheckAppPerformanceActivity.this).getRequestQueue().cancelAll(NETWORK_TAG);
                dialog.dismiss();
                finish();
            }
        });

        Button shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusDetail != null && !statusDetail.isEmpty()) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": " + getString(R.string.check_app_performance));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, statusDetail);
                    // The chooser is started only when some app handles ACTION_SEND with
                    // text/plain, since startActivity would otherwise throw.
                    if (sendIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                    }

                }
            }
        });

        Button closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Reset before the first section is appended, because nextCheck only ever adds to this
        // string.
        statusDetail = "";
        ipAddress = "Unknown";
        // The dialog stays up until one of the ending branches in nextCheck dismisses it.
        progressDialog.show();
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The last known fix is asked for only when the GPS provider is on; otherwise the report
        // goes on with no location. getLastLocation can also deliver null when no fix is cached,
        // which takes the same path as GPS being off.
        boolean isGPSActive = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSActive) {
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            nextCheck(location);
                        }
                    })
                    // A failed lookup is reported as no fix, so the report still completes.
                    .addOnFailureListener(this, e -> nextCheck(null));
        } else {
            nextCheck(null);
        }
    }

    /**
     * Appends sections in a fixed order: date time, GPS status, coordinates and geocoder check (or
     * the two not-active lines), then network status. The IP, server and RAM sections are appended
     * only by whichever of four branches ends the chain. Each branch appends them in the same
     * order, so the text has the same layout whichever way it ends.
     */
    private void nextCheck(Location location) {
        // Login timestamp plus the seconds elapsed locally since login
        int deltaSec = (int) ((System.currentTimeMillis() - Client.getClient().getUser().getLoggedInLocalTimeStamp()) / 1000);
        long logTimeStamp = Client.getClient().getUser().getLoggedInTimeStamp() + deltaSec;
        String dateTimeString = Utils.formatDateFromUnixTimeStamp(logTimeStamp, "dd-MM-yyyy HH:mm:ss");

        statusDetail += "Device Date Time:\n" + dateTimeString + "\n\n";
        if (location != null) {
            // Accuracy is a radius in metres: 12 gives Accurate, while 80, or 0 (no accuracy
            // known), gives NOT Accurate.
            if (location.getAccuracy() > 0 && location.getAccuracy() <= 50) {
                statusDetail += "GPS Status:\n" + "Accurate" + "\n\n";
            } else {
                statusDetail += "GPS Status:\n" + "NOT Accurate!" + "\n\n";
            }
            statusDetail += String.format("GPS Coordinates:\n%s,%s\n\n", String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
            // The geocoder's result is not used; only whether the reverse lookup throws
            // IOException decides the GPS Service line.
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            try
            {
                geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                statusDetail += "GPS Service:\n" + "OK" + "\n\n";
            }
            catch (IOException e)
            {
                statusDetail += "GPS Service:\n" + getString(R.string.alert_restart_phone) + "\n\n";
            }
        } else {
            statusDetail += "GPS Status:\n" + "NOT Active. " + getString(R.string.say_to_enable_gps_device2) + "\n\n";
            statusDetail += "GPS Service:\n" + "NOT Active." + "\n\n";
        }
        String networkStatusString = getInternetStatus();
        // An empty status means no usable connection: it is shown as BAD and both network requests
        // below are skipped.
        statusDetail += String.format("Network Status:\n%s\n\n", networkStatusString.isEmpty() ? "BAD" : networkStatusString);

        if (!networkStatusString.isEmpty()) {

            // First request: the public IP from an IP echo service. The server check is sent only
            // from its success listener, so the two requests never run at once.
            JsonObjectRequest getIPRequest = new JsonObjectRequest(Request.Method.GET, "https://api.ipify.org/?format=json", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response){
                    try {
                        // A missing ip field or a parse error leaves ipAddress as "Unknown"; the
                        // chain still goes on to the server check.
                        if (response.has("ip")) {
                            ipAddress = response.getString("ip");
                        }
                    } catch (JSONException e) {

                    }
                    // Second request: the app's server endpoint from Constant.GET_ENDPOINT.
                    // Connection counts as OK only when the JSON body has status_code equal to
                    // 200; a missing field, another value or a parse error gives BAD.
                    JsonObjectRequest getParamsRequest = new JsonObjectRequest(Request.Method.GET, Constant.GET_ENDPOINT(CheckAppPerformanceActivity.this) + "/rest_static/get_cached_values", null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response){
                            // The IP line is written here rather than when the IP arrives, so it
                            // follows the network section in every ending branch.
                            statusDetail += String.format("IP Address:\n%s\n\n", ipAddress);
                            try {
                                if (response.has("status_code")) {
                                    if (response.getInt("status_code") == HttpURLConnection.HTTP_OK) {
                                        statusDetail += "Connection to Server:\nOK\n\n";
                                    } else {
                                        statusDetail += "Connection to Server:\nBAD\n\n";
                                    }
                                }
                                else {
                                    statusDetail += "Connection to Server:\nBAD\n\n";
                                }
                            } catch (JSONException e) {
                                statusDetail += "Connection to Server:\nBAD\n\n";
                            }
                            statusDetail += String.format("RAM:\n%s\n\n", getMemoryPercentAvailable() >= 30 ? "OK" : "POOR");

                            statusEditText.setText(statusDetail);
                            progressDialog.dismiss();


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error){
                            statusDetail += String.format("IP Address:\n%s\n\n", ipAddress);
                            statusDetail += "Connection to Server:\nBAD\n\n";
                            statusDetail += String.format("RAM:\n%s\n\n", getMemoryPercentAvailable() >= 30 ? "OK" : "POOR");

                            statusEditText.setText(statusDetail);
                            progressDialog.dismiss();
                        }
                    });



                    ClientNetwork.getNetwork(CheckAppPerformanceActivity.this).addToRequestQueue(getParamsRequest, NETWORK_TAG);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error){
                    statusDetail += String.format("IP Address:\n%s\n\n", ipAddress);
                    statusDetail += "Connection to Server:\nBAD\n\n";
                    statusDetail += String.format("RAM:\n%s\n\n", getMemoryPercentAvailable() >= 30 ? "OK" : "POOR");
                    statusEditText.setText(statusDetail);
                    progressDialog.dismiss();
                }
            });

            ClientNetwork.getNetwork(this).addToRequestQueue(getIPRequest, NETWORK_TAG);

        } else {

            // No connection: both requests are skipped and the report ends at once with the
            // default IP and a BAD server line.
            statusDetail += String.format("IP Address:\n%s\n\n", ipAddress);
            statusDetail += "Connection to Server:\nBAD\n\n";
            statusDetail += String.format("RAM:\n%s\n\n", getMemoryPercentAvailable() >= 30 ? "OK" : "POOR");
            statusEditText.setText(statusDetail);
            progressDialog.dismiss();

        }

    }
    @Override
    protected void onResume(){
        super.onResume();
        Client.reloadDataUser(this);
        // Checked again because permissions can be withdrawn while the screen is in the
        // background.
        if (hasPermission()) {
            // While the screen is visible, asks the fused provider for high-accuracy updates about
            // every 20 s and no more often than every 5 s; the callback does nothing with each
            // result.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setInterval(20000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                }
            };
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, mLocationCallback, null);

        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The updates stop while the screen is away; onResume asks for them again.
        if (mLocationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(mLocationCallback);
            mLocationCallback = null;
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Drops any request still queued or in flight under this screen's tag, so no listener
        // touches views after destruction.
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }

    private boolean hasPermission() {
        // True only if every permission in the SDK-appropriate list is granted.
        return EasyPermissions.hasPermissions(this, permissions());
    }

    private double getMemoryPercentAvailable() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Available memory over total memory as a percentage: 1.2 GB free of 4 GB gives 30.0,
        // which the report counts as OK, while 29.9 counts as POOR.
        return (mi.availMem / (double) mi.totalMem * 100.0);
    }

    /**
     * Returns the network type label followed by upstream/downstream link bandwidth, for example
     * "WIFI (5000/20000 kbps)". It returns an empty string when there is no ConnectivityManager,
     * no connected active network, or a SecurityException. A connected network of an unlisted type
     * still yields a non-empty string with an empty name, such as " (5000/20000 kbps)", so
     * nextCheck treats it as connected.
     */
    private String getInternetStatus() {
        String internetStatus;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                internetStatus = "";
            } else {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

                    int downSpeed = nc.getLinkDownstreamBandwidthKbps();
                    int upSpeed = nc.getLinkUpstreamBandwidthKbps();

                    // Type and subtype come from NetworkInfo; Wi-Fi gets a fixed name, and mobile
                    // subtypes map to the fixed labels below, some with speed ranges written in as
                    // text.
                    int networkType = activeNetwork.getType();
                    int subType = activeNetwork.getSubtype();
                    String networkTypeName;
                    if (networkType == ConnectivityManager.TYPE_WIFI) {
                        networkTypeName = "WIFI";
                    } else if (networkType == ConnectivityManager.TYPE_MOBILE){
                        switch (subType) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                networkTypeName = "1xRTT";
                                break;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                networkTypeName = "CDMA (3G) Speed: 2 Mbps";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                networkTypeName = "EDGE (2.75G) Speed: 100-120 Kbps";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                networkTypeName = "EHRPD";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                networkTypeName = "EVDO_0";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                networkTypeName = "EVDO_A";
                                break;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                networkTypeName = "GPRS (2.5G) Speed: 40-50 Kbps";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                networkTypeName = "HSDPA (4G) Speed: 2-14 Mbps";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                networkTypeName = "HSPA (4G) Speed: 0.7-1.7 Mbps";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                networkTypeName = "HSPA+ (4G) Speed: 10-20 Mbps";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                networkTypeName = "HSUPA (3G) Speed: 1-23 Mbps";
                                break;
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                networkTypeName = "IDEN";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                networkTypeName = "NETWORK_TYPE_EVDO_B";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkTypeName = "LTE (4G) Speed: 10+ Mbps";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                networkTypeName = "UMTS (3G) Speed: 0.4-7 Mbps";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                networkTypeName = "UNKNOWN";
                                break;
                            default:
                                networkTypeName = "";
                                break;
                        }
                    } else {
                        networkTypeName = "";
                    }
                    // Upload speed comes first and download speed second, the reverse of the order
                    // in which they were read.
                    internetStatus = String.format("%s (%d/%d kbps)", networkTypeName, upSpeed, downSpeed);
                } else {
                    internetStatus = "";
                }
            }
        }
        catch (SecurityException e) {
            // Reading network state without the needed permission throws SecurityException; that
            // case is reported the same as no connection.
            internetStatus = "";
        }
        return internetStatus;
    }
}
