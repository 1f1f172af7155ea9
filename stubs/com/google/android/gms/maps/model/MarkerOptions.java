// Stand-in for com.google.android.gms.maps.model.MarkerOptions of the Google Maps SDK for Android,
// which draws only with Google Play services on a device: what a new marker starts with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    // The point of the image placed on the position: by default its bottom centre.
    float anchorU = 0.5f;
    float anchorV = 1f;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor image) {
        icon = image;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
