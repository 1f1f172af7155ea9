/*
 * Checks the satellite info panel opened from the globe: its title and rows, closing by its arrow
 * or by a vertical swipe, the web-search intent, the share intent carrying a screenshot, and the
 * toast shown when the screenshot fails. openPanel is the common path. It starts the app, opens
 * the globe, selects the first search result, presses the info control and waits until
 * satInfoHolder is visible. It then empties the started-activity queue, so each test's
 * getNextStartedActivity sees only what its own click started. FailingPixelCopy is a Robolectric
 * shadow that replaces PixelCopy.request, only in the test whose @Config installs it.
 */
package hr.renrivel.robertpetrovic.tracksat;

import static android.os.Looper.getMainLooper;
import static hr.renrivel.robertpetrovic.tracksat.NavigationTest.select;
import static hr.renrivel.robertpetrovic.tracksat.NavigationTest.started;
import static hr.renrivel.robertpetrovic.tracksat.NavigationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InfoPanelTest {

    @Before
    public void setUp() throws Exception {
        new NavigationTest().setUp();
    }

    /** On the globe, picks the first search result and opens its info panel. */
    static TrackSat openPanel() {
        TrackSat activity = started(Robolectric.buildActivity(TrackSat.class));
        select(activity, R.id.menu_item_map_3d);
        ListView results = activity.findViewById(R.id.search_items);
        // The adapter may still be null before search results are set up, so it is checked before
        // its count.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
        activity.findViewById(R.id.map_left_control_sat_info).performClick();
        waitFor(() -> activity.findViewById(R.id.satInfoHolder).getVisibility() == View.VISIBLE);
        // drops what the screens started before, e.g. the location permission request
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return activity;
    }

    @Test
    public void panelShowsDatabaseRowsAndItsArrowHidesIt() {
        TrackSat activity = openPanel();
        assertEquals(activity.map3DFragment.selectedSatellite.info.name, ((TextView) activity.findViewById(R.id.satInfoTitle)).getText().toString());
        assertTrue(((ListView) activity.findViewById(R.id.satInfoList)).getAdapter().getCount() > 0);

        activity.findViewById(R.id.satInfoBack).performClick();
        // Runs up to one second of main-looper work, so delayed posts from the close action finish
        // before visibility is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.satInfoHolder).getVisibility());
    }

    @Test
    public void verticalSwipeHidesPanel() {
        TrackSat activity = openPanel();
        View panel = activity.findViewById(R.id.satInfoHolder);
        // The listener is taken from the shadow and called directly. The drag goes down from y =
        // 100 through 250 to 400 with x unchanged: a 300 px vertical swipe.
        View.OnTouchListener swipe = shadowOf(panel).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        swipe.onTouch(panel, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        swipe.onTouch(panel, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 250, 0));
        swipe.onTouch(panel, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void findMoreSearchesTheWebForTheSatellite() {
        TrackSat activity = openPanel();
        activity.findViewById(R.id.satInfoFindMore).performClick();
        // The click must start an ACTION_VIEW intent whose data string contains the selected
        // satellite's name.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertTrue(search.getDataString().contains(activity.map3DFragment.selectedSatellite.info.name));
    }

    /**
     * NATIVE graphics mode lets the screenshot bitmap actually be drawn, so a real image file can
     * be shared.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareOffersTheScreenshotThroughTheFileProvider() throws Exception {
        TrackSat activity = openPanel();
        activity.findViewById(R.id.satInfoShare).performClick();
        // Lets the copy callback posted to the main looper run before the chooser is read.
        shadowOf(getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and the image URI is that intent's
        // EXTRA_STREAM. The authority must be the app's FileProvider, and the URI must open, which
        // shows the file exists.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.tracksat.fileprovider", image.getAuthority());
        assertNotNull(activity.getContentResolver().openInputStream(image));
    }

    /** A device whose PixelCopy cannot read the window. */
    @Implements(PixelCopy.class)
    public static class FailingPixelCopy {
        /**
         * Posts the failure to the given handler instead of calling the listener at once, so the
         * callback stays asynchronous as on a device; it always reports ERROR_SOURCE_NO_DATA.
         */
        @Implementation
        protected static void request(Window source, Rect srcRect, Bitmap dest, PixelCopy.OnPixelCopyFinishedListener listener, Handler handler) {
            handler.post(() -> listener.onPixelCopyFinished(PixelCopy.ERROR_SOURCE_NO_DATA));
        }
    }

    @Test
    @Config(shadows = FailingPixelCopy.class)
    public void failedPixelCopyIsReported() {
        TrackSat activity = openPanel();
        activity.findViewById(R.id.satInfoShare).performClick();
        shadowOf(getMainLooper()).idle();
        // The toast text has the numeric PixelCopy error code appended.
        assertEquals("Can't take screenshot, try again later. Error code: " + PixelCopy.ERROR_SOURCE_NO_DATA, ShadowToast.getTextOfLatestToast());
    }
}
