/*
 * Checks the predictions screen under Robolectric. choose starts TrackSat through NavigationTest,
 * sets a custom location, opens the predictions drawer item and clicks satellites in the search
 * list, then waits for the pass list. Each test compares what the screen shows with passes it
 * computes itself with PassCalculator for the same satellite and location, so the screen is
 * checked against the model rather than fixed numbers. favoriteIds reads the favorites table on
 * the database executor before the star icon is asserted.
 */
package hr.renrivel.robertpetrovic.tracksat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import app.core.SatelliteListItem;
import app.settings.orbit.model.GeoLocation;
import app.settings.orbit.model.PassCalculator;
import app.settings.orbit.model.PassInfo;
import hr.renrivel.robertpetrovic.tracksat.room_storage.favorites.AppDatabase;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class PredictionsTest {

    static final GeoLocation ZAGREB = new GeoLocation(45.815, 15.982, 120);

    @Before
    public void setUp() throws Exception {
        new NavigationTest().setUp();
        AppDatabase.instance = null; // a database of this test's own
    }

    /** Opens the predictions from the drawer over a set location and picks each satellite in turn from the search list. */
    static TrackSat choose(GeoLocation location, String... names) {
        TrackSat activity = NavigationTest.started(Robolectric.buildActivity(TrackSat.class));
        // Both are set before the drawer item is selected, so the screen opens on this location
        // instead of a device fix.
        activity.prefs.putBoolean("CUSTOM_LOCATION_ENABLED_KEY", true);
        TrackSat.savedLocation = location;
        NavigationTest.select(activity, R.id.menu_item_predictions);
        ListView results = activity.findViewById(R.id.predictions_search_items);
        for (String name : names) {
            int position = 0;
            while (!name.equals(((SatelliteListItem) results.getItemAtPosition(position)).info.name)) position++;
            // Picks are clicked back to back without waiting, which is how the second test makes
            // its second pick before the first pass list arrives.
            results.performItemClick(null, position, position);
        }
        ListView passes = activity.findViewById(R.id.predictions_list);
        // Waiting on the progress bar as well as the adapter lets a result with no passes end the
        // wait too, as the Antarctica test needs.
        NavigationTest.waitFor(() -> passes.getAdapter() != null
                && activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void listsThePassesOfTheChosenSatelliteOverTheSetLocation() throws Exception {
        TrackSat activity = choose(ZAGREB, "ISS (ZARYA)");
        int expected = new PassCalculator(activity.satellites.stream()
                .filter(s -> s.name.equals("ISS (ZARYA)")).findFirst().get(), ZAGREB).getPasses(new Date(), 120, false).size();
        // Guards against a vacuous check: zero computed passes would match an empty list.
        assertTrue(expected > 0);
        assertEquals(expected, ((ListView) activity.findViewById(R.id.predictions_list)).getCount());
        // The label shows the name followed by its number in brackets, 25544 for the ISS.
        assertEquals("ISS (ZARYA) (25544)", ((TextView) activity.findViewById(R.id.satNameLabel)).getText().toString());
    }

    @Test
    public void aSecondPickBeforeTheFirstListArrivesShowsOnlyTheSecondSatellitesPasses() throws Exception {
        TrackSat activity = choose(ZAGREB, "ISS (ZARYA)", "CSS (TIANHE)");
        List<PassInfo> expected = new PassCalculator(activity.satellites.stream()
                .filter(s -> s.name.equals("CSS (TIANHE)")).findFirst().get(), ZAGREB).getPasses(new Date(), 120, false);
        ListView passes = activity.findViewById(R.id.predictions_list);
        assertEquals(expected.size(), passes.getCount());
        // The start times may differ by up to 60000 ms, one minute, since the screen computed its
        // passes from an earlier Date than this one.
        assertEquals(expected.get(0).startTime().getTime(), ((PassInfo) passes.getItemAtPosition(0)).startTime().getTime(), 60000);
        assertEquals("CSS (TIANHE) (48274)", ((TextView) activity.findViewById(R.id.satNameLabel)).getText().toString());
    }

    @Test
    public void aSatelliteThatNeverRisesGivesAnEmptyListAndHidesTheProgressBar() {
        // the ISS never rises over the interior of Antarctica
        TrackSat activity = choose(new GeoLocation(-80, 0, 0), "ISS (ZARYA)");
        assertEquals(0, ((ListView) activity.findViewById(R.id.predictions_list)).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void theStarTogglesTheFavorite() throws Exception {
        TrackSat activity = choose(ZAGREB, "ISS (ZARYA)");
        ImageView star = activity.findViewById(R.id.favorite);
        // The first click stores 25544 and swaps in the filled white star; the second click below
        // removes it and restores the outline.
        star.performClick();
        assertArrayEquals(new int[] {25544}, favoriteIds(activity));
        assertEquals(R.drawable.ic_baseline_star_24_white, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertArrayEquals(new int[0], favoriteIds(activity));
        assertEquals(R.drawable.ic_baseline_star_outline_24, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    /** Waits for the queued database work, then lets its icon update run. */
    static int[] favoriteIds(TrackSat activity) throws Exception {
        // get() blocks this thread until the read has run on AppDatabase.executor.
        int[] ids = AppDatabase.executor.submit(() -> AppDatabase.getInstance(activity).favoriteDao().getAllIds()).get();
        // Idling then runs what was posted to the main looper meanwhile, such as the star's icon
        // change, before the caller reads the drawable.
        shadowOf(getMainLooper()).idle();
        return ids;
    }
}
