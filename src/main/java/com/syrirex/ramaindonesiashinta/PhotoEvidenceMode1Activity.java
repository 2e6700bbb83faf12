/*
 * Records photo evidence for one attendance entry, identified by the user identity, absent id and
 * absent date passed in the intent, and stores each photo as a Gson JSON row in ReportDB with type
 * "PHOTO_EVIDENCE". The two category spinners call checkSelected, which loads the rows into the
 * in-memory documents list once and then filters that list into the list view by a combined
 * category string. A capture runs through the system camera, which writes into a cache file
 * exposed by FileProvider, or through CameraCaptureActivity, whose bitmap is held by the
 * application object. onActivityResult then scales the image, builds a new Document and shows the
 * single inflated dialog view, whose save listener deletes and reinserts the row keyed by
 * filename. The flip and rotate counts are kept in shared preferences and replayed onto each new
 * photo.
 */
package com.syrirex.ramaindonesiashinta;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.syrirex.ramaindonesiashinta.Adapter.DocumentAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.DocumentListView;
import com.syrirex.ramaindonesiashinta.Adapter.ListArrayAdapter;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.DialogTerminal;
import com.syrirex.ramaindonesiashinta.Model.Document;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All state lives in fields because one dialog view, one current document and the transformation
 * counters are shared by the list-click dialog, the capture dialog and the activity result
 * callbacks.
 */
public class PhotoEvidenceMode1Activity extends BaseActivity {
    /**
     * One calendar serves both period fields, so each date picker opens on the last date picked in
     * either field.
     */
    final Calendar calendar = Calendar.getInstance();
    private final String NETWORK_TAG = PhotoEvidenceMode1Activity.class.getSimpleName();
    AppCompatButton takePictureButton;
    AppCompatSpinner photoEvidenceSpinner;
    AppCompatSpinner photoEvidenceSubSpinner;
    ListArrayAdapter photoEvidenceSubListArrayAdapter;
    DocumentListView listView;
    /**
     * Holds every loaded photo-evidence row for this user and absence, unfiltered; the list view
     * only shows the subset whose category matches the current selection.
     */
    List<Document> documents;
    RelativeLayout subCategoryWrapper;
    private AppCompatImageView thumbnailImageView;
    /**
     * Set only by createImageFile; onActivityResult takes the system-camera branch whenever this
     * is non-null and falls back to the application's temporary bitmap otherwise.
     */
    private String mCurrentPhotoPath;
    /**
     * Code 31 is also the permission request code, so onRequestPermissionsResult can resume the
     * system-camera capture.
     */
    private final int REQUEST_CODE_CAMERA_INTENT = 31;
    private final int REQUEST_CODE_CAMERA_LEGACY_INTENT = 33;
    private final int REQUEST_CODE_PE_TEMPLATE_INTENT = 32;
    private String userIdentity;
    private long absentId;
    private String absentDate;
    private boolean isCreateable;
    private ReportDB reportDB;
    private DocumentAdapter documentAdapter;
    private Document document;
    private AppCompatEditText titleEditText;
    private AppCompatEditText descriptionEditText;
    private AppCompatEditText periodFromEditText;
    private AppCompatEditText periodToEditText;
    private String[] photoEvidenceCategories;
    private String[] photoEvidenceSubCategories;
    /**
     * Joins main and sub category, so main "shop_activities" with sub "promotion_gimmick" gives
     * "shop_activities_promotion_gimmick".
     */
    private static final String delimiterCategory = "_";
    private AppCompatButton flipHButton;
    private AppCompatButton flipVButton;
    private AppCompatButton rotateButton;
    private AppCompatButton pickPETemplateButton;
    /**
     * Inflated once and reused by every dialog; the thumbnail, text fields and transform buttons
     * below all live inside it.
     */
    private View documentDialogView;
    /**
     * Counts of horizontal flips, vertical flips and quarter turns applied; they are reduced
     * modulo 2, 2 and 4 on save and replayed onto the next captured photo.
     */
    private int flipHTimes,flipVTimes,rotateTimes;
    private boolean useLegacyCamera;

