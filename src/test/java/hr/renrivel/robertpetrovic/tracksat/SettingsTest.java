/*
 * Checks the settings screen under Robolectric, each test starting TrackSat through NavigationTest
 * and selecting the settings drawer item. The tests drive the views directly (the dropdown's
 * listener, checkboxes, text fields, the save and update buttons) and check the outcome both in
 * activity.prefs and in what the screen or getLocation shows. Device location is faked through
 * Robolectric's LocationManager and permission shadows, and toasts, snackbars and started intents
 * are read back through shadows.
 */
package hr.renrivel.robertpetrovic.tracksat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import app.core.SettingsStore;
import app.settings.orbit.model.Satellite;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    static final long DAY = 86400000L;

    @Before
    public void setUp() throws Exception {
        new NavigationTest().setUp();
        // savedLocation is static, so a location left by an earlier test would otherwise carry
        // over; the location tests assert it is null after clearing.
        TrackSat.savedLocation = null;
    }

    static TrackSat openSettings() {
        TrackSat activity = NavigationTest.started(Robolectric.buildActivity(TrackSat.class));
        NavigationTest.select(activity, R.id.menu_item_settings);
        return activity;
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void chosenSourceLoadsWithItsFileAgeAndDownloadsAgain() {
        TrackSat activity = NavigationTest.started(Robolectric.buildActivity(TrackSat.class));
        // a source whose file is missing is left out of the list
        assertTrue(new File(activity.getExternalFilesDir(null), "visual.xml").delete());
        File amateur = new File(activity.getExternalFilesDir(null), "amateur.tle");
        long threeDaysAgo = System.currentTimeMillis() - 3 * DAY;
        // Backdated before the screen opens; the label later reads "3 days 0 h 0 min", so the few
        // seconds the test itself takes do not show.
        amateur.setLastModified(threeDaysAgo);
        NavigationTest.select(activity, R.id.menu_item_settings);
        AutoCompleteTextView dropdown = activity.findViewById(R.id.filled_exposed_dropdown);
        TextView age = activity.findViewById(R.id.label_data_source_file_age);
        assertEquals("Space stations", dropdown.getText().toString());

        // a click on the third entry of the dropdown list
        ListView list = new ListView(activity);
        // The dropdown's popup is never shown, so a throwaway ListView over the same adapter
        // serves as the parent the listener receives, with position and id both 2.
        list.setAdapter(dropdown.getAdapter());
        assertEquals("Amateur radio", list.getItemAtPosition(2));
        dropdown.getOnItemClickListener().onItemClick(list, null, 2, 2);
        // Loading the chosen source finishes later, so the test polls until the stored source name
        // changes.
        NavigationTest.waitFor(() -> "amateur.tle".equals(activity.prefs.dataSource));
        List<String> names = new ArrayList<>();
        for (Satellite satellite : activity.satellites) names.add(satellite.name);
        assertEquals(Arrays.asList("AO-07", "SO-50", "RS-44"), names);
        assertEquals("Updated 3 days 0 h 0 min ago", age.getText().toString());

        activity.findViewById(R.id.update_source_file).performClick();
        // The update must rewrite the file, moving its modification time later than two days ago,
        // and reset the label to zero days.
        NavigationTest.waitFor(() -> amateur.lastModified() > threeDaysAgo + DAY
                && "Updated 0 days 0 h 0 min ago".equals(age.getText().toString()));
    }

    @Test
    public void displayTogglesAreStored() {
        TrackSat activity = openSettings();
        int[] boxes = {R.id.checkbox_horizon, R.id.checkbox_orbit_line, R.id.checkbox_camera_centered,
                R.id.checkbox_day_night_overlay, R.id.checkbox_data_source_label_selected, R.id.checkbox_map_toolbars};
        boolean[] before = toggles(activity.prefs);
        for (int box : boxes) activity.findViewById(box).performClick();
        // A new SettingsStore reads the values back from storage, so this checks what was written,
        // not only the fields held by activity.prefs.
        boolean[] after = toggles(new SettingsStore(activity, activity.appConfig));
        for (int i = 0; i < boxes.length; i++) {
            // Each box was clicked once, so each stored value must be the opposite of its starting
            // value.
            assertEquals(!before[i], after[i]);
            assertEquals(after[i], ((CheckBox) activity.findViewById(boxes[i])).isChecked());
        }
    }

    static boolean[] toggles(SettingsStore prefs) {
        // The order must match the boxes array in displayTogglesAreStored, index by index.
        return new boolean[] {prefs.horizonEnabled, prefs.orbitLineEnabled, prefs.cameraCentered,
                prefs.dayNightOverlayEnabled, prefs.dataSourceLabelEnabled, prefs.mapToolbarsEnabled};
    }

    @Test
    public void customLocationIsSavedUsedFirstAndCleared() {
        TrackSat activity = openSettings();
        // A device fix at 10, 20 given first; getLocation falls back to it once the custom
        // location is cleared.
        activity.updateLocation(fix(10, 20));
        EditText lat = activity.findViewById(R.id.location_value_lat);
        EditText lng = activity.findViewById(R.id.location_value_lng);
        View save = activity.findViewById(R.id.location_save);
        // The coordinate fields stay disabled until the custom location checkbox is ticked.
        assertFalse(lat.isEnabled());

        activity.findViewById(R.id.checkbox_custom_location_enabled).performClick();
        assertTrue(activity.prefs.customLocationEnabled);
        assertTrue(lat.isEnabled());
        lat.setText("45.815");
        lng.setText("15.982");
        save.performClick();
        assertEquals("45.815", activity.prefs.locationCustomLat);
        // With custom location on, getLocation returns the saved coordinates rather than the
        // device fix at 10, 20.
        assertEquals(45.815, activity.getLocation().latitude, 1e-9);
        assertEquals(15.982, activity.getLocation().longitude, 1e-9);

        lat.setText("");
        lng.setText("");
        // Saving two empty fields clears both the stored text and the static savedLocation, so the
        // latitude comes back as the device fix's 10.
        save.performClick();
        assertEquals("", activity.prefs.locationCustomLat);
        assertNull(TrackSat.savedLocation);
        assertEquals(10, activity.getLocation().latitude, 1e-9);
    }

    @Test
    public void oneMissingCoordinateIsRefused() {
        TrackSat activity = openSettings();
        activity.findViewById(R.id.checkbox_custom_location_enabled).performClick();
        EditText lat = activity.findViewById(R.id.location_value_lat);
        EditText lng = activity.findViewById(R.id.location_value_lng);
        View save = activity.findViewById(R.id.location_save);
        lat.setText("45.815");
        // The save button stays hidden while only one field is filled.
        assertEquals(View.GONE, save.getVisibility());
        lng.setText("0");
        // Even with the longitude set to "0", saving is refused with the toast and nothing is
        // stored.
        save.performClick();
        assertEquals("Please se both values or delete both values.", ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.prefs.locationCustomLat);
        assertNull(TrackSat.savedLocation);
    }

    @Test
    public void deviceLocationOnOffAndUpdateNowWithPermissionGranted() {
        TrackSat activity = openSettings();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The activity's own LocationManager is shadowed, so the enabled provider and last known
        // fix below are what the app reads.
        LocationManager locationManager = activity.locationTracker.locationManager;
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(45.815, 15.982));
        View update = activity.findViewById(R.id.location_dynamic_update);
        // The update-now button is hidden until device location is turned on.
        assertEquals(View.GONE, update.getVisibility());

        activity.findViewById(R.id.checkbox_device_location_enabled).performClick();
        assertTrue(activity.prefs.deviceLocationEnabled);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        assertEquals(45.815, activity.getLocation().latitude, 1e-9);

        activity.findViewById(R.id.checkbox_device_location_enabled).performClick();
        assertFalse(activity.prefs.deviceLocationEnabled);
        assertEquals(View.GONE, update.getVisibility());
    }

    @Test
    public void deniedPermissionOffersTheAppSettings() {
        TrackSat activity = openSettings();
        // No permission is granted in this test, so update now asks for ACCESS_FINE_LOCATION and
        // the shadow records the request.
        activity.findViewById(R.id.checkbox_device_location_enabled).performClick();
        activity.findViewById(R.id.location_dynamic_update).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // Robolectric records permission requests without answering them, so the denial is
        // delivered by hand with the recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // Idling runs the main-looper work that shows the snackbar before its action view is
        // looked up.
        shadowOf(getMainLooper()).idle();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // A "package:" URI with the app's own name makes the details screen open for this app.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }
}
