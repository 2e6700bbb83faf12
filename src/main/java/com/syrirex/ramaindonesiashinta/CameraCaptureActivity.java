/*
 * Opens a legacy android.hardware.Camera, shows its preview on an AutoFitTextureView, takes one
 * JPEG and decodes it into a bounded bitmap for the caller. onCreate picks the camera id and asks
 * for the permission if needed. openCamera is tried both from onResume and from the permission
 * result, and the preview starts once the camera and the texture both exist, whichever comes
 * second. onPause and the texture's destruction release the camera. isTakingPicture blocks a
 * second capture and camera switching until the picture has been handled.
 */
package com.syrirex.ramaindonesiashinta;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrirex.ramaindonesiashinta.CustomView.AutoFitTextureView;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;

import java.io.IOException;
import java.util.List;

/**
 * Takes one picture with the device camera and hands it over through
 * RamaShintaApplication's temporary bitmap, then finishes with RESULT_OK. Back finishes with
 * RESULT_CANCELED and sets no bitmap.
 *
 * The int extra "use_facing" is a lens facing as in CameraCharacteristics: 0 asks for the front
 * camera (the attendance selfie), 1 for the back camera (photo evidence). Without a camera of that
 * facing the first camera is used.
 */
public class CameraCaptureActivity extends BaseActivity implements TextureView.SurfaceTextureListener {
    /**
     * This code is matched in onRequestPermissionsResult to recognise the answer to this screen's
     * request.
     */
    private final int REQUEST_CODE_CAMERA_PERMISSION = 41;

    /**
     * The longest side of the bitmap handed over, in pixels.
     */
    private final int MAX_PICTURE_SIDE = 1280;

    AutoFitTextureView textureView;
    View takePictureButton;
    View switchCameraButton;
    View toggleLightButton;

