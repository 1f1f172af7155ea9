// Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps SDK for Android, which
// draws only with Google Play services on a device: the point a camera move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
