/*
 * Sends the user's non-attendance confirmation with the chosen status and a typed reason to the
 * server through RequestTerminal.postDataWithToken. The label passed in by the caller is turned
 * back into a status id with Constant.ATTENDANCE_STATUS_ID, and the request is refused locally
 * when the label is missing or unknown. A non-cancelable progress dialog covers the request. On
 * status_code 200 the server's record id and date, together with the label, go back to the caller
 * and the screen finishes. Any other outcome shows a toast and leaves the screen open for another
 * try.
 */
package com.syrirex.ramaindonesiashinta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
 * Confirms a day without attendance (off, sick or leave). The caller passes the chosen status
 * label as "attendance_status"; on success the new record's id (long), its date and that label go
 * back with RESULT_OK.
 */
public class ConfirmNonAttendActivity extends BaseActivity {
    /**
     * Requests are queued under this tag so that onDestroy can cancel only this screen's request.
     */
    private final String NETWORK_TAG = "ConfirmNonAttendActivity";

    TextView statusTextView;
    EditText reasonEditText;
    Button submitButton;
    Button cancelButton;

    /**
     * The label stays null when the caller passed no extra, and process refuses to send in that
     * case.
     */
    private String attendanceStatus;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_non_attend);
        setTitle(R.string.confirmation_absent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This runs before process reads the user's token and ids.
        Client.reloadDataUser(this);

        // The localized label of R.string.off, sick or leave_full.
        attendanceStatus = getIntent().getStringExtra("attendance_status");

        statusTextView = findViewById(R.id.status_textView);
        reasonEditText = findViewById(R.id.reasonEditText);
        submitButton = findViewById(R.id.submitButton);
        cancelButton = findViewById(R.id.cancelButton);

        statusTextView.setText(getString(R.string.your_confirmation_status_is) + " " + attendanceStatus);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        // The dialog cannot be dismissed by the user, so the form stays blocked until a listener
        // dismisses it.
        progressDialog.setCancelable(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                process();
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

    private void process() {
        // Off, sick or leave; null for a label that has no status.
        String statusId = attendanceStatus == null ? null : Constant.ATTENDANCE_STATUS_ID(this, attendanceStatus);
        // A null status id means an internal error toast and no request.
        if (statusId == null) {
            Toast.makeText(this, R.string.internal_error, Toast.LENGTH_LONG).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The customer and project ids are turned into strings here, while the level id is already
        // a string.
        params.put("customer_id", String.valueOf(Client.getClient().getUser().getCustomerId()));
        params.put("project_id", String.valueOf(Client.getClient().getUser().getProjectId()));
        params.put("level_id", Client.getClient().getUser().getLevelId());
        params.put("absent_status_id", statusId);
        // The reason is trimmed and may be empty; nothing checks it before sending.
        params.put("absent_reason", reasonEditText.getText().toString().trim());
        // The created_type field marks the record as submitted from this client.
        params.put("created_type", Constant.TYPE_SUBMIT_FROM_CLIENT);

        progressDialog.show();

        StringRequest request = RequestTerminal.postDataWithToken(
                Client.getClient().getUser().getToken(),
                Constant.GET_ENDPOINT(this) + Constant.POST_STATUS_NON_ATTENDANCE,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject result = new JSONObject(response);
                            // A missing status_code throws JSONException and ends in the generic
                            // toast, with no result set.
                            if (result.getInt("status_code") == 200) {
                                Toast.makeText(ConfirmNonAttendActivity.this, R.string.status_success, Toast.LENGTH_LONG).show();
                                // absent_id goes back as a long, which the activity page reads
                                // with getLongExtra.
                                Intent intent = new Intent();
                                // A missing absent_id or absent_date also throws, so the screen
                                // then stays open with no result set.
                                intent.putExtra("absent_id", result.getLong("absent_id"));
                                intent.putExtra("absent_date", result.getString("absent_date"));
                                // The label the caller sent is passed back unchanged, so the
                                // caller can show it next to the new record.
                                intent.putExtra("attendance_status", attendanceStatus);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                // When the body has no "message", the generic server-error text is
                                // used instead.
                                Toast.makeText(ConfirmNonAttendActivity.this, result.optString("message", getString(R.string.internal_server_error)), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ConfirmNonAttendActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Any network failure leaves the screen open with the form intact, so the
                        // user can submit again.
                        Toast.makeText(ConfirmNonAttendActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                    }
                });
        // The request joins the shared queue under this screen's tag.
        ClientNetwork.getNetwork(this).addToRequestQueue(request, NETWORK_TAG);
    }
}
