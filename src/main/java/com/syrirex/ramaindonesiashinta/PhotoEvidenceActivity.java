/*
 * Lets the user photograph evidence, annotate each photo with a title and description, mirror or
 * turn it, and store it in ReportDB as a PHOTO_EVIDENCE report keyed by user identity, absent id
 * and absent date. A category spinner and a dependent sub-category spinner build a category string
 * such as "shop_activities_promotion_discount", which tags new photos and filters the list. A
 * photo comes back from CameraCaptureActivity through the application's temporary bitmap and is
 * picked up on the next resume, which opens an input dialog for it. The fields document and
 * documentDialogView are shared: the flip and rotate methods and every dialog callback act on
 * whichever dialog was inflated last. Flip and turn counts from new captures are kept in shared
 * preferences and replayed on the next capture dialog.
 */
package com.syrirex.ramaindonesiashinta;

import android.Manifest;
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
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.syrirex.ramaindonesiashinta.Adapter.DocumentAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.DocumentListView;
import com.syrirex.ramaindonesiashinta.Adapter.ListArrayAdapter;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.DBHelper.ReportDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.DialogTerminal;
import com.syrirex.ramaindonesiashinta.Helper.Utils;
import com.syrirex.ramaindonesiashinta.Model.Document;
import com.syrirex.ramaindonesiashinta.Model.ListItem;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoEvidenceActivity extends BaseActivity {
	/**
	 * Tag whose pending network requests are cancelled before the camera starts.
	 */
	private final String NETWORK_TAG = "PhotoEvidenceActivity";
	/**
	 * Request code for the camera activity, also matched in onRequestPermissionsResult to retry
	 * the capture.
	 */
	private final int REQUEST_CODE_CAMERA_INTENT = 31;

	AppCompatButton takePictureButton;

	AppCompatSpinner photoEvidenceSpinner;
	AppCompatSpinner photoEvidenceSubSpinner;
	ListArrayAdapter photoEvidenceSubListArrayAdapter;

	RelativeLayout subCategoryWrapper;
	private View documentDialogView;
	private DocumentAdapter documentAdapter;

	/**
	 * checkSelected indexes this array by spinner position, so its order is taken to line up with
	 * the category items Constant supplies.
	 */
	private String[] photoEvidenceCategories;
	/**
	 * Indexed by sub-spinner position; positions 0 to 2 are promotions and 3 to 4 are events,
	 * matching the hide lists set in checkSelected.
	 */
	private String[] photoEvidenceSubCategories;

	private String selectedPhotoEvidenceCategory;
	private String selectedPhotoEvidenceSubCategory;

	List<Document> documents;
	DocumentListView listView;

	/**
	 * Joins category and sub-category into the stored category string.
	 */
	private static final String delimiterCategory = "_";
	private String userIdentity;
	/**
	 * Together with userIdentity and absentDate, this keys every ReportDB read, insert and delete
	 * here.
	 */
	private long absentId;
	private String absentDate;
	private Document document;
	private ReportDB reportDB;

	/**
	 * Defaults to true when the extra is absent.
	 */
	private boolean isCreateable;

	/**
	 * Counts of horizontal flips, vertical flips and quarter turns; loaded from preferences,
	 * raised by the capture dialog buttons and replayed on each new capture dialog.
	 */
	private int flipHTimes;
	private int flipVTimes;
	private int rotateTimes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_evidence);

		setTitle(getString(R.string.photo_evidence));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The capture filename later reads the user's login timestamps from Client, so user data
		// is reloaded here and on each resume.
		Client.reloadDataUser(PhotoEvidenceActivity.this);

		photoEvidenceCategories = new String[]{
				"shelf_rack",
				"shop_activities",
				"competitor_activities",
				"project_activities"
		};
		photoEvidenceSubCategories = new String[]{
				"promotion_discount",
				"promotion_gimmick",
				"promotion_banded",
				"event_project",
				"event_competitor"
		};

		subCategoryWrapper = findViewById(R.id.photo_evidence_sub_category_wrapper);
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

		reportDB = new ReportDB(PhotoEvidenceActivity.this);

		documents = new ArrayList<>();

		userIdentity = getIntent().getStringExtra("user_identity");
		// Falls back to 0 when the extra is missing.
		absentId = getIntent().getLongExtra("absent_id", 0);
		absentDate = getIntent().getStringExtra("absent_date");

		isCreateable = getIntent().getBooleanExtra("is_create_able", true);
		// Only the take-picture button is hidden; stored entries can still be opened, edited and
		// deleted from the list.
		if (!isCreateable) {
			takePictureButton.setVisibility(View.GONE);
		}

		// This local shadows the field; the sub-spinner listener below reads it.
		AppCompatSpinner photoEvidenceSpinner = this.photoEvidenceSpinner;
		int mAccentColor = ContextCompat.getColor(PhotoEvidenceActivity.this, R.color.colorAccent);
		int mPrimaryColor = ContextCompat.getColor(PhotoEvidenceActivity.this, R.color.colorPrimary);
		List<ListItem> listItems = Constant.PHOTO_EVIDENCE_CATEGORY_LIST_ITEMS(PhotoEvidenceActivity.this);
		final ListArrayAdapter photoEvidenceListArrayAdapter = new ListArrayAdapter(PhotoEvidenceActivity.this, R.layout.list_row_menu_layout, R.id.label_text_view, mAccentColor, mPrimaryColor, listItems, null);
		photoEvidenceSpinner.setAdapter(photoEvidenceListArrayAdapter);
		this.photoEvidenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Picks a sub-category allowed for the chosen category: positions 1 and 2 (shop
				// and competitor) reset to 0, promotion_discount; position 3, project_activities,
				// moves to 3, event_project.
				switch (position) {
					case 1:
					case 2:
						photoEvidenceSubSpinner.setSelection(0);
						break;
					case 3:
						photoEvidenceSubSpinner.setSelection(3);
						break;
					default:
						break;
				}

				// The sub-category position is read after the reset above, so the derived category
				// string uses the new value.
				checkSelected(position, photoEvidenceSubSpinner.getSelectedItemPosition());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		AppCompatSpinner photoEvidenceSubSpinner = this.photoEvidenceSubSpinner;
		int mSubAccentColor = ContextCompat.getColor(PhotoEvidenceActivity.this, R.color.colorAccent);
		int mSubPrimaryColor = ContextCompat.getColor(PhotoEvidenceActivity.this, R.color.colorPrimary);
		List<ListItem> subListItems = Constant.PHOTO_EVIDENCE_SUB_CATEGORY_LIST_ITEMS(PhotoEvidenceActivity.this);
		// Positions 3 and 4 (the event entries) start hidden, the same set checkSelected uses for
		// categories 1 and 2.
		List<Integer> hideListItems = Arrays.asList(3, 4);
		photoEvidenceSubListArrayAdapter = new ListArrayAdapter(PhotoEvidenceActivity.this, R.layout.list_row_menu_layout, R.id.label_text_view, mSubAccentColor, mSubPrimaryColor, subListItems, new ArrayList(hideListItems));
		photoEvidenceSubSpinner.setAdapter(photoEvidenceSubListArrayAdapter);
		this.photoEvidenceSubSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				checkSelected(photoEvidenceSpinner.getSelectedItemPosition(), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Starts with an empty list; items arrive through refreshDocumentListView.
		documentAdapter = new DocumentAdapter(PhotoEvidenceActivity.this, R.layout.list_row_document_layout, new ArrayList<Document>());

		listView.setLoadingView(R.layout.list_row_loading);
		listView.setNoDataView(R.layout.list_row_no_data);
		listView.setAdapter(documentAdapter);
		listView.setListener(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Stored in the shared field because the save and delete callbacks and the flip
				// and rotate methods read the field, not this local.
				document = documentAdapter.getItem(position);

				documentDialogView = getLayoutInflater().inflate(R.layout.photo_evidence_layout, null);
				final AppCompatImageView thumbnailImageView = documentDialogView.findViewById(R.id.thumbnail_imageView);
				final AppCompatEditText titleEditText = documentDialogView.findViewById(R.id.title_editText);
				final AppCompatEditText descriptionEditText = documentDialogView.findViewById(R.id.description_editText);
				AppCompatButton flipHButton = documentDialogView.findViewById(R.id.flipHButton);
				AppCompatButton flipVButton = documentDialogView.findViewById(R.id.flipVButton);
				AppCompatButton rotateButton = documentDialogView.findViewById(R.id.rotateButton);


				// Unlike the capture dialog, these handlers do not update the stored flip and turn
				// counts, so editing an entry leaves the replayed preferences as they are.
				flipHButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						flipH();
					}
				});
				flipVButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						flipV();
					}
				});
				rotateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rotate();
					}
				});

				titleEditText.setText(document.transaction_absent_document_title);
				descriptionEditText.setText(document.transaction_absent_document_description);

				// Decodes the JPEG bytes stored with the entry.
				Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(document.document_raw));

				// Only one bound is applied, width first: 640x480 gives scale 0.5 and 320x240;
				// 200x480 takes the height branch, scale 0.5, 100x240; an image within both bounds
				// keeps scale 1.
				float scale = 1;
				if (bitmap.getWidth() > 320) {
					scale = (float) 320 / bitmap.getWidth();
				} else if (bitmap.getHeight() > 240) {
					scale = (float) 240 / bitmap.getHeight();
				}

				// The save callback re-encodes this scaled bitmap, so a saved edit stores the
				// thumbnail size, not the size read from the database.
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
				thumbnailImageView.setImageBitmap(bitmap);

				// Of the three listeners, the first saves the entry, the second deletes it and the
				// third only closes the dialog.
				AlertDialog mDialog = DialogTerminal.dialogReportInput(PhotoEvidenceActivity.this, getString(R.string.photo_evidence), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Views are looked up again through the field, the dialog inflated last.
						final AppCompatEditText titleEditText = documentDialogView.findViewById(R.id.title_editText);
						final AppCompatEditText descriptionEditText = documentDialogView.findViewById(R.id.description_editText);
						final AppCompatImageView thumbnailImageView = documentDialogView.findViewById(R.id.thumbnail_imageView);

						document.transaction_absent_document_title = titleEditText.getText().toString();
						document.transaction_absent_document_description = descriptionEditText.getText().toString();

						// The bytes are re-encoded from the shown bitmap, so its flips and turns are saved.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						((BitmapDrawable) thumbnailImageView.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 70, baos);
						document.document_raw = baos.toByteArray();

						/*Delete the current entry*/
						reportDB.deleteReport(userIdentity, absentId, absentDate, document.transaction_absent_document_filename, "PHOTO_EVIDENCE");

						/*Save report*/
						String jsonData = (new Gson()).toJson(document);
						reportDB.insertReport(userIdentity, document.transaction_absent_document_filename, absentId, absentDate, document.document_raw, jsonData, "PHOTO_EVIDENCE");

						// Putting the edited object back at the same position keeps the list
						// order.
						documentAdapter.remove(documentAdapter.getItem(position));
						documentAdapter.insert(document, position);

						// An empty title is still saved; the user only gets a warning toast.
						if (document.transaction_absent_document_title.isEmpty()) {
							Toast.makeText(PhotoEvidenceActivity.this, R.string.values_not_valid_check_back_later, Toast.LENGTH_LONG).show();
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/*Delete the current entry, also from the loaded documents that a refilter lists*/
						reportDB.deleteReport(userIdentity, absentId, absentDate, document.transaction_absent_document_filename, "PHOTO_EVIDENCE");
						// The in-memory list is cleared as well, so the next refilter does not
						// bring the entry back.
						documentAdapter.remove(documentAdapter.getItem(position));
						documents.remove(document);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				mDialog.setView(documentDialogView, 0, 0, 0, 0);
				mDialog.show();
			}
		});


		// The same preference file the capture dialog writes its flip and turn counts to.
		SharedPreferences sp = getSharedPreferences(getString(R.string.preference_app_key, getPackageName()), Context.MODE_PRIVATE);
		flipHTimes = sp.getInt("flip_h_times", 0);
		flipVTimes = sp.getInt("flip_v_times", 0);
		rotateTimes = sp.getInt("rotate_times", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Client.reloadDataUser(PhotoEvidenceActivity.this);
		// Shows the dialog for a photo the camera activity left in the application; nothing
		// happens when none is held.
		getPictureFromCameraCapture();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees any capture still held so a later screen does not find it.
		if (!(RamaShintaApplication.getInstance().getCurrentTemporaryBitmap() == null)) {
			RamaShintaApplication.getInstance().getCurrentTemporaryBitmap().recycle();
			RamaShintaApplication.getInstance().setCurrentTemporaryBitmap(null);
		}

		if (reportDB != null) {
			reportDB.close();
		}
	}

	/**
	 * Derives the selected category strings from the two spinner positions, shows or hides the
	 * sub-category row, and limits which sub-items can be chosen. Example: category 1 with sub 0
	 * yields "shop_activities" and "promotion_discount"; category 0 hides the row and clears the
	 * sub-category.
	 */
	private void checkSelected(int categoryIndex, int subCategoryIndex) {
		selectedPhotoEvidenceCategory = photoEvidenceCategories[categoryIndex];
		switch (categoryIndex) {
			case 1:
			case 2:
				subCategoryWrapper.setVisibility(View.VISIBLE);
				// subCategoryIndex must be within the five sub-category entries.
				selectedPhotoEvidenceSubCategory = photoEvidenceSubCategories[subCategoryIndex];
				photoEvidenceSubListArrayAdapter.setHideItemIds(new ArrayList(Arrays.asList(3, 4)));
				break;
			case 3:
				subCategoryWrapper.setVisibility(View.VISIBLE);
				selectedPhotoEvidenceSubCategory = photoEvidenceSubCategories[subCategoryIndex];
				photoEvidenceSubListArrayAdapter.setHideItemIds(new ArrayList(Arrays.asList(0, 1, 2)));
				break;
			default:
				subCategoryWrapper.setVisibility(View.GONE);
				// Null makes the search key and new photos carry the bare category with no suffix.
				selectedPhotoEvidenceSubCategory = null;
				break;
		}

		// Once documents are loaded, a change of selection only refilters them; while the list is
		// empty, every call queries the database again.
		if (documents.size() > 0) {
			refreshDocumentListView();
		} else {
			reloadDocumentDataAndRefreshListView();
		}
	}

	/**
	 * Replaces the in-memory list with every PHOTO_EVIDENCE report for this user, absent id and
	 * date, then refilters. Each document is parsed from the json_data column and its image bytes
	 * set from the document_data_raw blob.
	 */
	private void reloadDocumentDataAndRefreshListView() {
		Gson gSon = new Gson();
		documents.clear();
		Cursor reportCursor = reportDB.getReports(userIdentity, absentId, absentDate, "PHOTO_EVIDENCE");

		if (reportCursor.moveToFirst() || reportCursor.getCount() > 0) {
			while (!reportCursor.isAfterLast()) {
				final Document lDocument = gSon.fromJson(reportCursor.getString(reportCursor.getColumnIndex("json_data")), Document.class);
				lDocument.document_raw = reportCursor.getBlob(reportCursor.getColumnIndex("document_data_raw"));

				documents.add(lDocument);
				reportCursor.moveToNext();
			}
		}
		// The cursor is closed before the list is rebuilt.
		reportCursor.close();
		refreshDocumentListView();
	}

	private void refreshDocumentListView() {
		// A call made while the list is loading is dropped, not queued.
		if (listView.isLoading)
			return;

		listView.setAsLoading();
		listView.removeAllLists();
		// Same key construction as new captures use, e.g. "project_activities_event_project".
		String appendSubCategory = selectedPhotoEvidenceSubCategory != null ? (delimiterCategory + selectedPhotoEvidenceSubCategory) : "";
		String searchCategory = (selectedPhotoEvidenceCategory + appendSubCategory);

		List<Document> lDocumentBuffer = new ArrayList<>();
		for (Document document : documents) {
			/*Documents without a category are always shown*/
			if (document.transaction_absent_document_category != null) {
				if (document.transaction_absent_document_category.equals(searchCategory)) {
					lDocumentBuffer.add(document);
				}
			} else {
				lDocumentBuffer.add(document);
			}
		}

		listView.addAll(lDocumentBuffer);
		listView.setAsFinished();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_CODE_CAMERA_INTENT:
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int grantResult = grantResults[i];

					if (permission.equals(Manifest.permission.CAMERA)) {
						if (grantResult == PackageManager.PERMISSION_GRANTED) {
							takePicture();
						}
					}
				}
				break;
		}
	}

	/**
	 * Clears any leftover capture before starting the camera, so the next resume only sees the new
	 * photo. The front camera is asked for, and the result comes back through the application's
	 * temporary bitmap, not the activity result.
	 */
	private void takePicture () {
		if (!(RamaShintaApplication.getInstance().getCurrentTemporaryBitmap() == null)) {
			RamaShintaApplication.getInstance().getCurrentTemporaryBitmap().recycle();
			RamaShintaApplication.getInstance().setCurrentTemporaryBitmap(null);
		}

		ClientNetwork.getNetwork(PhotoEvidenceActivity.this).cancelPendingRequests(NETWORK_TAG);
		Intent mIntent = new Intent(PhotoEvidenceActivity.this, CameraCaptureActivity.class);
		mIntent.putExtra("use_facing", Camera.CameraInfo.CAMERA_FACING_FRONT);
		startActivityForResult(mIntent, REQUEST_CODE_CAMERA_INTENT);
	}

	/**
	 * Runs on every resume while the application holds a temporary bitmap; the capture is taken
	 * once and the bitmap cleared, so a later resume opens no second dialog for it.
	 */
	private void getPictureFromCameraCapture() {
		if (!(RamaShintaApplication.getInstance().getCurrentTemporaryBitmap() == null)) {
			// Replaces the shared document, so an edit dialog left open earlier would now act on
			// this new one.
			document = new Document();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Encoded at quality 70 before the bitmap is recycled; after this only the bytes
			// remain.
			RamaShintaApplication.getInstance().getCurrentTemporaryBitmap().compress(Bitmap.CompressFormat.JPEG, 70, baos);
			document.document_raw = baos.toByteArray();
			RamaShintaApplication.getInstance().getCurrentTemporaryBitmap().recycle();
			RamaShintaApplication.getInstance().setCurrentTemporaryBitmap(null);

			documentDialogView = getLayoutInflater().inflate(R.layout.photo_evidence_layout, null);
			final AppCompatImageView thumbnailImageView = documentDialogView.findViewById(R.id.thumbnail_imageView);
			AppCompatEditText titleEditText = documentDialogView.findViewById(R.id.title_editText);
			AppCompatEditText descriptionEditText = documentDialogView.findViewById(R.id.description_editText);
			AppCompatButton flipHButton = documentDialogView.findViewById(R.id.flipHButton);
			AppCompatButton flipVButton = documentDialogView.findViewById(R.id.flipVButton);
			AppCompatButton rotateButton = documentDialogView.findViewById(R.id.rotateButton);

			flipHButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the capture dialog counts clicks; the counts feed the stored
					// preferences on save.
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

			// Server login time plus seconds elapsed locally since login gives the current server
			// time: a login stamp of 1000 and 65000 ms elapsed gives 1065. Two captures in the
			// same second get the same name, and the delete-then-insert on save then replaces the
			// first.
			document.transaction_absent_document_filename = Utils.formatDateFromUnixTimeStamp(Client.getClient().getUser().getLoggedInTimeStamp() + (int) ((System.currentTimeMillis() - Client.getClient().getUser().getLoggedInLocalTimeStamp()) / 1000), "dd-MM-yyyy_HH:mm:ss") + ".jpg";

			Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(document.document_raw));

			float scale = 1;
			if (bitmap.getWidth() > 320) {
				scale = (float) 320 / bitmap.getWidth();
			} else if (bitmap.getHeight() > 240) {
				scale = (float) 240 / bitmap.getHeight();
			}

			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
			thumbnailImageView.setImageBitmap(bitmap);
			titleEditText.setText(document.transaction_absent_document_title);
			descriptionEditText.setText(document.transaction_absent_document_description);

			// Every capture made here is given type 1.
			document.transaction_absent_document_type = 1;
			String appendSubCategory = selectedPhotoEvidenceSubCategory != null ? (delimiterCategory + selectedPhotoEvidenceSubCategory) : "";
			// Tags the photo with the selection at capture time, which decides where
			// refreshDocumentListView lists it.
			document.transaction_absent_document_category = selectedPhotoEvidenceCategory + appendSubCategory;

			AlertDialog mDialog = DialogTerminal.dialogReportInput(PhotoEvidenceActivity.this, getString(R.string.photo_evidence),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final AppCompatEditText titleEditText = documentDialogView.findViewById(R.id.title_editText);
							final AppCompatEditText descriptionEditText = documentDialogView.findViewById(R.id.description_editText);
							final AppCompatImageView thumbnailImageView = documentDialogView.findViewById(R.id.thumbnail_imageView);

							document.transaction_absent_document_title = titleEditText.getText().toString();
							document.transaction_absent_document_description = descriptionEditText.getText().toString();

							// The bytes are re-encoded from the shown bitmap, so its flips and turns are saved.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							((BitmapDrawable) thumbnailImageView.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 70, baos);
							document.document_raw = baos.toByteArray();

							/*Replace any existing entry for this file and save the report*/
							reportDB.deleteReport(userIdentity, absentId, absentDate, document.transaction_absent_document_filename, "PHOTO_EVIDENCE");
							String jsonData = (new Gson()).toJson(document);
							reportDB.insertReport(userIdentity, document.transaction_absent_document_filename, absentId, absentDate, document.document_raw, jsonData, "PHOTO_EVIDENCE");


							// Only the parity of flips and the quarter-turn count matter: three
							// horizontal flips become 1, five turns become 1, so the replayed loop
							// stays short.
							flipHTimes = flipHTimes % 2; //Prevent user rotate image too much. 2 is more enough
							flipVTimes = flipVTimes % 2; //Prevent user rotate image too much. 2 is more enough
							rotateTimes = rotateTimes % 4; //Prevent user rotate image too much. 4 is more enough

							/*Cache rotate data*/
							SharedPreferences sp = getSharedPreferences(getString(R.string.preference_app_key, getPackageName()), Context.MODE_PRIVATE);
							SharedPreferences.Editor mEditor = sp.edit();
							mEditor.putInt("flip_h_times", flipHTimes);
							mEditor.putInt("flip_v_times", flipVTimes);
							mEditor.putInt("rotate_times", rotateTimes);
							mEditor.commit();

							// Added to the in-memory list, so the refilter shows it if it matches
							// the current selection.
							documents.add(document);
							refreshDocumentListView();
						}
					}, null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			mDialog.setView(documentDialogView, 0, 0, 0, 0);
			// Replays the stored transforms once the dialog shows: with rotateTimes 1 the photo
			// appears turned 90 degrees. The replay does not raise the counters, and new clicks
			// add to the replayed values.
			mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					//Set the focus for EditText
					AppCompatEditText titleEditText = documentDialogView.findViewById(R.id.title_editText);
					titleEditText.requestFocus();

					for (int i = 0; i < flipHTimes; i++) {
						flipH();
					}
					for (int i = 0; i < flipVTimes; i++) {
						flipV();
					}
					for (int i = 0; i < rotateTimes; i++) {
						rotate();
					}
				}
			});

			mDialog.show();
		}
	}

	/**
	 * Only delegates; the photo is taken from the application bitmap in onResume instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Mirrors the current thumbnail left to right through a -1 x scale and shows the new bitmap;
	 * it acts on the dialog view held in the field.
	 */
	private void flipH() {
		AppCompatImageView thumbnailImageView = documentDialogView.findViewById(R.id.thumbnail_imageView);
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);

		BitmapDrawable drawable = (BitmapDrawable) thumbnailImageView.getDrawable();
		Bitmap oldBitmap = drawable.getBitmap();
		Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);

		thumbnailImageView.setImageBitmap(newBitmap);
	}

	/**
	 * Mirrors top to bottom through a -1 y scale, in the same way as flipH.
	 */
	private void flipV() {
		AppCompatImageView thumbnailImageView = documentDialogView.findViewById(R.id.thumbnail_imageView);
		Matrix matrix = new Matrix();
		matrix.preScale(1.0f, -1.0f);

		BitmapDrawable drawable = (BitmapDrawable) thumbnailImageView.getDrawable();
		Bitmap oldBitmap = drawable.getBitmap();
		Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);

		thumbnailImageView.setImageBitmap(newBitmap);
	}

	/**
	 * Turns the thumbnail 90 degrees clockwise, swapping its sides: 320x240 becomes 240x320.
	 */
	private void rotate() {
		AppCompatImageView thumbnailImageView = documentDialogView.findViewById(R.id.thumbnail_imageView);
		Matrix matrix = new Matrix();
		matrix.setRotate(90);

		BitmapDrawable drawable = (BitmapDrawable) thumbnailImageView.getDrawable();
		Bitmap oldBitmap = drawable.getBitmap();
		Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);

		thumbnailImageView.setImageBitmap(newBitmap);
	}
}
