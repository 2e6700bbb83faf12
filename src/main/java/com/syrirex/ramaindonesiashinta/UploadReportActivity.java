/*
 * Sends the user's locally stored reports to the server and shows how many are outstanding, sent
 * and failed. onResume rebuilds a spinner of outstanding absent id and date pairs from ReportDB
 * and loads per-category counts for the selected pair; choosing another pair reloads those counts.
 * Pressing the button collects the ids of the matching stored reports into a queue.
 * uploadDataReports posts the head of that queue and waits for its callback before removing it and
 * posting the next, so at most one request is in flight. The button label doubles as the running
 * flag, and a report row is deleted only when the server answers with status_code 200.
 */
package com.syrirex.ramaindonesiashinta;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.ListArrayAdapter;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.VolleyMultipartRequest;
import com.syrirex.ramaindonesiashinta.Model.Document;
import com.syrirex.ramaindonesiashinta.Model.FacingShareProductCategory;
import com.syrirex.ramaindonesiashinta.Model.ListItem;
import com.syrirex.ramaindonesiashinta.Model.OrderProduct;
import com.syrirex.ramaindonesiashinta.Model.ProductExchange;
import com.syrirex.ramaindonesiashinta.Model.StockOpnameProduct;
import com.syrirex.ramaindonesiashinta.Model.UserReview;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields are shared by the view refresh, the button handler and the chained network
 * callbacks, which all read and change the same queue and tallies.
 */
public class UploadReportActivity extends BaseActivity {

    /**
     * Its label is read as state: the upload_reports text means idle, and the stop text means an
     * upload chain is running.
     */
    AppCompatButton uploadReportButton;

    /**
     * Lists outstanding absent id and date pairs; picking one changes the pair held in absentId
     * and absentDate.
     */
    AppCompatSpinner outstandingReportDateSpinner;

    /**
     * Per-category counts for the selected pair, filled by updateTotalReportsInformation.
     */
    TextView photoEvidenceTextView;
    TextView stockOpnameTextView;
    TextView facingShareTextView;
    TextView orderProductsTextView;
    TextView productExchangesTextView;
    TextView reviewUserTextView;

    /**
     * Outstanding count over all of the user's stored reports, followed by the sent and failed
     * tallies of the current run.
     */
    AppCompatTextView totalOutstandingTextView;
    AppCompatTextView totalSentTextView;
    AppCompatTextView totalFailedTextView;

    /**
     * Max is the queue length at the start of a run; progress is the number of queue entries
     * handled so far.
     */
    ProgressBar progressBar;

    /**
     * Selected absent id and date, taken first from the launching intent and later from the
     * spinner; absentId is 0 when the intent carries none, which limits
     * updateTotalReportsInformation to the review and overall counts.
     */
    private long absentId;
    private String absentDate;
    private String userIdentity;

    /**
     * Count of all stored reports for userIdentity; a run starts only when it is above zero.
     */
    private int totalReports;
    /**
     * Per-run tallies, reset to zero when a run starts; each queued report ends as sent or failed,
     * except rows found missing, which are skipped without being counted.
     */
    private int totalSent;
    private int totalFailed;

    /**
     * Counts for the selected pair, refreshed together by updateTotalReportsInformation.
     */
    private int totalCurrentPhotoEvidenceReports;
    private int totalCurrentStockOpnameProductsReports;
    private int totalCurrentFacingShareProductCategoriesReports;
    private int totalCurrentOrderProductsReports;
    private int totalCurrentProductExchangesReports;
    private int totalCurrentReviewUserReports;

    private ReportDB reportDB;
    /**
     * Queue of report row ids for the current run; index 0 is the report being sent, and every
     * completion path removes it before moving on.
     */
    private List<Integer> reportIds;
    /**
     * Rows backing the spinner, in the same order as its positions, so onItemSelected can read the
     * chosen label by position.
     */
    private List<ListItem> dateListItems;

    /**
     * Turns each stored json_data string back into the model class chosen by the row's category.
     */
    private Gson gson;

