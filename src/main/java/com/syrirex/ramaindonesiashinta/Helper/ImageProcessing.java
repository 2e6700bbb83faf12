package com.syrirex.ramaindonesiashinta.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for photos that are uploaded.
 */
public class ImageProcessing {
    private static final int JPEG_QUALITY = 80;

    /**
     * The bitmap as JPEG bytes.
     */
    public static byte[] getFileDataFromBitmap(Context context, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * The drawable's bitmap as JPEG bytes.
     */
    public static byte[] getFileDataFromDrawable(Context context, BitmapDrawable drawable) {
        return getFileDataFromBitmap(context, drawable.getBitmap());
    }

    /**
     * A copy of bitmap with text written on it in color, textSize pixels high, its baseline
     * starting at (x, y) pixels. The given bitmap is left unchanged.
     */
    public static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, int textSize, String text, int color, int x, int y) {
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = bitmap.copy(config, true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);

        Canvas canvas = new Canvas(result);
        canvas.drawText(text, x, y, paint);
        return result;
    }
}
