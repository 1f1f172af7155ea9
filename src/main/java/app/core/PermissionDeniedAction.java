/*
 * Click handler that opens the system settings screen for this app, using the context held by the
 * given LocationService.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Snackbar action shown when the location permission is denied. Opens the app's page in the system
 * settings, where the permission can still be granted.
 */
public class PermissionDeniedAction implements View.OnClickListener {
    public final LocationService locationService;

    public PermissionDeniedAction(LocationService locationService) {
        this.locationService = locationService;
    }

    @Override
    public void onClick(View view) {
        // The package: URI is built from the app's own package name and tells the settings screen
        // which app to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", locationService.context.getPackageName(), null));
        locationService.context.startActivity(intent);
    }
}
