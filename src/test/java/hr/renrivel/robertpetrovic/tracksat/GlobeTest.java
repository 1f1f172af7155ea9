/*
 * Exercises the 3D globe screen (Map3DFragment) end to end under Robolectric. Each test starts the
 * app, opens the globe from the drawer with openGlobe, and waits until orbit positions exist. It
 * then drives the screen through search, taps on the WorldWindow, button clicks and preference
 * changes, and checks the fragment's fields and views. The tap helper sends a down/up pair
 * straight to a view and then drains the main looper, so click handlers have run before the
 * assertions that follow.
 */
package hr.renrivel.robertpetrovic.tracksat;

import static android.os.Looper.getMainLooper;
import static hr.renrivel.robertpetrovic.tracksat.NavigationTest.select;
import static hr.renrivel.robertpetrovic.tracksat.NavigationTest.started;
import static hr.renrivel.robertpetrovic.tracksat.NavigationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import app.core.SatelliteListItem;
import app.settings.Map3DFragment;
import gov.nasa.worldwind.Navigator;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.Renderable;

@RunWith(RobolectricTestRunner.class)
public class GlobeTest {

    /**
     * Reuses NavigationTest's setup, so every test here starts with DataServer running and
     * FileProvider's static path cache emptied.
     */
    @Before
    public void startServer() throws Exception {
        new NavigationTest().setUp();
    }

    /** Opens the globe from the drawer and waits for the first position tick. */
    static Map3DFragment openGlobe() {
        TrackSat activity = started(Robolectric.buildActivity(TrackSat.class));
        select(activity, R.id.menu_item_map_3d);
        Map3DFragment globe = activity.map3DFragment;
        // A non-empty list alone is not enough: the first orbit must also report an altitude above
        // 0, which this test takes as the sign that a position has been computed.
        waitFor(() -> !globe.satelliteList.isEmpty() && globe.satelliteList.get(0).orbit.getPosition().altitude > 0);
        return globe;
    }

    /**
     * Both events share down time t and the up comes 50 ms later, so the view sees a single short
     * press; idle() then runs whatever the touch handling posted to the main looper.
     */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void eachSatelliteHasAPlacemarkAtItsComputedPosition() {
        Map3DFragment globe = openGlobe();
        // The fragment keeps one list item per loaded satellite, so both collections must have the
        // same size.
        assertEquals(globe.satellites.size(), globe.satelliteList.size());

        int placemarks = 0;
        // The layer is only walked with for-each here, so its placemarks are counted one by one.
        for (Renderable ignored : globe.placemarkLayer) {
            placemarks++;
        }
        // one per satellite and the home pin
        assertEquals(globe.satelliteList.size() + 1, placemarks);

        // Each item's cached fields must match what its orbit reports. item.altitude is in
        // kilometres and the Position altitude is in metres, so 420 km is compared with 420000 m.
        for (SatelliteListItem item : globe.satelliteList) {
            Position position = item.orbit.getPosition();
            assertEquals(item.info.name, item.orbit.getDisplayName());
            assertEquals(item.position.latitude, position.latitude, 1e-9);
            assertEquals(item.position.longitude, position.longitude, 1e-9);
            assertEquals(item.altitude * 1000, position.altitude, 1e-6);
        }
    }

    @Test
    public void searchSelectsASatelliteAndFillsTheBottomSheet() {
        Map3DFragment globe = openGlobe();
        // Searches by the last item's toString(), expecting that text to match exactly one result.
        SatelliteListItem wanted = globe.satelliteList.get(globe.satelliteList.size() - 1);
        SearchView search = globe.rootView.findViewById(R.id.map_3d_search_field);
        ListView results = globe.requireActivity().findViewById(R.id.search_items);

        // Passing false does not submit the query; the result list filters on the text change, and
        // waitFor lets that filtering finish.
        search.setQuery(wanted.toString(), false);
        waitFor(() -> results.getAdapter().getCount() == 1);
        // Only position 0 matters to the click listener here; the view is null and the id is 0.
        results.performItemClick(null, 0, 0);

        assertSame(wanted, globe.selectedSatellite);
        assertTrue(wanted.orbit.isHighlighted());
        TextView name = globe.requireActivity().findViewById(R.id.satNameLabel);
        // The label holds R.string.map_msg1 formatted with the name. The test waits for it rather
        // than asserting at once, because it may update after the click returns.
        waitFor(() -> name.getText().toString().equals(globe.getString(R.string.map_msg1, wanted.info.name)));
        assertEquals(View.VISIBLE, globe.rootView.findViewById(R.id.bottomSheetMapContent).getVisibility());
    }

