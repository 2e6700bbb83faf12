// Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps SDK: a marker on the
// stand-in GoogleMap, keeping its position, title and whether its info window is shown (private
// fields "position", "title", "infoWindowShown"). Only the members the app calls.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private boolean infoWindowShown;

    /**
     * Made by GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
