/*
 * Confirms a check-in or check-out: the user picks an outlet from a map screen, takes a photo, and
 * submits both to the server. The outlet comes back through onActivityResult. The photo comes back
 * through the application-wide temporary bitmap, which onResume reads, shrinks and then clears.
 * Flip and rotate counts persist in shared preferences and are replayed on every new photo, so a
 * fixed orientation carries over to later sessions. process posts a multipart request with form
 * fields and a time-stamped photo, and on success it saves the reduced counts and returns the
 * server's absence data to the caller.
 */
package com.syrirex.ramaindonesiashinta;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.ClientNetwork;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Helper.DeviceInfo;
import com.syrirex.ramaindonesiashinta.Helper.Image;
import com.syrirex.ramaindonesiashinta.Helper.ImageProcessing;
import com.syrirex.ramaindonesiashinta.Helper.Utils;
import com.syrirex.ramaindonesiashinta.Helper.VolleyMultipartRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAttendActivity extends BaseActivity {
    /**
     * Tags every queued request so that takePicture and onDestroy can cancel pending uploads as a
     * group.
     */
    private final String NETWORK_TAG = "ConfirmAttendActivity";
    AppCompatTextView statusTextView;
    AppCompatTextView selectedOutletTextView;
    AppCompatImageView photoEvidenceImageView;
    AppCompatButton chooseOutletButton;
    AppCompatButton takePictureButton;
    AppCompatButton processButton;
    AppCompatButton cancelButton;
    private final int REQUEST_CODE_CAMERA_INTENT = 31;
    private final int REQUEST_CODE_CAMERA_1_INTENT = 32;
    private final int REQUEST_CODE_PICK_GALLERY = 32;
    private final int REQUEST_CODE_OUTLET = 5;

    private long absentId; // If > 0, change to checkout
    /**
     * 0 means no outlet has been chosen yet, and process refuses to send until an outlet result
     * sets it.
     */
    private int selectedOutletId;
    private String absentLocationCoordinates;
    private String outletCode;
    private String outletName;
    /**
     * The bitmap that is shown and uploaded; each flip or rotate replaces it with a new bitmap
     * instead of editing it in place.
     */
    private Bitmap selectedBitmap;

    /**
     * How many times each transform button has been pressed, loaded from preferences; because
     * counting happens even while no photo is loaded, presses made before capture are still
     * replayed onto the photo.
     */
    private int flipHTimes;
    private int flipVTimes;
    private int rotateTimes;

    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_attend);
        setTitle(getString(R.string.attendance_confirmation));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Client.reloadDataUser(this);

        // The preferences file name is built from a string resource formatted with the package
        // name, and the success handler in process writes back to the same file and keys.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_app_key, getPackageName()), Context.MODE_PRIVATE);
        flipHTimes = sharedPreferences.getInt("face_flip_h_times", 0);
        flipVTimes = sharedPreferences.getInt("face_flip_v_times", 0);
        rotateTimes = sharedPreferences.getInt("face_rotate_times", 0);

        statusTextView = findViewById(R.id.status_textView);
        selectedOutletTextView = findViewById(R.id.selected_outlet_textView);
        photoEvidenceImageView = findViewById(R.id.photo_evidence_imageView);

        // Restored once the views it fills are found.
        if (savedInstanceState != null){
            setSavedValue(savedInstanceState);
        }

        chooseOutletButton = findViewById(R.id.choose_outlet_button);
        takePictureButton = findViewById(R.id.take_picture_button);
        processButton = findViewById(R.id.process_button);
        cancelButton = findViewById(R.id.cancel_button);
        AppCompatButton flipHButton = findViewById(R.id.flipHButton);
        AppCompatButton flipVButton = findViewById(R.id.flipVButton);
        AppCompatButton rotateButton = findViewById(R.id.rotateButton);

        // Each transform button applies one step to the current bitmap and then bumps its counter,
        // so the counter always matches the number of presses.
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

        chooseOutletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outlet picker opens only when all three checks pass; if any one trips,
                // finishAffinity closes this activity and every activity below it in the task.
                if (Utils.isMockLocationEnabled(ConfirmAttendActivity.this)){
                    finishAffinity();
                } else if (Utils.areThereMockPermissionApps(ConfirmAttendActivity.this)){
                    finishAffinity();
                } else if (Utils.executeShellCommand("su")){
                    finishAffinity();
                } else {
                    chooseOutlet();
                }
            }
        });

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });

        processButton.setOnClickListener(new View.OnClickListener() {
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

        // One non-cancellable dialog covers the whole upload and is dismissed in both the success
        // and error listeners.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // A missing extra gives 0, which means check-in; any positive id switches the label and
        // the request to check-out.
        absentId = getIntent().getLongExtra("absent_id", 0);
        selectedOutletId = 0;

        if (absentId > 0){
            statusTextView.setText(R.string.check_out);
        } else {
            statusTextView.setText(R.string.check_in);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new photo is shrunk to 320x240 and then gets the saved transforms replayed in a fixed
        // order: horizontal flips, then vertical flips, then rotations. For example, flipHTimes 1
        // and rotateTimes 2 give one mirror followed by two 90-degree turns, whatever order the
        // buttons were pressed in.
        if (RamaShintaApplication.getInstance().getCurrentTemporaryBitmap() != null) {
            selectedBitmap = ThumbnailUtils.extractThumbnail(RamaShintaApplication.getInstance().getCurrentTemporaryBitmap(), 320, 240);
            loadToView();
            for (int i = 0; i < flipHTimes; i++){
                flipH();
            }
            for (int i = 0; i < flipVTimes; i++){
                flipV();
            }
            for (int i = 0; i < rotateTimes; i++){
                rotate();
            }
            // Releasing and clearing the shared bitmap stops a later resume from loading the same
            // photo again and reapplying the transforms.
            if (RamaShintaApplication.getInstance().getCurrentTemporaryBitmap() != null) {
                RamaShintaApplication.getInstance().getCurrentTemporaryBitmap().recycle();
                RamaShintaApplication.getInstance().setCurrentTemporaryBitmap(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees a captured photo that was never consumed, and cancels any tagged uploads so their
        // listeners are not called after destruction.
        if (RamaShintaApplication.getInstance().getCurrentTemporaryBitmap() != null) {
            RamaShintaApplication.getInstance().getCurrentTemporaryBitmap().recycle();
            RamaShintaApplication.getInstance().setCurrentTemporaryBitmap(null);
        }
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Only values that differ from their defaults are saved; on restore, getInt gives 0 and
        // getString gives null for absent keys, which match the unset state.
        if (selectedOutletId != 0){
            savedState.putInt("selectedOutletId", selectedOutletId);
        }
        if (absentLocationCoordinates != null){
            savedState.putString("absentLocationCoordinates", absentLocationCoordinates);
        }
        if (outletCode != null){
            savedState.putString("outletCode", outletCode);
        }
        if (outletName != null) {
            savedState.putString("outletName", outletName);
        }
        if (selectedBitmap != null){
            savedState.putParcelable("selectedBitmap", selectedBitmap);
        }
        super.onSaveInstanceState(savedState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // setSavedValue is also called from onCreate, so on recreation the same saved values are
        // applied twice.
        setSavedValue(savedInstanceState);
    }

    private void setSavedValue(Bundle savedState){
        selectedOutletId = savedState.getInt("selectedOutletId");
        absentLocationCoordinates = savedState.getString("absentLocationCoordinates");
        outletCode = savedState.getString("outletCode");
        outletName = savedState.getString("outletName");
        selectedBitmap = savedState.getParcelable("selectedBitmap");

        // The outlet label is restored only when both the code and the name are present.
        if (outletCode != null && outletName != null) {
            selectedOutletTextView.setText("Selected Outlet is " + outletName + " (" + outletCode + ")");
        }

        if (selectedBitmap != null){
            photoEvidenceImageView.setImageBitmap(selectedBitmap);
        }
    }

    public void chooseOutlet(){
        // The map screen is opened in selection mode, and its pick arrives in onActivityResult
        // under REQUEST_CODE_OUTLET.
        Intent intent = new Intent(this, OutletsOnMapsActivity.class);
        intent.putExtra("can_select", true);
        startActivityForResult(intent, REQUEST_CODE_OUTLET);
    }

    public void takePicture(){
        // Any stale shared bitmap is cleared before capture, so onResume only picks up the photo
        // taken this time.
        if (RamaShintaApplication.getInstance().getCurrentTemporaryBitmap() != null) {
            RamaShintaApplication.getInstance().getCurrentTemporaryBitmap().recycle();
            RamaShintaApplication.getInstance().setCurrentTemporaryBitmap(null);
        }
        ClientNetwork.getNetwork(this).cancelPendingRequests(NETWORK_TAG);
        Intent intent = new Intent(this, CameraCaptureActivity.class);
        intent.putExtra("use_facing", 0);
        intent.putExtra("target", 1);
        startActivityForResult(intent, REQUEST_CODE_CAMERA_INTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_OUTLET) {
                // A missing outlet_id becomes 0, which process treats as no outlet chosen.
                int outletId = data.getIntExtra("outlet_id", 0);
                outletCode = data.getStringExtra("outlet_code");
                outletName = data.getStringExtra("outlet_name");
                selectedOutletId = outletId;
                absentLocationCoordinates = data.getStringExtra("location_coordinates");
                loadToView();
            }
        }
    }

    private void loadToView(){
        // Unlike setSavedValue, this checks only the name, so a null code would show as "null" in
        // the label.
        if (outletName != null) {
            selectedOutletTextView.setText("Selected Outlet is " + outletName + " (" + outletCode + ")");
        }

        if (selectedBitmap != null){
            photoEvidenceImageView.setImageBitmap(selectedBitmap);
        }
    }

    private void process(){
        // The outlet is checked before the photo; each failed check shows a toast and returns
        // without sending anything.
        if (selectedOutletId == 0){
            Toast.makeText(this, R.string.please_choose_outlet, Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedBitmap == null){
            Toast.makeText(this, R.string.please_take_photo_for_evidence, Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog.show();
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(
                Request.Method.POST,
                Constant.GET_ENDPOINT(this) + "/rest_user/post_status_attendance",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        progressDialog.dismiss();
                        // The body is decoded with the platform default charset and must be JSON
                        // carrying its own status_code, which is separate from the HTTP status.
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject result = new JSONObject(resultResponse);
                            if (result.getInt("status_code") == 200) {
                                Toast.makeText(ConfirmAttendActivity.this, R.string.status_success, Toast.LENGTH_LONG).show();
                                // Counts are reduced to their cycle before saving, since two flips
                                // or four 90-degree turns bring the image back to its start. For
                                // example, 3 horizontal flips are stored as 1 and 5 rotations as
                                // 1.
                                flipHTimes = flipHTimes % 2;
                                flipVTimes = flipVTimes % 2;
                                rotateTimes = rotateTimes % 4;
                                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_app_key, getPackageName()), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                editor.putInt("face_flip_h_times", flipHTimes);
                                editor.putInt("face_flip_v_times", flipVTimes);
                                editor.putInt("face_rotate_times", rotateTimes);
                                editor.commit();

                                // The launching intent is reused as the result, with the server's
                                // absent_id and absent_date and the status text for "A" added.
                                Intent intent = getIntent();
                                intent.putExtra("absent_id", result.getLong("absent_id"));
                                intent.putExtra("absent_date", result.getString("absent_date"));
                                intent.putExtra("attendance_status", Constant.ATTENDANCE_STATUS_TEXT(ConfirmAttendActivity.this, "A"));
                                ConfirmAttendActivity.this.setResult(Activity.RESULT_OK, intent);
                                ConfirmAttendActivity.this.finish();
                            } else {
                                Toast.makeText(ConfirmAttendActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks a read key, is shown raw as
                            // the toast text.
                            Toast.makeText(ConfirmAttendActivity.this, resultResponse, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        NetworkResponse networkResponse = error.networkResponse;
                        String errorMessage = getString(R.string.unknown_error);
                        // With no response, only a timeout or a lost connection gets its own text;
                        // other errors keep the generic message. When a response exists, its body
                        // and the error message are appended to that message.
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMessage = getString(R.string.connection_timeout);
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMessage = getString(R.string.no_connection);
                            }
                        } else {
                            errorMessage += ": " + new String(networkResponse.data) + " (" + error.getMessage() + ")";
                        }
                        Toast.makeText(ConfirmAttendActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The bearer token comes from the user that Client currently holds.
                headers.put("Authorization", "Bearer " + Client.getClient().getUser().getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // absent_id is sent only for check-out, so the server can tell a new check-in from
                // a closing check-out.
                if (absentId > 0){
                    params.put("absent_id", String.valueOf(absentId));
                }

                params.put("customer_id", Client.getClient().getUser().getCustomerId().toString());
                params.put("project_id", Client.getClient().getUser().getProjectId().toString());
                params.put("level_id", Client.getClient().getUser().getLevelId().toString());
                params.put("outlet_id", String.valueOf(selectedOutletId));
                params.put("absent_status_id", "A");
                // The coordinates are the ones returned with the outlet pick, not a fresh location
                // fix.
                params.put("absent_location_coordinates", absentLocationCoordinates);
                params.put("created_type", Constant.TYPE_SUBMIT_FROM_CLIENT);
                params.put("device_info", DeviceInfo.getToString(ConfirmAttendActivity.this));

                return params;
            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                // Worked example for the stamp: if the login timestamp is T and 90,500 ms have
                // passed locally, the text shows T + 90, because integer division drops the
                // partial second. It is drawn in red onto the bitmap and sent as an image/jpeg
                // part named photo_evidence.jpg.
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                // Stamp the photo with the login server time plus the seconds elapsed locally since login
                params.put("absent_in_photo_evidence_filename", new VolleyMultipartRequest.DataPart("photo_evidence.jpg", ImageProcessing.getFileDataFromBitmap(ConfirmAttendActivity.this,
                        ImageProcessing.drawTextToBitmap(ConfirmAttendActivity.this, selectedBitmap, 15, Utils.formatDateFromUnixTimeStamp(Client.getClient().getUser().getLoggedInTimeStamp() + (int) ((System.currentTimeMillis() - Client.getClient().getUser().getLoggedInLocalTimeStamp()) / 1000L), "dd-MM-yyyy HH:mm:ss"), Color.rgb(255, 0, 0), 6, 39)), "image/jpeg"));

                return params;
            }
        };

        // Queued under NETWORK_TAG; the result arrives later through the listeners defined above.
        ClientNetwork.getNetwork(this).addToRequestQueue(volleyMultipartRequest, NETWORK_TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action bar's up arrow closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions and grantResults are parallel arrays; capture is retried only for camera
        // permission granted under this request code.
        if (requestCode == REQUEST_CODE_CAMERA_INTENT){
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.CAMERA)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        takePicture();
                    }
                }
            }
        }
    }

    private void flipH(){
        if (selectedBitmap != null){
            Matrix matrix = new Matrix();
            // A scale of -1 on x mirrors the image left to right; the filtered copy then replaces
            // the field and the view.
            matrix.preScale(-1.0f, 1.0f);
            selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, true);
            photoEvidenceImageView.setImageBitmap(selectedBitmap);
        }
    }

    private void flipV(){
        if (selectedBitmap != null){
            Matrix matrix = new Matrix();
            // A scale of -1 on y mirrors the image top to bottom.
            matrix.preScale(1.0f, -1.0f);
            selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, true);
            photoEvidenceImageView.setImageBitmap(selectedBitmap);
        }
    }

    private void rotate (){
        if (selectedBitmap != null) {
            Matrix matrix = new Matrix();
            // A 90-degree turn swaps the width and height, so a 320x240 bitmap becomes 240x320.
            matrix.setRotate(90);
            selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, true);
            photoEvidenceImageView.setImageBitmap(selectedBitmap);
        }
    }

    /**
     * Decodes an image file off the UI thread, looks for one face with the platform FaceDetector,
     * and hands the result to the UI through onPostExecute.
     */
    private class PhotoProcess extends AsyncTask<String, String, Bitmap> {

        private AlertDialog dialog;

        @Override
        protected Bitmap doInBackground(String... imagePath) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The platform FaceDetector works only on RGB_565 bitmaps, so the file is decoded in
            // that format.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath[0], options);

            // Width over 320 takes priority over height over 240. For example, 640x480 scales by
            // 0.5 to 320x240, and 200x300 scales by 0.8 to 160x240.
            float scale = 1;
            if (originalBitmap.getWidth() > 320) {
                scale = 320.0f / originalBitmap.getWidth();
            } else if (originalBitmap.getHeight() > 240){
                scale = 240.0f / originalBitmap.getHeight();
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) (originalBitmap.getWidth() * scale), (int) (originalBitmap.getHeight() * scale), true);
    
            FaceDetector.Face face = null;
            int checkLoop = 0;
            Bitmap result = null;
    
            // checkLoop runs from 0 to 3, allowing at most four passes. When a face is found, the
            // file is decoded again with default options and thumbnailed to 320x240. The continue
            // skips the increment, but the loop still ends because face is now set. Each failed
            // pass runs originalBitmap through Image.rotate, while detection always reads
            // scaledBitmap.
            while (face == null && checkLoop <= 3) {
                FaceDetector faceDetector = new FaceDetector(scaledBitmap.getWidth(), scaledBitmap.getHeight(), 1);
                FaceDetector.Face[] faceArray = new FaceDetector.Face[1];
    
                int faceCount = faceDetector.findFaces(scaledBitmap, faceArray);
                if (faceCount > 0) {
                    face = faceArray[0];
                    if (face != null) {
                        result = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imagePath[0], new BitmapFactory.Options()), 320, 240);
                        continue;
                    } else {
                        originalBitmap = Image.rotate(originalBitmap);
                    }
                } else {
                    originalBitmap = Image.rotate(originalBitmap);
                }
    
                checkLoop++;
            }
            
            // Null when no pass found a face.
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A found face gets the same replay of saved transforms as onResume; otherwise a toast
            // reports that no face was found. The dialog is dismissed in either case.
            if (result != null){
                selectedBitmap = result;
                loadToView();
                for (int i = 0; i < flipHTimes; i++){
                    flipH();
                }
                for (int i = 0; i < flipVTimes; i++){
                    flipV();
                }
                for (int i = 0; i < rotateTimes; i++){
                    rotate();
                }
            } else {
                Toast.makeText(ConfirmAttendActivity.this, R.string.no_face_on_camera, Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A blocking, non-cancellable dialog is shown on the UI thread before the background
            // work starts.
            dialog = new AlertDialog.Builder(ConfirmAttendActivity.this).create();
            dialog.setTitle("Picture Processing");
            dialog.setMessage("Please wait, analyzing photo...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }
}
