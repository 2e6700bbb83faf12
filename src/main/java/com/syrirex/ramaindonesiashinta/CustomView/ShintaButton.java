/*
 * Button that shows whether it is enabled through its opacity: full when enabled and half when
 * disabled.
 */
package com.syrirex.ramaindonesiashinta.CustomView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ShintaButton extends AppCompatButton {

    public ShintaButton(Context context) {
        super(context);
    }

    public ShintaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShintaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Any alpha set elsewhere is replaced by 1 or 0.5 the next time this method is called.
        if (enabled) {
            setAlpha(1f);
        }
        else {
            setAlpha(0.5f);
        }
        super.setEnabled(enabled);
    }
}
