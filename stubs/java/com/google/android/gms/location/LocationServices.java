// Stand-in for com.google.android.gms.location.LocationServices of Google Play services, which
// does not run off a device with Google Play services. Only the members the app calls.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
