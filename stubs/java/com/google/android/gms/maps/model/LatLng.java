// Stand-in for com.google.android.gms.maps.model.LatLng of the Google Maps SDK, which does not run
// off a device with Google Play services.
package com.google.android.gms.maps.model;

/**
 * Unlike the SDK's LatLng, which is Parcelable, this class cannot be put into a Bundle or Intent.
 */
public final class LatLng {
    /** Degrees, clamped to [-90, 90]. */
    public final double latitude;
    /** Degrees, wrapped into [-180, 180). */
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        if (-180.0 <= longitude && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LatLng)) {
            return false;
        }
        LatLng latLng = (LatLng) other;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(latLng.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(latLng.longitude);
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
