// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps SDK, which does
// not run off a device with Google Play services.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
