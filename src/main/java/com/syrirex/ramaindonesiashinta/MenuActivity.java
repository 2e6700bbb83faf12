/*
 * Shows the main screen: a two-page pager with the profile page at index 0 and the activity page
 * at index 1, plus two buttons that switch pages and a highlight that follows the selected page.
 * It listens for the app's REFRESH_MESSAGE_INTENT broadcast and then asks the activity page to
 * update its unread-message count. It passes attendance updates from the activity page to the
 * profile page. Logout sends a tokened request, clears local push state on success, and then opens
 * the login screen.
 */
package com.syrirex.ramaindonesiashinta;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.ViewPagerAdapter;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.DBHelper.ConfigDB;
import com.syrirex.ramaindonesiashinta.Fragment.ActivityFragment;
import com.syrirex.ramaindonesiashinta.Fragment.ProfileFragment;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.DialogTerminal;
import com.syrirex.ramaindonesiashinta.Helper.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActivityFragment.AttendanceStatusUpdated so the activity page can report status
 * changes, which this class forwards to the profile page.
 */
public class MenuActivity extends BaseActivity implements ActivityFragment.AttendanceStatusUpdated {

    /**
     * Tag for the logout request in the shared queue; onDestroy and the dialog's cancel listener
     * use the same tag to drop that request.
     */
    private final String NETWORK_TAG = "ProfileFragment";

    private ProgressDialog progressDialog;
    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    AppCompatButton menuProfileButton;
    AppCompatButton menuActivityButton;

    /**
     * Matches only the REFRESH_MESSAGE_INTENT action, so the receiver reacts to nothing else.
     */
    public static final IntentFilter INTENT_FILTER = createIntentFilter();
    /**
     * Set by registerNotificationActivityReceiver and posted again on every refresh broadcast.
     */
    private Runnable actionRunnable;

