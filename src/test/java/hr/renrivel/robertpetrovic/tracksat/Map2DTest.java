/*
 * Tests the 2D map that the app shows first after the intro. It covers one marker per satellite
 * plus home, selection by search, marker and map taps, back handling of the search field and
 * bottom sheet, and map settings taken from prefs and the settings screen. shownMap waits until
 * the fragment has both its map and its adapter. The tests read fields of the map object (markers,
 * mapStyle) and trigger clicks through performMarkerClick and performMapClick. Expected positions
 * are computed independently with predict4java's SatelliteFactory.
 */
package hr.renrivel.robertpetrovic.tracksat;

import static android.os.Looper.getMainLooper;
import static hr.renrivel.robertpetrovic.tracksat.NavigationTest.select;
import static hr.renrivel.robertpetrovic.tracksat.NavigationTest.started;
import static hr.renrivel.robertpetrovic.tracksat.NavigationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;


import app.settings.SatelliteMapFragment;
import app.settings.orbit.model.GeoLocation;
import app.settings.orbit.model.PassCalculator;
import app.settings.orbit.model.Satellite;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.me.g4dpz.satellite.SatPos;
import uk.me.g4dpz.satellite.SatelliteFactory;

/** The 2D map (SatelliteMapFragment) on the Google Maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Map2DTest {

    @Before
    public void setUp() throws Exception {
        new NavigationTest().setUp();
    }

    /** The first screen after the intro, once its map is ready. */
    static SatelliteMapFragment shownMap() {
        TrackSat activity = started(Robolectric.buildActivity(TrackSat.class));
        SatelliteMapFragment fragment = activity.mapFragment;
        // Both fields are set later than the fragment itself, so the wait covers both.
        waitFor(() -> fragment.map != null && fragment.satelliteAdapter != null);
        return fragment;
    }

    @Test
    public void introHandsTheSatellitesToTheMapAsMarkersAtTheirPositions() throws Exception {
        SatelliteMapFragment fragment = shownMap();
        TrackSat activity = (TrackSat) fragment.requireActivity();
        // the home marker and one per satellite
        assertEquals(activity.satellites.size() + 1, fragment.map.markers.size());
        // All expectations use one shared time. The markers were placed slightly earlier, and the
        // 0.5° tolerance absorbs the movement in between.
        Date now = new Date();
        for (int i = 0; i < activity.satellites.size(); i++) {
            Satellite satellite = activity.satellites.get(i);
            // Expects fragment.markers to be in the same order as activity.satellites, index for
            // index.
            SatPos expected = SatelliteFactory.createSatellite(satellite.toTle()).getPosition(activity.getLocation().toStation(), now);
            double longitude = Math.toDegrees(expected.getLongitude());
            LatLng shown = fragment.markers.get(i).getPosition();
            assertTrue(fragment.map.markers.contains(fragment.markers.get(i)));
            assertEquals(Math.toDegrees(expected.getLatitude()), shown.latitude, 0.5);
            // predict4java's longitude runs from 0 to 360°, while LatLng uses −180 to 180°, so
            // values over 180 are shifted by −360 (350° becomes −10°).
            assertEquals(longitude > 180 ? longitude - 360 : longitude, shown.longitude, 0.5);
        }
    }

    @Test
    public void searchSelectsASatelliteFillsTheSheetAndBackClosesSearchAndSheet() {
        SatelliteMapFragment fragment = shownMap();
        TrackSat activity = (TrackSat) fragment.requireActivity();
        SearchView search = fragment.rootView.findViewById(R.id.map_search_field);
        // With search open, the first back press must only iconify the field.
        search.setIconified(false);
        activity.onBackPressed();
        assertTrue(search.isIconified());

        search.setIconified(false);
        // The query "tianhe" is expected to match exactly one satellite, named CSS (TIANHE).
        search.setQuery("tianhe", false);
        ListView results = fragment.rootView.findViewById(R.id.search_items);
        waitFor(() -> results.getCount() == 1);
        results.performItemClick(null, 0, 0);

        assertEquals("CSS (TIANHE)", fragment.selectedSatellite.info.name);
        assertEquals("CSS (TIANHE)", ((TextView) fragment.rootView.findViewById(R.id.satNameLabel)).getText().toString());
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.bottomSheetMapContent).getVisibility());
        // Selection moves the camera target exactly to the satellite's latitude, with zero
        // tolerance.
        assertEquals(fragment.selectedSatellite.position.latitude, fragment.map.getCameraPosition().target.latitude, 0);
        assertTrue(search.isIconified());

        // satInfo expands the bottom sheet. Back then collapses it and keeps FRAGMENT_MAP visible
        // instead of leaving the screen.
        fragment.rootView.findViewById(R.id.satInfo).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, fragment.bottomSheet.getState());
        activity.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, fragment.bottomSheet.getState());
        assertEquals("FRAGMENT_MAP", NavigationTest.visibleTag(activity));
    }

    @Test
    public void markerTapSelectsAndMapTapClears() {
        SatelliteMapFragment fragment = shownMap();
        // Marker indices line up with satelliteList, so tapping marker 1 selects item 1 and shows
        // findMore.
        fragment.map.performMarkerClick(fragment.markers.get(1));
        assertSame(fragment.satelliteList.get(1), fragment.selectedSatellite);
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.findMore).getVisibility());

        // A tap on the map away from any marker clears the selection, shows the message and hides
        // findMore.
        fragment.map.performMapClick(new LatLng(10, 10));
        assertNull(fragment.selectedSatellite);
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.bottomSheetMapMessage).getVisibility());
        assertEquals(View.GONE, fragment.rootView.findViewById(R.id.findMore).getVisibility());
    }

    @Test
    public void storedMapSettingsAreApplied() {
        SatelliteMapFragment fragment = shownMap();
        TrackSat activity = (TrackSat) fragment.requireActivity();
        // The FAB shows the type choices; the terrain and night choices are written to prefs at
        // once.
        fragment.rootView.findViewById(R.id.map_type_FAB).performClick();
        fragment.rootView.findViewById(R.id.map_type_terrain).performClick();
        fragment.rootView.findViewById(R.id.map_type_night).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, activity.prefs.mapType);
        assertTrue(activity.prefs.mapNightMode);

        // Toggles the toolbar and day/night overlay checkboxes in settings, then returns to the
        // map and waits until the map and overlay exist again.
        select(activity, R.id.menu_item_settings);
        activity.findViewById(R.id.checkbox_map_toolbars).performClick();
        activity.findViewById(R.id.checkbox_day_night_overlay).performClick();
        select(activity, R.id.menu_item_map);
        waitFor(() -> fragment.map != null && fragment.dayNightOverlay != null);

        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, fragment.map.getMapType());
        assertNotNull(fragment.map.mapStyle);
        assertTrue(fragment.map.getUiSettings().isMapToolbarEnabled());
        // The terrain button reflects the stored map type.
        assertTrue(fragment.rootView.findViewById(R.id.map_type_terrain).isSelected());
        // the overlay's edge is where the sun sets
        LatLng edge = fragment.dayNightOverlay.getPoints().get(36);
        // The overlay is computed for the current time, so the sun elevation at that point must be
        // 0 within 0.01 at this test's new Date().
        assertEquals(0, PassCalculator.sunElevation(new GeoLocation(edge.latitude, edge.longitude, 0), new Date()), 0.01);
    }
}
