// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps SDK for Android,
// which draws only with Google Play services on a device: told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
