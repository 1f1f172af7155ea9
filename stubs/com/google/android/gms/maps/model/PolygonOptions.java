// Stand-in for com.google.android.gms.maps.model.PolygonOptions of the Google Maps SDK for Android,
// which draws only with Google Play services on a device: what a new polygon starts with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;

public final class PolygonOptions {

    final ArrayList<LatLng> points = new ArrayList<>();
    int fillColor;
    float strokeWidth = 10;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
