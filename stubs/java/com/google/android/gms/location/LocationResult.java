// Stand-in for com.google.android.gms.location.LocationResult of Google Play services: the fixes
// of one update (private field "locations", oldest first). The app reads none of its members.
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    static LocationResult create(List<Location> locations) {
        return new LocationResult(Collections.unmodifiableList(locations));
    }
}