    private static IntentFilter createIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_MESSAGE_INTENT");
        return filter;
    }

    /**
     * Stores the runnable before registering, so a broadcast that arrives right after registration
     * already has work to post. RECEIVER_NOT_EXPORTED accepts broadcasts only from this app.
     */
    protected void registerNotificationActivityReceiver(Runnable actionRunnable) {
        this.actionRunnable = actionRunnable;
        ContextCompat.registerReceiver(this, notificationActivityReceiver, INTENT_FILTER, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Must follow a register call; unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    protected void unRegisterNotificationActivityReceiver() {
        unregisterReceiver(this.notificationActivityReceiver);
    }

    /**
     * Sends the same action the filter matches; MessageDetailActivity sends it directly after
     * marking a message read.
     */
    protected void sendRefreshMessageBroadcast() {
        sendBroadcast(new Intent("REFRESH_MESSAGE_INTENT"));
    }

    public class NotificationActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Any other action falls through the switch and does nothing.
            switch (intent.getAction()) {
                case "REFRESH_MESSAGE_INTENT":
                    // The no-argument Handler binds to the looper of the calling thread, which is
                    // the main thread here, so the refresh runs after onReceive returns.
                    final Handler handler = new Handler();
                    handler.post(actionRunnable);
                    break;
            }
        }
    }

    /**
     * One instance is kept so that unregister gets the same object that was registered.
     */
    private NotificationActivityReceiver notificationActivityReceiver = new NotificationActivityReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);

        setTitle(getString(R.string.app_title));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher_round);

        Client.reloadDataUser(MenuActivity.this);

        // The dialog is used only around the logout request; setCancelable(false) stops the back
        // key from dismissing it.
        progressDialog = new ProgressDialog(MenuActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(logoutOnCancelListener);

        menuProfileButton = findViewById(R.id.menu_profile_button);
        menuActivityButton = findViewById(R.id.menu_activity_button);

        // viewPager is assigned further down, but clicks can only happen after onCreate returns,
        // so the field is set by then.
        menuProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        menuActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        viewPager = findViewById(R.id.viewPager);

        // The order of addFrag calls fixes the indices: sendStatus, sendAdditionalStatus and the
        // refresh runnable cast getItem(0) to ProfileFragment and getItem(1) to ActivityFragment.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFrag(new ProfileFragment(), getString(R.string.profile));
        viewPagerAdapter.addFrag(new ActivityFragment(), getString(R.string.activity));

        viewPager.setAdapter(viewPagerAdapter);
        // The pager has only two pages, so a limit of 2 keeps both fragments alive whichever page
        // is shown.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Gives the selected background to the button of the chosen page and the default
                // background to the other; positions other than 0 and 1 change nothing.
                switch (position){
                    case 0:
                        menuProfileButton.setBackgroundDrawable(ContextCompat.getDrawable(MenuActivity.this, R.drawable.bg_btn_default_selected_selector));
                        menuActivityButton.setBackgroundDrawable(ContextCompat.getDrawable(MenuActivity.this, R.drawable.bg_btn_default_selector));
                        break;

                    case 1:
                        menuActivityButton.setBackgroundDrawable(ContextCompat.getDrawable(MenuActivity.this, R.drawable.bg_btn_default_selected_selector));
                        menuProfileButton.setBackgroundDrawable(ContextCompat.getDrawable(MenuActivity.this, R.drawable.bg_btn_default_selector));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // onPageSelected does not fire for the starting page, so page 0's button gets its
        // highlight here.
        menuProfileButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_btn_default_selected_selector));

        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as this activity.
        registerNotificationActivityReceiver(new Runnable() {
            @Override
            public void run() {
                ActivityFragment activityFragment = (ActivityFragment) viewPagerAdapter.getItem(1);
                activityFragment.updateTotalUnreadMessage();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow opens an about dialog that includes the app's signing-certificate
        // fingerprint; it has no button or listener.
        switch (item.getItemId()) {
            case android.R.id.home:
                DialogTerminal.simpleShow(
                        MenuActivity.this,
                        getString(R.string.about),
                        getString(R.string.app_name) +
                                " version 2.1.1 build 71\n" +
                                getString(R.string.copyright_rama_indonesia) +
                                "\n\nFingerprint :\n" + Utils.getCertificateSHA1Fingerprint(this),
                        null,
                        null
                );
                return true;

            case R.id.action_logout:
                logout();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and drops any logout request still pending, so its callbacks do
        // not touch a destroyed activity.
        super.onDestroy();
        unRegisterNotificationActivityReceiver();
        ClientNetwork.getNetwork(MenuActivity.this).cancelPendingRequests(NETWORK_TAG);
    }

    @Override
    public void sendStatus(String status) {
        ProfileFragment profileFragment = (ProfileFragment) viewPagerAdapter.getItem(0);
        profileFragment.updateAttendanceStatus(status);
    }

    @Override
    public void sendAdditionalStatus(String additionalStatus) {
        ProfileFragment profileFragment = (ProfileFragment) viewPagerAdapter.getItem(0);
        profileFragment.updateAdditionalStatus(additionalStatus);
    }

    @Override
    public void onBackPressed() {
        DialogTerminal.simpleShow(
                MenuActivity.this,
                getString(R.string.confirmation),
                getString(R.string.are_you_sure_to_exit),
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                    }
                }
        );
    }

    /**
     * Flow: queue a GET with the user's token, show the dialog, then in the callback dismiss the
     * dialog, parse the JSON and leave for the login screen. A network error keeps the user on
     * this screen and shows a toast.
     */
    private void logout(){
        StringRequest request = RequestTerminal.getWithToken(
                Client.getClient().getUser().getToken(),
                Constant.GET_ENDPOINT(this) + "/rest_auth/get_logout",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        // The dialog is dismissed before parsing, so it also closes when the JSON
                        // is bad.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        try {
                            JSONObject responseObject = new JSONObject(data);
                            // Cleanup runs only when status_code is 200, but any parsable reply
                            // still leads to login. For example, a status_code of 401 skips the
                            // cleanup and opens LoginActivity anyway.
                            if (responseObject.getInt("status_code") == 200) {
                                ConfigDB configDB = new ConfigDB(MenuActivity.this);
                                // Passes the single key android_fcm_token to
                                // removeAllConfigurations, then closes the database right away.
                                configDB.removeAllConfigurations(
                                        new String[]{
                                                "android_fcm_token"
                                        }
                                );
                                configDB.close();

                                FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.subscribe_name));
                                // Topics are layered. For customer 5 and project 7 the user leaves
                                // "name", "name-5" and "name-5-7", where name is the
                                // subscribe_name string.
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.subscribe_name) + "-" + Client.getClient().getUser().getCustomerId());
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.subscribe_name) + "-" + Client.getClient().getUser().getCustomerId() + "-" + Client.getClient().getUser().getProjectId());

                            }

                            // finish() takes this screen off the back stack, so Back from login
                            // does not come back here.
                            Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } catch (JSONException je) {
                            // Malformed JSON leaves the user logged in on this screen.
                            Toast.makeText(MenuActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(MenuActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                    }
                }
        );
        // Caching is turned off so that every logout goes to the server.
        request.setShouldCache(false);
        ClientNetwork.getNetwork(MenuActivity.this).addToRequestQueue(request, NETWORK_TAG);
        // Volley delivers callbacks later on the main thread, so showing the dialog after queuing
        // still happens before any callback dismisses it.
        progressDialog.show();
    }

    /**
     * Drops every queued request under NETWORK_TAG, which stops the logout before the user is sent
     * to login.
     */
    private DialogInterface.OnCancelListener logoutOnCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            ClientNetwork.getNetwork(MenuActivity.this).getRequestQueue().cancelAll(NETWORK_TAG);
            dialogInterface.dismiss();
        }
    };
}
