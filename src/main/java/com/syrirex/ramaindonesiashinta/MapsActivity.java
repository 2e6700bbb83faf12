package com.syrirex.ramaindonesiashinta;

import android.os.Bundle;

import com.syrirex.ramaindonesiashinta.Helper.BaseFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one titled marker at coordinates passed in the intent.
 */
public class MapsActivity extends BaseFragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    private String mapTitle;
    private String mapCoordinates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        this.mapTitle = getIntent().getStringExtra("title");
        // Expected as "lat,lng" in decimal degrees, e.g. "-6.2,106.8".
        this.mapCoordinates = getIntent().getStringExtra("coordinates");

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The fragment comes from activity_maps, and onMapReady runs once the map is available.
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * If coordinates were passed in as "lat,lng", a marker with the given title is added there
     * and the camera is moved to it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Add a marker at the given coordinates and move the camera
        if(this.mapCoordinates != null && !this.mapCoordinates.isEmpty()) {
            // Both parts must be numbers. Double.valueOf trims surrounding spaces, so "-6.2,
            // 106.8" gives LatLng(-6.2, 106.8).
            String coordinates[] = mapCoordinates.split(",");
            LatLng latLng = new LatLng(Double.valueOf(coordinates[0]), Double.valueOf(coordinates[1]));
            // showInfoWindow displays the title without waiting for a tap.
            mMap.addMarker(new MarkerOptions().position(latLng).title(mapTitle)).showInfoWindow();
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }
}
