// Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps SDK for Android, which
// draws only with Google Play services on a device: a marker on a GoogleMap, with its position,
// image and the app's tag.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private Object tag;
    final BitmapDescriptor icon;
    final float anchorU;
    final float anchorV;

    /**
     * The SDK has no such public constructor; its markers come from GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