    /**
     * The field is null whenever no camera is open; openCamera, startPreview, toggleLight and
     * takePicture all test it.
     */
    private Camera camera;
    /**
     * The field is -1 when the device has no camera at all, which stops openCamera from doing
     * anything.
     */
    private int cameraId;
    /**
     * The flag is set from takePicture until the JPEG has been handled or has failed, and
     * releaseCamera clears it too.
     */
    private boolean isTakingPicture;
    /**
     * This tracks the torch for the open camera and is reset to off each time a camera is opened.
     */
    private boolean isLightOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_capture);
        setTitle(R.string.take_picture);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any value other than 0, including a missing extra, picks the back camera.
        int useFacing = getIntent().getIntExtra("use_facing", 1);
        cameraId = findCameraId(useFacing == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);

        textureView = findViewById(R.id.texture);
        textureView.setSurfaceTextureListener(this);

        takePictureButton = findViewById(R.id.takePictureImageButton);
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });

        switchCameraButton = findViewById(R.id.switchCameraImageButton);
        // The switch button is hidden on devices with a single camera.
        switchCameraButton.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });

        // Shown once the opened camera proves to have a torch.
        toggleLightButton = findViewById(R.id.toggleLightCameraImageButton);
        toggleLightButton.setVisibility(View.GONE);
        toggleLightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLight();
            }
        });

        // Without any camera the screen ends before asking for the permission.
        if (cameraId < 0) {
            Toast.makeText(this, R.string.camera_error_messsage, Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Until the permission is granted, openCamera returns early; the permission result
            // opens the camera once it is allowed.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened here on every resume, because onPause released it.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is held only while the screen is in the foreground.
        releaseCamera();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, R.string.no_camera_permit_granted, Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // When the camera opened first, the preview starts here; otherwise openCamera starts it.
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releaseCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * The id of the first camera with the given Camera.CameraInfo facing, else 0, or -1 when the
     * device has no camera.
     */
    private int findCameraId(int facing) {
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {
            return -1;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        // No camera has the requested facing, so the first camera is used.
        return 0;
    }

    /**
     * Opens the chosen camera once the permission is granted. The preview starts as soon as the
     * texture is there as well.
     */
    private void openCamera() {
        // The camera is opened at most once, and never after finish has been called.
        if (camera != null || cameraId < 0 || isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is in use or cannot be
            // reached.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.camera_error_messsage, Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // The orientation is set before any preview starts.
        int displayOrientation = getDisplayOrientation();
        camera.setDisplayOrientation(displayOrientation);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = parameters.getPreviewSize();
        if (previewSize != null) {
            // The preview keeps the camera's proportions, turned as the screen shows it.
            if (displayOrientation == 90 || displayOrientation == 270) {
                textureView.setAspectRatio(previewSize.height, previewSize.width);
            } else {
                textureView.setAspectRatio(previewSize.width, previewSize.height);
            }
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // The light button appears only when the camera supports torch mode.
        toggleLightButton.setVisibility(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) ? View.VISIBLE : View.GONE);
        isLightOn = false;
        // When the texture already existed, as after a pause, the preview has to start here.
        if (textureView.isAvailable()) {
            startPreview();
        }
    }

    private void startPreview() {
        // The preview needs both an open camera and a ready texture.
        if (camera == null || !textureView.isAvailable()) {
            return;
        }
        try {
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // A failed start leaves the camera open with no preview; only a toast reports it.
            Toast.makeText(this, R.string.camera_error_messsage, Toast.LENGTH_LONG).show();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before the camera is released.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Clearing the flag lets a capture that was cut short by a pause be retried.
        isTakingPicture = false;
    }

    /**
     * Turns the preview upright for the current screen rotation. The picture itself keeps the
     * sensor's orientation; the callers correct it themselves.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored.
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        }
        // For example, a back sensor at 90 gives 90 at rotation 0 and (90 - 90 + 360) % 360 = 0 at
        // rotation 90.
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    /**
     * Moves to the next camera of the device.
     */
    private void switchCamera() {
        // Switching is ignored while a picture is being taken.
        if (isTakingPicture || Camera.getNumberOfCameras() < 2) {
            return;
        }
        releaseCamera();
        // The id wraps around, so with two cameras id 1 goes back to 0.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        openCamera();
    }

    private void toggleLight() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(isLightOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            // The flag flips only after setParameters succeeded, so it follows the device's actual
            // state.
            isLightOn = !isLightOn;
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.camera_error_messsage, Toast.LENGTH_LONG).show();
        }
    }

    private void takePicture() {
        if (camera == null || isTakingPicture) {
            return;
        }
        // The flag is set before the call so that a second tap cannot start another capture.
        isTakingPicture = true;
        try {
            // Only the JPEG callback is passed; the shutter and raw callbacks are null.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    onPictureData(data);
                }
            });
        } catch (RuntimeException e) {
            // The flag is cleared when takePicture throws, so the user can try again.
            isTakingPicture = false;
            Toast.makeText(this, R.string.camera_error_messsage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes the JPEG to at most MAX_PICTURE_SIDE on its longest side and hands it over.
     */
    private void onPictureData(byte[] data) {
        Bitmap bitmap = decodePicture(data);
        if (bitmap == null) {
            isTakingPicture = false;
            Toast.makeText(this, R.string.camera_error_messsage, Toast.LENGTH_LONG).show();
            // The preview does not resume by itself after a capture, so it is restarted for
            // another try.
            startPreview();
            return;
        }
        // The bitmap is stored before the result is set, so the caller can read it as soon as it
        // sees RESULT_OK.
        RamaShintaApplication.getInstance().setCurrentTemporaryBitmap(bitmap);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private Bitmap decodePicture(byte[] data) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Halves the size while the longest side stays at least the limit: a 4000x3000 picture is
        // decoded at 2000x1500 and then scaled to 1280x960 below.
        int sampleSize = 1;
        int longestSide = Math.max(options.outWidth, options.outHeight);
        // Undecodable data leaves the width and height negative, so the loop is skipped and the
        // full decode below returns null.
        while (longestSide / (sampleSize * 2) >= MAX_PICTURE_SIDE) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }

        longestSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Scaling by the longest side keeps the proportions, so a portrait 1500x2000 decode
        // becomes 960x1280.
        if (longestSide > MAX_PICTURE_SIDE) {
            float scale = (float) MAX_PICTURE_SIDE / longestSide;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the source itself, and that bitmap must not be
            // recycled.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaledBitmap;
        }
        return bitmap;
    }
}
