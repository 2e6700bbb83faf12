/*
 * Posts a subject and message, along with the user's customer and project ids, as an authorised
 * request. The screen closes when the server's JSON reports status_code 200. sendMessage checks
 * both fields first. It then shows a non-cancellable progress dialog and disables the button until
 * the response or error listener runs; both listeners undo these two steps. The request carries
 * NETWORK_TAG, so onDestroy can cancel one still pending.
 */
package com.syrirex.ramaindonesiashinta;

import android.app.ProgressDialog;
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
 * Lets a supervisor send a message with a subject to the users of his customer and project. The
 * server delivers it; nothing is stored locally.
 */
public class SendMessageActivity extends BaseActivity {
    /**
     * Tag on the POST request, so onDestroy can cancel it by tag.
     */
    private final String NETWORK_TAG = "SendMessageActivity";

    EditText subjectEditText;
    EditText messageEditText;
    Button sendMessageButton;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        setTitle(R.string.send_message);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Client.reloadDataUser(this);

        subjectEditText = findViewById(R.id.subject_EditText);
        messageEditText = findViewById(R.id.message_EditText);
        sendMessageButton = findViewById(R.id.send_message_Button);

        // Made non-cancellable, so back or an outside touch cannot hide it while the request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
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

    private void sendMessage() {
        // Both texts are trimmed, so input made only of whitespace counts as empty and is sent
        // without its outer spaces.
        String subject = subjectEditText.getText().toString().trim();
        String message = messageEditText.getText().toString().trim();

        // The subject is checked first, so when both fields are empty only the subject toast
        // appears.
        if (subject.isEmpty()) {
            Toast.makeText(this, R.string.subject_cannot_be_empty, Toast.LENGTH_LONG).show();
            return;
        }

        if (message.isEmpty()) {
            Toast.makeText(this, R.string.message_cannot_be_empty, Toast.LENGTH_LONG).show();
            return;
        }

        // Form fields of the POST. The ids are read from the current user at send time.
        Map<String, String> params = new HashMap<>();
        params.put("subject", subject);
        params.put("message", message);
        params.put("customer_id", String.valueOf(Client.getClient().getUser().getCustomerId()));
        params.put("project_id", String.valueOf(Client.getClient().getUser().getProjectId()));

        progressDialog.show();
        // Disabled together with the dialog so a second tap cannot queue a duplicate message.
        sendMessageButton.setEnabled(false);

        StringRequest request = RequestTerminal.postDataWithToken(
                Client.getClient().getUser().getToken(),
                Constant.GET_ENDPOINT(this) + Constant.POST_USER_MESSAGE,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the screen becomes usable again even when
                        // the body cannot be read.
                        progressDialog.dismiss();
                        sendMessageButton.setEnabled(true);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Success is read from status_code in the JSON body. Any other code,
                            // or a body without that key (getInt then throws JSONException),
                            // counts as a failure. In that case the screen stays open with the
                            // typed text kept.
                            if (jsonObject.getInt("status_code") == 200) {
                                Toast.makeText(SendMessageActivity.this, R.string.message_sent_success, Toast.LENGTH_LONG).show();
                                // The screen closes only after a reported success.
                                finish();
                            } else {
                                Toast.makeText(SendMessageActivity.this, R.string.message_failed_send, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(SendMessageActivity.this, R.string.message_failed_send, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors end here. The typed subject and message stay in
                        // place so the user can try again.
                        progressDialog.dismiss();
                        sendMessageButton.setEnabled(true);
                        Toast.makeText(SendMessageActivity.this, R.string.message_failed_send, Toast.LENGTH_LONG).show();
                    }
                });
        // Queued under NETWORK_TAG so onDestroy can cancel it.
        ClientNetwork.getNetwork(this).addToRequestQueue(request, NETWORK_TAG);
    }
}
