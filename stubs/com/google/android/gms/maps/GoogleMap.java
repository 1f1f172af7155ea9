// Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps SDK for Android, which
// draws only with Google Play services on a device. It draws nothing: it keeps what the app sets on
// it (map type, style, UI settings, camera, markers, polygons). performMarkerClick and
// performMapClick are the stand-in's own: they hand a tap to the listener the app registered, as
// the SDK does when the user taps a marker or the map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;

public class GoogleMap {

    /**
     * MAP_TYPE_NONE and MAP_TYPE_HYBRID of the SDK are not defined here.
     */
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    // What is on the map, in the order it was added; clear() takes it all off.
    public final ArrayList<Marker> markers = new ArrayList<>();
    public final ArrayList<Polygon> polygons = new ArrayList<>();
    // The style last set; null is the default style.
    public MapStyleOptions mapStyle;

    private int mapType = MAP_TYPE_NORMAL;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0));
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    public final void setMapType(int type) {
        mapType = type;
    }

    public final int getMapType() {
        return mapType;
    }

    /**
     * Always true and parses nothing; the SDK returns false for a style it cannot parse.
     */
    public final boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public final void clear() {
        markers.clear();
        polygons.clear();
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target);
    }

    // Nothing is drawn, so the animation ends at once.
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    // A tap on a marker. When no listener takes it, the SDK centres the camera on the marker.
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    // A tap on the map where there is no marker.
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }
}
