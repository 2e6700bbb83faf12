/*
 * Lists product categories fetched page by page from the get_facing_share endpoint and lets the
 * user record, per category, a customer facing count plus up to ten named competitor counts. Each
 * fetched item is merged with any record kept in ReportDB under the key of user identity, absent
 * id, absent date, category id and the type FACING_SHARE_PRODUCT_CATEGORY, so locally saved counts
 * reappear after a reload. Tapping a row either hands the category id to another screen or, when
 * the target id is 1, opens a dialog whose save path writes the edited object to ReportDB as Gson
 * JSON and swaps the row in the adapter. The first load in onCreate, the endless list listener and
 * the search box all go through loadDataFacingShareProductList, which uses the page and _page
 * counters to decide whether another request is sent.
 */
package com.syrirex.ramaindonesiashinta;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import com.android.volley.toolbox.StringRequest;
import com.syrirex.ramaindonesiashinta.Adapter.BaseListView;
import com.syrirex.ramaindonesiashinta.Adapter.FacingShareProductCategoryAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.FacingShareProductCategoryListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Common.RequestTerminal;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.DialogTerminal;
import com.syrirex.ramaindonesiashinta.Helper.IntentTerminal;
import com.syrirex.ramaindonesiashinta.Model.FacingShareProductCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacingShareProductCategoryActivity extends BaseActivity {
    /**
     * Current search text: starts as an empty string, becomes null when an empty search is
     * submitted, and is sent as the q parameter, with null sent as an empty value.
     */
    private String query;
    /**
     * Together with absentId, absentDate, the category id and the report type, these values form
     * the key under which ReportDB records are read, replaced and deleted.
     */
    private String userIdentity;
    /**
     * Read from the intent with a default of 0 when the extra is missing; it is also sent to the
     * server as absent_id.
     */
    private long absentId;
    private String absentDate;
    /**
     * Group name taken from the intent; it replaces the title when it is non-empty and is sent as
     * product_category_group_name with every page request.
     */
    private String productCategoryGroup;

    /**
     * Chooses what a row tap does: 3 and 2 pass the category to IntentTerminal, 1 opens the facing
     * dialog, and any other value, including the default 0, makes a tap do nothing.
     */
    private int targetNextActivityId;

    /**
     * Opened in onCreate and closed in onDestroy; both the tap handler and the network response
     * handler read from it.
     */
    private ReportDB reportDB;
    private FacingShareProductCategoryAdapter facingShareProductCategoryAdapter;
    /**
     * Endless list that asks for more rows through its listener and shows the loading and no-data
     * rows set up in onCreate.
     */
    FacingShareProductCategoryListView listView;
    private SearchView searchView;

    /**
     * Root of the most recently inflated dialog; the save listener looks its fields up again from
     * here, so it must still refer to the dialog being confirmed.
     */
    private View facingShareProductCategoryDialogView;
    /**
     * Row object last tapped; the dialog listeners change this same instance, which is also the
     * adapter's item at the tapped position.
     */
    private FacingShareProductCategory facingShareProductCategory;

    /**
     * page is the next page number to request and _page the page most recently requested. A
     * request goes out only while they differ, and a successful non-empty response advances page
     * to make them differ again.
     */
    private int page;
    private int _page;

    /**
     * Choices for the competitor picker; refilled on every tap with only the competitors linked to
     * the tapped category.
     */
    ArrayAdapter<String> competitorArrayAdapter;
    /**
     * Parallel lists from the user profile: competitors.get(i) is linked to the comma-separated
     * category ids in competitorProductCategoryIds.get(i), so the second list must be at least as
     * long as the first.
     */
    ArrayList<String> competitors;
    ArrayList<String> competitorProductCategoryIds;

    /**
     * Tag on every request queued here, so onDestroy and the search box can cancel all of them at
     * once.
     */
    private final String NETWORK_TAG = "FacingShareProductCategoryActivity";

    /**
     * Reads the visit keys from the intent, wires the list, its paging listener and its row tap
     * handler, then requests the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facing_share_product_category);
        setTitle(R.string.facing_share_product_categories);

        // Shows the up arrow that onOptionsItemSelected handles by finishing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reloads the user data before the competitor lists are read from
        // Client.getClient().getUser() below.
        Client.reloadDataUser(this);

        // Opened before any load or tap can query it.
        reportDB = new ReportDB(this);

        // Starts unfiltered; an empty string is sent as q.
        query = "";

        userIdentity = getIntent().getStringExtra("user_identity");
        // Missing extras give 0 here, and that 0 becomes part of the ReportDB key and the
        // absent_id request parameter.
        absentId = getIntent().getLongExtra("absent_id", 0);
        absentDate = getIntent().getStringExtra("absent_date");
        productCategoryGroup = getIntent().getStringExtra("product_category_group_name");

        targetNextActivityId = getIntent().getIntExtra("target_next_activity_id", 0);

        // Expects the extra to be present; an empty group name keeps the default title set above.
        if (!productCategoryGroup.isEmpty())
            setTitle(productCategoryGroup);

        // Created empty; the tap handler fills it for the tapped category before any picker can
        // show it.
        competitorArrayAdapter = new ArrayAdapter<>(FacingShareProductCategoryActivity.this, R.layout.simple_list_item_layout);
        // These two lists are read once here, so a later reload of the user data in onResume does
        // not change them for this screen.
        competitors = Client.getClient().getUser().getCompetitors();
        competitorProductCategoryIds = Client.getClient().getUser().getCompetitorProductCategoryIds();

        listView = findViewById(R.id.listView);
        // The adapter starts with no rows; pages arrive through listView.addAll.
        facingShareProductCategoryAdapter = new FacingShareProductCategoryAdapter(FacingShareProductCategoryActivity.this, R.layout.list_row_product_category_layout, new ArrayList<FacingShareProductCategory>());

        listView.setLoadingView(R.layout.list_row_loading);
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(facingShareProductCategoryAdapter);
        // Called by the list when it wants more rows; the loader itself decides whether another
        // page remains.
        listView.setListener(new BaseListView.EndlessListener() {
            @Override
            public void loadData() {
                loadDataFacingShareProductList();
            }
        });
        // position is final because the dialog listeners created below use it later to swap the
        // row in the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Stored in the field so the dialog listeners, which run after this method
                // returns, act on this item.
                facingShareProductCategory = facingShareProductCategoryAdapter.getItem(position);

                // Values 3 and 2 pass the category id as a string to the next screen together with
                // the visit keys; only 1 builds the dialog below.
                if (targetNextActivityId == 3) {
                    IntentTerminal.showOrderProduct(FacingShareProductCategoryActivity.this, userIdentity, absentId, absentDate, String.valueOf(facingShareProductCategory.id));
                } else if (targetNextActivityId == 2) {
                    IntentTerminal.showStockOpnameProduct(FacingShareProductCategoryActivity.this, userIdentity, absentId, absentDate, String.valueOf(facingShareProductCategory.id));
                } else if (targetNextActivityId == 1) {
                    // Looks up the locally saved report for this category within the current
                    // visit.
                    Cursor reportCursor = reportDB.getReport(
                            userIdentity,
                            absentId,
                            absentDate,
                            String.valueOf(facingShareProductCategory.id),
                            "FACING_SHARE_PRODUCT_CATEGORY"
                    );

                    // moveToFirst places the cursor on the first row, which the getString call
                    // below reads.
                    if (reportCursor.moveToFirst() || reportCursor.getCount() > 0) {
                        // The stored JSON is decoded into a separate object so only chosen fields
                        // are copied onto the row object.
                        FacingShareProductCategory facingShareProductCategorySelected = new Gson().fromJson(
                                reportCursor.getString(reportCursor.getColumnIndex("json_data")),
                                FacingShareProductCategory.class
                        );

                        // Only the two totals are copied back here; the per-slot competitor names
                        // and sizes were already set on this object when its page was loaded.
                        facingShareProductCategory.facing_share_customer_size = facingShareProductCategorySelected.facing_share_customer_size;
                        facingShareProductCategory.facing_share_competitor_size = facingShareProductCategorySelected.facing_share_competitor_size;
                    }

                    // Closed before the dialog is built so the cursor is not held open while the
                    // user edits.
                    reportCursor.close();

                    // Rebuilds the picker choices for this category. Wrapping both sides in commas
                    // matches whole ids only: with ids "3,12,40" and category 12, ",3,12,40,"
                    // contains ",12,", while category 1 gives ",1,", which is not found even
                    // though "1" occurs inside "12".
                    competitorArrayAdapter.clear();
                    for (int i = 0; i < competitors.size(); i++) {
                        String competitorPcIds = "," + competitorProductCategoryIds.get(i) + ",";
                        String checkProductCategory = "," + String.valueOf(facingShareProductCategory.id) + ",";

                        if (competitorPcIds.contains(checkProductCategory))
                            competitorArrayAdapter.add(competitors.get(i));
                    }

                    // Inflated fresh on every tap and stored in the field, so the save listener
                    // reads the fields of this dialog and not of an earlier one.
                    facingShareProductCategoryDialogView = getLayoutInflater().inflate(R.layout.facing_share_product_category_layout, null);

                    final AppCompatTextView productCategoryNameTextView = facingShareProductCategoryDialogView.findViewById(R.id.product_category_name_textView);
                    final AppCompatTextView clientNameTextView = facingShareProductCategoryDialogView.findViewById(R.id.client_name_textView);

                    final AppCompatEditText customerSizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.customer_size_editText);

                    // Ten name and size pairs are looked up, one per competitor slot on the model.
                    final AppCompatEditText competitor1NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_1_name_editText);
                    final AppCompatEditText competitor1SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_1_size_editText);
                    final AppCompatEditText competitor2NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_2_name_editText);
                    final AppCompatEditText competitor2SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_2_size_editText);
                    final AppCompatEditText competitor3NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_3_name_editText);
                    final AppCompatEditText competitor3SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_3_size_editText);
                    final AppCompatEditText competitor4NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_4_name_editText);
                    final AppCompatEditText competitor4SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_4_size_editText);
                    final AppCompatEditText competitor5NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_5_name_editText);
                    final AppCompatEditText competitor5SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_5_size_editText);
                    final AppCompatEditText competitor6NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_6_name_editText);
                    final AppCompatEditText competitor6SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_6_size_editText);
                    final AppCompatEditText competitor7NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_7_name_editText);
                    final AppCompatEditText competitor7SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_7_size_editText);
                    final AppCompatEditText competitor8NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_8_name_editText);
                    final AppCompatEditText competitor8SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_8_size_editText);
                    final AppCompatEditText competitor9NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_9_name_editText);
                    final AppCompatEditText competitor9SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_9_size_editText);
                    final AppCompatEditText competitor10NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_10_name_editText);
                    final AppCompatEditText competitor10SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_10_size_editText);

                    final AppCompatEditText additionalNoteEditText = facingShareProductCategoryDialogView.findViewById(R.id.additional_note_editText);

                    // The form is prefilled from the object's current values, so a reopened row
                    // shows what was last saved locally or loaded from the server.
                    productCategoryNameTextView.setText(facingShareProductCategory.product_category_name);
                    clientNameTextView.setText(Client.getClient().getUser().getCustomerPrincipleName());

                    // Sizes are printed as numbers, so a slot that was never filled shows 0.
                    customerSizeEditText.setText(String.valueOf(facingShareProductCategory.facing_share_customer_size));

                    // A null name shows as empty text.
                    competitor1NameEditText.setText(facingShareProductCategory.facing_share_competitor_1_name != null ? facingShareProductCategory.facing_share_competitor_1_name : "");
                    competitor1SizeEditText.setText(String.valueOf(facingShareProductCategory.facing_share_competitor_1_size));
                    competitor2NameEditText.setText(facingShareProductCategory.facing_share_competitor_2_name != null ? facingShareProductCategory.facing_share_competitor_2_name : "");
                    competitor2SizeEditText.setText(String.valueOf(facingShareProductCategory.facing_share_competitor_2_size));
                    competitor3NameEditText.setText(facingShareProductCategory.facing_share_competitor_3_name != null ? facingShareProductCategory.facing_share_competitor_3_name : "");
                    competitor3SizeEditText.setText(String.valueOf(facingShareProductCategory.facing_share_competitor_3_size));
                    competitor4NameEditText.setText(facingShareProductCategory.facing_share_competitor_4_name != null ? facingShareProductCategory.facing_share_competitor_4_name : "");
                    competitor4SizeEditText.setText(String.valueOf(facingShareProductCategory.facing_share_competitor_4_size));
                    competitor5NameEditText.setText(facingShareProductCategory.facing_share_competitor_5_name != null ? facingShareProductCategory.facing_share_competitor_5_name : "");
                    competitor5SizeEditText.setText(String.valueOf(facingShareProductCategory.facing_share_competitor_5_size));
                    competitor6NameEditText.setText(facingShareProductCategory.facing_share_competitor_6_name != null ? facingShareProductCategory.facing_share_competitor_6_name : "");
                    competitor6SizeEditText.setText(String.valueOf(facingShareProductCategory.facing_share_competitor_6_size));
                    competitor7NameEditText.setText(facingShareProductCategory.facing_share_competitor_7_name != null ? facingShareProductCategory.facing_share_competitor_7_name : "");
                    competitor7SizeEditText.setText(String.valueOf(facingShareProductCategory.facing_share_competitor_7_size));
                    competitor8NameEditText.setText(facingShareProductCategory.facing_share_competitor_8_name != null ? facingShareProductCategory.facing_share_competitor_8_name : "");
                    competitor8SizeEditText.setText(String.valueOf(facingShareProductCategory.facing_share_competitor_8_size));
                    competitor9NameEditText.setText(facingShareProductCategory.facing_share_competitor_9_name != null ? facingShareProductCategory.facing_share_competitor_9_name : "");
                    competitor9SizeEditText.setText(String.valueOf(facingShareProductCategory.facing_share_competitor_9_size));
                    competitor10NameEditText.setText(facingShareProductCategory.facing_share_competitor_10_name != null ? facingShareProductCategory.facing_share_competitor_10_name : "");
                    competitor10SizeEditText.setText(String.valueOf(facingShareProductCategory.facing_share_competitor_10_size));

                    additionalNoteEditText.setText(String.valueOf(facingShareProductCategory.facing_share_additional_notes));

                    // With at least one linked competitor every name field becomes a picker
                    // limited to those names; with none, the name fields stay free text.
                    if (competitorArrayAdapter.getCount() > 0) {
                        setInputAsChooseItem(competitor1NameEditText);
                        setInputAsChooseItem(competitor2NameEditText);
                        setInputAsChooseItem(competitor3NameEditText);
                        setInputAsChooseItem(competitor4NameEditText);
                        setInputAsChooseItem(competitor5NameEditText);
                        setInputAsChooseItem(competitor6NameEditText);
                        setInputAsChooseItem(competitor7NameEditText);
                        setInputAsChooseItem(competitor8NameEditText);
                        setInputAsChooseItem(competitor9NameEditText);
                        setInputAsChooseItem(competitor10NameEditText);
                    }

                    // Passed as the second listener to DialogTerminal.dialogReportInput; it is
                    // non-null only when this row has a local record that can be removed.
                    DialogInterface.OnClickListener positiveOnClickListener = null;

                    if (facingShareProductCategory.on_local_save) {
                        positiveOnClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the local record for this category and visit.
                                reportDB.deleteReport(
                                        userIdentity,
                                        absentId,
                                        absentDate,
                                        String.valueOf(facingShareProductCategory.id),
                                        "FACING_SHARE_PRODUCT_CATEGORY"
                                );

                                // When the server also holds data for this row the in-memory
                                // values are kept; otherwise every count, name, detail string and
                                // note is reset so the row shows as empty again.
                                if (!facingShareProductCategory.on_server_save) {
                                    facingShareProductCategory.facing_share_customer_size = 0;
                                    facingShareProductCategory.facing_share_competitor_size = 0;
                                    facingShareProductCategory.facing_share_competitor_1_name = "";
                                    facingShareProductCategory.facing_share_competitor_1_size = 0;
                                    facingShareProductCategory.facing_share_competitor_2_name = "";
                                    facingShareProductCategory.facing_share_competitor_2_size = 0;
                                    facingShareProductCategory.facing_share_competitor_3_name = "";
                                    facingShareProductCategory.facing_share_competitor_3_size = 0;
                                    facingShareProductCategory.facing_share_competitor_4_name = "";
                                    facingShareProductCategory.facing_share_competitor_4_size = 0;
                                    facingShareProductCategory.facing_share_competitor_5_name = "";
                                    facingShareProductCategory.facing_share_competitor_5_size = 0;
                                    facingShareProductCategory.facing_share_competitor_6_name = "";
                                    facingShareProductCategory.facing_share_competitor_6_size = 0;
                                    facingShareProductCategory.facing_share_competitor_7_name = "";
                                    facingShareProductCategory.facing_share_competitor_7_size = 0;
                                    facingShareProductCategory.facing_share_competitor_8_name = "";
                                    facingShareProductCategory.facing_share_competitor_8_size = 0;
                                    facingShareProductCategory.facing_share_competitor_9_name = "";
                                    facingShareProductCategory.facing_share_competitor_9_size = 0;
                                    facingShareProductCategory.facing_share_competitor_10_name = "";
                                    facingShareProductCategory.facing_share_competitor_10_size = 0;
                                    facingShareProductCategory.facing_share_competitor_size = 0;
                                    facingShareProductCategory.facing_share_competitor_details = "";
                                    facingShareProductCategory.facing_share_additional_notes = "";
                                }

                                // Marks the row as having no local record, so the next tap on it
                                // passes a null second listener.
                                facingShareProductCategory.on_local_save = false;

                                // Swaps the changed object out and back in at its own position so
                                // the list shows the changed fields.
                                facingShareProductCategoryAdapter.remove(facingShareProductCategoryAdapter.getItem(position));
                                facingShareProductCategoryAdapter.insert(facingShareProductCategory, position);
                            }
                        };
                    }

                    // Builds the dialog with three listeners in order: save, the optional remove
                    // action above, and one that only dismisses.
                    AlertDialog alertDialog = DialogTerminal.dialogReportInput(
                            FacingShareProductCategoryActivity.this,
                            getString(R.string.facing_share_product_categories),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Fields are looked up from the stored dialog view when the
                                    // listener runs, so they return what the user typed or picked.
                                    AppCompatEditText customerSizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.customer_size_editText);

                                    AppCompatEditText competitor1NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_1_name_editText);
                                    AppCompatEditText competitor1SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_1_size_editText);
                                    AppCompatEditText competitor2NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_2_name_editText);
                                    AppCompatEditText competitor2SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_2_size_editText);
                                    AppCompatEditText competitor3NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_3_name_editText);
                                    AppCompatEditText competitor3SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_3_size_editText);
                                    AppCompatEditText competitor4NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_4_name_editText);
                                    AppCompatEditText competitor4SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_4_size_editText);
                                    AppCompatEditText competitor5NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_5_name_editText);
                                    AppCompatEditText competitor5SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_5_size_editText);
                                    AppCompatEditText competitor6NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_6_name_editText);
                                    AppCompatEditText competitor6SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_6_size_editText);
                                    AppCompatEditText competitor7NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_7_name_editText);
                                    AppCompatEditText competitor7SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_7_size_editText);
                                    AppCompatEditText competitor8NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_8_name_editText);
                                    AppCompatEditText competitor8SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_8_size_editText);
                                    AppCompatEditText competitor9NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_9_name_editText);
                                    AppCompatEditText competitor9SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_9_size_editText);
                                    AppCompatEditText competitor10NameEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_10_name_editText);
                                    AppCompatEditText competitor10SizeEditText = facingShareProductCategoryDialogView.findViewById(R.id.competitor_10_size_editText);

                                    AppCompatEditText additionalNoteEditText = facingShareProductCategoryDialogView.findViewById(R.id.additional_note_editText);

                                    // An empty size field counts as 0; any other text is parsed as
                                    // an int.
                                    facingShareProductCategory.facing_share_customer_size = customerSizeEditText.getText().toString().isEmpty() ? 0 : Integer.valueOf(customerSizeEditText.getText().toString());

                                    // Names are taken as shown, so a cleared picker gives an empty
                                    // name and that slot is left out of the details string below.
                                    facingShareProductCategory.facing_share_competitor_1_name = competitor1NameEditText.getText().toString();
                                    facingShareProductCategory.facing_share_competitor_1_size = competitor1SizeEditText.getText().toString().isEmpty() ? 0 : Integer.valueOf(competitor1SizeEditText.getText().toString());
                                    facingShareProductCategory.facing_share_competitor_2_name = competitor2NameEditText.getText().toString();
                                    facingShareProductCategory.facing_share_competitor_2_size = competitor2SizeEditText.getText().toString().isEmpty() ? 0 : Integer.valueOf(competitor2SizeEditText.getText().toString());
                                    facingShareProductCategory.facing_share_competitor_3_name = competitor3NameEditText.getText().toString();
                                    facingShareProductCategory.facing_share_competitor_3_size = competitor3SizeEditText.getText().toString().isEmpty() ? 0 : Integer.valueOf(competitor3SizeEditText.getText().toString());
                                    facingShareProductCategory.facing_share_competitor_4_name = competitor4NameEditText.getText().toString();
                                    facingShareProductCategory.facing_share_competitor_4_size = competitor4SizeEditText.getText().toString().isEmpty() ? 0 : Integer.valueOf(competitor4SizeEditText.getText().toString());
                                    facingShareProductCategory.facing_share_competitor_5_name = competitor5NameEditText.getText().toString();
                                    facingShareProductCategory.facing_share_competitor_5_size = competitor5SizeEditText.getText().toString().isEmpty() ? 0 : Integer.valueOf(competitor5SizeEditText.getText().toString());
                                    facingShareProductCategory.facing_share_competitor_6_name = competitor6NameEditText.getText().toString();
                                    facingShareProductCategory.facing_share_competitor_6_size = competitor6SizeEditText.getText().toString().isEmpty() ? 0 : Integer.valueOf(competitor6SizeEditText.getText().toString());
                                    facingShareProductCategory.facing_share_competitor_7_name = competitor7NameEditText.getText().toString();
                                    facingShareProductCategory.facing_share_competitor_7_size = competitor7SizeEditText.getText().toString().isEmpty() ? 0 : Integer.valueOf(competitor7SizeEditText.getText().toString());
                                    facingShareProductCategory.facing_share_competitor_8_name = competitor8NameEditText.getText().toString();
                                    facingShareProductCategory.facing_share_competitor_8_size = competitor8SizeEditText.getText().toString().isEmpty() ? 0 : Integer.valueOf(competitor8SizeEditText.getText().toString());
                                    facingShareProductCategory.facing_share_competitor_9_name = competitor9NameEditText.getText().toString();
                                    facingShareProductCategory.facing_share_competitor_9_size = competitor9SizeEditText.getText().toString().isEmpty() ? 0 : Integer.valueOf(competitor9SizeEditText.getText().toString());
                                    facingShareProductCategory.facing_share_competitor_10_name = competitor10NameEditText.getText().toString();
                                    facingShareProductCategory.facing_share_competitor_10_size = competitor10SizeEditText.getText().toString().isEmpty() ? 0 : Integer.valueOf(competitor10SizeEditText.getText().toString());

                                    // Competitor details are stored as "name=size#*#name=size#*#..."
                                    String competitorListReport = "";

                                    // Only slots with a non-empty name are written. Example: slot
                                    // 1 "A" with size 3, slot 2 empty, slot 3 "C" with size 5
                                    // gives "A=3#*#C=5#*#", and the empty slot is skipped along
                                    // with any size typed next to it.
                                    if (facingShareProductCategory.facing_share_competitor_1_name != null && !facingShareProductCategory.facing_share_competitor_1_name.isEmpty())
                                        competitorListReport += facingShareProductCategory.facing_share_competitor_1_name + "=" + String.valueOf(facingShareProductCategory.facing_share_competitor_1_size) + "#*#";
                                    if (facingShareProductCategory.facing_share_competitor_2_name != null && !facingShareProductCategory.facing_share_competitor_2_name.isEmpty())
                                        competitorListReport += facingShareProductCategory.facing_share_competitor_2_name + "=" + String.valueOf(facingShareProductCategory.facing_share_competitor_2_size) + "#*#";
                                    if (facingShareProductCategory.facing_share_competitor_3_name != null && !facingShareProductCategory.facing_share_competitor_3_name.isEmpty())
                                        competitorListReport += facingShareProductCategory.facing_share_competitor_3_name + "=" + String.valueOf(facingShareProductCategory.facing_share_competitor_3_size) + "#*#";
                                    if (facingShareProductCategory.facing_share_competitor_4_name != null && !facingShareProductCategory.facing_share_competitor_4_name.isEmpty())
                                        competitorListReport += facingShareProductCategory.facing_share_competitor_4_name + "=" + String.valueOf(facingShareProductCategory.facing_share_competitor_4_size) + "#*#";
                                    if (facingShareProductCategory.facing_share_competitor_5_name != null && !facingShareProductCategory.facing_share_competitor_5_name.isEmpty())
                                        competitorListReport += facingShareProductCategory.facing_share_competitor_5_name + "=" + String.valueOf(facingShareProductCategory.facing_share_competitor_5_size) + "#*#";
                                    if (facingShareProductCategory.facing_share_competitor_6_name != null && !facingShareProductCategory.facing_share_competitor_6_name.isEmpty())
                                        competitorListReport += facingShareProductCategory.facing_share_competitor_6_name + "=" + String.valueOf(facingShareProductCategory.facing_share_competitor_6_size) + "#*#";
                                    if (facingShareProductCategory.facing_share_competitor_7_name != null && !facingShareProductCategory.facing_share_competitor_7_name.isEmpty())
                                        competitorListReport += facingShareProductCategory.facing_share_competitor_7_name + "=" + String.valueOf(facingShareProductCategory.facing_share_competitor_7_size) + "#*#";
                                    if (facingShareProductCategory.facing_share_competitor_8_name != null && !facingShareProductCategory.facing_share_competitor_8_name.isEmpty())
                                        competitorListReport += facingShareProductCategory.facing_share_competitor_8_name + "=" + String.valueOf(facingShareProductCategory.facing_share_competitor_8_size) + "#*#";
                                    if (facingShareProductCategory.facing_share_competitor_9_name != null && !facingShareProductCategory.facing_share_competitor_9_name.isEmpty())
                                        competitorListReport += facingShareProductCategory.facing_share_competitor_9_name + "=" + String.valueOf(facingShareProductCategory.facing_share_competitor_9_size) + "#*#";
                                    if (facingShareProductCategory.facing_share_competitor_10_name != null && !facingShareProductCategory.facing_share_competitor_10_name.isEmpty())
                                        competitorListReport += facingShareProductCategory.facing_share_competitor_10_name + "=" + String.valueOf(facingShareProductCategory.facing_share_competitor_10_size) + "#*#";

                                    // The details string is what the list loader parses to fill
                                    // the slots again, both from a local record and from the
                                    // server.
                                    facingShareProductCategory.facing_share_competitor_details = competitorListReport;

                                    // The total is rebuilt from all ten sizes, including sizes in
                                    // slots without a name; with sizes 3, 0 and 5 in the first
                                    // three slots and 0 elsewhere it becomes 8.
                                    facingShareProductCategory.facing_share_competitor_size = 0;
                                    facingShareProductCategory.facing_share_competitor_size += facingShareProductCategory.facing_share_competitor_1_size;
                                    facingShareProductCategory.facing_share_competitor_size += facingShareProductCategory.facing_share_competitor_2_size;
                                    facingShareProductCategory.facing_share_competitor_size += facingShareProductCategory.facing_share_competitor_3_size;
                                    facingShareProductCategory.facing_share_competitor_size += facingShareProductCategory.facing_share_competitor_4_size;
                                    facingShareProductCategory.facing_share_competitor_size += facingShareProductCategory.facing_share_competitor_5_size;
                                    facingShareProductCategory.facing_share_competitor_size += facingShareProductCategory.facing_share_competitor_6_size;
                                    facingShareProductCategory.facing_share_competitor_size += facingShareProductCategory.facing_share_competitor_7_size;
                                    facingShareProductCategory.facing_share_competitor_size += facingShareProductCategory.facing_share_competitor_8_size;
                                    facingShareProductCategory.facing_share_competitor_size += facingShareProductCategory.facing_share_competitor_9_size;
                                    facingShareProductCategory.facing_share_competitor_size += facingShareProductCategory.facing_share_competitor_10_size;

                                    facingShareProductCategory.facing_share_additional_notes = additionalNoteEditText.getText().toString();

                                    // A report is kept only when the customer count plus the
                                    // competitor total is above zero. Otherwise a toast is shown
                                    // and the local record stays as it was, while the in-memory
                                    // object already holds the values just read from the form.
                                    int totalReport = 0;
                                    totalReport += facingShareProductCategory.facing_share_customer_size;
                                    totalReport += facingShareProductCategory.facing_share_competitor_size;

                                    if (totalReport > 0) {
                                        // Deleting first means a repeated save replaces the
                                        // earlier record for this key.
                                        reportDB.deleteReport(
                                                userIdentity,
                                                absentId,
                                                absentDate,
                                                String.valueOf(facingShareProductCategory.id),
                                                "FACING_SHARE_PRODUCT_CATEGORY"
                                        );

                                        // The whole object, including the details string and all
                                        // ten slots, is serialised so the list loader can restore
                                        // it later.
                                        String jsonData = new Gson().toJson(facingShareProductCategory);

                                        reportDB.insertReport(
                                                userIdentity,
                                                String.valueOf(facingShareProductCategory.id),
                                                absentId,
                                                absentDate,
                                                jsonData,
                                                "FACING_SHARE_PRODUCT_CATEGORY"
                                        );

                                        // Flags the row as locally saved, which makes the remove
                                        // action available the next time it is opened.
                                        facingShareProductCategory.on_local_save = true;

                                        // Same swap as in the remove action, so the row reflects
                                        // the saved values.
                                        facingShareProductCategoryAdapter.remove(facingShareProductCategoryAdapter.getItem(position));
                                        facingShareProductCategoryAdapter.insert(facingShareProductCategory, position);
                                    } else {
                                        // Shown when both the customer count and the competitor
                                        // total are 0.
                                        Toast.makeText(FacingShareProductCategoryActivity.this, R.string.values_not_valid_check_back_later, Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            positiveOnClickListener,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );

                    // Attaches the form with no extra spacing; it runs before show so the form is
                    // part of the shown dialog.
                    alertDialog.setView(facingShareProductCategoryDialogView, 0, 0, 0, 0);

                    // Focuses the customer count when the dialog appears; the competitor name
                    // fields may be non-focusable pickers.
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            facingShareProductCategoryDialogView.findViewById(R.id.customer_size_editText).requestFocus();
                        }
                    });

                    alertDialog.show();
                }

            }
        });
        // Shows the no-data row until the first page arrives.
        listView.viewAsNoData();

        // 0 and 1 differ, so the call below sends a request for page 1.
        _page = 0;
        page = 1;

        loadDataFacingShareProductList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Client.reloadDataUser(this);
    }

    @Override
    protected void onDestroy() {
        // Closing the store and cancelling tagged requests keeps a late response from running its
        // ReportDB lookups after the screen is gone.
        super.onDestroy();

        if (reportDB != null)
            reportDB.close();

        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }

    /**
     * Requests the next page and merges each item with local state. Example: with _page 0 and page
     * 1 it requests page 1 and sets _page to 1; twenty items come back, so page becomes 2 and the
     * next scroll requests page 2; if that page is empty, page stays 2, so the next call finds
     * both counters equal and marks the list finished without a request.
     */
    private void loadDataFacingShareProductList() {
        // Returns while the list reports a load in progress, so fast scrolling cannot send the
        // same page twice.
        if (listView.isLoading) return;

        // Equal counters mean the last requested page added nothing, so no request is sent. A
        // failed or unparsable response also leaves them equal, so scrolling does not retry until
        // a search resets them.
        if (_page == page) {
            listView.setAsFinished();
            return;
        }

        // Recorded before sending, so a second call for the same page takes the branch above.
        _page = page;

        // Shows the loading row until setAsFinished is called in one of the callbacks.
        listView.setAsLoading();

        // The token is read on each load and passed to RequestTerminal.getWithToken.
        String accessToken = Client.getClient().getUser().getToken();

        // appendQueryParameter encodes each value; a null query is sent as an empty q.
        Uri.Builder builder = Uri.parse(Constant.GET_ENDPOINT(this) + "/rest_user/get_facing_share")
                .buildUpon()
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("q", query != null ? query : "")
                .appendQueryParameter("absent_id", String.valueOf(absentId))
                .appendQueryParameter("product_category_group_name", productCategoryGroup);

        // The success handler parses the page, merges each item with ReportDB and appends the
        // result; the error handler only reports and stops the loading row.
        StringRequest postRequest = RequestTerminal.getWithToken(accessToken, builder.build().toString(),
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);

                        // isNull is true for a missing or null data field; in that case, as with
                        // an empty array, page stays unchanged, which ends paging on the next
                        // call.
                        if (!jsonObject.isNull("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            if (jsonArray.length() > 0) {
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the List element type so
                                // Gson builds FacingShareProductCategory objects rather than maps.
                                Type listType = new TypeToken<List<FacingShareProductCategory>>() {
                                }.getType();

                                List<FacingShareProductCategory> facingShareProductCategoryList = gson.fromJson(jsonArray.toString(), listType);

                                // Each item is merged before it is added, so for a row with a
                                // local record the locally saved counts take precedence over the
                                // server's.
                                for (int i = 0; i < facingShareProductCategoryList.size(); i++) {
                                    FacingShareProductCategory facingShareProductCategory = facingShareProductCategoryList.get(i);

                                    // Same key as the tap handler and the save path, so this finds
                                    // the record the dialog wrote for this category and visit.
                                    Cursor reportCursor = reportDB.getReport(
                                            userIdentity,
                                            absentId,
                                            absentDate,
                                            String.valueOf(facingShareProductCategory.id),
                                            "FACING_SHARE_PRODUCT_CATEGORY"
                                    );

                                    // A local record wins: its totals, competitor slots and notes
                                    // replace the server values and the row is marked as locally
                                    // saved.
                                    if (reportCursor.moveToFirst() || reportCursor.getCount() > 0) {
                                        FacingShareProductCategory facingShareProductCategorySelected = gson.fromJson(
                                                reportCursor.getString(reportCursor.getColumnIndex("json_data")),
                                                FacingShareProductCategory.class
                                        );

                                        facingShareProductCategory.facing_share_customer_size = facingShareProductCategorySelected.facing_share_customer_size;
                                        facingShareProductCategory.facing_share_competitor_size = facingShareProductCategorySelected.facing_share_competitor_size;

                                        // Details are split on the literal "#*#", quoted because *
                                        // is a regex metacharacter, and split drops trailing empty
                                        // pieces. Each piece must split on "=" into exactly two
                                        // parts to fill a slot, so a name containing "=" is
                                        // skipped. "A=3#*#C=5#*#" fills slot 1 with A and 3 and
                                        // slot 2 with C and 5, so names saved in slots 1 and 3
                                        // come back in slots 1 and 2. Valid pieces after the tenth
                                        // are ignored.
                                        if (facingShareProductCategorySelected.facing_share_competitor_details != null && !facingShareProductCategorySelected.facing_share_competitor_details.isEmpty()) {
                                            String[] competitorSplit =  facingShareProductCategorySelected.facing_share_competitor_details.split(Pattern.quote("#*#"));
                                            int competitorNum = 0;

                                            for (int x = 0; x < competitorSplit.length; x++) {
                                                if (competitorSplit[x] != null && !competitorSplit[x].isEmpty()) {
                                                    String[] competitor = competitorSplit[x].split("=");
                                                    if (competitor.length == 2) {
                                                        // Counts only valid pieces, so a skipped piece does
                                                        // not leave a gap in the slots.
                                                        competitorNum += 1;
                                                        if (competitorNum == 1) {
                                                            facingShareProductCategory.facing_share_competitor_1_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_1_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 2) {
                                                            facingShareProductCategory.facing_share_competitor_2_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_2_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 3) {
                                                            facingShareProductCategory.facing_share_competitor_3_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_3_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 4) {
                                                            facingShareProductCategory.facing_share_competitor_4_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_4_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 5) {
                                                            facingShareProductCategory.facing_share_competitor_5_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_5_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 6) {
                                                            facingShareProductCategory.facing_share_competitor_6_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_6_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 7) {
                                                            facingShareProductCategory.facing_share_competitor_7_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_7_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 8) {
                                                            facingShareProductCategory.facing_share_competitor_8_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_8_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 9) {
                                                            facingShareProductCategory.facing_share_competitor_9_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_9_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 10) {
                                                            facingShareProductCategory.facing_share_competitor_10_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_10_size = Integer.parseInt(competitor[1]);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Notes come from the local record as well, replacing
                                        // whatever the server sent.
                                        facingShareProductCategory.facing_share_additional_notes = facingShareProductCategorySelected.facing_share_additional_notes;

                                        // Marks the row as locally saved so its dialog offers the
                                        // remove action.
                                        facingShareProductCategory.on_local_save = true;
                                    } else {
                                        // Without a local record, the server's own details string
                                        // is parsed in the same way to fill the slots.
                                        if (facingShareProductCategory.facing_share_competitor_details != null && !facingShareProductCategory.facing_share_competitor_details.isEmpty()) {
                                            String[] competitorSplit = facingShareProductCategory.facing_share_competitor_details.split(Pattern.quote("#*#"));
                                            int competitorNum = 0;

                                            for (int x = 0; x < competitorSplit.length; x++) {
                                                if (competitorSplit[x] != null && !competitorSplit[x].isEmpty()) {
                                                    String[] competitor = competitorSplit[x].split("=");
                                                    if (competitor.length == 2) {
                                                        competitorNum += 1;
                                                        if (competitorNum == 1) {
                                                            facingShareProductCategory.facing_share_competitor_1_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_1_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 2) {
                                                            facingShareProductCategory.facing_share_competitor_2_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_2_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 3) {
                                                            facingShareProductCategory.facing_share_competitor_3_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_3_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 4) {
                                                            facingShareProductCategory.facing_share_competitor_4_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_4_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 5) {
                                                            facingShareProductCategory.facing_share_competitor_5_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_5_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 6) {
                                                            facingShareProductCategory.facing_share_competitor_6_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_6_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 7) {
                                                            facingShareProductCategory.facing_share_competitor_7_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_7_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 8) {
                                                            facingShareProductCategory.facing_share_competitor_8_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_8_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 9) {
                                                            facingShareProductCategory.facing_share_competitor_9_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_9_size = Integer.parseInt(competitor[1]);
                                                        } else if (competitorNum == 10) {
                                                            facingShareProductCategory.facing_share_competitor_10_name = competitor[0];
                                                            facingShareProductCategory.facing_share_competitor_10_size = Integer.parseInt(competitor[1]);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // With no details at all, the slots are prefilled in
                                            // order with the competitors linked to this category,
                                            // each with size 0, so the dialog opens with their
                                            // names in place; the loop stops at the eleventh
                                            // match.
                                            int competitorNum = 0;

                                            for (int x = 0; x < competitors.size(); x++) {
                                                // Same whole-id match as in the tap handler: commas
                                                // around both sides stop category 1 from matching an
                                                // entry such as "12".
                                                String competitorPcIds = "," + competitorProductCategoryIds.get(x) + ",";
                                                String checkProductCategory = "," + String.valueOf(facingShareProductCategory.id) + ",";

                                                if (competitorPcIds.contains(checkProductCategory)) {
                                                    competitorNum += 1;

                                                    if (competitorNum == 1) {
                                                        facingShareProductCategory.facing_share_competitor_1_name = competitors.get(x);
                                                        facingShareProductCategory.facing_share_competitor_1_size = 0;
                                                    } else if (competitorNum == 2) {
                                                        facingShareProductCategory.facing_share_competitor_2_name = competitors.get(x);
                                                        facingShareProductCategory.facing_share_competitor_2_size = 0;
                                                    } else if (competitorNum == 3) {
                                                        facingShareProductCategory.facing_share_competitor_3_name = competitors.get(x);
                                                        facingShareProductCategory.facing_share_competitor_3_size = 0;
                                                    } else if (competitorNum == 4) {
                                                        facingShareProductCategory.facing_share_competitor_4_name = competitors.get(x);
                                                        facingShareProductCategory.facing_share_competitor_4_size = 0;
                                                    } else if (competitorNum == 5) {
                                                        facingShareProductCategory.facing_share_competitor_5_name = competitors.get(x);
                                                        facingShareProductCategory.facing_share_competitor_5_size = 0;
                                                    } else if (competitorNum == 6) {
                                                        facingShareProductCategory.facing_share_competitor_6_name = competitors.get(x);
                                                        facingShareProductCategory.facing_share_competitor_6_size = 0;
                                                    } else if (competitorNum == 7) {
                                                        facingShareProductCategory.facing_share_competitor_7_name = competitors.get(x);
                                                        facingShareProductCategory.facing_share_competitor_7_size = 0;
                                                    } else if (competitorNum == 8) {
                                                        facingShareProductCategory.facing_share_competitor_8_name = competitors.get(x);
                                                        facingShareProductCategory.facing_share_competitor_8_size = 0;
                                                    } else if (competitorNum == 9) {
                                                        facingShareProductCategory.facing_share_competitor_9_name = competitors.get(x);
                                                        facingShareProductCategory.facing_share_competitor_9_size = 0;
                                                    } else if (competitorNum == 10) {
                                                        facingShareProductCategory.facing_share_competitor_10_name = competitors.get(x);
                                                        facingShareProductCategory.facing_share_competitor_10_size = 0;
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        // Marks the row as having no local record, which keeps the
                                        // remove action off for it.
                                        facingShareProductCategory.on_local_save = false;
                                    }

                                    // Closed for each item before the next lookup, on both
                                    // branches.
                                    reportCursor.close();
                                }

                                // The page is appended and only then is page advanced, making the
                                // counters differ so the next scroll requests page + 1.
                                listView.addAll(facingShareProductCategoryList);
                                page = page + 1;
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body leaves page unchanged, so paging stops until a search
                        // resets the counters.
                        Toast.makeText(FacingShareProductCategoryActivity.this, R.string.internal_server_error, Toast.LENGTH_LONG).show();
                    }
                    // Runs after both success and parse failure so the loading row is removed
                    // either way.
                    listView.setAsFinished();
                },
                error -> {
                    // A network or server error leaves page unchanged, so no further page is
                    // requested until a search resets the counters.
                    Toast.makeText(FacingShareProductCategoryActivity.this, R.string.internal_error, Toast.LENGTH_LONG).show();
                    listView.setAsFinished();
                });

        // Volley's response cache is bypassed so each page reflects the server's current data.
        postRequest.setShouldCache(false);
        // Tagging with NETWORK_TAG is what lets onDestroy and the search box cancel this request.
        ClientNetwork.getNetwork(this).addToRequestQueue(postRequest, NETWORK_TAG);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Kept in a field; the listener below drives every search from this view.
        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryText) {
                // An empty submission clears the filter by setting query to null, which the loader
                // sends as an empty q.
                if (TextUtils.isEmpty(queryText))
                    query = null;
                else
                    query = queryText;

                // Resetting to 0 and 1 makes the counters differ again so the reload requests page
                // 1.
                _page = 0;
                page = 1;

                // A page still loading is cancelled and no longer blocks the new search.
                ClientNetwork.getNetwork(FacingShareProductCategoryActivity.this).cancelPendingRequests(NETWORK_TAG);
                listView.setAsFinished();
                // Existing rows are removed so the new results start from an empty list.
                listView.removeAllLists();
                loadDataFacingShareProductList();

                // Returning false leaves SearchView to perform its default handling of the
                // submission.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not search; only clearing the box after a non-empty query
                // reloads the unfiltered list, with the same reset as a submission.
                if (newText.isEmpty() && !query.isEmpty()) {
                    // query becomes the empty string here, whereas a submitted empty search sets
                    // it to null; both are sent as an empty q.
                    query = newText;

                    _page = 0;
                    page = 1;

                    ClientNetwork.getNetwork(FacingShareProductCategoryActivity.this).cancelPendingRequests(NETWORK_TAG);
                    listView.setAsFinished();
                    listView.removeAllLists();
                    loadDataFacingShareProductList();
                }
                return false;
            }
        });

        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Turns a name field into a picker over competitorArrayAdapter, which holds the competitors
     * linked to the category tapped last.
     */
    private void setInputAsChooseItem(final AppCompatEditText appCompatEditText) {
        // Removing the key listener stops typing, and making the field non-focusable lets a single
        // tap reach the click listener instead of first focusing the field.
        appCompatEditText.setKeyListener(null);
        appCompatEditText.setFocusable(false);
        appCompatEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(FacingShareProductCategoryActivity.this);
                builderSingle.setTitle("Chose an Competitor");
                builderSingle.setIcon(android.R.drawable.ic_dialog_info);

                // -1 preselects nothing; picking a name writes it into the field and closes the
                // picker.
                builderSingle.setSingleChoiceItems(competitorArrayAdapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appCompatEditText.setText(competitorArrayAdapter.getItem(which));
                        dialog.dismiss();
                    }
                });

                // Clear empties the name, so that slot is left out of the details string on save
                // while its size still counts toward the total.
                builderSingle.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appCompatEditText.setText("");
                        dialog.dismiss();
                    }
                });

                // Cancel leaves the field's text as it was.
                builderSingle.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // A new picker dialog is built on every tap, so it always lists the adapter's
                // current contents.
                builderSingle.create().show();
            }
        });
    }
}
