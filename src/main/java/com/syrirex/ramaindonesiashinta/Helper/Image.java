package com.syrirex.ramaindonesiashinta.Helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap geometry.
 */
public class Image {

    /**
     * A copy of bitmap turned 90 degrees clockwise.
     */
    public static Bitmap rotate(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
