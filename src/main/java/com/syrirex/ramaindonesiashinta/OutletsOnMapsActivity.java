/*
 * Loads the user's outlets once in onCreate and uses that one list three ways: as list rows, as
 * map markers once the map is ready, and as the set checked when the user picks an outlet. The
 * outlets must be loaded before the map is requested, because onMapReady iterates them. In picker
 * mode, a tapped row goes to selectOutlet. That method asks the fused location provider for the
 * last known fix, tests distances with isWithinRadius, and either returns the outlet or shows a
 * toast. toLatLng is the one parser of "lat,lng" text, used by both the markers and the distance
 * checks.
 */
package com.syrirex.ramaindonesiashinta;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrirex.ramaindonesiashinta.Adapter.OutletListAdapter;
import com.syrirex.ramaindonesiashinta.Adapter.OutletListView;
import com.syrirex.ramaindonesiashinta.Common.Client;
import com.syrirex.ramaindonesiashinta.Common.Constant;
import com.syrirex.ramaindonesiashinta.DBHelper.ConfigDB;
import com.syrirex.ramaindonesiashinta.Helper.BaseActivity;
import com.syrirex.ramaindonesiashinta.Model.SimpleOutlet;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the outlets the user handles, as markers on the map and as a list. Started with boolean
 * extra "can_select" true it is an outlet picker: a tapped outlet within the coverage radius of
 * the current location is returned with RESULT_OK as int "outlet_id" and Strings "outlet_code",
 * "outlet_name" and "location_coordinates" (the current location, "lat,lng").
 */
public class OutletsOnMapsActivity extends BaseActivity implements OnMapReadyCallback {

    OutletListView listView;
    private OutletListAdapter outletListAdapter;