    @Test
    public void tapOnAPlacemarkSelectsItAndATapElsewhereDeselects() {
        Map3DFragment globe = openGlobe();
        WorldWindow window = globe.worldWindow;
        // a satellite whose placemark is not covered by another one (docked modules share a spot)
        SatelliteListItem item = null;
        Position position = null;
        PointF point = new PointF();
        // Projects each orbit's position to a screen point and keeps the first candidate whose
        // pick at that point returns this orbit as the top object, so a tap there is sure to hit
        // it. After the break, position and point still hold that candidate's values.
        for (SatelliteListItem candidate : globe.satelliteList) {
            position = candidate.orbit.getPosition();
            if (window.geographicToScreenPoint(position.latitude, position.longitude, position.altitude, point)
                    && window.pick(point.x, point.y).topPickedObject().getUserObject() == candidate.orbit) {
                item = candidate;
                break;
            }
        }

        // A tap on the placemark selects and highlights the satellite, and also moves the
        // navigator to its latitude.
        tap(window, point.x, point.y);
        assertSame(item, globe.selectedSatellite);
        assertTrue(item.orbit.isHighlighted());
        assertEquals(position.latitude, window.getNavigator().getLatitude(), 1e-9);

        // a favourite toggle rebuilds the list: the tapped satellite stays selected, in the new list
        SatelliteListItem tapped = item;
        globe.rootView.findViewById(R.id.favorite).performClick();
        // The rebuild is finished once the old instance has left the list. selectedSatellite must
        // then be the new item with the same id, still highlighted.
        waitFor(() -> !globe.satelliteList.contains(tapped));
        item = globe.selectedSatellite;
        assertTrue(globe.satelliteList.contains(item));
        assertEquals(tapped.info.id, item.info.id);
        assertTrue(item.orbit.isHighlighted());

        // a point that no placemark covers
        float x = 1;
        // Steps along the row y = 1 in 5 px increments (1, 6, 11, …) until a pick finds nothing
        // there.
        while (window.pick(x, 1).topPickedObject() != null) {
            x += 5;
        }
        tap(window, x, 1);
        // Tapping empty globe clears the selection, removes the highlight and shows the message
        // view in the bottom sheet.
        assertNull(globe.selectedSatellite);
        assertFalse(item.orbit.isHighlighted());
        assertEquals(View.VISIBLE, globe.rootView.findViewById(R.id.bottomSheetMapMessage).getVisibility());
    }

    @Test
    public void zoomAndMapTypeChangeTheNavigatorAndTheStoredSetting() {
        Map3DFragment globe = openGlobe();
        Navigator navigator = globe.worldWindow.getNavigator();
        double altitude = navigator.getAltitude();

        // Zoom in multiplies the altitude by 0.67 and zoom out by 1.33, so after both the altitude
        // is about 0.891 of the start. For example, 10,000,000 m becomes 6,700,000 m, then
        // 8,911,000 m, within 1 m.
        globe.rootView.findViewById(R.id.map_3d_zoom_in).performClick();
        assertEquals(altitude * 0.67, navigator.getAltitude(), 1);
        globe.rootView.findViewById(R.id.map_3d_zoom_out).performClick();
        assertEquals(altitude * 0.67 * 1.33, navigator.getAltitude(), 1);

        TrackSat activity = (TrackSat) globe.requireActivity();
        // Layer indices are positions in the WorldWindow's layer list. Terrain enables layer 2,
        // disables layer 0 and stores 3; satellite enables layers 0 and 1, disables layer 2 and
        // stores 2.
        globe.rootView.findViewById(R.id.map_3d_type_terrain).performClick();
        assertTrue(globe.worldWindow.getLayers().getLayer(2).isEnabled());
        assertFalse(globe.worldWindow.getLayers().getLayer(0).isEnabled());
        assertEquals(3, activity.prefs.map3dType);

        globe.rootView.findViewById(R.id.map_3d_type_satellite).performClick();
        assertTrue(globe.worldWindow.getLayers().getLayer(0).isEnabled());
        assertTrue(globe.worldWindow.getLayers().getLayer(1).isEnabled());
        assertFalse(globe.worldWindow.getLayers().getLayer(2).isEnabled());
        assertEquals(2, activity.prefs.map3dType);
    }

    @Test
    public void dataSourceLabelFollowsItsOwnSetting() {
        Map3DFragment globe = openGlobe();
        TrackSat activity = (TrackSat) globe.requireActivity();
        TextView label = globe.rootView.findViewById(R.id.data_source_label);

        // customLocationEnabled is flipped opposite to dataSourceLabelEnabled each time, to show
        // that only the label's own setting decides its visibility. refreshMap applies the prefs
        // directly, so the check follows at once.
        activity.prefs.customLocationEnabled = false;
        activity.prefs.dataSourceLabelEnabled = true;
        globe.refreshMap();
        assertEquals(View.VISIBLE, label.getVisibility());

        activity.prefs.customLocationEnabled = true;
        activity.prefs.dataSourceLabelEnabled = false;
        globe.refreshMap();
        assertEquals(View.INVISIBLE, label.getVisibility());
    }
}
