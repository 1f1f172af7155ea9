/*
 * Holds the helpers the other screen tests import statically, and tests drawer navigation,
 * back-press order, state restored after recreation, and help items. setUp starts DataServer and
 * clears FileProvider's static cache; the other test classes call it through new NavigationTest().
 * started sets up the activity and waits until the intro has shown FRAGMENT_MAP. select fires a
 * drawer item and idles the main looper. waitFor is the only way the tests let background work
 * finish: it alternates idling the main looper with short real sleeps.
 */
package hr.renrivel.robertpetrovic.tracksat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.DataServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test in every class, since the intro loads its data through it.
        DataServer.start();
        // FileProvider caches the first test's app directories in a static map
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field; setAccessible lets get(null) read it so it can be
        // cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, while background tasks post to it. */
    static void waitFor(BooleanSupplier condition) {
        // Up to 1500 rounds of idle, check and a 20 ms sleep, so it gives up after roughly 30
        // seconds plus idle time. The condition is checked after each idle, so results that
        // background threads posted to the main looper are already applied.
        for (int i = 0; i < 1500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("condition not met");
    }

    static String visibleTag(TrackSat activity) {
        // Returns the tag of whichever fragment currently sits in fragment_container.
        return activity.fragmentManager.findFragmentById(R.id.fragment_container).getTag();
    }

    /** A fresh start: the intro loads the data and opens the map. */
    static TrackSat started(ActivityController<TrackSat> controller) {
        // setup() moves the activity through create, start and resume before the wait begins.
        TrackSat activity = controller.setup().get();
        waitFor(() -> "FRAGMENT_MAP".equals(visibleTag(activity)));
        return activity;
    }

    static void select(TrackSat activity, int itemId) {
        // Runs the item's action as a tap would, then idles so the fragment transaction has been
        // applied before the caller checks.
        activity.navView.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void eachDrawerItemShowsItsScreenAndIsChecked() {
        TrackSat activity = started(Robolectric.buildActivity(TrackSat.class));
        // Items and tags pair by index; the map comes last, so the loop also checks returning to
        // the start screen.
        int[] items = {R.id.menu_item_map_3d, R.id.menu_item_predictions, R.id.menu_item_settings, R.id.menu_item_help, R.id.menu_item_about, R.id.menu_item_map};
        String[] tags = {"FRAGMENT_MAP_3D", "FRAGMENT_PREDICTION", "FRAGMENT_SETTINGS", "FRAGMENT_HELP", "FRAGMENT_ABOUT", "FRAGMENT_MAP"};
        for (int i = 0; i < items.length; i++) {
            select(activity, items[i]);
            assertEquals(tags[i], visibleTag(activity));
            assertEquals(items[i], activity.navView.getCheckedItem().getItemId());
        }
    }

    @Test
    public void backClosesPanelThenSearchThenPopsAndLeavesFromTheIntro() {
        TrackSat activity = started(Robolectric.buildActivity(TrackSat.class));
        select(activity, R.id.menu_item_predictions);
        View panel = activity.findViewById(R.id.satInfoHolder);
        View results = activity.findViewById(R.id.predictions_search_items);
        // Both views are forced visible directly. Each back press must close one thing at a time:
        // the panel, then the results, then pop to the map with its item checked, and finally
        // finish the activity.
        panel.setVisibility(View.VISIBLE);
        results.setVisibility(View.VISIBLE);

        activity.onBackPressed();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, results.getVisibility());
        assertEquals("FRAGMENT_PREDICTION", visibleTag(activity));
        activity.onBackPressed();
        assertEquals("FRAGMENT_MAP", visibleTag(activity));
        assertEquals(R.id.menu_item_map, activity.navView.getCheckedItem().getItemId());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationRestoresMapFragmentAdCounterFlagsAndHelpItem() {
        ActivityController<TrackSat> controller = Robolectric.buildActivity(TrackSat.class);
        TrackSat activity = started(controller);
        select(activity, R.id.menu_item_about);
        select(activity, R.id.menu_item_help);
        // Expands help item 3 and sets locationMessageShown, so both can be checked on the
        // recreated activity.
        activity.findViewById(R.id.item_help_3_1_down_img).performClick();
        activity.locationMessageShown = true;

        TrackSat recreated = controller.recreate().get();
        // Waits until the recreated activity's adCounter reaches 2 before checking the restored
        // fragment, flags and help item.
        waitFor(() -> recreated.adCounter == 2);
        assertEquals("FRAGMENT_MAP", recreated.mapFragment.getTag());
        assertTrue(recreated.fragmentMapDirty);
        assertTrue(recreated.locationMessageShown);
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.item_help_3_2).getVisibility());
    }

    @Test
    public void helpArrowsExpandAndCollapseAnItem() {
        TrackSat activity = started(Robolectric.buildActivity(TrackSat.class));
        select(activity, R.id.menu_item_help);
        View body = activity.findViewById(R.id.item_help_2_2);
        // The body starts GONE. The down arrow shows it along with the up arrow, and the up arrow
        // hides it again.
        assertEquals(View.GONE, body.getVisibility());
        activity.findViewById(R.id.item_help_2_1_down_img).performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_help_2_1_up_img).getVisibility());
        activity.findViewById(R.id.item_help_2_1_up_img).performClick();
        assertEquals(View.GONE, body.getVisibility());
    }
}
