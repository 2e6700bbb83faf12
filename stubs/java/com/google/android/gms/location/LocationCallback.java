// Stand-in for com.google.android.gms.location.LocationCallback of Google Play services. Only the
// members the app calls.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