    /**
     * The main category is taken from photoEvidenceCategories by spinner position; the sub
     * category is null when the main category has none.
     */
    private String selectedPhotoEvidenceCategory;
    private String selectedPhotoEvidenceSubCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_evidence);
        setTitle(getString(R.string.photo_evidence));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Client.reloadDataUser(this);
        // inisialisasi daftar data component
        photoEvidenceCategories = new String[] {
                "shelf_rack",
                "shop_activities",
                "competitor_activities",
                "project_activities"};
        // Indexed by the sub spinner position: 0 to 2 are the promotion group and 3 to 4 the event
        // group, which matches the hidden-id lists used in checkSelected.
        photoEvidenceSubCategories = new String[] {
                "promotion_discount",
                "promotion_gimmick",
                "promotion_banded",
                "event_project",
                "event_competitor"};
        // inisialisasi camera approach
        useLegacyCamera = PreferenceManager.getDefaultSharedPreferences(PhotoEvidenceMode1Activity.this).getBoolean("is_camera_legacy", false);
        // inisialisasi
        subCategoryWrapper = findViewById(R.id.photo_evidence_sub_category_wrapper);
        // Inflated with a null parent so it can be attached to a dialog later; every opener
        // detaches it from its previous dialog first, because a view that still has a parent
        // cannot be added again.
        documentDialogView = getLayoutInflater().inflate(R.layout.photo_evidence_layout, null);
        thumbnailImageView = documentDialogView.findViewById(R.id.thumbnail_imageView);
        titleEditText = documentDialogView.findViewById(R.id.title_editText);
        descriptionEditText = documentDialogView.findViewById(R.id.description_editText);
        periodFromEditText = documentDialogView.findViewById(R.id.period_date_from_editText);
        periodToEditText = documentDialogView.findViewById(R.id.period_date_to_editText);
        flipHButton = documentDialogView.findViewById(R.id.flipHButton);
        flipVButton = documentDialogView.findViewById(R.id.flipVButton);
        rotateButton = documentDialogView.findViewById(R.id.rotateButton);
        pickPETemplateButton = documentDialogView.findViewById(R.id.pickPETemplateButton);
        // set kalender
        setInputAsCalendar(periodFromEditText);
        // Both period fields become read-only fields that open a date picker.
        setInputAsCalendar(periodToEditText);
        // restore remembered image transformations
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_app_key, getPackageName()), Context.MODE_PRIVATE);
        // Missing keys start at 0, meaning no transformation to replay.
        flipHTimes = sharedPreferences.getInt("flip_h_times", 0);
        flipVTimes = sharedPreferences.getInt("flip_v_times", 0);
        rotateTimes = sharedPreferences.getInt("rotate_times", 0);

        // Each button changes the displayed thumbnail immediately and bumps its counter; the
        // counter only persists when a dialog is confirmed.
        flipHButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipH();
                flipHTimes++;
            }
        });
        flipVButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipV();
                flipVTimes++;
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate();
                rotateTimes++;
            }
        });
        // The template list gets the main category and either the delimiter plus sub category,
        // such as "_event_project", or an empty string; its result fills title and description in
        // onActivityResult.
        pickPETemplateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoEvidenceMode1Activity.this, PETemplateListActivity.class);
                intent.putExtra("photo_evidence_template_category_main", selectedPhotoEvidenceCategory);
                intent.putExtra("photo_evidence_template_category_sub", selectedPhotoEvidenceSubCategory != null ? delimiterCategory + selectedPhotoEvidenceSubCategory : "");
                startActivityForResult(intent, REQUEST_CODE_PE_TEMPLATE_INTENT);
            }
        });

        listView = findViewById(R.id.listView);
        photoEvidenceSpinner = findViewById(R.id.photo_evidence_category_spinner);
        photoEvidenceSubSpinner = findViewById(R.id.photo_evidence_sub_category_spinner);

        takePictureButton = findViewById(R.id.take_picture_button);
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        reportDB = new ReportDB(this);
        documents = new ArrayList<>();

        // absentId defaults to 0 and isCreateable to true when the caller omits them; together
        // with userIdentity and absentDate these key every ReportDB call.
        userIdentity = getIntent().getStringExtra("user_identity");
        absentId = getIntent().getLongExtra("absent_id", 0);
        absentDate = getIntent().getStringExtra("absent_date");
        isCreateable = getIntent().getBooleanExtra("is_create_able", true);

        // In read-only mode only capturing is hidden; tapping a list item still opens the edit
        // dialog.
        if (!isCreateable)
            takePictureButton.setVisibility(View.GONE);
        // menu category spinner
        photoEvidenceSpinner.setAdapter(
                new ListArrayAdapter(
                        this,
                        R.layout.list_row_menu_layout,
                        R.id.label_text_view,
                        ContextCompat.getColor(this, R.color.colorAccent),
                        ContextCompat.getColor(this, R.color.colorPrimary),
                        Constant.PHOTO_EVIDENCE_CATEGORY_LIST_ITEMS(this),
                        null
                )
        );
        // Moves the sub spinner into the group that fits the new main category: shop or competitor
        // (1, 2) jump to the first promotion (0) and project (3) to the first event (3). Only then
        // is checkSelected run with the sub spinner's position.
        photoEvidenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 1 || position == 2)
                    photoEvidenceSubSpinner.setSelection(0);
                else if (position == 3)
                    photoEvidenceSubSpinner.setSelection(3);
                checkSelected(position, photoEvidenceSubSpinner.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // menu sub category spinner
        photoEvidenceSubListArrayAdapter
            = new ListArrayAdapter(
                this,
                R.layout.list_row_menu_layout,
                R.id.label_text_view,
                ContextCompat.getColor(this, R.color.colorAccent),
                ContextCompat.getColor(this, R.color.colorPrimary),
                Constant.PHOTO_EVIDENCE_SUB_CATEGORY_LIST_ITEMS(this),
                new ArrayList<Integer>(Arrays.asList(3,4))
            );
        photoEvidenceSubSpinner.setAdapter(photoEvidenceSubListArrayAdapter);
        // A sub category change is combined with the current main position, so the filter always
        // uses both spinners.
        photoEvidenceSubSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                checkSelected(photoEvidenceSpinner.getSelectedItemPosition(), position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // document list
        this.documentAdapter = new DocumentAdapter(this, R.layout.list_row_document_layout, new ArrayList<Document>());
        // The loading and no-data rows are shown by the list view itself while
        // refreshDocumentListView runs or when the filtered list is empty.
        listView.setLoadingView(R.layout.list_row_loading);
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(this.documentAdapter);
        listView.setListener(null);
        // Opens the edit dialog for a stored photo; the edit replaces that row both in ReportDB
        // and in the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The shared dialog view may still be attached to the last dialog shown, so it is
                // detached before setView adds it again.
                if (documentDialogView.getParent() != null)
                    ((ViewGroup) documentDialogView.getParent()).removeView(documentDialogView);
                // Guards against a click on a position that the adapter no longer holds, such as
                // the loading or no-data row.
                if (position >= documentAdapter.getCount()) {
                    Toast.makeText(PhotoEvidenceMode1Activity.this, getString(R.string.please_restart), Toast.LENGTH_SHORT).show();
                } else {
                    // The document field now points at the adapter's own object, so the listeners
                    // below change that item in place.
                    document = PhotoEvidenceMode1Activity.this.documentAdapter.getItem(position);
                    titleEditText.setText(document.transaction_absent_document_title);
                    descriptionEditText.setText(document.transaction_absent_document_description);
                    periodFromEditText.setText(document.transaction_absent_document_period_date_from);
                    periodToEditText.setText(document.transaction_absent_document_period_date_to);
                    // The thumbnail is rebuilt from the stored JPEG bytes; if they do not decode,
                    // a broken-image placeholder is shown.
                    Bitmap thumbnailBitmap = BitmapFactory.decodeByteArray(document.document_raw, 0, document.document_raw.length);
                    Uri.parse(document.image_uri_path);
                    // The filename is recomputed as the text after the last slash of
                    // image_uri_path, because it is the key for the delete and insert below.
                    document.transaction_absent_document_filename = new File(document.image_uri_path).getName();
                    if (thumbnailBitmap != null) {
                        thumbnailImageView.setImageBitmap(thumbnailBitmap);
                    } else {
                        thumbnailImageView.setImageResource(R.drawable.im_broken_image_250dp);
                    }

                    // Three listeners are passed: the first saves the edit, the second deletes the
                    // photo and the third only closes the dialog.
                    AlertDialog dialog = DialogTerminal.dialogReportInput(
                            PhotoEvidenceMode1Activity.this,
                            getString(R.string.photo_evidence),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    document.transaction_absent_document_title = titleEditText.getText().toString();
                                    document.transaction_absent_document_description = descriptionEditText.getText().toString();
                                    document.transaction_absent_document_period_date_from = periodFromEditText.getText().toString();
                                    document.transaction_absent_document_period_date_to = periodToEditText.getText().toString();

                                    // Re-encodes the bitmap now on screen, including any flips or
                                    // rotations, as JPEG quality 70, replacing the stored bytes.
                                    Bitmap thumbnailBitmap = ((BitmapDrawable)thumbnailImageView.getDrawable()).getBitmap();
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                                    document.document_raw = baos.toByteArray();

                                    // Deleting by user, absence, date, filename and type before
                                    // inserting replaces the row rather than adding a duplicate.
                                    reportDB.deleteReport(
                                            userIdentity,
                                            absentId,
                                            absentDate,
                                            document.transaction_absent_document_filename,
                                            "PHOTO_EVIDENCE"
                                    );

                                    // The whole document, raw JPEG bytes included, becomes the
                                    // json_data that reloadDocumentDataAndRefreshListView parses
                                    // back.
                                    String document_data = new Gson().toJson(document);

                                    reportDB.insertReport(
                                            userIdentity,
                                            document.transaction_absent_document_filename,
                                            absentId,
                                            absentDate,
                                            document_data,
                                            "PHOTO_EVIDENCE"
                                    );
                                    // Removing and reinserting at the same position keeps the list
                                    // order while swapping in the edited item.
                                    documentAdapter.remove(documentAdapter.getItem(position));
                                    documentAdapter.insert(document, position);
                                    // Two flips cancel each other and four quarter turns make a
                                    // full circle, so rotateTimes 5 is saved as 1; commit writes
                                    // synchronously.
                                    flipHTimes %= 2;
                                    flipVTimes %= 2;
                                    rotateTimes %= 4;
                                    SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_app_key, getPackageName()), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("flip_h_times", flipHTimes);
                                    editor.putInt("flip_v_times", flipVTimes);
                                    editor.putInt("rotate_times", rotateTimes);
                                    editor.commit();

                                    // A blank title is still saved, but the user is warned.
                                    if (document.transaction_absent_document_title.isEmpty())
                                        Toast.makeText(PhotoEvidenceMode1Activity.this, R.string.values_not_valid_check_back_later, Toast.LENGTH_LONG).show();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes the stored row, the adapter row and the loaded
                                    // document, so a list rebuilt from documents leaves it out.
                                    reportDB.deleteReport(
                                            userIdentity,
                                            absentId,
                                            absentDate,
                                            document.transaction_absent_document_filename,
                                            "PHOTO_EVIDENCE"
                                    );
                                    documentAdapter.remove(documentAdapter.getItem(position));
                                    documents.remove(document);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );

                    // Zero spacing lets the inflated layout fill the dialog.
                    dialog.setView(documentDialogView,0,0,0,0);
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Client.reloadDataUser(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The database helper opened in onCreate is closed here.
        if (reportDB != null)
            reportDB.close();
    }

    /**
     * Maps spinner positions to category strings and picks which sub-category group is offered.
     * For example, positions 2 and 1 give "competitor_activities" and "promotion_gimmick", while
     * position 0 gives "shelf_rack" with no sub category. Both positions must lie within the two
     * arrays.
     */
    private void checkSelected(int checkedCategoryId, int checkedSubcategoryId) {
        // for photo evidence category
        selectedPhotoEvidenceCategory = photoEvidenceCategories[checkedCategoryId];
        // for photo evidence sub category
        if (checkedCategoryId == 1 || checkedCategoryId == 2) {
            // shop and competitor activity
            subCategoryWrapper.setVisibility(View.VISIBLE);
            // for photo evidence sub category
            selectedPhotoEvidenceSubCategory = photoEvidenceSubCategories[checkedSubcategoryId];
            // hide the event sub categories
            photoEvidenceSubListArrayAdapter.setHideItemIds(new ArrayList<Integer>(Arrays.asList(3, 4)));
        } else if (checkedCategoryId == 3) {
            // project activity
            subCategoryWrapper.setVisibility(View.VISIBLE);
            // for photo evidence sub category
            selectedPhotoEvidenceSubCategory = photoEvidenceSubCategories[checkedSubcategoryId];
            // hide the promotion sub categories
            photoEvidenceSubListArrayAdapter.setHideItemIds(new ArrayList<Integer>(Arrays.asList(0, 1, 2)));
        } else {
            // shelf rack
            subCategoryWrapper.setVisibility(View.GONE);
            // no sub category
            selectedPhotoEvidenceSubCategory = null;
        }

        // Once rows are loaded, a selection change only refilters memory; the database is queried
        // again only while the in-memory list is empty, which includes the first selection.
        if (documents.size() > 0) {
            refreshDocumentListView();
        } else {
            reloadDocumentDataAndRefreshListView();
        }
    }

    /**
     * Replaces the in-memory list with every stored row for this user and absence, then filters it
     * for display.
     */
    private void reloadDocumentDataAndRefreshListView() {
        // inisialisasi
        Gson gson = new Gson();

        // reload data
        documents.clear();
        Cursor cursor = reportDB.getReports(userIdentity, absentId, absentDate, "PHOTO_EVIDENCE");
        // moveToFirst places the cursor on the first row, and the loop parses each json_data row
        // into a Document until it passes the last one.
        if(cursor.moveToFirst() || cursor.getCount() > 0){
            while(!cursor.isAfterLast()){
                String document_data = cursor.getString(cursor.getColumnIndex("json_data"));
                Document document = gson.fromJson(document_data, Document.class);

                documents.add(document);
                cursor.moveToNext();
            }
        }
        // The cursor is closed before the list refresh, which reads only the in-memory list.
        cursor.close();

        refreshDocumentListView();
    }

    private void refreshDocumentListView() {
        // Skips a refresh while another one has marked the list as loading.
        if (listView.isLoading) {
            return;
        }

        listView.setAsLoading();
        listView.removeAllLists();
        // Built the same way as the category stamped on new captures, so a photo saved under the
        // current selection shows in it right away.
        String category = selectedPhotoEvidenceCategory
                + (selectedPhotoEvidenceSubCategory != null ? delimiterCategory + selectedPhotoEvidenceSubCategory : "");
        List<Document> filteredData = new ArrayList<>();
        for (Document document: documents) {
            // A document with no category passes every filter and shows under all categories.
            if (document.transaction_absent_document_category != null) {
                if (document.transaction_absent_document_category.equals(category))
                    filteredData.add(document);
            } else {
                filteredData.add(document);
            }
        }
        listView.addAll(filteredData);
        listView.setAsFinished();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The app bar back arrow closes the activity and consumes the event.
        if (itemId == android.R.id.home) { // app bar back button event
            finish();
            return true; // supaya event tidak diteruskan
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The "is_camera_legacy" preference read in onCreate chooses between the in-app capture
     * activity and the system camera.
     */
    private void takePicture() {
        if (useLegacyCamera) {
            takePictureByLegacyCamera();
        } else {
            dispatchTakePictureIntent();
        }
    }

    /**
     * Recycles and clears any bitmap left from an earlier capture, so onActivityResult only sees
     * the one the new capture stores.
     */
    private void takePictureByLegacyCamera() {
        if (RamaShintaApplication.getInstance().getCurrentTemporaryBitmap() != null) {
            RamaShintaApplication.getInstance().getCurrentTemporaryBitmap().recycle();
            RamaShintaApplication.getInstance().setCurrentTemporaryBitmap(null);
        }

        Intent intent = new Intent(this, CameraCaptureActivity.class);
        intent.putExtra("use_facing", 1);

        startActivityForResult(intent, REQUEST_CODE_CAMERA_LEGACY_INTENT);
    }

    private void dispatchTakePictureIntent() {
        // Without camera permission it asks for it under code 31, and onRequestPermissionsResult
        // calls this method again once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                // If the file cannot be created, photoFile stays null and no camera is launched.
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The camera app writes the full image to this content URI; the authority must
                    // match the one rebuilt in onActivityResult.
                    Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA_INTENT);
                }
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_INTENT);
        }
    }

    /**
     * Creates an empty JPEG in a cache subfolder, creating the folder if needed, and remembers its
     * path for onActivityResult.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir = new File(getCacheDir(), getString(R.string.cache_folder_image_path));
        if(! storageDir.exists()){
            storageDir.mkdirs();
        }
        // createTempFile inserts a generated string between prefix and suffix, so two captures in
        // the same second still get different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled on RESULT_OK, and the in-app capture is also handled on
        // RESULT_CANCELED; which image is then used depends on mCurrentPhotoPath and the temporary
        // bitmap.
        if( resultCode == RESULT_OK || (requestCode == REQUEST_CODE_CAMERA_LEGACY_INTENT && resultCode == RESULT_CANCELED) ){
            switch (requestCode) {
                // Fills the fields of the shared dialog view, so the template text appears in
                // whichever dialog is showing them.
                case REQUEST_CODE_PE_TEMPLATE_INTENT:
                    // restore template data to transaction data
                    titleEditText.setText(data.getStringExtra("photo_evidence_template_title"));
                    descriptionEditText.setText(data.getStringExtra("photo_evidence_template_description"));
                    break;
                case REQUEST_CODE_CAMERA_LEGACY_INTENT:
                case REQUEST_CODE_CAMERA_INTENT:
                    // fill some field
                    if (documentDialogView.getParent() != null)
                        ((ViewGroup) documentDialogView.getParent()).removeView(documentDialogView);
                    // Each capture starts a fresh Document; the list-click path reuses stored ones
                    // instead.
                    document = new Document();
                    Bitmap bitmap = null;
                    // A remembered file path means the system camera was used; otherwise the
                    // bitmap held by the application is read.
                    if (mCurrentPhotoPath != null) {
                        // find output uri
                        Uri photoUri = FileProvider.getUriForFile(PhotoEvidenceMode1Activity.this, String.format("%s.fileprovider", getPackageName()), new File(mCurrentPhotoPath));
                        // set image uri path
                        document.image_uri_path = photoUri.toString();
                        // The filename key is the text after the last slash of the content URI
                        // string, which ends with the cache file name.
                        document.transaction_absent_document_filename = new File(document.image_uri_path).getName();
                        // read image
                        try {
                            Bitmap fullSizeBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
                            // Scales down by width first and by height only when the width fits.
                            // For example, 4000x3000 gives scale 0.08 and 320x240, 200x480 gives
                            // 0.5 and 100x240, and 640x1000 gives 0.5 and 320x500.
                            float scale = 1;
                            if (fullSizeBitmap.getWidth() > 320)
                                scale = 320.0f/fullSizeBitmap.getWidth();
                            else if (fullSizeBitmap.getHeight() > 240)
                                scale = 240.0f/fullSizeBitmap.getHeight();
                            // The int casts truncate, so a scaled size such as 319.9 becomes 319.
                            bitmap = Bitmap.createScaledBitmap(fullSizeBitmap, (int)(fullSizeBitmap.getWidth() * scale), (int)(fullSizeBitmap.getHeight() * scale),true);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                            // Only this reduced JPEG is stored in the document; the full image
                            // stays in the cache file.
                            document.document_raw = baos.toByteArray();
                        } catch (IOException e) {
                            // A read failure leaves no bitmap, so the placeholder is shown below
                            // and document_raw stays unset until the save listener re-encodes the
                            // displayed image.
                            bitmap = null;
                        }
                    } else if (RamaShintaApplication.getInstance().getCurrentTemporaryBitmap() != null) {
                        // For the in-app capture the filename is built from the current time and
                        // becomes the row key.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String imageFileName = "JPEG_" + timeStamp + ".jpg";
                        File storageDir = new File(getCacheDir(), getString(R.string.cache_folder_image_path) + imageFileName);
                        document.image_uri_path = storageDir.getAbsolutePath();
                        document.transaction_absent_document_filename = imageFileName;

                        try {
                            Bitmap fullSizeBitmap = RamaShintaApplication.getInstance().getCurrentTemporaryBitmap();
                            float scale = 1;
                            if (fullSizeBitmap.getWidth() > 320)
                                scale = 320.0f/fullSizeBitmap.getWidth();
                            else if (fullSizeBitmap.getHeight() > 240)
                                scale = 240.0f/fullSizeBitmap.getHeight();
                            bitmap = Bitmap.createScaledBitmap(fullSizeBitmap, (int)(fullSizeBitmap.getWidth() * scale), (int)(fullSizeBitmap.getHeight() * scale),true);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                            document.document_raw = baos.toByteArray();
                        } catch (Exception e) {
                            bitmap = null;
                        }
                    }

                    if (bitmap != null) {
                        thumbnailImageView.setImageBitmap(bitmap);
                    } else {
                        thumbnailImageView.setImageResource(R.drawable.im_broken_image_250dp);
                    }

                    // update title, description and period fields
                    titleEditText.setText(document.transaction_absent_document_title);
                    descriptionEditText.setText(document.transaction_absent_document_description);
                    periodFromEditText.setText(document.transaction_absent_document_period_date_from);
                    periodToEditText.setText(document.transaction_absent_document_period_date_to);

                    document.transaction_absent_document_type = 1;
                    // Stamped with the current selection so refreshDocumentListView shows the new
                    // photo under the category it was taken for.
                    document.transaction_absent_document_category = selectedPhotoEvidenceCategory
                            + (selectedPhotoEvidenceSubCategory != null ? delimiterCategory + selectedPhotoEvidenceSubCategory : "");

                    // No delete listener is passed because the photo has not been stored yet.
                    AlertDialog dialog = DialogTerminal.dialogReportInput(
                            this,
                            getString(R.string.photo_evidence),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    document.transaction_absent_document_title = titleEditText.getText().toString();
                                    document.transaction_absent_document_description = descriptionEditText.getText().toString();
                                    document.transaction_absent_document_period_date_from = periodFromEditText.getText().toString();
                                    document.transaction_absent_document_period_date_to = periodToEditText.getText().toString();

                                    // Stores the displayed image, so the replayed and any new
                                    // transformations are kept in the saved bytes.
                                    Bitmap thumbnailBitmap = ((BitmapDrawable)thumbnailImageView.getDrawable()).getBitmap();
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                                    document.document_raw = baos.toByteArray();

                                    // A delete before the insert keeps one row per filename even
                                    // if this key was saved earlier.
                                    reportDB.deleteReport(
                                            userIdentity,
                                            absentId,
                                            absentDate,
                                            document.transaction_absent_document_filename,
                                            "PHOTO_EVIDENCE"
                                    );

                                    String document_data = new Gson().toJson(document);

                                    reportDB.insertReport(
                                            userIdentity,
                                            document.transaction_absent_document_filename,
                                            absentId,
                                            absentDate,
                                            document_data,
                                            "PHOTO_EVIDENCE"
                                    );
                                    // The same reduction as in the edit dialog, such as flipHTimes
                                    // 3 becoming 1, before the counts are persisted for the next
                                    // capture.
                                    flipHTimes %= 2;
                                    flipVTimes %= 2;
                                    rotateTimes %= 4;
                                    SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_app_key, getPackageName()), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("flip_h_times", flipHTimes);
                                    editor.putInt("flip_v_times", flipVTimes);
                                    editor.putInt("rotate_times", rotateTimes);
                                    editor.commit();

                                    if (document.transaction_absent_document_title.isEmpty())
                                        Toast.makeText(PhotoEvidenceMode1Activity.this, R.string.values_not_valid_check_back_later, Toast.LENGTH_LONG).show();

                                    // The saved document is added to the in-memory list and
                                    // refiltered directly, without reading the database again.
                                    documents.add(document);
                                    refreshDocumentListView();
                                }
                            },
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    dialog.setView(documentDialogView,0,0,0,0);
                    // Transformations are replayed only after the dialog shows, when the thumbnail
                    // holds the new bitmap. All horizontal flips run first, then vertical flips,
                    // then rotations, whatever order the buttons were pressed in; flipH 1 with
                    // rotateTimes 3 mirrors first and then turns 270 degrees.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            AppCompatEditText titleInput = documentDialogView.findViewById(R.id.title_editText);
                            // The title field gets focus first so the user can type right away.
                            titleInput.requestFocus();

                            // reapply the remembered transformations
                            for (int x=0; x<flipHTimes; x++)
                                flipH();

                            for (int x=0; x<flipVTimes; x++)
                                flipV();

                            for (int x=0; x<rotateTimes; x++)
                                rotate();
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    }

    /**
     * Mirrors left to right by drawing the current bitmap through a -1 x scale and showing the new
     * bitmap; the drawable must be a BitmapDrawable for the cast to work.
     */
    private void flipH() {
        AppCompatImageView targetView = documentDialogView.findViewById(R.id.thumbnail_imageView);
        Bitmap sourceBitmap = ((BitmapDrawable)targetView.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        targetView.setImageBitmap(resultBitmap);
    }

    /**
     * Mirrors top to bottom the same way with a -1 y scale.
     */
    private void flipV() {
        AppCompatImageView targetView = documentDialogView.findViewById(R.id.thumbnail_imageView);
        Bitmap sourceBitmap = ((BitmapDrawable)targetView.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        targetView.setImageBitmap(resultBitmap);
    }

    /**
     * Turns the current bitmap by 90 degrees, which swaps its sides, so 320x240 becomes 240x320;
     * four calls bring it back to the start.
     */
    private void rotate() {
        AppCompatImageView targetView = documentDialogView.findViewById(R.id.thumbnail_imageView);
        Bitmap sourceBitmap = ((BitmapDrawable)targetView.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.setRotate(90f);
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        targetView.setImageBitmap(resultBitmap);
    }

    /**
     * Camera permission granted under code 31 restarts the system-camera capture; a denial does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_INTENT: {
                // Results are matched to permissions by index, and only the camera entry is acted
                // on.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            dispatchTakePictureIntent();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Makes a field read-only and opens a date picker on tap that writes the chosen date as
     * yyyy-MM-dd.
     */
    private void setInputAsCalendar(EditText inputText) {
        final EditText targetEditText = inputText;

        // With no key listener the field cannot be typed into, so its value only comes from the
        // picker or from setText.
        inputText.setKeyListener(null);
        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picker's month is zero-based like Calendar.MONTH, so month 2 is
                        // stored as is and formats as 03.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        // Locale.US keeps the digits and pattern independent of the device
                        // language.
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String selectedDate = dateFormatter.format(calendar.getTime());
                        targetEditText.setText(selectedDate);
                    }
                };

                // The picker opens on the shared calendar's current values, which is the last date
                // picked in either field.
                new DatePickerDialog(PhotoEvidenceMode1Activity.this, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
    }
}
