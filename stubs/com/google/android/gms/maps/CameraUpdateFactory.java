// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of the Google Maps SDK for Android,
// which draws only with Google Play services on a device: makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }
}
