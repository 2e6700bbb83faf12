/*
 * Changes the user's password by posting the old and new passwords through
 * RequestTerminal.postDataWithToken with the user's token. changePassword checks the two
 * new-password fields locally before anything is sent, and a non-cancelable progress dialog covers
 * the request until either listener dismisses it. On status_code 200 a password remembered in the
 * app's shared preferences is updated and the screen closes. Otherwise the server's message or a
 * generic error is shown and the fields stay as they were. onDestroy cancels a request that is
 * still pending under NETWORK_TAG.
 */
package com.syrirex.ramaindonesiashinta;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in user's password. The new password must match its re-entry; the server
 * checks the old one.
 */
public class ChangePasswordActivity extends BaseActivity {
    /**
     * Requests are queued under this tag so that onDestroy can cancel only this screen's request.
     */
    private final String NETWORK_TAG = "ChangePasswordActivity";

    EditText oldPasswordEditText;
    EditText newPasswordEditText;
    EditText confirmPasswordEditText;
    Button submitButton;
    Button cancelButton;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle(R.string.change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This runs before changePassword reads the token from Client.getClient().getUser().
        Client.reloadDataUser(this);

        oldPasswordEditText = findViewById(R.id.oldPasswordEditText);
        newPasswordEditText = findViewById(R.id.newPasswordEditText);
        confirmPasswordEditText = findViewById(R.id.confirmPasswordEditText);
        submitButton = findViewById(R.id.submitButton);
        cancelButton = findViewById(R.id.cancelButton);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        // The dialog cannot be dismissed by the user, so the form stays blocked until a listener
        // dismisses it.
        progressDialog.setCancelable(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void changePassword() {
        // The old password is not checked here, and an empty value is sent as it is.
        String oldPassword = oldPasswordEditText.getText().toString();
        final String newPassword = newPasswordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        // An empty new password is refused the same way as a mismatched re-entry.
        if (newPassword.isEmpty() || !newPassword.equals(confirmPassword)) {
            // For example, "abc" followed by the re-entry "abd" is refused, and nothing is sent.
            Toast.makeText(this, R.string.invalid_change_password, Toast.LENGTH_LONG).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);

        // The dialog is shown before queueing, and each of the two listeners dismisses it.
        progressDialog.show();

        StringRequest request = RequestTerminal.postDataWithToken(
                Client.getClient().getUser().getToken(),
                Constant.GET_ENDPOINT(this) + Constant.POST_CHANGE_PASSWORD,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-numeric status_code throws JSONException and ends
                            // in the generic toast below.
                            if (jsonObject.getInt("status_code") == 200) {
                                // A password remembered by the login screen would be stale now.
                                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_app_key, getPackageName()), Context.MODE_PRIVATE);
                                // The stored value is overwritten only when one exists, so no
                                // password is newly saved. commit writes it synchronously before
                                // the screen finishes.
                                if (sharedPreferences.contains("password")) {
                                    sharedPreferences.edit().putString("password", newPassword).commit();
                                }
                                Toast.makeText(ChangePasswordActivity.this, R.string.update_password_success, Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                // When the body has no "message", the generic server-error text is
                                // used instead.
                                Toast.makeText(ChangePasswordActivity.this, jsonObject.optString("message", getString(R.string.internal_server_error)), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ChangePasswordActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Every network failure shows the same text, whatever its cause.
                        Toast.makeText(ChangePasswordActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                    }
                });
        // Only this one request is queued per tap; the dialog blocks further taps until it is
        // answered.
        ClientNetwork.getNetwork(this).addToRequestQueue(request, NETWORK_TAG);
    }
}
