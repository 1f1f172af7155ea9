// Stand-in for com.google.android.gms.maps.model.Polygon of the Google Maps SDK for Android, which
// draws only with Google Play services on a device: a filled outline on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private List<LatLng> points;
    final int fillColor;
    final float strokeWidth;

    public Polygon(PolygonOptions options) {
        this.points = new ArrayList<>(options.points);
        this.fillColor = options.fillColor;
        this.strokeWidth = options.strokeWidth;
    }

    public List<LatLng> getPoints() {
        // Hands out the live list; the SDK returns a copy.
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