    /**
     * Read once from the intent in onCreate. The row click listener is attached only when this is
     * true, so a plain viewer never selects anything.
     */
    private boolean canSelect;
    /**
     * Shared by the list, the markers and the radius checks. loadOutlets never returns null, so no
     * caller needs a null check.
     */
    private List<SimpleOutlet> outlets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlets_on_maps);
        setTitle(R.string.outlets_on_maps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Client.reloadDataUser(this);

        canSelect = getIntent().getBooleanExtra("can_select", false);
        // Must run before getMapAsync below, since onMapReady reads this list.
        outlets = loadOutlets();

        listView = findViewById(R.id.listView);
        // The adapter starts empty and is filled through listView.addAll on the next lines.
        outletListAdapter = new OutletListAdapter(this, R.layout.list_row_outlet_layout, new ArrayList<SimpleOutlet>());
        listView.setNoDataView(R.layout.list_row_no_data);
        listView.setAdapter(outletListAdapter);
        listView.addAll(outlets);
        // With no outlets, the list shows the no-data row instead of an empty list.
        if (outlets.isEmpty()) {
            listView.viewAsNoData();
        }

        if (canSelect) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The no-data footer has no outlet behind it.
                    if (position >= outletListAdapter.getCount()) {
                        return;
                    }
                    selectOutlet(outletListAdapter.getItem(position));
                }
            });
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously and calls back into onMapReady on this activity.
        mapFragment.getMapAsync(this);
    }

    /**
     * Adds a marker titled "name (code)" for every outlet with coordinates and moves the camera to
     * the first of them.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng firstLatLng = null;
        for (SimpleOutlet outlet : outlets) {
            // Outlets whose coordinates are null or malformed, such as "abc" or "1,2,3", get no
            // marker.
            LatLng latLng = toLatLng(outlet.outlet_location_coordinates);
            if (latLng != null) {
                googleMap.addMarker(new MarkerOptions().position(latLng).title(outlet.outlet_name + " (" + outlet.outlet_code + ")"));
                // The first outlet in list order that has coordinates becomes the camera target.
                // The zoom level is not changed.
                if (firstLatLng == null) {
                    firstLatLng = latLng;
                }
            }
        }
        // When no outlet has usable coordinates, the camera stays where the map put it.
        if (firstLatLng != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(firstLatLng));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The outlets ProfileFragment put on the user, or else those stored at login as ConfigDB
     * "user_outlets_json". Never null.
     */
    private List<SimpleOutlet> loadOutlets() {
        List<SimpleOutlet> result = null;
        // There may be no loaded user, in which case only the stored JSON can supply outlets.
        if (Client.getClient().getUser() != null) {
            result = Client.getClient().getUser().getOutlets();
        }
        // An empty list from the user also falls back to the stored copy, not just a missing one.
        if (result == null || result.isEmpty()) {
            ConfigDB configDB = new ConfigDB(this);
            String json = configDB.getStringConfiguration("user_outlets_json");
            configDB.close();
            // With no stored JSON, result stays as it was, which is null or the user's empty list.
            if (json != null && !json.isEmpty()) {
                result = new Gson().fromJson(json, new TypeToken<List<SimpleOutlet>>(){}.getType());
            }
        }
        // For example, a null user and no stored JSON yield a new empty list, so the screen shows
        // the no-data row.
        return result == null ? new ArrayList<SimpleOutlet>() : result;
    }

    /**
     * Checks the tapped outlet against the current location fix and returns it when it is close
     * enough.
     */
    private void selectOutlet(final SimpleOutlet outlet) {
        // getLastLocation may succeed with a null fix when none is cached. Passing the activity
        // scopes the listener to this activity's lifecycle.
        LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // A mock location is refused the same way as a missing fix.
                if (location == null || location.isFromMockProvider()) {
                    Toast.makeText(OutletsOnMapsActivity.this, R.string.say_to_enable_gps_device2, Toast.LENGTH_LONG).show();
                    return;
                }

                if (isWithinRadius(outlet, location)) {
                    Intent intent = new Intent();
                    intent.putExtra("outlet_id", outlet.id);
                    intent.putExtra("outlet_code", outlet.outlet_code);
                    intent.putExtra("outlet_name", outlet.outlet_name);
                    // These are the device's current coordinates, not the outlet's stored ones.
                    intent.putExtra("location_coordinates", location.getLatitude() + "," + location.getLongitude());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }

                // Any outlet in range means the user tapped the wrong one. None in range gets a
                // different message.
                boolean anyWithinRadius = false;
                for (SimpleOutlet other : outlets) {
                    if (isWithinRadius(other, location)) {
                        anyWithinRadius = true;
                        break;
                    }
                }
                if (anyWithinRadius) {
                    Toast.makeText(OutletsOnMapsActivity.this, R.string.please_choose_nearby_outlet, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(OutletsOnMapsActivity.this, R.string.there_are_no_stores_around_you, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * True when the outlet lies within the user's coverage radius (metres) of the location. The
     * "anywhere" outlet is always within it; an outlet without valid coordinates never is.
     */
    private boolean isWithinRadius(SimpleOutlet outlet, Location location) {
        // This check comes first, so the "anywhere" outlet passes even without coordinates.
        if (outlet.id == Constant.OUTLET_ANYWHERE_ID) {
            return true;
        }
        LatLng latLng = toLatLng(outlet.outlet_location_coordinates);
        if (latLng == null) {
            return false;
        }
        // The user's own radius wins. The constant applies when there is no user or the user has
        // no radius.
        Integer radius = Client.getClient().getUser() == null ? null : Client.getClient().getUser().getOutletCoverageRadius();
        if (radius == null) {
            radius = Constant.OUTLET_RADIUS_COVERED;
        }
        float[] distance = new float[1];
        // distanceBetween writes the distance in metres into distance[0]. With a radius of 100, a
        // distance of 85.3 or exactly 100.0 passes and 100.1 fails.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latLng.latitude, latLng.longitude, distance);
        return distance[0] <= radius;
    }

    /**
     * Parses "lat,lng"; null when missing or malformed.
     */
    private LatLng toLatLng(String coordinates) {
        if (coordinates == null) {
            return null;
        }
        // For " -6.2, 106.8 ", the trimmed parts give LatLng(-6.2, 106.8). "-6.2" alone gives one
        // part and so null, and ",5" reaches parseDouble("") and so null.
        String[] parts = coordinates.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
