// Stand-in for the Google Maps SDK for Android (com.google.android.gms.maps), which draws only with
// Google Play services on a device: a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Unclamped and unwrapped, unlike the SDK's LatLng.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
