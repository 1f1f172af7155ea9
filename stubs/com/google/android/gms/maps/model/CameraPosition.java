// Stand-in for com.google.android.gms.maps.model.CameraPosition of the Google Maps SDK for Android,
// which draws only with Google Play services on a device: the point the camera looks at.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
