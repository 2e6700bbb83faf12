// Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps SDK: a camera move,
// made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /** Where the camera centres. */
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
