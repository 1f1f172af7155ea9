// Stand-in for com.google.android.gms.maps.UiSettings of the Google Maps SDK for Android, which
// draws only with Google Play services on a device: keeps whether the map toolbar is shown.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
