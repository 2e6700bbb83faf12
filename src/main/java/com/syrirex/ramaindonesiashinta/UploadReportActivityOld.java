/*
 * Lets a user review and upload report records saved locally through ReportDB, one absent id and
 * date at a time. refreshView fills a spinner with the absent id / date pairs that still have
 * reports, and picking one sets absentId and absentDate. updateTotalReportsInformation then uses
 * those two fields to count each report category and label the category buttons. Each category
 * button opens a detail screen only when its count is above zero. Pressing upload collects the
 * record ids of the chosen absent into reportIds, and uploadDataReports sends them one request at
 * a time; each callback removes the head id and calls uploadDataReports again until the list is
 * empty or the run is stopped.
 */
package com.syrirex.ramaindonesiashinta;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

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
import com.syrirex.ramaindonesiashinta.Helper.ImageProcessing;
import com.syrirex.ramaindonesiashinta.Helper.IntentTerminal;
import com.syrirex.ramaindonesiashinta.Helper.VolleyMultipartRequest;
import com.syrirex.ramaindonesiashinta.Model.Document;
import com.syrirex.ramaindonesiashinta.Model.FacingShareProductCategory;
import com.syrirex.ramaindonesiashinta.Model.ListItem;
import com.syrirex.ramaindonesiashinta.Model.OrderProduct;
import com.syrirex.ramaindonesiashinta.Model.ProductExchange;
import com.syrirex.ramaindonesiashinta.Model.StockOpnameProduct;
import com.syrirex.ramaindonesiashinta.Model.UserReview;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared between the click handlers and the upload callbacks, so the
 * counters, reportIds and the upload button's label carry state from one request to the next.
 */
public class UploadReportActivityOld extends BaseActivity {

    /**
     * Tag attached to every upload request queued by uploadDataReports, so stopping a run in
     * uploadReports can cancel all of them through this single tag.
     */
    private final String NETWORK_TAG = "UPLOAD_REPORT";

    AppCompatSpinner outstandingReportDateSpinner;
    AppCompatButton photoEvidenceButton;
    AppCompatButton stockOpnameProductsButton;
    AppCompatButton facingShareProductCategoriesButton;
    AppCompatButton orderProductsButton;
    AppCompatButton productExchangesButton;
    AppCompatButton reviewUserButton;
    AppCompatTextView totalOutstandingTextView;
    AppCompatTextView totalSentTextView;
    AppCompatTextView totalFailedTextView;
    ProgressBar progressBar;
    AppCompatButton uploadReportButton;

    private Gson gson;

    private String userIdentity;
    /**
     * Zero when the intent carries no absent_id. updateTotalReportsInformation then skips the
     * per-absent category counts, and the spinner listener replaces the value once a pair with
     * another id is picked.
     */
    private long absentId;
    private String absentDate;

    /**
     * totalReports counts every stored report of the user across all absents. totalSent and
     * totalFailed are reset at the start of each run and only grow during it.
     */
    private int totalReports;
    private int totalSent;
    private int totalFailed;

    /**
     * Per-category counts for the selected absent, refreshed by updateTotalReportsInformation; the
     * click handlers read them to decide whether to open a detail screen. When absentId is not
     * above zero only the review count is refreshed, and the other counts keep their previous
     * values, which start at zero.
     */
    private int totalCurrentPhotoEvidenceReports;
    private int totalCurrentStockOpnameProductsReports;
    private int totalCurrentFacingShareProductCategoriesReports;
    private int totalCurrentOrderProductsReports;
    private int totalCurrentProductExchangesReports;
    private int totalCurrentReviewUserReports;

    /**
     * Queue of ReportDB record ids for the current run. Index 0 is always the record being sent,
     * and every path through uploadDataReports and its callbacks removes it before moving on.
     */
    private List<Integer> reportIds;
    private ReportDB reportDB;

