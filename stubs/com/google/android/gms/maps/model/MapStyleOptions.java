// Stand-in for com.google.android.gms.maps.model.MapStyleOptions of the Google Maps SDK for
// Android, which draws only with Google Play services on a device: a map style given as JSON.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {

    final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
