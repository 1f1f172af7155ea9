package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import hr.renrivel.robertpetrovic.tracksat.R;
import hr.renrivel.robertpetrovic.tracksat.TrackSat;

import java.util.Locale;

/**
 * Handles location updates and permission request
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Must be an Activity that is also a TrackSat; permission requests, snackbars and location
     * delivery cast it to those types.
     */
    public final Context context;
    public boolean singleUpdate;

    /**
     * Prompt flag passed with the last permission request
     */
    public boolean permissionRequested;

    /**
     * Used by isGpsEnabled and isNetworkEnabled without a null check.
     */
    public LocationManager locationManager;
    public Location lastLocation;

    /**
     * Disables subsequent updating of the location when set to true
     */
    public boolean updating;

    /**
     * With permission granted but prompt false, no updates are started here.
     */
    public LocationService(Context c, boolean singleUpdate, boolean prompt) {
        this.context = c;
        this.singleUpdate = singleUpdate;

        try {
            locationManager = (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);

            // check location permission
            boolean permissionStatus =
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            // If permission not granted request it, otherwise continue
            if (!permissionStatus) {

                // Request fine location permission
                askPermission(Manifest.permission.ACCESS_FINE_LOCATION, prompt);

            } else {
                // Restart location updates only if prompting the user for permission
                // is allowed
                if (prompt)
                    restartUpdates();
            }

        } catch (Exception e) {
            // Any failure leaves the service built, possibly without a location manager.
            e.printStackTrace();
        }
    }

    /**
     * Gets last known location with highest precision or null value
     *
     * @param prompt prompt the user to grant permission
     * @return the best position or null
     */
    public Location getLastLocation(boolean prompt) {

        // Stays null while permission is missing, since the request is only answered later through
        // the activity.
        Location location = null;

        boolean permissionStatus =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!permissionStatus) {
            // Request fine location permission
            askPermission(Manifest.permission.ACCESS_FINE_LOCATION, prompt);
        } else {
            // getting network status
            if (isNetworkEnabled()) {
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)) {
                    if (locationManager != null) {
                        Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (loc != null) {
                            location = loc;
                        }
                    }
                }
            }
            // if GPS Enabled get location using GPS Services
            // a GPS location, when available, replaces the network one
            if (isGpsEnabled()) {
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)) {
                    if (locationManager != null) {
                        Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (loc != null) {
                            location = loc;
                        }
                    }
                }
            }
            // If cannot find location with both GPS and network
            if (!isGpsEnabled() && !isNetworkEnabled()) {
                Toast.makeText(context, context.getString(R.string.lts_no_gps_network), Toast.LENGTH_LONG).show();
            } else {
                // If cannot find last known location with both GPS and network
                if (location == null) {
                    // Shown when a provider is enabled but has no cached fix.
                    Toast.makeText(context, context.getString(R.string.lts_no_last_gps_network), Toast.LENGTH_LONG).show();
                }
            }
        }
        return location;
    }

    /**
     * Displays requesting permission rationale dialog when required
     * Function will request location permission
     *
     * @param permission permission name to request
     * @param prompt     prompt the user to grant permission
     */
    public void askPermission(final String permission, boolean prompt) {

        // Provide additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            // The request is sent only after the user taps OK; the snackbar does not time out.
            showSnackbar(
                    R.string.lts_permission_rationale,
                    android.R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission. It's possible this can be auto answered if device policy
                            // sets the permission in a given state or the user denied the request
                            // previously with the ability to not show it again.
                            requestPermission(permission, prompt);
                        }
                    },
                    Snackbar.LENGTH_INDEFINITE);
        } else {
            requestPermission(permission, prompt);
        }
    }

    public final void showSnackbar(final int mainTextStringId, final int actionStringId, View.OnClickListener listener, int duration) {

        final Snackbar snackbar = Snackbar.make(
                ((Activity) context).findViewById(android.R.id.content),
                context.getString(mainTextStringId),
                duration);

        snackbar.setAction(context.getString(actionStringId), listener);
        snackbar.show();
    }

    /**
     * Requests the given permission from the activity with request code 34 and
     * remembers the prompt flag.
     */
    public void requestPermission(final String permission, boolean prompt) {

        // Kept so the permission result handler can tell whether this request allowed prompting.
        permissionRequested = prompt;
        String[] perms = {permission};

        // Request code 34 must match the code the activity checks in its permission result
        // callback.
        ActivityCompat.requestPermissions((Activity) context, perms, 34);
    }

    @Override
    public void onLocationChanged(Location location) {

        // Pass the new location to the activity
        ((TrackSat) context).updateLocation(location);

        // If we need to update only once
        if (singleUpdate) {

            // Reset updating state to not to disable further updates
            updating = false;

            // Stop any further updates
            locationManager.removeUpdates(this);
        }

        // Coordinates are shown to three decimals in the default locale, e.g. 45.81234 becomes
        // "45.812", or "45,812" where comma is the decimal sign.
        Toast.makeText(
                context,
                context.getString(R.string.lts_location_changed,
                        String.format(Locale.getDefault(), "%.3f", location.getLatitude()),
                        String.format(Locale.getDefault(), "%.3f", location.getLongitude())
                ),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Binding is not supported; instances are created directly through the constructor.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Function to check GPS status
     *
     * @return true if GPS available, false if not
     */
    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Function to check network status
     *
     * @return true if network available, false if not
     */
    public boolean isNetworkEnabled() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Starts location updates (every 10 minutes or 10 metres)
     */
    public final void startLocationUpdates() {
        if (isNetworkEnabled()) {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED)) {
                // 600000 ms is 10 minutes; 10.0F is the minimum movement in metres between
                // updates.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        600000L,
                        10.0F, this);
                // Marks updates as registered so restartUpdates will not register them a second
                // time.
                updating = true;
                if (locationManager != null) {
                    lastLocation = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        ((TrackSat) context).updateLocation(lastLocation);
                    }
                }
            }
        }
        // Get the location from the GPS because network location is null
        if (isGpsEnabled()) {
            // GPS is registered only while lastLocation is null, which includes a value left by an
            // earlier call; if both providers register, both deliver updates.
            if (lastLocation == null) {
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            600000L,
                            10.0F, this);
                    updating = true;
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            ((TrackSat) context).updateLocation(lastLocation);
                        }
                    }
                }
            }
        }
        // If cannot find location with both GPS and network
        if (!isGpsEnabled() && !isNetworkEnabled()) {
            // The OK action only dismisses the indefinite snackbar.
            showSnackbar(
                    R.string.lts_no_gps_network,
                    android.R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    },
                    Snackbar.LENGTH_INDEFINITE);
        }
    }

    /**
     * Function to remove updates and subsequently restart location updates
     */
    public void restartUpdates() {

        // Returns without changing anything while updates are registered; a single update clears
        // this flag when it arrives.
        if (updating) {
            // Updating GPS
            return;
        }

        if (locationManager != null) {
            try {
                // Removing updates that were never registered is allowed, but any failure here is
                // caught and only printed.
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Start updating location
        if (isGpsEnabled() || isNetworkEnabled()) {
            startLocationUpdates();
        } else {
            // Show the message only once
            if (!((TrackSat) context).locationMessageShown) {
                Toast.makeText(context, context.getString(R.string.lts_no_gps_network), Toast.LENGTH_LONG).show();
                ((TrackSat) context).locationMessageShown = true;
            }
        }
    }
}