    /**
     * Spinner rows built by refreshView. The listener parses the selected row's text back into an
     * absent id and a date, so the row text format and that parsing must stay in step.
     */
    private List<ListItem> dateListItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_report_old);
        setTitle(getString(R.string.upload_reports));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        outstandingReportDateSpinner = findViewById(R.id.outstanding_report_date_spinner);
        photoEvidenceButton = findViewById(R.id.photo_evidence_button);
        stockOpnameProductsButton = findViewById(R.id.stock_opname_products_button);
        facingShareProductCategoriesButton = findViewById(R.id.facing_share_product_categories_button);
        orderProductsButton = findViewById(R.id.order_products_button);
        productExchangesButton = findViewById(R.id.product_exchanges_button);
        reviewUserButton = findViewById(R.id.review_user_button);
        totalOutstandingTextView = findViewById(R.id.total_outstanding_textView);
        totalSentTextView = findViewById(R.id.total_sent_textView);
        totalFailedTextView = findViewById(R.id.total_failed_textView);
        progressBar = findViewById(R.id.progressBar);
        uploadReportButton = findViewById(R.id.upload_report_button);

        // Each category button only delegates; the handler methods themselves check the matching
        // count before opening anything.
        photoEvidenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoEvidences();
            }
        });
        stockOpnameProductsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stockOpnameProducts();
            }
        });
        facingShareProductCategoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facingShareProductCategory();
            }
        });
        orderProductsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderProducts();
            }
        });
        productExchangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productExchanges();
            }
        });
        reviewUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reviewUsers();
            }
        });
        // The same button both starts and stops a run; uploadReports tells the two apart by the
        // button's current label.
        uploadReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadReports();
            }
        });

        // Shared Gson used to decode stored json_data into the model classes, and to encode the
        // review list handed to the next screen.
        gson = new Gson();

        // The identity, absent id and date passed by the caller pick which stored reports are
        // counted and uploaded; getStringExtra gives null when an extra was not supplied.
        userIdentity = getIntent().getStringExtra("user_identity");
        absentId = getIntent().getLongExtra("absent_id", 0);
        absentDate = getIntent().getStringExtra("absent_date");

        // ReportDB is created once here and then queried on every refresh, every upload step and
        // every category click.
        reportDB = new ReportDB(this);

        // Both lists are created once and afterwards only cleared and refilled in place.
        reportIds = new ArrayList<>();
        dateListItems = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume makes the counts and the date list reflect the database each
        // time the screen returns to the foreground, including after a detail screen closes.
        refreshView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, simply closes this screen.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads counts from ReportDB and writes them into the button labels as the label text followed
     * by the count in parentheses. For example, 3 stock opname records for the selected absent
     * give the stock opname label followed by " (3)". The review count is keyed by identity and
     * date only, not by absent id, and the outstanding total by identity alone, so both are
     * refreshed even when no absent is selected.
     */
    private void updateTotalReportsInformation(){
        if (absentId > 0) {
            totalCurrentPhotoEvidenceReports = reportDB.numberReports(userIdentity, absentId, absentDate, "PHOTO_EVIDENCE");
            photoEvidenceButton.setText(getString(R.string.photo_evidence) + " (" + totalCurrentPhotoEvidenceReports + ")");
            totalCurrentStockOpnameProductsReports = reportDB.numberReports(userIdentity, absentId, absentDate, "STOCK_OPNAME_PRODUCT");
            stockOpnameProductsButton.setText(getString(R.string.stock_opname_products) + " (" + totalCurrentStockOpnameProductsReports + ")");
            totalCurrentFacingShareProductCategoriesReports = reportDB.numberReports(userIdentity, absentId, absentDate, "FACING_SHARE_PRODUCT_CATEGORY");
            facingShareProductCategoriesButton.setText(getString(R.string.facing_share_product_categories) + " (" + totalCurrentFacingShareProductCategoriesReports + ")");
            totalCurrentOrderProductsReports = reportDB.numberReports(userIdentity, absentId, absentDate, "ORDER_PRODUCT");
            orderProductsButton.setText(getString(R.string.order_products) + " (" + totalCurrentOrderProductsReports + ")");
            totalCurrentProductExchangesReports = reportDB.numberReports(userIdentity, absentId, absentDate, "PRODUCT_EXCHANGE");
            productExchangesButton.setText(getString(R.string.product_exchanges) + " (" + totalCurrentProductExchangesReports + ")");
        }
        totalCurrentReviewUserReports = reportDB.numberReports(userIdentity, absentDate, "REVIEW_PRODUCT");
        reviewUserButton.setText(getString(R.string.review_user) + " (" + totalCurrentReviewUserReports + ")");
        // This user-wide total, not the selected absent's count, is what uploadReports checks
        // before starting a run.
        totalReports = reportDB.numberReports(userIdentity);
        totalOutstandingTextView.setText(String.valueOf(totalReports));
    }

    private void photoEvidences(){
        // A zero count means there is nothing to show, so the tap is ignored instead of opening an
        // empty screen; the other category handlers use the same guard with their own counts.
        if (totalCurrentPhotoEvidenceReports <= 0) {
            return;
        }
        IntentTerminal.showPhotoEvidence(this, userIdentity, absentId, absentDate, false);
    }

    private void stockOpnameProducts(){
        if (totalCurrentStockOpnameProductsReports <= 0) {
            return;
        }
        IntentTerminal.showStockOpnameProduct(this, userIdentity, absentId, absentDate, "");
    }

    private void facingShareProductCategory(){
        if (totalCurrentFacingShareProductCategoriesReports <= 0) {
            return;
        }
        IntentTerminal.showFacingShareProductCategory(this, userIdentity, absentId, absentDate, "", 1);
    }

    private void orderProducts(){
        if (totalCurrentOrderProductsReports <= 0) {
            return;
        }
        IntentTerminal.showOrderProduct(this, userIdentity, absentId, absentDate, "");
    }

    private void productExchanges(){
        if (totalCurrentProductExchangesReports <= 0) {
            return;
        }
        IntentTerminal.showProductExchange(this, userIdentity, absentId, absentDate);
    }

    /**
     * Unlike the other category screens, the review screen gets its data passed in. Stored review
     * records for this identity and date are decoded into UserReview objects and handed over as
     * one JSON array string.
     */
    private void reviewUsers(){
        if (totalCurrentReviewUserReports <= 0) {
            return;
        }
        List<UserReview> userReviews = new ArrayList<>();
        Cursor cursor = reportDB.getReports(userIdentity, absentDate, "REVIEW_PRODUCT");
        // moveToFirst returns false only for an empty cursor, so rows are read only when at least
        // one exists; the loop then walks them with moveToNext until it passes the last row.
        if (cursor.moveToFirst() || cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                String jsonData = cursor.getString(cursor.getColumnIndex("json_data"));
                userReviews.add(new Gson().fromJson(jsonData, UserReview.class));
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (userReviews.size() > 0) {
            // Only the JSON list and the identity come from this screen; the remaining arguments
            // to showAttendedUsers are fixed values.
            IntentTerminal.showAttendedUsers(this, gson.toJson(userReviews), userIdentity, 0, 0, 0, null, "", "TODAY");
        }
    }

    /**
     * Starts or stops an upload run, depending on the button label. Starting requires totalReports
     * above zero, resets the sent and failed counters, relabels the button to stop and loads the
     * ids of the selected absent's reports. Stopping cancels the queued requests by tag and
     * restores the label.
     */
    private void uploadReports(){
        if (uploadReportButton.getText().toString().equals(getString(R.string.upload_reports))) {
            if (totalReports > 0) {
                // Counters and their labels are reset before any request goes out, so the numbers
                // shown describe only this run.
                totalSent = 0;
                totalFailed = 0;
                totalSentTextView.setText(String.valueOf(totalSent));
                totalFailedTextView.setText(String.valueOf(totalFailed));
                // The label must read stop before uploadDataReports is called, because
                // uploadDataReports sends only while the label reads stop.
                uploadReportButton.setText(R.string.stop);

                reportIds.clear();
                // Only records of the selected absent id and date are queued, even though the
                // start check used the user-wide total. If this query returns no rows, reportIds
                // stays empty and the first uploadDataReports call ends the run at once.
                Cursor cursor = reportDB.getReports(userIdentity, absentId, absentDate);
                if (cursor.moveToFirst() || cursor.getCount() > 0) {
                    while (!cursor.isAfterLast()) {
                        int recordId = cursor.getInt(cursor.getColumnIndex("id"));
                        reportIds.add(recordId);
                        cursor.moveToNext();
                    }
                }
                cursor.close();

                // Progress runs from 0 to the number of queued ids. Each finished record advances
                // it by one, because progress is set to max minus the ids left: for example, 5
                // queued with 3 left shows 2.
                progressBar.setMax(reportIds.size());
                progressBar.setProgress(0);

                // Only the first record is sent here; the rest follow one by one from the request
                // callbacks.
                uploadDataReports();
            }
        }
        else {
            // After the cancel, the label no longer reads stop, so any callback that still arrives
            // cannot make uploadDataReports send another record. Records not yet sent stay in the
            // database for a later run.
            ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
            progressBar.setProgress(0);
            uploadReportButton.setText(R.string.upload_reports);
            // Refreshing after a stop updates the counts and the date list with whatever was
            // deleted before the stop.
            refreshView();
        }
    }

    /**
     * Sends the record at the head of reportIds and returns. The request's success or error
     * callback then removes that head, updates the counters and progress, and calls this method
     * again, so only one upload is in flight at a time. A record is deleted from ReportDB only
     * when the server's JSON reply has status_code 200; failed records stay stored for a later
     * run. The chain ends when the list is empty, which resets the button and refreshes the view,
     * or when the label no longer reads stop.
     */
    private void uploadDataReports() {
        if (reportIds.size() > 0 && uploadReportButton.getText().toString().equals(getString(R.string.stop))) {
            // The id stays at index 0 while its request is pending; the callbacks read it again
            // from there to know which record to delete.
            int recordId = reportIds.get(0);
            Cursor cursor = reportDB.getReport(recordId);
            if (cursor.moveToFirst()) {
                // This local absentId is read from the record and shadows the field, so the
                // absent_id sent to the server is the one stored with the report.
                int absentId = cursor.getInt(cursor.getColumnIndex("absent_id"));
                cursor.getString(cursor.getColumnIndex("absent_date"));
                String jsonData = cursor.getString(cursor.getColumnIndex("json_data"));
                // category selects which model json_data is decoded into, which endpoint is called
                // and which form fields are built.
                String category = cursor.getString(cursor.getColumnIndex("category"));

                // At most one of these two is set below. Plain form posts use the StringRequest
                // from RequestTerminal, while photo evidence needs a multipart request to carry
                // the image.
                StringRequest reportRequest = null;
                VolleyMultipartRequest photoEvidenceRequest = null;
                // Facing share posts the product category id and the customer and competitor
                // facing sizes, each converted to a string.
                if (category.equals("FACING_SHARE_PRODUCT_CATEGORY")) {
                    FacingShareProductCategory facingShareProductCategory = gson.fromJson(jsonData, FacingShareProductCategory.class);
                    Map<String, String> params = new ArrayMap<>();
                    params.put("absent_id", String.valueOf(absentId));
                    params.put("product_category_id", String.valueOf(facingShareProductCategory.id));
                    params.put("facing_share_customer_size", String.valueOf(facingShareProductCategory.facing_share_customer_size));
                    params.put("facing_share_competitor_size", String.valueOf(facingShareProductCategory.facing_share_competitor_size));
                    // The bearer token is read from the logged-in client when the request is
                    // built. The path is appended to the endpoint that Constant returns for this
                    // context.
                    reportRequest = RequestTerminal.postDataWithToken(Client.getClient().getUser().getToken(),
                            Constant.GET_ENDPOINT(this) + "/rest_user/post_facing_share",
                            params,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(response);
                                        // Only a reply whose JSON status_code is 200 counts as
                                        // sent and deletes the stored record. Any other code, or a
                                        // body that is not JSON or lacks status_code (getInt
                                        // throws JSONException), counts as failed and leaves the
                                        // record in place.
                                        if (jsonObject.getInt("status_code") == 200){
                                            int recordId = reportIds.get(0);
                                            reportDB.deleteReport(recordId);
                                            totalSent += 1;
                                        }
                                        else {
                                            totalFailed += 1;
                                        }
                                    } catch (JSONException e) {
                                        totalFailed += 1;
                                    }

                                    totalSentTextView.setText(String.valueOf(totalSent));
                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    // Removing the head after the counters are updated, then
                                    // calling uploadDataReports, is what advances the chain to the
                                    // next record.
                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                    uploadDataReports();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A Volley error, whether from the network or an HTTP error
                                    // status, counts as failed. The record is kept and the chain
                                    // moves on exactly as it does after a reply.
                                    totalFailed += 1;
                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                    uploadDataReports();
                                }
                            });
                }
                else if (category.equals("STOCK_OPNAME_PRODUCT")) {
                    // Stock opname sends every quantity, stock flag and price field of the stored
                    // product, each converted with String.valueOf.
                    StockOpnameProduct stockOpnameProduct = gson.fromJson(jsonData, StockOpnameProduct.class);
                    Map<String, String> params = new ArrayMap<>();
                    params.put("absent_id", String.valueOf(absentId));
                    params.put("product_id", String.valueOf(stockOpnameProduct.id));
                    params.put("stock_opname_product_first_display_qty", String.valueOf(stockOpnameProduct.stock_opname_product_first_display_qty));
                    params.put("stock_opname_product_first_warehouse_qty", String.valueOf(stockOpnameProduct.stock_opname_product_first_warehouse_qty));
                    params.put("stock_opname_product_last_display_qty", String.valueOf(stockOpnameProduct.stock_opname_product_last_display_qty));
                    params.put("stock_opname_product_last_warehouse_qty", String.valueOf(stockOpnameProduct.stock_opname_product_last_warehouse_qty));
                    params.put("stock_opname_product_stock_in_qty", String.valueOf(stockOpnameProduct.stock_opname_product_stock_in_qty));
                    params.put("stock_opname_product_expired_qty", String.valueOf(stockOpnameProduct.stock_opname_product_expired_qty));
                    params.put("stock_opname_product_return_qty", String.valueOf(stockOpnameProduct.stock_opname_product_return_qty));
                    params.put("stock_opname_product_is_out_of_stock", String.valueOf(stockOpnameProduct.stock_opname_product_is_out_of_stock));
                    params.put("stock_opname_product_stock_qty", String.valueOf(stockOpnameProduct.stock_opname_product_stock_qty));
                    params.put("stock_opname_product_sell_in_qty", String.valueOf(stockOpnameProduct.stock_opname_product_sell_in_qty));
                    params.put("stock_opname_product_sell_out_qty", String.valueOf(stockOpnameProduct.stock_opname_product_sell_out_qty));
                    params.put("stock_opname_product_recommended_selling_price", String.valueOf(stockOpnameProduct.stock_opname_product_recommended_selling_price));
                    params.put("stock_opname_product_price", String.valueOf(stockOpnameProduct.stock_opname_product_price));
                    params.put("stock_opname_product_promo_price", String.valueOf(stockOpnameProduct.stock_opname_product_promo_price));
                    // Reply handling is the same as in the facing share branch: status 200 deletes
                    // the record, anything else counts as failed, and both paths remove the head
                    // and continue.
                    reportRequest = RequestTerminal.postDataWithToken(Client.getClient().getUser().getToken(),
                            Constant.GET_ENDPOINT(this) + "/rest_user/post_stock_opname",
                            params,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(response);
                                        if (jsonObject.getInt("status_code") == 200){
                                            int recordId = reportIds.get(0);
                                            reportDB.deleteReport(recordId);
                                            totalSent += 1;
                                        }
                                        else {
                                            totalFailed += 1;
                                        }
                                    } catch (JSONException e) {
                                        totalFailed += 1;
                                    }

                                    totalSentTextView.setText(String.valueOf(totalSent));
                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                    uploadDataReports();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    totalFailed += 1;
                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                    uploadDataReports();
                                }
                            });
                }
                else if (category.equals("ORDER_PRODUCT")) {
                    // Order posts only the product id and the ordered quantity, with the same
                    // reply handling as the other form posts.
                    OrderProduct orderProduct = gson.fromJson(jsonData, OrderProduct.class);
                    Map<String, String> params = new ArrayMap<>();
                    params.put("absent_id", String.valueOf(absentId));
                    params.put("product_id", String.valueOf(orderProduct.id));
                    params.put("order_product_qty", String.valueOf(orderProduct.order_product_qty));
                    reportRequest = RequestTerminal.postDataWithToken(Client.getClient().getUser().getToken(),
                            Constant.GET_ENDPOINT(this) + "/rest_user/post_order",
                            params,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(response);
                                        if (jsonObject.getInt("status_code") == 200){
                                            int recordId = reportIds.get(0);
                                            reportDB.deleteReport(recordId);
                                            totalSent += 1;
                                        }
                                        else {
                                            totalFailed += 1;
                                        }
                                    } catch (JSONException e) {
                                        totalFailed += 1;
                                    }

                                    totalSentTextView.setText(String.valueOf(totalSent));
                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                    uploadDataReports();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    totalFailed += 1;
                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                    uploadDataReports();
                                }
                            });
                }
                else if (category.equals("PHOTO_EVIDENCE")) {
                    // Photo evidence is sent as multipart form data, with the text fields from
                    // getParams and the image from getByteData. document is final because those
                    // anonymous overrides read it.
                    final Document document = gson.fromJson(jsonData, Document.class);
                    // This branch builds its request directly rather than through RequestTerminal,
                    // so its Authorization header is added in getHeaders below.
                    photoEvidenceRequest = new VolleyMultipartRequest(Request.Method.POST,
                            Constant.GET_ENDPOINT(this) + "/rest_user/post_document",
                            new Response.Listener<NetworkResponse>() {
                                @Override
                                public void onResponse(NetworkResponse response) {
                                    // The raw reply bytes are turned into a string with the
                                    // platform default charset before JSON parsing.
                                    String responseString = new String(response.data);
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(responseString);
                                        if (jsonObject.getInt("status_code") == 200) {
                                            int recordId = reportIds.get(0);
                                            reportDB.deleteReport(recordId);
                                            totalSent += 1;
                                        } else {
                                            totalFailed += 1;
                                        }

                                        // Here the label updates, the head removal and the next
                                        // call sit inside the try, so the catch below repeats them
                                        // for a reply that is not valid JSON.
                                        totalSentTextView.setText(String.valueOf(totalSent));
                                        totalFailedTextView.setText(String.valueOf(totalFailed));

                                        reportIds.remove(0);
                                        progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                        uploadDataReports();
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        // A malformed reply counts as failed and still advances
                                        // the chain, so one bad response does not stall the run.
                                        totalFailed += 1;
                                        totalFailedTextView.setText(String.valueOf(totalFailed));

                                        reportIds.remove(0);
                                        progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                        uploadDataReports();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network or HTTP errors are printed, counted as failed, and
                                    // the chain moves on with the record kept.
                                    error.printStackTrace();

                                    totalFailed += 1;
                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                    uploadDataReports();
                                }
                            }
                    ) {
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
                            params.put("transaction_absent_document_title", document.transaction_absent_document_title);
                            params.put("transaction_absent_document_description", document.transaction_absent_document_description);
                            params.put("transaction_absent_document_category", document.transaction_absent_document_category);
                            params.put("transaction_absent_document_type", String.valueOf(document.transaction_absent_document_type));
                            return params;
                        }
                        @Override
                        protected Map<String, DataPart> getByteData() {
                            Map<String, DataPart> params = new HashMap<>();
                            Uri imageUri = Uri.parse(document.image_uri_path);
                            InputStream inputStream = null;
                            BitmapDrawable imageBitmapDrawable = null;
                            try {
                                inputStream = getContentResolver().openInputStream(imageUri);
                                Bitmap imageBitmap;
                                // The stream is decoded into a Drawable and cast to BitmapDrawable
                                // to get the Bitmap that is scaled below.
                                imageBitmap = ((BitmapDrawable)Drawable.createFromStream(
                                        inputStream, imageUri.toString()
                                )).getBitmap();
                                inputStream.close();

                                // Shrink to at most 320 px wide, or 240 px high when the width already fits
                                float changeScale;
                                if (imageBitmap.getWidth() > 320) {
                                    // Width is checked first. A 1280 x 960 image gives 320 / 1280
                                    // = 0.25 and becomes 320 x 240. A 300 x 600 image fits in
                                    // width, gets 240 / 600 = 0.4 and becomes 120 x 240. A 200 x
                                    // 100 image keeps scale 1. Because only one side sets the
                                    // scale, a 400 x 2000 image becomes 320 x 1600.
                                    changeScale = 320 / (float)imageBitmap.getWidth();
                                }
                                else if (imageBitmap.getHeight() > 240) {
                                    changeScale = 240 / (float)imageBitmap.getHeight();
                                }
                                else changeScale = 1.0f;

                                float scaledWidth = imageBitmap.getWidth() * changeScale;
                                float scaledHeight = changeScale * imageBitmap.getHeight();
                                // The int casts truncate the scaled sizes to whole pixels, and the
                                // true flag asks createScaledBitmap for filtered scaling.
                                imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int)scaledWidth, (int)scaledHeight, true);

                                imageBitmapDrawable = new BitmapDrawable(getResources(), imageBitmap);
                            }
                            catch (IOException e) {
                                // do nothing
                            }
                            // imageBitmapDrawable stays null when reading failed, and that is what
                            // leaves the image part out.
                            if (imageBitmapDrawable != null) {
                                params.put("transaction_absent_document_filename", new DataPart(
                                        document.transaction_absent_document_filename, ImageProcessing.getFileDataFromDrawable(UploadReportActivityOld.this, imageBitmapDrawable), "image/jpeg"));
                            }
                            return params;
                        }
                    };
                }
                else if (category.equals("REVIEW_PRODUCT")) {
                    // Review posts the nine score fields of the stored review.
                    UserReview userReview = gson.fromJson(jsonData, UserReview.class);
                    Map<String, String> params = new ArrayMap<>();
                    params.put("absent_id", String.valueOf(absentId));
                    // The reviewer's level id comes from the logged-in client at upload time, not
                    // from the stored record.
                    params.put("user_review_by_user_level_id", String.valueOf(
                            Client.getClient().getUser().getLevelId()
                    ));
                    params.put("user_review_performance", String.valueOf(userReview.user_review_performance));
                    params.put("user_review_discipline", String.valueOf(userReview.user_review_discipline));
                    params.put("user_review_aggressiveness", String.valueOf(userReview.user_review_aggressiveness));
                    params.put("user_review_communication_skill", String.valueOf(userReview.user_review_communication_skill));
                    params.put("user_review_equipment", String.valueOf(userReview.user_review_equipment));
                    params.put("user_review_product_display", String.valueOf(userReview.user_review_product_display));
                    params.put("user_review_product_knowledge", String.valueOf(userReview.user_review_product_knowledge));
                    params.put("user_review_product_stock", String.valueOf(userReview.user_review_product_stock));
                    params.put("user_review_target_and_achievement", String.valueOf(userReview.user_review_target_and_achievement));
                    reportRequest = RequestTerminal.postDataWithToken(Client.getClient().getUser().getToken(),
                            Constant.GET_ENDPOINT(this) + "/rest_user/post_review_user",
                            params,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(response);
                                        if (jsonObject.getInt("status_code") == 200){
                                            int recordId = reportIds.get(0);
                                            reportDB.deleteReport(recordId);
                                            totalSent += 1;
                                        }
                                        else {
                                            totalFailed += 1;
                                        }
                                    } catch (JSONException e) {
                                        totalFailed += 1;
                                    }

                                    totalSentTextView.setText(String.valueOf(totalSent));
                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                    uploadDataReports();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    totalFailed += 1;
                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                    uploadDataReports();
                                }
                            });
                }
                else if (category.equals("PRODUCT_EXCHANGE")) {
                    // Product exchange posts the product, quantity, source and consumer details.
                    // String.valueOf turns a null field into the text "null".
                    ProductExchange productExchange = gson.fromJson(jsonData, ProductExchange.class);
                    Map<String, String> params = new ArrayMap<>();
                    params.put("absent_id", String.valueOf(absentId));
                    params.put("product_id", String.valueOf(productExchange.product_id));
                    params.put("product_exchange_qty", String.valueOf(productExchange.product_exchange_qty));
                    params.put("product_exchange_source_name", String.valueOf(productExchange.product_exchange_source_name));
                    params.put("product_exchange_consumer_fullname", String.valueOf(productExchange.product_exchange_consumer_fullname));
                    params.put("product_exchange_consumer_address", String.valueOf(productExchange.product_exchange_consumer_address));
                    params.put("product_exchange_consumer_id_card", String.valueOf(productExchange.product_exchange_consumer_id_card));
                    params.put("product_exchange_consumer_id_card_type_name", String.valueOf(productExchange.product_exchange_consumer_id_card_type_name));
                    params.put("product_exchange_consumer_phone_number", String.valueOf(productExchange.product_exchange_consumer_phone_number));
                    params.put("product_exchange_consumer_email", String.valueOf(productExchange.product_exchange_consumer_email));
                    reportRequest = RequestTerminal.postDataWithToken(Client.getClient().getUser().getToken(),
                            Constant.GET_ENDPOINT(this) + "/rest_user/post_exchange",
                            params,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(response);
                                        if (jsonObject.getInt("status_code") == 200){
                                            int recordId = reportIds.get(0);
                                            reportDB.deleteReport(recordId);
                                            totalSent += 1;
                                        }
                                        else {
                                            totalFailed += 1;
                                        }
                                    } catch (JSONException e) {
                                        totalFailed += 1;
                                    }

                                    totalSentTextView.setText(String.valueOf(totalSent));
                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                    uploadDataReports();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    totalFailed += 1;
                                    totalFailedTextView.setText(String.valueOf(totalFailed));

                                    reportIds.remove(0);
                                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                                    uploadDataReports();
                                }
                            });
                }

                // Only one request is queued per call, tagged with NETWORK_TAG so a stop can
                // cancel it. Caching is switched off so the reply is not served from Volley's
                // cache.
                if (reportRequest != null) {
                    reportRequest.setShouldCache(false);
                    ClientNetwork.getNetwork(this).addToRequestQueue(reportRequest, NETWORK_TAG);
                }
                else if (photoEvidenceRequest != null) {
                    photoEvidenceRequest.setShouldCache(false);
                    ClientNetwork.getNetwork(this).addToRequestQueue(photoEvidenceRequest, NETWORK_TAG);
                }
                else {
                    // A category with no matching branch builds no request. It is counted as
                    // failed, kept in the database and skipped, so the run continues.
                    totalFailed += 1;
                    totalFailedTextView.setText(String.valueOf(totalFailed));

                    reportIds.remove(0);
                    progressBar.setProgress(progressBar.getMax() - reportIds.size());
                    uploadDataReports();
                }
            }
            else {
                // A record removed since the run began is skipped, so the run goes on.
                reportIds.remove(0);
                progressBar.setProgress(progressBar.getMax() - reportIds.size());
                uploadDataReports();
            }
            // The cursor is closed on every path through this block; the queued requests use only
            // values already read out of it.
            cursor.close();
        }
        else if (reportIds.size() == 0) {
            uploadReportButton.setText(R.string.upload_reports);
            refreshView();
        }
    }

    /**
     * Rebuilds the spinner from the absent id / date pairs that still have stored reports, keeps
     * the current pair selected when it is among them, and then refreshes the counts.
     */
    private void refreshView(){
        dateListItems.clear();
        // If the current absent id and date are not in the list, index 0 stays selected.
        int selectedIndex = 0;

        Cursor cursor = reportDB.getOutstandingLists();
        if (cursor.moveToFirst() || cursor.getCount() > 0) {
            int index = 0;
            while (!cursor.isAfterLast()){
                int tempAbsentId = cursor.getInt(cursor.getColumnIndex("absent_id"));
                String tempAbsentDate = cursor.getString(cursor.getColumnIndex("absent_date"));
                // Both the id and the date must match for a row to be preselected.
                if (tempAbsentId == absentId && tempAbsentDate.equals(absentDate)) {
                    selectedIndex = index;
                }
                dateListItems.add(
                        new ListItem()
                                .setText(tempAbsentId + " / " + tempAbsentDate)
                                .setIconResourceId(R.drawable.ic_action_time_white)
                );
                index++;
                cursor.moveToNext();
            }
        }
        cursor.close();

        // With no outstanding pairs, a single placeholder row is shown; the listener recognises it
        // by its text and ignores it.
        if (dateListItems.size() == 0) {
            dateListItems.add(
                    new ListItem()
                            .setText(getString(R.string.no_outstanding_report_found))
                            .setIconResourceId(R.drawable.ic_action_close_cancel_white)
            );
        }

        // A new adapter is set on every refresh, so the spinner shows the rows just read.
        outstandingReportDateSpinner.setAdapter(new ListArrayAdapter(
                this, R.layout.list_row_menu_layout, R.id.label_text_view,
                ContextCompat.getColor(this, R.color.colorAccent),
                ContextCompat.getColor(this, R.color.colorPrimary),
                dateListItems, null));
        // The selection can reach the listener, which changes the fields only when the absent id
        // differs from the current one.
        outstandingReportDateSpinner.setSelection(selectedIndex);
        outstandingReportDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The placeholder row is matched by its text, so a real row must never read the
                // same as the no-outstanding string.
                String absentIdAndDateText = dateListItems.get(position).getText();
                if (absentIdAndDateText.equals(getString(R.string.no_outstanding_report_found))) {
                    return;
                }
                // The row was built as id, then " / ", then date, so the split gives the id at
                // index 0 and the date at index 1.
                String[] absentIdAndDate = absentIdAndDateText.split(" / ");
                // Integer.valueOf requires the id part to fit in an int; the parsed value is then
                // widened to long for the comparison with absentId.
                long selectedAbsentId = Integer.valueOf(absentIdAndDate[0]);
                String selectedAbsentDate = absentIdAndDate[1];
                // Only a change of absent id updates the fields and counts. Picking a row with the
                // same id but another date leaves absentDate as it was.
                if (selectedAbsentId != absentId) {
                    absentId = selectedAbsentId;
                    absentDate = selectedAbsentDate;
                    updateTotalReportsInformation();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs after the spinner is rebuilt, so the button labels and the outstanding total match
        // the current absent even if the listener never fires.
        updateTotalReportsInformation();
    }
}
