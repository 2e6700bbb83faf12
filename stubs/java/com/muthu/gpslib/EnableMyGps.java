// Stand-in for com.muthu.gpslib.EnableMyGps, a small GPS-prompt library that no registry here
// serves. It checks the platform GPS provider and, when it is off, asks the user to turn it on.
// Only the members the app calls.
package com.muthu.gpslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class EnableMyGps {

    /**
     * Told the outcome of checkMyGpsStatus; the activity passed in implements it.
     */
    public interface GpsStatusCallBack {
        /** Whether GPS is on. */
        void onGpsSettingStatus(boolean enabled);

        /** The user declined to turn GPS on. */
        void onGpsAlertCanceledByUser();
    }

    private final Activity activity;
    private final GpsStatusCallBack callBack;

    public EnableMyGps(Activity activity) {
        this.activity = activity;
        this.callBack = activity instanceof GpsStatusCallBack ? (GpsStatusCallBack) activity : null;
    }

    /**
     * Reports whether GPS is on; when it is off, also shows a dialog whose positive button opens
     * the location settings and whose negative button (or cancelling) reports
     * onGpsAlertCanceledByUser.
     */
    public void checkMyGpsStatus() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (callBack != null) {
            callBack.onGpsSettingStatus(enabled);
        }
        if (enabled || activity.isFinishing()) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle("GPS")
                .setMessage("GPS is turned off. Turn it on to continue.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callBack != null) {
                            callBack.onGpsAlertCanceledByUser();
                        }
                    }
                })
                .show();
    }
}
