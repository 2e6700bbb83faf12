/*
 * Texture view that, once given a width:height ratio, measures itself to the largest size with
 * that ratio that fits inside the space its parent offers. With no ratio set, it takes the offered
 * size as it is.
 */
package com.syrirex.ramaindonesiashinta.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A zero in either part turns the ratio off and brings back plain fill. requestLayout makes
     * onMeasure run again with the new ratio.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
            return;
        }

        // This is the width-limited case. For ratio 4:3 in 1080x1920, 1080 < 1920*4/3 = 2560, so
        // the height becomes 1080*3/4 = 810; integer division truncates.
        if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            return;
        }

        // This is the height-limited case. For ratio 4:3 in 2000x900, 2000 is not below 1200, so
        // the size becomes 1200x900.
        setMeasuredDimension(height * ratioWidth / ratioHeight, height);

    }
}
