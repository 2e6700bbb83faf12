package com.syrirex.ramaindonesiashinta.Helper;

import android.content.Context;
import android.os.Build;

import com.syrirex.ramaindonesiashinta.BuildConfig;

/**
 * Describes the device and app build, for reports sent to the server.
 */
public class DeviceInfo {

    /**
     * E.g. "Manufacturer: samsung; Model: SM-A105F; Android: 11 (SDK 30); App: <package> 2.1.1 (71)".
     */
    public static String getToString(Context context) {
        return "Manufacturer: " + Build.MANUFACTURER
                + "; Model: " + Build.MODEL
                + "; Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
                + "; App: " + context.getPackageName() + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
    }
}