    /**
     * Tag put on every upload request, so stopping the run or destroying the activity can cancel
     * them together.
     */
    private final String NETWORK_TAG = "UploadReportActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_report);

        setTitle(getString(R.string.upload_reports));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Reloaded here and on each resume; the upload requests later read the token and level id
        // from Client.getClient().getUser().
        Client.reloadDataUser(this);

        outstandingReportDateSpinner = findViewById(R.id.outstanding_report_date_spinner);

        photoEvidenceTextView = findViewById(R.id.photoEvidenceTextView);
        stockOpnameTextView = findViewById(R.id.stockOpnameTextView);
        facingShareTextView = findViewById(R.id.facingShareTextView);
        orderProductsTextView = findViewById(R.id.orderProductsTextView);
        productExchangesTextView = findViewById(R.id.productExchangesTextView);
        reviewUserTextView = findViewById(R.id.reviewUserTextView);

        totalOutstandingTextView = findViewById(R.id.total_outstanding_textView);
        totalSentTextView = findViewById(R.id.total_sent_textView);
        totalFailedTextView = findViewById(R.id.total_failed_textView);

        progressBar = findViewById(R.id.progressBar);

        uploadReportButton = findViewById(R.id.upload_report_button);
        // The same handler starts and stops a run, and uploadReports decides which by the button
        // label.
        uploadReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadReports();
            }
        });

        gson = new Gson();

        // userIdentity fixes whose reports are counted and queued for the life of this screen; the
        // spinner can change absentId and absentDate but not this value.
        userIdentity = getIntent().getStringExtra("user_identity");
        absentId = getIntent().getLongExtra("absent_id", 0);
        absentDate = getIntent().getStringExtra("absent_date");

        reportDB = new ReportDB(this);
        reportIds = new ArrayList<>();
        dateListItems = new ArrayList<>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (reportDB != null) reportDB.close();
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Client.reloadDataUser(this);

        refreshView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            default: return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Queries ReportDB for each category count of the selected absent id and date and shows them.
     * It then shows the user's overall outstanding total, which is the value that gates
     * uploadReports.
     */
    private void updateTotalReportsInformation() {
        // The five absence-bound categories are counted only for a positive absent id; review
        // reports are counted by user and date alone.
        if (absentId > 0) {
            // These category strings are the same ones uploadDataReports switches on.
            totalCurrentPhotoEvidenceReports = reportDB.numberReports(userIdentity, absentId, absentDate, "PHOTO_EVIDENCE");
            photoEvidenceTextView.setText(String.valueOf(totalCurrentPhotoEvidenceReports));

            totalCurrentStockOpnameProductsReports = reportDB.numberReports(userIdentity, absentId, absentDate, "STOCK_OPNAME_PRODUCT");
            stockOpnameTextView.setText(String.valueOf(totalCurrentStockOpnameProductsReports));

            totalCurrentFacingShareProductCategoriesReports = reportDB.numberReports(userIdentity, absentId, absentDate, "FACING_SHARE_PRODUCT_CATEGORY");
            facingShareTextView.setText(String.valueOf(totalCurrentFacingShareProductCategoriesReports));

            totalCurrentOrderProductsReports = reportDB.numberReports(userIdentity, absentId, absentDate, "ORDER_PRODUCT");
            orderProductsTextView.setText(String.valueOf(totalCurrentOrderProductsReports));

            totalCurrentProductExchangesReports = reportDB.numberReports(userIdentity, absentId, absentDate, "PRODUCT_EXCHANGE");
            productExchangesTextView.setText(String.valueOf(totalCurrentProductExchangesReports));
        }

        totalCurrentReviewUserReports = reportDB.numberReports(userIdentity, absentDate, "REVIEW_PRODUCT");
        reviewUserTextView.setText(String.valueOf(totalCurrentReviewUserReports));

        // totalReports covers every stored report of the user, not just the selected pair. If the
        // selected pair has none, a run still starts, the queue is empty, and uploadDataReports
        // resets the button at once.
        totalReports = reportDB.numberReports(userIdentity);
        totalOutstandingTextView.setText(String.valueOf(totalReports));
    }

    /**
     * Starts a run when idle or stops the running one, judged by the button label.
     */
    private void uploadReports() {
        if (uploadReportButton.getText().toString().equals(getString(R.string.upload_reports))) {
            // With nothing stored the press does nothing and the label stays on upload.
            if (totalReports > 0) {
                totalSent = 0;
                totalFailed = 0;

                totalSentTextView.setText(String.valueOf(totalSent));
                totalFailedTextView.setText(String.valueOf(totalFailed));
                // Switching the label to stop is what lets uploadDataReports keep going, so it
                // must happen before the first call below.
                uploadReportButton.setText(R.string.stop);

                // Drops any ids left from a stopped run, because the stop branch does not empty
                // the queue.
                reportIds.clear();

                // Only the row ids are read here; each row is loaded again by getReport just
                // before it is sent.
                Cursor reportObject = reportDB.getReports(userIdentity, absentId, absentDate);

                // Walks every row from the first; an empty cursor leaves the queue empty.
                if (reportObject.moveToFirst() || reportObject.getCount() > 0) {
                    while (!reportObject.isAfterLast()) {
                        int reportId = reportObject.getInt(reportObject.getColumnIndex("id"));

                        reportIds.add(reportId);

                        reportObject.moveToNext();
                    }
                }
                reportObject.close();

                // Example: 4 ids give max 4 and progress 0; after each completion progress is 4
                // minus the remaining ids, so it goes 1, 2, 3, 4.
                progressBar.setMax(reportIds.size());
                progressBar.setProgress(0);

                uploadDataReports();
            }
        } else {
            // Cancels the request queued under the tag; resetting the label below also makes any
            // later call of uploadDataReports stop before sending.
            ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);

            progressBar.setProgress(0);

            uploadReportButton.setText(R.string.upload_reports);
            // refreshView recounts from the database, so reports sent before the stop drop out of
            // the outstanding totals.
            refreshView();
        }
    }

    /**
     * Sends the report at the head of reportIds and returns. The next call comes from that
     * request's success or error listener, or straight from this method when the row is missing or
     * its category unknown. This way reports go out one after another in queue order.
     */
    private void uploadDataReports() {
        if (reportIds.size() > 0) {
            // A label other than stop means the run was stopped, so the head is left in place and
            // nothing is sent.
            if (uploadReportButton.getText().toString().equals(getString(R.string.stop))) {
                // Head of the queue. The listeners below read index 0 again to delete it, which
                // holds because no other request is in flight meanwhile.
                int reportId = reportIds.get(0);

                Cursor reportObject = reportDB.getReport(reportId);

                // If the row is missing (removed since the run began), it is skipped.
                if (reportObject.moveToFirst()) {
                    // These locals shadow the fields, so the absent_id posted is the one stored in
                    // the row, not the spinner selection.
                    int absentId = reportObject.getInt(reportObject.getColumnIndex("absent_id"));
                    String absentDate = reportObject.getString(reportObject.getColumnIndex("absent_date"));
                    String jsonDataString = reportObject.getString(reportObject.getColumnIndex("json_data"));
                    String category = reportObject.getString(reportObject.getColumnIndex("category"));

                    // At most one of these is set by the category branches; both stay null for an
                    // unrecognised category.
                    StringRequest postData = null;
                    VolleyMultipartRequest postMultipartData = null;

                    // The facing share row's json becomes FacingShareProductCategory, and its id
                    // is sent as product_category_id.
                    if (category.equals("FACING_SHARE_PRODUCT_CATEGORY")) {
                        FacingShareProductCategory obj = gson.fromJson(jsonDataString, FacingShareProductCategory.class);

                        Map<String, String> params = new ArrayMap<>();
                        params.put("absent_id", String.valueOf(absentId));
                        params.put("product_category_id", String.valueOf(obj.id));
                        params.put("facing_share_customer_size", String.valueOf(obj.facing_share_customer_size));
                        params.put("facing_share_competitor_size", String.valueOf(obj.facing_share_competitor_size));

                        // Each of the ten competitor slots with a non-empty name adds name=size
                        // followed by #*#. Example: slot 1 named A with size 3, slot 2 empty, and
                        // slot 3 named B with size 5 give A=3#*#B=5#*#. No named slot gives an
                        // empty string.
                        String details = "";
                        if (obj.facing_share_competitor_1_name != null && !obj.facing_share_competitor_1_name.isEmpty()) details += obj.facing_share_competitor_1_name + "=" + String.valueOf(obj.facing_share_competitor_1_size) + "#*#";
                        if (obj.facing_share_competitor_2_name != null && !obj.facing_share_competitor_2_name.isEmpty()) details += obj.facing_share_competitor_2_name + "=" + String.valueOf(obj.facing_share_competitor_2_size) + "#*#";
                        if (obj.facing_share_competitor_3_name != null && !obj.facing_share_competitor_3_name.isEmpty()) details += obj.facing_share_competitor_3_name + "=" + String.valueOf(obj.facing_share_competitor_3_size) + "#*#";
                        if (obj.facing_share_competitor_4_name != null && !obj.facing_share_competitor_4_name.isEmpty()) details += obj.facing_share_competitor_4_name + "=" + String.valueOf(obj.facing_share_competitor_4_size) + "#*#";
                        if (obj.facing_share_competitor_5_name != null && !obj.facing_share_competitor_5_name.isEmpty()) details += obj.facing_share_competitor_5_name + "=" + String.valueOf(obj.facing_share_competitor_5_size) + "#*#";
                        if (obj.facing_share_competitor_6_name != null && !obj.facing_share_competitor_6_name.isEmpty()) details += obj.facing_share_competitor_6_name + "=" + String.valueOf(obj.facing_share_competitor_6_size) + "#*#";
                        if (obj.facing_share_competitor_7_name != null && !obj.facing_share_competitor_7_name.isEmpty()) details += obj.facing_share_competitor_7_name + "=" + String.valueOf(obj.facing_share_competitor_7_size) + "#*#";
                        if (obj.facing_share_competitor_8_name != null && !obj.facing_share_competitor_8_name.isEmpty()) details += obj.facing_share_competitor_8_name + "=" + String.valueOf(obj.facing_share_competitor_8_size) + "#*#";
                        if (obj.facing_share_competitor_9_name != null && !obj.facing_share_competitor_9_name.isEmpty()) details += obj.facing_share_competitor_9_name + "=" + String.valueOf(obj.facing_share_competitor_9_size) + "#*#";
                        if (obj.facing_share_competitor_10_name != null && !obj.facing_share_competitor_10_name.isEmpty()) details += obj.facing_share_competitor_10_name + "=" + String.valueOf(obj.facing_share_competitor_10_size) + "#*#";

                        params.put("facing_share_competitor_details", details);
                        params.put("facing_share_additional_notes", obj.facing_share_additional_notes);

                        // The token is read from Client when the request is built; the URL is the
                        // endpoint from Constant plus the path.
                        postData = RequestTerminal.postDataWithToken(Client.getClient().getUser().getToken(), Constant.GET_ENDPOINT(this) + "/rest_user/post_facing_share", params, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // Only status_code 200 deletes the row and counts as sent. Any
                                    // other code, or a body that is not JSON with an integer
                                    // status_code, counts as failed and leaves the row stored for
                                    // a later run.
                                    if (jsonObject.getInt("status_code") == 200) {
                                        int reportId = reportIds.get(0);

                                        reportDB.deleteReport(reportId);

                                        totalSent++;
                                    } else {
                                        totalFailed++;
                                    }
                                } catch (JSONException e) {
                                    totalFailed++;
                                }

                                totalSentTextView.setText(String.valueOf(totalSent));
                                totalFailedTextView.setText(String.valueOf(totalFailed));

                                // The head is removed only after its outcome is counted; progress
                                // is then max minus the ids remaining.
                                reportIds.remove(0);
                                progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                // Chains to the next report; this recursion through callbacks is
                                // what drives the whole run.
                                uploadDataReports();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or HTTP errors count as failed without touching the
                                // database, so the report stays outstanding.
                                totalFailed++;

                                totalFailedTextView.setText(String.valueOf(totalFailed));

                                reportIds.remove(0);
                                progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                uploadDataReports();
                            }
                        });
                    } else if (category.equals("STOCK_OPNAME_PRODUCT")) {
                        // Numeric and boolean stock opname fields are sent as their String.valueOf
                        // text, while the promo dates and notes are passed as stored strings.
                        StockOpnameProduct obj = gson.fromJson(jsonDataString, StockOpnameProduct.class);

                        Map<String, String> params = new ArrayMap<>();
                        params.put("absent_id", String.valueOf(absentId));
                        params.put("product_id", String.valueOf(obj.id));
                        params.put("stock_opname_product_first_display_qty", String.valueOf(obj.stock_opname_product_first_display_qty));
                        params.put("stock_opname_product_first_warehouse_qty", String.valueOf(obj.stock_opname_product_first_warehouse_qty));
                        params.put("stock_opname_product_last_display_qty", String.valueOf(obj.stock_opname_product_last_display_qty));
                        params.put("stock_opname_product_last_warehouse_qty", String.valueOf(obj.stock_opname_product_last_warehouse_qty));
                        params.put("stock_opname_product_stock_in_qty", String.valueOf(obj.stock_opname_product_stock_in_qty));
                        params.put("stock_opname_product_expired_qty", String.valueOf(obj.stock_opname_product_expired_qty));
                        params.put("stock_opname_product_return_qty", String.valueOf(obj.stock_opname_product_return_qty));
                        params.put("stock_opname_product_is_out_of_stock", String.valueOf(obj.stock_opname_product_is_out_of_stock));
                        params.put("stock_opname_product_stock_qty", String.valueOf(obj.stock_opname_product_stock_qty));
                        params.put("stock_opname_product_sell_in_qty", String.valueOf(obj.stock_opname_product_sell_in_qty));
                        params.put("stock_opname_product_sell_out_qty", String.valueOf(obj.stock_opname_product_sell_out_qty));
                        params.put("stock_opname_product_recommended_selling_price", String.valueOf(obj.stock_opname_product_recommended_selling_price));
                        params.put("stock_opname_product_price", String.valueOf(obj.stock_opname_product_price));
                        params.put("stock_opname_product_promo_price", String.valueOf(obj.stock_opname_product_promo_price));
                        params.put("stock_opname_product_promo_date_from", obj.stock_opname_product_promo_date_from);
                        params.put("stock_opname_product_promo_date_to", obj.stock_opname_product_promo_date_to);
                        params.put("stock_opname_additional_notes", obj.stock_opname_additional_notes);

                        postData = RequestTerminal.postDataWithToken(Client.getClient().getUser().getToken(), Constant.GET_ENDPOINT(this) + "/rest_user/post_stock_opname", params, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Logs the raw response body under the devlog tag before it is
                                // parsed.
                                Log.e("devlog", response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    if (jsonObject.getInt("status_code") == 200) {
                                        int reportId = reportIds.get(0);

                                        reportDB.deleteReport(reportId);

                                        totalSent++;
                                    } else {
                                        totalFailed++;
                                    }
                                } catch (JSONException e) {
                                    totalFailed++;
                                }

                                totalSentTextView.setText(String.valueOf(totalSent));
                                totalFailedTextView.setText(String.valueOf(totalFailed));

                                reportIds.remove(0);
                                progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                uploadDataReports();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                totalFailed++;

                                totalFailedTextView.setText(String.valueOf(totalFailed));

                                reportIds.remove(0);
                                progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                uploadDataReports();
                            }
                        });
                    } else if (category.equals("ORDER_PRODUCT")) {
                        // Order reports send only product id and quantity beside absent_id.
                        OrderProduct obj = gson.fromJson(jsonDataString, OrderProduct.class);

                        Map<String, String> params = new ArrayMap<>();
                        params.put("absent_id", String.valueOf(absentId));
                        params.put("product_id", String.valueOf(obj.id));
                        params.put("order_product_qty", String.valueOf(obj.order_product_qty));

                        postData = RequestTerminal.postDataWithToken(Client.getClient().getUser().getToken(), Constant.GET_ENDPOINT(this) + "/rest_user/post_order", params, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    if (jsonObject.getInt("status_code") == 200) {
                                        int reportId = reportIds.get(0);

                                        reportDB.deleteReport(reportId);

                                        totalSent++;
                                    } else {
                                        totalFailed++;
                                    }
                                } catch (JSONException e) {
                                    totalFailed++;
                                }

                                totalSentTextView.setText(String.valueOf(totalSent));
                                totalFailedTextView.setText(String.valueOf(totalFailed));

                                reportIds.remove(0);
                                progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                uploadDataReports();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                totalFailed++;

                                totalFailedTextView.setText(String.valueOf(totalFailed));

                                reportIds.remove(0);
                                progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                uploadDataReports();
                            }
                        });
                    } else if (category.equals("PHOTO_EVIDENCE")) {
                        // Photo evidence goes as a multipart request instead of a form post. The
                        // overrides below supply the auth header, the form fields and the file
                        // part.
                        Document obj = gson.fromJson(jsonDataString, Document.class);

                        postMultipartData = new VolleyMultipartRequest(Request.Method.POST, Constant.GET_ENDPOINT(this) + "/rest_user/post_document", new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                // The body bytes are decoded with the platform default charset
                                // before JSON parsing.
                                String resultResponse = new String(response.data);

                                try {
                                    JSONObject jsonObject = new JSONObject(resultResponse);

                                    if (jsonObject.getInt("status_code") == 200) {
                                        int reportId = reportIds.get(0);

                                        reportDB.deleteReport(reportId);

                                        totalSent++;
                                    } else {
                                        totalFailed++;
                                    }

                                    // Unlike the form posts, the tally update and the chaining
                                    // step sit inside the try, and the catch repeats them when the
                                    // body is not valid JSON.
                                    totalSentTextView.setText(String.valueOf(totalSent));
                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                    uploadDataReports();
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    totalFailed++;

                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                    uploadDataReports();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();

                                totalFailed++;

                                totalFailedTextView.setText(String.valueOf(totalFailed));

                                reportIds.remove(0);
                                progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                uploadDataReports();
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Authorization", "Bearer " + Client.getClient().getUser().getToken());

                                return headers;
                            }

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("absent_id", String.valueOf(absentId));
                                params.put("transaction_absent_document_title", obj.transaction_absent_document_title);
                                params.put("transaction_absent_document_description", obj.transaction_absent_document_description);
                                params.put("transaction_absent_document_category", obj.transaction_absent_document_category);
                                params.put("transaction_absent_document_type", String.valueOf(obj.transaction_absent_document_type));
                                params.put("transaction_absent_document_period_date_from", obj.transaction_absent_document_period_date_from);
                                params.put("transaction_absent_document_period_date_to", obj.transaction_absent_document_period_date_to);
                                return params;
                            }

                            @Override
                            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();

                                if (obj.document_raw != null)
                                    params.put("transaction_absent_document_filename", new VolleyMultipartRequest.DataPart(obj.transaction_absent_document_filename, obj.document_raw, "image/jpeg"));

                                return params;
                            }
                        };
                    } else if (category.equals("REVIEW_PRODUCT")) {
                        // The reviewer's level id comes from the signed-in user at send time, not
                        // from the stored report; the nine scores come from the row.
                        UserReview obj = gson.fromJson(jsonDataString, UserReview.class);

                        Map<String, String> params = new ArrayMap<>();
                        params.put("absent_id", String.valueOf(absentId));
                        params.put("user_review_by_user_level_id", String.valueOf(Client.getClient().getUser().getLevelId()));
                        params.put("user_review_performance", String.valueOf(obj.user_review_performance));
                        params.put("user_review_discipline", String.valueOf(obj.user_review_discipline));
                        params.put("user_review_aggressiveness", String.valueOf(obj.user_review_aggressiveness));
                        params.put("user_review_communication_skill", String.valueOf(obj.user_review_communication_skill));
                        params.put("user_review_equipment", String.valueOf(obj.user_review_equipment));
                        params.put("user_review_product_display", String.valueOf(obj.user_review_product_display));
                        params.put("user_review_product_knowledge", String.valueOf(obj.user_review_product_knowledge));
                        params.put("user_review_product_stock", String.valueOf(obj.user_review_product_stock));
                        params.put("user_review_target_and_achievement", String.valueOf(obj.user_review_target_and_achievement));

                        postData = RequestTerminal.postDataWithToken(Client.getClient().getUser().getToken(), Constant.GET_ENDPOINT(this) + "/rest_user/post_review_user", params, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e("devlog", response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    if (jsonObject.getInt("status_code") == 200) {
                                        int reportId = reportIds.get(0);

                                        reportDB.deleteReport(reportId);

                                        totalSent++;
                                    } else {
                                        totalFailed++;
                                    }
                                } catch (JSONException e) {
                                    totalFailed++;
                                }

                                totalSentTextView.setText(String.valueOf(totalSent));
                                totalFailedTextView.setText(String.valueOf(totalFailed));

                                reportIds.remove(0);
                                progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                uploadDataReports();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                totalFailed++;

                                totalFailedTextView.setText(String.valueOf(totalFailed));

                                reportIds.remove(0);
                                progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                uploadDataReports();
                            }
                        });
                    } else if (category.equals("PRODUCT_EXCHANGE")) {
                        // A product exchange sends the product id, quantity, source and the
                        // consumer's contact details, each through String.valueOf.
                        ProductExchange obj = gson.fromJson(jsonDataString, ProductExchange.class);

                        Map<String, String> params = new ArrayMap<>();
                        params.put("absent_id", String.valueOf(absentId));
                        params.put("product_id", String.valueOf(obj.product_id));
                        params.put("product_exchange_qty", String.valueOf(obj.product_exchange_qty));
                        params.put("product_exchange_source_name", String.valueOf(obj.product_exchange_source_name));
                        params.put("product_exchange_consumer_fullname", String.valueOf(obj.product_exchange_consumer_fullname));
                        params.put("product_exchange_consumer_address", String.valueOf(obj.product_exchange_consumer_address));
                        params.put("product_exchange_consumer_id_card", String.valueOf(obj.product_exchange_consumer_id_card));
                        params.put("product_exchange_consumer_id_card_type_name", String.valueOf(obj.product_exchange_consumer_id_card_type_name));
                        params.put("product_exchange_consumer_phone_number", String.valueOf(obj.product_exchange_consumer_phone_number));
                        params.put("product_exchange_consumer_email", String.valueOf(obj.product_exchange_consumer_email));

                        postData = RequestTerminal.postDataWithToken(Client.getClient().getUser().getToken(), Constant.GET_ENDPOINT(this) + "/rest_user/post_exchange", params, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    if (jsonObject.getInt("status_code") == 200) {
                                        int reportId = reportIds.get(0);

                                        reportDB.deleteReport(reportId);

                                        totalSent++;
                                    } else {
                                        totalFailed++;
                                    }
                                } catch (JSONException e) {
                                    totalFailed++;
                                }

                                totalSentTextView.setText(String.valueOf(totalSent));
                                totalFailedTextView.setText(String.valueOf(totalFailed));

                                reportIds.remove(0);
                                progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                uploadDataReports();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                totalFailed++;

                                totalFailedTextView.setText(String.valueOf(totalFailed));

                                reportIds.remove(0);
                                progressBar.setProgress(progressBar.getMax() - reportIds.size());

                                uploadDataReports();
                            }
                        });
                    }

                    // Requests are sent with caching off and under the shared tag, so a stop can
                    // cancel them.
                    if (postData != null) {
                        postData.setShouldCache(false);
                        ClientNetwork.getNetwork(this).addToRequestQueue(postData, NETWORK_TAG);
                    } else if (postMultipartData != null) {
                        postMultipartData.setShouldCache(false);
                        ClientNetwork.getNetwork(this).addToRequestQueue(postMultipartData, NETWORK_TAG);
                    } else {
                        totalFailed++;

                        totalFailedTextView.setText(String.valueOf(totalFailed));

                        reportIds.remove(0);
                        progressBar.setProgress(progressBar.getMax() - reportIds.size());

                        uploadDataReports();
                    }
                } else {
                    // A missing row changes neither tally, only the progress.
                    reportIds.remove(0);
                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                    uploadDataReports();
                }

                // Closed only after any synchronous recursive call above has returned, so nested
                // calls keep their own cursors open until they finish.
                reportObject.close();
            }
        } else {
            // An empty queue means the run is over, so the label returns to upload and refreshView
            // recounts what is still stored.
            if (reportIds.size() == 0) {
                uploadReportButton.setText(R.string.upload_reports);
                refreshView();
            }
        }
    }

    /**
     * Rebuilds the spinner from the outstanding absent id and date pairs in ReportDB, keeps the
     * current pair selected when it is listed, and reloads the counts.
     */
    private void refreshView() {
        dateListItems.clear();

        Cursor dateObjects = reportDB.getOutstandingLists();

        int i = 0;
        // Stays 0 when the current pair is not among the rows, so the first entry is shown
        // selected.
        int selectedIndex = 0;

        if (dateObjects.moveToFirst() || dateObjects.getCount() > 0) {
            while (!dateObjects.isAfterLast()) {
                long tmpAbsentId = dateObjects.getInt(dateObjects.getColumnIndex("absent_id"));
                String tmpDate = dateObjects.getString(dateObjects.getColumnIndex("absent_date"));

                // A match needs both the id and the date.
                if (tmpAbsentId == absentId && tmpDate.equals(absentDate)) selectedIndex = i;

                // The label joins id and date with a slash, and onItemSelected splits it on that
                // slash to get them back. Example: id 12 and date d give the label 12 / d.
                dateListItems.add(new ListItem().setText(tmpAbsentId + " / " + tmpDate).setIconResourceId(R.drawable.ic_action_time_white));

                i++;

                dateObjects.moveToNext();
            }
        }

        dateObjects.close();

        // Placeholder row so the spinner is never empty; onItemSelected checks for its text and
        // ignores it.
        if (dateListItems.size() == 0) dateListItems.add(new ListItem().setText(getString(R.string.no_outstanding_report_found)).setIconResourceId(R.drawable.ic_action_close_cancel_white));

        outstandingReportDateSpinner.setAdapter(new ListArrayAdapter(this,
                R.layout.list_row_menu_layout,
                R.id.label_text_view,
                ContextCompat.getColor(this, R.color.colorAccent),
                ContextCompat.getColor(this, R.color.colorPrimary),
                dateListItems, null));
        // If the listener is later called for the item that already matches absentId and
        // absentDate, the check inside it skips a redundant reload.
        outstandingReportDateSpinner.setSelection(selectedIndex);
        outstandingReportDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the label by position, so dateListItems must match the adapter contents.
                String dateData = dateListItems.get(position).getText();

                if (!dateData.equals(getString(R.string.no_outstanding_report_found))) {
                    // Example: 12 / d splits into 12 and d after trimming; the id is parsed into
                    // an int and compared against the long field.
                    String[] tmpList = dateData.split("/");
                    int tmpAbsentId = Integer.valueOf(tmpList[0].trim());
                    String tmpDate = tmpList[1].trim();

                    // A change of absent id or of date reloads the counts for that pair.
                    if (tmpAbsentId != absentId || !tmpDate.equals(absentDate)) {
                        absentId = tmpAbsentId;
                        absentDate = tmpDate;

                        updateTotalReportsInformation();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Counts are loaded here for the current pair, even when the spinner shows only the
        // placeholder.
        updateTotalReportsInformation();
    }
}
